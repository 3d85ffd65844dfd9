package unnamed;

/** One stop of a ColorRange: where it is placed and its value. */
public final class ColorStop {
    public final int position;
    public final float value;

    public ColorStop(int position, float value) {
        this.position = position;
        this.value = value;
    }
}
