/*
 * Yes-button handler of the delete confirmation: it takes the adapter and row position from the
 * DeleteClickListener that built the dialog, and asks the owning activity to delete that row's
 * plan by planid.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener clickListener;

    public ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        clickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlanBookSearchActivity.PlanBookListAdapter listAdapter = clickListener.listAdapter;
        listAdapter.activity.deleteItem(listAdapter.planList.get(clickListener.position).planid, clickListener.position);
        // Closing comes after the delete request is started, so the dialog is dismissed at once
        // and does not wait for the server reply.
        dialog.cancel();
    }
}
