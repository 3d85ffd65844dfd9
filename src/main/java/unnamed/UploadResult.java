package unnamed;

/**
 * An uploaded file as QiniuUploader reports it (JSON through the upload callback): the file's URL,
 * the local path it came from, its kind and, for pictures, its size.
 */
public class UploadResult {
    private String url;
    private String key;
    private String type;
    private String kind;
    private String path;
    private String localPath;
    private String width;
    private String height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The stored key; the URL when only the URL was reported. */
    public String getKey() {
        return key == null || key.isEmpty() ? url : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The local file; the reported path when no separate local path was set. */
    public String getLocalPath() {
        return localPath == null || localPath.isEmpty() ? path : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String url() {
        return url;
    }

    public String imageUrl() {
        return url;
    }

    public String imageWidth() {
        return width;
    }

    public String imageHeight() {
        return height;
    }
}
