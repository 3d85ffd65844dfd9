package com.dalronia.carrytreasure.contactview;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Base of the contact and member lists: holds the rows (sorted contacts) the list shows. */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<SortModel> items = new ArrayList<>();

    /** Appends the rows (the rows already held stay). */
    public void addAll(Collection<? extends SortModel> rows) {
        if (rows != null) items.addAll(rows);
        notifyDataSetChanged();
    }

    /** Drops every row. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Drops one row (the same object) from the list. */
    public void removeItem(SortModel row) {
        if (items.remove(row)) notifyDataSetChanged();
    }

    public SortModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
