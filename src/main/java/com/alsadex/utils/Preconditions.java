/*
 * Static argument and null checks that throw an exception with no message when the check fails.
 */
package com.alsadex.utils;

public class Preconditions {

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Hands the reference back unchanged, so the check can wrap an assignment.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
