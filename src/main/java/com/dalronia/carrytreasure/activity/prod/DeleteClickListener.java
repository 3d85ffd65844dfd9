/*
 * Handles a plan row's delete button and is created on each bind with that row's adapter and
 * position. On click it builds a yes/no confirmation dialog on the adapter's activity and passes
 * itself to both button handlers, so the confirm handler can find which plan to delete.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.view.View;

import unnamed.DialogBuilder;

public class DeleteClickListener implements View.OnClickListener {
    public final int position;
    public final PlanBookSearchActivity.PlanBookListAdapter listAdapter;

    public DeleteClickListener(PlanBookSearchActivity.PlanBookListAdapter adapter, int pos) {
        listAdapter = adapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(listAdapter.activity);
        builder.setMessage("确定要删除吗？").setNegativeButton("否", new CancelDeleteListener(DeleteClickListener.this)).setPositiveButton("是", new ConfirmDeleteListener(DeleteClickListener.this));
        DialogBuilder dialog = builder.create();
        dialog.show();
    }
}
