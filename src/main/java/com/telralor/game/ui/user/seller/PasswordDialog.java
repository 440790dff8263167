/*
 * Shows a password field in an AlertDialog and passes each confirmed entry to the listener's
 * verifyPassword. On a wrong password it shows a toast and leaves the dialog open while tries is
 * below maxTries. The dialog closes and onVerifyResult is called with the outcome and tries after
 * a right password or after the last wrong one. The cancel button closes the dialog and calls
 * onCancel.
 */
package com.telralor.game.ui.user.seller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.telralor.game.chongnengbase.ToastUtil;

/**
 * Asks for a password. The listener checks it; a wrong one keeps the dialog open until the
 * tries are used up, then the listener hears the result (index: the tries made).
 */
public class PasswordDialog {
    public interface PasswordDialogListener {
        boolean verifyPassword(String password);

        void onVerifyResult(boolean isVerifyPasswordOK, int index);

        void onCancel();
    }

    private final Activity activity;
    private final PasswordDialogListener listener;
    private String title = "";
    /**
     * Defaults to 3 when setMaxTries is never called.
     */
    private int maxTries = 3;
    /**
     * Counts every confirm tap, right or wrong; this count is passed to onVerifyResult as index.
     */
    private int tries;

    public PasswordDialog(Activity activity, PasswordDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The wrong passwords allowed (key names the check). */
    public void setMaxTries(String key, int maxTries) {
        this.maxTries = maxTries;
    }

    public void show(View anchor, boolean cancelable) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The positive button gets no listener here. A button set up through the builder always
        // closes the dialog. Its click is replaced after show, when getButton returns the real
        // button, so a wrong password can leave the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setCancelable(cancelable)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Called only for the cancel button. Closing the dialog with back or a tap
                        // outside when cancelable is true does not reach onCancel.
                        listener.onCancel();
                    }
                })
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With maxTries 3, two wrong tries leave the dialog open, and a third gives
                // onVerifyResult(false, 3). A right password on the second try gives (true, 2).
                tries++;
                boolean ok = listener.verifyPassword(input.getText().toString());
                if (!ok) {
                    ToastUtil.show(activity, "密码错误");
                    // With maxTries 1 or less, the first wrong password closes the dialog.
                    if (tries < maxTries) {
                        return;
                    }
                }
                dialog.dismiss();
                listener.onVerifyResult(ok, tries);
            }
        });
    }
}
