package com.dalronia.carrytreasure.view.courselive

import unnamed.UserUtil

class PeriodicTickTask(private val playbackView: CourseLivePlayBackView) : Runnable {
    override fun run() {
        if (playbackView.playMode == 5) {
            UserUtil.recordPlayTick(playbackView.context2)
        }
        val handler = playbackView.uiHandler
        // This reposts itself every 1000 ms until uiHandler is null or its callbacks are removed.
        // A tick is recorded only while playMode is 5.
        handler?.postDelayed(this, 1000)
    }
}
