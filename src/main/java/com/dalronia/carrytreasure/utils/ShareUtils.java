/*
 * Shows a bottom share sheet with WeChat, WeChat Moments and QQ buttons and sends the configured
 * title, text, link and image through Umeng ShareAction to the chosen platform. Callers pick a
 * constructor and call setShareContent. They then either call show() and let onClick handle the
 * tap, or call sharetowx, sharetoqq or sharetopyq directly. The isJs mode and activityname decide
 * what surrounds a share. Mode -2 calls NewsDetailActivity.deleteNum before sharing from the
 * sheet. On success, mode 1 reports to CardCenterActivity or YulanActivity, and mode 0 reports to
 * PointsActivity.
 */
package com.dalronia.carrytreasure.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.CardCenterActivity;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
import com.dalronia.carrytreasure.activity.PointsActivity;
import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.saleshelper.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Description :分享工具
 */

public class ShareUtils implements View.OnClickListener {
	private Dialog builder;
	private Context context;
	private boolean isYulan;
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage image;
	/**
	 * Cleared by onError and onCancel; getisShare reports it.
	 */
	private boolean isShare = false;
	String from = "";
	String activityname = "";
	ProgressDialog dialog;
	/**
	 * Mode flag, 1 by default. Values 1 and 0 pick the success action in umShareListener, and -2
	 * makes each sheet button call deleteNum first; any other value does neither.
	 */
	int isJs = 1;
	String planid;



	/**
	 * Success handler shared by every share this instance starts; its casts require context to be
	 * the activity type the mode names.
	 */
	UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// isJs 1 reports success to an activity chosen by activityname; isJs 0 instead calls
			// postShare("Y", planid) on a PointsActivity context, so setPlanid should run before
			// sharing.
			if (isJs == 1) {
				// With activityname "card", context must be a CardCenterActivity; any other name
				// reports through the static YulanActivity.initShare with "Y" and the platform
				// name.
				if (!"".equals(activityname) && "card".equals(activityname)) {
					((CardCenterActivity) context).requestShare(platform.toString());
				}else{
					YulanActivity.initShare("Y",platform.toString());
				}
			}else if(isJs == 0){
				((PointsActivity) context).postShare("Y",planid);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			isShare = false;

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			isShare = false;
		}
	};



    /**
     * Sets activityname, which onResult compares with "card"; the from field is left unchanged.
     */
    public void setStringValue(String from) {
        this.activityname = from;
    }

    public boolean getisShare() {
        return isShare;
    }

    Activity activity;

    /**
     * Sets the mode flag; the other constructors keep the default of 1.
     */
    public ShareUtils(Context context, int isJs,Activity activity) {
        this.context = context;
        this.isJs = isJs;
        this.activity=activity;

    }

	public ShareUtils(Context context, Activity activity) {
		this.context = context;
		this.activity=activity;
	}

	public ShareUtils(Context context, String from,Activity activity) {
		this.context = context;
		this.from = from;
        this.activity=activity;
	}

	/**
	 * This constructor takes activity from context when context is an Activity.
	 */
	public ShareUtils(Context context, boolean isYulan) {
		this.context = context;
		this.isYulan = isYulan;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

    /**
     * Plan id passed to postShare when isJs is 0.
     */
    public void setPlanid(String planid) {
        this.planid = planid;
    }

    /**
     * An empty shareImage leaves image as it was, null on a new instance; any other value, null
     * included, is passed to UMImage as is.
     */
    public void setShareContent(String title, String shareContent, String targetUrl, String shareImage) {
		if(!"".equals(shareImage)){
			image = new UMImage(context, shareImage);
		}
		this.title = title;
		this.shareContent = shareContent;
		this.targetUrl = targetUrl;
	}

	public void show() {

		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog,
				null);

		Activity act = activity;
		if (act.getParent() != null) {
			act = act.getParent();
		}
		// show() runs first so the AlertDialog window exists; setContentView afterwards replaces
		// the alert's own layout with share_dialog.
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

		WindowManager windowManager = window.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the dialog to the display width, e.g. 1080 px on a 1080-pixel-wide screen, and
		// pins it to the bottom edge.
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;

		builder.getWindow().setAttributes(lp);

		TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
		LinearLayout btn_wechat = (LinearLayout) view
				.findViewById(R.id.btn_wechat);
		LinearLayout btn_circle = (LinearLayout) view
				.findViewById(R.id.btn_circle);
		LinearLayout btn_qq = (LinearLayout) view.findViewById(R.id.btn_qq);

		// All four views route to onClick, which tells them apart by view id.
		btn_cacel.setOnClickListener(this);
		btn_wechat.setOnClickListener(this);
		btn_circle.setOnClickListener(this);
		btn_qq.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cacel:
			builder.dismiss();
			break;
		case R.id.btn_wechat: {
			// In mode -2, deleteNum is called on the activity, which must then be a
			// NewsDetailActivity, before the share starts.
			if (-2 == isJs) {
				((NewsDetailActivity) activity).deleteNum();
			}
			// The share starts before the sheet is dismissed; umShareListener receives the outcome
			// later.
			new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(title).withText(shareContent).withTargetUrl(targetUrl).withMedia(image).share();
			builder.dismiss();
		}
			break;
		case R.id.btn_circle: {
			if (-2 == isJs) {
				((NewsDetailActivity) activity).deleteNum();
			}
			new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withTitle(title).withText(shareContent).withTargetUrl(targetUrl).withMedia(image).share();
			builder.dismiss();
		}
			break;
		case R.id.btn_qq:
			if (-2 == isJs) {
				((NewsDetailActivity) activity).deleteNum();
			}
			new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(title).withText(shareContent).withTargetUrl(targetUrl).withMedia(image).share();
			builder.dismiss();
			break;
		}
	}


    /**
     * Shares straight to WeChat without the sheet or the deleteNum step, using the content from
     * setShareContent.
     */
    public void sharetowx() {
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(title).withText(shareContent).withTargetUrl(targetUrl).withMedia(image).share();

    }

	public void sharetoqq() {
		new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(title).withText(shareContent).withTargetUrl(targetUrl).withMedia(image).share();
	}

	public void sharetopyq() {
		new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withTitle(title).withText(shareContent).withTargetUrl(targetUrl).withMedia(image).share();

	}

}
