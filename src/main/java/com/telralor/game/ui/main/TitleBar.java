/*
 * Wraps the title_bar view of the activity it is given. Every method checks bar for null, so in an
 * activity without that view all calls do nothing. A new TitleBar hides both the back and the
 * right button. A screen therefore rebuilds one each time it is shown and turns on only the
 * buttons it wants.
 */
package com.telralor.game.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.worker.R;

/**
 * The host activity's title bar: title, back button and right button. A screen sets it up each
 * time it is shown; in an activity without a title bar it does nothing.
 */
public class TitleBar
{
	private final Activity activity;
	private final View bar;

	public TitleBar(Activity activity) {
		this.activity = activity;
		// A null activity and a layout without title_bar both leave bar null, which turns every
		// method into a no-op.
		this.bar = activity == null ? null : activity.findViewById(R.id.title_bar);
		if (bar != null) {
			bar.findViewById(R.id.title_back).setVisibility(View.GONE);
			bar.findViewById(R.id.title_right).setVisibility(View.GONE);
		}
	}

	public void setTitle(String title) {
		if (bar != null) {
			((TextView) bar.findViewById(R.id.title_text)).setText(title);
		}
	}

	public void show() {
		if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
	}

	/** A back button that acts as the system's back. */
	public void showBackButton() {
		setBackButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only through setBackButton, which requires a non-null
				// bar, and bar is non-null only when activity is.
				activity.onBackPressed();
			}
		});
	}

	public void setBackButton(int drawableRes, View.OnClickListener listener) {
		if (bar != null) {
			ImageView back = (ImageView) bar.findViewById(R.id.title_back);
			back.setImageResource(drawableRes);
			back.setOnClickListener(listener);
			back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This is the only method that can make the right button visible again after the constructor
	 * hides it.
	 */
	public void setRightVisible(boolean visible) {
		if (bar != null) {
			bar.findViewById(R.id.title_right).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Changes only the text and the listener; the button stays hidden until setRightVisible(true)
	 * is called.
	 */
	public void setRightButton(String text, View.OnClickListener listener) {
		if (bar != null) {
			TextView right = (TextView) bar.findViewById(R.id.title_right);
			right.setText(text);
			right.setOnClickListener(listener);
		}
	}
}
