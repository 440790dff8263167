/*
 * Backend stand-in (see BackendStub): publishing a sale item and sending its item selection.
 * Published items go to "sale_items"; the deposit an item needs is the sum of
 * "publish_deposits" over the deposit flags it sets.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Map;

/**
 * add_dd URL-decodes the ENCODED fields and refuses a unit_price that is not a positive plain
 * number. It reports need_deposit as the sum of the flagged deposits minus available_deposit,
 * never below 0. item_selection then finds the item by both id and game.
 */
class PublishEndpoints
{
	/** The fields the app URL-encodes inside jsondata. */
	static final String[] ENCODED = {"title", "tag", "content", "require"};

	static void register(BackendStub s) {
		// jsondata: the item's fields; answers the item's number under "" (where the app reads it)
		s.on("/seller/add/add_dd", p -> {
			JsonObject item = JsonParser.parseString(p.getOrDefault("jsondata", "{}")).getAsJsonObject();
			for (String key : ENCODED) {
				if (item.has(key)) {
					item.addProperty(key, URLDecoder.decode(item.get(key).getAsString(), "UTF-8"));
				}
			}
			if (!item.has("unit_price") || !item.get("unit_price").getAsString().matches("\\d+(\\.\\d+)?")
					|| Float.parseFloat(item.get("unit_price").getAsString()) <= 0) {
				return BackendStub.fail("单价无效");
			}
			float required = 0;
			for (Map.Entry<String, JsonElement> deposit : s.object("publish_deposits").entrySet()) {
				if (item.has(deposit.getKey()) && item.get(deposit.getKey()).getAsString().equals("1")) {
					required += deposit.getValue().getAsFloat();
				}
			}
			float need = Math.max(0, required - s.user().get("available_deposit").getAsFloat());
			String id = String.valueOf(s.array("sale_items").size() + 1);
			item.addProperty("id", id);
			item.addProperty("seller", s.user().get("account").getAsString());
			s.array("sale_items").add(item);
			JsonObject answer = BackendStub.ok();
			answer.addProperty("", id);
			answer.addProperty("is_enough_commodity_deposit", need > 0 ? 0 : 1);
			answer.addProperty("need_deposit", String.format("%.2f", need));
			return answer;
		});
		// id: the item's number; items: the selection as JSON
		s.on("/seller/add/item_selection", p -> {
			for (JsonElement e : s.array("sale_items")) {
				JsonObject item = e.getAsJsonObject();
				if (item.get("id").getAsString().equals(p.get("id")) && item.get("game").getAsString().equals(p.get("game"))) {
					item.add("selection", JsonParser.parseString(p.get("items")));
					return BackendStub.ok();
				}
			}
			return BackendStub.fail("商品不存在");
		});
	}
}
