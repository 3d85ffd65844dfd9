package unnamed

import android.content.Context

/** Records the user's visit to a course room when they leave it. */
object CourseRoomTracker {
    @JvmStatic
    fun onExit(context: Context, courseRoomId: String?) {
        if (courseRoomId.isNullOrEmpty()) return
        ServerApi.reportCourseRoom(context, courseRoomId)
    }
}
