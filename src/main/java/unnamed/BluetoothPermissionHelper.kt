package unnamed

import android.content.Context

/** Asks for the Bluetooth permission needed to play through a connected headset. */
object BluetoothPermissionHelper {

    interface Callback {
        fun onPermissionResult(granted: Boolean)
    }

    /**
     * Reports true at once when Bluetooth is off, absent or not connected, or before Android 12;
     * otherwise after the user answers the permission request.
     */
    @JvmStatic
    fun request(context: Context, callback: Callback) {
        PermissionHelper.requestBluetooth(context, object : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) = callback.onPermissionResult(granted)
        })
    }
}
