/*
 * Stand-in of the app's backend, for running and testing the app on this machine: a small HTTP
 * server (JDK HttpServer) whose state lives in memory, seeded from stubs/server/data.json. Each
 * endpoint the app calls does its work on that state and answers JSON with "status" 1 on
 * success, 0 and a "msg" otherwise.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request goes through serve. It parses the query's parameters first and adds the body's over
 * them, whether the body is form-encoded or multipart. It then finds the endpoint by the
 * lower-cased path, so paths match whatever their case, and runs it while holding the instance
 * lock that reset also takes, so state is never changed by two requests at once. A path with no
 * endpoint gets 404 with a fail answer. The constructor loads the data file before the endpoint
 * classes register, since some of them read state while registering.
 */
public class BackendStub
{
	/** One endpoint: the request's parameters in, the answer out. */
	public interface Endpoint
	{
		JsonObject handle(Map<String, String> params) throws Exception;
	}

	public static final int DEFAULT_PORT = 8390;
	static final String DATA_FILE = "stubs/server/data.json";

	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private HttpServer server;
	/** The state: the data file's content, changed by the requests. */
	public JsonObject state;
	/** The account that logged in last; the requests act for it. */
	public String sessionAccount;

	public BackendStub() throws Exception {
		reset();
		// for the tests, which may run in another class loader: reset the state, read it
		on("/stub/reset", p -> { reset(); return ok(); });
		on("/stub/state", p -> ok("state", state));
		UserEndpoints.register(this);
		ListEndpoints.register(this);
		BuyEndpoints.register(this);
		PublishEndpoints.register(this);
		JiedanEndpoints.register(this);
		PayEndpoints.register(this);
		PwplEndpoints.register(this);
	}

	/** Back to the data file's state. */
	public synchronized void reset() throws Exception {
		String text = new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8);
		state = JsonParser.parseString(text).getAsJsonObject();
		sessionAccount = null;
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path.toLowerCase(), endpoint);
	}

	public void start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) {
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] request = readAll(exchange.getRequestBody());
			params.putAll(type != null && type.startsWith("multipart/form-data") ? PwplEndpoints.parseMultipart(type, request)
					: parse(new String(request, StandardCharsets.UTF_8)));
			Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath().toLowerCase());
			JsonObject answer;
			int code = 200;
			if (endpoint == null) {
				code = 404;
				answer = fail("no such endpoint");
			} else {
				synchronized (this) {
					answer = endpoint.handle(params);
				}
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	static Map<String, String> parse(String query) throws Exception {
		Map<String, String> params = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	// Helpers for the endpoints.

	public static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 1);
		return answer;
	}

	public static JsonObject ok(String key, JsonElement value) {
		JsonObject answer = ok();
		answer.add(key, value);
		return answer;
	}

	public static JsonObject fail(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		answer.addProperty("msg", msg);
		return answer;
	}

	public JsonArray array(String key) {
		return state.getAsJsonArray(key);
	}

	public JsonObject object(String key) {
		return state.getAsJsonObject(key);
	}

	/** The user the requests act for: the session's, else the data file's first. */
	public JsonObject user() {
		for (JsonElement user : array("users")) {
			if (sessionAccount == null || user.getAsJsonObject().get("account").getAsString().equals(sessionAccount)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	/** The Base64 encoding of account data that the app's AccountEncoder uses. */
	public static String decodeAccount(String text) {
		return new String(java.util.Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	public static String encodeAccount(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new BackendStub().start(port);
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
	}
}
