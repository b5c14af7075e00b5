package com.alsadex;

import android.app.NotificationManager;
import android.content.SharedPreferences;

import com.alsadex.dao.DaoMaster;
import com.alsadex.dao.DaoSession;
import com.alsadex.miptvshow.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps the current event id (in the preferences, with a resource default) and one DaoSession per
 * event database.
 */
public class Application extends android.app.Application {

    /** Id of the notification that PushReceiver shows. */
    public static final int PUSH_NOTIFICATION_ID = 1;

    private static Application instance;

    private final Map<Long, DaoSession> daoSessions = new HashMap<Long, DaoSession>();
    private String backendUrl;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Clears the notification that PushReceiver showed for the push just handled. */
    public static void onPushHandled() {
        ((NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE)).cancel(PUSH_NOTIFICATION_ID);
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    public long getEventId() {
        return getPreferences().getLong("current_event_id", getResources().getInteger(R.integer.default_event_id));
    }

    public void setEventId(long eventId) {
        getPreferences().edit().putLong("current_event_id", eventId).apply();
    }

    public synchronized DaoSession getDaoSession(long eventId) {
        DaoSession session = daoSessions.get(eventId);
        if (session == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "event_" + eventId + ".db");
            session = new DaoMaster(helper.getWritableDatabase()).newSession();
            daoSessions.put(eventId, session);
        }
        return session;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    /** The event server's base URL: the backend_url setting, unless the start example points it elsewhere. */
    public String getBackendUrl() {
        return backendUrl != null ? backendUrl : getString(R.string.backend_url);
    }

    public void setBackendUrl(String backendUrl) {
        this.backendUrl = backendUrl;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /** The profile access token of the event (null drops it). */
    public void setProfileToken(long eventId, String token) {
        getPreferences().edit().putString("profile_token_" + eventId, token).apply();
    }

    public void setProfileRefreshToken(long eventId, String refreshToken) {
        getPreferences().edit().putString("profile_refresh_token_" + eventId, refreshToken).apply();
    }

    /** Set when the event's profile account had to be dropped. */
    public void setProfileDisconnected(long eventId, boolean disconnected) {
        getPreferences().edit().putBoolean("profile_disconnected_" + eventId, disconnected).apply();
    }

    /** Whether the traffic-light tutorial is still to show: until it is marked seen. */
    public boolean isLightStatusEnabled() {
        return !getPreferences().getBoolean("light_status_tutorial_seen", false);
    }

    public void setTutorialSeen(boolean seen) {
        getPreferences().edit().putBoolean("light_status_tutorial_seen", seen).apply();
    }

    /** Set when a module's stored content changed in the background (e.g. a fetched feed). */
    public boolean needsRefresh(String moduleId) {
        return getPreferences().getBoolean("needs_refresh_" + moduleId, false);
    }

    public void setNeedsRefresh(String moduleId) {
        getPreferences().edit().putBoolean("needs_refresh_" + moduleId, true).apply();
    }

    public void clearRefreshFlag(String moduleId) {
        getPreferences().edit().remove("needs_refresh_" + moduleId).apply();
    }
}
