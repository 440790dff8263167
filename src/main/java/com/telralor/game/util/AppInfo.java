/*
 * Holds constants and stateless helpers used across the app: a phone check, MD5 hex digests, clock
 * texts, debug logging, and the launch of the pay screen by class name with the order as an extra.
 * Callers of startPay read the outcome in onActivityResult under REQUEST_CODE_PAY.
 */
package com.telralor.game.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.telralor.game.master.pay.PayOrderInfo;

import java.security.MessageDigest;

/**
 * App-wide facts and small helpers.
 */
public class AppInfo
{
	/** The "jsonver" the backend reads with JSON parameters. */
	public static int jsonVersion = 1;

	/** Request code of the pay screen. */
	public static final int REQUEST_CODE_PAY = 260;
	public static final String EXTRA_PAY_ORDER = "PayOrder";

	/** Mainland mobile numbers: 11 digits starting with 1. */
	public static boolean isValidPhone(String phone) {
		// matches tests the whole text, so a leading +86 or a trailing space fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x on a byte gives two lowercase digits even for a negative byte, so the
				// result is always 32 characters. A null text fails in getBytes and gives an empty
				// text.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Seconds as hours:minutes:seconds. */
	public static String formatTime(long seconds) {
		// 3725 gives 01:02:05. Hours are not wrapped, so 90000 gives 25:00:00.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static void log(String text) {
		Log.d("AppInfo", text);
	}

	/**
	 * Opens the pay screen for the order; the result comes back as REQUEST_CODE_PAY to the
	 * fragment when one is given, else to the activity.
	 */
	public static void startPay(Activity activity, Fragment fragment, PayOrderInfo order, boolean needLogin) {
		Intent intent = new Intent().setClassName(activity, "com.telralor.game.ui.pay.PayGoodsActivity");
		intent.putExtra(EXTRA_PAY_ORDER, order);
		if (fragment != null) {
			fragment.startActivityForResult(intent, REQUEST_CODE_PAY);
		} else {
			activity.startActivityForResult(intent, REQUEST_CODE_PAY);
		}
	}
}
