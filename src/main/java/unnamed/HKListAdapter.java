/*
 * Binds a private copy of the product list into one of two row layouts picked by show type,
 * filling only the views that the chosen layout has. Changing the show type re-binds every row
 * through notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.HKList;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hong Kong product list: per product its name, company logo and summary picture. Show type
 * 1 (default) is the full-width row ({@code list_item_hklist}, the last row with the bottom
 * text), type 2 the compact row of the product picker ({@code list_item_hklist_two}).
 */
public class HKListAdapter extends BaseAdapter {

    private final Context context;
    private final List<HKList> items = new ArrayList<>();
    private int showType = 1;

    public HKListAdapter(Context context) {
        this.context = context;
    }

    /** Shows {@code list} (copied). */
    public void setData(List<HKList> list) {
        // The list is copied, so later changes to the caller's list show only after another
        // setData; null gives an empty list.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setShowType(int showType) {
        this.showType = showType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HKList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type taken from showType: 2 gives type 1, anything else type 0,
        // matching the two types declared above.
        return showType == 2 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout is chosen only when inflating; a recycled view keeps the layout it was
            // made with.
            int layout = showType == 2 ? R.layout.list_item_hklist_two : R.layout.list_item_hklist;
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        HKList item = getItem(position);
        TextView name = view.findViewById(R.id.hk_name);
        ImageView logo = view.findViewById(R.id.hk_logo);
        ImageView summary = view.findViewById(R.id.hk_summary);
        View bottom = view.findViewById(R.id.bottom_txt);
        // Every lookup is null-checked so the same code binds either layout even where one lacks a
        // view.
        if (name != null) {
            name.setText(item.getProdname() == null ? "" : item.getProdname());
        }
        if (logo != null) {
            // Both pictures pass through ImageLoader.resolveUrl before loading.
            ImageLoader.load(ImageLoader.resolveUrl(item.getLogourl()), logo);
        }
        if (summary != null) {
            ImageLoader.load(ImageLoader.resolveUrl(item.getImgurl()), summary);
        }
        if (bottom != null) {
            // Only the last row shows the bottom view: with 5 items, position 4.
            bottom.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
