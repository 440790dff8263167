package com.telralor.game.master.data.game;

import com.telralor.game.GameApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * One game's data from the backend: its regions and their servers, its strength levels and its
 * flags. The static checks read the data GameApp has loaded; an unknown game has no flag set.
 */
public class GameRecord
{
	public static class StrengthList
	{
		private final ArrayList<String> names;

		StrengthList(ArrayList<String> names) {
			this.names = names;
		}

		public ArrayList<String> getNames() {
			return names;
		}
	}

	private boolean osGame;
	private boolean mobile;
	private boolean hasRegions;
	private boolean supported;
	private final LinkedHashMap<String, ArrayList<String>> regions = new LinkedHashMap<String, ArrayList<String>>();
	private StrengthList strengthList;

	static GameRecord fromJson(JSONObject json) {
		GameRecord game = new GameRecord();
		game.osGame = json.optInt("os") == 1;
		game.mobile = json.optInt("mobile") == 1;
		game.hasRegions = json.optInt("has_regions") == 1;
		game.supported = json.optInt("supported") == 1;
		JSONObject regions = json.optJSONObject("regions");
		for (Iterator<String> it = regions == null ? null : regions.keys(); it != null && it.hasNext(); ) {
			String region = it.next();
			game.regions.put(region, toList(regions.optJSONArray(region)));
		}
		if (json.optJSONArray("strengths") != null) {
			game.strengthList = new StrengthList(toList(json.optJSONArray("strengths")));
		}
		return game;
	}

	private static ArrayList<String> toList(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/** A game whose applications name an OS instead of a server. */
	public static boolean isOsGame(String game) {
		GameRecord record = GameApp.getInstance(null).getGame(game);
		return record != null && record.osGame;
	}

	public static boolean isMobileGame(String game) {
		GameRecord record = GameApp.getInstance(null).getGame(game);
		return record != null && record.mobile;
	}

	/** A game whose servers lie in regions (a seller serves region and server pairs). */
	public static boolean supportsRegions(String game) {
		GameRecord record = GameApp.getInstance(null).getGame(game);
		return record != null && record.hasRegions;
	}

	public boolean isSupported() {
		return supported;
	}

	/** null when the game has no strength levels. */
	public StrengthList getStrengthList() {
		return strengthList;
	}

	public ArrayList<String> getRegionNames() {
		return new ArrayList<String>(regions.keySet());
	}

	/** The region's servers; none for an unknown region. */
	public ArrayList<String> getServers(String region) {
		ArrayList<String> servers = regions.get(region);
		return servers == null ? new ArrayList<String>() : servers;
	}
}
