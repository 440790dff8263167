/*
 * A plain holder for the values an order detail page shows; its fields are public and are filled
 * in by other code.
 */
package com.telralor.game.ui.user.order;

import com.telralor.game.master.product.info.ProductInfo;

/**
 * One order as its detail page shows it.
 */
public class OrderDetail {

	/** Who the viewing user is for the order: its owner (normal, sent out to a subcontractor, sent
	 * out and refused) or the subcontractor dealing in person. */
	public enum OrderIdentity {
		EnIdentity_Owner_Normal,
		EnIdentity_Owner_Subcontract,
		EnIdentity_Owner_Subcontract_Refuse,
		EnIdentity_Subcontract_Personal_Deal
	}

	/** The side the detail page is shown to. */
	public enum OrderRole {
		EnOrderRole_Buyer,
		EnOrderRole_Seller
	}

	/** The product the order is for. */
	public static class OrderProduct {
		public String gameId = "";
		public String serverKey = "";
	}

	public int orderState;
	public int deliverStatus;
	public int deliverIdentity;
	public int partTime;
	public int orderIdentify;
	/**
	 * Starts as owner-normal identity and normal sale type until other code sets them.
	 */
	public OrderIdentity identity = OrderIdentity.EnIdentity_Owner_Normal;
	public ProductInfo.SaleType saleType = ProductInfo.SaleType.SaleType_Normal;
	public String subcontractor = "";
	public String ownerAccount = "";
	public boolean apiOrder;
	public String promise = "";
	public String requirement = "";
	/**
	 * Final, so the product object is always the same one and its fields are filled in place.
	 */
	public final OrderProduct product = new OrderProduct();
	/** Seconds left to pay. */
	public int payRemainTime;
	public String tradeTime = "";

	/**
	 * Returns the apiOrder field as it stands.
	 */
	public boolean isApiOrder() {
		return apiOrder;
	}
}
