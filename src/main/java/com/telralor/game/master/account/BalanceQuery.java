package com.telralor.game.master.account;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;

import org.json.JSONObject;

/**
 * The account's balance ("balance") and available deposit ("available_deposit") from the backend.
 */
public class BalanceQuery
{
	public static class BalanceResult
	{
		private final JSONObject json;

		BalanceResult(JSONObject json) {
			this.json = json;
		}

		public String getString(String key, String def) {
			return JsonUtil.optString(json, key, def);
		}
	}

	private BalanceResult result;

	/** Asks the backend; when the listener hears the answer, getResult() holds it (null on failure). */
	public void query(final HttpRequest.HttpResponseListener listener) {
		new HttpRequest(HttpRequest.SERVER_URL + "/user/get_balance", 0).send(new HttpRequest.HttpResponseListener() {
			@Override
			public boolean isCanceled() {
				return listener.isCanceled();
			}

			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				result = success ? new BalanceResult(json) : null;
				listener.onResponse(sender, text, json, success);
			}
		});
	}

	public BalanceResult getResult() {
		return result;
	}
}
