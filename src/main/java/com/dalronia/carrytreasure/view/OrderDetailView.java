package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalronia.carrytreasure.bean.version7.CourseBuyItem;

/** The folding price details of a paid order (the paying-order view without the count down). */
public class OrderDetailView extends ExpandablePriceView {

    public OrderDetailView(Context context) {
        super(context);
    }

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindData(CourseBuyItem item, int position) {
        bind(item, position, null);
    }
}
