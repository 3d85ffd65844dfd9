/*
 * A wheel picker that hosts one RecyclerView child sized to show 2*itemCount+1 rows, snaps
 * scrolling to whole rows and reports the selected row once scrolling stops. Construction reads
 * the XML attributes and then builds the RecyclerView, a WheelRecyclerAdapter and a
 * WheelDecoration. The decoration doubles as the WheelState whose selectedIndex both the scroll
 * listener and getCurrentItem read. setAdapter links a label-supplying WheelAdapter and the
 * recycler adapter to each other, so notifyDataChanged reaches the RecyclerView. Measuring and
 * layout size the view around its child and centre the child along the scroll axis.
 */
package org.feezu.liuli.timeselector.wheelview3d;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.feezu.liuli.timeselector.R;
import unnamed.WheelDecoration;
import unnamed.WheelLayoutUtils;
import unnamed.WheelState;

public class WheelView3D extends ViewGroup {

    /**
     * Marks the position fields and selectedIndex as holding no selection.
     */
    public static final int NO_VALUE = -1;
    /**
     * Values for orientation, also settable through the wheelOrientation attribute.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public int textColor = Color.BLACK;
    public int textColorCenter = Color.RED;//中间颜色
    public int dividerColor = Color.BLACK;
    public float textSize = 36;
    /**
     * The recycler is sized for 2*itemCount+1 rows, for example 7 rows at the default of 3.
     */
    public int itemCount = 3;
    /**
     * Row extent in pixels along the scroll axis. It is also the cross-axis size when that
     * dimension's measure spec is not exact.
     */
    public int itemSize = 90;
    public int dividerSize = 90;
    /**
     * Clamped to at least 0 after the attributes are read, then passed to the decoration.
     */
    public float gravityCoefficient = 0.5f;
    public int orientation = VERTICAL;
    public int gravity = 2;
    /**
     * lastPosition is the last index reported to the listener, and currentPosition is the most
     * recent settled index. setAdapter resets both to -1, so the first settle after a new adapter
     * is always reported.
     */
    public int lastPosition = NO_VALUE;
    public int currentPosition = NO_VALUE;
    /**
     * Holds the WheelDecoration built in initRecycler, whose selectedIndex is where the selection
     * is read from.
     */
    public WheelState wheelState;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public WheelRecyclerAdapter recyclerAdapter;
    public WheelAdapter adapter;

    public OnItemSelectedListener listener;

    /**
     * Label source for the wheel. recyclerAdapter is filled in by WheelView3D.setAdapter, and
     * until then notifyDataChanged does nothing.
     */
    public abstract static class WheelAdapter {
        public WheelRecyclerAdapter recyclerAdapter;

        public abstract List<String> getItems();

        public abstract String getItem(int index);

        public abstract int getCount();

