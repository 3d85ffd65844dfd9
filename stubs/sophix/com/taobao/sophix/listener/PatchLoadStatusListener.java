// Stand-in for Aliyun Sophix's patch load status callback (com.taobao.sophix.listener).
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
