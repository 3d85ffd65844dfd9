// Stand-in for the Getui one-tap login SDK's com.g.gysdk.GYResponse: the result handed to a
// GyCallBack. msg carries JSON text, as the app parses it (data.token on success, errorCode on
// failure).
package com.g.gysdk;

import org.json.JSONException;
import org.json.JSONObject;

public class GYResponse {
    /** Code of the only answer this stand-in gives: one-tap login is not available here. */
    public static final int CODE_NOT_AVAILABLE = -1;

    private final int code;
    private final boolean success;
    private final String gyuid;
    private final String msg;

    public GYResponse(int code, boolean success, String gyuid, String msg) {
        this.code = code;
        this.success = success;
        this.gyuid = gyuid;
        this.msg = msg;
    }

    /** The failure every call reports: no operator pre-login can be made on this device. */
    static GYResponse notAvailable(String what) {
        String msg;
        try {
            msg = new JSONObject()
                    .put("errorCode", String.valueOf(CODE_NOT_AVAILABLE))
                    .put("errorMsg", what + ": one-tap login is not available")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GYResponse(CODE_NOT_AVAILABLE, false, null, msg);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getGyuid() {
        return gyuid;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GYResponse{code=" + code + ", success=" + success + ", gyuid=" + gyuid + ", msg=" + msg + "}";
    }
}
