package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/** Calls, links, files and pictures handed to other apps. */
public final class PhoneUtils {

    /** The app's FileProvider authority (declared in the manifest). */
    static final String FILE_PROVIDER = "com.dalronia.saleshelper.FileProvider";

    private PhoneUtils() {
    }

    private static void start(Context context, Intent intent, String failure) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.show(failure);
        }
    }

    /** Dials {@code number} (the caller has the CALL_PHONE permission). */
    public static void callPhone(Context context, String number) {
        if (context == null || StringUtils.isEmptyOrNull(number)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim())), "无法拨打电话");
    }

    public static void call(Context context, String number) {
        callPhone(context, number);
    }

    /** Opens {@code url} in the phone's browser. */
    public static void openUrl(Context context, String url) {
        if (context == null || StringUtils.isEmptyOrNull(url)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(ImageLoader.resolveUrl(url))), "未找到可打开链接的应用");
    }

    /**
     * Opens a document with an app that can show it: a local file through the app's FileProvider,
     * an address as it is. {@code chooser}: let the user pick the app each time.
     */
    public static void openFile(Context context, String pathOrUrl, boolean chooser) {
        if (context == null || StringUtils.isEmptyOrNull(pathOrUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(pathOrUrl);
        String ext = MimeTypeMap.getFileExtensionFromUrl(pathOrUrl);
        String type = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        if (type == null) {
            type = "*/*";
        }
        if (file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse(ImageLoader.resolveUrl(pathOrUrl)), type);
        }
        start(context, chooser ? Intent.createChooser(intent, "打开方式") : intent, "未找到可打开该文件的应用");
    }

    /** Offers to save the picture at {@code url} to the phone. */
    public static void saveImage(Context context, String url) {
        ImageSaver.showSaveDialog(context, url, false);
    }
}
