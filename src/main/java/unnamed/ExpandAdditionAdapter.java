/*
 * Shows additions in an expandable list with one group per entry of names and exactly one child
 * per group, whose view holds a nested list bound to that name's additions from the map. The
 * adapter keeps the caller's list and map rather than copies, so group order and contents follow
 * them on the next refresh. Pending selections are not stored here but read from the host screen.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.view.SubListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Additions grouped by main product: one group per product name, whose single child row lists
 * that product's additions with the same toggles as AdditionListAdapter.
 */
public class ExpandAdditionAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to scroll when a group opens.
     */
    private final ExpandableListView listView;
    private final Context context;
    private final ArrayList<String> names;
    private final HashMap<String, ArrayList<AdditionIns>> additions;

    public ExpandAdditionAdapter(ExpandableListView listView, Context context, ArrayList<String> names,
                                 HashMap<String, ArrayList<AdditionIns>> additions) {
        this.listView = listView;
        this.context = context;
        this.names = names;
        this.additions = additions;
    }

    /** The pending add/delete requests of all groups. */
    public List<PrdsAdditionRequest> getSelectedList() {
        // The context must be a NewChooseAddActivity; any other context makes this cast throw
        // ClassCastException.
        return ((NewChooseAddActivity) context).getNewData();
    }

    @Override
    public int getGroupCount() {
        return names.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has a single child: the whole addition list of that product is one row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return names.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's entire list, looked up by the group's name; childPosition is ignored
        // because it is always 0.
        return additions.get(names.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when names changes, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_group, parent, false);
        }
        TextView name = convertView.findViewById(R.id.group_name);
        ImageView arrow = convertView.findViewById(R.id.group_more);
        name.setText(names.get(groupPosition));
        // The arrow is set on every bind because a recycled group view may come from a group in
        // the other state.
        arrow.setImageResource(isExpanded ? R.drawable.product_add_more_down : R.drawable.product_add_more);
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Scrolls to one above the opened group, clamped at the top: group 3 scrolls to 2, group 0
        // to 0.
        listView.smoothScrollToPosition(Math.max(0, groupPosition - 1));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_child, parent, false);
        }
        SubListView list = convertView.findViewById(R.id.listview);
        // A fresh nested adapter is built on each bind, so a recycled child view always shows the
        // current group's additions.
        AdditionListAdapter adapter = new AdditionListAdapter(context);
        adapter.setData(additions.get(names.get(groupPosition)));
        list.setAdapter(adapter);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself takes no selection.
        return false;
    }
}
