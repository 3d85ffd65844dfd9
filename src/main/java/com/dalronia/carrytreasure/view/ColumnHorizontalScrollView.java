package com.dalronia.carrytreasure.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The scrolling tab strip of the older tab screens. After {@link #setParam} it shows the left
 * shade only when the strip is scrolled away from its start and the right shade only while more
 * tabs lie beyond the right edge (either shade may be null).
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private View content;
    private View leftShade;
    private View rightShade;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The strip's content layout and its edge shades; screenWidth is the visible width. */
    public void setParam(Activity activity, int screenWidth, View content, View leftShade, View rightShade) {
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        updateShades();
    }

    public void setParams(Activity activity, int screenWidth, View content, View leftShade, View rightShade) {
        setParam(activity, screenWidth, content, leftShade, rightShade);
    }

    public void setup(Activity activity, int screenWidth, View content, View leftShade, View rightShade) {
        setParam(activity, screenWidth, content, leftShade, rightShade);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    private void updateShades() {
        int visible = getWidth() > 0 ? getWidth() : screenWidth;
        if (leftShade != null) {
            leftShade.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
        }
        if (rightShade != null) {
            boolean more = content != null && content.getWidth() > getScrollX() + visible;
            rightShade.setVisibility(more ? View.VISIBLE : View.GONE);
        }
    }
}
