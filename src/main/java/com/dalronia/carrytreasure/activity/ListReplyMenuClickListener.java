/*
 * Builds the bottom action sheet for one reply inside a reply list, or starts TransitionActivity
 * when the activity has no user id. The reply is list.get(position) cast to
 * News_detail_param.CurrentCommentsList, and parentPosition marks the enclosing comment. The
 * delete, report, reply and cancel listeners each receive this object, read these fields back from
 * it and then cancel the activity's shared dialog field.
 */
package com.dalronia.carrytreasure.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.bean.News_detail_param;
import com.dalronia.saleshelper.R;

import java.util.List;

import unnamed.LoginUtils;

/**
 * 回复列表的回复点击
 */
public class ListReplyMenuClickListener implements View.OnClickListener {
    public final NewInforDetailsActivity.MyAdapter adapter;
    /**
     * Raw List; each element read here must be a CurrentCommentsList, because every reader casts
     * it.
     */
    public final List list;
    /**
     * Index of the chosen reply within list.
     */
    public final int position;
    /**
     * Passed through unchanged to deleteComment and pinglun.
     */
    public final int parentPosition;


    public ListReplyMenuClickListener(NewInforDetailsActivity.MyAdapter adapter, List list, int position,int parentPosition) {
        this.adapter = adapter;
        this.list = list;
        this.position = position;
        this.parentPosition = parentPosition;
    }

    @Override
    public void onClick(View v) {
        if (LoginUtils.isEmpty(this.adapter.activity.userId)) {
            Intent intent = new Intent(adapter.activity, TransitionActivity.class);
            adapter.activity.startActivity(intent);
        } else {
            View view = LayoutInflater.from(adapter.activity).inflate(R.layout.recomment_dialog, null);
            // Overwrites the activity's dialog field, and the four button listeners cancel
            // whatever it holds when they run.
            adapter.activity.dialog = new AlertDialog.Builder(adapter.activity).create();
            adapter.activity.dialog.show();
            adapter.activity.dialog.setCanceledOnTouchOutside(true);
            // Must follow show(), since AlertDialog sets its own content on first show and would
            // replace this view.
            adapter.activity.dialog.setContentView(view);
            Window window = adapter.activity.dialog.getWindow();
            // Styling runs only when a window exists; it turns the sheet into a dimmed, full-width
            // panel at the bottom.
            if (window != null) {
                window.setBackgroundDrawable(null);
                window.setGravity(Gravity.BOTTOM);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
            }
            TextView cacel = (TextView) view.findViewById(R.id.btn_cacel);
            cacel.setOnClickListener(new ListReplyMenuCancelListener(this));

            LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
            LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);

            ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
            TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
            // Delete is offered only when the reply's userid equals the activity's userId. For
            // example, "42" against "42" gives delete, and "42" against "7" gives report. The
            // reply's userid must be non-null.
            if (((News_detail_param.CurrentCommentsList)list.get(position)).userid.equals(adapter.activity.userId)) {
                iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
                tv_jubao.setText("删除");
                btn_jubao.setOnClickListener(new ListReplyMenuDeleteListener(this));
            } else {
                iv_jubao.setImageResource(R.drawable.news_comment_click_report);
                tv_jubao.setText("举报");
                btn_jubao.setOnClickListener(new ListReplyMenuReportListener(this));
            }

            // This layout has no like button, so only reply, delete-or-report and cancel are
            // wired.
            btn_pinglun.setOnClickListener(new ListReplyMenuReplyListener(this));
        }
    }
}
