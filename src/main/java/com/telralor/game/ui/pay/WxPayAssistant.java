/*
 * Checks whether the package named by PACKAGE is installed, and opens its app-store page when it
 * is not.
 */
package com.telralor.game.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The WeChat pay assistant: the main app (PACKAGE), under whose WeChat registration this app
 * pays (WxPayContext). WeChat answers the assistant, which passes the result on by broadcast
 * (WxPayBroadcastReceiver).
 */
public class WxPayAssistant {
    /**
     * The one package name used both for the install check and for the store link.
     */
    public static final String PACKAGE = "com.telralor.game";

    private final Context context;

    public WxPayAssistant(Context context) {
        this.context = context;
    }

    public boolean isInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // turns into false. Flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the assistant's page in the app store. */
    public void install() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
    }
}
