package unnamed;

/** The DisplayUtils name of {@link DensityUtil} (dp2px, getScreenWidth). */
public final class DisplayUtils extends DensityUtil {

    private DisplayUtils() {
    }
}
