/*
 * Holds a pair of promotion texts. TradeManager stores one such pair per game and category under
 * the key "game/category". PurchaseDetail is a separate holder for one bought match detail.
 */
package com.telralor.game.master.trade.detail;

import java.util.HashMap;

/**
 * The promotion trade key and code of a game and category, sent with a match's detail request.
 */
public class PurchaseDetails
{
	public String tradeKey = "";
	public String tradeCode = "";

	/** The details by game and category (GameApp.getTradeManager). */
	public static class TradeManager
	{
		private final HashMap<String, PurchaseDetails> details = new HashMap<String, PurchaseDetails>();

		/** The stored details, or null. */
		public PurchaseDetails getDetails(String game, String category) {
			return details.get(game + "/" + category);
		}

		public void setDetails(String game, String category, PurchaseDetails value) {
			// Uses the same key as getDetails; setting a pair again replaces the earlier one.
			details.put(game + "/" + category, value);
		}
	}

	/** One bought detail of a match: its id, quantity, price and prepaid part. */
	public static class PurchaseDetail
	{
		public String pid = "";
		public int buyQty;
		public float amount;
		public float yufuAmount;
		public boolean probability;
	}
}
