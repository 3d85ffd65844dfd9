/*
 * One class serves both a RecyclerView, through the posters list, and a GridView, through the
 * cards list, and each path has its own list and its own change signal. setData refreshes only the
 * RecyclerView, and setCards notifies only the grid observers held here. A poster tap first writes
 * the strip's real posters as JSON into MMKV. It then starts the detail screen with just the ids,
 * and the detail screen reads the list back from that store.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.version5.PostDetailActivity;
import com.dalronia.carrytreasure.activity.version5.PostListActivity;
import com.dalronia.carrytreasure.bean.CardBean;
import com.dalronia.carrytreasure.bean.version5.PosterDetail;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * Card pictures, in two uses:
 * <ul>
 * <li>the poster strip (RecyclerView; {@link #setData}/{@link #updateData} with posters): tapping
 * a poster opens it in {@link PostDetailActivity} with the strip's posters to swipe through; an
 * item with posterid "-1" is the "more" tile, which opens {@link PostListActivity};</li>
 * <li>the greeting card grid (GridView; {@link #setCards}): the card pictures in two columns,
 * clicks handled by the grid's listener.</li>
 * </ul>
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListAdapter {

    private final Context context;
    private final String type;
    private final List<PosterDetail> posters = new ArrayList<>();
    private final List<CardBean> cards = new ArrayList<>();
    /**
     * Holds the GridView observers; RecyclerView observers are kept by the superclass, so the two
     * notification paths never cross.
     */
    private final DataSetObservable observers = new DataSetObservable();
    /**
     * Passed to the detail screen unchanged; null is stored as an empty string.
     */
    private String classId = "";
    private String classType = "";

    /** Greeting card grid. */
    public CardAdapter(Context context) {
        this(context, "greeting");
    }

    /** @param type what the detail page is opened as ("post") */
    public CardAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /* ===== poster strip ===== */

    public void setData(List<PosterDetail> list, String classId, String classType) {
        posters.clear();
        if (list != null) {
            posters.addAll(list);
        }
        this.classId = classId == null ? "" : classId;
        this.classType = classType == null ? "" : classType;
        // Rebinds every item, which also resets each click listener.
        notifyDataSetChanged();
    }

    public void updateData(List<PosterDetail> list, String classId, String classType) {
        setData(list, classId, classType);
    }

    @Override
    public int getItemCount() {
        return posters.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is built in code as a frame with the picture at child 0 and the "more" label at
        // child 1; onBindViewHolder finds them by that order.
        FrameLayout frame = new FrameLayout(context);
        // 100 x 178 dp, the same size handed to the image loader when binding.
        int w = DensityUtil.dp2px(context, 100f);
        int h = DensityUtil.dp2px(context, 178f);
        frame.setLayoutParams(new RecyclerView.LayoutParams(w, h));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(w, h));
        TextView more = new TextView(context);
        more.setText("查看更多");
        more.setGravity(Gravity.CENTER);
        more.setTextColor(Color.parseColor("#666666"));
        more.setBackgroundColor(Color.parseColor("#F5F5F5"));
        frame.addView(more, new FrameLayout.LayoutParams(w, h));
        // An anonymous holder is enough because binding looks views up by child index.
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        ImageView image = (ImageView) frame.getChildAt(0);
        TextView more = (TextView) frame.getChildAt(1);
        final PosterDetail poster = posters.get(position);
        // A posterid of "-1" marks the "more" tile, which shows the label and hides the picture.
        boolean isMore = "-1".equals(poster.getPosterid());
        more.setVisibility(isMore ? View.VISIBLE : View.GONE);
        image.setVisibility(isMore ? View.GONE : View.VISIBLE);
        if (!isMore) {
            int radius = DensityUtil.dp2px(context, 4f);
            ImageLoader.loadRoundImage(poster.getPicture(), R.color.color_f5f5f5, radius,
                    DensityUtil.dp2px(context, 100f), DensityUtil.dp2px(context, 178f), image);
        }
        // Set on every bind, so a recycled view never keeps an earlier poster's click.
        frame.setOnClickListener(v -> {
            if (isMore) {
                context.startActivity(new Intent(context, PostListActivity.class));
            } else {
                openPoster(poster);
            }
        });
    }

    private void openPoster(PosterDetail poster) {
        // Drops "more" tiles so the detail screen swipes only through posters: five posters plus a
        // "more" tile give five.
        List<PosterDetail> real = new ArrayList<>();
        for (PosterDetail p : posters) {
            if (!"-1".equals(p.getPosterid())) {
                real.add(p);
            }
        }
        // The list goes through MMKV, not intent extras; if the store is null nothing is written
        // and the detail screen still opens.
        MMKV kv = MmkvHelper.getMmkv("GetDevice");
        if (kv != null) {
            kv.encode("postListData", JsonParser.toJson(real));
        }
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("posterid", poster.getPosterid());
        intent.putExtra("classid", classId);
        intent.putExtra("classtype", classType);
        context.startActivity(intent);
    }

    /* ===== greeting card grid ===== */

    public void setCards(List<CardBean> list) {
        cards.clear();
        if (list != null) {
            cards.addAll(list);
        }
        // Tells the GridView to reload from cards.
        observers.notifyChanged();
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.greetingcard_item, parent, false);
        ImageView image = view.findViewById(R.id.carditem);
        View top = view.findViewById(R.id.top_empty);
        View bottom = view.findViewById(R.id.bottom_empty);
        // the first row gets the top spacer, the last card the bottom one
        if (top != null) {
            // Positions 0 and 1 form the first row of the two-column grid.
            top.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
        }
        if (bottom != null) {
            // With five cards, positions 0 and 1 show the top spacer and position 4 the bottom
            // one; with two or fewer cards no bottom spacer appears.
            bottom.setVisibility(position >= 2 && position == cards.size() - 1 ? View.VISIBLE : View.GONE);
        }
        if (image != null) {
            // The address is the banner base URL followed by the card's picurl.
            ImageLoader.load(Constant.getBANNERURL() + cards.get(position).getPicurl(), image);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType, getItemId and hasStableIds come from RecyclerView.Adapter (0, NO_ID,
        // false), which matches this single view type.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return cards.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }
}
