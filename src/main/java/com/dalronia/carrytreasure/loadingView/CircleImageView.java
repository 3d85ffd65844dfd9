package com.dalronia.carrytreasure.loadingView;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

/**
 * A round, raised ImageView that holds the LoadingView spinner. It tells the listener set with
 * setAnimationListener when its own view animations start and end.
 */
public class CircleImageView extends ImageView {

    private static final int ELEVATION_DP = 4;

    private Animation.AnimationListener listener;

    /**
     * @param color  fill colour of the circle
     * @param radius radius of the circle in dp
     */
    public CircleImageView(Context context, int color, float radius) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int diameter = (int) (radius * density * 2);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicWidth(diameter);
        circle.setIntrinsicHeight(diameter);
        circle.getPaint().setColor(color);
        ViewCompat.setElevation(this, ELEVATION_DP * density);
        setBackground(circle);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (listener != null) {
            listener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (listener != null) {
            listener.onAnimationEnd(getAnimation());
        }
    }
}
