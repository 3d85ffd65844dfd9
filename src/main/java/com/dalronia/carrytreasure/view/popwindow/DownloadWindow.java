/*
 * A popup list of titles built in code, one TextView per title inside a ScrollView. The row whose
 * index equals currentIndex is drawn in the highlight colour. Tapping a row closes the popup, then
 * passes the row's index and title to the listener.
 */
package com.dalronia.carrytreasure.view.popwindow;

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

import java.util.List;

import unnamed.OnItemClickListener;

/**
 * The drop-down list of course sections on the download pages: the current section is
 * highlighted, and a tap reports the section's index and title and closes the list.
 */
public class DownloadWindow extends PopupWindow {

    public DownloadWindow(Context context, int currentIndex, List<String> titles, OnItemClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 12 dp turned into pixels for the screen density.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        // A null list gives an empty popup.
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++) {
                final int position = i;
                // A null title is shown and reported as an empty string.
                final String title = titles.get(i) == null ? "" : titles.get(i);
                TextView row = new TextView(context);
                row.setText(title);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // If currentIndex is outside the list (for example -1), no row is highlighted.
                row.setTextColor(i == currentIndex ? Color.parseColor("#ED5514") : Color.parseColor("#333333"));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                row.setOnClickListener(v -> {
                    // The popup closes before the listener runs.
                    dismiss();
                    if (listener != null) listener.onItemClick(position, title);
                });
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // The scroll view lets a long list scroll inside a popup whose height wraps its content.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with the focusable setting, a tap outside the popup closes it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
