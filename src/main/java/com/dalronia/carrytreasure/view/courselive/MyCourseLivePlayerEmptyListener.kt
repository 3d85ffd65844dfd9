/*
 * Implements ResponseCallback with both callbacks empty, so status and info reports are dropped.
 */
package com.dalronia.carrytreasure.view.courselive

import unnamed.ResponseCallback

/**
 * 空的监听实现
 */
class MyCourseLivePlayerEmptyListener : ResponseCallback {
    override fun onStatus(status: String?) {
    }

    override fun onInfo(info: String?) {
    }
}