        public final void notifyDataChanged() {
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    public WheelView3D(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public WheelView3D(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public WheelView3D(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);

    }

    /**
     * Each attribute falls back to the field's current default when absent. The recycler is built
     * afterwards because initRecycler reads itemCount, itemSize, orientation and the styling
     * values. Changing those fields after construction does not rebuild it.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WheelView3D);
            itemCount = typedArray.getInt(R.styleable.WheelView3D_wheelItemCount, itemCount);
            textColor = typedArray.getColor(R.styleable.WheelView3D_wheelTextColor, textColor);
            textColorCenter = typedArray.getColor(R.styleable.WheelView3D_wheelTextColorCenter, textColorCenter);
            dividerColor = typedArray.getColor(R.styleable.WheelView3D_dividerColor, dividerColor);
            textSize = typedArray.getDimension(R.styleable.WheelView3D_wheelTextSize, textSize);
            itemSize = typedArray.getDimensionPixelOffset(R.styleable.WheelView3D_wheelItemSize, itemSize);
            dividerSize = typedArray.getDimensionPixelOffset(R.styleable.WheelView3D_wheelDividerSize, dividerSize);
            orientation = typedArray.getInt(R.styleable.WheelView3D_wheelOrientation, orientation);
            gravity = typedArray.getInt(R.styleable.WheelView3D_wheelGravity, gravity);
            gravityCoefficient = typedArray.getFloat(R.styleable.WheelView3D_gravityCoefficient, gravityCoefficient);
            typedArray.recycle();
        }
        // A negative coefficient from XML is raised to 0 before the decoration receives it.
        if (gravityCoefficient < 0) {
            gravityCoefficient = 0;
        }
        initRecycler(context);
    }

    public final void initRecycler(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // For example, itemCount 3 and itemSize 90 give a recycler 7*90 = 630 px long along the
        // scroll axis.
        int recyclerViewSize = ((itemCount * 2) + 1) * itemSize;
        layoutManager = new LinearLayoutManager(context);
        // Only VERTICAL gives a vertical layout manager; every other value scrolls horizontally.
        layoutManager.setOrientation(orientation == VERTICAL ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // The snap helper makes flings and drags settle with an item aligned to the centre, so the
        // selection lands on whole rows.
        snapHelper.attachToRecyclerView(recyclerView);
        addView(recyclerView, WheelLayoutUtils.createLayoutParams(orientation, recyclerViewSize));

        recyclerAdapter = new WheelRecyclerAdapter(orientation, itemSize, itemCount);
        wheelState = new WheelDecoration(recyclerAdapter, gravity, gravityCoefficient, textColor, textColorCenter, textSize, dividerColor, dividerSize);
        // The same object is both the item decoration and wheelState, so the index it computes
        // while drawing is what the listener and getCurrentItem see.
        recyclerView.addItemDecoration((WheelDecoration) wheelState);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@Nullable RecyclerView recyclerView, int newState) {
                // A report needs a listener and a selection, and it is made only once scrolling
                // goes idle. It is also skipped when the index equals the last one reported, so
                // settling again on the same row fires once.
                if (listener != null && wheelState != null && wheelState.selectedIndex != NO_VALUE) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        currentPosition = wheelState.selectedIndex;
                        if (currentPosition != lastPosition) {
                            listener.onItemSelected(wheelState.selectedIndex);
                            lastPosition = currentPosition;
                        }
                    }
                }
            }
        });
        // The adapter is set last, after the decoration and scroll listener are in place.
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Width is the scroll axis here. A non-exact width spec takes the child's measured width plus
     * horizontal padding, and a non-exact height takes one itemSize plus vertical padding. Exact
     * specs are used as given. Under AT_MOST the computed size is used without capping it to the
     * limit.
     */
    public final void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width, height;
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            // onMeasure calls this only when a child exists and after measureChildren has run, so
            // the child's measured width is current.
            width = getChildAt(0).getMeasuredWidth();
            width += getPaddingLeft();
            width += getPaddingRight();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            height = itemSize;
            height += getPaddingTop();
            height += getPaddingBottom();
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Mirrors measureHorizontal with height as the scroll axis. For example, itemCount 3, itemSize
     * 90, 10 px top and bottom padding and a non-exact height spec give 630 + 20 = 650 px tall.
     */
    public final void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width, height;
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            height = getChildAt(0).getMeasuredHeight();
            height += getPaddingTop();
            height += getPaddingBottom();
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            width = itemSize;
            width += getPaddingLeft();
            width += getPaddingRight();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Keeps the child's measured size, centres it along the scroll axis inside the padding, and
     * pins it to the top or left padding on the other axis. For example, a 630 px tall child in a
     * 700 px tall view with no padding gets top (700-630)>>1 = 35.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() <= 0) {
            return;
        }
        View child = getChildAt(0);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childL, childT;
        if (orientation == HORIZONTAL) {
            int childCenterX = (getWidth() - getPaddingLeft() - getPaddingRight() - childWidth) >> 1;
            childL = childCenterX + getPaddingLeft();
            childT = getPaddingTop();
        } else {
            int childCenterY = (getHeight() - getPaddingTop() - getPaddingBottom() - childHeight) >> 1;
            childL = getPaddingLeft();
            childT = childCenterY + getPaddingTop();
        }
        child.layout(childL, childT, childL + childWidth, childT + childHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The children are measured first because measureHorizontal and measureVertical read the
        // child's measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (orientation == HORIZONTAL) {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Links the two adapters both ways, so ListWheelAdapter.setItems can refresh the RecyclerView,
     * then resets the reported positions and rebinds. A null adapter throws at the back-link,
     * after recyclerAdapter.wheelAdapter has already been set to null.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.currentPosition=-1;
        this.lastPosition=-1;
        this.adapter = adapter;
        this.recyclerAdapter.wheelAdapter = adapter;
        adapter.recyclerAdapter = this.recyclerAdapter;
        this.recyclerAdapter.notifyDataSetChanged();
    }

    public WheelAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Brings the given recycler position to the start edge with no offset. The position is not
     * range-checked here.
     */
    public void setCurrentItem(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Compares selectStr case-insensitively with the wheel adapter's labels and scrolls to the
     * first match. With no match, an empty list or a null list, it scrolls to position 0. Without
     * a wheel adapter it throws, and it also throws when selectStr is null and the list has items.
     */
    public void setCurrentItem(String selectStr) {

        int position = 0;
        List<String> stringList = recyclerAdapter.wheelAdapter.getItems();

        if (stringList != null && stringList.size() > 0) {
            for (int i = 0; i < stringList.size(); i++) {
                if (selectStr.equalsIgnoreCase(stringList.get(i))) {
                    position = i;
                    break;
                }
            }
        }
        layoutManager.scrollToPositionWithOffset(position, 0);

    }

    /**
     * Reads the decoration's selectedIndex at call time rather than the last value reported to the
     * listener. The scroll listener treats NO_VALUE there as no selection.
     */
    public int getCurrentItem() {
        return wheelState.selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the decoration's selectedIndex once scrolling goes idle on an index other than the
     * last one reported.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int currentItem);
    }

}
