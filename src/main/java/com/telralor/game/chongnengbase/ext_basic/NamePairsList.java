package com.telralor.game.chongnengbase.ext_basic;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Ordered request parameters.
 */
public class NamePairsList extends ArrayList<NameValuePair>
{
	public void add(String name, String value) {
		add(new BasicNameValuePair(name, value));
	}

	public void addPair(String name, String value) {
		add(name, value);
	}

	public void put(String name, String value) {
		add(name, value);
	}

	/** The first value under name, or null. */
	public String get(String name) {
		for (NameValuePair pair : this) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}
}
