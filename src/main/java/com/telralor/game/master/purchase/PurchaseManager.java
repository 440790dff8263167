/*
 * Holds one current Purchase that one screen sets and the buy screen reads, plus promotions keyed
 * by game and product. The nested classes are plain holders of a purchase's parts: bought
 * quantities, coupon, added deposit and promotion codes.
 */
package com.telralor.game.master.purchase;

import com.telralor.game.master.extras.ExtraFeeCalculator;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.trade.detail.PurchaseDetails;

import java.util.HashMap;
import java.util.List;

/**
 * The purchase the buy screen works on, set by the screen that starts it, and the promotions
 * the buyer came through.
 */
public class PurchaseManager
{
	/** What is bought, at which prices (payAmount 0: worked out by the buy screen). */
	public static class Purchase
	{
		public OrderConstants order = new OrderConstants();
		public String title = "";
		public float payAmount;
		public float basePrice;
		public float discount;
		public float discountAmount;
		public Coupon coupon;
		public List<ExtraFeeCalculator.ExtraFeeItem> extraItems;
		public SaleItem[] saleItems = new SaleItem[0];
		public ExtraDeposit extraDeposit;
		public int startQty;
		public int targetQty;
		public String workerLevel = "";
		/**
		 * The arrays start empty rather than null, so loops over them need no check; extraItems,
		 * coupon and extraDeposit start as null.
		 */
		public PurchaseDetails.PurchaseDetail[] purchaseDetails = new PurchaseDetails.PurchaseDetail[0];
	}

	/** A bought quantity (0: the amount of money is bought). */
	public static class SaleItem
	{
		public float quantity;
		public float amount;
	}

	public static class Coupon
	{
		public String id = "";
		public String title = "";
		public float amount;
	}

	/** A deposit the buyer adds, and its fee. */
	public static class ExtraDeposit
	{
		public int depositQty;
		public float extraFee;
	}

	public static class Promotion
	{
		public String promotionId = "";
		public String tradeKey = "";
		public String tradeCode = "";
	}

	/**
	 * Starts as an empty Purchase, so getCurrentPurchase returns null only after a caller sets
	 * null.
	 */
	private Purchase currentPurchase = new Purchase();
	/** By "game/product". */
	public final HashMap<String, Promotion> promotions = new HashMap<String, Promotion>();

	public Purchase getCurrentPurchase() {
		return currentPurchase;
	}

	public void setCurrentPurchase(Purchase purchase) {
		currentPurchase = purchase;
	}

	/** The promotion for the product, or null. */
	public Promotion getPromotion(String gameId, String productId) {
		// The key is the two ids joined by "/": game "g1" and product "p2" look up "g1/p2", so
		// entries must be put into promotions under keys of that form.
		return promotions.get(gameId + "/" + productId);
	}
}
