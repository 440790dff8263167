package com.telralor.game.master;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;

import org.json.JSONObject;

/**
 * A POST to the backend that reports to a ServerRequestCallback: onStart when sent, onResult and
 * onFinish when the answer arrives (nothing more once the callback is no longer valid).
 */
public class ServerRequest extends HttpRequest
{
	public interface ServerRequestCallback
	{
		public boolean isValid();

		public void onStart();

		/**
		 * statusCode: 200 when a JSON answer arrived, else 0; method: the request's URL;
		 * resultStatus: the answer's "status"; resultAchieved: status 1; resultMessage: its "msg".
		 */
		public boolean onResult(int statusCode, String method, int resultStatus, boolean resultAchieved, String resultMessage);

		public void onFinish();
	}

	public ServerRequest(String url) {
		super(url, 1);
	}

	public void send(final ServerRequestCallback callback) {
		callback.onStart();
		send(new HttpResponseListener() {
			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				callback.onResult(json == null ? 0 : 200, url, JsonUtil.optInt(json, "status", 0), success, getMessage(json, text, ""));
				callback.onFinish();
			}

			@Override
			public boolean isAlive() {
				return callback.isValid();
			}
		});
	}
}
