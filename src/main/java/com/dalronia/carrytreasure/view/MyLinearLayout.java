/*
 * A LinearLayout that can only live inside an ExactSearchActivity: each of its three constructors
 * casts the given context to that activity and keeps it, so inflating it under any other context
 * throws ClassCastException.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalronia.carrytreasure.activity.ExactSearchActivity;

public class MyLinearLayout extends LinearLayout {
    private  ExactSearchActivity context;
	public MyLinearLayout(Context context) {
        super(context);
        this.context = (ExactSearchActivity) context;
    }
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (ExactSearchActivity) context;
	}
	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (ExactSearchActivity) context;
    }

}
