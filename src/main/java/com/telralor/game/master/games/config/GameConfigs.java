package com.telralor.game.master.games.config;

import com.telralor.game.master.product.info.ProductCatalog;

import java.util.HashMap;

/**
 * The per-game configs, by game id.
 */
public class GameConfigs
{
	private final HashMap<String, GameCategoryUtils> configs = new HashMap<String, GameCategoryUtils>();

	/** The game's config, or null. */
	public GameCategoryUtils get(String game) {
		return configs.get(game);
	}

	public GameCategoryUtils getGameInfo(String game) {
		return get(game);
	}

	public GameCategoryUtils getGameConfig(String game) {
		return get(game);
	}

	/** The game's products, or null. */
	public ProductCatalog getProductCatalog(String game) {
		return get(game) == null ? null : get(game).getProductCatalog(game);
	}
}
