package com.telralor.game.master.extras;

import com.google.gson.Gson;
import com.telralor.game.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The extra-fee items a seller offers with a boosting item, by kind (type "upspeed", "upwins").
 */
public class ExtraFeeCalculator
{
	public static class ExtraFeeItem
	{
		public String type = "";
		public String code = "";
		public String fee = "";
	}

	public final ArrayList<ExtraFeeItem> items = new ArrayList<ExtraFeeItem>();

	public int getCount(String kind) {
		return getItems(kind).size();
	}

	public List<ExtraFeeItem> getItems(String kind) {
		ArrayList<ExtraFeeItem> list = new ArrayList<ExtraFeeItem>();
		for (ExtraFeeItem item : items) {
			if (item.type.equals(kind)) {
				list.add(item);
			}
		}
		return list;
	}

	public String toJsonString(List<ExtraFeeItem> list) {
		return new Gson().toJson(list);
	}

	/** A buyer's fee for the item: its fee, a percent of the base price. */
	public static float calculateFee(ExtraFeeItem item, float basePrice) {
		return basePrice * PriceFormatter.parse(item.fee) / 100;
	}
}
