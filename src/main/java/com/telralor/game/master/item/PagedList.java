/*
 * Loads in two steps. It first makes sure the shared game configs are there, then takes the
 * category's settings from them and sends the request the subclass builds. clear runs before every
 * send. The request callbacks count as valid only while the ListCallback reports itself active.
 */
package com.telralor.game.master.item;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.HttpCallback;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.user.RoleManager.CharacterInfo;
import com.telralor.game.net.HttpRequest;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * A list read from the backend for one game and category. load() builds the request from the
 * subclass (buildUrl, buildParams, getMethod), parses the answer with parseItems and reports to
 * the callback; the items are then read with getCount/getObject.
 */
public abstract class PagedList
{
	/** The list's game and category, with the category's settings from the game's config. */
	public static class GameParams
	{
		public String game = "";
		public String category = "";
		/**
		 * Replaced on every send from the game's config. It stays an empty object when the game
		 * has no config, so mode() then gives 0 and setting() gives the default.
		 */
		JSONObject settings = new JSONObject();

		/** The category's list mode: 1 searches by keyword. */
		public int mode()
		{
			return settings.optInt("mode", 0);
		}

		public String setting(String key, String def)
		{
			return settings.optString(key, def);
		}
	}

	public interface ListCallback
	{
		public boolean isActive();
		public void onResult(PagedList list, boolean bSuccess);
	}

	protected GameParams gameParams = new GameParams();
	/** The role the list is for, or null. */
	protected CharacterInfo role;

	public abstract int getCount();

	public abstract Object getObject(int i);

	protected abstract void clear();

	public abstract boolean parseItems(JSONObject jsonObject, String responseInfo);

	protected abstract String buildUrl();

	protected abstract NamePairsList buildParams();

	/** 0 GET, 1 POST. */
	protected abstract int getMethod();

	protected abstract boolean isSecure();

	/**
	 * Loads the list of game and category (for role, which may be null), replacing the items
	 * held. The game configs are loaded first when they are not yet there.
	 */
	public void load(String game, String category, CharacterInfo role, final ListCallback callback)
	{
		gameParams.game = game;
		gameParams.category = category;
		this.role = role;
		// When the configs are already loaded, they call back at once, so send then runs
		// synchronously inside load.
		GameApp.getGameConfigs(null).load(new HttpCallback()
		{
			@Override
			public boolean isValid() {
				return callback.isActive();
			}

			@Override
			public void onFinished(Object param, String result, boolean bSuccess) {
				if (!bSuccess)
				{
					callback.onResult(PagedList.this, false);
					return;
				}
				send(callback);
			}
		});
	}

	private void send(final ListCallback callback)
	{
		GameCategoryUtils config = GameApp.getGameConfigs(null).get(gameParams.game);
		// This is done here rather than in load because the configs may only just have arrived in
		// the callback; getCategory picks this category's settings from the game config.
		gameParams.settings = config == null ? new JSONObject() : config.getCategory(gameParams.category);
		// Runs before every request, so a failed load does not keep what the previous load parsed.
		clear();

		HttpRequest request = new HttpRequest(buildUrl(), getMethod());
		NamePairsList params = buildParams();
		// buildParams may return null for a request without parameters.
		if (params != null)
		{
			for (NameValuePair pair : params)
			{
				request.addParam(pair.getName(), pair.getValue());
			}
		}
		request.sendRequest(new HttpCallback()
		{
			@Override
			public boolean isValid() {
				return callback.isActive();
			}

			@Override
			public void onFinished(Object param, String result, boolean bSuccess) {
				if (bSuccess)
				{
					// A transport success still fails when parseItems rejects the text; only the
					// raw text is passed, and the JSON argument is null here.
					bSuccess = parseItems(null, result);
				}
				if (this.isValid())
				{
					callback.onResult(PagedList.this, bSuccess);
				}
			}
		});
	}
}
