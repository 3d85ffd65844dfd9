/*
 * Handles messages on the creating thread's looper while holding the activity only through a weak
 * reference, so queued messages do not keep it alive.
 */
package unnamed

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity
import java.lang.ref.WeakReference

class WeakActivityHandler(act: Activity) : Handler() {
    var activityRef: WeakReference<Activity>? = null

    init {
        activityRef = WeakReference(act)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (activityRef != null) {
            // get returns null once the activity is collected, and the type check below then
            // fails.
            val kotlinCommonSearchActivity = activityRef?.get()
            if (kotlinCommonSearchActivity is KotlinCommonSearchActivity) {
            }
        }
    }
}
