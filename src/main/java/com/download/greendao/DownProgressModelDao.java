/*
 * Maps DownProgressEntity objects to rows of the DOWN_PROGRESS_MODEL table and back: an
 * auto-numbered id plus eight nullable text columns, userid through filePath. Filesize and
 * progress are stored as text, so nothing here parses or checks them as numbers. Properties,
 * createTable, both bindValues methods and both readEntity methods share one column order,
 * ordinals 0 to 8, and must change together. Inserts bind values through bindValues. Reads go
 * through readEntity and readKey, starting at a cursor offset. updateKeyAfterInsert puts the new
 * row id back on the entity.
 */
package com.download.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import unnamed.DownProgressEntity;
import org.greenrobot.greendao.Property;
import unnamed.DaoSession;
import unnamed.ModelDao;

/**
 * DAO for table "DOWN_PROGRESS_MODEL" (entity DownProgressEntity), in the form of the other download-database DAOs.
 */
public class DownProgressModelDao extends ModelDao<DownProgressEntity, Long> {

    public static final String TABLENAME = "DOWN_PROGRESS_MODEL";

    /** Columns of DownProgressEntity, for queries. */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id. Ordinals 1 to 8 are all Strings, including size and
         * progress.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Courseid = new Property(2, String.class, "courseid", false, "COURSEID");
        public final static Property Audioid = new Property(3, String.class, "audioid", false, "AUDIOID");
        public final static Property Fileurl = new Property(4, String.class, "fileurl", false, "FILEURL");
        /**
         * Filesize and Progress are TEXT, so query comparisons on them with string arguments
         * compare text: "9" sorts after "10".
         */
        public final static Property Filesize = new Property(5, String.class, "filesize", false, "FILESIZE");
        public final static Property Progress = new Property(6, String.class, "progress", false, "PROGRESS");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property FilePath = new Property(8, String.class, "filePath", false, "FILE_PATH");
    }

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity then hands null to each entity.
     */
    public DaoSession session;

    public DownProgressModelDao(DaoConfig config) {
        super(config);
    }

    public DownProgressModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides _id is unique, so two rows may hold the same userid, courseid and
        // audioid. The table itself does not block such duplicates.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_PROGRESS_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERID\" TEXT," + // 1: userid
                "\"COURSEID\" TEXT," + // 2: courseid
                "\"AUDIOID\" TEXT," + // 3: audioid
                "\"FILEURL\" TEXT," + // 4: fileurl
                "\"FILESIZE\" TEXT," + // 5: filesize
                "\"PROGRESS\" TEXT," + // 6: progress
                "\"TYPE\" TEXT," + // 7: type
                "\"FILE_PATH\" TEXT);"); // 8: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_PROGRESS_MODEL\"");
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DownProgressEntity entity) {
        // The statement may be reused, so bindings are cleared first. Every field skipped below as
        // null then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so on insert SQLite assigns the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
        String courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindString(3, courseid);
        }
        String audioid = entity.getAudioid();
        if (audioid != null) {
            stmt.bindString(4, audioid);
        }
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(5, fileurl);
        }
        String filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindString(6, filesize);
        }
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(7, progress);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        // filePath is ordinal 8 and therefore slot 9, because in both overloads each slot is the
        // ordinal plus one.
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, DownProgressEntity entity) {
        // Binds the same nine slots as the DatabaseStatement overload, for the raw Android
        // statement, so the two must be kept in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
        String courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindString(3, courseid);
        }
        String audioid = entity.getAudioid();
        if (audioid != null) {
            stmt.bindString(4, audioid);
        }
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(5, fileurl);
        }
        String filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindString(6, filesize);
        }
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(7, progress);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
    }

    @Override
    public final void attachEntity(DownProgressEntity entity) {
        super.attachEntity(entity);
        // super.attachEntity runs first, and then the entity receives this DAO's session, which is
        // null if the one-argument constructor was used.
        entity.setDaoSession(session);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the offset, mapping NULL to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DownProgressEntity readEntity(Cursor cursor, int offset) {
        // With offset 4, the id is read from cursor column 4 and filePath from column 12. A NULL
        // in any column becomes a null field on the new entity.
        return new DownProgressEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
        );
    }

    @Override
    public void readEntity(Cursor cursor, DownProgressEntity entity, int offset) {
        // Overwrites all nine fields of an existing entity in place, using the same column layout
        // as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAudioid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilesize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProgress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public final Long updateKeyAfterInsert(DownProgressEntity entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Storing it makes getKey and hasKey reflect
        // the saved row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownProgressEntity entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DownProgressEntity entity) {
        // True once the entity has a row id. It is false for an entity built with a null id, until
        // it is inserted.
        return entity.getId() != null;
    }
}
