/*
 * Shows quality topic collections as rows, each with a rounded cover, title and lesson and learner
 * counts. A tap opens that topic's course list. Each bind also adjusts the row's divider by its
 * position. The list is fed by setItems or addItems, and both redraw every row.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.zhibo.MoreDirectSeedingActivity;
import com.dalronia.carrytreasure.bean.zhibo.SpecialList;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.StringUtils;

/**
 * 直播精品课的优质精品专题适配器
 */

public class LiveRecommendAdapter extends RecyclerView.Adapter<LiveRecommendAdapter.MyViewHolder> {
    public Context context;
    public List<SpecialList> items = new ArrayList<>();
    public LiveRecommendAdapter(Context context) {
        this.context = context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_livehome_zhuanti_vertical,parent,false);
        return new MyViewHolder(view);
    }

    /**
     * Appends topics after the current ones. After setItems, that means appending into the
     * caller's list object.
     */
    public void addItems(List<SpecialList> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        //横线
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.horizontalLine.getLayoutParams();
        if(i == items.size() - 1) {
            lineParams.leftMargin = 0;
        } else {
            lineParams.leftMargin = DensityUtil.dp2px(context, 12);
        }
        holder.horizontalLine.setLayoutParams(lineParams);

        final SpecialList item=items.get(i);
        //图片
        String url = item.getSpic();
        //设置宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtil.dp2px(context, 105);
        params.height = DensityUtil.dp2px(context, 62);
        holder.coverImage.setLayoutParams(params);
        ImageLoader.loadRoundedImage(url,
                R.color.color_ececec,
                DensityUtil.dp2px(context, 8),
                DensityUtil.dp2px(context, 105),
                DensityUtil.dp2px(context, 62),
                holder.coverImage);
        //标题
        holder.titleText.setText(item.getTitle());
        //数量
        holder.personText.setText("共"+item.getCoursenum()+"节 | "+StringUtils.formatStudyCount(item.getPersonnum()));
        //item的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                Intent intent=new Intent();
                // The topic list screen receives the title and sid under the plain keys "title"
                // and "sid", not IntentKeys constants.
                intent.setClass(context, MoreDirectSeedingActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("sid", item.getSid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<SpecialList> lists){
        // Adopts the caller's list directly instead of copying it.
        this.items=lists;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage; // 图片
        public TextView titleText; //标题
        public TextView personText;//数量
        public View horizontalLine; //横线

        public MyViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.imageview);
            titleText = view.findViewById(R.id.title);
            personText = view.findViewById(R.id.person);
            horizontalLine = view.findViewById(R.id.horizontal_line);
        }
    }
}
