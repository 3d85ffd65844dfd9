/*
 * Renders recommended live courses as cards, each with a cover, series badge, status icon,
 * audience or booking count, countdown and prices. A tap opens the matching detail screen. Items
 * arrive through addItems, replaceItems or clearItems, and each of these redraws all rows. Every
 * bind sets each optional view both shown and hidden, since holders are reused. Taps call the
 * hosting activity to close a popup, so the context must be a LiveJingAndSubjectAndRoomActivity.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.LiveJingAndSubjectAndRoomActivity;
import com.dalronia.carrytreasure.bean.zhibo.LiveJingList;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import unnamed.StringUtils;

/**
 * 直播课程和直播间搜索的精品推荐
 */

public class LiveJingRecommondAdapter extends RecyclerView.Adapter<LiveJingRecommondAdapter.MyViewHolder> {
    public Context context;
    public List<LiveJingList> items = new ArrayList<>();
    public LiveJingRecommondAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zhibohome,parent,false);
        return new MyViewHolder(view);
    }

    /**
     * Appends a page to the end. All rows rebind, and only the one at position 0 keeps the header
     * spacer.
     */
    public void addItems(List<LiveJingList> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empties the adapter's own list and redraws, leaving the recycler blank.
     */
    public void clearItems(){
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        final LiveJingList item = items.get(i);
        // Only the first card shows the blank header view, which pads the top of the list.
        if (i==0){
            holder.headEmptyText.setVisibility(View.VISIBLE);
        }else {
            holder.headEmptyText.setVisibility(View.GONE);
        }
        //直播专文标题
        holder.titleText.setText(item.getTitle());
        //主播图片，高度为屏幕宽度的一半
        String personImg=item.getListimg();
        // The cover height is half the screen width, e.g. a 1080 px wide screen gives 540 px. New
        // layout params are set on every bind.
        int height = (int) (DensityUtil.getScreenWidth(context) * 0.5);
        holder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        // An empty image path shows the local background drawable. Otherwise a path without an
        // http scheme gets the fixed image host prefixed before it is loaded.
        if (StringUtils.isEmptyOrNull(personImg)) {
            holder.coverImage.setImageResource(R.mipmap.zhibo_bg);
        } else {
            if(!personImg.startsWith("http") && !personImg.startsWith("https")){
                personImg = "https://s.ibaodian.com" + personImg;
            }
            ImageLoader.loadImage(personImg,R.mipmap.zhibo_bg,holder.coverImage);
        }

        //系列课图标
        String courseType = item.getType();
        // Type "1" marks a single program and hides the series badge. Any other value, empty
        // included, counts as a series course.
        if (!StringUtils.isEmptyOrNull(courseType) && "1".equals(courseType)) {//单节目
            holder.seriesIcon.setVisibility(View.GONE);
        } else {//系列课
            holder.seriesIcon.setVisibility(View.VISIBLE);
        }

        //直播状态
        String liveStatus = item.getState();
        // Each known state picks its status icon. Only the sign-up state shows a booking count,
        // e.g. yuyue 12 gives "12人预约". The other states show the audience count from getRenqi as
        // formatted by StringUtils.formatStudyCount. An unknown state hides the icon but still
        // shows that count.
        if ("直播中".equals(liveStatus)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.zhibo_zhibozhong_icon);
            holder.yuyueNumText.setText(StringUtils.formatStudyCount(item.getRenqi()));
        } else if ("回放".equals(liveStatus)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.zhibo_huifang_icon);
            holder.yuyueNumText.setText(StringUtils.formatStudyCount(item.getRenqi()));
        } else if ("报名参加".equals(liveStatus)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.zhibo_canjia_icon);
            holder.yuyueNumText.setText(item.getYuyue() + "人预约");
        } else if ("已参加".equals(liveStatus)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.zhibo_yicanjia_icon);
            holder.yuyueNumText.setText(StringUtils.formatStudyCount(item.getRenqi()));
        } else {
            holder.statusIcon.setVisibility(View.GONE);
            holder.yuyueNumText.setText(StringUtils.formatStudyCount(item.getRenqi()));
        }

        //直播时间
        String lefttime=item.getLefttime();
        // The countdown label and timer show only for a non-empty value that parses to a positive
        // long. Zero or a negative value hides both.
        if(StringUtils.isEmptyOrNull(lefttime)) {
            holder.countdownLabel.setVisibility(View.GONE);
            holder.countdownView.setVisibility(View.GONE);
        } else {
            holder.countdownLabel.setVisibility(View.VISIBLE);
            holder.countdownView.setVisibility(View.VISIBLE);
            long times = Long.parseLong(lefttime);
            if(times<=0) {
                holder.countdownLabel.setVisibility(View.GONE);
                holder.countdownView.setVisibility(View.GONE);
            } else {
                holder.countdownLabel.setVisibility(View.VISIBLE);
                holder.countdownView.setVisibility(View.VISIBLE);
                // The parsed value is passed unchanged to CountdownView.start, which runs the
                // timer down from it.
                holder.countdownView.start(times);
            }
        }

        //是否显示原价
        if(StringUtils.isEmptyOrNull(item.getPrice())){
            holder.oldPriceText.setVisibility(View.GONE);
        }else {
            holder.oldPriceText.setVisibility(View.VISIBLE);
            holder.oldPriceText.setText(item.getPrice());
            //抗锯齿
            holder.oldPriceText.getPaint().setAntiAlias(true);
            //设置中划线
            holder.oldPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        //是否显示现在价格
        if(StringUtils.isEmptyOrNull(item.getNowprice())){
            // Despite its name, personNumText holds the current price, and it is hidden when there
            // is none.
            holder.personNumText.setVisibility(View.GONE);
        }else {
            holder.personNumText.setVisibility(View.VISIBLE);
            holder.personNumText.setText(item.getNowprice());
        }

        //item的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                ((LiveJingAndSubjectAndRoomActivity)context).closePopWindow();
                Intent intent = new Intent();
                //如果是单节目
                if (!StringUtils.isEmptyOrNull(item.getType()) && "1".equals(item.getType())) {
                    intent.setClass(context, LiveDetailActivity.class);
                    intent.putExtra(IntentKeys.LIVE_ID, item.getId());
                } else {
                    //如果是系列课
                    intent.setClass(context, SeriesDetailActivity.class);
                    intent.putExtra(IntentKeys.SERIES_ID, item.getId());
                }
                intent.putExtra(IntentKeys.ADMIN_USER_ID, item.getAdminuserid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 修改列表内容，替换为最新的数据
    public void replaceItems(List<LiveJingList> lists){

        // Clears and refills the adapter's own list instead of adopting the caller's, so later
        // adds or removals on lists do not reach the adapter.
        if (items != null && items.size()>0) {
            items.clear();
        }
        items.addAll(lists);
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage; //封面图片
        public ImageView statusIcon; //底下的直播状态
        public TextView titleText; //直播名字
        public TextView personNumText; //现在价格
        public TextView yuyueNumText; //人数或预约人数
        public TextView countdownLabel; //直播时间名字
        public CountdownView countdownView; //直播时间
        public ImageView seriesIcon; //系列课图标
        public TextView headEmptyText; //头部空白部分
        public TextView oldPriceText; //旧价格部分

        public MyViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.image);
            statusIcon = view.findViewById(R.id.zhibostatus);
            titleText = view.findViewById(R.id.title);
            personNumText = view.findViewById(R.id.personnum);
            yuyueNumText = view.findViewById(R.id.yuyuenum);
            countdownLabel = view.findViewById(R.id.daojishitxt);
            countdownView = view.findViewById(R.id.countdown);
            seriesIcon = view.findViewById(R.id.xilieke);
            headEmptyText = view.findViewById(R.id.headempty);
            oldPriceText = view.findViewById(R.id.oldprice);
        }
    }
}
