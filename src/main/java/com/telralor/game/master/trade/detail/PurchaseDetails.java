package com.telralor.game.master.trade.detail;

/**
 * The details of a match a buyer buys.
 */
public class PurchaseDetails
{
	/** One bought detail: its id, quantity, price and prepaid part. */
	public static class PurchaseDetail
	{
		public String pid = "";
		public int buyQty;
		public float amount;
		public float yufuAmount;
		public boolean probability;
	}
}
