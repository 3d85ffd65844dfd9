/*
 * Dialog button handler that only dismisses the delete confirmation by cancelling the dialog;
 * onClick does not use the stored DeleteClickListener.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener clickListener;

    public CancelDeleteListener(DeleteClickListener deleteClickListener) {
        clickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
