package com.telralor.game;

import android.widget.ImageView;

/**
 * Shows a picture in an ImageView through Universal Image Loader (set up by GameApp): a uri
 * ("drawable://", "file://", "http://") or a local file path. The callers' third argument
 * (always false) is not used.
 */
public class ImageLoader
{
	public static void load(String path, ImageView view, boolean unused) {
		String uri = path.startsWith("/") ? "file://" + path : path;
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view);
	}
}
