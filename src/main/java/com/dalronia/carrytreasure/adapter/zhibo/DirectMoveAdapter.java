/*
 * Shows a list of single live programs to pick one for moving, with a tick on at most one row.
 * Each bind redraws the tick from the remembered selected item. A row tap reports the holder and
 * item to the hosting context's PlayerEventListener, then moves the tick. The selected item and
 * the ImageView showing its tick are kept across binds and clicks, so recycled views are checked
 * again on every bind.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.PlayerEventListener;

/**
 * 直播单节目搬家的适配器
 */

public class DirectMoveAdapter extends RecyclerView.Adapter<DirectMoveAdapter.DirectMoveViewHolder> {
    public Context context;
    public List<ZhiBoInfo> items = new ArrayList<>();
    public ImageView selectedImage;
    private ZhiBoInfo selectedItem;
    public String userId;
    public PlayerEventListener listener;

    public DirectMoveAdapter(Context context){
        this.context = context;
        // The cast throws ClassCastException unless the context passed in implements
        // PlayerEventListener.
        listener = (PlayerEventListener) context;
        userId = AppCacheStore.getUserId();
    }

    public void setItems(List<ZhiBoInfo> items){
        // A different list empties the old one before the reference is swapped. Passing the same
        // list again only triggers a redraw.
        if (this.items != items) this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<ZhiBoInfo> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final DirectMoveViewHolder holder, int position) {
        final ZhiBoInfo item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // Selection is by object identity, so a new list with equal but distinct objects shows no
        // tick until the user taps again.
        if (item == selectedItem) {
            holder.checkImage.setImageResource(R.drawable.customer_edit_sel);
            selectedImage = holder.checkImage;
        } else {
            holder.checkImage.setImageResource(R.drawable.customer_edit_nor);
            // A recycled view may still be recorded as ticked. Dropping that reference stops a
            // later tap from resetting the icon of a row that now shows another item.
            if (selectedImage == holder.checkImage) selectedImage = null;
        }

        //条目的点击事件，切换选中图标
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils judges too fast are dropped before the listener hears of
                // them or the tick moves.
                if (ClickUtils.isFastClick()){
                    return;
                }
                listener.onItemClick(holder,item);
                // Clears the previous tick directly rather than rebinding the list, then marks
                // this row and remembers both its view and its item.
                if (selectedImage!=null) selectedImage.setImageResource(R.drawable.customer_edit_nor);
                holder.checkImage.setImageResource(R.drawable.customer_edit_sel);
                selectedImage=holder.checkImage;
                selectedItem=item;
            }
        });

        //底部的分割线
        if(position == items.size()-1){
            // Only the last row hides its divider. Appending items redraws every row, so the
            // former last row gets its divider back.
            holder.bottomLine.setVisibility(View.GONE);
        }else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DirectMoveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_directmove,parent,false);
        return new DirectMoveViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class DirectMoveViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkImage; //选中图标
        public TextView titleText; //单节目标题
        public View bottomLine; //底部的分割线

        public DirectMoveViewHolder(View itemView) {
            super(itemView);

            checkImage = itemView.findViewById(R.id.choice_img);
            titleText = itemView.findViewById(R.id.choice_tv);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * A one-method callback that receives a single string.
     */
    public interface StringCallback {
        void callBack(String jsonOjb);
    }
}
