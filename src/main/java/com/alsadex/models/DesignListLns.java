/*
 * Holds the entity-row look as raw strings and three Integers, copied key by key from a JSON
 * object through JsonUtils. Nothing is converted to a colour here, so whoever draws the rows
 * parses each value. Odd and even rows have separate bg, tl and txt values, and the bgHigh, tlHigh
 * and txtHigh trio is a third set beside them. favICol, favBgCol, chevCol and the two lGp values
 * stand alone, and three line limits cover the title and the two subtitles.
 */
package com.alsadex.models;

import com.alsadex.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Colours ("#RRGGBB" strings) and title/subtitle max lines of entity rows:
 * the "designList" object of a module's config JSON. Absent values are null.
 */
public class DesignListLns {

    private String bgOddCol;
    private String tlOddCol;
    private String txtOddCol;
    private String bgEvenCol;
    private String tlEvenCol;
    private String txtEvenCol;
    /**
     * A third bg/tl/txt set next to the odd and even ones, read from its own keys.
     */
    private String bgHighCol;
    private String tlHighCol;
    private String txtHighCol;
    private String favICol;
    private String favBgCol;
    private String chevCol;
    private String lGpBgCol;
    private String lGpTxtCol;
    /**
     * The three limits are boxed so each can be null when the JSON gives none, rather than 0.
     */
    private Integer mlTitle;
    private Integer mlSubTitle;
    private Integer mlSubTitle2;

    /**
     * Leaves every field null, the same as a JSON object with none of the keys.
     */
    public DesignListLns() {
    }

    public DesignListLns(JSONObject json) {
        bgOddCol = JsonUtils.optString(json, "bgOddCol");
        tlOddCol = JsonUtils.optString(json, "tlOddCol");
        txtOddCol = JsonUtils.optString(json, "txtOddCol");
        bgEvenCol = JsonUtils.optString(json, "bgEvenCol");
        tlEvenCol = JsonUtils.optString(json, "tlEvenCol");
        txtEvenCol = JsonUtils.optString(json, "txtEvenCol");
        bgHighCol = JsonUtils.optString(json, "bgHighCol");
        tlHighCol = JsonUtils.optString(json, "tlHighCol");
        txtHighCol = JsonUtils.optString(json, "txtHighCol");
        favICol = JsonUtils.optString(json, "favICol");
        favBgCol = JsonUtils.optString(json, "favBgCol");
        chevCol = JsonUtils.optString(json, "chevCol");
        // The keys are read exactly as spelled here, with a lower-case "l" followed by "Gp"; the
        // getters are named getLGpBgCol and getLGpTxtCol.
        lGpBgCol = JsonUtils.optString(json, "lGpBgCol");
        lGpTxtCol = JsonUtils.optString(json, "lGpTxtCol");
        mlTitle = JsonUtils.optInteger(json, "mlTitle");
        mlSubTitle = JsonUtils.optInteger(json, "mlSubTitle");
        // The second subtitle's limit has its own key, "mlSubTitle2", apart from "mlSubTitle".
        mlSubTitle2 = JsonUtils.optInteger(json, "mlSubTitle2");
    }

    public String getBgOddCol() {
        return bgOddCol;
    }

    public String getTlOddCol() {
        return tlOddCol;
    }

    public String getTxtOddCol() {
        return txtOddCol;
    }

    public String getBgEvenCol() {
        return bgEvenCol;
    }

    public String getTlEvenCol() {
        return tlEvenCol;
    }

    public String getTxtEvenCol() {
        return txtEvenCol;
    }

    public String getBgHighCol() {
        return bgHighCol;
    }

    public String getTlHighCol() {
        return tlHighCol;
    }

    public String getTxtHighCol() {
        return txtHighCol;
    }

    public String getFavICol() {
        return favICol;
    }

    public String getFavBgCol() {
        return favBgCol;
    }

    public String getChevCol() {
        return chevCol;
    }

    public String getLGpBgCol() {
        return lGpBgCol;
    }

    public String getLGpTxtCol() {
        return lGpTxtCol;
    }

    public Integer getMlTitle() {
        return mlTitle;
    }

    public Integer getMlSubTitle() {
        return mlSubTitle;
    }

    public Integer getMlSubTitle2() {
        return mlSubTitle2;
    }
}
