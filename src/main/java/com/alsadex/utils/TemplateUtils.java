package com.alsadex.utils;

public final class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * A template number from the config; null or not a number gives -1 (the default template).
     */
    public static int parseInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
