/*
 * A BaseAdapter whose grid cells are built in code rather than inflated. Each cell is a
 * FrameLayout holding a cropped picture with a check icon pinned to its top-end corner. Recycled
 * cells find both images again through their tag. Each cell's height is worked out from the grid's
 * column width on every getView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalronia.carrytreasure.bean.zhibo.BackgroundInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of background pictures to choose from; the item whose hasChoice is "Y" carries a check
 * mark. Live-room backgrounds are shown 25:12, business-card backgrounds ("cardBg") 5:3.
 */
public class BackgroundAdapter extends BaseAdapter {

    private final Context context;
    private final String type;
    /**
     * Never null: setData swaps a null argument for an empty list, so getCount and getItem need no
     * null checks.
     */
    private List<BackgroundInfo> data = new ArrayList<>();

    public BackgroundAdapter(Context context) {
        this(context, "");
    }

    public BackgroundAdapter(Context context, String type) {
        this.context = context;
        this.type = type == null ? "" : type;
    }

    /** Replaces the items and redraws the grid. */
    public void setData(List<BackgroundInfo> data) {
        // The caller's list is kept as is rather than copied, so later changes to it show on the
        // next notifyDataSetChanged.
        this.data = data != null ? data : new ArrayList<BackgroundInfo>();
        notifyDataSetChanged();
    }

    public List<BackgroundInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FrameLayout cell;
        final ImageView picture;
        final ImageView check;
        if (convertView == null) {
            cell = new FrameLayout(context);
            picture = new ImageView(context);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            picture.setBackgroundColor(Color.parseColor("#f7f7f7"));
            cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            check = new ImageView(context);
            check.setImageResource(R.mipmap.choose_knowledge_sel);
            // The check icon's side is 18 scaled by screen density, for example 54 px at density
            // 3.
            int size = (int) (18 * context.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            cell.addView(check, lp);
            // Holding both images in the tag lets a recycled cell skip findViewById; index 0 is
            // the picture and index 1 is the check.
            cell.setTag(new ImageView[]{picture, check});
        } else {
            cell = (FrameLayout) convertView;
            ImageView[] views = (ImageView[]) cell.getTag();
            picture = views[0];
            check = views[1];
        }
        // The column width is 0 or less before the grid is laid out or when the parent is not a
        // GridView, so a third of the screen width stands in.
        int width = parent instanceof android.widget.GridView ? ((android.widget.GridView) parent).getColumnWidth() : 0;
        if (width <= 0) {
            width = context.getResources().getDisplayMetrics().widthPixels / 3;
        }
        // With a width of 300 px, a "cardBg" cell is 300*3/5 = 180 px high and any other type is
        // 300*12/25 = 144 px high.
        int height = "cardBg".equals(type) ? width * 3 / 5 : width * 12 / 25;
        cell.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        BackgroundInfo info = data.get(position);
        ImageLoader.load(info.getUrl(), picture);
        check.setVisibility("Y".equals(info.getHasChoice()) ? View.VISIBLE : View.GONE);
        return cell;
    }
}
