/*
 * Maps one category row and adds two lazily loaded relations and a lazily looked-up default sort,
 * all reached through a DaoSession that the DAO injects. The columns are set through the long
 * constructor or setters. count and defaultSort are not columns but are still written into the
 * parcel. The relations go through session(), which throws DaoException when no session was
 * injected, as on a copy rebuilt from a parcel; getDefaultSort instead returns null there. Reading
 * and writing the parcel must keep the same field order.
 */
package com.alsadex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsCategoryDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * greenDAO entity of table LNS_CATEGORY. Ids are dotted: "3.1" is a child of "3" (parentId "3");
 * roots have no parent id. A parcelled copy is detached: its relations cannot be resolved.
 */
public class LnsCategory implements Parcelable {

    private String id;
    private String moduleId;
    private String parentId;
    private String name;
    private String type;
    private String display;
    private String target;
    private String icon;
    private String bgImg;
    /**
     * Boxed so a category can have no colour; the same holds for position.
     */
    private Integer color;
    private String defaultSortId;
    private Integer position;

    /** Set by the loaders: the number of entities (or subcategories) shown beside the name. */
    private transient int count;
    /**
     * Cache for getDefaultSort, filled on the first successful lookup or by setDefaultSort.
     */
    private transient LnsSort defaultSort;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /**
     * Stays null until the first getCategoriesChildren call, then holds that list for later calls.
     */
    private List<LnsCategory> categoriesChildren;
    private LnsCategory categoryParent;
    /**
     * The parentId that categoryParent was loaded for; a different parentId forces a reload.
     */
    private transient String categoryParent__resolvedKey;

    public LnsCategory() {
    }

    public LnsCategory(String id, String moduleId, String parentId, String name, String type, String display,
                       String target, String icon, String bgImg, Integer color, String defaultSortId,
                       Integer position) {
        this.id = id;
        this.moduleId = moduleId;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
        this.display = display;
        this.target = target;
        this.icon = icon;
        this.bgImg = bgImg;
        this.color = color;
        this.defaultSortId = defaultSortId;
        this.position = position;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The daoSession is not restored,
     * so the copy is detached.
     */
    protected LnsCategory(Parcel in) {
        id = in.readString();
        moduleId = in.readString();
        parentId = in.readString();
        name = in.readString();
        type = in.readString();
        display = in.readString();
        target = in.readString();
        icon = in.readString();
        bgImg = in.readString();
        // readValue keeps a null colour null, which readInt could not.
        color = (Integer) in.readValue(Integer.class.getClassLoader());
        defaultSortId = in.readString();
        position = (Integer) in.readValue(Integer.class.getClassLoader());
        count = in.readInt();
        // Restores only a sort that was cached when the original was parcelled.
        defaultSort = in.readParcelable(LnsSort.class.getClassLoader());
    }

    /** Called by the DAO when the entity is loaded or inserted. */
    public void __setDaoSession(DaoSession daoSession) {
        // Without this session, getCategoriesChildren and a non-null getCategoryParent throw, and
        // getDefaultSort skips its lookup.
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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** For display "date" categories, epoch milliseconds. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** "all", "visit", "highlight", "field", "fieldLeaf", "date", "day", "now". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** "lock" (opens the profile screen), "date", or null. */
    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /** For type "day", the day's start in epoch milliseconds. */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    /** ARGB colour, or null. */
    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getDefaultSortId() {
        return defaultSortId;
    }

    public void setDefaultSortId(String defaultSortId) {
        this.defaultSortId = defaultSortId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Starts at 0 and is never loaded from the table; it comes only from setCount or a parcel.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The sort set with setDefaultSort, else the module's sort whose id is defaultSortId (null
     * when there is none or the category is detached).
     */
    public LnsSort getDefaultSort() {
        // The lookup runs only when nothing is cached, an id is set and a session exists. When no
        // sort matches, defaultSort stays null and the next call searches again.
        if (defaultSort == null && defaultSortId != null && daoSession != null) {
            LnsModule module = daoSession.getLnsModuleDao().load(moduleId);
            if (module != null) {
                // A linear scan of the module's sorts, where the first sort whose id equals
                // defaultSortId is kept.
                for (LnsSort sort : module.getLnsSortList()) {
                    if (defaultSortId.equals(sort.getId())) {
                        defaultSort = sort;
                        break;
                    }
                }
            }
        }
        return defaultSort;
    }

    public void setDefaultSort(LnsSort defaultSort) {
        this.defaultSort = defaultSort;
    }

    /** To-many relation (LNS_CATEGORY.PARENT_ID), by position; resolved on first access. */
    public List<LnsCategory> getCategoriesChildren() {
        if (categoriesChildren == null) {
            // The query matches on PARENT_ID alone and runs outside the lock. If two threads race,
            // the synchronized check keeps whichever list is stored first and drops the other.
            List<LnsCategory> list = session().getLnsCategoryDao().queryBuilder()
                    .where(LnsCategoryDao.Properties.ParentId.eq(id))
                    .orderAsc(LnsCategoryDao.Properties.Position).list();
            synchronized (this) {
                if (categoriesChildren == null) {
                    categoriesChildren = list;
                }
            }
        }
        return categoriesChildren;
    }

    /** To-one relation (parentId); null for a root. */
    public LnsCategory getCategoryParent() {
        String key = this.parentId;
        // For a parent of "3" changed by setParentId("4"), the keys differ, so "4" is loaded and
        // cached. For a root, parentId and the resolved key are both null, so this branch runs on
        // every call but sets null without touching session(); a detached root therefore returns
        // null instead of throwing.
        if (categoryParent__resolvedKey == null || !categoryParent__resolvedKey.equals(key)) {
            LnsCategory parent = key == null ? null : session().getLnsCategoryDao().load(key);
            synchronized (this) {
                categoryParent = parent;
                categoryParent__resolvedKey = key;
            }
        }
        return categoryParent;
    }

    private DaoSession session() {
        // Reached only by the relation getters, so plain getters on a detached copy still work.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(moduleId);
        dest.writeString(parentId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(display);
        dest.writeString(target);
        dest.writeString(icon);
        dest.writeString(bgImg);
        // writeValue records null distinctly, matching readValue in the Parcel constructor.
        dest.writeValue(color);
        dest.writeString(defaultSortId);
        dest.writeValue(position);
        // The displayed count travels with the copy even though it is not a column.
        dest.writeInt(count);
        // Writes the cached field without calling getDefaultSort, so a sort never looked up is
        // absent from the parcel, and the detached copy cannot look it up later.
        dest.writeParcelable(defaultSort, flags);
    }

    /**
     * Android uses this CREATOR to rebuild categories and category arrays from a parcel, through
     * the Parcel constructor above.
     */
    public static final Creator<LnsCategory> CREATOR = new Creator<LnsCategory>() {
        @Override
        public LnsCategory createFromParcel(Parcel in) {
            return new LnsCategory(in);
        }

        @Override
        public LnsCategory[] newArray(int size) {
            return new LnsCategory[size];
        }
    };
}
