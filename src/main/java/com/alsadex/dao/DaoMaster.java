/*
 * Ties the four DAOs to one SQLite database at schema version 1. createAllTables and dropAllTables
 * run each DAO's table statement. The constructor registers each DAO class so that its
 * configuration lands in daoConfigMap, and newSession builds a DaoSession from that map.
 * Application opens a separate file, "event_<id>.db", for each event through DevOpenHelper, so
 * each event has its own tables.
 */
package com.alsadex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of one event database (schema version 1): creates the tables and opens sessions.
 * Written by hand in the style of greenDAO's generated code.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Stored in the database file. Opening a file whose stored version is lower makes the helper
     * call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LnsModuleDao.createTable(db, ifNotExists);
        LnsCategoryDao.createTable(db, ifNotExists);
        LnsEntityDao.createTable(db, ifNotExists);
        ALnsEntityCategoryDao.createTable(db, ifNotExists);
    }

    /** Drops the underlying database tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
        LnsModuleDao.dropTable(db, ifExists);
        LnsCategoryDao.dropTable(db, ifExists);
        LnsEntityDao.dropTable(db, ifExists);
        ALnsEntityCategoryDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // All four DAOs must be registered, because DaoSession looks up and clones each one's
        // configuration and would fail on a missing one.
        registerDaoClass(LnsModuleDao.class);
        registerDaoClass(LnsCategoryDao.class);
        registerDaoClass(LnsEntityDao.class);
        registerDaoClass(ALnsEntityCategoryDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same row twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls createAllTables when the database is created. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false, because a newly created file has no tables yet, so a plain CREATE TABLE is
            // enough.
            createAllTables(db, false);
        }
    }

    /** WARNING: drops all tables on upgrade: the data comes again from the backend. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF EXISTS lets the drop succeed even when a table is absent. Every stored row is
            // lost, and the tables are rebuilt empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
