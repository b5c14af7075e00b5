package com.alsadex.modules.lns.list;

import android.database.Cursor;

import com.alsadex.Application;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.utils.StringUtils;

import java.util.Date;

/**
 * Reads an entity row of the cursors that EntityLoader makes. Column 0 is the entity id; the other
 * columns are read by name (LNS_ENTITY's column names).
 */
public final class LnsCursorReader {

    private LnsCursorReader() {
    }

    public static String getEntryId(Cursor c) {
        return c.getString(0);
    }

    /**
     * The entity's full name: its name and its suffix.
     */
    public static String getTitle(Cursor c) {
        return StringUtils.join(' ', new String[]{getNamePart(c), getNameSuffix(c)});
    }

    public static String getNamePart(Cursor c) {
        return getString(c, "NAME");
    }

    public static String getNameSuffix(Cursor c) {
        return getString(c, "NAME_SUFFIX");
    }

    public static String getSubtitle(Cursor c) {
        return getString(c, "SUBTITLE");
    }

    public static String getSubtitle2(Cursor c) {
        return getString(c, "SUBTITLE2");
    }

    public static String getIconUrl(Cursor c) {
        return getString(c, "ICON");
    }

    public static String getIndicatorColor(Cursor c) {
        return getString(c, "COLOR");
    }

    public static String getTitleColor(Cursor c) {
        return getString(c, "TITLE_COLOR");
    }

    public static String getSubtitleColor(Cursor c) {
        return getString(c, "SUBTITLE_COLOR");
    }

    public static Date getStartDate(Cursor c) {
        return getDate(c, "START_DATE");
    }

    public static Date getEndDate(Cursor c) {
        return getDate(c, "END_DATE");
    }

    public static boolean isHighlighted(Cursor c) {
        return getInt(c, "HIGHLIGHTED") != 0;
    }

    /**
     * The traffic light status; 0 (none) when null.
     */
    public static int getLightStatus(Cursor c) {
        return getInt(c, "LIGHT_STATUS");
    }

    /**
     * Whether the row's entity is a favourite of the current event.
     */
    public static boolean isStarred(Cursor c) {
        return new LnsFavoriteStore(Application.getInstance().getEventId()).isFavorite(getEntryId(c));
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static Date getDate(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : new Date(c.getLong(index));
    }
}
