package com.dalronia.carrytreasure.view.bannerpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that shows its neighbouring pages at the sides (the padding set by the page is
 * left visible instead of clipping them).
 */
public class GalleryPager extends ViewPager {

    public GalleryPager(Context context) {
        this(context, null);
    }

    public GalleryPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setClipChildren(false);
    }
}
