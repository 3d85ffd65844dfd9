/*
 * Spaces list items: each gets a bottom offset of space and a left offset of space, zeroed at even
 * layout positions (space 8: position 3 gets left 8, position 4 gets left 0).
 */
package com.dalronia.carrytreasure.utils.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DataManageDecoration(var space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = space

        outRect.left = space

        if (parent.getChildLayoutPosition(view) % 2 == 0) {
            outRect.left = 0
        }
    }

}
