package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

/** The grid of tags still to choose; as tall as all its rows. */
public class OtherGridView extends MyGridView {
    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
