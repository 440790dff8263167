/*
 * Plain holders for the items of the product lists. The base class carries what every item shares
 * and is filled by ItemParser.parseBase; the nested subclasses add the fields of equipment,
 * boosting-match and cd-key items. Every text field starts as "", so readers see null only when a
 * caller assigns it. A MatchItem owns a list of MatchDetail entries that callers empty with
 * clearDetails and refill with addDetail.
 */
package com.telralor.game.master.item;

import java.util.ArrayList;

/**
 * An item of a product list, with the fields ItemParser fills; the nested kinds add their own.
 */
public class OrderConstants
{
	public String game = "";
	public String category = "";
	public String dbNo = "";
	public String title = "";
	public String server = "";
	public String region = "";
	public String sellerQq = "";
	public String sellerWeixin = "";
	public String orderSuccess = "";
	public String orderCancel = "";

	/** An equipment item (ItemList). */
	public static class EquipItem extends OrderConstants
	{
		public String zbType = "";
		public String zbLevel = "";
		public String zbLimit = "";
		public String zbPlace = "";
		public String needRoleLevel = "";
		public String unitName = "";
		public String zhiye = "";
		public String sellerZhenying = "";
	}

	/** A boosting match with its details (MatchDetailList). */
	public static class MatchItem extends OrderConstants
	{
		/** One priced task of a match. */
		public static class MatchDetail
		{
			public String pid = "";
			public String pidTitle = "";
			public String price = "";
			public String finish = "";
			public String successPrice = "";
			public String failPrice = "";
			public String unitName = "";
			public String minQty = "";
			public String maxQty = "";
			public String buyQty = "";
			public boolean multiQty;
			public boolean probability;
			public boolean finishByQty;
			public String finishUnitName = "";
			public String finishMeasureQty = "";

			/** Null or empty falls back to "小时". */
			public void setFinishUnitName(String unitName)
			{
				// The fallback applies only through this setter; the field itself starts as "" and
				// keeps that until the setter or a direct assignment changes it.
				this.finishUnitName = (unitName == null || unitName.equals("")) ? "小时" : unitName;
			}

			/** Null or empty falls back to "1". */
			public void setFinishMeasureQty(String qty)
			{
				this.finishMeasureQty = (qty == null || qty.equals("")) ? "1" : qty;
			}
		}

		public String content = "";
		public String require = "";
		public String promise = "";
		public String taocanId = "";
		public String taocanTitle = "";
		public String finish = "";
		public String ddEndTime = "";
		public String nbHero = "";
		public String finishUnitName = "";
		public String finishMeasureQty = "";
		public int matchCount;
		/**
		 * Unlike matchCount, which starts at 0, these start at -1 before anything assigns them, so
		 * 0 can stand as a real quantity.
		 */
		public int startQty = -1;
		public int targetQty = -1;
		/**
		 * clearDetails and addDetail change this same list in place rather than replacing it, so
		 * references held to it see their changes.
		 */
		public ArrayList<MatchDetail> details = new ArrayList<MatchDetail>();

		/** Null or empty falls back to "小时". */
		public void setFinishUnitName(String unitName)
		{
			// Same fallback as MatchDetail's setter, kept separately for the match as a whole.
			this.finishUnitName = (unitName == null || unitName.equals("")) ? "小时" : unitName;
		}

		/** Null or empty falls back to "1". */
		public void setFinishMeasureQty(String qty)
		{
			this.finishMeasureQty = (qty == null || qty.equals("")) ? "1" : qty;
		}

		public void clearDetails()
		{
			this.details.clear();
		}

		public void addDetail(MatchDetail detail)
		{
			this.details.add(detail);
		}
	}

	/** A cd-key product (CdkeyProductList). */
	public static class CdkeyItem extends OrderConstants
	{
		public String content = "";
		public String kindFlag = "";
	}
}
