/* Backend stand-in (see BackendStub): login and the user's info. */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class UserEndpoints
{
	static void register(BackendStub s) {
		// account: encoded; password: its MD5
		s.on("/user/login", p -> {
			String account = BackendStub.decodeAccount(p.getOrDefault("account", ""));
			for (JsonElement e : s.array("users")) {
				JsonObject user = e.getAsJsonObject();
				if (user.get("account").getAsString().equals(account)) {
					if (!user.get("password_md5").getAsString().equals(p.get("password"))) {
						return BackendStub.fail("密码错误");
					}
					s.sessionAccount = account;
					return BackendStub.ok("user", user);
				}
			}
			return BackendStub.fail("账号不存在");
		});
	}
}
