/*
 * Maps LnsCategory objects to rows of the category table, keyed by a text id. The module id and
 * parent id place a category in its module and in the category tree. The other columns hold what
 * the category shows: name, type, display, target, icon, background image, colour, default sort
 * and position. AbstractDao calls bindValues to write a row, readEntity to rebuild one from a
 * cursor, and attachEntity to give each object this DAO's session. The column order in Properties,
 * CREATE TABLE, bindValues and readEntity must stay the same.
 */
package com.alsadex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsadex.models.LnsCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table LNS_CATEGORY: categories of the modules, a tree by PARENT_ID.
 * Written by hand in the style of greenDAO's generated code (greenDAO's generator is a Gradle plugin).
 */
public class LnsCategoryDao extends AbstractDao<LnsCategory, String> {

    public static final String TABLENAME = "LNS_CATEGORY";

    /** Properties of entity LnsCategory; each is a column of table LNS_CATEGORY. */
    public static class Properties {
        /**
         * true marks id as the primary key, which greenDAO uses for loads, updates and deletes.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ModuleId = new Property(1, String.class, "moduleId", false, "MODULE_ID");
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Display = new Property(5, String.class, "display", false, "DISPLAY");
        public final static Property Target = new Property(6, String.class, "target", false, "TARGET");
        public final static Property Icon = new Property(7, String.class, "icon", false, "ICON");
        public final static Property BgImg = new Property(8, String.class, "bgImg", false, "BG_IMG");
        /**
         * The colour is stored as a plain int. A colour int whose alpha is full is negative, and
         * it is stored and read back unchanged.
         */
        public final static Property Color = new Property(9, Integer.class, "color", false, "COLOR");
        public final static Property DefaultSortId = new Property(10, String.class, "defaultSortId", false, "DEFAULT_SORT_ID");
        public final static Property Position = new Property(11, Integer.class, "position", false, "POSITION");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity then gives entities a null
     * session.
     */
    private DaoSession daoSession;

    public LnsCategoryDao(DaoConfig config) {
        super(config);
    }

    public LnsCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the table in the database. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT and NOT NULL, so SQLite makes no key of its own: every insert needs an id
        // already set on the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"LNS_CATEGORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"MODULE_ID\" TEXT ," + // 1: moduleId
                "\"PARENT_ID\" TEXT ," + // 2: parentId
                "\"NAME\" TEXT ," + // 3: name
                "\"TYPE\" TEXT ," + // 4: type
                "\"DISPLAY\" TEXT ," + // 5: display
                "\"TARGET\" TEXT ," + // 6: target
                "\"ICON\" TEXT ," + // 7: icon
                "\"BG_IMG\" TEXT ," + // 8: bgImg
                "\"COLOR\" INTEGER ," + // 9: color
                "\"DEFAULT_SORT_ID\" TEXT ," + // 10: defaultSortId
                "\"POSITION\" INTEGER);"); // 11: position
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LNS_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LnsCategory entity) {
        // Cleared first because greenDAO reuses the statement; any parameter left unbound is
        // written as NULL.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id stays unbound, and the NOT NULL key then rejects the insert.
        if (id != null) {
            stmt.bindString(1, id);
        }

        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(2, moduleId);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String display = entity.getDisplay();
        if (display != null) {
            stmt.bindString(6, display);
        }

        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(7, target);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }

        String bgImg = entity.getBgImg();
        if (bgImg != null) {
            stmt.bindString(9, bgImg);
        }

        Integer color = entity.getColor();
        if (color != null) {
            // bindLong widens the int and readEntity reads it back with getInt, so the value comes
            // back the same.
            stmt.bindLong(10, color);
        }

        String defaultSortId = entity.getDefaultSortId();
        if (defaultSortId != null) {
            stmt.bindString(11, defaultSortId);
        }

        Integer position = entity.getPosition();
        // A null position leaves the column NULL rather than 0, and readEntity returns it as null.
        if (position != null) {
            stmt.bindLong(12, position);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LnsCategory entity) {
        // Wraps the platform statement so that both statement types share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(LnsCategory entity) {
        super.attachEntity(entity);
        // Runs for each entity this DAO loads or inserts, giving it the session that built this
        // DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor. With a join it lies past the
        // other table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LnsCategory readEntity(Cursor cursor, int offset) {
        LnsCategory entity = new LnsCategory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LnsCategory entity, int offset) {
        // Each column is read at offset plus its Properties ordinal. A NULL column gives a null
        // field, never 0 or an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setModuleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplay(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTarget(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBgImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setColor(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDefaultSortId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPosition(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(LnsCategory entity, long rowId) {
        // The row id is ignored: the key is the text id, which the entity already holds, so
        // nothing needs to be written back.
        return entity.getId();
    }

    @Override
    public String getKey(LnsCategory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LnsCategory entity) {
        // An entity without an id counts as having no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update existing rows in place, found by key.
        return true;
    }
}
