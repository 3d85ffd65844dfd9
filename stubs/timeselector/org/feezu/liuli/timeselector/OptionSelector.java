// Stand-in for the Time-Selector library's single-column picker (not served by any registry here):
// only what the app calls. The same bottom sheet as TimeSelector with one column of the given
// items; confirm hands the chosen item to the ResultHandler, cancel calls the CancelHandler.
package org.feezu.liuli.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionSelector {

    private final Context context;
    private final TimeSelector.ResultHandler resultHandler;
    private final TimeSelector.CancelHandler cancelHandler;
    private final List<String> items = new ArrayList<>();
    private String title;
    private boolean loop = true;
    private int selectedIndex;
    private NumberPicker picker;
    private Dialog dialog;

    public OptionSelector(Context context, TimeSelector.ResultHandler resultHandler,
                          TimeSelector.CancelHandler cancelHandler) {
        this.context = context;
        this.resultHandler = resultHandler;
        this.cancelHandler = cancelHandler;
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            PickerDialog.setTitle(dialog, title);
        }
    }

    /** Whether the column wraps around from the last item to the first. */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
        refresh();
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        selectedIndex = 0;
        refresh();
    }

    /** Moves the column to the item equal to text (unchanged when there is none). */
    public void setSelected(String text) {
        int i = items.indexOf(text);
        if (i >= 0) {
            selectedIndex = i;
            refresh();
        }
    }

    public void show() {
        if (dialog == null) {
            picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> selectedIndex = newVal);
            dialog = PickerDialog.create(context, title, picker, true, () -> {
                if (resultHandler != null && !items.isEmpty()) {
                    resultHandler.handle(items.get(selectedIndex));
                }
            }, () -> {
                if (cancelHandler != null) {
                    cancelHandler.onCancel();
                }
            });
        }
        refresh();
        dialog.show();
    }

    private void refresh() {
        if (picker == null) {
            return;
        }
        String[] labels = items.isEmpty() ? new String[]{""} : items.toArray(new String[0]);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.min(selectedIndex, labels.length - 1));
        picker.setWrapSelectorWheel(loop);
    }
}
