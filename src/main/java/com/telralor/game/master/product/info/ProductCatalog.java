/*
 * Keeps a game's products in insertion order, keyed by productId.
 */
package com.telralor.game.master.product.info;

import java.util.LinkedHashMap;

/**
 * A game's products, by product id.
 */
public class ProductCatalog
{
	final LinkedHashMap<String, ProductInfo> products = new LinkedHashMap<String, ProductInfo>();

	public void add(ProductInfo product) {
		// A product whose id is already present replaces the earlier one but keeps that one's
		// position in the order.
		products.put(product.productId, product);
	}

	/** The product, or null. */
	public ProductInfo getProduct(String productId) {
		return products.get(productId);
	}
}
