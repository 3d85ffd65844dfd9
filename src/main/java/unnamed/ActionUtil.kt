package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity

/** Event reporting and course-room opening used by the home page. */
object ActionUtil {

    @JvmStatic
    fun onEvent(context: Context, code: String) {
        ServerApi.logEvent(context, code, "", "")
    }

    /** Reports code with the id of what was tapped and the link it leads to. */
    @JvmStatic
    fun onEventWithUrl(context: Context, code: String, id: String?, url: String?) {
        ServerApi.logEvent(context, code, id ?: "", url ?: "")
    }

    /** Opens the course room; an empty id opens nothing. */
    @JvmStatic
    fun openCourseRoom(activity: Activity, courseRoomId: String?) {
        if (courseRoomId.isNullOrEmpty()) return
        val intent = Intent(activity, CourseRoomDetailActivity::class.java)
        intent.putExtra(IntentKeys.COURSE_ROOM_ID, courseRoomId)
        activity.startActivity(intent)
    }
}
