package com.telralor.game.master.account;

import com.telralor.game.master.KeyValueStore;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

/**
 * The logged-in account's info (balance, available_deposit) from the backend.
 */
public class AccountRequest extends ApiRequest
{
	private KeyValueStore info;

	public AccountRequest() {
		super(SERVER_URL + "/user/get_account_info", 1);
	}

	/** Asks for the info; when the callback hears a good answer, getInfo() holds it. */
	public void fetch(final ApiCallback callback) {
		send(new ApiCallback() {
			@Override
			public void onResult(Object param, String text, JSONObject json, boolean ok) {
				if (ok) {
					info = new KeyValueStore();
					info.load(json.optJSONObject("info"));
				}
				callback.onResult(param, text, json, ok);
			}

			@Override
			public boolean isCanceled() {
				return callback.isCanceled();
			}
		});
	}

	/** null until a good answer came. */
	public KeyValueStore getInfo() {
		return info;
	}
}
