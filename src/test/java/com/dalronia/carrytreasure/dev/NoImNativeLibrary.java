package com.dalronia.carrytreasure.dev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Tencent IM SDK's native library does not load in the host JVM (named in
 * robolectric.properties, so every test has it). The app never signed in to IM here, so the SDK
 * reports no IM user (what it reports before any IM login), and the log-out paths'
 * ImFacade.logoutIm() finds no one to log out.
 */
@Implements(className = "com.tencent.imsdk.manager.NativeManager", isInAndroidSdk = false)
public class NoImNativeLibrary {
    @Implementation
    protected static String nativeGetIdentifier() {
        return "";
    }
}
