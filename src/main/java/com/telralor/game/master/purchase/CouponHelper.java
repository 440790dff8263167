/*
 * Holds the coupons for one order. The caller sets the callback, pay amount and order; load then
 * asks the backend for the coupons that fit them, replaces the held list and reports through the
 * callback. getCount and getCoupon read the list by index.
 */
package com.telralor.game.master.purchase;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.telralor.game.master.order.OrderConstants;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.util.PriceFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The buyer's coupons that an order may use, from the backend.
 */
public class CouponHelper
{
	public interface Callback
	{
		public boolean isAlive();

		public void onStateChanged(boolean succeeded, String error);
	}

	private Callback callback;
	private float payAmount;
	private OrderConstants order;
	private final List<PurchaseManager.Coupon> coupons = new ArrayList<PurchaseManager.Coupon>();

	/** For the screen that shows the coupons. */
	public CouponHelper(Fragment fragment) {
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public void setOrder(OrderConstants order) {
		this.order = order;
	}

	/** Loads the coupons usable for the order and its amount, then tells the callback. */
	public void load() {
		// setOrder and setCallback must come before load, which reads the order's ids and calls
		// the callback.
		HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/coupon/list", 0);
		request.addParam("game", order.gameId);
		request.addParam("product_id", order.productId);
		// The amount is sent as text formatted from payAmount, so a changed amount needs another
		// load.
		request.addParam("amount", PriceFormatter.format(payAmount, false));
		request.send(new HttpRequest.HttpResponseListener(false) {
			@Override
			public boolean isAlive() {
				return callback.isAlive();
			}

			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				// The old list is cleared even on failure, so a failed load leaves no coupons.
				coupons.clear();
				JSONArray array = success ? json.optJSONArray("coupons") : null;
				// A failed answer, or one without a "coupons" array, ends the loop at once and
				// leaves the list empty.
				for (int i = 0; array != null && i < array.length(); i++) {
					PurchaseManager.Coupon coupon = new PurchaseManager.Coupon();
					coupon.id = JsonUtil.optString(array.optJSONObject(i), "id");
					coupon.title = JsonUtil.optString(array.optJSONObject(i), "title");
					coupon.amount = PriceFormatter.parse(JsonUtil.optString(array.optJSONObject(i), "amount"));
					coupons.add(coupon);
				}
				callback.onStateChanged(success, HttpRequest.getErrorMessage(json, text, ""));
			}
		});
	}

	public int getCount() {
		return coupons.size();
	}

	public PurchaseManager.Coupon getCoupon(int index) {
		return coupons.get(index);
	}

	/** "id1,id2"; none, "". */
	public String joinIds(String[] ids) {
		// Example: {"a","b"} gives "a,b", and an empty array gives "" too.
		return ids == null ? "" : TextUtils.join(",", ids);
	}
}
