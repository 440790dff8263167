/*
 * Gives Robolectric tests a running BackendStub and clean state. The static block chooses the
 * server address, @BeforeClass starts the stub there once per JVM, and @Before resets the stub and
 * logs the session out, so no test sees another's data. Subclasses drive the app's asynchronous
 * calls with waitFor, which pumps the main looper, and inspect what the stub stored through
 * state().
 */
package com.telralor.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telralor.game.master.HttpCallback;
import com.telralor.game.net.HttpRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.server.BackendStub;

/**
 * Base of the tests that run the app's code against the backend stand-in, started once on the
 * app's server address (a free port of this machine) and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest
{
	static {
		// the app's server setting, pointed at a free port of this machine for this test run
		if (System.getProperty("server.url") == null) {
			// Port 0 lets the system pick a free port. The socket closes right away so that the
			// stub can bind the port, and a server.url given on the command line is kept.
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("server.url", "http://127.0.0.1:" + socket.getLocalPort());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@BeforeClass
	public static void startBackend() throws Exception {
		try {
			new BackendStub().start(new URL(System.getProperty("server.url")).getPort());
		} catch (BindException alreadyRunning) {
			// started by an earlier test class
		}
	}

	@Before
	public void resetBackend() throws Exception {
		call("/stub/reset");
		GameApp.getSession(null).logout();
	}

	/** The stand-in's state now. */
	protected static JSONObject state() throws Exception {
		return call("/stub/state").getJSONObject("state");
	}

	private static JSONObject call(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpRequest.SERVER_URL + path).openConnection();
		// A plain HttpURLConnection GET, outside the app's request code and the looper, so it
		// answers at once. The whole body is read as UTF-8 JSON.
		return new JSONObject(new String(BackendStub.readAll(conn.getInputStream()), "UTF-8"));
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Callbacks the app posts to the main looper run only when idle is called here, on the
		// test thread. A condition that is already true returns without idling, and 10000 ms at 20
		// ms a round gives about 500 rounds.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Loads the game configs as the app does (once a run). */
	protected static void loadGameConfigs() throws Exception {
		// A one-element array lets the callback set a flag that the waiting lambda can read, since
		// both may only capture effectively final locals.
		final boolean[] done = new boolean[1];
		GameApp.getGameConfigs(null).load(new HttpCallback() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public void onFinished(Object param, String result, boolean bSuccess) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	/** Logs in through the session as the app's login screen does. */
	protected static void login(String account, String password) throws Exception {
		final boolean[] done = new boolean[1];
		GameApp.getSession(null).login(account, password, (success, message) -> done[0] = true);
		waitFor(() -> done[0]);
	}
}
