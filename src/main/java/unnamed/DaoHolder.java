/*
 * Builds a ModelDao by reflection from a database, a DAO class and an entity scope, then forwards
 * entity, key and property lookups to it.
 */
package unnamed;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

public class DaoHolder<T, K> {

    public final ModelDao<T, K> dao;

    public DaoHolder(
            Database db,
            Class<ModelDao<T, K>> cls,
            EntityScope<?, ?> scope
    ) throws Exception {
        DaoConfig daoConfig = new DaoConfig(db, cls);
        daoConfig.setEntityScope(scope);
        // The class needs a public constructor that takes one DaoConfig; reflection errors
        // propagate out of this constructor.
        dao = cls.getConstructor(DaoConfig.class).newInstance(daoConfig);
    }

    public T readEntity(Cursor cursor, int offset) {
        return dao.readEntity(cursor, offset);
    }
    public K readKey(Cursor cursor, int offset) {
        return dao.readKey(cursor, offset);
    }
    public K getKey(T entity) {
        return dao.getKey(entity);
    }
    public boolean hasKey() {
        return dao.hasKey();
    }
    public Property[] getProperties() {
        return dao.getProperties();
    }
    public ModelDao<T, K> getDao() {
        return dao;
    }

}
