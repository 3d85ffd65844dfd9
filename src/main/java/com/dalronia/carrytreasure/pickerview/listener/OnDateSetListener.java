package com.dalronia.carrytreasure.pickerview.listener;

import com.dalronia.carrytreasure.pickerview.TimePickerDialog;

/** Receives the time picked in a {@link TimePickerDialog}, in epoch milliseconds. */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
