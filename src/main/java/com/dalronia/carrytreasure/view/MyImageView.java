package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.SizeChangeListener;

/** An ImageView that tells a listener its new size (the answer-level bar is laid out from it). */
public class MyImageView extends AppCompatImageView {
    private SizeChangeListener sizeChangeListener;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) sizeChangeListener.sizeChanged(getId(), w, h, oldw, oldh);
    }
}
