/*
 * A LinearLayoutManager whose smooth scrolls have a capped duration and whose vertical scrolling
 * can be switched off. smoothScrollToPosition builds a LinearSmoothScroller that asks this manager
 * which way to move and clamps the distance it times at 3000 px. A jump across many rows therefore
 * takes no longer than a 3000 px scroll. The scrollEnabled flag, set through setScrollEnabled, is
 * combined with the parent's answer in canScrollVertically.
 */
package com.dalronia.carrytreasure.LayoutManager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollLinearLayoutManager extends LinearLayoutManager{
    /**
     * Read on every canScrollVertically call. When false, the manager reports it cannot scroll
     * vertically, even in a vertical layout.
     */
    public boolean scrollEnabled = true;
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 返回：滑过1px时经历的时间(ms)。
                return super.calculateSpeedPerPixel(displayMetrics);

            }


            /**
             * 方法的作用:计算滑动到目标位置所需的时间（单位：毫秒）
             * 参数是滑动的距离（单位：像素）
             */
            @Override
            public int calculateTimeForScrolling(int dx) {

                // 限制参与计算的最大距离，使长距离滑动的耗时有上限
                if(dx > 3000){
                    // Only the distance used for timing is clamped. For example, a 9000 px scroll
                    // is timed as if it were 3000 px, so it moves faster.
                    dx = 3000;
                }
                return super.calculateTimeForScrolling(dx);
            }


            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the outer manager so the direction toward an off-screen target
                // follows this manager's orientation and reverseLayout.
                return FastScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

        };

        // The target has to be set before startSmoothScroll runs the scroller.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public FastScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public FastScrollLinearLayoutManager(Context context, int orientation,
                                         boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }
    @Override
    public boolean canScrollVertically() {

        // 判断调用者传递的值和父类的值
        return scrollEnabled && super.canScrollVertically();

    }

}
