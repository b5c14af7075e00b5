/*
 * Holds the category-row look as raw strings plus one Integer, copied key by key from a JSON
 * object through JsonUtils. Nothing is converted to a colour here, so whoever draws the rows
 * parses each value. The values come in odd and even pairs, plus favICol, favBgCol and a title
 * line limit.
 */
package com.alsadex.models;

import com.alsadex.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Colours ("#RRGGBB" strings) and title max lines of category rows:
 * the "designCat" object of a module's config JSON. Absent values are null.
 */
public class DesignListCat {

    /**
     * Every field is the raw string or Integer taken from the JSON; nothing is parsed into a
     * colour here.
     */
    private String bgOddCol;
    private String tlOddCol;
    private String ctBgOddCol;
    /**
     * The key is read exactly as spelled here, "ctTxtOdCol" with a single "d", so the config must
     * use that spelling; the even counterpart is "ctTxtEvCol".
     */
    private String ctTxtOdCol;
    private String bgEvenCol;
    private String tlEvenCol;
    private String ctBgEvCol;
    private String ctTxtEvCol;
    private String favICol;
    private String favBgCol;
    private Integer mlTitle;

    /**
     * Leaves every field null, the same as a JSON object with none of the keys.
     */
    public DesignListCat() {
    }

    /**
     * Each field reads the key that matches its name; a key missing from the JSON has no effect on
     * the others.
     */
    public DesignListCat(JSONObject json) {
        bgOddCol = JsonUtils.optString(json, "bgOddCol");
        tlOddCol = JsonUtils.optString(json, "tlOddCol");
        ctBgOddCol = JsonUtils.optString(json, "ctBgOddCol");
        ctTxtOdCol = JsonUtils.optString(json, "ctTxtOdCol");
        bgEvenCol = JsonUtils.optString(json, "bgEvenCol");
        tlEvenCol = JsonUtils.optString(json, "tlEvenCol");
        ctBgEvCol = JsonUtils.optString(json, "ctBgEvCol");
        ctTxtEvCol = JsonUtils.optString(json, "ctTxtEvCol");
        favICol = JsonUtils.optString(json, "favICol");
        favBgCol = JsonUtils.optString(json, "favBgCol");
        // Boxed so the value can be null when the JSON gives no line limit, rather than a 0 that
        // could be mistaken for one.
        mlTitle = JsonUtils.optInteger(json, "mlTitle");
    }

    public String getBgOddCol() {
        return bgOddCol;
    }

    public String getTlOddCol() {
        return tlOddCol;
    }

    public String getCtBgOddCol() {
        return ctBgOddCol;
    }

    public String getCtTxtOdCol() {
        return ctTxtOdCol;
    }

    public String getBgEvenCol() {
        return bgEvenCol;
    }

    public String getTlEvenCol() {
        return tlEvenCol;
    }

    public String getCtBgEvCol() {
        return ctBgEvCol;
    }

    public String getCtTxtEvCol() {
        return ctTxtEvCol;
    }

    public String getFavICol() {
        return favICol;
    }

    public String getFavBgCol() {
        return favBgCol;
    }

    public Integer getMlTitle() {
        return mlTitle;
    }
}
