package com.telralor.game.master.games.config;

import com.telralor.game.GameApp;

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
}
