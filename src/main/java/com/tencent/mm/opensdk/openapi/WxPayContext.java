/*
 * A Context with no base of its own. It names WxPayAssistant.PACKAGE as its package and sends
 * package lookups, content queries, activity starts and broadcasts to mCtx. mCtx must be set
 * before the object is handed out. Only the overridden methods work, because every other
 * ContextWrapper call goes to the null base.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telralor.game.ui.pay.WxPayAssistant;

/**
 * The app's own class (not part of the WeChat SDK): the context the WeChat SDK is given when
 * this app pays under the WeChat pay assistant's registration. It acts for mCtx under the
 * assistant's package name, so that WeChat answers the assistant.
 */
public class WxPayContext extends ContextWrapper
{
	public Context mCtx;

	public WxPayContext() {
		super(null);
	}

	// what the SDK asks of its context
	@Override
	public Context getApplicationContext() {
		// Returns this rather than an application context, so a caller that takes the application
		// context still sees the overridden package name.
		return this;
	}

	@Override
	public String getPackageName() {
		return WxPayAssistant.PACKAGE;
	}

	@Override
	public PackageManager getPackageManager() {
		return mCtx.getPackageManager();
	}

	@Override
	public ContentResolver getContentResolver() {
		return mCtx.getContentResolver();
	}

	@Override
	public void startActivity(Intent intent) {
		mCtx.startActivity(intent);
	}

	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) {
		mCtx.sendBroadcast(intent, receiverPermission);
	}
}
