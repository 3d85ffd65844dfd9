/*
 * Adapts a string model to a Uri loader. The string is parsed into a Uri, and loading is handed to
 * the wrapped loader only if that loader accepts the Uri. Each nested factory builds one such
 * adapter around the registry's Uri loader for streams, parcel file descriptors or asset file
 * descriptors.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;

/**
 * Loads data for string-based models (for example paths on disk) by turning them into a
 * {@link Uri} and delegating to a Uri loader.
 *
 * @param <Data> The type of data that will be returned for the string model.
 */
public class StringLoader<Data> implements ModelLoader<String, Data> {
    public final ModelLoader<Uri, Data> uriLoader;

    public StringLoader(ModelLoader<Uri, Data> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull String model, int width, int height,
                                        @NonNull LoadOptions options) {
        Uri uri = parseUri(model);
        // Returning null tells the caller that this model cannot be loaded here. handles always
        // answers true, so the real acceptance test happens at this point.
        if (uri == null || !uriLoader.handles(uri)) {
            return null;
        }

        return uriLoader.buildLoadData(uri, width, height, options);
    }


    @Override
    public boolean handles(@NonNull String model) {
        return true;
    }

    @Nullable
    public static Uri parseUri(String model) {
        Uri uri;
        if (TextUtils.isEmpty(model)) {
            return null;
        } else if (model.charAt(0) == '/') {
            uri = getUriFromFile(model);
        } else {
            uri = Uri.parse(model);
            String scheme = uri.getScheme();
            if (scheme == null) {
                uri = getUriFromFile(model);
            }
        }
        return uri;
    }

    public static Uri getUriFromFile(String model) {
        File file = new File(model);
        return Uri.fromFile(file);
    }

    public static class StreamFactory implements ModelLoaderFactory<String, InputStream> {
        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull ModelLoaderRegistry registry) {
            // Each factory asks the registry for the Uri loader matching its data type, so the
            // adapter supports whatever Uris that loader handles.
            return new StringLoader<>(registry.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class ParcelFileDescriptorFactory implements ModelLoaderFactory<String,
            ParcelFileDescriptor> {
        @NonNull
        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(@NonNull ModelLoaderRegistry registry) {
            return new StringLoader<>(registry.build(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<String, AssetFileDescriptor> {

        @Override
        public ModelLoader<String, AssetFileDescriptor> build(@NonNull ModelLoaderRegistry registry) {
            return new StringLoader<>(registry.build(Uri.class, AssetFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
