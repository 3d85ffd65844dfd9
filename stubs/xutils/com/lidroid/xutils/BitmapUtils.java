// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served by any registry here): only
// what the app calls. Images are loaded with Glide (served), which keeps its own thread pool.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {

    private final Context context;
    private int threadPoolSize = 3;
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Kept for the callers; Glide's own executors do the loading. */
    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            this.threadPoolSize = threadPoolSize;
        }
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    /** Loads uri (http(s) URL, file path or content URI) into the view. */
    public void display(ImageView container, String uri) {
        Glide.with(context).load(uri).skipMemoryCache(!memoryCacheEnabled).into(container);
    }
}
