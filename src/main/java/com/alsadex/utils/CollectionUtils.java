/*
 * Null-tolerant helpers: emptiness checks that treat null like an empty collection or array, and a
 * linear search that returns the first item a matcher accepts for a key.
 */
package com.alsadex.utils;

import java.util.Collection;

public class CollectionUtils {

    public interface Matcher<T, K> {
        boolean matches(T item, K key);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** The first item that the matcher accepts for the key, or null. */
    public static <T, K> T find(Collection<T> collection, K key, Matcher<T, K> matcher) {
        if (collection != null) {
            for (T item : collection) {
                if (matcher.matches(item, key)) {
                    return item;
                }
            }
        }
        return null;
    }
}
