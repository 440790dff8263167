/*
 * Resolves a resource id by type and name in the app's own package, and turns the framework's 0
 * for not found into -1.
 */
package com.telralor.game.util;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtil
{
	/** The id of the resource of that type and name, or -1 when there is none. */
	public static int getIdentifier(Context context, String defType, String name) {
		int id = context.getResources().getIdentifier(name, defType, context.getPackageName());
		return id == 0 ? -1 : id;
	}
}
