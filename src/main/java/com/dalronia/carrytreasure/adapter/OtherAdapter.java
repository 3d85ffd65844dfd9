/*
 * Lists ChannelItem entries for a channel picker, drawing selected channels with the "sel"
 * background and grey text. setClickItemid records an operation tag and a channel id. The next
 * getView pass applies them to that channel, setting its selected flag to 1 for tag "a" and to 0
 * for any other non-empty tag, so binding also changes the model. Channels whose id differs from
 * click_id are drawn from their stored selected flag.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.ChannelItem;
import com.dalronia.saleshelper.R;

import java.util.List;

public class OtherAdapter extends BaseAdapter {

    private Context context;

    private List<ChannelItem> otherChannelList;
    private TextView item_text;

    /**
     * Starts at 0 with an empty operationTag, so a channel with id 0 matches but no change is
     * applied to it.
     */
    public int click_id = 0;
    public String operationTag = "";

    public OtherAdapter(Context context, List<ChannelItem> otherList) {
        this.context = context;
        this.otherChannelList = otherList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (otherChannelList == null) ? 0 : otherChannelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // Returns null for a null or empty list; an out-of-range position on a non-empty list
        // still reaches get.
        if (otherChannelList == null || otherChannelList.size() == 0) {
            return null;
        }
        return otherChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so no styling carries over from
        // another channel; item_text holds only the most recently bound row.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item_other,
                null);
        item_text = (TextView) view.findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        // e.g. after setClickItemid("a", 7), binding channel 7 marks it selected with the grey
        // style, and any other non-empty tag clears it; the tag stays set, so every later bind
        // applies it again.
        if (click_id == channel.getId()) {
            if (!"".equals(operationTag)) {
                if ("a".equals(operationTag)) {
                    channel.setSelected(1);
                    item_text
                            .setBackgroundResource(R.drawable.zhuxiaobg_sel);
                    item_text.setTextColor(Color.parseColor("#999999"));
                    item_text.setText(channel.getName());
                } else {
                    channel.setSelected(0);
                    item_text
                            .setBackgroundResource(R.drawable.zhuxiaobg_nor);
                    item_text.setTextColor(Color.parseColor("#454545"));
                    item_text.setText(channel.getName());
                }
            }
        }else {
            // Any non-zero selected value counts as selected.
            if (channel.getSelected() != 0) {
                item_text
                        .setBackgroundResource(R.drawable.zhuxiaobg_sel);
                item_text.setTextColor(Color.parseColor("#999999"));
                item_text.setText(channel.getName());
            }else{
                item_text.setText(channel.getName());
            }
        }
        return view;
    }

    public List<ChannelItem> getChannnelLst() {
        return otherChannelList;
    }

    /**
     * Appends to the list held since construction or setListDate, so the caller's list object
     * changes too, then redraws.
     */
    public void addItem(ChannelItem channel) {
        otherChannelList.add(channel);
        this.notifyDataSetChanged();
    }

    public void setListDate(List<ChannelItem> list) {
        otherChannelList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify; the change shows at the next bind, e.g. after addItem, setListDate or
     * notifyDataSetChanged.
     */
    public void setClickItemid(String tag, int id){
        this.operationTag = tag;
        this.click_id = id;
    }

}
