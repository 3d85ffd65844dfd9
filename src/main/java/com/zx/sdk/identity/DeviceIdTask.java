/*
 * Reads the deviceUniqueId byte property from a MediaDrm instance and Base64-encodes it with no
 * line breaks. The resulting text goes to the callback, or an empty string goes instead if opening
 * or reading fails. On both paths the MediaDrm is freed first, by close() on Android P and later
 * and by release() before that.
 */
package com.zx.sdk.identity;

import android.media.MediaDrm;
import android.os.Build;
import android.util.Base64;

import com.zx.module.base.Callback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdTask implements Runnable {
    public final Callback callback;

    public DeviceIdTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaDrm mediaDrm = null;
        String oaid;
        try {
            // If the device does not support the scheme this UUID names, construction throws,
            // mediaDrm stays null, and control goes to the empty-string path.
            mediaDrm = new MediaDrm(new UUID(-1301668207276963122L, -6645017420763422227L));
            byte[] bytes = mediaDrm.getPropertyByteArray("deviceUniqueId");
            oaid = new String(Base64.encode(bytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            try {
                Logger.error(e);
            } finally {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (mediaDrm != null) {
                            mediaDrm.close();
                        }
                    } else if (mediaDrm != null) {
                        mediaDrm.release();
                    }
                    // Freeing the MediaDrm and this callback share one try that swallows
                    // everything, so if freeing throws, the callback is never made.
                    this.callback.callback("");
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaDrm.close();
            } else {
                mediaDrm.release();
            }
            // As on the failure path, a throw while freeing skips the callback, and nothing is
            // logged for it.
            this.callback.callback(oaid);
        } catch (Throwable ignored) {
        }
    }
}
