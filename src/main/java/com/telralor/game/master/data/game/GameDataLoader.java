package com.telralor.game.master.data.game;

import com.telralor.game.net.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads the games' data (regions, servers, strengths, flags) from the backend and keeps it.
 */
public class GameDataLoader
{
	public interface LoadListener
	{
		boolean isCanceled();

		void onLoaded(String gameTag, boolean success);
	}

	private final HashMap<String, GameRecord> games = new HashMap<String, GameRecord>();

	public GameRecord getGame(String game) {
		return games.get(game);
	}

	/** 1 when the game's data is loaded. */
	public int getGameState(String game) {
		return games.containsKey(game) ? 1 : 0;
	}

	/** Loads one game's data, or every game's when game is null; the listener may be null. */
	public void load(final String game, final LoadListener listener) {
		HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/Game/get_game_data", 1);
		if (game != null) {
			request.addParam("game", game);
		}
		request.send(new HttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				JSONObject data = success ? json.optJSONObject("games") : null;
				for (Iterator<String> it = data == null ? null : data.keys(); it != null && it.hasNext(); ) {
					String key = it.next();
					games.put(key, GameRecord.fromJson(data.optJSONObject(key)));
				}
				if (listener != null && !listener.isCanceled()) {
					listener.onLoaded(game, success && getGameState(game) == 1);
				}
			}
		});
	}
}
