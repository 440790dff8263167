/*
 * Checks login through the session against the stub backend. A good password fills the session,
 * its stored password hash, the wow role and the user's phone. A bad one returns the backend's
 * message and leaves the session logged out.
 */
package com.telralor.game.master.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telralor.game.BackendTest;
import com.telralor.game.GameApp;
import com.telralor.game.util.AppInfo;

import org.junit.Test;

public class AccountStateTest extends BackendTest
{
	@Test
	public void loginFillsSessionAndRoles() throws Exception {
		login("worker01", "123456");
		assertTrue(GameApp.getSession(null).isLoggedIn());
		// The session keeps the MD5 hex of the password, not the password itself.
		assertEquals(AppInfo.md5("123456"), GameApp.getSession(null).getLoginInfo().getPasswordHash());
		assertEquals("联盟", GameApp.getUserManager(null).getRole("wow", null).zhenying);
		assertEquals("13800138000", GameApp.getUserManager(null).getUserInfo().getPhone());
	}

	@Test
	public void wrongPasswordKeepsLoggedOut() throws Exception {
		final String[] message = new String[1];
		GameApp.getSession(null).login("worker01", "bad", (success, msg) -> message[0] = msg);
		waitFor(() -> message[0] != null);
		assertEquals("密码错误", message[0]);
		assertFalse(GameApp.getSession(null).isLoggedIn());
	}
}
