// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (share/login platforms).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    EMAIL
}
