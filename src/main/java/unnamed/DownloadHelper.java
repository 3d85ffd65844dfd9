package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dalronia.carrytreasure.service.breakpointsdownload.bean.FileBean;
import com.dalronia.carrytreasure.service.breakpointsdownload.services.DownloadService;

/**
 * Commands to the resumable file download service ({@link DownloadService}) for one file:
 * start (or resume from the bytes already there), pause, and cancel (which also drops the
 * partial file). Progress comes back as the service's events.
 */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * @param savePath    folder the file is saved in
     * @param type        kind of download ("teamlib")
     * @param threadCount download threads asked for
     * @param size        file size in bytes when known (0 or less: asked from the server)
     */
    public static void startDownload(Context context, String savePath, String type, String url, String fileName,
                                     int threadCount, String fileId, long size) {
        FileBean file = file(savePath, type, url, fileName, threadCount, fileId);
        if (size > 0) {
            file.setLength(size);
        }
        send(context, DownloadService.ACTION_START, file);
    }

    public static void retryDownload(Context context, String savePath, String type, String url, String fileName,
                                     int threadCount, String fileId, long size) {
        startDownload(context, savePath, type, url, fileName, threadCount, fileId, size);
    }

    public static void restartDownload(Context context, String savePath, String type, String url, String fileName,
                                       int threadCount, String fileId, long size) {
        startDownload(context, savePath, type, url, fileName, threadCount, fileId, size);
    }

    public static void resumeDownload(Context context, String savePath, String type, String url, String fileName,
                                      int threadCount, String fileId) {
        startDownload(context, savePath, type, url, fileName, threadCount, fileId, 0);
    }

    public static void pauseDownload(Context context, String savePath, String type, String url, String fileName,
                                     int threadCount, String fileId) {
        send(context, DownloadService.ACTION_PAUSE, file(savePath, type, url, fileName, threadCount, fileId));
    }

    public static void pauseDownload(Context context, String type, String url, String fileId) {
        send(context, DownloadService.ACTION_PAUSE, file(null, type, url, null, 1, fileId));
    }

    public static void cancelDownload(Context context, String type, String url, String fileId) {
        send(context, DownloadService.ACTION_CANCEL, file(null, type, url, null, 1, fileId));
    }

    /** Stops the download of a file being deleted and drops its partial file. */
    public static void deleteDownload(Context context, String type, String fileId, String url) {
        cancelDownload(context, type, url, fileId);
    }

    public static void removeDownload(Context context, String type, String fileId, String url) {
        cancelDownload(context, type, url, fileId);
    }

    private static FileBean file(String savePath, String type, String url, String fileName, int threadCount,
                                 String fileId) {
        FileBean file = new FileBean();
        file.setSavePath(savePath);
        file.setType(type);
        file.setUrl(url);
        file.setFileName(fileName);
        file.setThreadCount(threadCount);
        file.setFileid(fileId);
        return file;
    }

    private static void send(Context context, String action, FileBean file) {
        if (context == null || file.getFileid() == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(action);
        intent.putExtra(DownloadService.EXTRA_FILE, file);
        context.startService(intent);
    }
}
