/*
 * Runs runtime permission requests and opens settings screens, reporting each request's outcome as
 * one boolean through a ResultCallback. Several request methods branch on the API level: from API
 * 30, storage means all-files access, checked with Environment.isExternalStorageManager, and when
 * that is missing a tip dialog is shown for two seconds before MANAGE_EXTERNAL_STORAGE is
 * requested together with the feature permission. Every XXPermissions request goes through
 * requestPermissions, which reports true at once if all permissions are already held. Otherwise it
 * shows a tip dialog and hands XXPermissions a DialogPermissionCallback, which dismisses the tip
 * and turns the grant or denial into the boolean. Wherever a tip is shown, the context is cast to
 * Activity, so callers must pass an Activity there.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import androidx.fragment.app.DialogFragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PermissionHelper {

    /**
     * The companion is named PermissionRequester, which is the type the requester property below
     * returns.
     */
    companion object PermissionRequester {
        /**
         * Chooses the screen by API level: API 26 and up opens the app's notification settings
         * page, API 22 and below opens the XXPermissions permission screen, and API 23 to 25 opens
         * the app details page, falling back to the permission screen if startActivity throws.
         */
        @JvmStatic
        fun openNotificationSettings(mContext: Context) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    val intent = Intent().apply {
                        action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        putExtra("android.provider.extra.APP_PACKAGE", mContext.packageName)
                    }
                    mContext.startActivity(intent)
                }
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                    XXPermissions.startPermissionActivity(mContext)
                }
                else -> try {
                    val intent = Intent().apply {
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a non-Activity
                        // context such as the application context.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        // Uri.fromParts builds a package: URI for this app, which tells the
                        // details screen which app to show.
                        data = Uri.fromParts("package", mContext.packageName, null)
                    }
                    mContext.startActivity(intent)
                } catch (e: Exception) {
                    XXPermissions.startPermissionActivity(mContext)
                }
            }
        }

        /**
         * Behaves like the API 23 to 25 branch of openNotificationSettings, but applies to every
         * level above API 22.
         */
        @JvmStatic
        fun openAppDetailsSettings(mContext: Context) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                XXPermissions.startPermissionActivity(mContext)
            } else {
                try {
                    val intent = Intent().apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        data = Uri.fromParts("package", mContext.packageName, null)
                    }
                    mContext.startActivity(intent)
                } catch (e: Exception) {
                    XXPermissions.startPermissionActivity(mContext)
                }
            }
        }

        /**
         * From API 30 only all-files access counts as granted; below that, the two legacy storage
         * permissions are checked through XXPermissions.
         */
        @JvmStatic
        fun isStorageGranted(mContext: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= 30) {
                Environment.isExternalStorageManager()
            } else {
                XXPermissions.isGranted(
                    mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        }

        @JvmStatic
        @SuppressLint("DiscouragedPrivateApi")
        fun requestBluetooth(mContext: Context, back: ResultCallback) {
            val bluetoothManager =
                mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter
            // With no adapter, or with Bluetooth switched off, there is nothing to connect to, so
            // true is reported without asking.
            if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled) {
                back.onResult(true)
            } else if (isAndroid12Plus()) {
                try {
                    // Reads the adapter's connection state through its declared getConnectionState
                    // method; as? Int leaves null for any non-Int result, and null never equals
                    // STATE_CONNECTED, so that case reports true.
                    val getProfileConnectionState =
                        bluetoothAdapter.javaClass.getDeclaredMethod("getConnectionState")
                    getProfileConnectionState.isAccessible = true
                    val connectState = getProfileConnectionState.invoke(bluetoothAdapter) as? Int
                    if (connectState == BluetoothAdapter.STATE_CONNECTED) {
                        // The permission is asked for only while a device is connected. The tip
                        // title and text are empty, and PassThroughCallback forwards the result to
                        // back unchanged.
                        requestPermissions(
                            mContext,
                            arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                            "",
                            "",
                            PassThroughCallback(back)
                        )
                    } else {
                        back.onResult(true)
                    }
                } catch (ex: Exception) {
                    Logger.log("bluetooth error", "invoke:" + ex.message)
                    back.onResult(true)
                }
            } else {
                back.onResult(true)
            }
        }

        /**
         * Asks for CALL_PHONE alone, through requestPermissions, with the phone tip text.
         */
        @JvmStatic
        fun requestCallPhone(mContext: Context, back: ResultCallback) {
            requestPermissions(
                mContext, arrayOf(Manifest.permission.CALL_PHONE),
                "电话权限使用说明", "用于拨打电话等场景", back
            )
        }

        /**
         * From API 30, CAMERA alone is asked for when all-files access is held. Otherwise the tip
         * stays up for two seconds and then MANAGE_EXTERNAL_STORAGE and CAMERA are asked for
         * together. Below API 30, CAMERA and both legacy storage permissions go in one request.
         */
        @JvmStatic
        fun requestCamera(mContext: Context, back: ResultCallback) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    requestPermissions(
                        mContext, arrayOf(Manifest.permission.CAMERA),
                        "相机、存储权限使用说明", "用于拍照、选择图片上传等场景", back
                    )
                } else {
                    // This tip is dismissed in dismissAndRequestCamera, after which
                    // requestPermissions shows a second tip of its own if anything is still
                    // missing.
                    val fragment =
                        LogUtil.showPermissionTip(mContext as Activity, "相机、存储权限使用说明", "用于拍照、选择图片上传等场景")
                    // The no-argument Handler binds to the calling thread's Looper, so this must
                    // run on a thread that has one, such as the main thread.
                    Handler().postDelayed({
                        dismissAndRequestCamera(
                            fragment,
                            mContext,
                            back
                        )
                    }, 2000)
                }
            } else {
                requestPermissions(
                    mContext, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    "相机、存储权限使用说明", "用于拍照、选择图片上传等场景", back
                )
            }
        }

        /**
         * Matches requestCamera from API 30. On API 23 to 29 the storage permissions come before
         * CAMERA in the request, and below API 23 only CAMERA is requested.
         */
        @JvmStatic
        fun requestCameraAndStorage(mContext: Context, back: ResultCallback) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    requestPermissions(
                        mContext, arrayOf(Manifest.permission.CAMERA),
                        "相机、存储权限使用说明", "用于拍照、选择图片上传等场景", back
                    )
                } else {
                    val fragment =
                        LogUtil.showPermissionTip(mContext as Activity, "相机、存储权限使用说明", "用于拍照、选择图片上传等场景")
                    Handler().postDelayed({
                        dismissAndRequestCameraAndStorage(fragment, mContext, back)
                    }, 2000
                    )
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(
                    mContext, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), "相机、存储权限使用说明",
                    "用于拍照、选择图片上传等场景", back
                )
            } else {
                requestPermissions(
                    mContext, arrayOf(Manifest.permission.CAMERA),
                    "相机、存储权限使用说明", "用于拍照、选择图片上传等场景", back
                )
            }
        }

        /**
         * Same shape as requestCamera, with RECORD_AUDIO in place of CAMERA and the microphone tip
         * text.
         */
        @JvmStatic
        fun requestRecordAudio(mContext: Context, back: ResultCallback) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    requestPermissions(
                        mContext, arrayOf(Manifest.permission.RECORD_AUDIO),
                        "麦克风、存储权限使用说明", "用于手机录音以及选择上传等场景", back
                    )
                } else {
                    val fragment =
                        LogUtil.showPermissionTip(mContext as Activity, "麦克风、存储权限使用说明", "用于手机录音以及选择上传等场景")
                    Handler().postDelayed({
                        dismissAndRequestMicrophone(fragment, mContext, back)
                    }, 2000)
                }
            } else {
                requestPermissions(
                    mContext, arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), "麦克风、存储权限使用说明", "用于手机录音以及选择上传等场景", back
                )
            }
        }

        /**
         * Returns true without showing anything when every permission in perm is already granted.
         * Otherwise the tip stays visible while the system prompt runs, and
         * DialogPermissionCallback both dismisses it and reports the result.
         */
        @JvmStatic
        fun requestPermissions(
            mContext: Context, perm: Array<String>, permissionTip: String,
            permissionDesc: String, back: ResultCallback
        ) {
            if (isGranted(mContext, perm)) {
                back.onResult(true)
            } else {
                // The tip is typed as nullable, so every later dismiss goes through a safe call.
                val fragment: DialogFragment? =
                    LogUtil.showPermissionTip(mContext as Activity, permissionTip, permissionDesc)
                XXPermissions.with(mContext).permission(perm)
                    .request(DialogPermissionCallback(fragment, back, mContext))
            }
        }

        /**
         * Alias of requestRecordAudio, with the same permissions and tip.
         */
        @JvmStatic
        fun requestMicrophone(mContext: Context, back: ResultCallback) {
            requestRecordAudio(mContext, back)
        }

        @JvmStatic
        fun requestStorageIfNeeded(mContext: Context, back: ResultCallback) {
            // Below API 23 (permissions granted at install) and from API 30 (where requestStorage
            // would ask for all-files access, which the app's own folders do not need) this reports
            // true at once; requestStorage runs on API 23 to 29.
            if (Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 30) {
                back.onResult(true)
            } else {
                requestStorage(mContext, back)
            }
        }

        /**
         * There are three bands. From API 30, true is reported if all-files access is held;
         * otherwise the tip shows for two seconds before MANAGE_EXTERNAL_STORAGE is requested. API
         * 23 to 29 requests both legacy permissions. Below API 23, true is reported at once.
         */
        @JvmStatic
        fun requestStorage(mContext: Context, back: ResultCallback) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    back.onResult(true)
                } else {
                    val fragment =
                        LogUtil.showPermissionTip(mContext as Activity, "存储权限使用说明", "用于下载、选择图片上传等场景")
                    Handler().postDelayed({ dismissAndRequestStorage(fragment, mContext, back) }, 2000)
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(
                    mContext, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), "存储权限使用说明",
                    "用于下载、选择图片上传等场景", back
                )
            } else {
                back.onResult(true)
            }
        }

        /**
         * Thin wrapper over XXPermissions.isGranted for the whole array.
         */
        @JvmStatic
        fun isGranted(mContext: Context, perm: Array<String>): Boolean {
            return XXPermissions.isGranted(mContext, perm)
        }

        // Names the screens use for the requests above.
        @JvmStatic
        val requester: PermissionRequester get() = this

        /**
         * Alias of isStorageGranted, so it follows the same API 30 split.
         */
        @JvmStatic
        fun hasStoragePermission(mContext: Context): Boolean = isStorageGranted(mContext)

        @JvmStatic
        fun requestStoragePermission(mContext: Context, back: ResultCallback) = requestStorage(mContext, back)

        /** The storage request the picture pickers need. */
        @JvmStatic
        fun request(mContext: Context, back: ResultCallback) = requestStorage(mContext, back)

        /**
         * VERSION_CODES.S is API 31.
         */
        @JvmStatic
        fun isAndroid12Plus(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        }

        /**
         * Runs from the delayed post in requestStorage: it dismisses that tip and then requests
         * MANAGE_EXTERNAL_STORAGE through requestPermissions, which skips the request if the
         * access was granted meanwhile.
         */
        private fun dismissAndRequestStorage(
            fragment: DialogFragment?,
            mContext: Context,
            back: ResultCallback
        ) {
            fragment?.dismiss()
            requestPermissions(
                mContext,
                arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                "存储权限使用说明", "用于下载、选择图片上传等场景", back
            )
        }

        /**
         * Both permissions go in one request, and DialogPermissionCallback reports true only when
         * all are granted, so the microphone alone is not enough.
         */
        private fun dismissAndRequestMicrophone(
            fragment: DialogFragment?,
            mContext: Context,
            back: ResultCallback
        ) {
            fragment?.dismiss()
            requestPermissions(
                mContext, arrayOf(
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
                ),
                "麦克风、存储权限使用说明", "用于手机录音以及选择上传等场景", back
            )
        }

        /**
         * Uses the same permission pair and tip as dismissAndRequestCamera; the two differ only in
         * which public method posts them.
         */
        private fun dismissAndRequestCameraAndStorage(
            fragment: DialogFragment?,
            mContext: Context,
            back: ResultCallback
        ) {
            fragment?.dismiss()
            requestPermissions(
                mContext, arrayOf(
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                "相机、存储权限使用说明", "用于拍照、选择图片上传等场景", back
            )
        }

        private fun dismissAndRequestCamera(
            fragment: DialogFragment?,
            mContext: Context,
            back: ResultCallback
        ) {
            fragment?.dismiss()
            requestPermissions(
                mContext, arrayOf(
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                "相机、存储权限使用说明", "用于拍照、选择图片上传等场景", back
            )
        }

        /**
         * Forwards the boolean unchanged; requestBluetooth passes its caller's callback through
         * it.
         */
        class PassThroughCallback(private val callback: ResultCallback) : ResultCallback {
            override fun onResult(granted: Boolean) {
                callback.onResult(granted)
            }
        }

        /**
         * Adapts XXPermissions' OnPermissionCallback to ResultCallback and keeps the tip fragment,
         * so the tip is closed however the request ends.
         */
        class DialogPermissionCallback(
            private val fragment: DialogFragment?,
            private val back: ResultCallback,
            private val mContext: Context
        ) : OnPermissionCallback {
            /**
             * Opens the XXPermissions settings screen for the given permissions, after closing the
             * tip; the context must be an Activity.
             */
            private fun dismissAndOpenSettings(
                fragment: DialogFragment?,
                mContext: Context,
                permissions: List<String>
            ) {
                fragment?.dismiss()
                XXPermissions.startPermissionActivity(mContext as Activity, permissions)
            }

            /**
             * The tip is dismissed on any grant callback, full or partial.
             */
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                fragment?.dismiss()
                // Only a full grant reports here. A partial grant is also passed to onDenied, which
                // reports false, so callers get one result.
                if (allGranted) {
                    back.onResult(true)
                }
            }

            /**
             * The callback is told of a denial with false, once the tip is dismissed (a caller may
             * finish its screen on false).
             */
            override fun onDenied(permissions: MutableList<String>, neverAskAgain: Boolean) {
                // When the system will no longer show its prompt, the tip stays up for two more
                // seconds. The app's permission settings then open for the denied permissions, and
                // false is reported in the same posted block.
                if (neverAskAgain) {
                    Handler().postDelayed({
                        dismissAndOpenSettings(
                            fragment,
                            mContext,
                            permissions
                        )
                        back.onResult(false)
                    }, 2000)
                } else {
                    // An ordinary denial closes the tip and reports false at once.
                    fragment?.dismiss()
                    back.onResult(false)
                }
            }
        }
    }

    /**
     * Receives true when the caller may continue, false when a request was denied or only partly
     * granted.
     */
    fun interface ResultCallback {
        fun onResult(granted: Boolean)
    }

    /**
     * Sends onResult to onPermissionResult, whose default does nothing, so an implementer
     * overrides only onPermissionResult; one that overrides neither ignores the result.
     */
    interface PermissionCallback2 : ResultCallback {
        fun onPermissionResult(allGranted: Boolean) {}
        override fun onResult(granted: Boolean) = onPermissionResult(granted)
    }

    /**
     * Adds no members to ResultCallback, so it behaves exactly like one.
     */
    interface CameraPermissionCallback : ResultCallback
}
