/*
 * Reads JSON fields with defaults instead of exceptions, and prepares texts for JSON requests:
 * URL-encoding, string escaping, and turning a NamePairsList into one object. The get methods are
 * aliases of the opt ones.
 */
package com.telralor.game.util;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * JSON helpers that never throw: a missing key or a null object gives the default.
 */
public class JsonUtil
{
	public static String optString(JSONObject json, String key, String def) {
		// An explicit JSON null also gives def, where JSONObject.optString would give the text
		// null. A non-string value such as 5 comes back as its text, 5.
		if (json == null || !json.has(key) || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	public static String optString(JSONObject json, String key) {
		return optString(json, key, "");
	}

	public static int optInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static String getString(JSONObject json, String key) {
		return optString(json, key, "");
	}

	public static String getString(JSONObject json, String key, String def) {
		return optString(json, key, def);
	}

	public static int getInt(JSONObject json, String key) {
		return optInt(json, key, 0);
	}

	public static int getInt(JSONObject json, String key, int def) {
		return optInt(json, key, def);
	}

	/** URL-encodes a text that travels inside a JSON parameter; the server decodes it. */
	public static String encode(String text) {
		try {
			// URLEncoder turns a space into + and & into %26, so a b&c is sent as a+b%26c.
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Escapes a text for a JSON string literal. */
	public static String escape(String text) {
		String quoted = JSONObject.quote(text == null ? "" : text);
		// quote adds surrounding quotes, and substring drops them, so a text holding a quote comes
		// back with a backslash before that quote and no outer quotes.
		return quoted.substring(1, quoted.length() - 1);
	}

	/** The pairs as one JSON object. */
	public static String toJson(NamePairsList pairs) {
		JSONObject json = new JSONObject();
		try {
			for (NameValuePair pair : pairs) {
				// A repeated name overwrites, so the last pair wins. A failing put stops the loop
				// but keeps the pairs put so far.
				json.put(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
