/*
 * Gives every screen one way to call the server: TimeConsumingTask shows an optional progress
 * dialog, runs request off the main thread, then unpacks the JSON envelope of code, message and
 * data into the overridable callbacks. request builds a GET or POST with HttpURLConnection, using
 * formEncode, multipartBody and escape, and turns every failure into null.
 */
package com.melraro.base.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.melraro.base.R;
import com.melraro.base.application.ApplicationConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the screens: server requests through TimeConsumingTask, whose answer comes back in
 * doSuccess, doFailed or doError, and the toast, alert and confirm helpers.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	private static final int TIMEOUT = 15000;

	/** Called with the envelope's "data" (a JSONObject, a JSONArray, or null when absent). */
	protected void doSuccess(Object data) {
	}

	/** Called with the envelope's "message" when its code is not 0. */
	protected void doFailed(Object message) {
		showToast(String.valueOf(message));
	}

	/** Called when the server gave no usable answer. */
	protected void doError() {
		showToast(getString(R.string.server_exception));
	}

	/** Called by the OK button of showAlert. */
	protected void doAlertAction() {
	}

	/** Called by the positive button of showConfirm. */
	protected void doConfirmAction() {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(CharSequence text) {
		new AlertDialog.Builder(this).setMessage(text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doAlertAction();
					}
				}).show();
	}

	public void showConfirm(int title, int message, int yes, int no) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doConfirmAction();
					}
				}).setNegativeButton(no, null).show();
	}

	/**
	 * One server request: execute(url, params or null, loading message, "GET" or "POST"). GET
	 * params go into the query string; POST params are form-encoded, or multipart when a value is
	 * a File. The answer goes to this activity's doSuccess, doFailed or doError.
	 */
	public class TimeConsumingTask {
		private final Activity activity;
		private final boolean showDialog;
		private ProgressDialog dialog;

		public TimeConsumingTask(Activity activity) {
			this(activity, true);
		}

		public TimeConsumingTask(Activity activity, boolean showDialog) {
			this.activity = activity;
			this.showDialog = showDialog;
		}

		public void execute(final String url, final Map<String, ?> params, final String message,
				final String method) {
			// Reloads the stored state so the token read next is the one most recently saved; it
			// is read here, on the calling thread, before the background work starts.
			ApplicationConstants.getInstant(activity);
			final String token = ApplicationConstants.getToken();
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected void onPreExecute() {
					// A null or empty message means no dialog, as does showDialog false.
					if (showDialog && message != null && message.length() > 0) {
						dialog = ProgressDialog.show(activity, "", message);
					}
				}

				@Override
				protected JSONObject doInBackground(Void... nothing) {
					return request(url, params, method, token);
				}

				@Override
				protected void onPostExecute(JSONObject json) {
					// The dialog belongs to the activity passed in and is dismissed only while
					// that activity is alive; the callbacks below run on the enclosing
					// BaseActivity, which need not be that same activity.
					if (dialog != null && dialog.isShowing() && !activity.isFinishing()
							&& !activity.isDestroyed()) {
						dialog.dismiss();
					}
					// A missing code counts as no answer; a code that is present but not a number
					// reads as -1 below and goes to doFailed.
					if (json == null || !json.has("code")) {
						doError();
					} else if (json.optInt("code", -1) == 0) {
						Object data = json.opt("data");
						// JSON null becomes Java null, so subclasses test data == null for both an
						// absent and a null "data".
						doSuccess(data == JSONObject.NULL ? null : data);
					} else {
						Log.w(TAG, "failed: " + url + " " + json);
						doFailed(json.optString("message"));
					}
				}
			}.execute();
		}
	}

	/** The parsed answer, or null for no answer, a status other than 200 or a body not JSON. */
	public static JSONObject request(String url, Map<String, ?> params, String method,
			String token) {
		HttpURLConnection conn = null;
		try {
			boolean post = "POST".equalsIgnoreCase(method);
			boolean multipart = false;
			if (params != null) {
				for (Object value : params.values()) {
					// A single File value anywhere in params switches the whole POST to multipart.
					multipart |= value instanceof File;
				}
			}
			if (!post && params != null && !params.isEmpty()) {
				// For GET the params join an existing query with '&' or start one with '?', e.g.
				// /hospital/list?x=1 plus {y=2} becomes /hospital/list?x=1&y=2.
				url += (url.contains("?") ? "&" : "?") + formEncode(params);
			}
			Log.d(TAG, (post ? "POST " : "GET ") + url + (post ? " " + params : ""));
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (token != null && token.length() > 0) {
				conn.setRequestProperty("token", token);
			}
			if (post) {
				byte[] body;
				if (multipart) {
					String boundary = "----melraro" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipartBody(params, boundary);
				} else {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					// The whole body is built in memory because fixed-length streaming needs its
					// byte count before writing; a POST with null params sends an empty body.
					body = (params == null ? "" : formEncode(params)).getBytes("UTF-8");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status other than 200 yields null even if the body holds an envelope, so the
			// caller reports doError rather than doFailed.
			if (status != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + status + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String formEncode(Map<String, ?> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = e.getValue();
			// A null value becomes an empty string; URLEncoder turns spaces into '+', e.g.
			// {account=a b} gives account=a+b; pair order follows the map's iteration order.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(Map<String, ?> params, String boundary) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			Object value = e.getValue();
			// Each part is a boundary line, a Content-Disposition header (plus filename and
			// octet-stream type for a File, whose bytes are read fully into memory), a blank line,
			// the raw value and CRLF; the last boundary ends with "--".
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"";
			if (value instanceof File) {
				head += "; filename=\"" + ((File) value).getName()
						+ "\"\r\nContent-Type: application/octet-stream";
			}
			out.write((head + "\r\n\r\n").getBytes("UTF-8"));
			out.write(value instanceof File ? Files.readAllBytes(((File) value).toPath())
					: String.valueOf(value == null ? "" : value).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/** Percent-encodes spaces and non-ASCII characters that callers put into the url as is. */
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length();) {
			String c = new String(Character.toChars(url.codePointAt(i)));
			// Advancing by the code point's char count keeps a surrogate pair together, so it is
			// encoded as one character.
			i += c.length();
			// Printable ASCII, '%', '?' and '&' included, is kept, so an already-encoded url is
			// not encoded twice; space, control characters, DEL and non-ASCII become UTF-8
			// escapes, e.g. "a b" gives a%20b and é gives %C3%A9.
			boolean plain = c.charAt(0) > ' ' && c.charAt(0) < 0x7f;
			sb.append(plain ? c : URLEncoder.encode(c, "UTF-8").replace("+", "%20"));
		}
		return sb.toString();
	}
}
