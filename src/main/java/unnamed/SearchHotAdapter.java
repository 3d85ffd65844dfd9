/*
 * Keeps the word list it is given by reference, with null turned into a new empty list.
 * getDataList returns that same list, so a caller that edits it must notify again. getView reuses
 * a TextView when one is offered and reapplies padding, centring, size and colour on every call.
 */
package unnamed;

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

/**
 * Grid of hot search words: one single-line word per cell.
 */
public class SearchHotAdapter extends BaseAdapter {
    private final Context context;
    private List<String> dataList = new ArrayList<>();

    public SearchHotAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> words) {
        dataList = words == null ? new ArrayList<String>() : words;
        notifyDataSetChanged();
    }

    public List<String> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp from the display density, truncated to int; at density 2.75 this gives (int) 22.0 =
        // 22 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.setTextColor(Color.parseColor("#333333"));
        // A position past the end throws, as the list's get does.
        cell.setText(dataList.get(position));
        return cell;
    }
}
