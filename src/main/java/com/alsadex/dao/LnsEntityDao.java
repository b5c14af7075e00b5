/*
 * Maps LnsEntity objects to rows of the LNS_ENTITY table for greenDAO: createTable and dropTable
 * manage the schema, bindValues writes an entity's twenty fields into a prepared statement, and
 * readEntity fills an entity from a cursor row. One column order ties these together. Properties
 * ordinal n is the n-th column in createTable, statement parameter n+1 in bindValues and cursor
 * column offset+n in readEntity, so a new column has to be added at the same place in all of them.
 * The text ID column is the key and is taken from the entity, not from the SQLite row id. Entities
 * passing through attachEntity get this DAO's session.
 */
package com.alsadex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsadex.models.LnsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table LNS_ENTITY: entities of the modules.
 * Written by hand in the style of greenDAO's generated code (greenDAO's generator is a Gradle plugin).
 */
public class LnsEntityDao extends AbstractDao<LnsEntity, String> {

    /**
     * Must match the quoted table name that createTable and dropTable put into their SQL.
     */
    public static final String TABLENAME = "LNS_ENTITY";

    /** Properties of entity LnsEntity; each is a column of table LNS_ENTITY. */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key (fourth argument true); the last argument
         * is the column name used in query conditions.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ModuleId = new Property(1, String.class, "moduleId", false, "MODULE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NameSuffix = new Property(3, String.class, "nameSuffix", false, "NAME_SUFFIX");
        public final static Property Subtitle = new Property(4, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Subtitle2 = new Property(5, String.class, "subtitle2", false, "SUBTITLE2");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Icon = new Property(7, String.class, "icon", false, "ICON");
        public final static Property Color = new Property(8, String.class, "color", false, "COLOR");
        public final static Property TitleColor = new Property(9, String.class, "titleColor", false, "TITLE_COLOR");
        public final static Property SubtitleColor = new Property(10, String.class, "subtitleColor", false, "SUBTITLE_COLOR");
        /**
         * Dates are stored in INTEGER columns and come back as Long, in whatever unit the loaded
         * JSON supplied.
         */
        public final static Property StartDate = new Property(11, Long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(12, Long.class, "endDate", false, "END_DATE");
        /**
         * Boolean properties occupy INTEGER columns holding 1 for true and 0 for false.
         */
        public final static Property Highlighted = new Property(13, Boolean.class, "highlighted", false, "HIGHLIGHTED");
        public final static Property LightStatus = new Property(14, Integer.class, "lightStatus", false, "LIGHT_STATUS");
        /**
         * Filled from getMarkersText and setMarkersText rather than accessors named after the
         * property; the column holds the marker codes as one text.
         */
        public final static Property Markers = new Property(15, String.class, "markers", false, "MARKERS");
        public final static Property Url = new Property(16, String.class, "url", false, "URL");
        public final static Property InHeader = new Property(17, Boolean.class, "inHeader", false, "IN_HEADER");
        public final static Property InFooter = new Property(18, Boolean.class, "inFooter", false, "IN_FOOTER");
        public final static Property Position = new Property(19, Integer.class, "position", false, "POSITION");
    }

    /**
     * Handed to each attached entity; with the one-argument constructor it stays null and
     * attachEntity passes null on.
     */
    private DaoSession daoSession;

    public LnsEntityDao(DaoConfig config) {
        super(config);
    }

    public LnsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the table in the database. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table leaves
        // the table and its rows alone instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LNS_ENTITY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"MODULE_ID\" TEXT ," + // 1: moduleId
                "\"NAME\" TEXT ," + // 2: name
                "\"NAME_SUFFIX\" TEXT ," + // 3: nameSuffix
                "\"SUBTITLE\" TEXT ," + // 4: subtitle
                "\"SUBTITLE2\" TEXT ," + // 5: subtitle2
                "\"DESCRIPTION\" TEXT ," + // 6: description
                "\"ICON\" TEXT ," + // 7: icon
                "\"COLOR\" TEXT ," + // 8: color
                "\"TITLE_COLOR\" TEXT ," + // 9: titleColor
                "\"SUBTITLE_COLOR\" TEXT ," + // 10: subtitleColor
                "\"START_DATE\" INTEGER ," + // 11: startDate
                "\"END_DATE\" INTEGER ," + // 12: endDate
                "\"HIGHLIGHTED\" INTEGER ," + // 13: highlighted
                "\"LIGHT_STATUS\" INTEGER ," + // 14: lightStatus
                "\"MARKERS\" TEXT ," + // 15: markers
                "\"URL\" TEXT ," + // 16: url
                "\"IN_HEADER\" INTEGER ," + // 17: inHeader
                "\"IN_FOOTER\" INTEGER ," + // 18: inFooter
                "\"POSITION\" INTEGER);"); // 19: position
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes the SQL statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LNS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LnsEntity entity) {
        // Statements are reused across entities, so earlier parameters are cleared first; a field
        // skipped below because it is null is then bound as SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        // Parameter indexes are 1-based: the field at Properties ordinal n goes to index n+1, e.g.
        // id (ordinal 0) to 1 and position (ordinal 19) to 20.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(2, moduleId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String nameSuffix = entity.getNameSuffix();
        if (nameSuffix != null) {
            stmt.bindString(4, nameSuffix);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }

        String subtitle2 = entity.getSubtitle2();
        if (subtitle2 != null) {
            stmt.bindString(6, subtitle2);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(9, color);
        }

        String titleColor = entity.getTitleColor();
        if (titleColor != null) {
            stmt.bindString(10, titleColor);
        }

        String subtitleColor = entity.getSubtitleColor();
        if (subtitleColor != null) {
            stmt.bindString(11, subtitleColor);
        }

        Long startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(12, startDate);
        }

