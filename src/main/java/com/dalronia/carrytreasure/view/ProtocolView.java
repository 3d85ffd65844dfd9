package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The "I agree to the live-content rules" tick of the create-live screens: a tap (or
 * {@link #toggleAgree()}) ticks or unticks it; {@link #getAgree()} tells whether it is ticked.
 */
public class ProtocolView extends AppCompatCheckBox {

    public ProtocolView(Context context) {
        super(context);
    }

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getAgree() {
        return isChecked();
    }

    public void toggleAgree() {
        toggle();
    }
}
