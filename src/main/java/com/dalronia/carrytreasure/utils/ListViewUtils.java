/*
 * Lets a ListView inside a scrolling page show all its rows by measuring each row through its
 * adapter and fixing the list's height to their sum. The outer scroller then does the scrolling.
 * The height is computed only once per call, so call this again whenever the adapter's data
 * changes.
 */
package com.dalronia.carrytreasure.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Sizes a ListView that sits inside a scrolling page to the height of all its rows. */
public class ListViewUtils {

    private ListViewUtils() {
    }

    /**
     * Measures every row and sets the list's height to their sum; withDividers adds the divider
     * lines between the rows.
     */
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView, boolean withDividers) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // Before the first layout the list's width is 0, so the screen width is used as the bound
        // instead.
        int width = listView.getWidth() > 0 ? listView.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
        // AT_MOST lets rows narrower than the bound keep their own width while text still wraps at
        // the bound.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int total = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A null convertView is passed, so no recycled view is reused between measurements.
            View item = adapter.getView(i, null, listView);
            // Gives a row with no layout params a wrap-content height, so that measuring reports
            // its content height.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An UNSPECIFIED height lets each row report its full natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        if (withDividers && count > 1) {
            // Example: 5 rows with a 2 px divider add 2 * 4 = 8 px.
            total += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height passed to this constructor is replaced on the next line.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total);
        }
        // Padding is added because the list needs room for it above and below the rows.
        params.height = total + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
