/*
 * A serializable data carrier: the whole object graph is serialized together, which is why the
 * nested Game and CharacterInfo are Serializable too. getPaymentName maps the PayType enum to the
 * names the backend uses.
 */
package com.telralor.game.master.pay;

import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.master.user.RoleManager.CharacterInfo;

import java.io.Serializable;

/**
 * An order on its way to the pay screen: what is paid (orderNo, amount, title, orderType) and
 * how it may be paid (payFlags: bit 1 deposit, bit 2 balance).
 */
public class PayOrderInfo implements Serializable
{
	/**
	 * orderType holds one of these values. OrderParams.TYPE_FAST_JIEDAN refers to TYPE_JIEDAN, and
	 * OrderParams.TYPE_JIEDAN_LIMIT continues the numbering at 6.
	 */
	public static final int TYPE_GOODS = 0;
	public static final int TYPE_VIP = 1;
	public static final int TYPE_SALE_ENSURE = 2;
	public static final int TYPE_RECHARGE = 3;
	public static final int TYPE_TIP = 4;
	public static final int TYPE_JIEDAN = 5;

	public static final int PAY_RESULT_SUCCESS = 0;
	public static final int PAY_RESULT_FAIL = 1;
	public static final int PAY_RESULT_CANCEL = 2;

	public enum PayType { EnPay_None, EnPay_BalancePay, EnPay_DepositPay, EnPay_UnionPay, EnPay_AliPay, EnPay_WxPay }

	public enum RechargeTarget { ENRechargeTarget_Balance, ENRechargeTarget_CommodityDeposit }

	/**
	 * Starts as 2, balance only, matching the default of OrderParams.payMode.
	 */
	public int payFlags = 2;
	public float amount;
	public String orderNo = "";
	/**
	 * Unlike the other texts, title starts as null.
	 */
	public String title;
	public int orderType = TYPE_GOODS;
	public int vip;
	public String saleEnsureId = "";
	public RechargeTarget rechargeTarget = RechargeTarget.ENRechargeTarget_Balance;
	public String tipReason = "";
	public String successInfo = "";
	public String commodityName = "";
	/** The game of a goods order (its name goes to the pay statistics); may be null. */
	public Game game;

	public static class Game implements Serializable
	{
		public String name;
	}
	// what the buy screens tell of the bought order
	public ProductInfo.SaleType saleType;
	public String productId = "";
	public String sellerId = "";
	public String sellerName = "";
	public String buyQtyText = "";
	public String remark = "";
	public String minLevel = "";
	public String maxLevel = "";
	public String level = "";
	/**
	 * Final and created with the order, so it is never null; callers fill its fields rather than
	 * assign another role.
	 */
	public final CharacterInfo role = new CharacterInfo();

	/** The name the backend knows a payment by; "" for none. */
	public static String getPaymentName(PayType type) {
		// A null type throws NullPointerException from the switch, while EnPay_None falls through
		// to the default.
		switch (type) {
			case EnPay_BalancePay: return "balance";
			case EnPay_DepositPay: return "deposit";
			case EnPay_UnionPay: return "unionpay";
			case EnPay_AliPay: return "alipay";
			case EnPay_WxPay: return "wxpay";
			default: return "";
		}
	}
}
