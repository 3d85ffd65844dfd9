// Stand-in for the ZX device-ID SDK's com.zx.sdk.api.SAIDCallback (not served by any registry
// here): only what the app's com.zx.sdk.identity tasks call.
package com.zx.sdk.api;

public interface SAIDCallback {
    void onFailed(int code, String message);
}
