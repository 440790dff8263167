package com.telralor.game.master.account;

import com.telralor.game.GameApp;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.AccountEncoder;
import com.telralor.game.util.AppInfo;

import org.json.JSONObject;

/**
 * The session: whether the user is logged in, as whom, and the MD5 of the login password that
 * the pay screen checks.
 */
public class AccountState
{
	public enum LoginState { LOGOUT, LOGIN }

	public interface LoginCallback
	{
		public void onLoginResult(boolean success, String message);
	}

	private LoginState loginState = LoginState.LOGOUT;
	private String account = "";
	private String passwordHash = "";

	public LoginState getLoginState() {
		return loginState;
	}

	public boolean isLoggedIn() {
		return loginState == LoginState.LOGIN;
	}

	public AccountState getLoginInfo() {
		return this;
	}

	public String getAccount() {
		return account;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	/**
	 * Logs in at the backend; on success the session holds the account and the password's MD5,
	 * and the user manager the user's info and roles.
	 */
	public void login(final String account, final String password, final LoginCallback callback) {
		HttpRequest request = new HttpRequest(HttpRequest.SERVER_URL + "/user/login", 1);
		request.addParam("account", AccountEncoder.encode(account));
		request.addParam("password", AppInfo.md5(password));
		request.send(new HttpRequest.HttpResponseListener() {
			@Override
			public void onResponse(Object sender, String text, JSONObject json, boolean success) {
				if (success) {
					AccountState.this.account = account;
					passwordHash = AppInfo.md5(password);
					loginState = LoginState.LOGIN;
					GameApp.getUserManager(null).load(json.optJSONObject("user"));
				}
				callback.onLoginResult(success, HttpRequest.getMessage(json, text, success ? "" : "登录失败"));
			}
		});
	}

	public void logout() {
		loginState = LoginState.LOGOUT;
		account = "";
		passwordHash = "";
		GameApp.getUserManager(null).load(null);
	}
}
