/*
 * Downloads an event's JSON from the backend, turns its modules, categories, entities and
 * entity-category links into model objects, and replaces the event's database rows with them.
 * loadEvent drives this: readBackend fetches the text, readModule converts each module into the
 * four lists, then one session transaction empties and refills the four tables, and only after
 * that are the config text and the loaded flag written to shared preferences. resolve and
 * backendBase turn relative paths into URLs against the backend base, which may itself be relative
 * to the working directory. AppConfigHelper reads the stored config back through getEventConfig
 * and resolves its paths with resolve.
 */
package com.alsadex.data;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.ALnsEntityCategory;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;
import com.alsadex.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import debug.log.Logger;

/**
 * Loads events from the backend (`backend_url`: events/&lt;id&gt;.json) into their databases and
 * keeps, per event, whether it is loaded and its "config" object, in the app's preferences.
 */
public class EventSettings {

    /**
     * The event id is appended to these prefixes, e.g. event 42 uses event_loaded_42 and
     * event_config_42.
     */
    private static final String KEY_LOADED = "event_loaded_";
    private static final String KEY_CONFIG = "event_config_";

    /**
     * Created lazily; getInstance is synchronized so two threads cannot each create one.
     */
    private static EventSettings instance;

    public static synchronized EventSettings getInstance() {
        if (instance == null) {
            instance = new EventSettings();
        }
        return instance;
    }

    /** True once loadEvent has filled the event's database. */
    public boolean isEventLoaded(long eventId) {
        // Defaults to false for an event that was never loaded.
        return prefs().getBoolean(KEY_LOADED + eventId, false);
    }

    /** The event JSON's "config" object as text; "{}" when none. */
    public String getEventConfig(long eventId) {
        // The default lets callers parse the result as an empty JSON object.
        return prefs().getString(KEY_CONFIG + eventId, "{}");
    }

