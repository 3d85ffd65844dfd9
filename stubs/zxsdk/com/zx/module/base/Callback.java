// Stand-in for the ZX SDK's com.zx.module.base.Callback (not served by any registry here): hands a
// value (e.g. the device id) to the caller.
package com.zx.module.base;

public interface Callback {
    void callback(String value);
}
