/*
 * Stand-in of the UnionPay plugin's pay screen, not the real plugin: it pays nothing and answers
 * at once with extra "pay_result" = "cancel" (the plugin answers "success", "fail" or "cancel").
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sets its result and finishes inside onCreate, so no screen is ever shown.
 */
public class PayActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
