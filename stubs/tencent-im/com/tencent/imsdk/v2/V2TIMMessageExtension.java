// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMMessageExtension (message extension
// key/value, added in IM SDK 7.x). The served IM SDK 5.1.62 has no such class and never reports
// extensions; the app only names it in a listener method.
package com.tencent.imsdk.v2;

public class V2TIMMessageExtension {
}
