package unnamed;

import android.Manifest;
import android.content.Context;

/**
 * Runtime permissions for the customer and plan screens, on {@link PermissionHelper} (a tip at
 * the top while the system asks, one granted flag back). Reached statically and through the
 * handles {@code INSTANCE}, {@code helper}, {@code contactHelper},
 * {@code contactPermissionHelper} and {@code ContactPermissionHelper}, which are one
 * {@link Requester}.
 */
public final class PermissionUtil {

    /** True when the caller may go on. */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private PermissionUtil() {
    }

    private static PermissionHelper.ResultCallback adapt(final PermissionCallback callback) {
        return new PermissionHelper.ResultCallback() {
            @Override
            public void onResult(boolean granted) {
                if (callback != null) {
                    callback.onResult(granted);
                }
            }
        };
    }

    public static void requestCamera(Context context, PermissionCallback callback) {
        PermissionHelper.requestCamera(context, adapt(callback));
    }

    public static void requestRecordAudio(Context context, PermissionCallback callback) {
        PermissionHelper.requestRecordAudio(context, adapt(callback));
    }

    public static void requestStorage(Context context, PermissionCallback callback) {
        PermissionHelper.requestStorage(context, adapt(callback));
    }

    /** Reading the phone's contacts (to import customers). */
    public static void requestContacts(Context context, PermissionCallback callback) {
        PermissionHelper.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS},
                "通讯录权限使用说明", "用于从手机通讯录导入客户", adapt(callback));
    }

    /** Instance face of the requests for the handle fields. */
    public static final class Requester {
        Requester() {
        }

        public void requestCamera(Context context, PermissionCallback callback) {
            PermissionUtil.requestCamera(context, callback);
        }

        public void requestCameraPermission(Context context, PermissionCallback callback) {
            PermissionUtil.requestCamera(context, callback);
        }

        public void requestRecordAudio(Context context, PermissionCallback callback) {
            PermissionUtil.requestRecordAudio(context, callback);
        }

        public void requestStorage(Context context, PermissionCallback callback) {
            PermissionUtil.requestStorage(context, callback);
        }

        public void requestStoragePermission(Context context, PermissionCallback callback) {
            PermissionUtil.requestStorage(context, callback);
        }

        public void requestContactPermission(Context context, PermissionCallback callback) {
            PermissionUtil.requestContacts(context, callback);
        }

        public void requestPermission(Context context, PermissionCallback callback) {
            PermissionUtil.requestContacts(context, callback);
        }

        public void request(Context context, PermissionCallback callback) {
            PermissionUtil.requestContacts(context, callback);
        }
    }

    public static final Requester INSTANCE = new Requester();
    public static final Requester helper = INSTANCE;
    public static final Requester contactHelper = INSTANCE;
    public static final Requester contactPermissionHelper = INSTANCE;
    public static final Requester ContactPermissionHelper = INSTANCE;
}
