/*
 * Collects name-value pairs in call order; build turns them into one JSON text.
 */
package com.telralor.game.master.purchase;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.master.user.RoleManager.CharacterInfo;
import com.telralor.game.util.JsonUtil;

/**
 * The "jsondata" of an order request: one JSON object of text fields.
 */
public class JsonRequestBuilder
{
	private final NamePairsList fields = new NamePairsList();

	public JsonRequestBuilder add(String key, String value) {
		fields.add(key, value);
		return this;
	}

	public JsonRequestBuilder put(String key, String value) {
		// Another name for add, so both chain alike.
		return add(key, value);
	}

	/** The order's product and seller, and the buyer's role. */
	public JsonRequestBuilder add(OrderConstants order, CharacterInfo role) {
		// role must not be null, since its fields are read directly; the order supplies only game,
		// product and seller.
		return add("game", order.gameId).add("product_id", order.productId).add("seller_id", order.sellerId)
				.add("buyer_role", role.roleName).add("buyer_server", role.server).add("buyer_region", role.region)
				.add("buyer_zhenying", role.zhenying);
	}

	public String build() {
		return JsonUtil.toJson(fields);
	}
}
