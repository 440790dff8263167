/*
 * Sends one local broadcast with ACTION_CHANGED and an int extra under EXTRA_TYPE; receivers
 * register for that action.
 */
package com.telralor.game.master.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telralor.game.GameApp;

/**
 * Tells the app's screens that some of the user's data changed (a local broadcast).
 */
public class RefreshHelper
{
	public static final String ACTION_CHANGED = "com.telralor.game.DATA_CHANGED";
	public static final String EXTRA_TYPE = "type";

	/** type: what changed (5: the user's orders). */
	public static void notifyChanged(int type) {
		// Uses the application instance as the context, and the broadcast stays inside the app's
		// own process.
		LocalBroadcastManager.getInstance(GameApp.getInstance()).sendBroadcast(new Intent(ACTION_CHANGED).putExtra(EXTRA_TYPE, type));
	}
}
