package com.telralor.game.master;

/**
 * Answer of an HttpRequest sent with sendRequest/submitRequest/execute: result is the answer's
 * text, bSuccess whether it arrived.
 */
public interface HttpCallback
{
	public boolean isValid();

	public void onFinished(Object param, String result, boolean bSuccess);
}
