// Part of the Umeng share stand-in (com.umeng.socialize): the error handed to share/auth
// listeners when the target platform's client app is not installed (always the case here).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformNotInstalledException extends Exception {
    public PlatformNotInstalledException(SHARE_MEDIA platform) {
        super("client of " + platform + " is not installed");
    }
}
