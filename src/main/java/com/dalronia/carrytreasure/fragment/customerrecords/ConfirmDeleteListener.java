/*
 * Handles the confirm button of the delete dialog by asking the fragment to delete the chosen
 * follow-up item, then closing the dialog.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteListener;

    public ConfirmDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the item id and the group and content positions captured in the DeleteClickListener
        // when the row was last bound.
        this.deleteListener.fragment.deleteItemContent(this.deleteListener.contentItem.itemid,this.deleteListener.groupIndex, this.deleteListener.contentIndex);
        dialog.cancel();
    }
}
