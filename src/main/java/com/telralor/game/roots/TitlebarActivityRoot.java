/*
 * Base activity that sets the shared fragment layout in onCreate, then places the fragment from
 * createContentFragment into R.id.content. Subclasses supply only that fragment, and they can
 * override initContent to build the content differently.
 */
package com.telralor.game.roots;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.worker.R;

import org.apache.log4j.Logger;

/**
 * Base of the activities that show one screen (R.id.content) under the title bar.
 */
public abstract class TitlebarActivityRoot extends FragmentActivity
{
	protected Logger log;

	public TitlebarActivityRoot(Logger log) {
		this.log = log;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_activity);
		// Must come after setContentView, so that R.id.content exists when the transaction runs.
		initContent(savedInstanceState);
	}

	/** Shows the content screen, if the activity has one. */
	protected void initContent(Bundle savedInstanceState) {
		Fragment fragment = createContentFragment();
		if (fragment != null) {
			// commit is asynchronous, so the fragment's view appears after onCreate has returned.
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	protected abstract Fragment createContentFragment();
}
