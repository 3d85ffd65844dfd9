package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether WeChat can be used for sign-in and pay on this device.
 */
public final class WechatUtil {
    private WechatUtil() {
    }

    public static boolean isWechatInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
