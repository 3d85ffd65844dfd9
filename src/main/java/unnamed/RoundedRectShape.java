package unnamed;

/**
 * Rounded-rectangle highlight shape: corner radii rx/ry and the blur radius of its edge, all
 * in px.
 */
public class RoundedRectShape {
    public final float rx;
    public final float ry;
    public final float blurRadius;

    public RoundedRectShape(float rx, float ry, float blurRadius) {
        this.rx = rx;
        this.ry = ry;
        this.blurRadius = blurRadius;
    }
}
