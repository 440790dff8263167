/*
 * Backend stand-in (see BackendStub): buying. A product's info (its "external_info" fields) comes
 * from the products of "game_configs"; the goods on sale are "buy_goods" (by code), the buyers'
 * coupons "coupons"; created orders go to "buy_orders".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Four order paths share createOrder, which numbers each order from the size of buy_orders, so the
 * first is B1001. It stamps that number on every coupon listed in user_coupon_ids and refuses a
 * coupon already stamped or held by another account. Coupon listing and the role check compare
 * against the account user() returns, and fits lets an empty goods field match any role.
 */
class BuyEndpoints
{
	static void register(BackendStub s) {
		// product_id: a product of a game config; answers its external info fields, if it has some
		s.on("/product/info", p -> {
			for (Map.Entry<String, JsonElement> game : s.object("game_configs").entrySet()) {
				JsonArray products = game.getValue().getAsJsonObject().getAsJsonArray("products");
				for (int i = 0; products != null && i < products.size(); i++) {
					JsonObject product = products.get(i).getAsJsonObject();
					if (product.get("id").getAsString().equals(p.get("product_id"))) {
						JsonObject answer = BackendStub.ok();
						if (product.has("external_info")) {
							answer.add("external_info", product.get("external_info"));
						}
						return answer;
					}
				}
			}
			return BackendStub.fail("商品不存在");
		});
		// the user's unused coupons that an order of the amount may use
		s.on("/coupon/list", p -> {
			JsonArray usable = new JsonArray();
			for (JsonElement e : s.array("coupons")) {
				JsonObject coupon = e.getAsJsonObject();
				if (coupon.get("account").getAsString().equals(s.user().get("account").getAsString()) && !coupon.has("order_no")
						&& coupon.get("min_amount").getAsFloat() <= Float.parseFloat(p.getOrDefault("amount", "0"))) {
					usable.add(coupon);
				}
			}
			return BackendStub.ok("coupons", usable);
		});
		// the goods' code (under ""), the buyer's role: game, seller_server (goods only),
		// seller_zhenying, seller_game_os; a role that does not fit gives error 2
		s.on("/product/is_product_fit_for_me", p -> {
			for (JsonElement e : s.array("buy_goods")) {
				JsonObject goods = e.getAsJsonObject();
				if (goods.get("code").getAsString().equals(p.get(""))) {
					boolean fits = goods.get("game").getAsString().equals(p.get("game"))
							&& (!p.containsKey("seller_server") || fits(goods, "server", p.get("seller_server")))
							&& fits(goods, "zhenying", p.get("seller_zhenying")) && fits(goods, "game_os", p.get("seller_game_os"));
					if (fits) {
						return BackendStub.ok();
					}
					JsonObject answer = BackendStub.fail("角色不匹配");
					answer.addProperty("error", "2");
					return answer;
				}
			}
			return BackendStub.fail("商品不存在");
		});
		for (String path : new String[] {"/order/create_jb_order", "/order/create_cdkey_order", "/PlacingOrder/purchase_dd", "/PlacingOrder/purchase_dd_search"}) {
			s.on(path, p -> createOrder(s, path, p));
		}
	}

	/** A goods' field that is set must be the role's. */
	static boolean fits(JsonObject goods, String field, String value) {
		String wanted = goods.get(field).getAsString();
		return wanted.isEmpty() || wanted.equals(value);
	}

	/** Stores the order of jsondata, its coupons then used; answers its number and price. */
	static JsonObject createOrder(BackendStub s, String path, Map<String, String> p) {
		JsonObject order = JsonParser.parseString(p.getOrDefault("jsondata", "{}")).getAsJsonObject();
		String orderNo = "B" + (1000 + s.array("buy_orders").size() + 1);
		List<String> couponIds = Arrays.asList(order.get("user_coupon_ids").getAsString().split(","));
		for (JsonElement e : s.array("coupons")) {
			JsonObject coupon = e.getAsJsonObject();
			if (couponIds.contains(coupon.get("id").getAsString())) {
				if (coupon.has("order_no") || !coupon.get("account").getAsString().equals(s.user().get("account").getAsString())) {
					return BackendStub.fail("优惠券不可用");
				}
				coupon.addProperty("order_no", orderNo);
			}
		}
		order.addProperty("order_no", orderNo);
		order.addProperty("url", path);
		order.addProperty("buyer", s.user().get("account").getAsString());
		order.addProperty("jsonver", p.get("jsonver"));
		s.array("buy_orders").add(order);
		JsonObject answer = BackendStub.ok();
		answer.addProperty("order_no", orderNo);
		answer.add("price", order.get("amount"));
		return answer;
	}
}
