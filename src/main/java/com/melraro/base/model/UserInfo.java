/*
 * fromJson builds a profile from a JSONObject, reading every text field through str, and fills the
 * nested location's province and city in place through readArea. toJson writes the same keys back
 * out, nesting code and title under location. Because str maps both absent and null values to "",
 * and Area starts with "" in both fields, a parsed profile has no null strings and always has both
 * areas. A UserInfo built with new UserInfo() or changed through setters can still hold nulls, and
 * setLocation can even drop the location, which toJson checks for.
 */
package com.melraro.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile, as the server sends it under "userinfo".
 */
public class UserInfo {

    private String userId;
    private String realName;
    private String nickName;
    private String gender;
    private String birthday;
    private String head;
    /**
     * Created up front so fromJson can write the areas in place; setLocation may still replace it,
     * and toJson skips the location key when it is null.
     */
    private Location location = new Location();

    public static class Area {
        /**
         * Defaults of "" mean an area missing from the JSON still reads as "" rather than null.
         */
        private String code = "";
        private String title = "";

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class Location {
        /**
         * Final and created with the Location, so readArea writes into these objects and callers
         * holding them see the change.
         */
        private final Area province = new Area();
        private final Area city = new Area();

        public Area getProvince() {
            return province;
        }

        public Area getCity() {
            return city;
        }
    }

    /** Absent or null values become "", and the location always has both areas. */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        info.userId = str(json, "user_id");
        info.realName = str(json, "realname");
        info.nickName = str(json, "nickname");
        info.gender = str(json, "gender");
        info.birthday = str(json, "birthday");
        info.head = str(json, "head");
        // OptJSONObject gives null when location is absent or not an object; then both areas keep
        // their "" defaults.
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            readArea(location.optJSONObject("province"), info.location.province);
            readArea(location.optJSONObject("city"), info.location.city);
        }
        return info;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so fields left null are simply
            // missing from the output.
            json.put("user_id", userId);
            json.put("realname", realName);
            json.put("nickname", nickName);
            json.put("gender", gender);
            json.put("birthday", birthday);
            json.put("head", head);
            if (location != null) {
                JSONObject loc = new JSONObject();
                loc.put("province", areaJson(location.province));
                loc.put("city", areaJson(location.city));
                json.put("location", loc);
            }
        } catch (JSONException e) {
            // The partly filled object is still returned after the stack trace is printed.
            e.printStackTrace();
        }
        return json;
    }

    private static String str(JSONObject json, String key) {
        // IsNull is true both for a missing key and for JSON null, giving ""; any other value
        // becomes its text, so {"user_id":42} reads as "42".
        return json.isNull(key) ? "" : json.optString(key);
    }

    private static void readArea(JSONObject json, Area area) {
        // A null area object leaves the Area's current values, the "" defaults when called from
        // fromJson.
        if (json != null) {
            area.code = str(json, "code");
            area.title = str(json, "title");
        }
    }

    private static JSONObject areaJson(Area area) throws JSONException {
        // Put returns the same JSONObject, which lets the two calls chain.
        return new JSONObject().put("code", area.code).put("title", area.title);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
