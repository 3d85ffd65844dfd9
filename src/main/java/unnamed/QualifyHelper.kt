package unnamed

import android.content.Context

/**
 * Qualification-course steps of the audio player.
 */
object QualifyHelper {

    /**
     * Tells the server that course courseId of level levelId was learnt (train-18); on success
     * the score screens refresh.
     */
    @JvmStatic
    fun finishCourse(context: Context?, courseId: Int, levelId: Int?) {
        if (context == null || levelId == null) return
        ServerApi.reportTrainProgress(context, courseId, levelId)
    }
}
