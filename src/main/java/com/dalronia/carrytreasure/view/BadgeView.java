/*
 * Builds a small white-on-red oval label and pins it to the top-end corner of a target view.
 * setTargetView first detaches the badge from any earlier parent. If the target already sits in a
 * FrameLayout, the badge is simply added there. Otherwise the target is swapped out of its
 * ViewGroup for a new FrameLayout that holds the target and the badge.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/** A small red dot (or count) pinned to the top right corner of another view. */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.RED);
        setBackground(bg);
        // 8dp in pixels, truncated by the cast; for example density 2.0 gives a 16px minimum, so
        // an empty badge is still a visible dot.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
    }

    /** Puts the badge on target: target is wrapped in a frame that also holds the badge. */
    public void setTargetView(View target) {
        // A view can have only one parent, and addView throws IllegalStateException otherwise.
        // Detaching first lets the same badge be moved to another target.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        // A null target leaves the badge detached. A target with no ViewGroup parent also ends
        // with the badge in no parent.
        if (target == null) return;
        ViewParent parent = target.getParent();
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // An existing FrameLayout parent is reused with no wrapping, so the badge is placed by
        // top|end gravity in that frame, not necessarily over the target.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this, badgeParams);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The new frame takes the target's index and layout params, so the target's place in
            // the surrounding layout is unchanged.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // The target must leave the group before it can be added to the frame.
            group.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            group.addView(frame, index, lp);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The badge is added after the target, so it draws on top of it.
            frame.addView(this, badgeParams);
        }
    }
}
