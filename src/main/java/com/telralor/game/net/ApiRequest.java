/*
 * Adapts HttpRequest's listener to ApiCallback. send wraps the callback in an
 * HttpResponseListener, so the answer arrives on the main thread with ok already meaning both
 * transport success and status 1. Before delivery, the wrapper asks the callback whether it has
 * been canceled.
 */
package com.telralor.game.net;

import org.json.JSONObject;

/**
 * A backend request whose answer comes to an ApiCallback: ok is the server's status 1.
 */
public class ApiRequest extends HttpRequest
{
	/**
	 * Override onResult, and checkOwner or isCanceled: a canceled callback hears nothing.
	 */
	public static abstract class ApiCallback
	{
		public void onResult(Object param, String text, JSONObject json, boolean ok) {
		}

		public boolean checkOwner() {
			return true;
		}

		/**
		 * Defaults to false because checkOwner answers true, so a callback that overrides neither
		 * method is always heard.
		 */
		public boolean isCanceled() {
			return !checkOwner();
		}
	}

	public ApiRequest(String url, int method) {
		super(url, method);
	}

	public void send(final ApiCallback callback) {
		send(new HttpResponseListener() {
			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				// sender is the HttpRequest that ran, passed on as param.
				callback.onResult(sender, text, json, success);
			}

			@Override
			public boolean isCanceled() {
				return callback.isCanceled();
			}
		});
	}
}
