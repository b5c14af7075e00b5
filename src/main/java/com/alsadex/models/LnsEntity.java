/*
 * Holds one LNS_ENTITY row in typed fields and adds two relations that are read through the
 * DaoSession handed in by __setDaoSession. getLnsModule caches the module it loaded and reloads it
 * when moduleId no longer matches the key it was loaded for. getALnsEntityCategoryList runs its
 * query once and keeps that list for the life of the object. getMarkers builds a fresh list from
 * the raw semicolon-joined markers text on every call.
 */
package com.alsadex.models;

import com.alsadex.dao.ALnsEntityCategoryDao;
import com.alsadex.dao.DaoSession;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.List;

/** greenDAO entity of table LNS_ENTITY: an item of a module (exhibitor, session, post...). */
public class LnsEntity {

    /**
     * Primary key; it is also the value matched against IdEntity when the category links are
     * queried.
     */
    private String id;
    /**
     * Foreign key of the to-one module relation; after setModuleId the next getLnsModule sees a
     * different key and loads again.
     */
    private String moduleId;
    private String name;
    private String nameSuffix;
    private String subtitle;
    private String subtitle2;
    private String description;
    private String icon;
    private String color;
    private String titleColor;
    private String subtitleColor;
    /**
     * Boxed, so an undated row keeps null; unboxing a null value throws NullPointerException.
     */
    private Long startDate;
    private Long endDate;
    private Boolean highlighted;
    private Integer lightStatus;
    /**
     * Raw column text, read and written as is by getMarkersText/setMarkersText and parsed only by
     * getMarkers.
     */
    private String markers;
    private String url;
    private Boolean inHeader;
    private Boolean inFooter;
    private Integer position;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /**
     * Cached module; it is valid only while lnsModule__resolvedKey equals moduleId.
     */
    private LnsModule lnsModule;
    /**
     * The moduleId that lnsModule was loaded for. If moduleId is null, every call re-enters the
     * branch but loads nothing, so the session is never touched and no DaoException is thrown.
     */
    private transient String lnsModule__resolvedKey;
    /**
     * Null until the first getALnsEntityCategoryList; setId does not clear it.
     */
    private List<ALnsEntityCategory> aLnsEntityCategoryList;

    public LnsEntity() {
    }

    /**
     * Sets no session, so both relation getters throw until __setDaoSession is called.
     */
    public LnsEntity(String id, String moduleId, String name, String nameSuffix, String subtitle,
                     String subtitle2, String description, String icon, String color, String titleColor,
                     String subtitleColor, Long startDate, Long endDate, Boolean highlighted,
                     Integer lightStatus, String markers, String url, Boolean inHeader, Boolean inFooter,
                     Integer position) {
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.nameSuffix = nameSuffix;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
        this.description = description;
        this.icon = icon;
        this.color = color;
        this.titleColor = titleColor;
        this.subtitleColor = subtitleColor;
        this.startDate = startDate;
        this.endDate = endDate;
        this.highlighted = highlighted;
        this.lightStatus = lightStatus;
        this.markers = markers;
        this.url = url;
        this.inHeader = inHeader;
        this.inFooter = inFooter;
        this.position = position;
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

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** Indicator colour "#RRGGBB". */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    /** Epoch milliseconds. */
    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    /** Epoch milliseconds. */
    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Boolean getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(Boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** 0 none, 1 green, 2 red, 3 orange. */
    public Integer getLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(Integer lightStatus) {
        this.lightStatus = lightStatus;
    }

    /** Marker codes joined with ";" (the MARKERS column); getMarkers() splits them. */
    public String getMarkersText() {
        return markers;
    }

    public void setMarkersText(String markers) {
        this.markers = markers;
    }

    /** External link, or null. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getInHeader() {
        return inHeader;
    }

    public void setInHeader(Boolean inHeader) {
        this.inHeader = inHeader;
    }

    public Boolean getInFooter() {
        return inFooter;
    }

    public void setInFooter(Boolean inFooter) {
        this.inFooter = inFooter;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /** The marker codes in order; empty when none. */
    public List<String> getMarkers() {
        // Example: "a;;b;" splits into "a", "", "b" (String.split drops trailing empty pieces),
        // the empty piece is skipped, and the result is [a, b]. Null or "" gives an empty list.
        // Editing the list does not change markers.
        List<String> codes = new ArrayList<>();
        if (markers != null) {
            for (String code : markers.split(";")) {
                // Skips the empty pieces that a leading ";" or a doubled ";;" leaves behind.
                if (code.length() > 0) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }

    /** To-one relation (moduleId). */
    public LnsModule getLnsModule() {
        // Reads moduleId once, so the check, the load and the stored key all use the same value.
        String key = this.moduleId;
        // Loads when nothing has been resolved or the key changed; for example, resolved for "m1",
        // then setModuleId("m2"), loads "m2" on the next call.
        if (lnsModule__resolvedKey == null || !lnsModule__resolvedKey.equals(key)) {
            // greenDAO load returns null when no row has the key. The load runs outside the lock;
            // the lock only keeps module and key assigned together.
            LnsModule module = key == null ? null : session().getLnsModuleDao().load(key);
            synchronized (this) {
                lnsModule = module;
                lnsModule__resolvedKey = key;
            }
        }
        return lnsModule;
    }

    /** To-many relation (A_LNS_ENTITY_CATEGORY.ID_ENTITY), in insertion order; resolved once. */
    public List<ALnsEntityCategory> getALnsEntityCategoryList() {
        if (aLnsEntityCategoryList == null) {
            // Link rows whose IdEntity equals this id, ascending by their own Id.
            List<ALnsEntityCategory> list = session().getALnsEntityCategoryDao().queryBuilder()
                    .where(ALnsEntityCategoryDao.Properties.IdEntity.eq(id))
                    .orderAsc(ALnsEntityCategoryDao.Properties.Id).list();
            synchronized (this) {
                // Checked again under the lock, so a list stored by another thread in the meantime
                // is kept and all callers share one instance.
                if (aLnsEntityCategoryList == null) {
                    aLnsEntityCategoryList = list;
                }
            }
        }
        return aLnsEntityCategoryList;
    }

    private DaoSession session() {
        if (daoSession == null) {
            // Reached by instances that were built with a constructor and never given a session,
            // when they read a relation that needs a query.
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession;
    }
}
