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

    /**
     * A group or C2C conversation (V2TIMManager.sendGroupTextMessage opens one): no native
     * conversation handle (0, which the SDK's Conversation.delete() takes as none). Its sendMessage
     * then stops at the SDK's own readyCheck, which with no IM user logged in calls the sender's
     * onError with 6014 "user not logged in", as on a device.
     */
    @Implements(className = "com.tencent.imsdk.conversation.Conversation", isInAndroidSdk = false)
    public static class NoConversation {
        @Implementation
        protected static long nativeGetConversation(int type, String peer) {
            return 0L;
        }
    }
}
