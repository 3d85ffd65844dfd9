package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-choice grid of the value picker's level-two options. It remembers the cell view shown
 * for each position (key "position" + index) so the picker can restyle a neighbour in place.
 */
public class Level2Adapter extends Level1Adapter {

    private final Map<String, View> viewMap = new HashMap<>();

    public Level2Adapter(Context context, ArrayList<ItemBean> items) {
        super(context, items);
    }

    public List<ItemBean> getItems() {
        return items;
    }

    /** Views last bound per position, keyed "position" + index. */
    public Map<String, View> getViewMap() {
        return viewMap;
    }

    /** Un-chooses every cell. */
    public void clearSelection() {
        for (ItemBean item : items) {
            item.setChoice("no");
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = super.getView(position, convertView, parent);
        if (parent != null) {
            for (Map.Entry<String, View> entry : new HashMap<>(viewMap).entrySet()) {
                if (entry.getValue() == cell) viewMap.remove(entry.getKey());
            }
            viewMap.put("position" + position, cell);
        }
        return cell;
    }
}
