/*
 * Posts one create-order request built from OrderParams and optional extra form pairs. On success,
 * the reply's order number plus the locally held params become a PayOrderInfo for
 * AppInfo.startPay. On failure it only shows a toast, and nothing is retried.
 */
package com.telralor.game.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.pay.OrderParams;
import com.telralor.game.master.pay.PayOrderInfo;
import com.telralor.game.net.HttpRequest;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Creates a pay order on the backend from the order params and the form params, then opens the
 * pay screen for it (result AppInfo.REQUEST_CODE_PAY to the fragment, else to the activity).
 */
public class OrderSubmitter
{
	public static void submit(final Activity activity, final Fragment fragment, final OrderParams params, NamePairsList formParams, final boolean needLogin) {
		HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/pay/create_order", 1);
		request.addParam("type", String.valueOf(params.payType));
		// The amount goes as plain text with no symbol and at most two decimals, so 12.50 is sent
		// as 12.5.
		request.addParam("amount", PriceFormatter.format(params.amount, false));
		request.addParam("item_name", params.itemName);
		request.addParam("item_desc", params.itemDesc);
		request.addParam("remark", params.remark);
		// Form pairs are added after the fixed fields, in list order.
		if (formParams != null) {
			for (NameValuePair pair : formParams) {
				request.addParam(pair.getName(), pair.getValue());
			}
		}
		request.send(new HttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				if (!success) {
					// The toast shows the text getErrorMessage picks from the reply, with the
					// fixed text as its default.
					ToastUtil.show(activity, HttpRequest.getErrorMessage(json, text, "下单失败"));
					return;
				}
				PayOrderInfo order = new PayOrderInfo();
				// Only the order number comes from the reply, and it is empty if absent. Amount,
				// title and types are taken from the params sent, not re-read from the server.
				order.orderNo = JsonUtil.optString(json, "orderno");
				order.amount = params.amount;
				order.title = params.itemName;
				order.orderType = params.payType;
				order.payFlags = params.payMode;
				AppInfo.startPay(activity, fragment, order, needLogin);
			}

			@Override
			public boolean isAlive() {
				// Answers false once the activity is finishing, which marks the listener's owner
				// as gone.
				return !activity.isFinishing();
			}
		});
	}
}
