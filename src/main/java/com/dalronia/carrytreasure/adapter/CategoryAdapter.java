/*
 * Lists each BigType as a row, with the SmallType entries whose parent code equals that row's type
 * code laid out under it. The two lists are set separately through setList1 and setList2, and each
 * call refreshes the list, so a row shows its sub-categories once both have arrived.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.BigType;
import com.dalronia.carrytreasure.bean.SmallType;
import com.dalronia.carrytreasure.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/** The product categories: one row per category with its sub-categories listed under it. */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A null argument becomes an empty list, so getCount and getView never see null.
     */
    private List<BigType> bigTypes = new ArrayList<>();
    private List<SmallType> smallTypes = new ArrayList<>();

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setList1(List<BigType> list) {
        bigTypes = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void setList2(List<SmallType> list) {
        smallTypes = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count comes from bigTypes alone; a SmallType whose parent code matches no row
        // never appears.
        return bigTypes.size();
    }

    @Override
    public BigType getItem(int position) {
        return bigTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(float v) {
        // Density is multiplied and then truncated: at 2.75, 15 dp gives 41.25, which becomes 41
        // px.
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BigType big = getItem(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(15), dp(12), dp(15), dp(12));
        TextView title = new TextView(context);
        title.setText(big.getTypename());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.parseColor("#333333"));
        row.addView(title);
        FlowLayout tags = new FlowLayout(context);
        tags.setHorizontalSpacing(dp(10));
        tags.setVerticalSpacing(dp(8));
        tags.setPaddingTop(dp(8));
        for (SmallType small : smallTypes) {
            // A row with a null typecode gets no tags. Otherwise the codes are compared with
            // equals, and tags keep their order in smallTypes.
            if (big.getTypecode() == null || !big.getTypecode().equals(small.getParrentcode())) continue;
            TextView tag = new TextView(context);
            tag.setText(small.getTypename());
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setTextColor(Color.parseColor("#666666"));
            tags.addView(tag);
        }
        row.addView(tags);
        return row;
    }
}
