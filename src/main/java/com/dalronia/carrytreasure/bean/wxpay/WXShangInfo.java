/*
 * Holds a payment order's fields as public strings with no accessors; callers read and set them
 * directly.
 */
package com.dalronia.carrytreasure.bean.wxpay;

import com.dalronia.carrytreasure.bean.BaseInfo;

public class WXShangInfo extends BaseInfo {
	public String appid;
	public String noncestr;
	public String orderid;  //订单id
	public String partnerid;  //商户号
	public String prepayid ;  //预付款号
	public String sign;  //签名
	public String timestamp;  //时间戳
}
