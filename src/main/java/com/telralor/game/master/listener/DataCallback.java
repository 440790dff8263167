/*
 * Subclasses must answer isCanceled; onResult does nothing unless overridden.
 */
package com.telralor.game.master.listener;

/**
 * Hears that data has loaded. A canceled callback hears nothing.
 */
public abstract class DataCallback
{
	public abstract boolean isCanceled();

	public void onResult(Object sender, boolean success) {
	}
}
