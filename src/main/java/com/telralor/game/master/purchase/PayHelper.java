/*
 * Sends the order parameters the listener supplies to the create-order URL, then hands the
 * answer's order number, price and error text back to the same listener. setListener must come
 * before pay, which both reads the parameters from the listener and reports to it.
 */
package com.telralor.game.master.purchase;

import android.app.Activity;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.util.PriceFormatter;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Creates the order of a purchase at the backend, which answers the order's number and price.
 */
public class PayHelper
{
	public interface PayListener
	{
		public void onPayResult(boolean succeeded, String orderID, float price, String error);

		/** The order's parameters. */
		public NamePairsList getPayParams();
	}

	private final Activity activity;
	private final String createOrderUrl;
	private PayListener listener;

	public PayHelper(Activity activity, String createOrderUrl) {
		this.activity = activity;
		this.createOrderUrl = createOrderUrl;
	}

	public void setListener(PayListener listener) {
		this.listener = listener;
	}

	public void pay() {
		// Method 1 is POST in the numbering that PagedList.getMethod documents.
		HttpRequest request = new HttpRequest(createOrderUrl, 1);
		for (NameValuePair pair : listener.getPayParams()) {
			request.addParam(pair.getName(), pair.getValue());
		}
		request.send(new HttpRequest.HttpResponseListener() {
			@Override
			public boolean isAlive() {
				// Tells the request whether the activity is still running, judged by isFinishing.
				return !activity.isFinishing();
			}

			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				// On failure the error falls back to the fixed failure text when the answer gives
				// none; on success the fallback is empty.
				listener.onPayResult(success, JsonUtil.optString(json, "order_no"), PriceFormatter.parse(JsonUtil.optString(json, "price")),
						HttpRequest.getErrorMessage(json, text, success ? "" : "下单失败"));
			}
		});
	}
}
