/*
 * Keeps each game's config in a map keyed by game id, filled by one request to the backend. load
 * answers at once with true after a successful earlier load. Otherwise it sends the request,
 * builds one GameCategoryUtils per key of the answer's "games" object and reports to the caller's
 * callback. Until a load succeeds, get and getProductCatalog return null for every game.
 */
package com.telralor.game.master.games.config;

import com.telralor.game.master.HttpCallback;
import com.telralor.game.master.product.info.ProductCatalog;
import com.telralor.game.net.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The per-game configs, by game id, loaded once from the backend (game/get_game_configs).
 */
public class GameConfigs
{
	private final HashMap<String, GameCategoryUtils> configs = new HashMap<String, GameCategoryUtils>();
	/**
	 * Set only once an answer carried a "games" object, so a failed or malformed answer leaves it
	 * false and the next load sends the request again.
	 */
	private boolean loaded;

	/** The game's config, or null. */
	public GameCategoryUtils get(String game) {
		return configs.get(game);
	}

	/** The game's products, or null. */
	public ProductCatalog getProductCatalog(String game) {
		return get(game) == null ? null : get(game).getProductCatalog(game);
	}

	/**
	 * Loads the configs unless they are there; callback (while valid) hears whether they are.
	 */
	public void load(final HttpCallback callback) {
		if (loaded) {
			callback.onFinished(this, null, true);
			return;
		}
		new HttpRequest(HttpRequest.SERVER_URL + "/game/get_game_configs", 0).sendRequest(new HttpCallback() {
			@Override
			public boolean isValid() {
				return callback.isValid();
			}

			@Override
			public void onFinished(Object param, String result, boolean bSuccess) {
				JSONObject games = null;
				if (bSuccess) {
					try {
						JSONObject json = new JSONObject(result);
						// An answer the backend marks as failed, or one without a "games" object,
						// leaves games null, so nothing is stored and the callback hears false.
						games = HttpRequest.isSuccess(json) ? json.optJSONObject("games") : null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (games != null) {
					for (Iterator<String> keys = games.keys(); keys.hasNext(); ) {
						String game = keys.next();
						configs.put(game, new GameCategoryUtils(games.optJSONObject(game)));
					}
					loaded = true;
				}
				if (isValid()) {
					callback.onFinished(GameConfigs.this, result, loaded);
				}
			}
		});
	}
}
