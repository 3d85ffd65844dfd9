package unnamed;

import java.io.File;

/**
 * Folders on the shared storage that the cache screens measure and clear.
 */
public final class StorageConstants {
    /** The app's base folder; course downloads go to baseDir + "ibd-down/". */
    public static final String baseDir = FilePaths.getBasePath();
    /** Audio kept under the base folder. */
    public static final String audioDir = baseDir + "audio" + File.separator;

    private StorageConstants() {
    }
}
