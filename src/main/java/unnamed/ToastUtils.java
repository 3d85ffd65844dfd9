package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalronia.carrytreasure.app.AppApplication;

/**
 * Short toasts with the application context, from any thread. ToastUtil, LogUtil's show* and
 * the other toast names hand on to this class.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    private static Context appContext() {
        return AppApplication.getApp();
    }

    /** Shows {@code text} on {@code context} (or the application) for a short time; empty text is skipped. */
    public static void show(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context ctx = context != null ? context.getApplicationContext() : appContext();
        if (ctx == null) {
            return;
        }
        final CharSequence message = text;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(CharSequence text) {
        show(null, text);
    }

    /** Shows a string resource. */
    public static void show(int resId) {
        Context ctx = appContext();
        if (ctx != null) {
            show(ctx, ctx.getString(resId));
        }
    }

    public static void showToast(CharSequence text) {
        show(null, text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(CharSequence text) {
        show(null, text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }
}
