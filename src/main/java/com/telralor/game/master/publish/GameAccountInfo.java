/*
 * A plain holder of the account texts; getAccount returns the object itself, not a copy.
 */
package com.telralor.game.master.publish;

/**
 * The game account a seller hands over with a sale item of trade type 1.
 */
public class GameAccountInfo
{
	public String account = "";
	public String subAccount = "";
	public String password = "";
	public String role = "";

	public GameAccountInfo getAccount() {
		return this;
	}
}
