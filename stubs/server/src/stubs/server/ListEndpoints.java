/* Backend stand-in (see BackendStub): the game configs, the item, task, match and cd-key lists. */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * select is the shared filter: an entry stays when, for every listed field the request sends, it
 * has that field with the same string value, so fields that are not sent do not filter. The
 * per-category list URLs are read from game_configs once, at construction, so a category added to
 * state later gets no endpoint. match keeps only the requested pids. When need_user_range is 1, it
 * sets buy_qty to target_qty minus start_qty, so 50 minus 20 gives 30.
 */
class ListEndpoints
{
	static void register(BackendStub s) {
		s.on("/game/get_game_configs", p -> BackendStub.ok("games", s.object("game_configs")));
		// each config's per-category list URL: the task groups stored for that game and category
		for (Map.Entry<String, JsonElement> game : s.object("game_configs").entrySet()) {
			for (Map.Entry<String, JsonElement> cat : game.getValue().getAsJsonObject().getAsJsonObject("categories").entrySet()) {
				JsonElement url = cat.getValue().getAsJsonObject().get("list_url");
				if (url != null) {
					s.on(url.getAsString(), p -> {
						JsonObject games = s.object("tasks").getAsJsonObject(game.getKey());
						JsonObject answer = BackendStub.ok();
						JsonObject groups = games == null ? null : games.getAsJsonObject(cat.getKey());
						if (groups == null) {
							return BackendStub.fail("没有任务");
						}
						groups.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
						return answer;
					});
				}
			}
		}
		s.on("/product/jb_wp_list", p -> {
			if (!hasCategory(s, p)) {
				return BackendStub.fail("没有该分类");
			}
			JsonArray items = new JsonArray();
			for (JsonObject item : select(s, "items", p, "game", "category", "seller_server", "seller_zhenying", "zbtype", "zhiye")) {
				if (item.get("title").getAsString().contains(p.getOrDefault("item", ""))) {
					items.add(item);
				}
			}
			return BackendStub.ok("items", items);
		});
		s.on("/product/cdkey_list", p -> {
			if (!hasCategory(s, p)) {
				return BackendStub.fail("没有该分类");
			}
			JsonArray items = new JsonArray();
			select(s, "cdkey_products", p, "game", "category").forEach(items::add);
			return BackendStub.ok("items", items);
		});
		// the first match that fits; the seller's contacts only come with the detail
		s.on("/PlacingOrder/get_match_detail", p -> {
			List<JsonObject> found = select(s, "matches", p, "game", "category", "seller_region", "seller_server", "seller_zhenying", "seller_uuid");
			return found.isEmpty() ? BackendStub.fail("没有匹配的商品") : match(found.get(0), p, false);
		});
		s.on("/custom/get_match_detail", p -> {
			List<JsonObject> found = select(s, "matches", p, "dbno");
			return found.isEmpty() ? BackendStub.fail("商品不存在") : match(found.get(0), p, true);
		});
		s.on("/cdkey/list_cdkey", p -> {
			if (select(s, "cdkey_products", p, "dbno").isEmpty()) {
				return BackendStub.fail("商品不存在");
			}
			JsonArray items = new JsonArray();
			select(s, "cdkeys", p, "dbno").forEach(items::add);
			return BackendStub.ok("items", items);
		});
		s.on("/cdkey/get_order_cdkey", p -> {
			List<JsonObject> found = select(s, "cdkeys", p, "orderno");
			if (p.getOrDefault("orderno", "").isEmpty() || found.isEmpty()) {
				return BackendStub.fail("该订单没有卡密");
			}
			return BackendStub.ok("cdkey", found.get(0).get("cdkey"));
		});
	}

	/** Whether the game's config has the category. */
	static boolean hasCategory(BackendStub s, Map<String, String> p) {
		JsonObject game = s.object("game_configs").getAsJsonObject(p.getOrDefault("game", ""));
		return game != null && game.getAsJsonObject("categories").has(p.getOrDefault("category", ""));
	}

	/** The entries of the state's array whose fields equal the params sent among fields, by "sorttype" (1 price up, 2 down). */
	static List<JsonObject> select(BackendStub s, String key, Map<String, String> p, String... fields) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.array(key)) {
			JsonObject entry = e.getAsJsonObject();
			if (Arrays.stream(fields).allMatch(f -> !p.containsKey(f) || entry.has(f) && entry.get(f).getAsString().equals(p.get(f)))) {
				list.add(entry);
			}
		}
		String sort = p.getOrDefault("sorttype", "");
		if (sort.equals("1") || sort.equals("2")) {
			list.sort((a, b) -> Double.compare(a.get("price").getAsDouble(), b.get("price").getAsDouble()) * (sort.equals("1") ? 1 : -1));
		}
		return list;
	}

	/** The match as an answer: its details of the "pids" asked for, each bought over the user's range when one is sent. */
	static JsonObject match(JsonObject match, Map<String, String> p, boolean withContacts) {
		JsonObject answer = match.deepCopy();
		answer.addProperty("status", 1);
		if (!withContacts) {
			answer.remove("seller_qq");
			answer.remove("seller_weixin");
		}
		List<String> pids = Arrays.asList(p.getOrDefault("pids", "").split(","));
		JsonArray details = new JsonArray();
		for (JsonElement e : match.getAsJsonArray("dditems")) {
			JsonObject detail = e.getAsJsonObject().deepCopy();
			if (p.getOrDefault("pids", "").isEmpty() || pids.contains(detail.get("pid").getAsString())) {
				if ("1".equals(p.get("need_user_range"))) {
					detail.addProperty("buy_qty", String.valueOf(Integer.parseInt(p.get("target_qty")) - Integer.parseInt(p.get("start_qty"))));
				}
				details.add(detail);
			}
		}
		answer.add("dditems", details);
		return answer;
	}
}
