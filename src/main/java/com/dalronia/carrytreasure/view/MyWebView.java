/*
 * Caps the bridge web view's height: the parent's height spec is replaced by an AT_MOST spec of
 * the set maximum, so the view takes its content height up to that cap.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/** The rule text web view: it grows with its content up to a maximum height. */
public class MyWebView extends BridgeWebView {
    private int maxHeight = Integer.MAX_VALUE;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        // Zero or negative removes the cap.
        this.maxHeight = maxHeight <= 0 ? Integer.MAX_VALUE : maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
