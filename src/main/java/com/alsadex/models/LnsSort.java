/*
 * Holds one sort option read from a JSON object and implements Parcelable, so it can be written to
 * a Parcel and recreated from one. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them: four strings, then the Boolean.
 */
package com.alsadex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.utils.JsonUtils;

import org.json.JSONObject;

/** A sort option of an LNS module, one element of the module's "sorts" JSON array. */
public class LnsSort implements Parcelable {

    private String id;
    private String name;
    /** "name" or "date". */
    private String type;
    private String fieldDescriptionId;
    private Boolean defaultSort;

    public LnsSort(JSONObject json) {
        id = JsonUtils.optString(json, "id");
        name = JsonUtils.optString(json, "name");
        type = JsonUtils.optString(json, "type");
        fieldDescriptionId = JsonUtils.optString(json, "fieldDescriptionId");
        defaultSort = JsonUtils.optBoolean(json, "defaultSort");
    }

    /**
     * Reads in the same order as writeToParcel; reordering either side shifts every field.
     */
    protected LnsSort(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        fieldDescriptionId = in.readString();
        // readValue pairs with writeValue, so a null defaultSort comes back as null.
        defaultSort = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFieldDescriptionId() {
        return fieldDescriptionId;
    }

    public Boolean getDefaultSort() {
        return defaultSort;
    }

    @Override
    public int describeContents() {
        // 0: nothing is written that needs special parcel handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(fieldDescriptionId);
        dest.writeValue(defaultSort);
    }

    /**
     * Parcelable requires this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LnsSort> CREATOR = new Creator<LnsSort>() {
        @Override
        public LnsSort createFromParcel(Parcel in) {
            return new LnsSort(in);
        }

        @Override
        public LnsSort[] newArray(int size) {
            return new LnsSort[size];
        }
    };
}
