/*
 * Holds the item list for a marquee, and subclasses build and fill each item view. setData swaps
 * the list and notifies the one registered listener so the marquee can rebuild.
 */
package com.dalronia.carrytreasure.view.marqueeview;

import android.view.View;

import java.util.List;

public abstract class MarqueeAdapter<T> {
    public List<T> data;

    public MarqueeAdapter(List<T> datas) {
        this.data = datas;
    }


    public OnDataChangedListener listener;

    /**
     * Does nothing until a listener is set; only one listener is kept, and each call to
     * setOnDataChangedListener replaces the last.
     */
    public void notifyDataSetChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Leaves data null, so getCount returns 0 until setData is called.
     */
    public MarqueeAdapter() {
    }

    public int getCount() {
        // A null list counts as zero items rather than throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * 创建自定义View
     * return View
     */
    public abstract View createView(XMarqueeView parent);

    /**
     * 更新view
     */
    public abstract void updateView(View view, View itemView, int position);

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
