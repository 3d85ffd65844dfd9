package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * A TextView drawn on a rounded rectangle: fill colour, border colour and width, and corner
 * radius can each be set in code, either as a colour resource id or as "#rrggbb" text. Until
 * set, there is no border, the fill is transparent and the corners are square.
 */
public class BorderTextView extends AppCompatTextView {
    private final GradientDrawable shape = new GradientDrawable();
    private int contentColorResource;
    private int strokeColor;
    private int strokeWidth;
    private int cornerRadus;
    private int fillColor = Color.TRANSPARENT;
    private int borderColor = Color.TRANSPARENT;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            applyShape();
        }
    }

    private void applyShape() {
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, borderColor);
        shape.setCornerRadius(cornerRadus);
        setBackground(shape);
    }

    /** Fill colour from a colour resource id. */
    public void setContentColorResource(int colorRes) {
        contentColorResource = colorRes;
        fillColor = ContextCompat.getColor(getContext(), colorRes);
        applyShape();
    }

    /** Fill colour from "#rrggbb" or "#aarrggbb" text. */
    public void setContentColorResource(String color) {
        fillColor = Color.parseColor(color);
        applyShape();
    }

    public int getContentColorResource() {
        return contentColorResource;
    }

    /** Border colour from a colour resource id. */
    public void setStrokeColor(int colorRes) {
        strokeColor = colorRes;
        borderColor = ContextCompat.getColor(getContext(), colorRes);
        applyShape();
    }

    /** Border colour from "#rrggbb" or "#aarrggbb" text. */
    public void setStrokeColor(String color) {
        borderColor = Color.parseColor(color);
        applyShape();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /** Border width in pixels. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        applyShape();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /** Corner radius in pixels. */
    public void setCornerRadus(int radius) {
        cornerRadus = radius;
        applyShape();
    }

    public int getCornerRadus() {
        return cornerRadus;
    }
}
