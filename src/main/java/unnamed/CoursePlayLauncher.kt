/*
 * Starts, pauses or resumes playback of a course's audio, video or live stream through
 * PlayService, keyed by a play uid of the form "courseid:<id>" or "livecourseid:<id>".
 * startPlayback first pauses any other uid that is playing. For the given type it then either
 * toggles the same uid, or shows a loading dialog and posts a signed request whose callback
 * dismisses that dialog. Each success path writes the play list, play info and uid into
 * AppCacheStore and builds a Bundle. It then asks PermissionHelper for Bluetooth, and PlayService
 * gets "action_start" only when that is granted. The loading-dialog paths cast the context to
 * BaseActivity.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version5.courselive.LiveInfo
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Holds only a companion object, so callers use its functions without creating an instance.
 */
class CoursePlayLauncher {

    companion object {

        /**
         * Routes by type: "courseroom" takes the live path, "newvideo" the video path, and
         * anything else, including null, the course-audio path through "course-06". For example,
         * with a cached uid "courseid:42" that is playing and courseId "7", the old track is
         * paused before the switch.
         */
        fun startPlayback(context: Context, courseId: String?, type: String?, bean: TeamTrainBean?) {
            val playUid = AppCacheStore.getPlayUid()
            // The longer prefix is stripped first: "livecourseid:42" becomes "42", while stripping
            // "courseid:" first would leave "live42". This lets a live and a regular course with
            // the same id compare equal.
            val currentPlayTag = playUid.replace("livecourseid:", "").replace("courseid:", "")
            // A track with the same id is left alone here, so the toggle below can pause or resume
            // it instead.
            if (currentPlayTag != courseId && PlayService.isPlaying(playUid)) {
                PlayService.pause()
            }

            when (type) {
                "courseroom" -> {
                    // A second tap on a playing uid pauses it. A uid that isCurrentPlaying reports
                    // but isPlaying does not is resumed. Only otherwise is the course info
                    // fetched.
                    if (PlayService.isPlaying("livecourseid:$courseId")) {
                        PlayService.pause()
                    } else if (PlayService.isCurrentPlaying("livecourseid:$courseId")) {
                        PlayService.resume()
                    } else {
                        (context as BaseActivity).showLoadingDialog()
                        // The response goes to LiveCourseInfoCallback, which either plays the
                        // stream or falls back to opening LiveCourseActivity.
                        val params = JSONObject()
                        params.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
                        params.put(IntentKeys.LIVE_COURSE_ID, courseId)
                        ServerApi.postSignedData(
                            "liveVideo-01",
                            context,
                            params.toString(),
                            LiveCourseInfoCallback(context, courseId, bean)
                        )
                    }
                }

                "newvideo" -> {
                    if (PlayService.isPlaying("courseid:$courseId")) {
                        PlayService.pause()
                    } else if (PlayService.isCurrentPlaying("courseid:$courseId")) {
                        PlayService.resume()
                    } else {
                        (context as BaseActivity).showLoadingDialog()
                        val params = JSONObject()
                        // With a null bean the value is null, and org.json's put then drops the
                        // key, so the request carries no trainid or memberid.
                        params.put("trainid", bean?.trainid)
                        params.put("memberid", bean?.memberid)
                        params.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
                        params.put(IntentKeys.COURSE_ID, courseId)
                        ServerApi.postSignedAction(
                            "course-02",
                            context,
                            params.toString(),
                            VideoCourseInfoCallback(context, courseId, bean)
                        )
                    }
                }

                else -> {
                    // Same toggle as the other branches, written with early returns, so nothing
                    // below runs when the track is paused or resumed.
                    if (PlayService.isPlaying("courseid:$courseId")) {
                        PlayService.pause()
                        return
                    }
                    if (PlayService.isCurrentPlaying("courseid:$courseId")) {
                        PlayService.resume()
                        return
                    }
                    (context as BaseActivity).showLoadingDialog()
                    val params = JSONObject()
                    params.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
                    params.put(IntentKeys.TYPE, "2")
                    params.put(IntentKeys.COURSE_ID, courseId)
                    params.put("trainid", bean?.trainid)
                    params.put("memberid", bean?.memberid)
                    // Records the train id for this course before the request goes out, whatever
                    // the response turns out to be.
                    AppCacheStore.setCourseTrainId(courseId, bean?.trainid)
                    ServerApi.postSignedAction(
                        "course-06",
                        context,
                        params.toString(),
                        PlayerInfoCallback(context, courseId, bean)
                    )
                }
            }
        }

        /**
         * Builds a play list from a course-06 response and starts it. A null playerInfo returns
         * silently. If no URL is selected or the total duration is zero, a toast is shown and
         * nothing is cached or started.
         */
        fun playCourseAudio(
            context: Context,
            playerInfo: LivePlayerInfo?,
            courseId: String?,
            bean: TeamTrainBean?
        ) {
            val info = playerInfo ?: return
            val selectedList = mutableListOf<ZhiboMessageBean>()
            var selectedUrl: String? = ""
            var totalAudioTime = 0
            // -1 here means no saved position, which triggers the choice of a start slide below.
            var selectedPosition = AppCacheStore.getPlayPosition("courseid:$courseId")

            if ("ppt" == info.showtype) {
                // Example: with alllisten "N" and slide isfree values N, Y, Y, the start is 1.
                // With no free slide it is -1, so no URL is selected and the toast path below is
                // taken. Any other alllisten value starts at 0.
                if (selectedPosition == -1) {
                    // without full access, start at the first free slide (or -1 if none)
                    selectedPosition = if ("N".equals(info.alllisten, true)) {
                        info.pptlist?.indices!!.indexOfFirst {
                            "Y".equals(info.pptlist[it].isfree, true)
                        }
                    } else {
                        0
                    }
                }

                // One pass picks the start URL, sums the durations of every slide, and adds to the
                // list only the slides whose audiourl is non-empty.
                info.pptlist?.indices!!.forEach { index ->
                    if (selectedPosition == index) {
                        selectedUrl = info.pptlist[index].audiourl
                    }
                    // Example: slide audiotime values "30", "45" and "0" give a total of 75.
                    totalAudioTime += info.pptlist[index].audiotime?.toInt() as Int

                    if (!StringUtils.isEmpty(info.pptlist[index].audiourl)) {
                        // Takes the file name between the last '/' and the last '.', so
                        // ".../b/slide3.mp3" gives "slide3" and msguid "courseid-42slide3" for
                        // course 42.
                        val voiceName = info.pptlist[index].audiourl
                            ?.let { url -> url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) }
                        selectedList += ZhiboMessageBean().apply {
                            msg = info.pptlist[index].audiourl
                            audiotime = info.pptlist[index].audiotime
                            msguid = "courseid-$courseId$voiceName"
                            msgtype = "audio"
                            audioid = info.pptlist[index].audioid
                            listentime = info.pptlist[index].listentime
                            alllisten = info.alllisten
                            isfree = info.pptlist[index].isfree
                        }
                    }
                }
            } else {
                // A non-ppt course plays one track, and its total duration comes from voicelength.
                selectedUrl = info.audiourl
                if (!StringUtils.isEmpty(selectedUrl)) {
                    totalAudioTime = info.voicelength?.toInt() as Int
                    val voiceName = selectedUrl?.let { url -> url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) }
                    selectedList += ZhiboMessageBean().apply {
                        msg = selectedUrl
                        audiotime = info.voicelength
                        msguid = "courseid-$courseId$voiceName"
                        msgtype = "audio"
                    }
                }
            }

