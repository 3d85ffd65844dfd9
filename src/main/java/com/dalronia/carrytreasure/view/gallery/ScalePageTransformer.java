package com.dalronia.carrytreasure.view.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/** Shrinks the pages beside the current one to 85% and dims them a little. */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float p = Math.min(1f, Math.abs(position));
        float scale = 1 - (1 - MIN_SCALE) * p;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - 0.3f * p);
    }
}
