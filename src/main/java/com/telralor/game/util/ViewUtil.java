/*
 * Hides the soft keyboard through the InputMethodManager for the window the given view belongs to,
 * and can also clear that view's focus.
 */
package com.telralor.game.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers.
 */
public class ViewUtil
{
	/** Hides the soft keyboard; clearFocus also takes the focus off the view. */
	public static void hideKeyboard(View view, boolean clearFocus) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		if (clearFocus) {
			view.clearFocus();
		}
	}
}
