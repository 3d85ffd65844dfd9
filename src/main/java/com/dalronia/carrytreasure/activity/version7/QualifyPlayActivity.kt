/*
 * Plays a level's lessons one after another. onCreate reads the course, level and lesson list from
 * the intent, stores the list and calls loadLesson. loadLesson fetches the lesson into playInfo,
 * redraws the screen through showLesson and hands playback to PlayService through play. courseId
 * is the shared cursor: switchLesson moves it and reloads, the menu highlights the row matching
 * it, and onQualifyPlayEvent drops end events for any other course. EventBus registration lasts
 * from onCreate to onDestroy.
 */
package com.dalronia.carrytreasure.activity.version7

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel
import com.dalronia.carrytreasure.bean.version7.QualifyPlayInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.MessageEvent
import unnamed.QualifyHelper
import unnamed.QualifyPlayEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import java.io.Serializable

/**
 * Player of one qualification-exam lesson. Callers pass "courseid" (Int), "levelId" (Int),
 * "menulist" (the level's lessons, QualifyCListInnerModel) and "title". The lesson is loaded with
 * "train-06" and played by PlayService ("action_qualify", which loads it again and plays the video
 * or the audio parts); the lesson list is kept under "qualifyMenu" for the player service.
 * AudioControl leaves the end of a lesson to this screen while it is on top: a lesson with an
 * unscored test offers the test (QualifyTestActivity), otherwise it is marked finished and the next
 * lesson starts. The test's "返回课程目录" ("backtodetail") closes this screen.
 */
class QualifyPlayActivity : BaseActivity(), View.OnClickListener {

