package unnamed;

/**
 * Names of folders made inside the app's directories when the upload/download folders are set up.
 */
public final class StoragePaths {
    /** Inside the documents directory: documents opened in the app. */
    public static final String DOCUMENTS_DIR = "document";
    /** Inside the user's download directory: files downloaded from the team data library. */
    public static final String USER_DOWNLOAD_DIR = "file";

    private StoragePaths() {
    }
}
