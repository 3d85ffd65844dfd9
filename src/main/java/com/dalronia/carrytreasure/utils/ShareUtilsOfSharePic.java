/*
 * Shows a share sheet at the bottom of the screen and passes one stored title, text, link and
 * optional image to the Umeng share SDK. Callers call setShareContent before show, because onClick
 * reads those fields when a platform row is tapped. show inflates the layout, stretches the dialog
 * to the full screen width and registers this object as the click listener for the cancel row and
 * the three platform rows. onClick builds one ShareAction per tap and then cancels the dialog held
 * in builder. Share outcomes go to umShareListener, whose callbacks do nothing.
 */
package com.dalronia.carrytreasure.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.saleshelper.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtilsOfSharePic implements View.OnClickListener{
    private Activity context;
    /**
     * Set by each show call and cancelled by onClick, so show must run before any click reaches
     * onClick.
     */
    private Dialog builder;
    /**
     * Remains null until setShareContent receives a non-empty image string; in that case withMedia
     * is passed null.
     */
    private UMImage image;
    private String title;
    private String shareContent;
    private String targetUrl;

    public ShareUtilsOfSharePic(Activity context){
        this.context = context;
    }

    //分享的类型，文本
    public void setShareContent(String title,String shareContent,String targetUrl,String shareImage){
        // Only a non-empty string replaces image, so an empty one keeps any image from an earlier
        // call. A null argument still reaches the UMImage constructor, because "".equals(null) is
        // false.
        if(!"".equals(shareImage)) {
            image = new UMImage(context, shareImage);
        }
        this.title=title;
        this.shareContent=shareContent;
        this.targetUrl=targetUrl;
    }


    /*显示dialog
     * 
     * */
    public void show(){
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        // The content is set only after show. show creates the AlertDialog and installs its own
        // layout, which would replace a view set earlier.
        builder=new AlertDialog.Builder(context).create();
        builder.show();
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(view);

        Window window = builder.getWindow();
        // Set gravity for the window
        window.setGravity(Gravity.BOTTOM);
        // Dims the activity behind the sheet so the sheet stands out.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager wm = builder.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        android.view.WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
        // The width is the display's full pixel width, for example 1080 on a 1080-pixel-wide
        // screen, so the sheet spans edge to edge. The height is left as the window already has
        // it.
        lp.width = dm.widthPixels; // 设置宽度
        // Gravity is set again on this attributes object because setAttributes below writes the
        // whole object back to the window.
        lp.gravity=Gravity.BOTTOM;

        builder.getWindow().setAttributes(lp);


        //获取控件，设置监听
        TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
        LinearLayout btn_wechat = (LinearLayout) view.findViewById(R.id.btn_wechat);
        LinearLayout btn_circle = (LinearLayout) view.findViewById(R.id.btn_circle);
        LinearLayout btn_qq = (LinearLayout) view.findViewById(R.id.btn_qq);
        // All four rows share this one listener, and onClick tells them apart by view id.
        btn_cacel.setOnClickListener(this);
        btn_wechat.setOnClickListener(this);
        btn_circle.setOnClickListener(this);
        btn_qq.setOnClickListener(this);

    }

    public void onClick(View v) {
        // An id outside these four cases falls through the switch and does nothing.
        switch(v.getId()){
            case R.id.btn_cacel:
                builder.cancel();
                break;

            case R.id.btn_wechat:
                // The three platform branches differ only in the SHARE_MEDIA value. The dialog is
                // cancelled as soon as share() is called, without waiting for umShareListener.
                new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withTitle(title).withText(shareContent).withTargetUrl(targetUrl)
                        .withMedia(image).share();
                builder.cancel();
                break;

            case R.id.btn_circle:
                new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withTitle(title).withText(shareContent).withTargetUrl(targetUrl)
                        .withMedia(image).share();
                builder.cancel();
                break;

            case R.id.btn_qq:
                new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withTitle(title).withText(shareContent).withTargetUrl(targetUrl)
                        .withMedia(image).share();
                builder.cancel();
                break;
        }
    }

    /**
     * Receives the SDK's success, error and cancel callbacks. All three bodies are empty, so the
     * user gets no report of the outcome.
     */
    UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
