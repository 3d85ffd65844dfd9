package com.dalronia.carrytreasure.view.courselive

import unnamed.UserUtil

class PeriodicTickTask(private val playbackView: CourseLivePlayBackView) : Runnable {
    override fun run() {
        if (playbackView.state == 5) {
            UserUtil.recordPlayTick(playbackView.context)
        }
        val handler = playbackView.mainHandler
        // This reposts itself every 1000 ms until mainHandler is null or its callbacks are removed.
        // A tick is recorded only while state is 5.
        handler?.postDelayed(this, 1000)
    }
}
