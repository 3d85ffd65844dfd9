/*
 * Empty subclass of the Umeng WeChat callback activity, inheriting all behaviour.
 */
package com.dalronia.carrytreasure.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
