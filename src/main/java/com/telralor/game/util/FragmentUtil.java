/*
 * Adds fragments, each in one committed transaction. The target is either an activity's support
 * fragment manager or the manager that holds a parent fragment, so the child sits beside the
 * parent rather than inside it.
 */
package com.telralor.game.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Adds screens to an activity or over a screen.
 */
public class FragmentUtil
{
	/** Shows the fragment in the activity's container; no fragment, nothing to show. */
	public static void addFragment(Activity activity, Fragment fragment, int containerId) {
		// The activity must be a FragmentActivity, or the cast fails.
		if (fragment != null) {
			((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
		}
	}

	/** Adds the child beside the parent screen: in a container, or with none (0) as a dialog. */
	public static void addFragment(Fragment parent, Fragment child, int containerId, boolean addToBackStack) {
		FragmentTransaction transaction = parent.getFragmentManager().beginTransaction();
		if (containerId == 0) {
			transaction.add(child, null);
		} else {
			transaction.add(containerId, child);
		}
		// On the back stack, Back removes the child again.
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
