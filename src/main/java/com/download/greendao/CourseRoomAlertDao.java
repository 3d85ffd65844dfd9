/*
 * Maps CourseRoomAlert objects to rows of the COURSE_ROOM_ALERT table and back: an auto-numbered
 * id, a courseroomid, a userid and a showAlert flag. Properties, createTable, both bindValues
 * methods and both readEntity methods share one column order, so a column that is added or moved
 * must change in all of them together. Writes go through bindValues, where each parameter slot is
 * the Property ordinal plus one. Reads go through readEntity and readKey, which take cursor
 * columns starting at the given offset. After an insert, updateKeyAfterInsert copies the new row
 * id back into the entity.
 */
package com.download.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import unnamed.CourseRoomAlert;
import org.greenrobot.greendao.Property;
import unnamed.DaoSession;
import unnamed.ModelDao;

/**
 * DAO for table "COURSE_ROOM_ALERT" (entity CourseRoomAlert), in the form of the other download-database DAOs.
 */
public class CourseRoomAlertDao extends ModelDao<CourseRoomAlert, Long> {

    public static final String TABLENAME = "COURSE_ROOM_ALERT";

    /** Columns of CourseRoomAlert, for queries. */
    public static class Properties {
        /**
         * Ordinal 0 is the key. The last argument is the SQL column name, which must stay equal to
         * the name used in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Courseroomid = new Property(1, String.class, "courseroomid", false, "COURSEROOMID");
        public final static Property Userid = new Property(2, String.class, "userid", false, "USERID");
        /**
         * The entity holds this as a boolean, and the table holds it as an INTEGER of 1 or 0.
         */
        public final static Property ShowAlert = new Property(3, boolean.class, "showAlert", false, "SHOW_ALERT");
    }

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity then passes null on.
     */
    public DaoSession session;

    public CourseRoomAlertDao(DaoConfig config) {
        super(config);
    }

    public CourseRoomAlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because the id column is INTEGER PRIMARY KEY AUTOINCREMENT, a row inserted with a NULL
        // id gets a fresh number from SQLite that is never reused from a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_ROOM_ALERT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COURSEROOMID\" TEXT," + // 1: courseroomid
                "\"USERID\" TEXT," + // 2: userid
                "\"SHOW_ALERT\" INTEGER NOT NULL);"); // 3: showAlert
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_ROOM_ALERT\"");
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, CourseRoomAlert entity) {
        // The statement may be reused, and a null field is skipped below. Clearing first makes
        // that skipped field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String courseroomid = entity.getCourseroomid();
        if (courseroomid != null) {
            stmt.bindString(2, courseroomid);
        }
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }
        // This is bound in every case because the column is NOT NULL: true becomes 1 and false
        // becomes 0.
        stmt.bindLong(4, entity.isShowAlert() ? 1L : 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, CourseRoomAlert entity) {
        // It binds the same slots as the DatabaseStatement overload, for the raw Android
        // statement, so any change must be made in both.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String courseroomid = entity.getCourseroomid();
        if (courseroomid != null) {
            stmt.bindString(2, courseroomid);
        }
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(3, userid);
        }
        stmt.bindLong(4, entity.isShowAlert() ? 1L : 0L);
    }

    @Override
    public final void attachEntity(CourseRoomAlert entity) {
        super.attachEntity(entity);
        entity.setDaoSession(session);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, so with offset 2 the id comes from cursor column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CourseRoomAlert readEntity(Cursor cursor, int offset) {
        // Each cursor column is the offset plus the Property ordinal. With offset 0, showAlert is
        // column 3, which matches bind slot 4. Any nonzero stored value reads as true.
        return new CourseRoomAlert(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getShort(offset + 3) != 0
        );
    }

    @Override
    public void readEntity(Cursor cursor, CourseRoomAlert entity, int offset) {
        // Fills an existing entity in place instead of creating a new one, using the same column
        // layout as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseroomid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShowAlert(cursor.getShort(offset + 3) != 0);
    }

    @Override
    public final Long updateKeyAfterInsert(CourseRoomAlert entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row. Storing it here lets getKey and
        // hasKey see that row from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CourseRoomAlert entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CourseRoomAlert entity) {
        return entity.getId() != null;
    }
}