        Long endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(13, endDate);
        }

        Boolean highlighted = entity.getHighlighted();
        if (highlighted != null) {
            // true is written as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(14, highlighted ? 1L : 0L);
        }

        Integer lightStatus = entity.getLightStatus();
        if (lightStatus != null) {
            stmt.bindLong(15, lightStatus);
        }

        // Written as is; EventSettings.readModule joins an entity's codes with semicolons, so
        // codes new and vip arrive here as "new;vip".
        String markers = entity.getMarkersText();
        if (markers != null) {
            stmt.bindString(16, markers);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(17, url);
        }

        Boolean inHeader = entity.getInHeader();
        if (inHeader != null) {
            stmt.bindLong(18, inHeader ? 1L : 0L);
        }

        Boolean inFooter = entity.getInFooter();
        if (inFooter != null) {
            stmt.bindLong(19, inFooter ? 1L : 0L);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(20, position);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LnsEntity entity) {
        // Wraps the plain Android statement so both overloads go through the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(LnsEntity entity) {
        // The base class registers the entity first; then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, shifted by offset when the entity's columns
        // start later in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LnsEntity readEntity(Cursor cursor, int offset) {
        // Starts from an empty entity and delegates, so both readEntity overloads map columns in
        // the same way.
        LnsEntity entity = new LnsEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LnsEntity entity, int offset) {
        // Each column is checked for SQL NULL first, so absent values come back as null wrappers
        // instead of 0, false or an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setModuleId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameSuffix(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubtitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubtitle2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitleColor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSubtitleColor(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStartDate(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setEndDate(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        // Booleans are read as short and compared to 0: 1 gives true, 0 gives false, and any other
        // stored number also gives true.
        entity.setHighlighted(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setLightStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setMarkersText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setInHeader(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setInFooter(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setPosition(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
    }

    @Override
    protected final String updateKeyAfterInsert(LnsEntity entity, long rowId) {
        // The key is the text ID already set on the entity, so the SQLite rowId is not used.
        return entity.getId();
    }

    @Override
    public String getKey(LnsEntity entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LnsEntity entity) {
        // An entity counts as having a key whenever its ID is set, whether or not a row with that
        // ID exists yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update and refresh stored rows of this entity type.
        return true;
    }
}
