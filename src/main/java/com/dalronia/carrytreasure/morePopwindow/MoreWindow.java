package com.dalronia.carrytreasure.morePopwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * The "more" menu of the customer screens: the given layout slides up from the bottom, and a tap
 * on any of its items (the views with an id) goes to the screen's click listener.
 */
public class MoreWindow extends PopupWindow {
    private final Activity activity;
    private final int layoutId;
    private final View.OnClickListener itemClickListener;
    private View content;

    public MoreWindow(Activity activity, int layoutId, View.OnClickListener itemClickListener) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        this.itemClickListener = itemClickListener;
    }

    /** Builds the menu from the layout. */
    public void init() {
        content = LayoutInflater.from(activity).inflate(layoutId, null);
        bindClicks(content);
        content.setOnClickListener(v -> closePop());
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void bindClicks(View view) {
        if (view != content && view.getId() != View.NO_ID) {
            view.setOnClickListener(itemClickListener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) bindClicks(group.getChildAt(i));
        }
    }

    /** Shows the menu over the screen of anchor, sliding up in durationMillis. */
    public void showMoreWindow(View anchor, int durationMillis) {
        if (content == null) init();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        TranslateAnimation slide = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        slide.setDuration(Math.max(0, durationMillis));
        content.startAnimation(slide);
    }

    public void closePop() {
        if (isShowing()) dismiss();
    }
}
