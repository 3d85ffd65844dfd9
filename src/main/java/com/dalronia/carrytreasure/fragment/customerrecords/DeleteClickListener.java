/*
 * Opens a yes/no dialog when a follow-up item's delete button is tapped. It holds the fragment,
 * the item and its group and content positions, and passes itself to both dialog buttons so the
 * confirm handler can read them.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.view.View;

import com.dalronia.carrytreasure.bean.Follow_Record_Params;

import unnamed.AlertDialogBuilder;

public class DeleteClickListener implements View.OnClickListener {
    public final FollowRecordFragment fragment;
    public final int contentIndex;
    public final int groupIndex;
    public final Follow_Record_Params.ContentList contentItem;

    public DeleteClickListener(FollowRecordFragment fragment,final Follow_Record_Params.ContentList contentItem,final int groupIndex, final int contentIndex) {
        this.fragment = fragment;
        this.contentItem = contentItem;
        this.groupIndex =groupIndex;
        this.contentIndex = contentIndex;
    }

    @Override
    public void onClick(View view) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(fragment.getActivity());
        // The negative button only cancels the dialog. The positive button calls back into the
        // fragment's deleteItemContent with the stored positions.
        builder.setMessage("确定要删除吗？").setNegativeButton("取消", new com.dalronia.carrytreasure.fragment.customerrecords.CancelDeleteListener(this)).setPositiveButton("确定", new com.dalronia.carrytreasure.fragment.customerrecords.ConfirmDeleteListener(this));
        builder.create().show();
    }
}
