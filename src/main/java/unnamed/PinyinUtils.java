package unnamed;

/** The PinyinUtils name of {@link PinyinHelper}. */
public final class PinyinUtils extends PinyinHelper {
    private PinyinUtils() {
    }
}
