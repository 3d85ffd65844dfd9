/*
 * Binds live-course reviews into rows showing the avatar, name, time, star score, text, tag and
 * source course. Each bind sets every optional field both shown and hidden, because holders are
 * reused and would otherwise keep a previous review's state. The list can be replaced whole with
 * setComments or extended page by page with addComments, and both redraw all rows.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.bean.zhibo.LiveCommentBean;
import com.dalronia.carrytreasure.view.StarBarView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtil;
import unnamed.ImageLoader;
import unnamed.StringUtils;

/**
 * 直播评价适配器
 */

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.MyViewHolder>{
    public Context context;
    public List<LiveCommentBean.EvaluateList> comments = new ArrayList<>();
    public LiveCommentAdapter(Context context) {
        this.context = context;
    }
    /**
     * Looks up the row's child views by id once, so binding does no view lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public CircleImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView titleText;
        public StarBarView starBar;
        public TextView sourceText;

        public MyViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.head_icon);
            nameText = view.findViewById(R.id.nickname_tv);
            timeText = view.findViewById(R.id.time);
            contentText = view.findViewById(R.id.comment);
            titleText = view.findViewById(R.id.comment_tag);
            starBar = view.findViewById(R.id.star_bar);
            sourceText = view.findViewById(R.id.series_from);
        }
    }

    public void setComments(List<LiveCommentBean.EvaluateList> comments) {
        // Keeps the caller's list object itself, so a later addComments appends into that same
        // list.
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of reviews to whatever list is current and rebinds every row.
     */
    public void addComments(List<LiveCommentBean.EvaluateList> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        LiveCommentBean.EvaluateList item = comments.get(position);
        //图片
        ImageLoader.loadImage(item.personpic,R.drawable.user_card_head,holder.avatar);
        holder.nameText.setText(item.personname);
        //时间
        if(!StringUtils.isEmptyOrNull(item.evaluatetime)){
            holder.timeText.setVisibility(View.VISIBLE);
            // DateUtil.formatTime turns the raw time string into the displayed text.
            String str = DateUtil.formatTime(item.evaluatetime);
            holder.timeText.setText(str);
        }else {
            holder.timeText.setVisibility(View.INVISIBLE);
        }

        //五角星
        holder.starBar.setStarMark(Float.parseFloat(item.score));
        holder.starBar.setIsTouch(false);
        //评论内容
        if(!StringUtils.isEmptyOrNull(item.content)){
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(item.content);
        }else {
            holder.contentText.setVisibility(View.GONE);
        }

        //评价标签
        if(!StringUtils.isEmptyOrNull(item.title)){
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.title);
        }else {
            holder.titleText.setVisibility(View.GONE);
        }

        //评论来源
        if(!StringUtils.isEmptyOrNull(item.livetitle)){
            holder.sourceText.setVisibility(View.VISIBLE);
            // For a course titled X the line reads 来自 《X》, naming the course the review came from.
            String text = "来自 《" + item.livetitle + "》";
            holder.sourceText.setText(text);
        }else {
            holder.sourceText.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_comment,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
