package com.dalronia.carrytreasure.pickerview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** One scrolling column of the time picker, over a range of numbers shown with a unit. */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Shows min..max as "value + unit" (e.g. "5月"); the value keeps its place when in range. */
    public void setRange(int min, int max, String unit, boolean cyclic) {
        int current = getValue();
        setDisplayedValues(null);
        setMinValue(min);
        setMaxValue(max);
        String[] labels = new String[max - min + 1];
        for (int i = min; i <= max; i++) labels[i - min] = String.format("%02d", i) + unit;
        setDisplayedValues(labels);
        setWrapSelectorWheel(cyclic);
        setValue(Math.max(min, Math.min(max, current)));
    }
}
