package com.dalronia.carrytreasure.dev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Tencent LiteAV SDK's native library (its live stream player) does not load in the host JVM
 * (named in robolectric.properties, so every test has it). A live stream start is refused (-1, a
 * start that failed: the SDK's V2TXLivePlayer then force-stops the player), and there is no sound
 * to mute and nothing playing to stop.
 */
@Implements(className = "com.tencent.rtmp.TXLivePlayer", isInAndroidSdk = false)
public class NoLiveNativeLibrary {
    @Implementation
    protected int startPlay(String playUrl, int playType) {
        return -1;
    }

    @Implementation
    protected void setMute(boolean mute) {
    }

    @Implementation
    protected int stopPlay(boolean clearLastFrame) {
        return 0;
    }
}
