package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.ChannelItem;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen tags of the tag editor, shown in a {@link com.dalronia.carrytreasure.view.DragGrid}:
 * a tag can be dragged to a new place (the grid calls {@link #exchange}), removed
 * ({@link #setRemove} then {@link #remove}) or added. isListChanged tells whether the user
 * changed the list since it was set.
 */
public class DragAdapter extends BaseAdapter {
    private final Context context;
    private List<ChannelItem> channelList = new ArrayList<>();
    private boolean listChanged = false;
    private boolean visible = true;
    private boolean showDropItem = true;
    private int holdPosition = -1;
    private int removePosition = -1;

    public DragAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        if (channelList == null || position < 0 || position >= channelList.size()) return null;
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
        TextView text = (TextView) view.findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        text.setText(channel == null ? "" : channel.getName());
        boolean hidden = (!showDropItem && position == holdPosition)
                || (!visible && position == getCount() - 1)
                || position == removePosition;
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    public void setListDate(List<ChannelItem> list) {
        channelList = list == null ? new ArrayList<>() : list;
        listChanged = false;
        notifyDataSetChanged();
    }

    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }

    /** Adds a tag at the end. */
    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        listChanged = true;
        notifyDataSetChanged();
    }

    /** Moves the dragged tag from dragPosition to dropPosition (the grid calls this). */
    public void exchange(int dragPosition, int dropPosition) {
        if (dragPosition == dropPosition || dragPosition < 0 || dropPosition < 0
                || dragPosition >= getCount() || dropPosition >= getCount()) return;
        holdPosition = dropPosition;
        ChannelItem item = channelList.remove(dragPosition);
        channelList.add(dropPosition, item);
        listChanged = true;
        notifyDataSetChanged();
    }

    /** Marks the tag at position for {@link #remove()}; it is hidden until then. */
    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    /** Removes the marked tag. */
    public void remove() {
        if (removePosition >= 0 && removePosition < getCount()) {
            channelList.remove(removePosition);
            listChanged = true;
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    /** false hides the place a dragged tag will drop into while it is dragged. */
    public void setShowDropItem(boolean show) {
        showDropItem = show;
    }

    public void setHoldPosition(int position) {
        holdPosition = position;
    }

    /** false keeps the last tag hidden (while a newly added tag flies into place). */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isListChanged() {
        return listChanged;
    }
}
