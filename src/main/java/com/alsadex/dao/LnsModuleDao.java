/*
 * Maps LnsModule objects to rows of the LNS_MODULE table for greenDAO, in the same way as the
 * entity DAO: nine properties whose ordinal n is the n-th column in createTable, parameter n+1 in
 * bindValues and cursor column offset+n in readEntity. The text ID is the key and is taken from
 * the module, never from the SQLite row id. The settings, config, sorts and markers columns hold
 * text that EventSettings.readModule produces by serialising the backend's JSON objects and
 * arrays; this DAO stores and returns that text unchanged.
 */
package com.alsadex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsadex.models.LnsModule;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table LNS_MODULE: modules of an event.
 * Written by hand in the style of greenDAO's generated code (greenDAO's generator is a Gradle plugin).
 */
public class LnsModuleDao extends AbstractDao<LnsModule, String> {

    public static final String TABLENAME = "LNS_MODULE";

    /** Properties of entity LnsModule; each is a column of table LNS_MODULE. */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key; the others are plain columns named by
         * the last argument.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Position = new Property(3, Integer.class, "position", false, "POSITION");
        /**
         * Stored as INTEGER 1 or 0, like the entity DAO's booleans.
         */
        public final static Property HighlightsFirst = new Property(4, Boolean.class, "highlightsFirst", false, "HIGHLIGHTS_FIRST");
        public final static Property Settings = new Property(5, String.class, "settings", false, "SETTINGS");
        public final static Property Config = new Property(6, String.class, "config", false, "CONFIG");
        public final static Property Sorts = new Property(7, String.class, "sorts", false, "SORTS");
        public final static Property Markers = new Property(8, String.class, "markers", false, "MARKERS");
    }

    /**
     * Handed to each attached module; stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public LnsModuleDao(DaoConfig config) {
        super(config);
    }

    public LnsModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the table in the database. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table and its rows are left as they are instead of
        // making the statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LNS_MODULE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"TYPE\" TEXT ," + // 2: type
                "\"POSITION\" INTEGER ," + // 3: position
                "\"HIGHLIGHTS_FIRST\" INTEGER ," + // 4: highlightsFirst
                "\"SETTINGS\" TEXT ," + // 5: settings
                "\"CONFIG\" TEXT ," + // 6: config
                "\"SORTS\" TEXT ," + // 7: sorts
                "\"MARKERS\" TEXT);"); // 8: markers
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LNS_MODULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LnsModule entity) {
        // Statements are reused, so old parameters are cleared; a null field then stays SQL NULL
        // rather than keeping the previous module's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        // Position is the module's index in the event's modules array, e.g. the third module gets
        // 2; it is bound as a long at parameter 4 (ordinal 3 plus 1).
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(4, position);
        }

        Boolean highlightsFirst = entity.getHighlightsFirst();
        if (highlightsFirst != null) {
            // true becomes 1 and false 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(5, highlightsFirst ? 1L : 0L);
        }

        String settings = entity.getSettings();
        if (settings != null) {
            stmt.bindString(6, settings);
        }

        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(7, config);
        }

        String sorts = entity.getSorts();
        if (sorts != null) {
            stmt.bindString(8, sorts);
        }

        String markers = entity.getMarkers();
        if (markers != null) {
            stmt.bindString(9, markers);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LnsModule entity) {
        // Wraps the plain Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(LnsModule entity) {
        super.attachEntity(entity);
        // The base class registers the module first; then the module receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, shifted by offset when the module's columns start later in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LnsModule readEntity(Cursor cursor, int offset) {
        LnsModule entity = new LnsModule();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LnsModule entity, int offset) {
        // SQL NULL in any column becomes a null field, so a missing position or flag is not turned
        // into 0 or false.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Read as short and compared to 0, so any nonzero stored value gives true.
        entity.setHighlightsFirst(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSettings(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setConfig(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSorts(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMarkers(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(LnsModule entity, long rowId) {
        // The module's own text ID is the key; the SQLite rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(LnsModule entity) {
        // A null module yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LnsModule entity) {
        // True whenever the ID is set, whether or not the row exists yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh stored modules.
        return true;
    }
}
