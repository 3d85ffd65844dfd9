/*
 * A GridLayoutManager subclass that adds a switch to turn off vertical scrolling and holds span
 * width and height values that callers set and read back. Measuring and layout are left to the
 * base class. A private helper measures the first child, with margins, into a two-element array.
 */
package com.dalronia.carrytreasure.fragment.informations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoGridLayoutManager
        extends GridLayoutManager
{

    public int spanWidth = 0;
    public int spanHeight = 0;
    //是否能滑动
    public boolean scrollEnabled = true;
    public int[] sizeBuffer = new int[2];

    /**
     * 获取spanHeight
     */
    public int getSpanHeight()
    {
        return spanHeight;
    }

    /**
     * 获取spanWidth
     */
    public int getSpanWidth()
    {
        return spanWidth;
    }

    /**
     * Vertical scrolling needs both the flag and the base class's own answer, so setting the flag
     * to true cannot make a horizontal layout scroll vertically.
     */
    @Override
    public boolean canScrollVertically()
    {
        return this.scrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
    {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    /**
     * 设置spanHeight
     */
    public void setSpanHeight(int heightScale)
    {
        this.spanHeight = heightScale;
    }

    /**
     * 设置spanWidth
     */
    public void setSpanWidth(int widthScale)
    {
        this.spanWidth = widthScale;
    }


    /**
     * 设置是否允许滚动
     */
    public void setScrollEnabled(boolean flag)
    {
        this.scrollEnabled = flag;
    }

    /**
     * Whatever position is passed, it only gates the call against the item count; the view
     * measured is always the one at position 0. Its size plus margins goes into measuredDimension,
     * for example a 100-pixel-wide child with 8-pixel left and right margins gives 116.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension)
    {
        if (position < getItemCount())
        {
            try
            {
                // 总是测量第一个item
                View view = recycler.getViewForPosition(0);
                if (view != null)
                {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // getChildMeasureSpec resolves the child's width setting (exact size,
                    // MATCH_PARENT or WRAP_CONTENT) against the parent spec minus horizontal
                    // padding.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = (view.getMeasuredWidth() + p.leftMargin + p.rightMargin);
                    measuredDimension[1] = (view.getMeasuredHeight() + p.bottomMargin + p.topMargin);
                    // Hands the view back to the recycler so measuring does not keep a view taken
                    // out of its pool.
                    recycler.recycleView(view);
                }
            }
            catch (Exception e)
            {
                // Any failure leaves measuredDimension as the caller passed it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Vertical grid with spanCount columns, as in the base class.
     */
    public AutoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
