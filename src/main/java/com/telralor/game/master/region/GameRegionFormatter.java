/*
 * Two static helpers: one finds the user's first role in a game, the other joins a region and a
 * server into one text.
 */
package com.telralor.game.master.region;

import com.telralor.game.GameApp;
import com.telralor.game.master.user.RoleManager.CharacterInfo;

/**
 * Region texts of a game, and the buyer's role in it.
 */
public class GameRegionFormatter
{
	/** The user's (first) role in the game, or null. */
	public static CharacterInfo getRoleForGame(String gameId) {
		return GameApp.getUserManager(null).getRole(gameId, null);
	}

	/** "region server", leaving out an empty part. */
	public static String formatRegion(String gameId, String server, String region) {
		// Example: region "" and server "S1" give "S1", and both empty give "".
		return (region + " " + server).trim();
	}
}
