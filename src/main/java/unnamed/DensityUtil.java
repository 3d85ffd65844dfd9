package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * dp/sp to pixel conversion and screen sizes. DensityUtils, DisplayUtils and the size members of
 * DisplayUtil and AppUtils are the same helper under other names.
 */
public class DensityUtil {

    /** Screen width in px as the system reported it when this class was loaded. */
    public static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    protected DensityUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    /** dp to whole pixels, rounded half up like the framework does for dimensions. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dip2Px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    public static int sp2Px(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDeviceWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Height of the whole display, system bars included. */
    public static int getRealScreenHeight(Activity activity) {
        if (activity == null) {
            return getScreenHeight(null);
        }
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int statusBarHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /**
     * X offset for a sort popup shown with showAsDropDown: the full screen width, which the window
     * clamps so that the popup lines up with the right edge of the screen.
     */
    public static int getHorizontalOffset(Context context) {
        return getScreenWidth(context);
    }

    public static int getPopupOffsetX(Context context) {
        return getScreenWidth(context);
    }

    /** Opens this app's page in an app market; a toast when no market is installed. */
    public static void openMarket(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未找到应用市场");
        }
    }
}
