/*
 * Holds one LNS_MODULE row. Four JSON text columns (settings, config, sorts, markers) are parsed
 * on demand into LnsSettings, ListModuleConfig and lists of LnsSort and LnsMarker. Each parsed
 * value is cached in a transient field and cleared by the matching setter, so the next get parses
 * the new text. Missing or malformed JSON becomes an empty object or array instead of an
 * exception. The category and entity relations are queried through the DaoSession once, on first
 * access, and need __setDaoSession first.
 */
package com.alsadex.models;

import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsCategoryDao;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.data.db.model.ListModuleConfig;

import org.greenrobot.greendao.DaoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO entity of table LNS_MODULE. Settings, config, sorts and markers are JSON text on the
 * row (written by EventSettings from parsed JSON), parsed on first use.
 */
public class LnsModule {

    /**
     * Matched against ModuleId in both relation queries.
     */
    private String id;
    private String name;
    private String type;
    private Integer position;
    /**
     * Boxed; areHighlightsFirst reads null as false.
     */
    private Boolean highlightsFirst;
    /**
     * Raw JSON text for the settings, config, sorts and markers columns; only the lazily parsed
     * forms below are interpreted.
     */
    private String settings;
    private String config;
    private String sorts;
    private String markers;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /**
     * Relation caches; null until first accessed, and setId does not clear them.
     */
    private List<LnsCategory> lnsCategoryList;
    private List<LnsEntity> lnsEntityList;
    /**
     * Parse caches; null means the text has not been parsed since it was last set.
     */
    private transient LnsSettings lnsSettings;
    private transient ListModuleConfig listModuleConfig;
    private transient List<LnsSort> lnsSortList;
    private transient List<LnsMarker> lnsMarkerList;

    public LnsModule() {
    }

    public LnsModule(String id, String name, String type, Integer position, Boolean highlightsFirst,
                     String settings, String config, String sorts, String markers) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.position = position;
        this.highlightsFirst = highlightsFirst;
        this.settings = settings;
        this.config = config;
        this.sorts = sorts;
        this.markers = markers;
    }

    /** Called by the DAO when the entity is loaded or inserted. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** "lns", "scheduler", "social-feed", "programs", "news"... */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getHighlightsFirst() {
        return highlightsFirst;
    }

    public void setHighlightsFirst(Boolean highlightsFirst) {
        this.highlightsFirst = highlightsFirst;
    }

    public boolean areHighlightsFirst() {
        return Boolean.TRUE.equals(highlightsFirst);
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
        // Dropping the cache makes the next getLnsSettings parse the new text; without it the old
        // settings would still be returned. setConfig, setSorts and setMarkers do the same for
        // their caches.
        lnsSettings = null;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
        listModuleConfig = null;
    }

    public String getSorts() {
        return sorts;
    }

    public void setSorts(String sorts) {
        this.sorts = sorts;
        lnsSortList = null;
    }

    public String getMarkers() {
        return markers;
    }

    public void setMarkers(String markers) {
        this.markers = markers;
        lnsMarkerList = null;
    }

    /** Never null: a module without settings gets settings whose values are all absent. */
    public LnsSettings getLnsSettings() {
        if (lnsSettings == null) {
            // parseObject never returns null, so settings are always built, from an empty object
            // when the text is null or invalid.
            lnsSettings = new LnsSettings(parseObject(settings));
        }
        return lnsSettings;
    }

    /** Never null. */
    public ListModuleConfig getListModuleConfig() {
        if (listModuleConfig == null) {
            listModuleConfig = new ListModuleConfig(parseObject(config));
        }
        return listModuleConfig;
    }

    /** The sort options in JSON order; empty when none. */
    public List<LnsSort> getLnsSortList() {
        if (lnsSortList == null) {
            // Example: text holding two objects gives two LnsSort entries, in array order; null or
            // invalid text gives an empty list.
            JSONArray array = parseArray(sorts);
            List<LnsSort> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to the LnsSort constructor.
                list.add(new LnsSort(array.optJSONObject(i)));
            }
            lnsSortList = list;
        }
        return lnsSortList;
    }

    /** The markers in JSON order; empty when none. */
    public List<LnsMarker> getLnsMarkerList() {
        if (lnsMarkerList == null) {
            JSONArray array = parseArray(markers);
            List<LnsMarker> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new LnsMarker(array.optJSONObject(i)));
            }
            lnsMarkerList = list;
        }
        return lnsMarkerList;
    }

    /** To-many relation (LNS_CATEGORY.MODULE_ID), by position; resolved on first access. */
    public List<LnsCategory> getLnsCategoryList() {
        if (lnsCategoryList == null) {
            // Categories whose ModuleId equals this id, ascending by Position.
            List<LnsCategory> list = session().getLnsCategoryDao().queryBuilder()
                    .where(LnsCategoryDao.Properties.ModuleId.eq(id))
                    .orderAsc(LnsCategoryDao.Properties.Position).list();
            synchronized (this) {
                // Checked again under the lock, so a list stored by another thread in the meantime
                // is kept.
                if (lnsCategoryList == null) {
                    lnsCategoryList = list;
                }
            }
        }
        return lnsCategoryList;
    }

    /** To-many relation (LNS_ENTITY.MODULE_ID), by position; resolved on first access. */
    public List<LnsEntity> getLnsEntityList() {
        if (lnsEntityList == null) {
            // Entities whose ModuleId equals this id, ascending by Position.
            List<LnsEntity> list = session().getLnsEntityDao().queryBuilder()
                    .where(LnsEntityDao.Properties.ModuleId.eq(id))
                    .orderAsc(LnsEntityDao.Properties.Position).list();
            synchronized (this) {
                if (lnsEntityList == null) {
                    lnsEntityList = list;
                }
            }
        }
        return lnsEntityList;
    }

    private DaoSession session() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession;
    }

    /**
     * Example: null, or text such as "not json", gives {}; only JSONException is caught.
     */
    private static JSONObject parseObject(String text) {
        try {
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Text that is valid JSON but not an array, such as "{}", also throws JSONException and gives
     * an empty array.
     */
    private static JSONArray parseArray(String text) {
        try {
            return text == null ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
