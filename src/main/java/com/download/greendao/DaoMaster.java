/*
 * Ties the download database together. Static helpers create or drop the five tables. The
 * constructor registers the five DAO classes so their configurations fill daoConfigMap, and
 * newSession builds a DaoSession over that map and the open database. OpenHelper calls
 * createAllTables when Android first creates the database file. A DAO added to the schema must be
 * listed in createAllTables, dropAllTables and the constructor.
 */
package com.download.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import unnamed.DaoSession;

/**
 * Entry to the course download database: knows its five tables and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same value goes to the master and to OpenHelper, so both agree on the version stored in
     * the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates every table of the database. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CourseContentModelDao.createTable(db, ifNotExists);
        CourseInnerModelDao.createTable(db, ifNotExists);
        CourseModelDao.createTable(db, ifNotExists);
        CourseRoomAlertDao.createTable(db, ifNotExists);
        DownProgressModelDao.createTable(db, ifNotExists);
    }

    /** Drops every table of the database. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CourseContentModelDao.dropTable(db, ifExists);
        CourseInnerModelDao.dropTable(db, ifExists);
        CourseModelDao.dropTable(db, ifExists);
        CourseRoomAlertDao.dropTable(db, ifExists);
        DownProgressModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in the greenDAO Database interface and continues in the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CourseContentModelDao.class);
        registerDaoClass(CourseInnerModelDao.class);
        registerDaoClass(CourseModelDao.class);
        registerDaoClass(CourseRoomAlertDao.class);
        registerDaoClass(DownProgressModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, one session returns the same cached object for the same
        // key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Opens the database and creates its tables the first time. */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // onCreate runs only when a new, empty database is created, so ifNotExists is false.
            // If a table were already present, CREATE TABLE would fail.
            createAllTables(db, false);
        }
    }
}
