/*
 * Adapter for a grid of ItemBean cells, each showing its name. The choice field decides the look:
 * "yes" gives the selected background and theme text colour, and any other value, null included,
 * gives the normal background and black text. Styling is rebuilt from the item on every getView,
 * so a recycled cell never keeps an old look. markSelected and markNormal stay public so callers
 * can restyle a cell directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice grid of the value picker (product kinds, medical classes): the cell whose item
 * is "yes" is drawn selected.
 */
public class Level1Adapter extends BaseAdapter {

    protected final Context context;
    protected final List<ItemBean> items;

    public Level1Adapter(Context context, ArrayList<ItemBean> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount is zero rather than failing.
        this.items = items != null ? items : new ArrayList<ItemBean>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_value_grid, parent, false);
        TextView text = cell.findViewById(R.id.grid_item);
        ItemBean item = items.get(position);
        text.setText(item.getName());
        if ("yes".equals(item.getChoice())) {
            markSelected(text);
        } else {
            markNormal(text);
        }
        return cell;
    }

    /** Draws a cell as chosen. */
    public void markSelected(TextView text) {
        // A null text view is ignored, so a caller whose lookup found nothing is not an error.
        if (text == null) return;
        text.setBackgroundResource(R.mipmap.search_label_bg_sel02);
        text.setTextColor(context.getResources().getColor(R.color.textColor));
    }

    /** Draws a cell as not chosen. */
    public void markNormal(TextView text) {
        if (text == null) return;
        text.setBackgroundResource(R.mipmap.search_label_bg_nor);
        text.setTextColor(context.getResources().getColor(R.color.font_black));
    }
}
