package unnamed;

/**
 * Local file names for downloads: the base name and the extension taken from a url's last path
 * segment (query and fragment left out), so that the same url always gives the same file name.
 */
public final class FileNameUtil {

    private FileNameUtil() {
    }

    /** The url's last path segment without its extension; a url without one gives its hash. */
    public static String nameFromUrl(String url) {
        String segment = lastSegment(url);
        int dot = segment.lastIndexOf('.');
        String name = dot > 0 ? segment.substring(0, dot) : segment;
        if (name.isEmpty()) {
            return url == null ? String.valueOf(System.currentTimeMillis()) : String.valueOf(url.hashCode() & 0x7fffffff);
        }
        return name;
    }

    /**
     * The url's extension with its dot (".jpg"); without one, the usual extension of the kind of
     * file ("image" gives ".png", "video" ".mp4", "audio" ".mp3", anything else nothing).
     */
    public static String extensionFromUrl(String url, String kind) {
        String segment = lastSegment(url);
        int dot = segment.lastIndexOf('.');
        if (dot > 0 && dot < segment.length() - 1 && segment.length() - dot <= 6) {
            return segment.substring(dot).toLowerCase();
        }
        if ("image".equals(kind)) return ".png";
        if ("video".equals(kind)) return ".mp4";
        if ("audio".equals(kind)) return ".mp3";
        return "";
    }

    private static String lastSegment(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
