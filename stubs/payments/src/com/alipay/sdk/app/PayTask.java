/*
 * Stand-in of the Alipay SDK's PayTask, not the real SDK: it pays nothing and answers
 * resultStatus "6001" (the user left the payment; "9000" would be paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers at once with a fixed result and ignores both arguments, while the SDK's payV2 blocks
 * until the payment ends.
 */
public class PayTask
{
	public PayTask(Activity activity) {
	}

	/** Pays the order; blocks until the payment ends. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		result.put("memo", "用户中途取消");
		return result;
	}
}
