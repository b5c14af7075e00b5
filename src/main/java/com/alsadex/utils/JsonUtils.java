package com.alsadex.utils;

import org.json.JSONObject;

/**
 * Reads optional values from backend JSON: a missing key or a JSON null gives null (or the
 * default), where org.json's opt* methods would give "" or "null".
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static Boolean optBoolean(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optBoolean(key);
    }

    public static Integer optInteger(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optInt(key);
    }

    public static Long optLong(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optLong(key);
    }

    /** A "#RRGGBB" or "#AARRGGBB" colour; a missing or invalid one gives the default. */
    public static int optColor(JSONObject json, String key, int defaultColor) {
        return ColorUtils.parseColor(optString(json, key), defaultColor);
    }
}
