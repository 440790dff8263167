/*
 * Sends one form-encoded request to the backend on a shared background pool and hands the answer
 * back through the main thread's Handler. A caller sets url, method and params, then calls send or
 * sendRequest; both go through start. start runs perform and readBody off the main thread, turns
 * any thrown exception into failed text, then calls deliver, which posts to the main looper. An
 * HttpCallback gets the raw text and the transport result; an HttpResponseListener gets the parsed
 * JSON and success only when the transport worked and status is 1.
 */
package com.telralor.game.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.HttpCallback;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the app's backend. method 0 sends the params as a GET query, 1 as a POST form.
 * The answer is JSON; status 1 means success. Answers come back on the main thread.
 */
public class HttpRequest
{
	/** The backend's address: the one setting that points the app at its server (system property "server.url"). */
	public static String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8390");

	/**
	 * A cached pool starts a new thread whenever no idle one is free, so concurrent requests do
	 * not queue behind each other.
	 */
	static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Built on the main looper, so posted deliveries run on the UI thread whichever thread created
	 * the class.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Listener of a request whose success is the server's status 1. Override isAlive or
	 * isCanceled: a canceled listener hears nothing.
	 */
	public static abstract class HttpResponseListener
	{
		/**
		 * Set by the constructors; the no-argument constructor sets it to true.
		 */
		protected final boolean showError;

		public HttpResponseListener() {
			this(true);
		}

		public HttpResponseListener(boolean showError) {
			this.showError = showError;
		}

		public abstract void onResponse(Object sender, String text, JSONObject json, boolean success);

		public boolean isAlive() {
			return true;
		}

		public boolean isCanceled() {
			return !isAlive();
		}
	}

	protected String url;
	protected int method;
	protected NamePairsList params = new NamePairsList();

	public HttpRequest() {
	}

	public HttpRequest(String url, int method) {
		this.url = url;
		this.method = method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(name, value);
	}

	public static boolean isSuccess(JSONObject json) {
		// A missing or non-numeric status reads as 0, so a null answer or one without a status is
		// a failure.
		return json != null && json.optInt("status", 0) == 1;
	}

	/** The server's message ("msg"), else def. */
	public static String getMessage(JSONObject json, String text, String def) {
		// An empty msg counts as absent: {"msg":""} with def "x" gives "x". text is not read here.
		String msg = json == null ? "" : json.optString("msg", "");
		return msg.length() > 0 ? msg : def;
	}

	/** As getMessage; with no json, the message is read from the answer's text. */
	public static String getErrorMessage(JSONObject json, String text, String def) {
		// Lets a caller whose json was not parsed still show the server's msg, provided the text
		// is JSON.
		return getMessage(json != null ? json : parse(text), text, def);
	}

	/**
	 * HttpCallback: success is the transport's; the callback reads the status itself. Sends without
	 * waiting for the answer when callback is null.
	 */
	public void sendRequest(final HttpCallback callback) {
		start(callback, null);
	}

	public void send(HttpResponseListener listener) {
		start(null, listener);
	}

	private void start(final HttpCallback callback, final HttpResponseListener listener) {
		// Network work must stay off the main thread. The runnable catches every Exception, so
		// delivery always happens, with the exception's message as the text.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String text;
				boolean ok;
				try {
					text = perform();
					ok = true;
				} catch (Exception e) {
					// String.valueOf turns a null message into the text "null", so the delivered
					// text is never null.
					text = String.valueOf(e.getMessage());
					ok = false;
				}
				deliver(callback, listener, text, ok);
			}
		});
	}

	private void deliver(final HttpCallback callback, final HttpResponseListener listener, final String text, final boolean ok) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback runs whenever it is set and gets no cancellation check.
				if (callback != null) {
					callback.onFinished(HttpRequest.this, text, ok);
				}
				// Cancellation is checked on the main thread at delivery time, not when the
				// request started, so a screen closed while the request ran hears nothing.
				if (listener != null && !listener.isCanceled()) {
					JSONObject json = parse(text);
					// Example: a transport success with {"status":0} gives success false; a thrown
					// "HTTP 500" gives ok false, and json is null because that text is not JSON.
					listener.onResponse(HttpRequest.this, text, json, ok && isSuccess(json));
				}
			}
		});
	}

	protected static JSONObject parse(String text) {
		try {
			// Any text that is not a JSON object, such as "HTTP 404" or "null", gives null instead
			// of throwing.
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** Runs the request on the calling thread and returns the answer's body. */
	protected String perform() throws Exception {
		StringBuilder query = new StringBuilder();
		// Joins name=value pairs with '&', both sides UTF-8 URL-encoded. A null value becomes
		// empty, so ("a", null) and ("b", "x y") give "a=&b=x+y".
		for (NameValuePair pair : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			String value = pair.getValue() == null ? "" : pair.getValue();
			query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		String target = url;
		if (method == 0 && query.length() > 0) {
			// Appends with '&' if the URL already has a query, otherwise with '?'.
			target += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		// Timeouts are in milliseconds: 10 s to connect and 20 s between reads.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// Any method other than 0 is sent as a POST with the query as its body; with no params the
		// body is empty.
		if (method != 0) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		return readBody(conn);
	}

	protected static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// For error codes the body comes from the error stream, which may be null; the loop and
		// the close are guarded for that case.
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// read returns -1 at the end; the > 0 test also stops on a zero-length read.
		while (in != null && (n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		if (in != null) {
			in.close();
		}
		// The error body is read and then dropped in favour of "HTTP <code>", so callers see text
		// such as "HTTP 500" with ok false.
		if (code >= 400) {
			throw new Exception("HTTP " + code);
		}
		return buf.toString("UTF-8");
	}
}
