/*
 * Measures and places visible children in rows, wrapping to a new row when the next child would
 * pass the available width. onMeasure and onLayout each apply the same wrap rule on their own: a
 * child wraps only when it is not first on its row and its right edge would pass the padded width.
 * onMeasure adds up row heights for the view's height, while onLayout positions children from
 * their measured sizes. Past maxLines, onMeasure stops counting rows and onLayout gives the
 * remaining children an empty rectangle. Every setter requests a new layout so changes take effect
 * on the next pass.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tags, search words) left to right and starts a new line when the next one
 * does not fit, with horizontalSpacing between children and verticalSpacing between lines. With
 * maxLines set, children beyond that many lines are not shown. needBottomPadding adds one line
 * spacing under the last line.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels added after each child within a row; verticalSpacing is the gap between rows.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int maxLines = Integer.MAX_VALUE;
    private boolean needBottomPadding = true;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        requestLayout();
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        // Zero or negative means no line limit.
        this.maxLines = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        requestLayout();
    }

    public void setNeedBottomPadding(boolean need) {
        needBottomPadding = need;
        requestLayout();
    }

    public void setPaddingLeft(int left) {
        setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingBottom(int bottom) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
    }

    /** Lays the children out again after tags were added or changed. */
    public void layoutItems() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width counts as unlimited; subtracting the padding from Integer.MAX_VALUE
        // keeps it positive.
        int available = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize)
                - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int lines = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // lines becomes 1 only once a visible child exists, so with no children or all GONE it
            // stays 0 and no bottom spacing is added.
            if (lines == 0) lines = 1;
            // The x > 0 test keeps a child wider than the row on its own row rather than wrapping
            // onto an empty one. With available 300, spacing 10 and widths 120, 120, 120: after
            // two children x is 260, and 260 + 120 > 300, so the third child starts row two.
            if (x > 0 && x + w > available) {
                // At the line limit, measuring stops, so the height covers only the first maxLines
                // rows.
                if (lines >= maxLines) break;
                height += lineHeight + verticalSpacing;
                lines++;
                x = 0;
                lineHeight = 0;
            }
            // x carries the trailing spacing, so the wrap test counts the gap before the next
            // child; widest subtracts it back out.
            x += w + horizontalSpacing;
            widest = Math.max(widest, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        // One extra verticalSpacing under the last row when needBottomPadding is set.
        if (needBottomPadding && lines > 0) height += verticalSpacing;
        // EXACTLY takes the given width; otherwise the width shrinks to the widest row plus
        // padding, capped by the AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds actually assigned, which can differ from the width onMeasure was given.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        // Starts at 1, unlike onMeasure, because placement always begins on the first row.
        int lines = 1;
        boolean hideRest = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Once hideRest is set, no further wrap is tested, so every later child is hidden,
            // even one that would fit on the last row.
            if (!hideRest && x > 0 && x + w > available) {
                if (lines >= maxLines) {
                    hideRest = true;
                } else {
                    y += lineHeight + verticalSpacing;
                    lines++;
                    x = 0;
                    lineHeight = 0;
                }
            }
            if (hideRest) {
                // Hidden children are collapsed to an empty rectangle at the corner.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x;
            // Children are aligned to the top of their row.
            child.layout(left, y, left + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
