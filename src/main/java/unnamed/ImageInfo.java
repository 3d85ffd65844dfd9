package unnamed;

/**
 * Pixel size of a remote picture (HttpUtil.getImageInfo); -1 when it could not be decoded.
 */
public class ImageInfo {
    private final long width;
    private final long height;

    public ImageInfo(long width, long height) {
        this.width = width;
        this.height = height;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
