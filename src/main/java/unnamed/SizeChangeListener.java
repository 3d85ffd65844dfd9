package unnamed;

/**
 * Told when a view (MyImageView, MyTextView) gets a new size.
 */
public interface SizeChangeListener {
    /** viewId = id of the view that changed; sizes in px. */
    void sizeChanged(int viewId, int width, int height, int oldWidth, int oldHeight);
}