    /**
     * The lesson currently loaded; 0 when the extra is missing. switchLesson changes it before the
     * reload, so it already names the new lesson while the request is in flight.
     */
    private var courseId = 0
    private var levelId = 0
    /**
     * Filled once from the intent and not changed afterwards; its order decides which lesson
     * counts as the next one.
     */
    private var menuList: MutableList<QualifyCListInnerModel> = mutableListOf()
    /**
     * Null until the first train-06 reply succeeds; a failed reload keeps the previous lesson's
     * data.
     */
    private var playInfo: QualifyPlayInfo? = null
    private val menuAdapter = MenuAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qualify_play_activity)
        EventBus.getDefault().register(this)
        courseId = intent?.getIntExtra("courseid", 0) ?: 0
        levelId = intent?.getIntExtra("levelId", 0) ?: 0
        @Suppress("UNCHECKED_CAST")
        (intent?.getSerializableExtra("menulist") as? List<QualifyCListInnerModel>)?.let { menuList.addAll(it) }
        // Written before loadLesson can start playback, so the list is already stored when
        // PlayService is asked to play.
        AppCacheStore.saveShareData("qualifyMenu", JsonParser.toJson(menuList))
        findViewById<TextView>(R.id.title_tv)?.text = intent?.getStringExtra("title") ?: ""
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<View>(R.id.qualify_play_button)?.setOnClickListener(this)
        findViewById<TextView>(R.id.qualify_test_button)?.setOnClickListener(this)
        val menu = findViewById<RecyclerView>(R.id.qualify_menu_list)
        menu?.layoutManager = LinearLayoutManager(this)
        menu?.adapter = menuAdapter
        loadLesson(true)
    }

    private fun loadLesson(autoPlay: Boolean) {
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("courseId", courseId)
        json.put("levelId", levelId)
        showLoadingDialog()
        ServerApi.postSignedData("train-06", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                val result = JsonParser.parseResult(data, QualifyPlayInfo::class.java)
                // A null parse or a non-success result shows the server message, or the fixed text
                // when that message is null or empty. It leaves playInfo, the screen and playback
                // as they were.
                if (result == null || !result.isSuccess()) {
                    ToastUtils.show(result?.msg.takeUnless { it.isNullOrEmpty() } ?: "课程加载失败")
                    return
                }
                playInfo = result.data
                showLesson()
                if (autoPlay) play()
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    private fun showLesson() {
        val model = playInfo?.trainCourseModel
        findViewById<TextView>(R.id.qualify_lesson_title)?.text = model?.title
        findViewById<TextView>(R.id.title_tv)?.text = model?.title
        // The first slide image is the cover; without slides, or when the slide list is null, the
        // course's share image is used.
        val cover = playInfo?.trainCoursePptList?.firstOrNull()?.imgUrl ?: model?.courseRoomShareImg
        ImageLoader.loadImage(cover, findViewById<ImageView>(R.id.qualify_cover))
        // Only an ifHasTest of exactly "Y" shows the test button; null, "N" or a lower-case "y"
        // hide it.
        findViewById<TextView>(R.id.qualify_test_button)?.visibility = if ("Y" == model?.ifHasTest) View.VISIBLE else View.GONE
        menuAdapter.notifyDataSetChanged()
    }

    private fun play() {
        val bundle = Bundle()
        bundle.putInt("courseId", courseId)
        bundle.putInt("levelId", levelId)
        PlayService.sendAction(this, "action_qualify", bundle)
    }

    private fun openTest() {
        val intent = Intent(this, QualifyTestActivity::class.java)
        intent.putExtra("courseid", courseId)
        // Copied into an ArrayList because the extra must be a Serializable and the field's
        // declared type is MutableList.
        intent.putExtra("menulist", ArrayList(menuList) as Serializable)
        startActivity(intent)
    }

    private fun switchLesson(id: Int) {
        if (id == courseId) return
        courseId = id
        loadLesson(true)
    }

    /** The lesson on screen reached its end (posted by AudioControl). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQualifyPlayEvent(event: QualifyPlayEvent) {
        // End events from another course are dropped, for example a late one for the lesson just
        // switched away from.
        if ("qualifyplayend" != event.type || event.courseId != courseId) return
        val model = playInfo?.trainCourseModel
        // A lesson with a test never advances here: without a score it opens the test, and with a
        // score it stops silently.
        if ("Y" == model?.ifHasTest) {
            if ("Y" != model.ifGotScore) {
                ToastUtils.show("本节已学完，请完成课后测试")
                openTest()
            }
            return
        }
        if ("Y" != model?.ifGotScore) QualifyHelper.finishCourse(this, courseId, levelId)
        val index = menuList.indexOfFirst { it.courseId == courseId }
        // Example: course ids [11, 12, 13] with courseId 12 give index 1, so lesson 13 loads and
        // plays. courseId 13 gives index 2, the last one, and a courseId missing from the list
        // gives -1; both end in the all-done toast.
        if (index >= 0 && index < menuList.size - 1) switchLesson(menuList[index + 1].courseId)
        else ToastUtils.show("已学完全部课程")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if ("backtodetail" == event.action) finish()
    }

    override fun onClick(v: View?) {
        // A null view is ignored, and so are taps for which ClickUtils.isFastClick is true.
        if (v == null || ClickUtils.isFastClick()) return
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.qualify_play_button -> play()
            R.id.qualify_test_button -> openTest()
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private inner class MenuAdapter : RecyclerView.Adapter<MenuAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.qualify_play_menu_item, parent, false))

        override fun getItemCount(): Int = menuList.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = menuList[position]
            val title = holder.itemView.findViewById<TextView>(R.id.qualify_menu_title)
            title?.text = item.title
            // The current lesson gets the accent color and all others the dark default. The color
            // is set on every bind because rows are recycled.
            title?.setTextColor(if (item.courseId == courseId) Color.parseColor("#ed5514") else Color.parseColor("#222222"))
            // A tested lesson shows 已测试 even when it is also listened. With neither flag the label
            // is empty, which clears any text left on a recycled row.
            holder.itemView.findViewById<TextView>(R.id.qualify_menu_state)?.text = when {
                "Y" == item.ifTested -> "已测试"
                "Y" == item.ifListened -> "已学完"
                else -> ""
            }
            holder.itemView.setOnClickListener { if (!ClickUtils.isFastClick()) switchLesson(item.courseId) }
        }
    }
}
