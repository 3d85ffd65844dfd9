/*
 * Shows a list of ZhiBoInfo rows, each with a rounded thumbnail and a title, that the user
 * reorders by dragging a handle. Touching the handle hands the row's holder to the DragListener to
 * start a drag. Each drag step comes back through onItemMove, which swaps the two entries in the
 * shared list and animates the move. Tapping a row reports the item now at that row's position to
 * the PlayerEventListener. Adding and removing rows through the DragAdapter methods is refused.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean;
import com.dalronia.saleshelper.R;

import java.util.Collections;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.DragAdapter;
import unnamed.DragListener;
import unnamed.ImageLoader;
import unnamed.PlayerEventListener;

/**
 * The items list is shared with the caller, so swaps made during a drag change the caller's list
 * directly.
 */
public class SeriesSortAdapter extends RecyclerView.Adapter<SeriesSortAdapter.SeriesSortViewHolder> implements DragAdapter {
    public Context context;
    public List<ZhiBoInfo> items;
    public DragListener moveListener;
    public PlayerEventListener itemClickListener;

    @Override
    public boolean onItemAdd(IntroduceBean introduceBean) {
        // Always refuses, leaving the list unchanged.
        return false;
    }

    public static class SeriesSortViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public TextView titleText;
        public ImageView lineImage;
        public SeriesSortViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.iv_series_sort);
            titleText = itemView.findViewById(R.id.tv_series_sort_title);
            lineImage = itemView.findViewById(R.id.iv_series_sort_line);
        }

    }

    /**
     * All four references are stored as given, and the caller's list is not copied.
     */
    public SeriesSortAdapter(Context context, List<ZhiBoInfo> items, DragListener mmoveListeners, PlayerEventListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.moveListener = mmoveListeners;
        this.itemClickListener = itemClickListener;
    }

    public void updateData(List<ZhiBoInfo> items){
        // This clears the list it held before replacing it, unless the caller passes that same
        // list back.
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but binding still reads from the list, so it must be set
        // before any row is bound.
        return items == null ? 0 : items.size();
    }



    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // For adjacent positions, such as 2 and 3, swapping the two entries is the same as moving
        // one row past the other, which matches the move animation below.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public boolean onItemRemove(int position) {
        // Always refuses, so the row stays in place.
        return false;
    }

    @Override
    public void onBindViewHolder(final SeriesSortViewHolder holder, final int position) {
        final ZhiBoInfo info = items.get(position);
        // The 5 dp corner size and the 50 by 50 dp image size are converted to pixels with the
        // context's density before loading; the drawable is passed along with the image URL.
        ImageLoader.loadRoundedImage(info.getListimg(), R.drawable.null_ssbd_icon, DensityUtil.dip2px(context,5.0f),
                DensityUtil.dip2px(context,50.0f), DensityUtil.dip2px(context,50.0f), holder.thumbImage);
        holder.titleText.setText(info.getTitle());
        holder.lineImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch event on the handle, not only the first press, starts a drag, and
                // returning true consumes the event so the handle gets no other touch handling.
                moveListener.onStartDrags(holder);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils reports as too fast are dropped before the listener is
                // called.
                if (ClickUtils.isFastClick()){
                    return;
                }
                // This reads items at the row's current adapter position, so rows moved by a drag
                // still report their own item.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                itemClickListener.onItemClick(holder,items.get(currentPosition));
            }
        });

    }

    @NonNull
    @Override
    public SeriesSortViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhibo_series_sort_layout, viewGroup, false);
        return new SeriesSortViewHolder(view);
    }
}
