package com.telralor.game.master.listener;

/**
 * Hears that data has loaded; override onResult or onDataReady. A canceled callback hears
 * nothing.
 */
public abstract class DataCallback
{
	public abstract boolean isCanceled();

	public void onResult(Object postData, boolean success) {
		onDataReady(postData, success);
	}

	public void onDataReady(Object data, boolean isOK) {
	}
}
