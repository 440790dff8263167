/*
 * Holds an order being prepared as public fields that start empty, in the normal mode and with the
 * normal sale type. Data that only some orders need goes into extras as objects of any class, and
 * getExtra finds one by its class.
 */
package com.telralor.game.master.order;

import com.telralor.game.master.product.info.ProductInfo;

import java.util.ArrayList;

/**
 * The order a buyer is about to place: the product, its seller, its price and how it is sold.
 */
public class OrderConstants
{
	public enum OrderMode { Normal, Bid, CustomEquip_Time }

	/** The seller's role, when the order holds it: a buyer's role must match it. */
	public static class SellerInfo
	{
		public String gameOs = "";
		public String server = "";
	}

	public String gameId = "";
	public String productId = "";
	public String productCode = "";
	public String sellerName = "";
	public String sellerId = "";
	public String sellerServer = "";
	public String sellerRegion = "";
	public String regionCode = "";
	public String unitName = "";
	public String unitPrice = "";
	public String discountRate = "";
	public String minLevel = "";
	public String maxLevel = "";
	public ProductInfo.SaleType saleType = ProductInfo.SaleType.SaleType_Normal;
	public OrderMode mode = OrderMode.Normal;
	/** More about the order (a SellerInfo ...), by class. */
	public final ArrayList<Object> extras = new ArrayList<Object>();

	/** The order's extra of the class, or null. */
	public static <T> T getExtra(OrderConstants order, Class<T> cls) {
		// Returns the first match in list order and also matches subclasses, since isInstance is
		// used; of two extras of one class, the later is never returned.
		for (Object extra : order.extras) {
			if (cls.isInstance(extra)) {
				return cls.cast(extra);
			}
		}
		return null;
	}
}
