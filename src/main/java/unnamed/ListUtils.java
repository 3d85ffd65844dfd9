package unnamed;

import java.util.Collection;
import java.util.List;

/** Null-safe list checks. */
public final class ListUtils {

    private ListUtils() {
    }

    /** True for a non-null collection with at least one element. */
    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** True when {@code value} is a {@link List} (what a serializable list extra arrives as). */
    public static boolean isMutableList(Object value) {
        return value instanceof List;
    }
}
