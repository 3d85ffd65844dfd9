// Stand-in for the wheel library's com.jp.wheelview.WheelView (not served by any registry here):
// only what the app's me.jp.wheelview pickers call. A one-column wheel of strings, built on
// Android's NumberPicker; the listener hears every change (selecting) and each settled choice
// (endSelect).
package com.jp.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {

    public interface OnSelectListener {
        /** The wheel moved to item id while still scrolling. */
        void selecting(int id, String text);

        /** The wheel settled on item id. */
        void endSelect(int id, String text);
    }

    private final List<String> data = new ArrayList<>();
    private OnSelectListener listener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener == null) {
                return;
            }
            listener.selecting(newVal, getSelectedText());
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                listener.endSelect(newVal, getSelectedText()); // a tap, not a fling
            }
        });
        setOnScrollListener((view, state) -> {
            scrollState = state;
            if (state == OnScrollListener.SCROLL_STATE_IDLE && listener != null) {
                listener.endSelect(getValue(), getSelectedText());
            }
        });
        setData(new ArrayList<>());
    }

    /** Replaces the items; the wheel moves to the first. */
    public void setData(ArrayList<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        String[] labels = data.isEmpty() ? new String[]{""} : data.toArray(new String[0]);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(0);
    }

    /** Moves the wheel to item index (to the first when index is out of range). */
    public void setDefault(int index) {
        setValue(index >= 0 && index < data.size() ? index : 0);
    }

    /** The text of the current item ("" when there are no items). */
    public String getSelectedText() {
        int i = getValue();
        return i >= 0 && i < data.size() ? data.get(i) : "";
    }

    public int getListSize() {
        return data.size();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
