/*
 * Turns a module's config JSON object into typed display settings that callers read only through
 * getters. The constructor builds each nested object only when its key is present, so the four
 * object getters return null for a missing key. The boolean and the three colour fields always get
 * a value. The two nested classes each read one small object: TemplateSetting its "tpl" string,
 * TemplateList its "tpls" number array.
 */
package com.alsadex.data.db.model;

import android.graphics.Color;

import com.alsadex.models.DesignListCat;
import com.alsadex.models.DesignListLns;
import com.alsadex.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Display config of a list module, parsed from the module's "config" JSON: row designs, the
 * entity template ("templateSetting": {"tpl": "0"}), the category templates
 * ("templateList": {"tpls": [root, inside a category]}), "grouped" and default colours.
 */
public class ListModuleConfig {

    private DesignListLns designList;
    private DesignListCat designCat;
    private TemplateSetting templateSetting;
    private TemplateList templateList;
    private boolean grouped;
    private int defaultHeaderBackgroundColor;
    private int defaultHeaderTextColor;
    private int defaultTextColor;

    public ListModuleConfig(JSONObject json) {
        // The has check is true for any value under the key, but optJSONObject returns null for a
        // non-object, so {"designList": "x"} still builds a DesignListLns, from a null object.
        designList = json.has("designList") ? new DesignListLns(json.optJSONObject("designList")) : null;
        designCat = json.has("designCat") ? new DesignListCat(json.optJSONObject("designCat")) : null;
        templateSetting = json.has("templateSetting") ? new TemplateSetting(json.optJSONObject("templateSetting")) : null;
        templateList = json.has("templateList") ? new TemplateList(json.optJSONObject("templateList")) : null;
        // optBoolean gives false when "grouped" is missing, so flat lists are the default.
        grouped = json.optBoolean("grouped");
        // The last argument is the colour kept when the key gives none: light grey for the header
        // background, black for both texts.
        defaultHeaderBackgroundColor = JsonUtils.optColor(json, "defaultHeaderBackgroundColor", Color.LTGRAY);
        defaultHeaderTextColor = JsonUtils.optColor(json, "defaultHeaderTextColor", Color.BLACK);
        defaultTextColor = JsonUtils.optColor(json, "defaultTextColor", Color.BLACK);
    }

    public DesignListLns getDesignList() {
        return designList;
    }

    public DesignListCat getDesignCat() {
        return designCat;
    }

    public TemplateSetting getTemplateSetting() {
        return templateSetting;
    }

    public TemplateList getTemplateList() {
        return templateList;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public int getDefaultHeaderBackgroundColor() {
        return defaultHeaderBackgroundColor;
    }

    public int getDefaultHeaderTextColor() {
        return defaultHeaderTextColor;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    /** The entity-list template. */
    public static class TemplateSetting {
        private String tpl;

        public TemplateSetting(JSONObject json) {
            // The template is kept as the raw string, for example "0", and not turned into a
            // number here.
            tpl = JsonUtils.optString(json, "tpl");
        }

        public String getTpl() {
            return tpl;
        }
    }

    /** The category-list templates. */
    public static class TemplateList {
        /**
         * Boxed Integer array; its length always equals the JSON array's length, and it is empty
         * rather than null when there is nothing to read.
         */
        private Integer[] tpls;

        public TemplateList(JSONObject json) {
            // A null object and a missing or non-array "tpls" both leave array null, which sizes
            // tpls at 0 so the loop never touches array.
            JSONArray array = json == null ? null : json.optJSONArray("tpls");
            tpls = new Integer[array == null ? 0 : array.length()];
            for (int i = 0; i < tpls.length; i++) {
                // optInt gives 0 for an entry that is not a number, so [1, {}] becomes {1, 0}.
                tpls[i] = array.optInt(i);
            }
        }

        public Integer[] getTpls() {
            return tpls;
        }
    }
}
