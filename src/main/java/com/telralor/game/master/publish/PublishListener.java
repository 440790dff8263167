/*
 * Listener of a BaseSaleItemPublisher, which learns from isActive whether the listener still wants
 * calls.
 */
package com.telralor.game.master.publish;

/**
 * Hears how publishing a sale item goes, while it is active: the server's result, then the end
 * (after the item selection was sent, if there is one).
 */
public interface PublishListener
{
	public boolean isActive();

	public void onPublishResult(BaseSaleItemPublisher publisher, boolean success, String msg);

	public void onPublishFinished(BaseSaleItemPublisher publisher);
}
