package com.telralor.game.master.games.config;

import com.telralor.game.GameApp;
import com.telralor.game.master.KeyValueStore;
import com.telralor.game.master.product.info.ProductCatalog;
import com.telralor.game.master.product.info.ProductInfo;
import com.telralor.game.net.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One game's config.
 */
public class GameCategoryUtils
{
	/** The game's rank (duanwei) names, lowest first. */
	public static class DuanweiTable
	{
		private final JSONArray names;

		DuanweiTable(JSONArray names) {
			this.names = names;
		}

		/** The rank's level, from 1; 0 for an unknown rank. */
		public int getLevel(String name) {
			for (int i = 0; i < names.length(); i++) {
				if (names.optString(i).equals(name)) {
					return i + 1;
				}
			}
			return 0;
		}
	}

	/** The config as the backend serves it. */
	private final JSONObject json;

	public GameCategoryUtils(JSONObject json) {
		this.json = json;
	}

	/** The rank table ("duanwei"), or null when the game has none. */
	public DuanweiTable getDuanweiTable() {
		JSONArray names = json.optJSONArray("duanwei");
		return names == null ? null : new DuanweiTable(names);
	}

	/** The category's settings ("categories"), empty when it has none. */
	public JSONObject getCategory(String category) {
		JSONObject categories = json.optJSONObject("categories");
		JSONObject settings = categories == null ? null : categories.optJSONObject(category);
		return settings == null ? new JSONObject() : settings;
	}

	/** The category's list address: its "list_url" path on the server. */
	public String getListUrl(String category) {
		return HttpRequest.SERVER_URL + getCategory(category).optString("list_url", "");
	}

	/** Whether the game's roles belong to a faction (zhenying): config "zhenying" 1. */
	public boolean needsZhenying() {
		return json.optInt("zhenying", 0) == 1;
	}

	/** The game's trade places ("goods_spec"), or null. */
	public GoodsSpec getGoodsSpec() {
		JSONObject spec = json.optJSONObject("goods_spec");
		return spec == null ? null : new GoodsSpec(spec);
	}

	/** Trade places by server key: city, region, address. */
	public static class GoodsSpec
	{
		private final JSONObject places;

		GoodsSpec(JSONObject places) {
			this.places = places;
		}

		/** The trade place of the server, or null. */
		public KeyValueStore findEntry(String serverKey) {
			JSONObject place = places.optJSONObject(serverKey);
			if (place == null) {
				return null;
			}
			KeyValueStore store = new KeyValueStore();
			store.load(place);
			return store;
		}
	}

	/** Whether the game's items go by game category: config "game_category" 1. */
	public static boolean usesGameCategory(String game) {
		GameCategoryUtils config = GameApp.getGameConfigs(null).get(game);
		return config != null && config.json.optInt("game_category", 0) == 1;
	}

	/** The game's products: config "products". */
	public ProductCatalog getProductCatalog(String game) {
		ProductCatalog catalog = new ProductCatalog();
		JSONArray products = json.optJSONArray("products");
		for (int i = 0; products != null && i < products.length(); i++) {
			catalog.add(ProductInfo.fromJson(game, products.optJSONObject(i)));
		}
		return catalog;
	}

	/** The address of a product's info (its external info fields): config "product_url". */
	public String getUrl(String productId) {
		return HttpRequest.SERVER_URL + json.optString("product_url") + "?product_id=" + productId;
	}

	/** Whether roles of the game are matched by their OS, not their server: config "special_game" 1. */
	public static boolean isSpecialGame(String game) {
		GameCategoryUtils config = GameApp.getGameConfigs(null).get(game);
		return config != null && config.json.optInt("special_game", 0) == 1;
	}

	/** Whether the game's regions are shown with their servers: config "region_based" 1. */
	public static boolean isRegionBased(String game) {
		GameCategoryUtils config = GameApp.getGameConfigs(null).get(game);
		return config != null && config.json.optInt("region_based", 0) == 1;
	}
}
