/*
 * Builds one greenDAO session over a database. It clones the five shared DAO configs and gives
 * each clone its own identity scope of the requested type. It then constructs the DAOs on those
 * clones and registers each one under its entity class. Because each session works on its own
 * clones, its entity caches are not shared with other sessions built from the same config map.
 * clearIdentityScopes empties only this session's caches.
 */
package unnamed;

import com.download.greendao.CourseContentModelDao;
import com.download.greendao.CourseInnerModelDao;
import com.download.greendao.CourseModelDao;
import com.download.greendao.CourseRoomAlertDao;
import com.download.greendao.DownProgressModelDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    public final DaoConfig courseContentDaoConfig;
    public final DaoConfig courseInnerDaoConfig;
    public final DaoConfig courseDaoConfig;
    public final DaoConfig courseRoomAlertDaoConfig;
    public final DaoConfig downProgressDaoConfig;

    public final CourseContentModelDao courseContentDao;
    public final CourseInnerModelDao courseInnerDao;
    public final CourseModelDao courseDao;
    public final CourseRoomAlertDao courseRoomAlertDao;
    public final DownProgressModelDao downProgressDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the five DAO classes, or get returns null and the
        // clone call throws. Cloning before initIdentityScope leaves the shared config untouched.
        courseContentDaoConfig = daoConfigMap.get(CourseContentModelDao.class).clone();
        courseContentDaoConfig.initIdentityScope(type);

        courseInnerDaoConfig = daoConfigMap.get(CourseInnerModelDao.class).clone();
        courseInnerDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseModelDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        courseRoomAlertDaoConfig = daoConfigMap.get(CourseRoomAlertDao.class).clone();
        courseRoomAlertDaoConfig.initIdentityScope(type);

        downProgressDaoConfig = daoConfigMap.get(DownProgressModelDao.class).clone();
        downProgressDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since each DAO picks
        // up its config's scope when constructed.
        courseContentDao = new CourseContentModelDao(courseContentDaoConfig, this);
        courseInnerDao = new CourseInnerModelDao(courseInnerDaoConfig, this);
        courseDao = new CourseModelDao(courseDaoConfig, this);
        courseRoomAlertDao = new CourseRoomAlertDao(courseRoomAlertDaoConfig, this);
        downProgressDao = new DownProgressModelDao(downProgressDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic entity methods
        // can find the right DAO from an object's class.
        registerDao(ContentEntity.class, courseContentDao);
        registerDao(CourseInnerEntity.class, courseInnerDao);
        registerDao(CourseRoomEntity.class, courseDao);
        registerDao(CourseRoomAlert.class, courseRoomAlertDao);
        registerDao(DownProgressEntity.class, downProgressDao);
    }

    /**
     * Drops cached entities from all five identity scopes, so later loads read rows from the
     * database instead of returning earlier cached instances.
     */
    public void clearIdentityScopes() {
        courseContentDaoConfig.clearIdentityScope();
        courseInnerDaoConfig.clearIdentityScope();
        courseDaoConfig.clearIdentityScope();
        courseRoomAlertDaoConfig.clearIdentityScope();
        downProgressDaoConfig.clearIdentityScope();
    }

    public CourseContentModelDao getCourseContentDao() {
        return courseContentDao;
    }

    public CourseInnerModelDao getCourseInnerDao() {
        return courseInnerDao;
    }

    public CourseModelDao getCourseDao() {
        return courseDao;
    }

    public CourseRoomAlertDao getCourseRoomAlertDao() {
        return courseRoomAlertDao;
    }

    public DownProgressModelDao getDownProgressDao() {
        return downProgressDao;
    }

}
