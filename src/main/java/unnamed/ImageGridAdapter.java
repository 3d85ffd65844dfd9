package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the picture grids of posts and answers: one square, center-cropped picture per
 * url. Callers set the columns on the {@link GridView} and handle the item clicks themselves.
 * The optional seed picks the pale placeholder color, so a list can vary its look.
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final int[] PLACEHOLDER_COLORS = {
            Color.parseColor("#F2F2F2"), Color.parseColor("#EEF3F8"),
            Color.parseColor("#F8F3EE"), Color.parseColor("#F0F5EF")
    };

    private final Context context;
    private final List<String> urls;
    private final double seed;

    public ImageGridAdapter(Context context, List<String> urls) {
        this(context, urls, 0);
    }

    public ImageGridAdapter(Context context, List<String> urls, double seed) {
        this.context = context;
        this.urls = urls != null ? urls : new ArrayList<String>();
        this.seed = seed;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        int size = cellSize(parent);
        imageView.setLayoutParams(new AbsListView.LayoutParams(
                size > 0 ? size : ViewGroup.LayoutParams.MATCH_PARENT,
                size > 0 ? size : DensityUtil.dp2px(context, 80f)));
        imageView.setBackgroundColor(PLACEHOLDER_COLORS[(int) ((Math.abs((long) seed) + position) % PLACEHOLDER_COLORS.length)]);
        ImageLoader.load(getItem(position), imageView);
        return imageView;
    }

    /** Width of one column of the grid (its layout width when not measured yet), or 0. */
    private int cellSize(ViewGroup parent) {
        if (!(parent instanceof GridView)) {
            return 0;
        }
        GridView grid = (GridView) parent;
        int columns = Math.max(1, grid.getNumColumns());
        int width = grid.getWidth();
        if (width <= 0 && grid.getLayoutParams() != null) {
            width = grid.getLayoutParams().width;
        }
        if (width <= 0) {
            return 0;
        }
        int spacing = grid.getHorizontalSpacing();
        return (width - grid.getPaddingLeft() - grid.getPaddingRight() - spacing * (columns - 1)) / columns;
    }
}
