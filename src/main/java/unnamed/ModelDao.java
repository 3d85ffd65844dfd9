package unnamed;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * Base of the download DAOs: greenDAO's {@link AbstractDao} with the list/array names the
 * download screens use (insert = add rows, save = add or replace by key; both in one
 * transaction).
 */
public abstract class ModelDao<T, K> extends AbstractDao<T, K> {

    public ModelDao(DaoConfig config) {
        super(config);
    }

    public ModelDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public void insertList(List<T> entities) {
        if (entities != null && !entities.isEmpty()) {
            insertInTx(entities);
        }
    }

    @SafeVarargs
    public final void insertArray(T... entities) {
        if (entities != null && entities.length > 0) {
            insertInTx(entities);
        }
    }

    public void saveList(List<T> entities) {
        if (entities != null && !entities.isEmpty()) {
            saveInTx(entities);
        }
    }

    @SafeVarargs
    public final void saveEntities(T... entities) {
        if (entities != null && entities.length > 0) {
            saveInTx(entities);
        }
    }
}
