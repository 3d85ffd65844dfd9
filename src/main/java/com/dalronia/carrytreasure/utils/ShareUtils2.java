/*
 * Shows the same bottom share sheet for an Activity and sends title, text, link and image to
 * WeChat, WeChat Moments or QQ through Umeng ShareAction. The target string set by setTarget
 * drives both the sharing and the success handling. A null target means a YulanActivity, which
 * gets requestShare on success. "greetingcard" in any case means a GreetingCardDetailActivity: it
 * is asked to save before each share, and on success to delete its file, check the customer and
 * record the share. setTarget must be called before setShareContent, because target also decides
 * how the image string is read.
 */
package com.dalronia.carrytreasure.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.GreetingCardDetailActivity;
import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.saleshelper.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Description :分享工具
 */

public class ShareUtils2 implements View.OnClickListener {
	private Dialog builder;
	private Activity context;
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage image;
	/**
	 * Null or a mode name; only null and "greetingcard" change behavior here, and any other value
	 * gets no success action.
	 */
	private String target;
	
    /**
     * Only onResult acts; errors and cancels are ignored.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        	// With no target, context must be a YulanActivity.
        	if (target == null) {
        		((YulanActivity) context).requestShare(platform.toString());
        	} else if (target != null && "greetingcard".equalsIgnoreCase(target)) {
        		// Any exception from deleteFile is swallowed so judgeCustomer and requestRecord
        		// still run.
        		try {
					((GreetingCardDetailActivity) context).deleteFile();
				} catch (Exception e) {
				}
        		((GreetingCardDetailActivity) context).judgeCustomer();
				((GreetingCardDetailActivity) context).requestRecord();
        	}
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
    
    public ShareUtils2(Activity context) {
        this.context = context; 
	}
    
    public void setTarget(String target) {
		this.target = target;
	}
    
    /**
     * The image source depends on target at call time: with no target the string goes to UMImage
     * as is, otherwise it is read as a local file path and decoded into a Bitmap. An empty string
     * leaves image unchanged.
     */
    public void setShareContent(String title, String shareContent, String targetUrl, String shareImage) {
		if(!"".equals(shareImage)){
			if (target == null) {
				image = new UMImage(context, shareImage);
			} else {
				image = new UMImage(context, BitmapFactory.decodeFile(shareImage));
			}
		}
		this.title = title;
		this.shareContent = shareContent;
		this.targetUrl = targetUrl;
	}

	public void show() {
		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog,
				null);

		// Shown first so the window exists; setContentView then replaces the alert's layout with
		// share_dialog.
		builder = new AlertDialog.Builder(context).create();
		builder.show();
		builder.setCanceledOnTouchOutside(true); // Sets whether this dialog is
													// canceled
													// when touched outside the
													// window's
													// bounds. If setting to
													// true, the dialog is set
													// to be
													// canceled by default.
		builder.setContentView(view);

		Window window = builder.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager windowManager = builder.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
		// Full display width, anchored to the bottom edge.
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;

		builder.getWindow().setAttributes(lp);

		TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
		LinearLayout btn_wechat = (LinearLayout) view.findViewById(R.id.btn_wechat);
		LinearLayout btn_circle = (LinearLayout) view.findViewById(R.id.btn_circle);
		LinearLayout btn_qq = (LinearLayout) view.findViewById(R.id.btn_qq);

		btn_cacel.setOnClickListener(this);
		btn_wechat.setOnClickListener(this);
		btn_circle.setOnClickListener(this);
		btn_qq.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cacel:
			// cancel closes the sheet the same way a touch outside it does.
			builder.cancel();
			break;
		case R.id.btn_wechat: {
			// For greeting cards, requestSave runs on the activity before the share starts; the
			// same check repeats on all three platform buttons.
			if (target != null && "greetingcard".equalsIgnoreCase(target)) {
				((GreetingCardDetailActivity) context).requestSave();
			}
			// Shares from the Activity itself, and the sheet is cancelled right after; the outcome
			// arrives later in umShareListener.
			new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
	                .setCallback(umShareListener)
	                .withTitle(title)
	                .withText(shareContent)
	                .withTargetUrl(targetUrl)
	                .withMedia(image)
	                .share();
			builder.cancel();
		}
			break;
		case R.id.btn_circle: {
			if (target != null && "greetingcard".equalsIgnoreCase(target)) {
				((GreetingCardDetailActivity) context).requestSave();
			}
			new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
	                .setCallback(umShareListener)
	                .withTitle(title)
	                .withText(shareContent)
	                .withTargetUrl(targetUrl)
	                .withMedia(image)
	                .share();
			builder.cancel();
		}
			break;
		case R.id.btn_qq:
			if (target != null && "greetingcard".equalsIgnoreCase(target)) {
				((GreetingCardDetailActivity) context).requestSave();
			}
			new ShareAction(context).setPlatform(SHARE_MEDIA.QQ)
					.setCallback(umShareListener)
	                .withTitle(title)
	                .withText(shareContent)
					.withTargetUrl(targetUrl)
					.withMedia(image)
					.share();
			builder.cancel();
			break;
		}
	}
}
