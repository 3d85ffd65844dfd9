/*
 * Collects picture URIs, then `launch` compresses a copy of the list on one background thread. For
 * each picture, a bounds-only decode picks a power-of-two sample size, a second decode reads the
 * pixels, and the bitmap is written as JPEG into a compress folder under the cache directory. Each
 * outcome is posted to the main looper, so results arrive on the main thread in source order,
 * after an `onStart` that runs on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses picked pictures into JPEG files under the app's cache folder, off the main thread,
 * and reports each result to a {@link CompressListener} on the main thread (keyed by the source
 * as the picker gave it).
 */
public final class CompressBuilder {

    /** Longest side a compressed picture keeps. */
    private static final int MAX_SIDE = 1920;

    private final Context context;
    private final List<Uri> sources = new ArrayList<>();
    private int quality = 80;
    private CompressListener listener;

    private CompressBuilder(Context context) {
        // Keeps the application context when there is one, so the worker thread holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CompressBuilder with(Context context) {
        return new CompressBuilder(context);
    }

    public CompressBuilder load(List<Uri> list) {
        // A null list and null entries are skipped. Repeated calls append, and a repeated URI is
        // compressed once per occurrence.
        if (list != null) {
            for (Uri uri : list) {
                if (uri != null) {
                    sources.add(uri);
                }
            }
        }
        return this;
    }

    /** JPEG quality, 0-100. */
    public CompressBuilder quality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
        return this;
    }

    public CompressBuilder setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStart();
        }
        // The snapshot keeps URIs loaded after launch out of this run. Sources are never cleared,
        // so a second launch compresses everything again.
        final List<Uri> todo = new ArrayList<>(sources);
        new Thread(() -> {
            for (Uri uri : todo) {
                final String source = uri.toString();
                // Each URI has its own try, so a failure goes to `onError` and the loop moves on
                // to the next source.
                try {
                    final File out = compress(uri);
                    main.post(() -> {
                        if (listener != null) {
                            listener.onSuccess(source, out);
                        }
                    });
                } catch (final Exception e) {
                    main.post(() -> {
                        if (listener != null) {
                            listener.onError(source, e);
                        }
                    });
                }
            }
        }, "CompressBuilder").start();
    }

    private File compress(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        // Doubles while one more halving still leaves at least `MAX_SIDE`. For 4000x3000,
        // 4000/2=2000 passes and 4000/4=1000 fails, so sample is 2 and the decode is about
        // 2000x1500. An unreadable source leaves `outWidth` at -1, the loop never runs, and the
        // null decode below reports it.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + uri);
        }
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        // Millisecond time plus the URI hash gives each run a new file name.
        File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } finally {
            // Recycled whether or not the write succeeded; only the file is returned.
            bitmap.recycle();
        }
        return file;
    }

    private InputStream open(Uri uri) throws Exception {
        // A URI with no scheme is read from its path like a `file:` URI; every other scheme goes
        // through the content resolver.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IllegalArgumentException("cannot open " + uri);
        }
        return in;
    }
}
