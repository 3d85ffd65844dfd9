/*
 * Resolves the header id for a position, looks it up in the cache, and on a miss creates a holder,
 * binds it for that position, measures it and stores it. getOrientation decides which axis is
 * measured freely.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.HeaderProvider;

/**
 * Makes the header views of a sticky-header list from its adapter and keeps one, measured and
 * laid out, per header id until invalidate().
 */
public class DefaultHeaderProvider implements HeaderProvider {

    private final StickyHeaderAdapter adapter;
    private final OrientationHelper orientationHelper;
    /**
     * Two positions with the same id share one view, bound with the data of whichever position was
     * requested first.
     */
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    public DefaultHeaderProvider(StickyHeaderAdapter adapter, OrientationHelper orientationHelper) {
        this.adapter = adapter;
        this.orientationHelper = orientationHelper;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headers.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            // Measuring reads the layout params' width and height, so a header without params is
            // given WRAP_CONTENT in both directions.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;
            // The axis the list scrolls along is UNSPECIFIED so the header takes its natural
            // length; the cross axis is EXACTLY the list's size.
            if (orientationHelper.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }
            // Padding is subtracted here: with width 1080 EXACTLY, padding 16+16 and MATCH_PARENT
            // the header measures EXACTLY 1048; with WRAP_CONTENT it gets AT_MOST 1048.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // Laid out at the origin; where it appears is left to whoever draws it.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, header);
        }
        return header;
    }

    @Override
    public void invalidate() {
        // The next getHeader for any id then creates and binds a fresh view.
        headers.clear();
    }
}
