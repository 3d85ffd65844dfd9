/*
 * Rebuilds the rows from the given areas on every setData call. The rows sit in a vertical layout
 * inside a ScrollView, so a long list scrolls inside the popup. The popup is focusable and closes
 * on an outside touch. It only reports taps; it neither dismisses itself nor moves the highlight.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.version7.QualifyArea;

import java.util.List;

import unnamed.OnItemClickListener;

/**
 * The bottom list of qualification areas: a message on top, then the areas, the current one
 * highlighted. A tap reports the area (the page decides whether it can be chosen).
 */
public class QualifyAreaPopWindow extends PopupWindow {
    private final Context context;
    private final OnItemClickListener listener;
    private final LinearLayout content;

    public QualifyAreaPopWindow(Context context, OnItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private int dp(float v) {
        // Converts dp to pixels, truncated. Example: at density 2.75, 16 dp gives 44 px.
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }

    /** The areas to list, the id of the current one and the message shown above them. */
    public void setData(List<QualifyArea> areas, Integer selectedId, String message) {
        // Rows from the previous call are removed first, so each call rebuilds the list rather
        // than appending to it.
        content.removeAllViews();
        if (message != null && message.length() > 0) {
            TextView tip = new TextView(context);
            tip.setText(message);
            tip.setTextColor(Color.parseColor("#999999"));
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tip.setPadding(dp(16), dp(12), dp(16), dp(8));
            content.addView(tip);
        }
        // A null list leaves only the message. Null entries are skipped but keep their index, so
        // positions still match the passed list.
        if (areas == null) return;
        for (int i = 0; i < areas.size(); i++) {
            final int position = i;
            final QualifyArea area = areas.get(i);
            if (area == null) continue;
            TextView row = new TextView(context);
            row.setText(area.getAreaName() == null ? "" : area.getAreaName());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // A null selectedId marks no row as current.
            boolean current = selectedId != null && selectedId == area.getAreaId();
            // The current area always gets the highlight colour. Otherwise ifOpen 1 gives grey
            // text and any other value dark text.
            row.setTextColor(current ? Color.parseColor("#ED5514")
                    : area.getIfOpen() == 1 ? Color.parseColor("#BBBBBB") : Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER);
            row.setPadding(dp(16), dp(14), dp(16), dp(14));
            row.setOnClickListener(v -> {
                // Every row is clickable whatever its ifOpen, and reports its index in the passed
                // list together with the area.
                if (listener != null) listener.onItemClick(position, area);
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
