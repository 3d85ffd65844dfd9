/*
 * Dismisses the delete confirmation dialog without deleting anything; the DeleteClickListener
 * passed in is kept but not read in this handler.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.content.DialogInterface;

public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteListener;

    public CancelDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
