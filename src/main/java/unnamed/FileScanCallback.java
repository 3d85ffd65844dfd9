package unnamed;

import com.dalronia.carrytreasure.bean.team.FileBean;

import java.util.List;

/**
 * Result of a file scan (FileUtil.scanFilesAsync), delivered on the scanning thread: the files
 * found, newest first, or null when the scan could not start. {@link #onResult} hands on to
 * {@link #onScanResult}; override either.
 */
public interface FileScanCallback {

    default void onResult(List<FileBean> files) {
        onScanResult(files);
    }

    default void onScanResult(List<FileBean> files) {
    }
}
