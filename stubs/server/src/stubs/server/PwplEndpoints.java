/*
 * Backend stand-in (see BackendStub): play-with-partners. The games' data ("game_data"), the auth
 * notice ("pwpl_attention") and each seller's applications, auth states, published prices and
 * served regions ("pwpl_sellers", by account). Uploads come as multipart/form-data; a file part
 * is kept as its file name.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

class PwplEndpoints
{
	static void register(BackendStub s) {
		s.on("/Game/get_game_data", p -> {
			JsonObject games = new JsonObject();
			for (Map.Entry<String, JsonElement> e : s.object("game_data").entrySet()) {
				if (p.get("game") == null || p.get("game").equals(e.getKey())) {
					games.add(e.getKey(), e.getValue());
				}
			}
			return BackendStub.ok("games", games);
		});
		s.on("/Pwpl/get_support_games", p -> {
			JsonArray items = new JsonArray();
			for (Map.Entry<String, JsonElement> e : s.object("game_data").entrySet()) {
				items.add(game(e.getKey(), e.getValue().getAsJsonObject()));
			}
			return BackendStub.ok("items", items);
		});
		s.on("/Worker/get_auth_attention", p -> BackendStub.ok("attention", s.state.get("pwpl_attention")));
		s.on("/Pwpl/get_auth_game_info", p -> {
			JsonArray items = new JsonArray();
			int success = 0;
			for (Map.Entry<String, JsonElement> e : seller(s).getAsJsonObject("auth").entrySet()) {
				JsonObject item = game(e.getKey(), s.object("game_data").getAsJsonObject(e.getKey()));
				for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
					item.add(f.getKey(), f.getValue());
				}
				success += item.get("auth_state").getAsInt() == 3 ? 1 : 0;
				items.add(item);
			}
			JsonObject answer = BackendStub.ok("items", items);
			answer.addProperty("success_cnt", success);
			return answer;
		});
		// the top-level application: real name, ID card number (encoded) and its photo
		s.on("/Pwpl/add_seller_real_info", p -> {
			if (p.get("file") == null) {
				return BackendStub.fail("请上传身份证照片");
			}
			JsonObject info = new JsonObject();
			info.addProperty("real_name", p.get("real_name"));
			info.addProperty("idcard", BackendStub.decodeAccount(p.get("idcard")));
			info.addProperty("picture", p.get("file"));
			seller(s).add("real_info", info);
			return BackendStub.ok();
		});
		// the other-game application's upload (the app posts it to the server's root): region,
		// server or OS, strength (under the key the app gives) and the screenshot
		s.on("/", p -> {
			if (!s.object("game_data").has(p.getOrDefault("game", "")) || p.get("file") == null) {
				return BackendStub.fail(p.get("file") == null ? "请上传截图" : "不支持该游戏");
			}
			application(s, p.get("game"), p, "region", "server", "", "game_os", "file");
			return BackendStub.ok();
		});
		s.on("/Pwpl/add_game_introduce", p -> {
			if (!s.object("game_data").has(p.getOrDefault("game", ""))) {
				return BackendStub.fail("不支持该游戏");
			} else if (p.getOrDefault("introduce", "").length() > 200) {
				return BackendStub.fail("陪玩介绍不能超过200字");
			}
			application(s, p.get("game"), p, "skill", "hero", "introduce");
			return BackendStub.ok();
		});
		// puts the game's application under review
		s.on("/Pwpl/commit_apply_seller", p -> {
			String game = p.getOrDefault("game", "");
			JsonObject auth = seller(s).getAsJsonObject("auth");
			int state = auth.has(game) ? auth.getAsJsonObject(game).get("auth_state").getAsInt() : 0;
			if (!s.object("game_data").has(game)) {
				return BackendStub.fail("不支持该游戏");
			} else if (!seller(s).has("real_info")) {
				return BackendStub.fail("请先提交实名信息");
			} else if (state == 1 || state == 3) {
				return BackendStub.fail(state == 1 ? "该游戏正在审核中" : "该游戏已认证");
			}
			JsonObject record = new JsonObject();
			record.addProperty("auth_state", 1);
			record.addProperty("apply_date", LocalDate.now().toString());
			record.addProperty("reject_reason", "");
			auth.add(game, record);
			return BackendStub.ok();
		});
		s.on("/Pwpl/get_publish_pw_products_info", p -> BackendStub.ok("items", seller(s).get("products")));
		// jsondata: {"items": "[{dbno?, game, unit_price?, state}]"}; an item without dbno is a new product
		s.on("/Pwpl/publish_pw_products", p -> {
			JsonArray products = seller(s).getAsJsonArray("products");
			JsonArray items = items(p);
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				if (!approved(s, item.get("game").getAsString())) {
					return BackendStub.fail("游戏未认证");
				}
				if (item.get("state").getAsString().equals("1") && !(item.has("unit_price") && item.get("unit_price").getAsString().matches("\\d+(\\.\\d+)?"))) {
					return BackendStub.fail("请填写价格");
				}
			}
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject(), product = null;
				for (JsonElement q : products) {
					if (item.has("dbno") && q.getAsJsonObject().get("dbno").equals(item.get("dbno"))) {
						product = q.getAsJsonObject();
					}
				}
				if (product == null) {
					product = new JsonObject();
					product.addProperty("dbno", "P" + (1001 + products.size()));
					product.add("game", item.get("game"));
					products.add(product);
				}
				product.addProperty("unit_price", item.has("unit_price") ? item.get("unit_price").getAsString() : "");
				product.addProperty("state", item.get("state").getAsInt());
			}
			return BackendStub.ok();
		});
		s.on("/Pwpl/get_pwpl_seller_support_servers", p -> {
			JsonElement items = seller(s).getAsJsonObject("servers").get(p.getOrDefault("game", ""));
			return BackendStub.ok("items", items == null ? new JsonArray() : items);
		});
		// jsondata: {"game": ..., "items": "[{region?, server}]"}: the whole list
		s.on("/Pwpl/set_pwpl_seller_support_servers", p -> {
			String game = JsonParser.parseString(p.get("jsondata")).getAsJsonObject().get("game").getAsString();
			if (!approved(s, game)) {
				return BackendStub.fail("游戏未认证");
			}
			seller(s).getAsJsonObject("servers").add(game, items(p));
			return BackendStub.ok();
		});
	}

	private static JsonObject game(String key, JsonObject data) {
		JsonObject game = new JsonObject();
		game.addProperty("game", key);
		game.add("name", data.get("name"));
		game.add("game_category", data.get("category"));
		return game;
	}

	/** The session user's seller record, made on first use. */
	private static JsonObject seller(BackendStub s) {
		JsonObject sellers = s.object("pwpl_sellers");
		String account = s.user().get("account").getAsString();
		if (!sellers.has(account)) {
			JsonObject seller = new JsonObject();
			seller.add("auth", new JsonObject());
			seller.add("applications", new JsonObject());
			seller.add("products", new JsonArray());
			seller.add("servers", new JsonObject());
			sellers.add(account, seller);
		}
		return sellers.getAsJsonObject(account);
	}

	private static boolean approved(BackendStub s, String game) {
		JsonObject auth = seller(s).getAsJsonObject("auth");
		return auth.has(game) && auth.getAsJsonObject(game).get("auth_state").getAsInt() == 3;
	}

	/** Stores the named params into the seller's application for the game. */
	private static void application(BackendStub s, String game, Map<String, String> p, String... keys) {
		JsonObject applications = seller(s).getAsJsonObject("applications");
		if (!applications.has(game)) {
			applications.add(game, new JsonObject());
		}
		for (String key : keys) {
			applications.getAsJsonObject(game).addProperty(key, p.get(key));
		}
	}

	private static JsonArray items(Map<String, String> p) {
		String items = JsonParser.parseString(p.get("jsondata")).getAsJsonObject().get("items").getAsString();
		return JsonParser.parseString(items).getAsJsonArray();
	}

	/** The parts of a multipart/form-data body: a file part's value is its file name. */
	static Map<String, String> parseMultipart(String contentType, byte[] body) {
		Map<String, String> params = new HashMap<>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(boundary)) {
			int end = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (end < 0 || name < 0 || name > end) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			int file = part.indexOf("filename=\"");
			String value = file >= 0 && file < end ? part.substring(file + 10, part.indexOf('"', file + 10))
					: part.substring(end + 4, part.length() - 2);
			params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return params;
	}
}
