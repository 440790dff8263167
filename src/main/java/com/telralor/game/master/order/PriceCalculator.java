/*
 * Pure arithmetic with no state.
 */
package com.telralor.game.master.order;

import com.telralor.game.master.product.info.ProductInfo;

/**
 * What a buyer pays for a unit price.
 */
public class PriceCalculator
{
	/** The price to the cent and never below zero, alike for every sale type and coupon setting. */
	public static float calculatePrice(float unitPrice, ProductInfo.SaleType saleType, boolean couponEnabled) {
		// Example: 12.345 × 100 = 1234.5, which rounds to 1235 and gives 12.35; -3.2 gives 0.
		return Math.max(0, Math.round(unitPrice * 100) / 100f);
	}
}
