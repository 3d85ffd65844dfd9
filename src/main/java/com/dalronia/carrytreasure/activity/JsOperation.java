/*
 * Bridge object that a WebView exposes to page JavaScript. Its annotated methods open links, dial
 * numbers, launch product, home or user-centre screens, and share through ShareUtils. Relative
 * URLs are prefixed with Constant.getBANNERURL(), and a URL counts as absolute when it starts with
 * "http". The share methods route to LoginFastActivity with toNext "banner" when needlogin is "y"
 * in any case. planid is remembered from getPlanid and passed on only by shareto.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.ShareUtils;

/**
 *本地JS处理
 */
public class JsOperation {
    Activity mActivity;
    String   userid;
    Context mContext;
    /**
     * Set only by the second constructor, where it picks which ShareUtils constructor is used.
     */
    boolean isJs=false;
    /**
     * Null until the page calls getPlanid.
     */
    String planid;
    SharedPreferences sharedPreferences;
    ShareUtils shareUtils;

    /**
     * 构造函数
     * @param activity
     */
    public JsOperation(Activity activity,String userkey,Context context) {
        this.mActivity = activity;
        this.userid    = userkey;
        this.mContext=context;
        // This constructor always passes -1 to ShareUtils and reads preferences through the
        // activity, not through the context.
        shareUtils  =new ShareUtils(mContext, -1,mActivity);
        sharedPreferences=mActivity.getSharedPreferences("GetDevice", 0);
    }

    /**
     * 构造函数
     * @param activity
     */
    public JsOperation(Activity activity,String userkey,boolean isjs,Context context) {
        this.mActivity = activity;
        this.mContext      =   context;
        this.userid    = userkey;
        this.isJs=isjs;
        // When isjs is true ShareUtils gets 0; otherwise its two-argument constructor is used.
        // Preferences here come from the context.
        if(isJs){
            shareUtils  =new ShareUtils(mContext, 0,mActivity);
        }else {
            shareUtils  =new ShareUtils(mContext,mActivity);
        }
        sharedPreferences=mContext.getSharedPreferences("GetDevice", 0);
    }

    /**
     * js调用手机打开网页链接
     * @param url
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void openurl(String url){
        String openurls;
        if(url.startsWith("http")){
            openurls=url;
        }else {
            openurls= Constant.getBANNERURL()+url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openurls));
        mActivity.startActivity(intent);
    }

    /**
     * js调用手机拨打指定电话
     * @param mobile
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void call(String mobile){
        // An empty number is ignored. ACTION_DIAL opens the dialer with the number filled in but
        // does not place the call.
        if(!"".equals(mobile)){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
            mActivity.startActivity(intent);
        }
    }

    /**
     * js调用手机拨打顾问电话
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void call(){
        // Reads the stored "usernumber" at call time, so it follows later preference changes, and
        // dials nothing when that number is empty.
        if(!"".equals(sharedPreferences.getString("usernumber",""))){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sharedPreferences.getString("usernumber","")));
            mContext.startActivity(intent);
        }
    }

    /**
     * 打开产品详情
     * @param prodkey
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void openprod(String prodkey){
        // An empty key opens nothing. The key travels under the extra "prodkey".
        if(!"".equals(prodkey)){
            Intent intent = new Intent();
            intent.setClass(mActivity.getApplicationContext(), PrdsDetailActivity.class);
            intent.putExtra("prodkey", prodkey);
            mContext.startActivity(intent);
        }
    }

    /**
     * 分享
     * @param picurl  图片地址
     * @param title         标题
     * @param detail         内容
     * @param desurl         跳转链接
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void shareto(String picurl, String title, String detail, String desurl, String needlogin) {
        Intent ii=new Intent();
        // Any needlogin value other than "y" (case-insensitive) shares at once. Both the link and
        // the picture URL get the banner prefix when they are relative.
        if("y".equalsIgnoreCase(needlogin)){
            ii.setClass(mContext.getApplicationContext(),LoginFastActivity.class);
            ii.putExtra("toNext","banner");
            mContext.startActivity(ii);
        }else {
            if (!desurl.startsWith("http")) {
                desurl = Constant.getBANNERURL() + desurl;
            }
            if (!picurl.startsWith("http")) {
                picurl = Constant.getBANNERURL() + picurl;
            }
            // Passes whatever getPlanid last stored, which may be null.
            shareUtils.setPlanid(planid);
            shareUtils.setShareContent(title, detail, desurl, picurl);//分享的内容
            shareUtils.show();
        }
    }

    /**
     * js 获取用户id函数
     *
     * @return
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String setuserid() {
        // Returns the key given to the constructor; it is not reread from preferences.
        return userid;
    }

    /**
     * js 获取平台来源
     *
     * @return
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String setplatform() {
        return "android";
    }

    /**
     * js 调用，固定返回0
     *
     * @return
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getqrurl() {
        // Always 0.
        return 0;
    }

    /**
     * 打开首页
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void gopsnview(){
        Intent intent=new Intent();
        intent.setClass(mContext.getApplicationContext(), HomePageActivity.class);
        intent.putExtra("flag",3);
        mActivity.startActivity(intent);
        // Finishes the hosting activity after starting the home screen with flag 3.
        mActivity.finish();
    }

    /**
     * 打开个人中心
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void gouserinfoview(){
        Intent intent=new Intent();
        intent.setClass(mContext.getApplicationContext(), UserCenterActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 分享到微信好友
     * @param picurl    图片地址
     * @param title     标题
     * @param detail    内容
     * @param desurl    跳转连接
     */
    @JavascriptInterface
    public void sharetowx(String picurl, String title, String detail, String desurl, String needlogin){
        Intent ii=new Intent();
        if("y".equalsIgnoreCase(needlogin)){
            ii.setClass(mContext.getApplicationContext(),LoginFastActivity.class);
            ii.putExtra("toNext","banner");
            mContext.startActivity(ii);
        }else {
            if (!desurl.startsWith("http")) {
                desurl = Constant.getBANNERURL() + desurl;
            }
            if (!picurl.startsWith("http")) {
                picurl = Constant.getBANNERURL() + picurl;
            }
            // Same URL handling as shareto, but planid is not passed before sharing to this
            // channel.
            shareUtils.setShareContent(title, detail, desurl, picurl);//分享的内容
            shareUtils.sharetowx();
        }
    }

