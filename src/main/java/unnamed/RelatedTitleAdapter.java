/*
 * Keeps a private copy of the entries and turns each into a single-line TextView. The adapter's
 * type, fixed at construction, decides which title getView reads. setData replaces the whole copy
 * and notifies the list, so later changes to the caller's list stay unseen until setData runs
 * again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.Community.QA;

import java.util.ArrayList;
import java.util.List;

/**
 * The short title lists under a product: one line per entry showing, by kind, the question
 * title (1), the article title (2) or the master class title (3).
 */
public class RelatedTitleAdapter extends BaseAdapter {

    /**
     * Only 2 and 3 select their own title; any other value, 1 included, falls to the question
     * title in getView.
     */
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ARTICLE = 2;
    public static final int TYPE_LIVE = 3;

    private final Context context;
    private final int type;
    /**
     * Filled only through setData; the caller's list is never held, only its elements.
     */
    private final List<QA> items = new ArrayList<>();

    public RelatedTitleAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /** Shows {@code list} (copied). */
    public void setData(List<QA> list) {
        // Clearing before the null check means a null list empties the rows instead of leaving the
        // old ones shown.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public QA getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled view is reused only when it is a TextView; it keeps the style set when it was
        // made, so only its text changes below.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int h = DensityUtil.dp2px(context, 15f);
            int v = DensityUtil.dp2px(context, 10f);
            view.setPadding(h, v, h, v);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(Color.parseColor("#333333"));
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        QA item = getItem(position);
        String title;
        // Any type other than TYPE_ARTICLE or TYPE_LIVE reads the question title.
        if (type == TYPE_ARTICLE) {
            title = item.getInfortitle();
        } else if (type == TYPE_LIVE) {
            title = item.getLivetitle();
        } else {
            title = item.getQtitle();
        }
        // The text is set on every call, so a reused row never keeps the previous entry's title; a
        // null title becomes an empty string.
        view.setText(title == null ? "" : title);
        return view;
    }
}
