/*
 * Turns a backend JSON object into a plain holder of the user's account, phone and two on/off
 * flags; fromJson is the only builder, and the getters just read the public fields back.
 */
package com.telralor.game.master.user;

import com.telralor.game.util.JsonUtil;

import org.json.JSONObject;

/**
 * The logged-in user as the backend describes it.
 */
public class UserInfo
{
	public String account = "";
	public String phone = "";
	public boolean jiedanOpened;
	public boolean subcontractEnabled;

	public static UserInfo fromJson(JSONObject json) {
		UserInfo info = new UserInfo();
		info.account = JsonUtil.optString(json, "account");
		info.phone = JsonUtil.optString(json, "phone");
		// Only the integer 1 counts as on; a missing key reads as 0 through the default, and any
		// other number, such as 2, also leaves the flag off.
		info.jiedanOpened = JsonUtil.optInt(json, "jiedan_opened", 0) == 1;
		info.subcontractEnabled = JsonUtil.optInt(json, "subcontract", 0) == 1;
		return info;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isJiedanOpened() {
		return jiedanOpened;
	}
}
