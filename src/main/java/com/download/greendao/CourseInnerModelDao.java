/*
 * Maps CourseInnerEntity objects to rows of the COURSE_INNER_MODEL table through greenDAO. The
 * table has ten columns, and their Properties ordinals fix the column order in createTable, the
 * cursor offsets in readEntity and, shifted by one, the parameter indexes in bindValues. All
 * columns except the id are TEXT, so bound and read values are strings or null. The DAO keeps the
 * DaoSession it was built with and hands it to every entity passed to attachEntity.
 * queryByCourseroomid builds a single filtered query on first use and runs a per-thread copy of it
 * on every call.
 */
package com.download.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import unnamed.CourseInnerEntity;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import unnamed.DaoSession;
import org.greenrobot.greendao.database.DatabaseStatement;
import unnamed.ModelDao;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.Database;

/**
 * DAO for table "COURSE_INNER_MODEL".
*/
public class CourseInnerModelDao extends ModelDao<CourseInnerEntity, Long> {

    /**
     * Repeated literally in createTable and dropTable, so renaming the table means editing all
     * three places.
     */
    public static final String TABLENAME = "COURSE_INNER_MODEL";

    /**
     * Properties of entity CourseInnerEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column comes first, so readKey and the id argument of readEntity both read
         * offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Courseroomid has ordinal 1: it is read at offset + 1, bound at parameter 2 and created
         * as the second column. It is also the column queryByCourseroomid filters on.
         */
        public final static Property Courseroomid = new Property(1, String.class, "courseroomid", false, "COURSEROOMID");
        public final static Property Coursetime = new Property(2, String.class, "coursetime", false, "COURSETIME");
        public final static Property Coursetitle = new Property(3, String.class, "coursetitle", false, "COURSETITLE");
        public final static Property Courseid = new Property(4, String.class, "courseid", false, "COURSEID");
        public final static Property Coursesize = new Property(5, String.class, "coursesize", false, "COURSESIZE");
        public final static Property Userid = new Property(6, String.class, "userid", false, "USERID");
        public final static Property Coursetype = new Property(7, String.class, "coursetype", false, "COURSETYPE");
        public final static Property Filetype = new Property(8, String.class, "filetype", false, "FILETYPE");
        public final static Property Courseusername = new Property(9, String.class, "courseusername", false, "COURSEUSERNAME");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument one it stays null, and
     * attachEntity then passes null to entities.
     */
    public DaoSession session;

    public CourseInnerModelDao(DaoConfig config) {
        super(config);
    }

