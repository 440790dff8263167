/*
 * A plain holder whose payType starts at 0 and payMode at 2, the same default as
 * PayOrderInfo.payFlags.
 */
package com.telralor.game.master.pay;

/**
 * What OrderSubmitter makes a pay order of: its kind (payType, the pay order's orderType), the
 * amount, its texts, and the payments allowed (payMode, the pay order's payFlags).
 */
public class OrderParams
{
	/** Opening fast order-taking: an order-taking (JIEDAN) payment. */
	public static final int TYPE_FAST_JIEDAN = PayOrderInfo.TYPE_JIEDAN;
	/** Raising the order-taking limit. */
	public static final int TYPE_JIEDAN_LIMIT = 6;

	public String itemName = "";
	public String itemDesc = "";
	public String remark = "";
	public int payType;
	public float amount;
	/**
	 * 2 is the balance flag of PayOrderInfo.payFlags on its own.
	 */
	public int payMode = 2;
}
