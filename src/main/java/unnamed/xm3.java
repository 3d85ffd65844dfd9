package unnamed;

/**
 * Rounded-rectangle highlight shape (obfuscated name kept from the callers): corner radii rx/ry
 * and the blur radius of its edge, all in px.
 */
public class xm3 {
    public final float rx;
    public final float ry;
    public final float blurRadius;

    public xm3(float rx, float ry, float blurRadius) {
        this.rx = rx;
        this.ry = ry;
        this.blurRadius = blurRadius;
    }
}
