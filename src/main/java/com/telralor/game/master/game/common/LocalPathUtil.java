package com.telralor.game.master.game.common;

import com.telralor.game.GameApp;

import java.io.File;

/**
 * Paths of the files the app keeps in its own storage.
 */
public class LocalPathUtil
{
	/** The file named key in the folder dir of the app's files. */
	public static String getLocalPath(String dir, String key) {
		return new File(new File(GameApp.getInstance().getFilesDir(), dir), key).getPath();
	}
}
