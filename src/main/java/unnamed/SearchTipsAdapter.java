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
 * List under the product search box: either the search history or the names matching what is
 * typed, one per row. History rows are drawn grey, suggestions dark.
 */
public class SearchTipsAdapter extends BaseAdapter {
    private final Context context;
    private List<String> tips = new ArrayList<>();
    private boolean history;

    public SearchTipsAdapter(Context context) {
        this.context = context;
    }

    /** The rows; the list is kept (not copied), so the screen may change it and notify. */
    public void setData(List<String> tips) {
        this.tips = tips == null ? new ArrayList<String>() : tips;
        notifyDataSetChanged();
    }

    /** True while the rows are the search history. */
    public void setHistory(boolean history) {
        this.history = history;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public String getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        row.setPadding((int) (15 * density), (int) (12 * density), (int) (15 * density), (int) (12 * density));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setTextColor(Color.parseColor(history ? "#999999" : "#333333"));
        row.setText(tips.get(position));
        return row;
    }
}
