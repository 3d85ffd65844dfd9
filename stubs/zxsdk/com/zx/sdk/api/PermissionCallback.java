// Stand-in for the ZX device-ID SDK's com.zx.sdk.api.PermissionCallback (not served by any
// registry here): the user's answer to the ID authorization, as the app's identity tasks report it.
package com.zx.sdk.api;

public interface PermissionCallback {
    void onAuthorized();

    void onUnauthorized();
}
