// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback (not served by any registry
// here): the result of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all of the permissions are granted; allGranted when every one is. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** These permissions are not granted; neverAskAgain when asking again cannot help. */
    default void onDenied(List<String> permissions, boolean neverAskAgain) {
    }
}
