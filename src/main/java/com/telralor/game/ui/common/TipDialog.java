/*
 * Shows a one-button AlertDialog at once; because the button's listener is null, pressing it only
 * closes the dialog.
 */
package com.telralor.game.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * A tip: title, message and one button that closes it.
 */
public class TipDialog {

    public static void show(Activity activity, View anchor, String title, String message, String button) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }
}
