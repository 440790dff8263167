package com.telralor.game.master.games.config;

import com.telralor.game.GameApp;
import com.telralor.game.master.KeyValueStore;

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
}
