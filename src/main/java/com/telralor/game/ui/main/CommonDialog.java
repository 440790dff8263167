/*
 * AlertDialog subclass whose setButton(index, listener) maps index 0 to the positive 确定 button and
 * any other index to the negative 取消 button. It adapts a View click listener to the dialog's
 * button listener.
 */
package com.telralor.game.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's question dialog: a title and buttons.
 */
public class CommonDialog extends AlertDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    /** Button index 0 is the confirming one, 1 the other; a press runs the listener and closes. */
    public void setButton(int index, final View.OnClickListener listener) {
        setButton(index == 0 ? BUTTON_POSITIVE : BUTTON_NEGATIVE, index == 0 ? "确定" : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The View argument is always null, so listeners must not read it; AlertDialog
                // dismisses itself after the click.
                listener.onClick(null);
            }
        });
    }
}