    public CourseInnerModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // "IF NOT EXISTS " is added only when ifNotExists is true; otherwise creating a table that
        // already exists raises an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means SQLite picks the _id for rows inserted with a NULL id and never
        // hands out a previously used one.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_INNER_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COURSEROOMID\" TEXT," + // 1: courseroomid
                "\"COURSETIME\" TEXT," + // 2: coursetime
                "\"COURSETITLE\" TEXT," + // 3: coursetitle
                "\"COURSEID\" TEXT," + // 4: courseid
                "\"COURSESIZE\" TEXT," + // 5: coursesize
                "\"USERID\" TEXT," + // 6: userid
                "\"COURSETYPE\" TEXT," + // 7: coursetype
                "\"FILETYPE\" TEXT," + // 8: filetype
                "\"COURSEUSERNAME\" TEXT);"); // 9: courseusername
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS form turns dropping a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_INNER_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, CourseInnerEntity entity) {
        // Clears all ten parameters before binding because null fields are skipped below;
        // otherwise a reused statement would keep the last entity's values in those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unset id binds as NULL, so an insert gets a fresh key from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String courseroomid = entity.getCourseroomid();
        if (courseroomid != null) {
            stmt.bindString(2, courseroomid);
        }
 
        String coursetime = entity.getCoursetime();
        if (coursetime != null) {
            stmt.bindString(3, coursetime);
        }
 
        String coursetitle = entity.getCoursetitle();
        if (coursetitle != null) {
            stmt.bindString(4, coursetitle);
        }
 
        String courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindString(5, courseid);
        }
 
        String coursesize = entity.getCoursesize();
        if (coursesize != null) {
            stmt.bindString(6, coursesize);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(7, userid);
        }
 
        String coursetype = entity.getCoursetype();
        if (coursetype != null) {
            stmt.bindString(8, coursetype);
        }
 
        String filetype = entity.getFiletype();
        if (filetype != null) {
            stmt.bindString(9, filetype);
        }
 
        String courseusername = entity.getCourseusername();
        if (courseusername != null) {
            // Parameter 10 is the last column, ordinal 9.
            stmt.bindString(10, courseusername);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, CourseInnerEntity entity) {
        // Mirrors the DatabaseStatement overload for the Android SQLiteStatement type. A column
        // added to one overload must be added to the other with the same index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String courseroomid = entity.getCourseroomid();
        if (courseroomid != null) {
            stmt.bindString(2, courseroomid);
        }
 
        String coursetime = entity.getCoursetime();
        if (coursetime != null) {
            stmt.bindString(3, coursetime);
        }
 
        String coursetitle = entity.getCoursetitle();
        if (coursetitle != null) {
            stmt.bindString(4, coursetitle);
        }
 
        String courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindString(5, courseid);
        }
 
        String coursesize = entity.getCoursesize();
        if (coursesize != null) {
            stmt.bindString(6, coursesize);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(7, userid);
        }
 
        String coursetype = entity.getCoursetype();
        if (coursetype != null) {
            stmt.bindString(8, coursetype);
        }
 
        String filetype = entity.getFiletype();
        if (filetype != null) {
            stmt.bindString(9, filetype);
        }
 
        String courseusername = entity.getCourseusername();
        if (courseusername != null) {
            stmt.bindString(10, courseusername);
        }
    }

    @Override
    public final void attachEntity(CourseInnerEntity entity) {
        // The inherited attach runs first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.setDaoSession(session);
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Entities are changed in place by the setter-based readEntity overload below.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns at offset; SQL NULL becomes a null
        // Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public CourseInnerEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the ten columns starting at offset, in ordinal order. Each NULL
        // column becomes a Java null rather than an empty string.
        CourseInnerEntity entity = new CourseInnerEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // courseroomid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // coursetime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coursetitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // courseid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coursesize
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coursetype
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // filetype
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // courseusername
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CourseInnerEntity entity, int offset) {
        // Overwrites every field of the given instance from the cursor, setting a field to null
        // when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseroomid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoursetime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoursetitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoursesize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoursetype(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFiletype(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCourseusername(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(CourseInnerEntity entity, long rowId) {
        // Writes the inserted row's id into the entity, so hasKey turns true and the same Long
        // serves as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CourseInnerEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CourseInnerEntity entity) {
        // A null entity throws here; an entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    /** Returns the entries with the given courseroomid; the query is built once and reused. */
    public List<CourseInnerEntity> queryByCourseroomid(String courseroomid){
        // Synchronizing on the DAO makes the lazy build happen once, even when several threads
        // call this for the first time together.
        synchronized (this) {
            if (courseroomid_CourseInnerListQuery == null) {
                QueryBuilder<CourseInnerEntity> queryBuilder = queryBuilder();
                // The null passed to eq is a placeholder for parameter 0 and is replaced on every
                // call.
                queryBuilder.where(Properties.Courseroomid.eq(null));
                courseroomid_CourseInnerListQuery = queryBuilder.build();
            }
        }
        // Takes a per-thread instance of the shared query, so setParameter here cannot change a
        // query another thread is running.
        Query<CourseInnerEntity> query = courseroomid_CourseInnerListQuery.forCurrentThread();
        // Passing null returns an empty list, because SQL equality with NULL never matches.
        query.setParameter(0,courseroomid);
        return query.list();
    }

    /**
     * Holds the built query; it stays null until queryByCourseroomid first runs.
     */
    public Query<CourseInnerEntity> courseroomid_CourseInnerListQuery;

}
