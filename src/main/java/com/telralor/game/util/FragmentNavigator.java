/*
 * Shows one fragment on top of another, in the same container and through the fragment manager
 * that holds the first. The current screen is hidden, or removed when closeCurrent is set. When
 * the step goes on the back stack, popping it reverses both the add and the hide or remove.
 */
package com.telralor.game.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Opens a screen over another in the same container. Back closes it and shows the one below.
 */
public class FragmentNavigator
{
	public static class Options
	{
		public int flags;
		public boolean addToBackStack = true;
		public boolean animated;
		/** Remove the current screen instead of hiding it. */
		public boolean closeCurrent;

		public static Options create() {
			return new Options();
		}
	}

	public static void open(Fragment from, Fragment to, Options options) {
		// from must have a view whose parent has an id, and the new fragment goes into that
		// container.
		int containerId = ((View) from.getView().getParent()).getId();
		FragmentTransaction tx = from.getFragmentManager().beginTransaction().add(containerId, to);
		if (options.closeCurrent) {
			tx.remove(from);
		} else {
			tx.hide(from);
		}
		if (options.addToBackStack) {
			tx.addToBackStack(null);
		}
		tx.commit();
	}

	public static void open(Fragment from, Fragment to, int flags, boolean animated) {
		Options options = Options.create();
		options.flags = flags;
		options.animated = animated;
		open(from, to, options);
	}
}
