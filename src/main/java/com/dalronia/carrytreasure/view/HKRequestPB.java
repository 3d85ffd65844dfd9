/*
 * Shows a caller-supplied layout as a full-screen popup with a transparent background. Its
 * hkcancel text view and the Menu key both close it. The constructor calls init, which inflates
 * the layout and wires both ways of closing.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

public class HKRequestPB extends PopupWindow {
    private View popView;
    private Context mContext;
    private LayoutInflater inflater;
    private int resId;

    public HKRequestPB(int resId, Context mcontext) {
        super(mcontext);
        this.resId = resId;
        mContext = mcontext;
        inflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        init();
    }

    public void init() {
        popView = inflater.inflate(resId, null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        // The layout passed in must contain a hkcancel TextView; without it findViewById returns
        // null and the listener call throws.
        TextView hkcancel = (TextView) popView.findViewById(R.id.hkcancel);
        hkcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Lets the root view take focus in touch mode so the key listener receives presses.
        popView.setFocusableInTouchMode(true);
        popView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu dismisses and consumes the key only while the popup is showing.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (isShowing()) {
                        dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
                // Other keys are left unhandled so their default behavior still runs.
                return false;
            }
        });
    }
}
