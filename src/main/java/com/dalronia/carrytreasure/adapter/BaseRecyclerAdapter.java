package com.dalronia.carrytreasure.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the older list adapters: a RecyclerView adapter over plain ViewHolders, with the
 * row-click callbacks the lists hand to it.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Row taps (the older spelling). */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        default void onItemLongClick(View view, int position) {
        }
    }

    /** Row taps. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        default void onItemLongClick(View view, int position) {
        }
    }
}
