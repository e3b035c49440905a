package com.melraro.base.net.service;

import android.app.Activity;

import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.MyCase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking calls for the case list; run them off the main thread. Every good page is kept, and
 * while needShowCach is on a page that gets no answer is given from that copy.
 */
public class CaseJsonService {
	private static final Map<Integer, ArrayList<MyCase>> CACHE = new HashMap<>();
	private final Activity activity;
	private boolean needShowCach = true;

	public CaseJsonService(Activity activity) {
		this.activity = activity;
	}

	public void setNeedShowCach(boolean needShowCach) {
		this.needShowCach = needShowCach;
	}

	/** The cases of a page, or null when nothing answered (and no copy is kept or wanted). */
	public ArrayList<MyCase> getMycaseList(int page) {
		JSONObject data = request(ServiceConstants.GET_CASE_LIST + "?page=" + page, null);
		if (data != null) {
			JSONArray list = data.optJSONArray("list");
			ArrayList<MyCase> cases = new ArrayList<>();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (item == null) {
					continue;
				}
				MyCase c = new MyCase();
				c.case_id = item.optString("case_id");
				c.title = item.optString("title");
				cases.add(c);
			}
			synchronized (CACHE) {
				CACHE.put(page, cases);
			}
			return new ArrayList<>(cases);
		}
		if (!needShowCach) {
			return null;
		}
		synchronized (CACHE) {
			ArrayList<MyCase> cached = CACHE.get(page);
			return cached == null ? null : new ArrayList<>(cached);
		}
	}

	/** Whether the server answered success to deleting the case. */
	public boolean delItemOfCase(String caseId) {
		try {
			String body = "case_id=" + URLEncoder.encode(caseId == null ? "" : caseId, "UTF-8");
			return request(ServiceConstants.POST_CASE_DELETE, body) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * GET (body null) or form POST to the server; the success envelope's data as an object, or
	 * null for no connection, a non-200 status, an unreadable answer or the failure envelope.
	 */
	private JSONObject request(String path, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ServiceConstants.BASEURL + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			ApplicationConstants.getInstant(activity);
			String token = ApplicationConstants.getToken();
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1; ) {
					bytes.write(buf, 0, n);
				}
			}
			JSONObject envelope = new JSONObject(bytes.toString("UTF-8"));
			if (envelope.optInt("code", -1) != 0) {
				return null;
			}
			JSONObject data = envelope.optJSONObject("data");
			return data != null ? data : new JSONObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
