// Stand-in for Huawei AGConnect's com.huawei.agconnect.core.service.auth.TokenSnapshot (a snapshot
// of the signed-in user's token). The app only names the type in its TokenListener; no AGConnect
// service runs here, so none is ever created.
package com.huawei.agconnect.core.service.auth;

public class TokenSnapshot {
}
