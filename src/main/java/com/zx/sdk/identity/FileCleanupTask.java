/*
 * Deletes four files in the background after a one-second pause: the main file, the file at
 * extraPath, the cache file and the lock file. It then passes the lock file to
 * FileUtils2.afterDelete. Any throw is logged and stops the steps after it.
 */
package com.zx.sdk.identity;

import java.io.File;

public class FileCleanupTask implements Runnable {
    public final File mainFile;
    public final String extraPath;
    public final File cacheFile;
    public final File lockFile;

    public FileCleanupTask(StorageManager owner, File mainFile, String extraPath, File cacheFile, File lockFile) {
        this.mainFile = mainFile;
        this.extraPath = extraPath;
        this.cacheFile = cacheFile;
        this.lockFile = lockFile;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            this.mainFile.delete();
            new File(this.extraPath).delete();
            this.cacheFile.delete();
            this.lockFile.delete();
            FileUtils2.afterDelete(this.lockFile);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
