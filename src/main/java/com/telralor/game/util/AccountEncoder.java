/*
 * Turns account texts into single-line Base64 of their UTF-8 bytes and back, and maps null to an
 * empty text in both directions.
 */
package com.telralor.game.util;

import android.util.Base64;

/**
 * The encoding of account data (accounts, passwords, phone and QQ numbers, cd-keys) on the wire:
 * Base64 of the UTF-8 text, which the backend shares.
 */
public class AccountEncoder
{
	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** A text that is not Base64 comes back as it is. */
	public static String decode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// Base64.decode throws on text it cannot read, which leads to the fallback below. A
			// plain text that happens to be valid Base64, such as four letters, is decoded anyway.
			return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
