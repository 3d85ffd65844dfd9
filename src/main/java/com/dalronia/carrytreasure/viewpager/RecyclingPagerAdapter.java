package com.dalronia.carrytreasure.viewpager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A PagerAdapter that builds its pages like a list adapter: {@link #getView} gets a page view
 * that went off screen earlier (of the same view type) to fill again, or null.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final SparseArray<List<View>> scrap = new SparseArray<>();
    /** The view type each page view was made for. */
    private final Map<View, Integer> types = new WeakHashMap<>();

    /** The page view for position; convertView is an old page to reuse, or null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int type = getItemViewType(position);
        View convert = null;
        List<View> views = scrap.get(type);
        if (views != null && !views.isEmpty()) convert = views.remove(views.size() - 1);
        View view = getView(position, convert, container);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        types.put(view, type);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        Integer type = types.get(view);
        int key = type != null ? type : 0;
        List<View> views = scrap.get(key);
        if (views == null) {
            views = new ArrayList<>();
            scrap.put(key, views);
        }
        views.add(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        scrap.clear();
        super.notifyDataSetChanged();
    }
}
