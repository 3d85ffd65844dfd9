package com.dalronia.carrytreasure.sortlistview;

import android.content.Context;
import android.util.AttributeSet;

/** The letter index of the company and customer lists; its letters can be replaced. */
public class SideBar extends com.dalronia.carrytreasure.contactview.SideBar {

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these entries instead of A-Z (e.g. "常用" followed by the letters in use). */
    public void setB(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        requestLayout();
        invalidate();
    }
}
