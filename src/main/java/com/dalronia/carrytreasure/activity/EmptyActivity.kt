/*
 * Works as a short-lived router. It reads the cached live uid from AppCacheStore and, based on the
 * uid's prefix, opens a course room, course detail, live course, qualification player, or
 * listening history screen. No screen is opened if the activity that ActivityCacheHelper reports
 * as current is already of the target type. The activity finishes itself in every branch, and
 * right away when there is no current activity.
 */
package com.dalronia.carrytreasure.activity

import android.os.Bundle

import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayInfo

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.ActivityCacheHelper
import unnamed.AppCacheStore
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.StringUtils

class EmptyActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = ActivityCacheHelper.getInstance().getCurrentActivity()
        if(null==activity){
            finish()
        }else{
            val liveUid = AppCacheStore.getLiveUid()
            // For a uid such as "courseid:42", every "courseid:" in the string is replaced, so the
            // course id passed on is "42".
            if(liveUid.startsWith("courseid:")){
                val audiotype = AppCacheStore.getAudioType(liveUid)
                // The audio type cached for this uid decides the route. A "roomvideo:" value sends
                // its remainder as the room id, and any other value goes to course detail with the
                // course id.
                if(audiotype.startsWith("roomvideo:")){
                    if(activity !is CourseRoomNewActivity){
                        AnkoInternals.internalStartActivity(this@EmptyActivity, CourseRoomNewActivity::class.java, arrayOf<Pair<String, Any?>>(IntentKeys.COURSE_ROOM_ID to audiotype.replace("roomvideo:","")))
                    }
                }else{
                    if(activity !is CourseDetailActivity){
                        AnkoInternals.internalStartActivity(this@EmptyActivity, CourseDetailActivity::class.java, arrayOf<Pair<String, Any?>>(IntentKeys.COURSE_ID to liveUid.replace("courseid:","")))
                    }
                }
            }else if(liveUid.startsWith("livecourseid:")){
                if(activity !is LiveCourseActivity){
                    // For a uid such as "livecourseid:7", the room id "7" is passed on.
                    AnkoInternals.internalStartActivity(this@EmptyActivity, LiveCourseActivity::class.java, arrayOf<Pair<String, Any?>>(IntentKeys.ROOM_ID to liveUid.replace("livecourseid:","")))
                }
            }else if(liveUid.startsWith("qualify:")){
                // The check is against QualifyPlayActivity, so this screen is not started again
                // when QualifyPlayActivity is already current.
                if(activity !is QualifyPlayActivity){
                    // The menu and play info are read from shared data stored as JSON. An empty
                    // string leaves them null, and the menu is then passed on as null.
                    val menustring = AppCacheStore.getShareData("qualifyMenu", "") as String
                    var menulist: MutableList<QualifyCListInnerModel>? = null
                    if(!StringUtils.isEmptyOrNull(menustring)){
                        menulist = JsonParser.parseList(menustring, QualifyCListInnerModel::class.java);
                    }
                    val qualifystring = AppCacheStore.getShareData("qualifyData", "") as String
                    var qualifyPlayInfo: QualifyPlayInfo? = null
                    if (!StringUtils.isEmptyOrNull(qualifystring)) {
                        qualifyPlayInfo = JsonParser.parseObject(qualifystring, QualifyPlayInfo::class.java)
                    }

                    // If there is no play info or no train course model, levelId stays 0 and title
                    // stays empty. A null title also becomes empty.
                    var trainCourseModel = qualifyPlayInfo?.trainCourseModel
                    var levelId = 0
                    var title = ""
                    if(null!=trainCourseModel ){
                        levelId = trainCourseModel.levelId
                        title = trainCourseModel.title ?: ""
                    }
                    // The text after the prefix is converted with toInt, so "qualify:15" gives
                    // course id 15. A suffix that is not a number throws NumberFormatException
                    // before any screen starts.
                    AnkoInternals.internalStartActivity(this@EmptyActivity, QualifyPlayActivity::class.java, arrayOf<Pair<String, Any?>>(
                            IntentKeys.COURSE_ID to liveUid.replace("qualify:","").toInt(),
                            "levelId" to levelId,
                            "menulist" to menulist,
                            "title" to title
                    ))
                }
            }
            else{
                // Every other uid, including one with none of the known prefixes, opens the
                // listening history screen with no extras.
                if(activity !is ListenerHistoryActivity){
                    AnkoInternals.internalStartActivity(this@EmptyActivity, ListenerHistoryActivity::class.java, arrayOf<Pair<String, Any?>>())
                }
            }
            // Finishing here, after any launch, keeps this routing activity from staying on the
            // back stack.
            finish()
        }
    }
}
