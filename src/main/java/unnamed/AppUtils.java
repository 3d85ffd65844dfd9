package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.UUID;

/**
 * The app's version and this device's id; the dp and screen size members come from
 * {@link DensityUtil}. AppUtil is the same helper.
 */
public class AppUtils extends DensityUtil {

    protected AppUtils() {
    }

    /** The versionName of the installed app ("" when it cannot be read). */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version the server is told about (the versionName). */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * This device's id as the server knows it ("equipcode"): the Android id, or, where there is
     * none, a random id made once and kept in the user store.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        MMKV kv = MmkvProvider.getMmkv(UserUtil.USER_STORE);
        String saved = kv != null ? kv.decodeString("deviceuuid", "") : "";
        if (TextUtils.isEmpty(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "");
            if (kv != null) {
                kv.encode("deviceuuid", saved);
            }
        }
        return saved;
    }

    public static String getEquipCode(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceCode(Context context) {
        return getDeviceId(context);
    }
}
