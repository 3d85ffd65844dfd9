package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.bean.MessageAllBean.MsgList;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "my messages" list (MessageRemindActivity): sender picture, send time, title and
 * content. An unread message ("N") has a bold title; the screen sets it to "Y" when opened and
 * calls notifyDataSetChanged.
 */
public class MsgListAdapter extends BaseAdapter {
    private final Context context;
    private List<MsgList> list = new ArrayList<MsgList>();

    public MsgListAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given list itself (not a copy), so changes the screen makes to it show here. */
    public void setList(List<MsgList> list) {
        this.list = list != null ? list : new ArrayList<MsgList>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_system, parent, false);
            holder = new ViewHolder();
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.ssbd_img);
            holder.timeText = (TextView) convertView.findViewById(R.id.publishtime);
            holder.titleText = (TextView) convertView.findViewById(R.id.msg_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.msg_summary);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsgList msg = list.get(position);
        String pic = msg.getServiceheadpic();
        if (pic != null && !"".equals(pic)) {
            Picasso.with(context)
                    .load(pic.startsWith("http") ? pic : Constant.getBANNERURL() + pic)
                    .placeholder(R.drawable.mine_news_default)
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.mine_news_default);
        }
        holder.timeText.setText(msg.getSendtime());
        holder.titleText.setText(msg.getMsgtitle());
        holder.titleText.setTypeface(null, "N".equals(msg.getIsread()) ? Typeface.BOLD : Typeface.NORMAL);
        holder.contentText.setText(msg.getContent());
        return convertView;
    }

    static class ViewHolder {
        CircleImageView imageView;
        TextView timeText;
        TextView titleText;
        TextView contentText;
    }
}
