package com.telralor.game.master;

import com.telralor.game.util.JsonUtil;

import org.json.JSONObject;

/**
 * Text values by key, loaded from a JSON object.
 */
public class KeyValueStore
{
	private JSONObject values = new JSONObject();

	public void load(JSONObject json) {
		values = json == null ? new JSONObject() : json;
	}

	public String get(String key, String def) {
		return JsonUtil.optString(values, key, def);
	}

	public String getString(String key, String def) {
		return get(key, def);
	}

	public String getValue(String key, String def) {
		return get(key, def);
	}
}
