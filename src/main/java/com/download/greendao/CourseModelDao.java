/*
 * Maps CourseRoomEntity objects to rows of the COURSE_MODEL table through greenDAO. Its seven
 * columns have Properties ordinals that set the createTable column order, the readEntity cursor
 * offsets and, plus one, the bindValues parameter indexes. Every column except the auto-assigned
 * id is TEXT, including the counts. attachEntity hands entities this DAO's DaoSession, and
 * updateKeyAfterInsert fills in a null id after insert. Unlike the other two DAOs shown, it
 * defines no custom query.
 */
package com.download.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import unnamed.CourseRoomEntity;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import unnamed.DaoSession;
import org.greenrobot.greendao.database.DatabaseStatement;
import unnamed.ModelDao;
import org.greenrobot.greendao.database.Database;

/**
 * DAO for table "COURSE_MODEL".
*/
public class CourseModelDao extends ModelDao<CourseRoomEntity, Long> {

    /**
     * Kept equal to the name hard-coded in createTable and dropTable.
     */
    public static final String TABLENAME = "COURSE_MODEL";

    /**
     * Properties of entity CourseRoomEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Courseroomid = new Property(1, String.class, "courseroomid", false, "COURSEROOMID");
        public final static Property Courseroomtitle = new Property(2, String.class, "courseroomtitle", false, "COURSEROOMTITLE");
        public final static Property Courseroomimg = new Property(3, String.class, "courseroomimg", false, "COURSEROOMIMG");
        /**
         * Coursenum and Finishnum hold counts but are stored as TEXT, so they sort and compare as
         * text in queries; for example, "10" comes before "9".
         */
        public final static Property Coursenum = new Property(4, String.class, "coursenum", false, "COURSENUM");
        public final static Property Finishnum = new Property(5, String.class, "finishnum", false, "FINISHNUM");
        public final static Property Userid = new Property(6, String.class, "userid", false, "USERID");
    }

    /**
     * Assigned only by the two-argument constructor and given to each entity in attachEntity; it
     * is null when the one-argument constructor was used.
     */
    public DaoSession session;


    public CourseModelDao(DaoConfig config) {
        super(config);
    }

    public CourseModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Uses the IF NOT EXISTS form when asked, so calling this on an existing table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The seven columns must stay in ordinal order. _id is AUTOINCREMENT, so an id left
        // unbound on insert gets a new value that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COURSEROOMID\" TEXT," + // 1: courseroomid
                "\"COURSEROOMTITLE\" TEXT," + // 2: courseroomtitle
                "\"COURSEROOMIMG\" TEXT," + // 3: courseroomimg
                "\"COURSENUM\" TEXT," + // 4: coursenum
                "\"FINISHNUM\" TEXT," + // 5: finishnum
                "\"USERID\" TEXT);"); // 6: userid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, CourseRoomEntity entity) {
        // Resets all seven parameters to NULL first, because null fields below are left unbound
        // and would otherwise keep values from the last entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String courseroomid = entity.getCourseroomid();
        if (courseroomid != null) {
            stmt.bindString(2, courseroomid);
        }
 
        String courseroomtitle = entity.getCourseroomtitle();
        if (courseroomtitle != null) {
            stmt.bindString(3, courseroomtitle);
        }
 
        String courseroomimg = entity.getCourseroomimg();
        if (courseroomimg != null) {
            stmt.bindString(4, courseroomimg);
        }
 
        String coursenum = entity.getCoursenum();
        if (coursenum != null) {
            stmt.bindString(5, coursenum);
        }
 
        String finishnum = entity.getFinishnum();
        if (finishnum != null) {
            stmt.bindString(6, finishnum);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            // Parameter 7 is the last column, ordinal 6.
            stmt.bindString(7, userid);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, CourseRoomEntity entity) {
        // Same bindings as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String courseroomid = entity.getCourseroomid();
        if (courseroomid != null) {
            stmt.bindString(2, courseroomid);
        }
 
        String courseroomtitle = entity.getCourseroomtitle();
        if (courseroomtitle != null) {
            stmt.bindString(3, courseroomtitle);
        }
 
        String courseroomimg = entity.getCourseroomimg();
        if (courseroomimg != null) {
            stmt.bindString(4, courseroomimg);
        }
 
        String coursenum = entity.getCoursenum();
        if (coursenum != null) {
            stmt.bindString(5, coursenum);
        }
 
        String finishnum = entity.getFinishnum();
        if (finishnum != null) {
            stmt.bindString(6, finishnum);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(7, userid);
        }
    }

    @Override
    public final void attachEntity(CourseRoomEntity entity) {
        // Base attachment happens before the session is set on the entity.
        super.attachEntity(entity);
        entity.setDaoSession(session);
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Allows entities to be refreshed in place through the setter-based readEntity.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; NULL reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public CourseRoomEntity readEntity(Cursor cursor, int offset) {
        // Constructs a new entity from the seven columns beginning at offset. A NULL column yields
        // null, so callers must expect null strings.
        CourseRoomEntity entity = new CourseRoomEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // courseroomid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseroomtitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // courseroomimg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coursenum
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // finishnum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CourseRoomEntity entity, int offset) {
        // Refreshes an existing entity's fields from the row instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourseroomid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseroomtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCourseroomimg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoursenum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFinishnum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(CourseRoomEntity entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity now has a key and hasKey returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CourseRoomEntity entity) {
        // Returns null rather than throwing when given no entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CourseRoomEntity entity) {
        // Needs a non-null entity; reports false until an id has been set or assigned.
        return entity.getId() != null;
    }
    
}
