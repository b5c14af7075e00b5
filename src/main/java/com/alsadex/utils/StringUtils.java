/*
 * Joins string parts into one string, skipping any that are null or empty.
 */
package com.alsadex.utils;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the non-empty parts with the separator; null and empty parts are skipped.
     */
    public static String join(String[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    // A separator goes only between two kept parts, so skipped parts leave no
                    // leading or doubled separator: {"a", null, "", "b"} with ", " gives "a, b".
                    if (sb.length() > 0) {
                        sb.append(separator);
                    }
                    sb.append(part);
                }
            }
        }
        // A null array, or one whose parts are all empty, gives "".
        return sb.toString();
    }

    public static String join(char separator, String[] parts) {
        return join(parts, String.valueOf(separator));
    }
}
