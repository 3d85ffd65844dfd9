package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.HeaderProvider;

/**
 * Decides which items of a sticky-header list start a group (and so get a header) and where each
 * header goes: right before its first item, or stuck to the top (left) of the list for the group
 * on top, pushed out by the next group's header as it arrives.
 */
public class HeaderManager {

    private final StickyHeaderAdapter adapter;
    private final HeaderProvider headerProvider;
    private final OrientationHelper orientationHelper;
    private final HeaderMeasurer measurer;
    private final Rect margins = new Rect();
    private final Rect nextMargins = new Rect();

    public HeaderManager(StickyHeaderAdapter adapter, HeaderProvider headerProvider,
                         OrientationHelper orientationHelper, HeaderMeasurer measurer) {
        this.adapter = adapter;
        this.headerProvider = headerProvider;
        this.orientationHelper = orientationHelper;
        this.measurer = measurer;
    }

    /**
     * True when position has a header id (not negative) different from the item before it, or is
     * the first item. startAfterPadding (the list's start padding) does not change the grouping.
     */
    public boolean hasHeader(int position, int startAfterPadding) {
        if (position < 0 || position >= adapter.getItemCount()) return false;
        long id = adapter.getHeaderId(position);
        if (id < 0) return false;
        return position == 0 || adapter.getHeaderId(position - 1) != id;
    }

    /** True for the first laid-out item: its group's header is the one stuck to the list's start. */
    public boolean isPinnedHeader(View child, int orientation, int position) {
        RecyclerView parent = (RecyclerView) child.getParent();
        if (parent == null || parent.getChildAt(0) != child) return false;
        return position >= 0 && position < adapter.getItemCount() && adapter.getHeaderId(position) >= 0;
    }

    /** Works out where header (of child's group) is drawn. */
    public void calculateHeaderRect(Rect out, RecyclerView parent, View header, View child, boolean sticky) {
        measurer.measureHeaderMargins(margins, header);
        boolean vertical = orientationHelper.getOrientation(parent) == LinearLayoutManager.VERTICAL;
        if (vertical) {
            int left = parent.getPaddingLeft() + margins.left;
            int top = child.getTop() - header.getHeight() - margins.bottom;
            if (sticky) {
                int listTop = orientationHelper.getStartAfterPadding(parent) + margins.top;
                top = Math.max(top, listTop);
                View next = nextGroupStart(parent, child);
                if (next != null) {
                    View nextHeader = headerProvider.getHeader(parent, parent.getChildAdapterPosition(next));
                    measurer.measureHeaderMargins(nextMargins, nextHeader);
                    int nextHeaderTop = next.getTop() - nextHeader.getHeight() - nextMargins.bottom - nextMargins.top;
                    if (nextHeaderTop < top + header.getHeight() + margins.bottom) {
                        top = nextHeaderTop - header.getHeight() - margins.bottom;
                    }
                }
            }
            out.set(left, top, left + header.getWidth(), top + header.getHeight());
        } else {
            int top = parent.getPaddingTop() + margins.top;
            int left = child.getLeft() - header.getWidth() - margins.right;
            if (sticky) {
                int listLeft = orientationHelper.getStartAfterPadding(parent) + margins.left;
                left = Math.max(left, listLeft);
                View next = nextGroupStart(parent, child);
                if (next != null) {
                    View nextHeader = headerProvider.getHeader(parent, parent.getChildAdapterPosition(next));
                    measurer.measureHeaderMargins(nextMargins, nextHeader);
                    int nextHeaderLeft = next.getLeft() - nextHeader.getWidth() - nextMargins.right - nextMargins.left;
                    if (nextHeaderLeft < left + header.getWidth() + margins.right) {
                        left = nextHeaderLeft - header.getWidth() - margins.right;
                    }
                }
            }
            out.set(left, top, left + header.getWidth(), top + header.getHeight());
        }
    }

    /** The first laid-out item after child that starts another group, or null. */
    private View nextGroupStart(RecyclerView parent, View child) {
        int start = parent.indexOfChild(child);
        for (int i = start + 1; i < parent.getChildCount(); i++) {
            View candidate = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(candidate);
            if (position != RecyclerView.NO_POSITION && hasHeader(position, 0)) {
                return candidate;
            }
        }
        return null;
    }
}
