/*
 * Opens the action sheet for a top-level comment row, or starts TransitionActivity instead when
 * the activity has no user id. The sheet is an AlertDialog kept in the activity's shared dialog
 * field. Each button listener built here receives this object, so it can reach the adapter,
 * comment, position and view holder through it. The label of the last button depends on whether
 * the comment belongs to the current user.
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

import unnamed.LoginUtils;

public class CommentMenuClickListener implements View.OnClickListener {
    /**
     * Gives access to the owning activity, its userId and its shared dialog field.
     */
    public final NewInforDetailsActivity.MyAdapter adapter;
    public final News_detail_param.Commentlist commentlist;
    public final int position;
    /**
     * Row holder whose isLiked flag sets the like label when the sheet opens.
     */
    public final NewInforDetailsActivity.MyAdapter.MyViewHolder holder;

    public CommentMenuClickListener(NewInforDetailsActivity.MyAdapter adapter,
                             News_detail_param.Commentlist commentlist,
                             int position,
                             NewInforDetailsActivity.MyAdapter.MyViewHolder holder) {
        this.adapter = adapter;
        this.commentlist = commentlist;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // With an empty user id no menu is built; the login transition screen opens instead.
        if(LoginUtils.isEmpty(adapter.activity.userId)){
            Intent intent = new Intent(adapter.activity, TransitionActivity.class);
            adapter.activity.startActivity(intent);
        }else{
            View view = LayoutInflater.from(adapter.activity).inflate(R.layout.comment_dialog,null);
            // Replaces whatever the activity's dialog field held, so later code reaching
            // activity.dialog acts on this newest sheet.
            adapter.activity.dialog = new AlertDialog.Builder(adapter.activity).create();
            adapter.activity.dialog.show();
            adapter.activity.dialog.setCanceledOnTouchOutside(true);
            // The custom view is set after show() because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            adapter.activity.dialog.setContentView(view);
            Window window = adapter.activity.dialog.getWindow();
            // getWindow may return null, and then the styling is skipped and the dialog keeps its
            // default look.
            if(window!=null){
                // With no background, MATCH_PARENT width and bottom gravity, the sheet spans the
                // foot of the screen while the rest is dimmed.
                window.setBackgroundDrawable(null);
                window.setGravity(Gravity.BOTTOM);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
            }
            TextView cacel = (TextView) view.findViewById(R.id.btn_cacel);
            cacel.setOnClickListener(new CommentRowCancelClickListener(this));
            LinearLayout btn_dianzan = (LinearLayout) view.findViewById(R.id.btn_dianzan);
            LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
            LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
            ImageView iv_jubao=(ImageView)view.findViewById(R.id.iv_jubao);
            TextView tv_jubao=(TextView)view.findViewById(R.id.tv_jubao);
            // The comment's own author gets the delete icon and label, and anyone else gets
            // report. commentlist.userid must be non-null, since equals is called on it.
            if(commentlist.userid.equals(adapter.activity.userId)){
                iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
                tv_jubao.setText("删除");
                btn_jubao.setOnClickListener(new CommentRowDeleteListener(this));
            }else{
                iv_jubao.setImageResource(R.drawable.news_comment_click_report);
                tv_jubao.setText("举报");
                btn_jubao.setOnClickListener(new CommentRowReportListener(this));
            }
            TextView tv_dianzan=(TextView)view.findViewById(R.id.tv_dianzan);
            // The label reflects holder.isLiked at the moment the sheet opens. tv_dianzan is
            // handed to the like listener along with this object.
            if(holder.isLiked){
                tv_dianzan.setText("已赞");
            }else{
                tv_dianzan.setText("点赞");
            }
            btn_dianzan.setOnClickListener(new CommentLikeClickListener(this, tv_dianzan));
            btn_pinglun.setOnClickListener(new CommentRowReplyClickListener(this));
        }
    }
}
