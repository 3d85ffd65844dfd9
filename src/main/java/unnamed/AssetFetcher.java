/*
 * Base Glide data fetcher that opens one asset path synchronously inside loadData and hands the
 * result to the callback. It also keeps the result in data so that cleanup can close it later.
 * Subclasses supply openAsset and close for a concrete data type, and the data source is always
 * reported as local.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

/**
 * An abstract class to simplify fetching data from the asset manager.
 *
 * @param <T> The type of data that will be fetched.
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
    public static final String TAG = "AssetPathFetcher";
    public final String assetPath;
    public final AssetManager assetManager;
    public T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }


    @Override
    public void loadData(@NonNull Priority priority,
            @NonNull DataCallback<? super T> callback) {
        try {
            // The result is kept on the instance because cleanup closes it after Glide has
            // finished with it.
            data = openAsset(assetManager, assetPath);
        } catch (IOException e) {
            // Logging happens only when debug is enabled for TAG, but the failure is reported
            // either way; the return skips onDataReady.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to load data from asset manager", e);
            }
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(data);
    }


    @Override
    public void cleanup() {
        // Nothing to close when loadData failed or has not run.
        if (data == null) {
            return;
        }
        try {
            // Errors on close are swallowed, so cleanup never throws.
            close(data);
        } catch (IOException e) {
        }
    }


    /**
     * Nothing is done here because all the work finishes inside loadData before it returns,
     * leaving nothing in flight to stop.
     */
    @Override
    public void cancel() {
        // Do nothing.
    }


    public abstract T openAsset(AssetManager manager, String path) throws IOException;

    public abstract void close(T data) throws IOException;


    @Override
    @NonNull
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
