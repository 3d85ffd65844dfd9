package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

/** The list nested in an expandable list row; as tall as all its rows. */
public class SubListView extends MyListView {
    public SubListView(Context context) {
        super(context);
    }

    public SubListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
