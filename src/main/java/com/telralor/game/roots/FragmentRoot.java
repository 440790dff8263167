/*
 * Base screen that wraps a subclass's content view in a FrameLayout and puts a centered, hidden
 * ProgressBar on top. It tracks whether its view still exists and routes activity results to one
 * optional listener. onCreateView calls onCreateContentView, so subclasses build their views there
 * instead of overriding onCreateView. onResume and onHiddenChanged call
 * onVisibilityChanged(VISIBLE) only while the screen is not hidden, which is where subclasses set
 * their title. isCanceled and isAttached turn viewDestroyed and the activity link into the check
 * that request callbacks use before touching the screen.
 */
package com.telralor.game.roots;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.apache.log4j.Logger;

/**
 * Base of the app's screens. A subclass makes its view in onCreateContentView; the base lays a
 * loading indicator over it. Each time the screen is shown (resumed, or shown again after the
 * screen above it closed) its title hook, onVisibilityChanged, runs.
 */
public class FragmentRoot extends Fragment
{
	/** Hears the results of the activities this screen starts; true when it took the result. */
	public interface ActivityResultListener
	{
		boolean onResult(int requestCode, int resultCode, Intent data);
	}

	protected Logger log;
	private ProgressBar progress;
	private boolean viewDestroyed;
	private ActivityResultListener resultListener;

	public FragmentRoot() {
		this(Logger.getLogger(FragmentRoot.class));
	}

	public FragmentRoot(Logger log) {
		this.log = log;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset because a fragment's view can be made again after onDestroyView, for example when
		// it comes back from the back stack.
		viewDestroyed = false;
		FrameLayout root = new FrameLayout(getActivity());
		View content = onCreateContentView(inflater, root, savedInstanceState);
		if (content != null) {
			// The content is added first, so the ProgressBar added after it draws above it.
			root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		progress = new ProgressBar(getActivity());
		progress.setVisibility(View.GONE);
		root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return root;
	}

	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onDestroyView() {
		// Set before super, so answers arriving later see the screen as canceled.
		viewDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment is still resumed along with its activity; this check keeps it from
		// taking the title bar.
		if (!isHidden()) {
			onVisibilityChanged(View.VISIBLE);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only showing is reported, never hiding, so subclasses always receive VISIBLE.
		if (!hidden) {
			onVisibilityChanged(View.VISIBLE);
		}
	}

	// The screen is shown: its title hook.
	public void onVisibilityChanged(int visibility) {
	}

	/** A title-bar button was pressed. */
	public void onTitleAction(int action) {
	}

	// The loading indicator.
	public void showLoading(boolean show, boolean cancelable) {
		// progress is null until onCreateView has run; before that the call does nothing.
		if (progress != null) {
			progress.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void showLoading(boolean show, boolean cancelable, String text) {
		showLoading(show, cancelable);
	}

	// Whether the screen is gone: its answers then go unheard.
	public boolean isCanceled() {
		// True once the view is destroyed or the fragment is detached from its activity; in either
		// case, results must not touch views or getActivity().
		return viewDestroyed || getActivity() == null;
	}

	public boolean isAttached() {
		return !isCanceled();
	}

	public void setActivityResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener sees the result first; if it returns false, the result goes on to the
		// Fragment default.
		if (resultListener != null && resultListener.onResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
