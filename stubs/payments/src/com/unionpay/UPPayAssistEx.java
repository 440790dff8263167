/*
 * Stand-in of the UnionPay payment plugin's entry (UPPayPluginEx), not the real plugin: it opens
 * the stand-in pay screen com.unionpay.uppay.PayActivity, which pays nothing and answers unpaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts payActivity for a result and passes only tn and mode as extras; spId and sysProvider are
 * not used.
 */
public class UPPayAssistEx
{
	/** Opens the pay screen for the trade number tn; its result comes back to the activity as request 10 (extra "pay_result"). */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode), 10);
	}
}
