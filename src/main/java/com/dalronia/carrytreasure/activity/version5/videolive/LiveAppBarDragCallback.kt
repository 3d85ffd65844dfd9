/*
 * Drag callback that always returns true, so the app bar accepts drag gestures.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import com.google.android.material.appbar.AppBarLayout

/**
 * AppBar 拖拽回调（允许拖拽）
 */
class LiveAppBarDragCallback : AppBarLayout.Behavior.DragCallback() {
	override fun canDrag(appBarLayout: AppBarLayout): Boolean = true
}
