package com.telralor.game.master.games.config;

import com.telralor.game.master.KeyValueStore;

import org.json.JSONObject;

/**
 * One game's config.
 */
public class GameCategoryUtils
{
	/** The game's config as the game data gives it. */
	public JSONObject json = new JSONObject();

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
