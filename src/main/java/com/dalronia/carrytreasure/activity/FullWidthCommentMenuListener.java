/*
 * Opens the same bottom action sheet as CommentMenuListener for one comment in a list. The
 * difference is that its width is set to the display's pixel width, read from DisplayMetrics. A
 * user with no id goes to TransitionActivity. Otherwise the new AlertDialog is stored in the
 * activity's dialog field, and three FullWidth listeners holding this object share it. Each of
 * them reads adapter, comments, position and parentPosition from this object. The second button
 * deletes the comment when its userid equals the current userId and reports it otherwise.
 */
package com.dalronia.carrytreasure.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.DisplayMetrics;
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

// 评论操作菜单的Listener
public class FullWidthCommentMenuListener implements View.OnClickListener {
    public final NewInforDetailsActivity.MyAdapter adapter;
    /**
     * This is a raw list, and each entry is cast to News_detail_param.CurrentCommentsList, so
     * position must index into it.
     */
    public final List comments;
    public final int position;
    /**
     * Reply and delete hand this index to the activity, while position only selects the entry in
     * comments.
     */
    public final int parentPosition;

    public FullWidthCommentMenuListener(NewInforDetailsActivity.MyAdapter adapter, List comments, int position, int parentPosition) {
        this.adapter = adapter;
        this.comments = comments;
        this.position = position;
        this.parentPosition = parentPosition;
    }

    @Override
    public void onClick(View v) {
        //判断如果用户没有登录则跳转到"还没有登录的提示页"
        if (LoginUtils.isEmpty(adapter.activity.userId)) {
            Intent intent = new Intent(adapter.activity, TransitionActivity.class);
            adapter.activity.startActivity(intent);
        } else {
            View dialogView = LayoutInflater.from(adapter.activity).inflate(R.layout.recomment_dialog, null);
            // This replaces any dialog the activity already held, and the child listeners cancel
            // whatever dialog this field holds when they are tapped.
            adapter.activity.dialog = new AlertDialog.Builder(adapter.activity).create();
            adapter.activity.dialog.show();
            adapter.activity.dialog.setCanceledOnTouchOutside(true);
            adapter.activity.dialog.setContentView(dialogView);
            Window window = adapter.activity.dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager m = adapter.activity.dialog.getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();  //获取屏幕分辨率
            // This fills dm from the default display, so widthPixels holds the display width, for
            // example 1080 on a 1080 by 1920 display.
            m.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = adapter.activity.dialog.getWindow().getAttributes();
            // This is an explicit pixel width, where CommentMenuListener uses MATCH_PARENT.
            params.width = dm.widthPixels;  //宽度设为屏幕宽度
            params.gravity = Gravity.BOTTOM;
            adapter.activity.dialog.getWindow().setAttributes(params);
            //关闭弹窗
            TextView resetPsd1 = (TextView) dialogView.findViewById(R.id.btn_cacel);
            // Each child listener receives this object, and through it the adapter, the list and
            // both indexes.
            resetPsd1.setOnClickListener(new FullWidthCancelClickListener(this));
            //回复
            LinearLayout reply = (LinearLayout) dialogView.findViewById(R.id.btn_pinglun);
            //判断举报或者删除
            LinearLayout reportAndDelete = (LinearLayout) dialogView.findViewById(R.id.btn_jubao);
            //举报或者删除图片
            ImageView jubaoimg = (ImageView) dialogView.findViewById(R.id.iv_jubao);
            //举报或者删除文字
            TextView jubaoTV = (TextView) dialogView.findViewById(R.id.tv_jubao);
            //自己的评论显示删除，否则显示举报
            if (((News_detail_param.CurrentCommentsList) comments.get(position)).userid.equals(adapter.activity.userId)) {
                // The comment's userid must be non-null for equals, and a match with the
                // activity's userId makes the button a delete.
                jubaoimg.setImageResource(R.drawable.news_comment_click_delete);
                jubaoTV.setText("删除");
                //删除
                reportAndDelete.setOnClickListener(new FullWidthDeleteCommentListener(this));
            } else {
                // Every other author gets the report action.
                jubaoimg.setImageResource(R.drawable.news_comment_click_report);
                jubaoTV.setText("举报");
                //举报
                reportAndDelete.setOnClickListener(new FullWidthReportCommentListener(this));
            }
            //回复
            reply.setOnClickListener(new FullWidthReplyClickListener(this));
        }
    }
}
