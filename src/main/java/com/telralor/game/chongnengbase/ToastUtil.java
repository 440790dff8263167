package com.telralor.game.chongnengbase;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{
	public static void show(Context context, String text) {
		show(context, text, 2000);
	}

	/** Toasts of 2 s or less are short ones. */
	public static void show(Context context, String text, int durationMs) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
