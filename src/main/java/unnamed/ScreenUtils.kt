package unnamed

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.view.Window
import android.view.WindowManager

/**
 * Screen helpers under the ScreenUtils name: sizes from [DensityUtil], bars from [DisplayUtil],
 * plus the window settings of a landscape share dialog.
 */
object ScreenUtils {

    /** Width of the screen in pixels, read from the system metrics. */
    @JvmStatic
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = DensityUtil.getScreenWidth(context)

    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = DensityUtil.dp2px(context, dp)

    @JvmStatic
    fun showStatusBar(context: Context?) = DisplayUtil.showStatusBar(context)

    @JvmStatic
    fun hideStatusBar(context: Context?) = DisplayUtil.hideStatusBar(context)

    @JvmStatic
    fun showSystemUI(context: Context?) = DisplayUtil.showSystemUI(context)

    @JvmStatic
    fun hideSystemUI(context: Context?) = DisplayUtil.hideSystemUI(context)

    @JvmStatic
    fun hideNavigationBar(window: Window?) = DisplayUtil.hideNavigationBar(window)

    @JvmStatic
    fun keepScreenOn(window: Window?) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Lets the window follow the device sensor, so it turns with the phone. */
    @JvmStatic
    fun enableAutoRotate(window: Window?) {
        if (window == null) return
        val params = window.attributes
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        window.attributes = params
    }
}
