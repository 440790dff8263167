/*
 * Converts money amounts between floats and texts, and also gives cents and a has-price flag.
 */
package com.telralor.game.util;

import java.math.BigDecimal;

/**
 * Money texts: two decimals at most, trailing zeros dropped, "¥" in front when asked.
 */
public class PriceFormatter
{
	public static String format(float amount, boolean withSymbol) {
		// Float.toString keeps the short decimal form, so 0.1f stays 0.1 instead of its binary
		// expansion. 10f becomes 10.00 and then 10, and 3.456f becomes 3.46.
		String text = new BigDecimal(Float.toString(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		return withSymbol ? "¥" + text : text;
	}

	public static String formatString(String amount, boolean withSymbol) {
		return format(parse(amount), withSymbol);
	}

	/** 0 for an empty or bad text. */
	public static float parse(String amount) {
		try {
			// A null text fails in trim and also gives 0.
			return Float.parseFloat(amount.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseInt(String amount) {
		return (int) parse(amount);
	}

	/** 0 while an amount is not yet worked out (none, or not above zero), 1 after. */
	public static int priceState(float amount) {
		return amount > 0 ? 1 : 0;
	}

	public static long toCents(float amount) {
		// Rounds instead of truncating: 19.99f is about 1998.99997 cents, which rounds to 1999.
		return Math.round(amount * 100.0);
	}
}
