package com.telralor.game.master;

import org.json.JSONObject;

/**
 * One level of the order-taking limit: jd_level, jd_deposit, jd_max_amount, need_append_money.
 */
public class JiedanLimitItem extends KeyValueStore
{
	public void parse(JSONObject json) {
		load(json);
	}

	public String getField(String key, String def) {
		return get(key, def);
	}
}
