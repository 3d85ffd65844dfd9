/*
 * A LinearLayoutManager that refuses every request to scroll a child rectangle into view, such as
 * the one RecyclerView makes when a child gains focus. The four-argument
 * requestChildRectangleOnScreen forwards to the five-argument one. That method always returns
 * false without moving anything. The constructor taking AttributeSet and style arguments lets
 * RecyclerView create this manager when it is named in layout XML.
 */
package com.dalronia.carrytreasure.LayoutManager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FocusNoLayoutManager extends LinearLayoutManager {
    /**
     * Matches this class's fully qualified name, so it must change if the class is moved or
     * renamed.
     */
    public static final String CLASS_NAME = "com.dalronia.carrytreasure.LayoutManager.FocusNoLayoutManager";

    public FocusNoLayoutManager(Context context) {
        super(context);
    }

    public FocusNoLayoutManager(Context context, int orientation,
                                boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    public FocusNoLayoutManager(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent,
                                                 View child, Rect rect, boolean immediate) {
        // Routes the shorter overload through the longer one so both entry points behave the same.
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    // 子项获取焦点时不自动滚动
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent,
                                                 View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Returning false means no scroll was performed, so the list stays where it is when a
        // child takes focus.
        return false;
    }

}
