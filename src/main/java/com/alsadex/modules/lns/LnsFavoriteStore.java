package com.alsadex.modules.lns;

import android.content.SharedPreferences;

import com.alsadex.Application;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The favourite entity ids of one event, kept as a string set in the Application's preferences.
 */
public class LnsFavoriteStore {

    private final SharedPreferences preferences;
    private final String key;

    public LnsFavoriteStore(long eventId) {
        preferences = Application.getInstance().getPreferences();
        key = "favorites_" + eventId;
    }

    public boolean isFavorite(String entityId) {
        return getFavorites().contains(entityId);
    }

    public void setFavorite(String entityId, boolean favorite) {
        // A copy: the set that SharedPreferences returns must not be changed.
        Set<String> ids = new HashSet<>(getFavorites());
        if (favorite ? ids.add(entityId) : ids.remove(entityId)) {
            preferences.edit().putStringSet(key, ids).apply();
        }
    }

    public Set<String> getFavorites() {
        return preferences.getStringSet(key, Collections.<String>emptySet());
    }
}
