package unnamed;

/**
 * Control of the running file uploads (UploadUtil): pause all, resume all, and drop the uploads
 * started from one page.
 */
public interface UploadCallback {
    void onPause();

    void onResume();

    void remove(String pageType);
}
