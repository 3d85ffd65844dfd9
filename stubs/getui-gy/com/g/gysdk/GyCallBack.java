// Stand-in for the Getui one-tap login SDK's com.g.gysdk.GyCallBack (result callback).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
