package unnamed;

import org.greenrobot.greendao.Property;

/** A column of a download table, as greenDAO's {@link Property} (ordinal, type, name, key, column). */
public class DaoProperty extends Property {

    public DaoProperty(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }
}
