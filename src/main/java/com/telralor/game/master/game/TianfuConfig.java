package com.telralor.game.master.game;

import java.util.ArrayList;
import java.util.List;

/**
 * The talent (tianfu) lists of the games.
 */
public class TianfuConfig
{
	public static class Tianfu
	{
		public String name = "";
	}

	public static class TianfuList
	{
		public final List<Tianfu> items = new ArrayList<Tianfu>();
	}

	/** The game's talent list, or null: no game of this app's data has one. */
	public static TianfuList getByGame(String gameCode) {
		return null;
	}
}
