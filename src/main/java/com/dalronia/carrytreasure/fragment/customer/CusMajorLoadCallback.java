/*
 * Handles the reply to CusMajorFragment's CST-01-1 request. A non-empty reply is parsed with
 * fastjson. Status "0" goes to the empty state when both lists are empty, and otherwise to the
 * content state and then fillList. Any other status shows the content state and toasts the server
 * message. On error, the error state is shown and its retry button gets a CusMajorRetryListener
 * built from this callback.
 */
package com.dalronia.carrytreasure.fragment.customer;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.saleshelper.R;

import java.util.List;

import unnamed.ToastUtil;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

public class CusMajorLoadCallback implements ResponseCallback {
    public final CusMajorFragment fragment;
    public final String salesId;

    public CusMajorLoadCallback(CusMajorFragment activity, String salesid) {
        this.fragment = activity;
        this.salesId = salesid;
    }

    @Override
    public void onSuccess(String response) {
        // An empty reply leaves the loading state as it is.
        if (!StringUtils.isEmpty(response)) {
            CustomManageInfo customManage = JSON.parseObject(response, CustomManageInfo.class);
            if (customManage.getStatus().equals("0")) {
                List<CustomListInfo> tabcusInfo = customManage.getCustlist();
                List<VipListInfo> tabvipInfo = customManage.getViplist();
                // Both lists are checked here, but populateList reads only the VIP list. A reply
                // with three ordinary customers and no VIPs passes this check, then populateList
                // switches to the empty state.
                if (tabcusInfo.size() == 0&&tabvipInfo.size()==0) {
                    // 空
                    CusMajorFragment.getStateView(fragment).setViewState(2);
                }else{
                    // 内容
                    CusMajorFragment.getStateView(fragment).setViewState(0);
                    CusMajorFragment.fillList(fragment, tabcusInfo, tabvipInfo);

                }
            } else {
                CusMajorFragment.getStateView(fragment).setViewState(0);
                //自定义Toast
                ToastUtil.INSTANCE.show(customManage.getMsg());
            }
        }
    }

    @Override
    public void onError(String response) {
        // 错误
        CusMajorFragment.getStateView(fragment).setViewState(1);
        // Each error attaches a new retry listener to the button inside the error layout, carrying
        // this callback's fragment and salesId.
        CusMajorFragment.getStateView(fragment).getView(1).findViewById(R.id.retry_button).setOnClickListener(new CusMajorRetryListener(this));
        //自定义Toast
        ToastUtil.INSTANCE.show("请检查网络");
    }
}
