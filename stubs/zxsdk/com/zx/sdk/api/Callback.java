// Stand-in for the ZX device-ID SDK's com.zx.sdk.api.Callback (not served by any registry here):
// only what the app's com.zx.sdk.identity tasks call.
package com.zx.sdk.api;

public interface Callback {
    void onFailed(int code, String message);
}
