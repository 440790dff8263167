/*
 * Copies the shared list-item fields from one JSON item of a backend answer into an
 * OrderConstants, taking game and category from the caller rather than from the JSON.
 */
package com.telralor.game.master.item;

import com.telralor.game.util.JsonUtil;

import org.json.JSONObject;

/**
 * Fills the fields every list item shares.
 */
public class ItemParser
{
	/** Missing fields stay "". */
	public static void parseBase(JSONObject item, String game, String category, OrderConstants target)
	{
		target.game = game;
		target.category = category;
		target.dbNo = JsonUtil.optString(item, "dbno");
		target.title = JsonUtil.optString(item, "title");
		// JSON keys and field names differ here: seller_server goes to server and seller_region to
		// region.
		target.server = JsonUtil.optString(item, "seller_server");
		target.region = JsonUtil.optString(item, "seller_region");
		target.sellerQq = JsonUtil.optString(item, "seller_qq");
		target.sellerWeixin = JsonUtil.optString(item, "seller_weixin");
		target.orderSuccess = JsonUtil.optString(item, "order_success");
		target.orderCancel = JsonUtil.optString(item, "order_cancel");
	}
}
