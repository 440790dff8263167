/*
 * Builds an AlertDialog with the message and 确定/取消 buttons once, in the constructor. Each button
 * is forwarded to the listener's onConfirm or onCancel. show only displays the dialog, so one
 * instance can be shown again.
 */
package com.telralor.game.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A question with 确定 and 取消; the listener hears the answer.
 */
public class ConfirmDialog {
    /**
     * One method runs per button press; closing the dialog another way, such as with back, calls
     * neither.
     */
    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog dialog;

    /**
     * The listener is read only when a button is pressed, and it must not be null by then.
     */
    public ConfirmDialog(Activity activity, String message, final ConfirmDialogListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    /** Shows the dialog over the screen of anchor. */
    public void show(View anchor) {
        dialog.show();
    }
}
