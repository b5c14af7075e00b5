package com.alsadex.modules.lns.list.adapter.mode;

import android.database.Cursor;
import android.text.TextUtils;

import com.alsadex.modules.lns.list.LnsCursorReader;
import com.alsadex.utils.DateUtils;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * How a list of entity rows is sectioned: by the start day for a "date" sort, by the name's initial
 * for a "name" sort, not at all otherwise. Rows with the same header id share a sticky header.
 */
public class EntityListMode {

    /** The header id of a row that has no header. */
    public static final long NO_HEADER = -1;

    private final String sortType;
    private final TimeZone timeZone;

    public EntityListMode(String sortType, TimeZone timeZone) {
        this.sortType = sortType;
        this.timeZone = timeZone;
    }

    /**
     * The start of the row's day (date sort), the code of its upper-case initial (name sort), or
     * NO_HEADER.
     */
    public long getHeaderId(Cursor c) {
        if ("date".equals(sortType)) {
            Date date = LnsCursorReader.getStartDate(c);
            return date == null ? NO_HEADER : DateUtils.startOfDay(date.getTime(), timeZone);
        }
        String initial = getInitial(c);
        return initial == null ? NO_HEADER : initial.charAt(0);
    }

    /**
     * The row's day in full, its initial, or null when the row has no header.
     */
    public String getHeaderText(Cursor c) {
        if ("date".equals(sortType)) {
            Date date = LnsCursorReader.getStartDate(c);
            return date == null ? null : DateUtils.formatDate(date, timeZone);
        }
        return getInitial(c);
    }

    private String getInitial(Cursor c) {
        if (!"name".equals(sortType)) {
            return null;
        }
        String name = LnsCursorReader.getNamePart(c);
        return TextUtils.isEmpty(name) ? null : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
