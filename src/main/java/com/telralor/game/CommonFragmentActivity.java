package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telralor.game.worker.R;

/**
 * Hosts the screen whose fragment class is named in its intent, under the title bar; with no
 * name (the launcher) it shows the play-with-partners entry.
 */
public class CommonFragmentActivity extends FragmentActivity
{
	public static final String EXTRA_FRAGMENT = "FragmentClass";
	static final String DEFAULT_FRAGMENT = "com.telralor.game.ui.playwithpartners.PwplFragment";

	public static Intent createIntent(Activity activity, String fragmentClassName) {
		return new Intent(activity, CommonFragmentActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClassName);
	}

	public static void startFragment(Activity activity, String fragmentClassName) {
		activity.startActivity(createIntent(activity, fragmentClassName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_activity);
		if (savedInstanceState == null) {
			String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
			Fragment fragment = Fragment.instantiate(this, name != null ? name : DEFAULT_FRAGMENT);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	/** Results of activities this activity started itself go to the screen on top. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (!fragment.isHidden()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
