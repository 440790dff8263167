package com.telralor.game.analytics;

import android.content.Context;

import com.telralor.game.util.AppInfo;

import java.util.Map;

/**
 * The app's events (no analytics service here: they go to the log).
 */
public class AnalyticsManager
{
	private static final AnalyticsManager instance = new AnalyticsManager();

	public static AnalyticsManager getInstance() {
		return instance;
	}

	public void onEvent(Context context, String eventId, Map<String, String> values) {
		AppInfo.log("event " + eventId + " " + values);
	}
}
