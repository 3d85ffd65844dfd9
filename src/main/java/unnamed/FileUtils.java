/*
 * Path helpers for finding and matching a file extension. Two checks reject traversal patterns in
 * URL-decoded paths, and the second also compares canonical paths.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class FileUtils {

    /**
     * Only the last dot counts, e.g. "a/b.TXT" gives "txt", while "readme" and "name." give an
     * empty result. Lowercasing with Locale.ENGLISH keeps the result independent of the device
     * locale.
     */
    public static String getExtension(String sPath) {

        if (sPath.isEmpty()) {
            return "";
        }
        int nPos = sPath.lastIndexOf(".");

        if ((nPos == -1) || (nPos + 1 == sPath.length())) {
            return "";
        }

        return sPath.substring(nPos + 1).toLowerCase(Locale.ENGLISH);
    }


    /**
     * Compares ignoring case, so "PNG" matches "photo.png". A null entry in the array never
     * matches.
     */
    public static boolean hasExtension(String sPath, String[] sExtensions) {

        if (sPath == null || sPath.isEmpty()) {
            return false;
        }

        if (sExtensions == null) {
            return false;
        }

        String sExtension = getExtension(sPath);

        for (int i = 0; i < sExtensions.length; i++) {
            if (sExtension.equalsIgnoreCase(sExtensions[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检测path参数是否安全：URL解码后不含 ..、./、.\.\、%00 则认为是安全path
     */
    public static boolean isSafePath(String path) throws UnsupportedEncodingException {
        if (path == null || path.equals("")) {
            return true;
        }
        // A percent sign not followed by two hex digits is escaped to "%25", so URLDecoder does
        // not throw on it. For example, "50%off" becomes "50%25off" and decodes back to "50%off".
        path = path.contains("%") ? path.replaceAll("%(?![0-9a-fA-F]{2})", "%25") : path;
        String t_path = URLDecoder.decode(path, "utf-8");
        // The checks run on the decoded text, so an encoded form such as "%2e%2e" is caught as
        // "..".
        if (t_path.contains("..")
                || t_path.contains("./")
                || t_path.contains(".\\.\\")
                || t_path.contains("%00")) {
            return false;
        }
        return true;
    }

    /**
     * 检测path参数与filename参数组成的路径是否安全：URL解码后两者都不含 ..、./、.\.\、%00，
     * 且组合之后文件的CanonicalPath以path的CanonicalPath开头，否则认为不安全
     */
    public static boolean isSafeChildPath(String path, String filename)
            throws IllegalArgumentException, IOException {

        if (path == null || path.equals("") || filename == null || filename.equals("")) {
            return false;
        }

        // No percent escaping is done here. A malformed escape makes decode throw
        // IllegalArgumentException, which becomes false below. An IOException from
        // getCanonicalPath still propagates to the caller.
        try {
            String t_filename = URLDecoder.decode(filename, "utf-8");
            String t_path = URLDecoder.decode(path, "utf-8");
            if (t_path.contains("..")
                    || t_path.contains("./")
                    || t_path.contains(".\\.\\")
                    || t_path.contains("%00")) {
                return false;
            } else if (t_filename.contains("..")
                    || t_filename.contains("./")
                    || t_filename.contains(".\\.\\")
                    || t_filename.contains("%00")) {
                return false;
            } else if (!new File(t_path, t_filename).getCanonicalPath().startsWith(new File(t_path).getCanonicalPath())) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        return true;
    }

}
