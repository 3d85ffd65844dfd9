/*
 * Shows a caller-supplied layout as a full-screen popup with a transparent background. The
 * constructor inflates it through init, and the only behavior added is that pressing Menu while
 * the popup is showing dismisses it.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class FenGruopPop extends PopupWindow {

    private View popView;
    private Context mContext;
    private LayoutInflater inflater;
    private int resId;

    public FenGruopPop(int resId, Context mcontext) {
        super(mcontext);
        this.resId = resId;
        mContext = mcontext;
        inflater = (LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        init();
    }

    /**
     * Called once from the constructor; calling it again would inflate and install a new copy of
     * the layout.
     */
    public void init() {
        popView = inflater.inflate(resId, null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        setBackgroundDrawable(new ColorDrawable(0));
        // Focus is needed for the popup to receive the key events handled below.
        setFocusable(true);

        // The root view must be focusable in touch mode to hold focus and get key events.
        popView.setFocusableInTouchMode(true);
        popView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (isShowing()) {
                        dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
                // Keys other than Menu are not consumed, so normal handling such as back still
                // applies.
                return false;
            }
        });
    }

}
