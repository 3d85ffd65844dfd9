package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * A LinearLayout on a rounded rectangle whose fill colour can be set in code, as a colour resource id
 * or as "#rrggbb" text. The corners are rounded by a quarter of the smaller side, capped at 8dp.
 */
public class BorderLinearLayout extends LinearLayout {
    private final GradientDrawable shape = new GradientDrawable();
    private int contentColorResource;

    public BorderLinearLayout(Context context) {
        this(context, null);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.TRANSPARENT);
        if (getBackground() == null) setBackground(shape);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float max = 8 * getResources().getDisplayMetrics().density;
        shape.setCornerRadius(Math.min(max, Math.min(w, h) / 4f));
    }

    /** Fill colour from a colour resource id. */
    public void setContentColorResource(int colorRes) {
        contentColorResource = colorRes;
        shape.setColor(ContextCompat.getColor(getContext(), colorRes));
        setBackground(shape);
    }

    /** Fill colour from "#rrggbb" or "#aarrggbb" text. */
    public void setContentColorResource(String color) {
        shape.setColor(Color.parseColor(color));
        setBackground(shape);
    }

    public int getContentColorResource() {
        return contentColorResource;
    }
}
