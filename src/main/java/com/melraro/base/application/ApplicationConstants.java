/*
 * Holds the sign-in token, the user profile and a string set in static fields, mirrored in the
 * "patients" preferences; getInstant must run first, since until then preferences is null and the
 * setters change memory only.
 */
package com.melraro.base.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.melraro.base.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in state, kept in the SharedPreferences "patients". getInstant loads it into the
 * static fields; the setters write through.
 */
public class ApplicationConstants {

    private static SharedPreferences preferences;
    private static String token;
    private static UserInfo userInfo;
    private static Set<String> sortSet = new HashSet<String>();

    /**
     * Each call rereads all three values, overwriting whatever the fields held, and returns an
     * instance with no state of its own.
     */
    public static ApplicationConstants getInstant(Context context) {
        preferences = context.getSharedPreferences("patients", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);
        // Cleared first so an absent or unparsable profile leaves null rather than a previous
        // user's profile.
        userInfo = null;
        String json = preferences.getString("userinfo", null);
        if (json != null) {
            try {
                userInfo = UserInfo.fromJson(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Copied because the set returned by getStringSet must not be modified.
        sortSet = new HashSet<String>(preferences.getStringSet("sort_set", new HashSet<String>()));
        return new ApplicationConstants();
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
        if (preferences != null) {
            preferences.edit().putString("token", value).apply();
        }
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo value) {
        userInfo = value;
        if (preferences != null) {
            // Storing null for the profile clears the saved value; apply writes in the background.
            preferences.edit().putString("userinfo", value == null ? null : value.toJson().toString()).apply();
        }
    }

    public static Set<String> getSortSet() {
        return sortSet;
    }
}
