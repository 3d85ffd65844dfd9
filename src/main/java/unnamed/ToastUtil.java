package unnamed;

/**
 * The ToastUtil name of {@link ToastUtils}. Callers reach it statically
 * ({@code ToastUtil.show(..)}) and through the handles {@code Toast2}, {@code toast2},
 * {@code toast}, {@code Companion}, {@code INSTANCE}, {@code instance} and {@code callback},
 * which are one and the same {@link Toaster}.
 */
public final class ToastUtil {

    /** Instance face of the toast helper for the handle fields. */
    public static final class Toaster {
        Toaster() {
        }

        public void show(CharSequence text) {
            ToastUtils.show(text);
        }

        public void show(int resId) {
            ToastUtils.show(resId);
        }

        public void showToast(CharSequence text) {
            ToastUtils.show(text);
        }

        public void toast(CharSequence text) {
            ToastUtils.show(text);
        }

        public void t2show(CharSequence text) {
            ToastUtils.show(text);
        }
    }

    public static final Toaster INSTANCE = new Toaster();
    public static final Toaster Companion = INSTANCE;
    public static final Toaster Toast2 = INSTANCE;
    public static final Toaster toast2 = INSTANCE;
    public static final Toaster toast = INSTANCE;
    public static final Toaster instance = INSTANCE;
    public static final Toaster callback = INSTANCE;

    private ToastUtil() {
    }

    public static void show(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void show(int resId) {
        ToastUtils.show(resId);
    }

    public static void showToast(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showToast(int resId) {
        ToastUtils.show(resId);
    }

    public static void toastSHORT(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void showToastRes(int resId) {
        ToastUtils.show(resId);
    }
}
