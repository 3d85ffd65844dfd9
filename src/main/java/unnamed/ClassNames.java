package unnamed;

/** The name Named reports for a class by default. */
public final class ClassNames {

    public static String nameOf(Class<?> type) {
        return type.getName();
    }
}
