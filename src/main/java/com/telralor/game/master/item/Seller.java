package com.telralor.game.master.item;

/**
 * A list item's seller. The lists keep one unused field of it; nothing reads its members.
 */
public class Seller
{
}
