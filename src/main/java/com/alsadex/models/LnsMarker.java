package com.alsadex.models;

import com.alsadex.utils.JsonUtils;

import org.json.JSONObject;

/** A marker of an LNS module (code and icon URL), one element of the module's "markers" JSON array. */
public class LnsMarker {

    private String code;
    private String url;

    public LnsMarker(JSONObject json) {
        code = JsonUtils.optString(json, "code");
        url = JsonUtils.optString(json, "url");
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
