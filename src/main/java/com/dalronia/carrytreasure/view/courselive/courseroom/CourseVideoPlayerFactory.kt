/*
 * Extends DanmakuParser so that each call to createPlayer returns a new DefaultVideoPlayer.
 */
package com.dalronia.carrytreasure.view.courselive.courseroom

import unnamed.DanmakuParser
import unnamed.DefaultVideoPlayer
import unnamed.VideoPlayer

class CourseVideoPlayerFactory : DanmakuParser() {
    override fun createPlayer(): VideoPlayer {
        return DefaultVideoPlayer()
    }
}
