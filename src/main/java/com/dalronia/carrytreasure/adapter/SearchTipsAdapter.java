/*
 * Fills the list under a search box with one plain TextView per string. setList swaps in the
 * strings and redraws, and isHistoryMode chooses the text colour. The mode is read only while rows
 * are drawn, so it takes effect at the next redraw.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The words under a search box: the search history (in grey) or the suggestions for the text typed. */
public class SearchTipsAdapter extends BaseAdapter {
    private final Context context;
    private List<String> list = new ArrayList<>();
    private boolean historyMode;

    public SearchTipsAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<String> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /** true: the rows are past searches; false: suggestions. */
    public void isHistoryMode(boolean historyMode) {
        // Does not redraw by itself, so rows already on screen keep their old colour until the
        // list is refreshed.
        this.historyMode = historyMode;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView. Any other recycled view is ignored
        // and a new row is built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp converted to pixels. At density 2.0 this gives 24 px of padding on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(historyMode ? Color.parseColor("#999999") : Color.parseColor("#333333"));
        row.setText(getItem(position));
        return row;
    }
}
