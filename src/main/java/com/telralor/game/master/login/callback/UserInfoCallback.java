/*
 * Receives the result of RoleManager.refreshUserInfo, which passes info only on success and errMsg
 * only on failure.
 */
package com.telralor.game.master.login.callback;

import android.support.annotation.Nullable;

import com.telralor.game.master.user.UserInfo;

/**
 * Hears a reload of the user's info: code is the backend's status (1 = done).
 */
public interface UserInfoCallback
{
	public void onResult(int code, @Nullable UserInfo info, @Nullable String errMsg);
}
