/*
 * Fills a grid with square 30dp ImageViews, one per person in the given list, each loading that
 * person's head picture through ImageLoader with user_card_head shown as the placeholder. A
 * recycled cell is reused when it is already an ImageView, so only the picture changes from one
 * bind to the next.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalronia.carrytreasure.bean.Community.DongTai_Cus_Info;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/** Round 30dp head pictures of the people in a community feed item, for a grid. */
public class HeadAvatarAdapter extends BaseAdapter {

    private final Context context;
    private final List<DongTai_Cus_Info> people;

    public HeadAvatarAdapter(Context context, List<DongTai_Cus_Info> people) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 and the other methods need no
        // null check.
        this.people = people != null ? people : new ArrayList<DongTai_Cus_Info>();
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView head;
        // The pixel size serves both as the cell's layout size and as the size asked of
        // ImageLoader, so the loaded picture matches the cell.
        int size = DensityUtils.dp2px(context, 30);
        if (convertView instanceof ImageView) {
            head = (ImageView) convertView;
        } else {
            head = new ImageView(context);
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            head.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Runs on every bind, including recycled cells, so a reused view is pointed at this
        // position's picture.
        ImageLoader.loadHeadImage(people.get(position).getCheadurl(), R.drawable.user_card_head, size, size, head);
        return head;
    }
}
