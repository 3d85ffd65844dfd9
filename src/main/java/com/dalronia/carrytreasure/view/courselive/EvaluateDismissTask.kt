/*
 * Hides the livecourse_evaluate panel after calling UserUtil.markEvaluateShown for the course
 * room, sets the playback flag to "Y", then cancels any further posts of itself on pptHandler.
 */
package com.dalronia.carrytreasure.view.courselive

import android.view.View
import com.dalronia.saleshelper.R
import unnamed.UserUtil

class EvaluateDismissTask(private val playbackView: CourseLivePlayBackView) : Runnable {
    override fun run() {
        UserUtil.markEvaluateShown(playbackView.context, playbackView.course?.courseroomid)
        playbackView.findViewById<View>(R.id.livecourse_evaluate)?.visibility = View.GONE
        CourseLivePlayBackView.setPlaybackFlag(playbackView, "Y")
        playbackView.pptHandler?.removeCallbacks(this)
    }
}
