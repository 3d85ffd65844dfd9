/*
 * A popup menu with two constructors, one for playback speeds and one for a course's lessons. Both
 * first call setUp, which inflates the given layout, attaches a scrolling column and sets the
 * popup's content and size. They then add one row per entry through addRow. Every row closes the
 * popup before reporting the tap, and the row matching the current speed index or course id gets
 * the selected colour.
 */
package com.dalronia.carrytreasure.view.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.zhibo.BuyInfo;

import java.util.List;

/**
 * The bottom menu of the players: either the playback speeds ("1.0X", the current one
 * highlighted) or the other lessons of the course (the one playing highlighted). A tap reports
 * the choice and closes the menu.
 */
public class SpeedMenuPop extends PopupWindow {
    /**
     * Shared by both kinds of menu: the selected row's colour and the colour of every other row.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#ED5514");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    /** A speed was picked: its index in the list and its value. */
    public interface OnSpeedChangeListener {
        void onSpeedChange(int index, float speed);
    }

    /** The same callback under its older name. */
    public interface MenuItemClick extends OnSpeedChangeListener {
        /**
         * The older callback name. Its default onSpeedChange forwards here, so code that only
         * implements itemclick still receives the speed constructor's onSpeedChange calls.
         */
        void itemclick(int index, float speed);

        @Override
        default void onSpeedChange(int index, float speed) {
            itemclick(index, speed);
        }
    }

    /** A lesson was picked: its index and its course id. */
    public interface OnCourseClickListener {
        void onCourseClick(int index, String courseId);
    }

    /**
     * Set before setUp, because setUp and addRow both read it.
     */
    private final Context context;
    private final LinearLayout rows;

    public SpeedMenuPop(int layoutId, Context context, int speedIndex, List<Float> speeds,
                        OnSpeedChangeListener listener) {
        super(context);
        this.context = context;
        // rows must be assigned before the first addRow. setUp has already set the content, so
        // null speeds leave an empty menu.
        rows = setUp(layoutId, ViewGroup.LayoutParams.MATCH_PARENT);
        if (speeds == null) return;
        for (int i = 0; i < speeds.size(); i++) {
            final int index = i;
            // Unboxing the Float means a null element throws NullPointerException.
            final float speed = speeds.get(i);
            // The label is the float followed by X: 1.0f gives "1.0X", 1.25f gives "1.25X".
            addRow(speed + "X", i == speedIndex, v -> {
                dismiss();
                if (listener != null) listener.onSpeedChange(index, speed);
            });
        }
    }

    public SpeedMenuPop(int layoutId, Context context, String courseId, int width,
                        List<BuyInfo> courses, OnCourseClickListener listener) {
        super(context);
        this.context = context;
        // The width is passed to setWidth as given, so it can be a pixel size or a LayoutParams
        // constant.
        rows = setUp(layoutId, width);
        if (courses == null) return;
        for (int i = 0; i < courses.size(); i++) {
            final int index = i;
            final BuyInfo course = courses.get(i);
            // A null entry adds no row, but the index keeps counting list positions: for [A, null,
            // B], a tap on B reports index 2.
            if (course == null) continue;
            // With a null courseId no row is highlighted. Every course whose id equals courseId is
            // highlighted.
            boolean current = courseId != null && courseId.equals(course.getCourseid());
            addRow(course.getTitle() == null ? "" : course.getTitle(), current, v -> {
                dismiss();
                if (listener != null) listener.onCourseClick(index, course.getCourseid());
            });
        }
    }

    private LinearLayout setUp(int layoutId, int width) {
        // Inflating with a null parent means the layout's own root layout parameters are not
        // applied.
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // If the inflated root can hold children, the scroll view is added after its existing
        // children. Otherwise the inflated view is dropped and the scroll view alone becomes the
        // content.
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(scroll, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            content = scroll;
        }
        setContentView(content);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return list;
    }

    private void addRow(String text, boolean selected, View.OnClickListener onClick) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        // 14 dp of padding on every side, in pixels.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(onClick);
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
