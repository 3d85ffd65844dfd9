/*
 * Passes this text view's size changes, with its view id, to one listener, so a listener shared by
 * several views can tell them apart.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.SizeChangeListener;

/** A TextView that tells a listener its new size. */
public class MyTextView extends AppCompatTextView {
    private SizeChangeListener sizeChangeListener;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The super call runs first, so the view already has its new size when the listener hears
        // of it. Nothing is called while no listener is set.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) sizeChangeListener.sizeChanged(getId(), w, h, oldw, oldh);
    }
}
