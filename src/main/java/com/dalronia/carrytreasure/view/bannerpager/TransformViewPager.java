package com.dalronia.carrytreasure.view.bannerpager;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/** The scaling banner of the VIP page, fed with pictures only. */
public class TransformViewPager extends TransformViewPagerFull {

    public TransformViewPager(Context context) {
        super(context);
    }

    public TransformViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the pictures, sliding by themselves when autoPlay is set, with dots when showDots is. */
    public void setImages(List<BannerViewData> images, boolean autoPlay, boolean showDots) {
        setData(images, autoPlay, showDots);
    }
}
