package com.telralor.game;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pictures from their URLs.
 */
public class PictureLoader
{
	public static void load(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
