package com.dalronia.carrytreasure.contactview;

import android.content.Context;
import android.util.AttributeSet;

/** The member and customer lists: the same list as {@link TouchableRecyclerView}. */
public class TouchableRecyclerView3 extends TouchableRecyclerView {

    public TouchableRecyclerView3(Context context) {
        super(context);
    }

    public TouchableRecyclerView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRecyclerView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