    /**
     * Reads events/&lt;eventId&gt;.json from the backend and replaces the event's database content
     * with it in one transaction. A missing or invalid file changes nothing.
     *
     * @return true when the event is loaded
     */
    public boolean loadEvent(long eventId) {
        // A read failure returns before anything is parsed or deleted, so the event's previous
        // data stays.
        String text = readBackend("events/" + eventId + ".json");
        if (text == null) {
            return false;
        }
        // All rows are collected in memory first, so a JSON error while parsing leaves the
        // database untouched.
        final List<LnsModule> modules = new ArrayList<>();
        final List<LnsCategory> categories = new ArrayList<>();
        final List<LnsEntity> entities = new ArrayList<>();
        final List<ALnsEntityCategory> links = new ArrayList<>();
        JSONObject config;
        try {
            JSONObject event = new JSONObject(text);
            JSONArray moduleArray = event.optJSONArray("modules");
            // Without a modules array no modules are read, and the transaction below still empties
            // the tables.
            for (int i = 0; moduleArray != null && i < moduleArray.length(); i++) {
                // The array index becomes the module's position, e.g. the first module gets 0.
                readModule(moduleArray.getJSONObject(i), i, modules, categories, entities, links);
            }
            // optJSONObject gives null when config is absent or not an object; it is then stored
            // as "{}".
            config = event.optJSONObject("config");
        } catch (JSONException e) {
            Logger.e(e, "Invalid event %d", eventId);
            return false;
        }

        final DaoSession session = Application.getInstance().getDaoSession(eventId);
        // Deletes and inserts run in one transaction, which greenDAO rolls back if a step throws,
        // so the tables are never left half replaced.
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                // Links are deleted first and inserted last, so they go before and come after the
                // entities and categories they name.
                session.getALnsEntityCategoryDao().deleteAll();
                session.getLnsEntityDao().deleteAll();
                session.getLnsCategoryDao().deleteAll();
                session.getLnsModuleDao().deleteAll();
                session.getLnsModuleDao().insertInTx(modules);
                session.getLnsCategoryDao().insertInTx(categories);
                session.getLnsEntityDao().insertInTx(entities);
                session.getALnsEntityCategoryDao().insertInTx(links);
            }
        });
        // Reached only after the transaction returns; an exception from it skips this, leaving
        // isEventLoaded and the config as they were. apply writes asynchronously.
        prefs().edit()
                .putString(KEY_CONFIG + eventId, config == null ? "{}" : config.toString())
                .putBoolean(KEY_LOADED + eventId, true)
                .apply();
        return true;
    }

    /** The text at &lt;backend_url&gt;&lt;path&gt;; null when it cannot be read. */
    public String readBackend(String path) {
        InputStream in = null;
        try {
            in = new URL(backendBase(), path).openStream();
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder text = new StringBuilder();
            // Reads up to 4096 chars at a time, decoded as UTF-8, until read reports the end of
            // the stream.
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } catch (IOException e) {
            Logger.d("Cannot read %s from the backend: %s", path, e);
            return null;
        } finally {
            // The stream is closed whether reading succeeded or not; a failure while closing is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private void readModule(JSONObject json, int position, List<LnsModule> modules, List<LnsCategory> categories,
                            List<LnsEntity> entities, List<ALnsEntityCategory> links) throws JSONException {
        String moduleId = json.getString("id");
        JSONObject settings = json.optJSONObject("settings");
        JSONObject config = json.optJSONObject("config");
        JSONArray sorts = json.optJSONArray("sorts");
        JSONArray markers = json.optJSONArray("markers");
        // Each module marker's url is resolved in place before the markers array is serialised, so
        // the stored marker JSON holds absolute URLs.
        for (int i = 0; markers != null && i < markers.length(); i++) {
            JSONObject marker = markers.getJSONObject(i);
            marker.put("url", resolve(JsonUtils.optString(marker, "url")));
        }
        modules.add(new LnsModule(moduleId, JsonUtils.optString(json, "name"), JsonUtils.optString(json, "type"),
                position, JsonUtils.optBoolean(json, "highlightsFirst"),
                settings == null ? null : settings.toString(), config == null ? null : config.toString(),
                sorts == null ? null : sorts.toString(), markers == null ? null : markers.toString()));

        JSONArray categoryArray = json.optJSONArray("categories");
        for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
            JSONObject c = categoryArray.getJSONObject(i);
            String id = c.getString("id");
            // Ids are dotted: "3.1" is a child of "3".
            String parentId = id.lastIndexOf('.') > 0 ? id.substring(0, id.lastIndexOf('.')) : null;
            // isNull is true for a missing key as well as for JSON null, both giving a null color;
            // otherwise JsonUtils.optColor is called with Color.TRANSPARENT as its fallback.
            Integer color = c.isNull("color") ? null : JsonUtils.optColor(c, "color", Color.TRANSPARENT);
            // The category's index within its module's array is stored as its position; icon and
            // background image are turned into absolute URLs.
            categories.add(new LnsCategory(id, moduleId, parentId, JsonUtils.optString(c, "name"),
                    JsonUtils.optString(c, "type"), JsonUtils.optString(c, "display"),
                    JsonUtils.optString(c, "target"), resolve(JsonUtils.optString(c, "icon")),
                    resolve(JsonUtils.optString(c, "bgImg")), color, JsonUtils.optString(c, "defaultSortId"), i));
        }

        JSONArray entityArray = json.optJSONArray("entities");
        for (int i = 0; entityArray != null && i < entityArray.length(); i++) {
            JSONObject e = entityArray.getJSONObject(i);
            String id = e.getString("id");
            JSONArray codes = e.optJSONArray("markers");
            StringBuilder joined = new StringBuilder();
            // Codes are joined with semicolons, e.g. ["new","vip"] becomes "new;vip"; a missing
            // array gives an empty text, not null.
            for (int j = 0; codes != null && j < codes.length(); j++) {
                joined.append(j > 0 ? ";" : "").append(codes.getString(j));
            }
            // optBoolean and optInt return false and 0 for missing keys, so these columns are
            // never null for loaded entities; the index i is the entity's position.
            entities.add(new LnsEntity(id, moduleId, JsonUtils.optString(e, "name"),
                    JsonUtils.optString(e, "nameSuffix"), JsonUtils.optString(e, "subtitle"),
                    JsonUtils.optString(e, "subtitle2"), JsonUtils.optString(e, "description"),
                    resolve(JsonUtils.optString(e, "icon")), JsonUtils.optString(e, "color"),
                    JsonUtils.optString(e, "titleColor"), JsonUtils.optString(e, "subtitleColor"),
                    JsonUtils.optLong(e, "startDate"), JsonUtils.optLong(e, "endDate"),
                    e.optBoolean("highlighted"), e.optInt("lightStatus"), joined.toString(),
                    JsonUtils.optString(e, "url"), e.optBoolean("inHeader"), e.optBoolean("inFooter"), i));
            JSONArray categoryIds = e.optJSONArray("categories");
            for (int j = 0; categoryIds != null && j < categoryIds.length(); j++) {
                // One link row per category id the entity lists; the ids are not checked against
                // the categories read above.
                links.add(new ALnsEntityCategory(null, id, categoryIds.getString(j)));
            }
        }
    }

    /**
     * The backend URL, made absolute: a relative file: URL (as "file:stubs/backend/") is taken
     * from the working directory.
     */
    private URL backendBase() throws MalformedURLException {
        // new File("") names the working directory; its file URL is the context for a relative
        // backend URL.
        URL workingDirectory = new File("").getAbsoluteFile().toURI().toURL();
        // An absolute backend URL replaces the context, a relative one lands under the working
        // directory. Without a trailing slash the base's last segment is replaced when paths are
        // resolved, e.g. base file:/app/backend and events/1.json give file:/app/events/1.json.
        return new URL(workingDirectory, Application.getInstance().getBackendUrl());
    }

    /**
     * Image and font URLs relative to the backend (as "markers/new.png") are made absolute for
     * Picasso and FontUtils; null and empty ones are kept.
     */
    public String resolve(String url) {
        // Null and empty values are returned as they are.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            // A value that already has its own scheme, such as an http URL, is not placed under
            // the base; only relative paths gain it.
            return new URL(backendBase(), url).toString();
        } catch (MalformedURLException e) {
            // A malformed base or value leaves the value as given.
            return url;
        }
    }

    private SharedPreferences prefs() {
        return Application.getInstance().getPreferences();
    }
}
