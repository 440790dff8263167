/*
 * Encodes ID card numbers exactly as AccountEncoder encodes account texts, with null giving an
 * empty text.
 */
package com.telralor.game.util;

/**
 * The encoding of an ID card number on the wire: the one the account data uses.
 */
public class IdCardUtil
{
	public static String encode(String idNumber) {
		return AccountEncoder.encode(idNumber);
	}
}
