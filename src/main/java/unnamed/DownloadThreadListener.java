package unnamed;

import com.dalronia.carrytreasure.service.breakpointsdownload.bean.ThreadBean;

/** What a {@link DownloadThread} reports: bytes written, and its thread paused or finished. */
public interface DownloadThreadListener {
    void onProgress(int length);

    void onPaused(ThreadBean threadBean);

    void onFinished(ThreadBean threadBean);
}
