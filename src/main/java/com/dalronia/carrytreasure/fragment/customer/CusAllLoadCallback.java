/*
 * Handles the reply to CusAllFragment's CST-01-1 customer-list request. A non-empty reply is
 * parsed with fastjson. Status "0" with rows moves to the content state and on into fillList, and
 * status "0" with no rows moves to the empty state. Any other status keeps the content state and
 * toasts the server's message. On error, the error state's retry button gets a CusAllRetryListener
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

public class CusAllLoadCallback implements ResponseCallback {
    public final CusAllFragment fragment;
    public final String salesId;

    public CusAllLoadCallback(CusAllFragment activity, String salesid) {
        this.fragment = activity;
        this.salesId = salesid;
    }

    @Override
    public void onSuccess(String response) {
        // An empty reply changes nothing, so the loading state set before the request remains.
        if (!StringUtils.isEmpty(response)) {
            CustomManageInfo customManage = JSON.parseObject(response, CustomManageInfo.class);
            if (customManage.getStatus().equals("0")) {
                List<CustomListInfo> tabcusInfo = customManage.getCustlist();
                List<VipListInfo> tabvipInfo = customManage.getViplist();
                // The screen can still end up empty. populateList drops the row matching custId
                // and switches to the empty state itself when nothing is left, for example when
                // the reply's only row is that customer.
                if (tabcusInfo.size() == 0&&tabvipInfo.size()==0) {
                    // 空
                    CusAllFragment.getStateView(fragment).setViewState(2);
                }else{
                    // 内容
                    CusAllFragment.getStateView(fragment).setViewState(0);
                    CusAllFragment.fillList(fragment, tabcusInfo, tabvipInfo);

                }
            } else {
                CusAllFragment.getStateView(fragment).setViewState(0);
                //自定义Toast
                ToastUtil.INSTANCE.show(customManage.getMsg());
            }
        }
    }

    @Override
    public void onError(String response) {
        // 错误
        CusAllFragment.getStateView(fragment).setViewState(1);
        // getView(1) is the error layout just shown; every error attaches a fresh retry listener
        // that carries this callback's fragment and salesId.
        CusAllFragment.getStateView(fragment).getView(1).findViewById(R.id.retry_button).setOnClickListener(new CusAllRetryListener(this));
        //自定义Toast
        ToastUtil.INSTANCE.show("请检查网络");
    }
}
