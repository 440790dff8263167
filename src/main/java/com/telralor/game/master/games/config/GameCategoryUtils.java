package com.telralor.game.master.games.config;

import com.telralor.game.GameApp;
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
	/** The config as the backend serves it. */
	private final JSONObject json;

	public GameCategoryUtils(JSONObject json) {
		this.json = json;
	}

	/** Whether the game's roles belong to a faction (zhenying): config "zhenying" 1. */
	public boolean needsZhenying() {
		return json.optInt("zhenying", 0) == 1;
	}

	public boolean hasZhenying() {
		return needsZhenying();
	}

	/** Whether the game's items go by game category: config "game_category" 1. */
	public static boolean isCategoryGame(String game) {
		return GameApp.getGameConfigs(null).get(game).json.optInt("game_category", 0) == 1;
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
		return GameApp.getGameConfigs(null).get(game).json.optInt("special_game", 0) == 1;
	}

	/** Whether the game's regions are shown with their servers: config "region_based" 1. */
	public static boolean isRegionBased(String game) {
		return GameApp.getGameConfigs(null).get(game).json.optInt("region_based", 0) == 1;
	}
}
