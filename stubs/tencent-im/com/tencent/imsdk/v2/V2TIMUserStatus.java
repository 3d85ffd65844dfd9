// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMUserStatus (user online status, added in IM
// SDK 6.x). The served IM SDK 5.1.62 has no such class and never reports user status; the app
// only names it in a listener method.
package com.tencent.imsdk.v2;

public class V2TIMUserStatus {
}
