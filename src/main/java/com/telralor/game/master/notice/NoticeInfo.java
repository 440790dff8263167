/*
 * A plain holder of two texts, both starting empty.
 */
package com.telralor.game.master.notice;

/**
 * A product's trade notice: the seller's promise and the buyer's requirement.
 */
public class NoticeInfo
{
	public String promise = "";
	public String requirement = "";
}