            // Both conditions guard the same toast, so an empty URL or a zero total stops before
            // any cache write or purchase sync.
            if (StringUtils.isEmpty(selectedUrl) || totalAudioTime == 0) {
                ToastUtils.show("暂无可播放语音")
                return
            }

            ServerApi.syncListenPurchase(context, "2", "", courseId)

            var trainId: String? = ""
            var memberId: String? = ""
            // A null bean clears any cached team bean so an earlier one is not reused, and trainId
            // and memberId stay "".
            if (bean != null) {
                trainId = bean.trainid
                memberId = bean.memberid
                AppCacheStore.setTeamTrainBean(bean)
            } else {
                AppCacheStore.setTeamTrainBean(null)
            }
            // The uid, record, list and info are all stored under the same "courseid:" key, and
            // the record starts at position 0.
            AppCacheStore.setPlayUid("courseid:$courseId")
            AppCacheStore.savePlayRecord("courseid:$courseId", 0, trainId)
            AppCacheStore.setPlayList("courseid:$courseId", JsonParser.toJson(selectedList))
            AppCacheStore.setPlayInfo(
                "courseid:$courseId",
                info.shareimg,
                info.title,
                info.courseroomname,
                StringUtils.formatDuration(totalAudioTime.toString()),
                0
            )

