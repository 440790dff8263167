/*
 * Keeps the user's info and the list of all roles across games. load replaces both from a user
 * JSON object, and refreshUserInfo fetches that object again from the backend and passes it to
 * load. getRoles filters the list by game in stored order, and getRole picks one of those by
 * index.
 */
package com.telralor.game.master.user;

import com.telralor.game.master.login.callback.UserInfoCallback;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's info and game roles, filled from the login answer.
 */
public class RoleManager
{
	/** A game role of the user. */
	public static class CharacterInfo implements Serializable
	{
		public String gameId = "";
		public String roleName = "";
		public String zhenying = "";
		public String server = "";
		public String region = "";
		public String gameOs = "";
		public String zbType = "";
		public String zhiye = "";
		public String tianfu = "";
		public String race = "";
		public String profession = "";

		public static CharacterInfo fromJson(JSONObject json) {
			CharacterInfo role = new CharacterInfo();
			role.gameId = JsonUtil.optString(json, "game");
			role.roleName = JsonUtil.optString(json, "name");
			role.zhenying = JsonUtil.optString(json, "zhenying");
			role.server = JsonUtil.optString(json, "server");
			role.region = JsonUtil.optString(json, "region");
			role.gameOs = JsonUtil.optString(json, "game_os");
			role.zbType = JsonUtil.optString(json, "zbtype");
			role.zhiye = JsonUtil.optString(json, "zhiye");
			role.tianfu = JsonUtil.optString(json, "tianfu");
			role.race = JsonUtil.optString(json, "race");
			role.profession = JsonUtil.optString(json, "profession");
			return role;
		}
	}

	private UserInfo userInfo = new UserInfo();
	/**
	 * Final and changed only by load, which clears and refills it; getRoles hands out new lists,
	 * so callers never change this one.
	 */
	private final List<CharacterInfo> roles = new ArrayList<CharacterInfo>();

	/** Takes the user object of the login answer: its fields and its "roles". */
	public void load(JSONObject user) {
		userInfo = UserInfo.fromJson(user);
		// The role list is emptied even when user is null, so a missing user object leaves no
		// roles.
		roles.clear();
		JSONArray array = user == null ? null : user.optJSONArray("roles");
		for (int i = 0; array != null && i < array.length(); i++) {
			roles.add(CharacterInfo.fromJson(array.optJSONObject(i)));
		}
	}

	/** Reloads the user from the backend, then tells the callback. */
	public void refreshUserInfo(final UserInfoCallback callback) {
		new HttpRequest(HttpRequest.SERVER_URL + "/user/get_user_info", 0).send(new HttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				if (success) {
					// A successful answer without a "user" object passes null to load, which then
					// clears the roles.
					load(json.optJSONObject("user"));
				}
				// status falls back to 0 when missing. Success gives info and no message; failure
				// gives no info and the backend's error or the fixed fallback text.
				callback.onResult(JsonUtil.optInt(json, "status", 0), success ? userInfo : null, success ? null : HttpRequest.getErrorMessage(json, text, "获取用户信息失败"));
			}
		});
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public List<CharacterInfo> getRoles(String gameId) {
		List<CharacterInfo> list = new ArrayList<CharacterInfo>();
		for (CharacterInfo role : roles) {
			// An exact match of the game id, so any difference in case or spacing finds no role.
			if (role.gameId.equals(gameId)) {
				list.add(role);
			}
		}
		return list;
	}

	/** The role at index among the game's roles (the first when index is null), or null. */
	public CharacterInfo getRole(String gameId, Integer index) {
		List<CharacterInfo> list = getRoles(gameId);
		// Example: with two roles in the game, index null or 0 gives the first, 1 gives the
		// second, and 2 or -1 gives null.
		int i = index == null ? 0 : index;
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}
}
