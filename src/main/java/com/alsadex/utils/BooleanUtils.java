package com.alsadex.utils;

public final class BooleanUtils {

    private BooleanUtils() {
    }

    /**
     * True only for Boolean.TRUE; null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
