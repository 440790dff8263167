/*
 * A plain holder of an item's id and name, both starting empty.
 */
package com.telralor.game.master.publish;

/**
 * An item a seller adds to the item selection of a sale item.
 */
public class ExtraItem
{
	public String id = "";
	public String name = "";
}
