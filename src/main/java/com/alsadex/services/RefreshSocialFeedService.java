/*
 * Runs on the IntentService worker thread. start packs the module id, the larger of two versions
 * and a force flag into an intent. onHandleIntent compares that version with the last one saved in
 * shared preferences under a key per event and module. When it fetches, it upserts each post as an
 * entity with its category links, saves the version and marks the module as needing a refresh.
 * EventBus listeners get a refreshing event before the fetch and a finished one after, even when
 * the feed fails to parse.
 */
package com.alsadex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.data.EventSettings;
import com.alsadex.models.ALnsEntityCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import debug.log.Logger;

/**
 * Fetches a social-feed module's posts (backend "feeds/<moduleId>.json") and stores them as the
 * module's entities. It fetches when forced, or when the module settings' version (or alone
 * version) is newer than the one fetched last (the event's own data counts as version 0). It posts
 * RefreshEvent(true) before and RefreshEvent(false) after, on the main thread. A post has the keys
 * of an event file's entity: id, name, subtitle, description, startDate, categories.
 */
public class RefreshSocialFeedService extends IntentService {

    public static class RefreshEvent {
        public boolean refreshing;

        public RefreshEvent(boolean refreshing) {
            this.refreshing = refreshing;
        }
    }

    private static final String EXTRA_MODULE_ID = "module_id";
    private static final String EXTRA_VERSION = "version";
    private static final String EXTRA_FORCE = "force";

    public RefreshSocialFeedService() {
        super("RefreshSocialFeedService");
    }

    public static void start(Context context, String moduleId, String listKey, int aloneVersion, int version, boolean force) {
        Intent intent = new Intent(context, RefreshSocialFeedService.class);
        intent.putExtra(EXTRA_MODULE_ID, moduleId);
        // Only the larger version is kept; example: alone version 5 and version 3 store 5.
        intent.putExtra(EXTRA_VERSION, Math.max(aloneVersion, version));
        intent.putExtra(EXTRA_FORCE, force);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String moduleId = intent.getStringExtra(EXTRA_MODULE_ID);
        // -1 when the extra is absent, which a stored version of 0 or more skips unless force is
        // set.
        int version = intent.getIntExtra(EXTRA_VERSION, -1);
        SharedPreferences prefs = Application.getInstance().getPreferences();
        String versionKey = "feed_version_" + Application.getInstance().getEventId() + "_" + moduleId;
        // Example: stored 4 and incoming 5 fetch; incoming 4 returns at once without posting any
        // event; force fetches even at 4.
        if (!intent.getBooleanExtra(EXTRA_FORCE, false) && version <= prefs.getInt(versionKey, 0)) {
            return;
        }

        post(true);
        try {
            String text = EventSettings.getInstance().readBackend("feeds/" + moduleId + ".json");
            // With no backend text nothing is stored and the saved version stays, so the next call
            // fetches again; the start and end events are still posted.
            if (text != null) {
                store(moduleId, new JSONObject(text).getJSONArray("posts"));
                // The version is saved only after every post is stored; a JSON error in any post
                // skips it, though posts stored before that one remain.
                prefs.edit().putInt(versionKey, version).apply();
                Application.getInstance().setNeedsRefresh(moduleId);
            }
        } catch (JSONException e) {
            Logger.e(e, "Bad feed of module %s", moduleId);
        }
        post(false);
    }

    private void store(String moduleId, JSONArray posts) throws JSONException {
        DaoSession session = Application.getInstance().getDaoSession(Application.getInstance().getEventId());
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            LnsEntity entity = new LnsEntity();
            // getString throws JSONException for a post without an id, which ends the whole store
            // before the version is saved.
            entity.setId(post.getString("id"));
            entity.setModuleId(moduleId);
            entity.setName(JsonUtils.optString(post, "name"));
            entity.setSubtitle(JsonUtils.optString(post, "subtitle"));
            entity.setDescription(JsonUtils.optString(post, "description"));
            entity.setStartDate(JsonUtils.optLong(post, "startDate"));
            // Posts are written with insertOrReplace, so a row that clashes with a stored one
            // replaces it instead of failing.
            session.getLnsEntityDao().insertOrReplace(entity);
            JSONArray categories = post.optJSONArray("categories");
            for (int j = 0; categories != null && j < categories.length(); j++) {
                String category = categories.getString(j);
                // A link is inserted only when this entity and category pair is not stored yet, so
                // fetching the same post again adds no duplicate links.
                if (session.getALnsEntityCategoryDao().queryRaw("WHERE ID_ENTITY = ? AND ID_CATEGORY = ?", entity.getId(),
                        category).isEmpty()) {
                    session.getALnsEntityCategoryDao().insert(new ALnsEntityCategory(null, entity.getId(), category));
                }
            }
        }
    }

    /**
     * Each call queues its event on the main looper, so the start and end events reach subscribers
     * on the main thread in the order they were posted.
     */
    private static void post(final boolean refreshing) {
        // The list reloads from its handler, which must run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RefreshEvent(refreshing));
            }
        });
    }
}
