/*
 * A WheelAdapter backed by a string list. Replacing the list through setItems calls
 * notifyDataChanged so the attached recycler adapter rebinds, and getItem and getCount read the
 * list directly.
 */
package org.feezu.liuli.timeselector.wheelview3d;

import java.util.ArrayList;
import java.util.List;

public class ListWheelAdapter extends WheelView3D.WheelAdapter {

    public List<String> items = new ArrayList<>();

    public ListWheelAdapter() {
    }

    /**
     * The list is stored by reference, so later edits made to it directly show only after another
     * notifyDataChanged.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataChanged();
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
