/*
 * Maps ContentEntity objects to rows of the COURSE_CONTENT_MODEL SQLite table through greenDAO.
 * Each column's Properties ordinal is the one index shared by four places: the column order in
 * createTable, the cursor offsets in readEntity and, plus one, the statement parameters in
 * bindValues, so all four must change together. Writing goes from the entity through bindValues
 * into a reused statement. Reading goes from a cursor through readEntity, either building a new
 * entity or refilling an existing one. A null id is left unbound on insert so SQLite assigns it,
 * and updateKeyAfterInsert copies the new row id back. queryByCourseid lazily builds one shared
 * parameterised query and runs a per-thread copy of it.
 */
package com.download.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import unnamed.ContentEntity;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import unnamed.DaoSession;
import org.greenrobot.greendao.database.DatabaseStatement;
import unnamed.ModelDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.Database;

/**
 * DAO for table "COURSE_CONTENT_MODEL".
*/
public class CourseContentModelDao extends ModelDao<ContentEntity, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable, which do not read
     * this constant.
     */
    public static final String TABLENAME = "COURSE_CONTENT_MODEL";

    /**
     * Properties of entity ContentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the "_id" column; readKey and both readEntity
         * overloads read it at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal below is the cursor offset used in readEntity and one less than the bind
         * index in bindValues; for example Courseid is ordinal 1, read at offset + 1 and bound at
         * parameter 2.
         */
        public final static Property Courseid = new Property(1, String.class, "courseid", false, "COURSEID");
        public final static Property Audioid = new Property(2, String.class, "audioid", false, "AUDIOID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Fileurl = new Property(4, String.class, "fileurl", false, "FILEURL");
        public final static Property Filelocal = new Property(5, String.class, "filelocal", false, "FILELOCAL");
        public final static Property Picurl = new Property(6, String.class, "picurl", false, "PICURL");
        public final static Property Piclocal = new Property(7, String.class, "piclocal", false, "PICLOCAL");
        public final static Property Userid = new Property(8, String.class, "userid", false, "USERID");
        public final static Property Downstatus = new Property(9, String.class, "downstatus", false, "DOWNSTATUS");
        public final static Property Filesize = new Property(10, String.class, "filesize", false, "FILESIZE");
        public final static Property Filetime = new Property(11, String.class, "filetime", false, "FILETIME");
        /**
         * The only numeric column besides the id: it is declared INTEGER and read with getLong,
         * while file size and file time are kept as TEXT.
         */
        public final static Property Updatetime = new Property(12, Long.class, "updatetime", false, "UPDATETIME");
    }

    /**
     * Builds the DAO without a session; only the two-argument constructor passes one on.
     */
    public CourseContentModelDao(DaoConfig config) {
        super(config);
    }

    public CourseContentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so a repeated call on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals. AUTOINCREMENT on _id lets SQLite
        // choose an id when none is bound, and it never reuses an id from a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_CONTENT_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COURSEID\" TEXT," + // 1: courseid
                "\"AUDIOID\" TEXT," + // 2: audioid
                "\"TYPE\" TEXT," + // 3: type
                "\"FILEURL\" TEXT," + // 4: fileurl
                "\"FILELOCAL\" TEXT," + // 5: filelocal
                "\"PICURL\" TEXT," + // 6: picurl
                "\"PICLOCAL\" TEXT," + // 7: piclocal
                "\"USERID\" TEXT," + // 8: userid
                "\"DOWNSTATUS\" TEXT," + // 9: downstatus
                "\"FILESIZE\" TEXT," + // 10: filesize
                "\"FILETIME\" TEXT," + // 11: filetime
                "\"UPDATETIME\" INTEGER);"); // 12: updatetime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_CONTENT_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, ContentEntity entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Clearing first resets every parameter to NULL; without it, a null field would inherit
        // the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound (NULL), which lets AUTOINCREMENT assign the key on insert.
            stmt.bindLong(1, id);
        }
 
        String courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindString(2, courseid);
        }
 
        String audioid = entity.getAudioid();
        if (audioid != null) {
            stmt.bindString(3, audioid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(5, fileurl);
        }
 
        String filelocal = entity.getFilelocal();
        if (filelocal != null) {
            stmt.bindString(6, filelocal);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(7, picurl);
        }
 
        String piclocal = entity.getPiclocal();
        if (piclocal != null) {
            stmt.bindString(8, piclocal);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(9, userid);
        }
 
        String downstatus = entity.getDownstatus();
        if (downstatus != null) {
            stmt.bindString(10, downstatus);
        }
 
        String filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindString(11, filesize);
        }
 
        String filetime = entity.getFiletime();
        if (filetime != null) {
            stmt.bindString(12, filetime);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            // Parameter 13 is the last column, ordinal 12.
            stmt.bindLong(13, updatetime);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, ContentEntity entity) {
        // Same binding as the DatabaseStatement overload, but against the raw Android statement
        // type. Both overloads must bind identical indexes, or rows written through each path
        // would differ.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindString(2, courseid);
        }
 
        String audioid = entity.getAudioid();
        if (audioid != null) {
            stmt.bindString(3, audioid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(5, fileurl);
        }
 
        String filelocal = entity.getFilelocal();
        if (filelocal != null) {
            stmt.bindString(6, filelocal);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(7, picurl);
        }
 
        String piclocal = entity.getPiclocal();
        if (piclocal != null) {
            stmt.bindString(8, piclocal);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(9, userid);
        }
 
        String downstatus = entity.getDownstatus();
        if (downstatus != null) {
            stmt.bindString(10, downstatus);
        }
 
        String filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindString(11, filesize);
        }
 
        String filetime = entity.getFiletime();
        if (filetime != null) {
            stmt.bindString(12, filetime);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(13, updatetime);
        }
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Declares entities as changeable in place, which matches the setter-based readEntity
        // overload below.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key is the first
        // of them. A NULL id becomes null rather than whatever number getLong would give for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public ContentEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order. Every column is null-checked first so that SQL NULL maps
        // to a Java null instead of a default value; for example, an empty UPDATETIME gives a null
        // Long, not 0.
        ContentEntity entity = new ContentEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // courseid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // audioid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileurl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filelocal
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // picurl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // piclocal
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // downstatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // filesize
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // filetime
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // updatetime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentEntity entity, int offset) {
        // Refills an existing instance in place, column by column, with the same offsets and null
        // handling as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAudioid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilelocal(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPicurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPiclocal(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownstatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFilesize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFiletime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUpdatetime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ContentEntity entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it makes hasKey true for this entity
        // afterwards, and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContentEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ContentEntity entity) {
        // Unlike getKey, this dereferences the entity, so the argument must not be null. A new
        // entity with no id reports false.
        return entity.getId() != null;
    }

    /** Returns the entries with the given courseid; the query is built once and reused. */
    public List<ContentEntity> queryByCourseid(String courseid){
        // Locks the DAO only while the shared query is created, so two first callers cannot each
        // build one.
        synchronized (this) {
            if (courseid_ContentQuery == null) {
                QueryBuilder<ContentEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is set on each call below.
                queryBuilder.where(Properties.Courseid.eq(null));
                courseid_ContentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // does not disturb other threads using the same template.
        Query<ContentEntity> query = courseid_ContentQuery.forCurrentThread();
        // A null courseid matches no rows, since SQL equality with NULL is never true.
        query.setParameter(0,courseid);
        return query.list();
    }

    /**
     * Cached query template; it is null until the first queryByCourseid call and is then kept for
     * the DAO's lifetime.
     */
    public Query<ContentEntity> courseid_ContentQuery;

}