    /**
     * 分享到朋友圈
     * @param picurl    图片地址
     * @param title     标题
     * @param detail    内容
     * @param desurl    跳转连接
     */
    @JavascriptInterface
    public void sharetopyq(String picurl, String title, String detail, String desurl, String needlogin){
        Intent ii=new Intent();
        if("y".equalsIgnoreCase(needlogin)){
            ii.setClass(mContext.getApplicationContext(),LoginFastActivity.class);
            ii.putExtra("toNext","banner");
            mContext.startActivity(ii);
        }else {
            if (!desurl.startsWith("http")) {
                desurl = Constant.getBANNERURL() + desurl;
            }
            if (!picurl.startsWith("http")) {
                picurl = Constant.getBANNERURL() + picurl;
            }
            // Same as sharetowx, but the channel here is sharetopyq.
            shareUtils.setShareContent(title, detail, desurl, picurl);//分享的内容
            shareUtils.sharetopyq();
        }
    }

    /**
     * 分享到qq
     * @param picurl    图片地址
     * @param title     标题
     * @param detail    内容
     * @param desurl    跳转连接
     */
    @JavascriptInterface
    public void sharetoqq(String picurl, String title, String detail, String desurl,String needlogin){
        Intent ii=new Intent();
        if("y".equalsIgnoreCase(needlogin)){
            ii.setClass(mContext.getApplicationContext(),LoginFastActivity.class);
            ii.putExtra("toNext","banner");
            mContext.startActivity(ii);
        }else {
            if (!desurl.startsWith("http")) {
                desurl = Constant.getBANNERURL() + desurl;
            }
            if (!picurl.startsWith("http")) {
                picurl = Constant.getBANNERURL() + picurl;
            }
            // Same as sharetowx, but the channel here is sharetoqq.
            shareUtils.setShareContent(title, detail, desurl, picurl);//分享的内容
            shareUtils.sharetoqq();
        }
    }

    //跳转详情
    @JavascriptInterface
    public void toproddetail(String planid){
        Intent ii=new Intent();
        ii.setClass(mContext.getApplicationContext(),PrdsDetailActivity.class);
        // Uses the extra "planid", whereas openprod sends "prodkey" to the same activity.
        ii.putExtra("planid",planid);
        mContext.startActivity(ii);
    }

    //得到planid
    @JavascriptInterface
    public void getPlanid(String planid){
        // Stored for the next shareto call only.
        this.planid=planid;
    }
}
