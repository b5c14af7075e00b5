/*
 * Maps ALnsEntityCategory objects to rows of a link table that pairs an entity id with a category
 * id, both stored as text, under a numeric autoincrement key. greenDAO's AbstractDao drives it:
 * bindValues fills insert and update statements, readKey and readEntity rebuild objects from
 * cursors, and updateKeyAfterInsert writes the new row id back to the object. Column positions
 * must match across Properties, the CREATE TABLE and these methods.
 */
package com.alsadex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsadex.models.ALnsEntityCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table A_LNS_ENTITY_CATEGORY: entity-category links.
 * Written by hand in the style of greenDAO's generated code (greenDAO's generator is a Gradle plugin).
 */
public class ALnsEntityCategoryDao extends AbstractDao<ALnsEntityCategory, Long> {

    public static final String TABLENAME = "A_LNS_ENTITY_CATEGORY";

    /** Properties of entity ALnsEntityCategory; each is a column of table A_LNS_ENTITY_CATEGORY. */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key. Each ordinal is also the column offset that readEntity
         * adds to the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property IdEntity = new Property(1, String.class, "idEntity", false, "ID_ENTITY");
        public final static Property IdCategory = new Property(2, String.class, "idCategory", false, "ID_CATEGORY");
    }

    public ALnsEntityCategoryDao(DaoConfig config) {
        super(config);
    }

    public ALnsEntityCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table in the database. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"A_LNS_ENTITY_CATEGORY\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ID_ENTITY\" TEXT ," + // 1: idEntity
                "\"ID_CATEGORY\" TEXT);"); // 2: idCategory
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"A_LNS_ENTITY_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ALnsEntityCategory entity) {
        // Cleared first because a reused statement keeps its earlier values. Any field that is
        // null is then left unbound and written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite's AUTOINCREMENT chooses the key on insert.
            stmt.bindLong(1, id);
        }

        String idEntity = entity.getIdEntity();
        if (idEntity != null) {
            stmt.bindString(2, idEntity);
        }

        String idCategory = entity.getIdCategory();
        if (idCategory != null) {
            stmt.bindString(3, idCategory);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ALnsEntityCategory entity) {
        // Wraps the platform statement so that one binding routine serves both statement types.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor. It is past the other table's
        // columns when the row comes from a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ALnsEntityCategory readEntity(Cursor cursor, int offset) {
        ALnsEntityCategory entity = new ALnsEntityCategory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ALnsEntityCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdEntity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ALnsEntityCategory entity, long rowId) {
        // Example: if SQLite gives an insert row id 42, the entity's id becomes 42, so later
        // updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ALnsEntityCategory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ALnsEntityCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