            val playBundle = Bundle().apply {
                putString("liveuid", "courseid:$courseId")
                putString("trainid", trainId)
                putString("memberid", memberId)
                putString("url", selectedUrl)
                putString("coursename", info.title)
                // Only a ppt course carries a slide position; every other course sends -1.
                putInt("position", if ("ppt" == info.showtype) selectedPosition else -1)
            }
            // Playback starts only inside the permission callback, so a denial leaves the cache
            // updated but nothing playing.
            PermissionHelper.requester.requestBluetooth(context, PptPlayPermissionCallback(context, playBundle))
        }

        /**
         * Sends the built bundle to PlayService when Bluetooth is granted; otherwise shows a
         * toast. VideoPlayPermissionCallback and LivePlayPermissionCallback do the same.
         */
        private class PptPlayPermissionCallback(
            private val context: Context,
            private val bundle: Bundle
        ) : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    PlayService.sendAction(context, "action_start", bundle)
                } else {
                    ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                }
            }
        }

        /**
         * Handles the course-06 response. The dialog is dismissed first on both success and error,
         * and only status "0" leads to playback.
         */
        private class PlayerInfoCallback(
            private val context: Context,
            private val courseId: String?,
            private val bean: TeamTrainBean?
        ) : ResponseCallback {
            override fun onSuccess(body: String?) {
                (context as BaseActivity).cancelLoadingDialog()
                if (StringUtils.isEmpty(body)) {
                    ToastUtils.show("暂无数据")
                    return
                }
                val playerInfo = JsonParser.fromJson(body, LivePlayerInfo::class.java)
                // A body that parses to null ends here with only the dialog dismissed, since
                // msg?.let then does nothing.
                if ("0" == playerInfo?.status) {
                    playCourseAudio(context, playerInfo, courseId, bean)
                } else {
                    playerInfo?.msg?.let { ToastUtils.show(it) }
                }
            }

            /**
             * A toast is shown only when the error text is empty; a non-empty error just closes
             * the dialog.
             */
            override fun onError(error: String?) {
                (context as BaseActivity).cancelLoadingDialog()
                if (StringUtils.isEmpty(error)) {
                    ToastUtils.show("网络错误")
                }
            }
        }

        /**
         * Handles the course-02 response. An empty body only closes the dialog; otherwise a
         * single-entry list is built from videourl.
         */
        private class VideoCourseInfoCallback(
            private val context: Context,
            private val courseId: String?,
            private val bean: TeamTrainBean?
        ) : ResponseCallback {
            override fun onSuccess(body: String?) {
                (context as BaseActivity).cancelLoadingDialog()
                if (!StringUtils.isEmpty(body)) {
                    val course = JsonParser.fromJson(body, Course02::class.java)
                    val url = course?.videourl
                    val selectedList = arrayListOf(
                        ZhiboMessageBean().apply {
                            msg = url
                            audiotime = course?.audiotime
                            // Unlike playCourseAudio, the msguid embeds the whole URL rather than
                            // the file name.
                            msguid = "courseid-$courseId$url"
                            msgtype = "audio"
                        }
                    )
                    // Marks the uid as video, then caches the list, info and uid. No play record
                    // or team bean is written on this path.
                    AppCacheStore.setPlayType("courseid:$courseId", "video")
                    AppCacheStore.setPlayList("courseid:$courseId", JsonParser.toJson(selectedList))
                    AppCacheStore.setPlayInfo(
                        "courseid:$courseId",
                        course?.shareimg,
                        course?.coursetitle,
                        course?.courseroomname,
                        StringUtils.formatDuration(course?.audiotime),
                        0
                    )
                    AppCacheStore.setPlayUid("courseid:$courseId")

                    val playBundle = Bundle().apply {
                        putString("liveuid", "courseid:$courseId")
                        putString("trainid", bean?.trainid)
                        putString("memberid", bean?.memberid)
                        putString("url", url)
                        putString("coursename", course?.coursetitle)
                        putInt("position", 0)
                    }
                    PermissionHelper.requester.requestBluetooth(context, VideoPlayPermissionCallback(context, playBundle))
                }
            }

            override fun onError(error: String?) {
                (context as BaseActivity).cancelLoadingDialog()
            }
        }

        private class VideoPlayPermissionCallback(
            private val context: Context,
            private val bundle: Bundle
        ) : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    PlayService.sendAction(context, "action_start", bundle)
                } else {
                    ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                }
            }
        }

        /**
         * Handles the live-course response and opens LiveCourseActivity whenever no URL can be
         * played: on an empty body, state "1", an unknown state, an empty URL or an error. A null
         * livemodel returns without opening anything.
         */
        private class LiveCourseInfoCallback(
            private val context: Context,
            private val courseId: String?,
            private val bean: TeamTrainBean?
        ) : ResponseCallback {
            override fun onSuccess(body: String?) {
                (context as BaseActivity).cancelLoadingDialog()
                if (StringUtils.isEmpty(body)) {
                    context.startActivity<LiveCourseActivity>(IntentKeys.LIVE_COURSE_ID to courseId)
                    return
                }

                val liveInfo = JsonParser.fromJson(body, LiveInfo::class.java)
                val live = liveInfo?.livemodel ?: return
                if ("1" == live.livestate) {
                    context.startActivity<LiveCourseActivity>(IntentKeys.LIVE_COURSE_ID to courseId)
                    return
                }

                val playUrl: String
                val bj: String
                // State "2" takes the first non-empty of playurlsd, playurlhd and playurlaudio,
                // with bj "1". State "3" does the same over videourlsd, videourlhd and audiourl
                // with bj "2", but only when hasplayback is "0". For example, state "3" with
                // hasplayback "1" gives "" and opens the activity.
                if ("2" == live.livestate) {
                    playUrl = when {
                        !StringUtils.isEmpty(live.playurlsd) -> live.playurlsd.orEmpty()
                        !StringUtils.isEmpty(live.playurlhd) -> live.playurlhd.orEmpty()
                        else -> live.playurlaudio.orEmpty()
                    }
                    bj = "1"
                } else if ("3" == live.livestate) {
                    playUrl = if ("0" == live.hasplayback) {
                        when {
                            !StringUtils.isEmpty(live.videourlsd) -> live.videourlsd.orEmpty()
                            !StringUtils.isEmpty(live.videourlhd) -> live.videourlhd.orEmpty()
                            else -> live.audiourl.orEmpty()
                        }
                    } else {
                        ""
                    }
                    bj = "2"
                } else {
                    playUrl = ""
                    bj = ""
                }

                if (StringUtils.isEmpty(playUrl)) {
                    context.startActivity<LiveCourseActivity>(IntentKeys.LIVE_COURSE_ID to courseId)
                    return
                }

                // The play uid, live type, play list, play info and bundle are keyed by courseId,
                // and the play type goes under the "courseid:" key.
                AppCacheStore.setPlayUid("livecourseid:$courseId")
                // bj, which is "1" or "2" at this point, is stored as the live type under the live
                // uid.
                AppCacheStore.setLiveType("livecourseid:$courseId", bj)

                val selectedList = arrayListOf(
                    ZhiboMessageBean().apply {
                        msg = playUrl
                        // The duration is fixed at "0", and play info is formatted from "0" as
                        // well.
                        audiotime = "0"
                        // The msguid uses courseroomid from the response, not courseId.
                        msguid = "livecourseid-${live.courseroomid}$playUrl"
                        msgtype = "audio"
                    }
                )
                AppCacheStore.setPlayType("courseid:$courseId", "live")
                AppCacheStore.setPlayList("livecourseid:$courseId", JsonParser.toJson(selectedList))
                AppCacheStore.setPlayInfo(
                    "livecourseid:$courseId",
                    live.shareimg,
                    live.title,
                    live.adminusername,
                    StringUtils.formatDuration("0"),
                    0
                )

                val playBundle = Bundle().apply {
                    putString("liveuid", "livecourseid:$courseId")
                    putString("trainid", bean?.trainid)
                    putString("memberid", bean?.memberid)
                    putString("url", playUrl)
                    putString("coursename", live.title)
                    putInt("position", 0)
                }
                PermissionHelper.requester.requestBluetooth(context, LivePlayPermissionCallback(context, playBundle))
            }

            /**
             * A failed request falls back to the live-course screen rather than showing an error.
             */
            override fun onError(error: String?) {
                (context as BaseActivity).cancelLoadingDialog()
                context.startActivity<LiveCourseActivity>(IntentKeys.LIVE_COURSE_ID to courseId)
            }
        }

        private class LivePlayPermissionCallback(
            private val context: Context,
            private val bundle: Bundle
        ) : PermissionHelper.ResultCallback {
            override fun onResult(granted: Boolean) {
                if (granted) {
                    PlayService.sendAction(context, "action_start", bundle)
                } else {
                    ToastUtils.show("请允许蓝牙权限或关闭蓝牙")
                }
            }
        }
    }
}
