package unnamed;

import org.greenrobot.greendao.database.Database;

/**
 * Schema upgrade of the greenDAO database: every table is dropped and created again through the
 * listener, which hands the calls to DaoMaster.
 */
public final class Migrate {
    private Migrate() {
    }

    /** DaoMaster's table-wide calls. */
    public interface TablesListener {
        void dropAllTables(Database db, boolean ifExists);

        void createAllTables(Database db, boolean ifNotExists);
    }

    public static void migrate(Database db, TablesListener listener) {
        if (db == null || listener == null) {
            return;
        }
        listener.dropAllTables(db, true);
        listener.createAllTables(db, false);
    }
}
