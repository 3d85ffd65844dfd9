package unnamed;

import com.dalronia.carrytreasure.app.AppApplication;
import com.download.greendao.CourseContentModelDao;
import com.download.greendao.CourseModelDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Queries on the download database (the DAOs the Application opened): fresh query builders for
 * the contents, courses, rooms and room alerts, and the common lookups for the signed-in user.
 * Null when the database is not open. Reached statically and through the handles
 * {@code instance} and {@code queries}.
 */
public final class ContentQueryHolder {

    /** Instance face of the lookups for the handle fields. */
    public static final class Queries {
        Queries() {
        }

        public QueryBuilder<ContentEntity> getContentQuery() {
            return contentQuery();
        }

        public QueryBuilder<CourseInnerEntity> getCourseInnerQuery() {
            return innerCourseQuery();
        }

        public QueryBuilder<CourseRoomEntity> getCourseQuery() {
            return courseQuery();
        }

        public QueryBuilder<CourseRoomAlert> courseRoomAlertQuery() {
            return ContentQueryHolder.courseRoomAlertQuery();
        }

        public QueryBuilder<CourseInnerEntity> innerBuilder() {
            return innerCourseQuery();
        }

        /** The user's downloaded course rooms. */
        public List<CourseRoomEntity> getCourseRoomList() {
            QueryBuilder<CourseRoomEntity> q = courseQuery();
            return q == null ? null : q.where(CourseModelDao.Properties.Userid.eq(AppCacheStore.getUserId())).list();
        }

        public List<ContentEntity> findContents(String courseId) {
            return contentsByCourseId(courseId);
        }

        public List<CourseRoomEntity> findRooms(String courseRoomId) {
            return courseRoomsById(courseRoomId);
        }
    }

    public static final Queries instance = new Queries();
    public static final Queries queries = instance;

    private ContentQueryHolder() {
    }

    private static AppApplication app() {
        return AppApplication.getApp();
    }

    public static QueryBuilder<ContentEntity> contentQuery() {
        AppApplication app = app();
        return app == null || app.getContentModelDao() == null ? null : app.getContentModelDao().queryBuilder();
    }

    public static QueryBuilder<ContentEntity> newQuery() {
        return contentQuery();
    }

    public static QueryBuilder<CourseInnerEntity> innerCourseQuery() {
        AppApplication app = app();
        return app == null || app.getInnerModelDao() == null ? null : app.getInnerModelDao().queryBuilder();
    }

    public static QueryBuilder<CourseInnerEntity> courseInnerQueryBuilder() {
        return innerCourseQuery();
    }

    public static QueryBuilder<CourseRoomEntity> courseQuery() {
        AppApplication app = app();
        return app == null || app.getModelDao() == null ? null : app.getModelDao().queryBuilder();
    }

    public static QueryBuilder<CourseRoomAlert> courseRoomAlertQuery() {
        AppApplication app = app();
        return app == null || app.getRoomAlertDao() == null ? null : app.getRoomAlertDao().queryBuilder();
    }

    /** The signed-in user's files of one course. */
    public static List<ContentEntity> contentsByCourseId(String courseId) {
        QueryBuilder<ContentEntity> q = contentQuery();
        if (q == null) {
            return Collections.emptyList();
        }
        return q.where(CourseContentModelDao.Properties.Courseid.eq(courseId == null ? "" : courseId),
                CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId())).list();
    }

    /** The signed-in user's record of one course room (empty when it was never downloaded). */
    public static List<CourseRoomEntity> courseRoomsById(String courseRoomId) {
        QueryBuilder<CourseRoomEntity> q = courseQuery();
        if (q == null) {
            return Collections.emptyList();
        }
        return q.where(CourseModelDao.Properties.Courseroomid.eq(courseRoomId == null ? "" : courseRoomId),
                CourseModelDao.Properties.Userid.eq(AppCacheStore.getUserId())).list();
    }
}
