package com.melraro.base.net.service;

import android.app.Activity;

import com.melraro.base.activity.base.BaseActivity;
import com.melraro.base.application.ApplicationConstants;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.MyCase;
import com.melraro.base.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking calls for the case list; run them off the main thread. Every good page of a user is kept, and
 * while needShowCache is on a page that gets no answer is given from that copy.
 */
public class CaseJsonService {
	private static final Map<String, ArrayList<MyCase>> CACHE = new HashMap<>();
	private final Activity activity;
	private boolean needShowCache = true;

	public CaseJsonService(Activity activity) {
		this.activity = activity;
	}

	public void setNeedShowCache(boolean needShowCache) {
		this.needShowCache = needShowCache;
	}

	/** The cases of a page, or null when nothing answered (and no copy is kept or wanted). */
	public ArrayList<MyCase> getMycaseList(int page) {
		JSONObject data = request(ServiceConstants.GET_CASE_LIST + "?page=" + page, null, "GET");
		// The copies are kept per user, so that no user is given another's cases.
		UserInfo user = ApplicationConstants.getUserInfo();
		String key = (user == null ? "" : user.getUserId()) + "/" + page;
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
				CACHE.put(key, cases);
			}
			return new ArrayList<>(cases);
		}
		if (!needShowCache) {
			return null;
		}
		synchronized (CACHE) {
			ArrayList<MyCase> cached = CACHE.get(key);
			return cached == null ? null : new ArrayList<>(cached);
		}
	}

	/** Whether the server answered success to deleting the case. */
	public boolean delItemOfCase(String caseId) {
		return request(ServiceConstants.POST_CASE_DELETE,
				Collections.singletonMap("case_id", caseId), "POST") != null;
	}

	/**
	 * The success envelope's data as an object, or null for no connection, a non-200 status, an
	 * unreadable answer or the failure envelope.
	 */
	private JSONObject request(String path, Map<String, ?> params, String method) {
		ApplicationConstants.getInstant(activity);
		JSONObject envelope = BaseActivity.request(ServiceConstants.BASEURL + path, params, method,
				ApplicationConstants.getToken());
		if (envelope == null || envelope.optInt("code", -1) != 0) {
			return null;
		}
		JSONObject data = envelope.optJSONObject("data");
		return data != null ? data : new JSONObject();
	}
}
