/*
 * Feeds an AbsListView one round avatar per ShangInfo, loaded by Glide from its head URL. getCount
 * treats a null list as empty, and getView reuses a CircleImageView when one is handed back or
 * else builds a fixed-size square one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.dalronia.carrytreasure.bean.Community.ShangInfo;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One row of round avatars of the people who tipped an answer (32 dp cells).
 */
public class ShangAdapter extends BaseAdapter {
    private final Context context;
    private final List<ShangInfo> list;

    public ShangAdapter(Context context, List<ShangInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getView for a row.
        return list == null ? 0 : list.size();
    }

    @Override
    public ShangInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleImageView avatar;
        // Only a CircleImageView is reused; any other convertView is dropped and a new avatar is
        // made.
        if (convertView instanceof CircleImageView) {
            avatar = (CircleImageView) convertView;
        } else {
            // 28 dp in px, e.g. density 2.0 gives 56 px square.
            int size = (int) (28 * context.getResources().getDisplayMetrics().density);
            avatar = new CircleImageView(context);
            avatar.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Glide replaces any earlier load on a reused view.
        Glide.with(context).load(list.get(position).getHeadurl()).into(avatar);
        return avatar;
    }
}
