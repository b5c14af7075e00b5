/*
 * Copies the keys of one module's settings JSON into typed fields once, in the constructor,
 * through JsonUtils helpers. There are no setters, so an instance reflects only the JSON it was
 * built from, and changed settings text needs a new instance. LnsModule builds one lazily from its
 * settings column.
 */
package com.alsadex.models;

import android.graphics.Color;

import com.alsadex.utils.JsonUtils;

import org.json.JSONObject;

/** Settings of an LNS module, parsed from the module's "settings" JSON; absent values are null. */
public class LnsSettings {

    private String aloneVersion;
    private String version;
    private String backgroundImage;
    private String defaultCat;
    private String filters;
    /**
     * Boxed flags: unboxing a null value throws NullPointerException, so test with
     * Boolean.TRUE.equals.
     */
    private Boolean headerList;
    private Boolean headerListRandom;
    private Boolean headerListShowAll;
    private Boolean footerList;
    private Boolean footerListRandom;
    private Boolean footerListShowAll;
    private Boolean lightStatus;
    private Boolean showFiltersAtFirstLaunch;
    private Boolean showCount;
    /**
     * Primitive colour int, never null, unlike the other fields.
     */
    private int titleColor;

    /**
     * LnsModule always passes a non-null object, which is empty when its text is missing or
     * invalid.
     */
    public LnsSettings(JSONObject json) {
        aloneVersion = JsonUtils.optString(json, "aloneVersion");
        version = JsonUtils.optString(json, "version");
        backgroundImage = JsonUtils.optString(json, "backgroundImage");
        defaultCat = JsonUtils.optString(json, "defaultCat");
        filters = JsonUtils.optString(json, "filters");
        headerList = JsonUtils.optBoolean(json, "headerList");
        headerListRandom = JsonUtils.optBoolean(json, "headerListRandom");
        headerListShowAll = JsonUtils.optBoolean(json, "headerListShowAll");
        footerList = JsonUtils.optBoolean(json, "footerList");
        footerListRandom = JsonUtils.optBoolean(json, "footerListRandom");
        footerListShowAll = JsonUtils.optBoolean(json, "footerListShowAll");
        lightStatus = JsonUtils.optBoolean(json, "lightStatus");
        showFiltersAtFirstLaunch = JsonUtils.optBoolean(json, "showFiltersAtFirstLaunch");
        showCount = JsonUtils.optBoolean(json, "showCount");
        // Color.BLACK is passed to optColor as the default colour.
        titleColor = JsonUtils.optColor(json, "titleColor", Color.BLACK);
    }

    public String getAloneVersion() {
        return aloneVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getDefaultCat() {
        return defaultCat;
    }

    public String getFilters() {
        return filters;
    }

    public Boolean getHeaderList() {
        return headerList;
    }

    public Boolean getHeaderListRandom() {
        return headerListRandom;
    }

    public Boolean getHeaderListShowAll() {
        return headerListShowAll;
    }

    public Boolean getFooterList() {
        return footerList;
    }

    public Boolean getFooterListRandom() {
        return footerListRandom;
    }

    public Boolean getFooterListShowAll() {
        return footerListShowAll;
    }

    public Boolean getLightStatus() {
        return lightStatus;
    }

    public Boolean getShowFiltersAtFirstLaunch() {
        return showFiltersAtFirstLaunch;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /** Whether category rows show their entity counts. */
    public Boolean getShowCount() {
        return showCount;
    }
}
