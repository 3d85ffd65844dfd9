/*
 * Opens the bottom action sheet for one comment in a list. A user with no id is sent to
 * TransitionActivity, and everyone else gets an AlertDialog that is stored in the activity's
 * dialog field. The sheet's cancel, reply and report-or-delete buttons each get a listener that
 * holds this object. Those listeners read adapter, comments, position and parentPosition from it
 * and cancel that same shared dialog. The second button deletes when the comment's userid equals
 * the current userId and reports otherwise.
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

// 评论操作菜单的Listener
public class CommentMenuListener implements View.OnClickListener {
    public final NewInforDetailsActivity.MyAdapter adapter;
    /**
     * This is a raw list whose entries are cast to News_detail_param.CurrentCommentsList here and
     * in the child listeners, so position must be a valid index into it.
     */
    public final List comments;
    public final int position;
    /**
     * The delete and reply listeners hand this to the activity, while position only indexes
     * comments.
     */
    public final int parentPosition;

    public CommentMenuListener(NewInforDetailsActivity.MyAdapter adapter, List comments, int position, int parentPosition) {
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
            // This replaces whatever dialog the activity held, and every child listener cancels
            // whichever dialog is in this field when it is tapped.
            adapter.activity.dialog = new AlertDialog.Builder(adapter.activity).create();
            adapter.activity.dialog.show();
            adapter.activity.dialog.setCanceledOnTouchOutside(true);
            adapter.activity.dialog.setContentView(dialogView);
            Window window = adapter.activity.dialog.getWindow();
            // When getWindow returns null, the sheet keeps the window's default size and
            // placement.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams params = window.getAttributes();
                // Full width and bottom gravity make the dialog sit as a sheet along the bottom
                // edge of the screen.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
            //关闭弹窗
            TextView resetPsd1 = (TextView) dialogView.findViewById(R.id.btn_cacel);
            // The cancel listener needs only this object to reach adapter.activity.dialog.
            resetPsd1.setOnClickListener(new CancelClickListener(this));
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
                // The selected comment's userid must be non-null for the equals test. A match with
                // the activity's userId turns the button into delete.
                jubaoimg.setImageResource(R.drawable.news_comment_click_delete);
                jubaoTV.setText("删除");
                //删除
                reportAndDelete.setOnClickListener(new DeleteCommentListener(this));
            } else {
                // Every other author gets the report action.
                jubaoimg.setImageResource(R.drawable.news_comment_click_report);
                jubaoTV.setText("举报");
                //举报
                reportAndDelete.setOnClickListener(new ReportCommentListener(this));
            }
            //回复
            reply.setOnClickListener(new ReplyClickListener(this));
        }
    }
}
