/*
 * Shows one course room's lessons as a single flat list under a header, and turns taps on lessons
 * and header controls into playback, screen launches, audition requests or subscription prompts.
 * onCreateView inflates the layout once and calls initView, which wires the list and header and
 * then calls bindCourse. bindCourse can be called again with fresh data: it reads the Course01
 * flags to decide what the header shows, flattens the sections into rows, picks a lesson to start
 * with and scrolls to the last one played. Sort choices, scroll offset and start-lesson choices
 * are posted on the default EventBus. ItemStatusEvent updates received from it mark the playing
 * row.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version7.DownloadCWActivity
import com.dalronia.carrytreasure.activity.version7.DownloadMultActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.adapter.version7.CourseListAdapter
import com.dalronia.carrytreasure.adapter.zhibo.CourseRoomAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.fragment_courselist.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.CoursePlayLauncher
import unnamed.ClickUtils
import unnamed.ApiConfig
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.AppCacheStore
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.ItemStatusEvent
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.OffsetListener
import unnamed.DialogManager
import unnamed.ToastUtils

/**
 * Keeps its inflated rootView across view recreation, so the header, adapters and listeners are
 * set up once per fragment instance and only re-bound afterwards.
 */
class CourseListFragment : Fragment(), View.OnClickListener, ItemClickListener, OffsetListener {
    private var courseRoomAdapter: CourseRoomAdapter? = null
    var courseDetail: Course01? = null
    private var trainBean: TeamTrainBean? = null
    var headerView: View? = null
    var scheduleLayout: ConstraintLayout? = null
    var notVipLayout: LinearLayout? = null
    var notVipImage: ImageView? = null
    var progressText: TextView? = null
    var vipButton: BorderTextView? = null
    var listAdapter: CourseListAdapter? = null
    /**
     * Built in initView and reused for each auto-scroll to the last played lesson.
     */
    var smoothScroller: LinearSmoothScroller? = null
    /**
     * Set to the tapped row's info each time onItemClick runs.
     */
    var selectedItem: CourseItemInfo? = null
    var rootView: View? = null
    /**
     * Room id from the arguments; it is sent with audition requests and used as the key for the
     * last-played lesson cache.
     */
    var roomId: String? = ""
    /**
     * Current sort key posted with refreshClassification events; onClick only sets it to
     * "classification", "timedesc" or "timeasc".
     */
    var sortOrder = "classification"
    var userId: String? = ""
    /**
     * Lets bindCourse auto-scroll only once; it is cleared after the first bind made while the
     * course is bought and ifreceive is not "Y".
     */
    var autoScrollPending = true
    /**
     * Cleared when a bind finds auditions open in the room screen; this class never sets it back,
     * so headCollapsed is not posted after that.
     */
    var firstVideoAllowed = true
    /**
     * Read from the arguments; when true, bindCourse hides the header's VIP button whatever the
     * course flags say.
     */
    var vipChoose :Boolean? = false

    fun initView() {
        userId = AppCacheStore.getUserId()
        roomId = arguments?.getString(IntentKeys.COURSE_ROOM_ID)
        // The cast is non-null, so the arguments must carry a Course01 under "info", or setup
        // throws here.
        courseDetail = arguments?.getSerializable("info") as Course01
        trainBean = arguments?.getParcelable("trainbean")
        vipChoose = arguments?.getBoolean("vipChoose")
        // This adapter is the one attached to the list, and it reports taps back through
        // onItemClick.
        courseRoomAdapter = CourseRoomAdapter(requireActivity())
        courseRoomAdapter?.setItemClickListener(this)

        listAdapter = CourseListAdapter(requireActivity())
        listAdapter?.setOnItemClickListener(this)

        rootView?.xrecycleview?.setBackgroundColor(Color.parseColor("#f5f5f5"))
        rootView?.xrecycleview?.layoutManager= LinearLayoutManager(activity)
        rootView?.xrecycleview?.adapter = courseRoomAdapter
        rootView?.xrecycleview?.refreshComplete()
        rootView?.xrecycleview?.loadMoreComplete()
        // Pull-to-refresh and load-more are turned off because the whole lesson list comes from
        // courseDetail at once.
        rootView?.xrecycleview?.setLoadingMoreEnabled(false)
        rootView?.xrecycleview?.setPullRefreshEnabled(false)
        rootView?.xrecycleview?.setRefreshing(false)

        rootView?.ll_sort_class?.setOnClickListener(this)
        rootView?.ll_sort_time?.setOnClickListener(this)

        rootView?.xrecycleview?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
            }
        })

        // On each scroll, estimates the list's scrolled distance and posts it as a refreshOffset
        // event carrying the value as a string.
        rootView?.xrecycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    val firstVisibleItemPosition: Int =
                        manager.findFirstVisibleItemPosition()
                    val firstVisibleItemView: View =
                        manager.findViewByPosition(firstVisibleItemPosition) ?: return
                    val itemHeight: Int = firstVisibleItemView.height
                    val itemTop: Int = firstVisibleItemView.top
                    // Assumes every row is as tall as the first visible one: with index 2, height
                    // 200 and top -50, the offset is 2 * 200 + 50 = 450.
                    val position = firstVisibleItemPosition * itemHeight - itemTop
                    val ln = RefreshEvent2(true)
                    ln.setAction("refreshOffset")
                    ln.setValue(position.toString())
                    EventBus.getDefault().post(ln)
                }
            }
        })

        //课程列表头部相关控制
        headerView =
            LayoutInflater.from(activity).inflate(R.layout.layout_course_list_header, null)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header fills the list's width and
        // wraps its own height.
        headerView?.layoutParams = ViewGroup.LayoutParams(-1, -2)
        //非会员的时候
        notVipLayout = headerView?.findViewById(R.id.ll_notvip)
        scheduleLayout = headerView?.findViewById(R.id.cl_schedule)
        notVipImage = headerView?.findViewById(R.id.notVipImageList)
        progressText = headerView?.findViewById(R.id.tv_buynotice)
        vipButton = headerView?.findViewById(R.id.courseListVipButton)
        // Once added, the header sits ahead of the lesson rows, which is why bindCourse shifts its
        // scroll target by one.
        rootView?.xrecycleview?.addHeaderView(headerView)

        notVipImage?.setOnClickListener(this)
        vipButton?.setOnClickListener(this)

        // calculateSpeedPerPixel returns milliseconds per pixel, so scaling it by 0.2 makes the
        // scroll take a fifth of the default time; SNAP_TO_START lines the target row up with the
        // top of the list.
        smoothScroller = object : LinearSmoothScroller(requireActivity()) {
            public override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                return super.calculateSpeedPerPixel(displayMetrics) * 0.2f
            }

            public override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        // The first bind happens here, after the header views exist, because bindCourse reads and
        // changes them.
        bindCourse(courseDetail)

    }

    /**
     * Applies a course's data to the header and list. The order matters: later steps override
     * earlier visibility choices for notVipLayout and scheduleLayout.
     */
    fun bindCourse(course: Course01?) {
        courseDetail = course
        val cl_listIntro = headerView?.findViewById<ConstraintLayout>(R.id.cl_listIntro)
        // The intro block shows only inside CourseRoomNewActivity when isAuditionOpen holds;
        // anywhere else it is hidden.
        if (requireActivity() is CourseRoomNewActivity && isAuditionOpen()){
            cl_listIntro?.visibility = View.VISIBLE
            val tv_courseroom_title = headerView?.findViewById<TextView>(R.id.tv_courseroom_title)
            val tv_courseroom_subtitle = headerView?.findViewById<TextView>(R.id.tv_courseroom_subtitle)
            val tv_courseroom_username = headerView?.findViewById<TextView>(R.id.tv_courseroom_username)
            val tv_courseroom_num = headerView?.findViewById<TextView>(R.id.tv_courseroom_num)
            tv_courseroom_title?.text = courseDetail?.title
            tv_courseroom_subtitle?.text = courseDetail?.subtitle
            tv_courseroom_username?.text = courseDetail?.personidName
            // Both counts are converted and then cast to non-null Int, so onCoursenum and
            // coursenum must be present and numeric, or this throws.
            var up =
                courseDetail?.onCoursenum?.toInt() as Int
            var all =
                courseDetail?.coursenum?.toInt() as Int
            // With 20 of 20 lectures out, the text is "共20讲". With 12 of 20 it is "更新/总讲数 12/20讲",
            // showing updated versus total.
            val courseNum = if (up >= all){
                "共" + up + "讲"
            }else{
                "更新/总讲数 " + up + "/" + all + "讲"
            }
            // A null, empty or "0" buy count shows "0次学习". Any other value goes through
            // StringUtils.formatWan before the suffix is added.
            val buyNum =
                if (!StringUtils.isEmptyOrNull(courseDetail?.buynum)){
                    if ("0" != courseDetail?.buynum){
                        StringUtils.formatWan(courseDetail?.buynum) + "次学习"
                    }else{
                        "0次学习"
                    }
                }else{
                    "0次学习"
                }
            tv_courseroom_num?.text = "${courseNum}丨$buyNum"
        }else{
            cl_listIntro?.visibility = View.GONE
        }


        // showtype "01" hides the sort bar and "02" shows it; any other value leaves it as it was.
        if ("01" == courseDetail?.showtype) {
            rootView?.cl_sort_layout?.visibility = View.GONE
        } else if ("02" == courseDetail?.showtype) {
            rootView?.cl_sort_layout?.visibility = View.VISIBLE
        }

        //是否展示开通会员按钮
        if (vipChoose==true
            || "Y" == courseDetail?.seniorprivateteaching
            || !isBought() || (isBought() && courseDetail?.ifTestTopVip as Boolean)) {
            // ifTestTopVip is cast to non-null Boolean, so it must be set once the course is
            // bought. The button ends up visible only when vipChoose is not true,
            // seniorprivateteaching is not "Y", the course is bought and ifTestTopVip is false.
            vipButton?.visibility = View.GONE
        } else {
            vipButton?.visibility = View.VISIBLE
        }
        //是否可以开通会员的逻辑

        if ("Y" == courseDetail?.ifTopVip) {
            // Members of the top VIP tier and buyers never see the join-VIP banner. Others see it
            // only when an image URL is provided.
            notVipLayout?.visibility = View.GONE
        } else {
            if (isBought()) { //已购买
                notVipLayout?.visibility = View.GONE
            } else {//未购买
                if (!StringUtils.isEmptyOrNull(courseDetail?.openTopVipImg)) {
                    notVipLayout?.visibility = View.VISIBLE
                    ImageLoader.loadImage(
                        courseDetail?.openTopVipImg,
                        R.color.background,
                        notVipImage
                    )
                } else {
                    notVipLayout?.visibility = View.GONE
                }
            }
        }
        //循环所有音频
        //筛选出试听的音频
        val coursesAll: MutableList<CourseItemInfo> = arrayListOf()
        // The lesson to start with. If the course is bought, top-VIP or received, it is the first
        // lesson of the first section. Otherwise it is the first lesson marked for audition. It
        // stays empty when neither applies.
        var firstId: String = ""
        // Both sectionlist and each section are dereferenced with !!, so the course data must
        // contain them, possibly empty.
        for (position in courseDetail?.sectionlist!!.indices) {
            val section = courseDetail?.sectionlist!![position]
            val courseList = section!!.courselist
            for (coursePosition in courseList.indices) {
                var course = courseList[coursePosition]

                if (isBought() || "Y" == courseDetail!!.ifTopVip || "Y" == courseDetail!!.ifreceive) {
                    if (position ==0 && coursePosition ==0){
                        firstId = course.courseid
                    }
                } else if (firstId=="" && "Y" == course.iscourseaudition) {
                    firstId = course.courseid
                }

                // Only the first lesson of a section whose title is not blank carries that title,
                // so the adapter can label a section at its first row.
                if (!StringUtils.isWhitespace(courseDetail!!.sectionlist[position]!!.sectiontitle)){
                    if (coursePosition==0){
                        course.titleParent = section.sectiontitle
                    }
                }
                // Every row is given item type "0" before the flat list is handed to the adapter.
                course.itemtype = "0"
                coursesAll.add(course)
            }
        }

        courseRoomAdapter?.setCourseData(coursesAll, roomId)

        //是否有试听
        var haveAudio: Boolean =
            requireActivity() is CourseRoomNewActivity && isAuditionOpen()
        // Only the room screen with auditions open asks the host to prepare a first lesson. A
        // cached last-played lesson for this room takes priority over firstId.
        if (haveAudio) {
            firstVideoAllowed = false
            val ln = RefreshEvent2(true, "initFirstVideo")
            if (!StringUtils.isEmptyOrNull(AppCacheStore.getLastCourseId(roomId))) {
                firstId = AppCacheStore.getLastCourseId(roomId)!!
            }
            ln.setCourseId(firstId)
            // The playing key is "courseid:" plus the id, so for id A12 the flag is true only if
            // the cached key is "courseid:A12" and that key is reported as playing.
            ln.setPlaying("courseid:"+firstId == AppCacheStore.getPlayingKey() && AppCacheStore.isPlaying("courseid:"+firstId))
            EventBus.getDefault()
                .post(ln)
        }

        //滚动到指定音频
        if (autoScrollPending && isBought() && "Y" != courseDetail?.ifreceive) {
            var jumpToPosition = -1
            for (i in coursesAll.indices) {
                val info = coursesAll[i]
                if (AppCacheStore.getLastCourseId(roomId)
                    == info.courseid
                ) {
                    jumpToPosition = i
                    if (autoScrollPending && firstVideoAllowed) {
                        // The headCollapsed event is posted only when the cached lesson is in the
                        // list and no initFirstVideo request has cleared firstVideoAllowed.
                        EventBus.getDefault().post(RefreshEvent2(true, "headCollapsed"))
                    }
                    break
                }
            }
            if (jumpToPosition != -1) {
                // List index 3 becomes target 4, placing the row just past the header added in
                // initView.
                smoothScroller?.targetPosition = jumpToPosition + 1
                rootView?.xrecycleview?.layoutManager?.startSmoothScroll(smoothScroller)
            }
            autoScrollPending = false
        }

        //购买进度的展示
        scheduleLayout?.visibility = View.VISIBLE
        if (isBought()) {
            progressText?.visibility = View.VISIBLE
            val finishNum = courseDetail?.finishNum
            val allNum = coursesAll.size
            // For a buyer with 3 of 10 lessons finished the text is "未完成 · 进度3/10"; with all 10
            // finished it is "已完成".
            if (finishNum == allNum) {
                progressText?.text = "已完成"
            } else {
                progressText?.text = "未完成 · 进度$finishNum/$allNum"
            }
        } else {
            if (hasPrice()) {
                // For paid courses not yet bought, no audition hint shows when obligation is "Y"
                // or no auditions are offered. Otherwise the hint shows either the free audition
                // count or the used/total count.
                if ("Y" == courseDetail?.obligation || "0" == courseDetail?.auditionnum) {
                    progressText?.visibility = View.GONE
                } else {
                    if ("0" == courseDetail?.hadauditionnum) {
                        progressText?.text =
                            "你可以任选" + courseDetail?.auditionnum + "节课，免费试听学习"
                    } else {
                        progressText?.text =
                            "已试听" + courseDetail?.hadauditionnum + "/" + courseDetail?.auditionnum + "节，购买后解锁全部课程"
                    }
                }
            } else {
                progressText?.visibility = View.GONE
            }
        }

        // A learning limit forces the VIP banner to show, even if it was hidden above. It also
        // gets a 10dp bottom margin, and the progress area is dropped.
        if ("Y" == courseDetail?.iflearnlimit) {
            notVipLayout?.visibility = View.VISIBLE
            ImageLoader.loadImage(
                courseDetail?.openTopVipImg,
                R.color.background,
                notVipImage
            )
            (notVipLayout!!.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                DensityUtil.dp2px(requireActivity(), 10f)
            scheduleLayout?.visibility = View.GONE
        } else {
            (notVipLayout!!.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        }

        // With both the VIP button and the progress text hidden, the progress area is empty, so it
        // is removed and the banner gets the bottom spacing instead.
        if (vipButton?.visibility == View.GONE) {
            if (progressText?.visibility == View.GONE) {
                (notVipLayout!!.layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    DensityUtil.dp2px(requireActivity(), 10f)
                scheduleLayout?.visibility = View.GONE
            }
        }

        // Checked last, so seniorprivateteaching hides the banner even when iflearnlimit forced it
        // on.
        if ("Y" == courseDetail?.seniorprivateteaching) {
            notVipLayout?.visibility = View.GONE
        }

        // An empty lesson list swaps the content for the empty-state view with its "暂无课程" text.
        if (coursesAll.size == 0) {
            rootView?.content_layout?.visibility = View.GONE
            rootView?.nestedScrollView?.visibility = View.VISIBLE
            rootView?.null_tv?.text = "暂无课程"
        } else {
            rootView?.content_layout?.visibility = View.VISIBLE
            rootView?.nestedScrollView?.visibility = View.GONE
        }
    }

    /**
     * Video lessons open CourseDetailActivity directly; every other type is handed to
     * CoursePlayLauncher with the lesson's id and type.
     */
    private fun openCourse(info: CourseItemInfo?) {
        if ("video" == info?.coursetype) {
            activity?.let {
                it.startActivity<CourseDetailActivity>(
                    IntentKeys.COURSE_ID to info!!.courseid,
                    "trainbean" to trainBean
                )
            }
        } else {
            CoursePlayLauncher.startPlayback(requireActivity(), info?.courseid, info?.coursetype, trainBean)
        }
    }
    /**
     * The host must be CourseRoomNewActivity because of the casts. A lesson whose key matches the
     * current playing key goes to clickPlay; any other lesson is loaded through playVideo.
     */
    fun playInRoom(course: CourseItemInfo) {
        if ("courseid:"+course.courseid == AppCacheStore.getPlayingKey()){
            (requireActivity() as CourseRoomNewActivity).clickPlay()
        }else{
            (requireActivity() as CourseRoomNewActivity).playVideo(course, true)
        }
    }
    /**
     * Asks the server to grant an audition for one lesson. viewId only selects what happens on
     * success outside the room screen: R.id.tv_clicktobuy opens the lesson through openCourse, and
     * R.id.itemLayout opens its detail screen.
     */
    fun requestAudition(viewId:Int, item: CourseItemInfo) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, userId)
        jsonObject.put(IntentKeys.COURSE_ROOM_ID, roomId)
        jsonObject.put(IntentKeys.COURSE_ID, item.courseid)

        // The request body is a JSON object holding the user id, room id and lesson id, sent under
        // the action name "course-37".
        ServerApi.postSignedAction(
            "course-37",
            activity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    // An empty or null response is ignored, with no message to the user.
                    if (StringUtils.isEmptyOrNull(data)) {
                        return
                    }
                    val baseInfo = BaseInfo::class.java?.let {
                        JsonParser.fromJson(data, it)
                    }
                    // Statuses "0" and "2" both unlock the lesson; only "0" also posts
                    // refreshaudition. "1" shows the server's message, "3" means no audition is
                    // available, and any other status does nothing.
                    if ("0" == baseInfo?.status) {
                        if (requireActivity() is CourseRoomNewActivity) {
                            courseDetail?.hadauditionnum =
                                courseDetail?.hadauditionnum?.let { Integer.parseInt(it).plus(1).toString() }
                            val courses = courseRoomAdapter?.courseItems
                            // The tapped lesson is marked as an audition in the adapter's own rows
                            // and the data is set again, so the row updates before playback
                            // starts.
                            for (i in courses!!.indices) {
                                if (item.courseid == courses[i].courseid) {
                                    courses[i].iscourseaudition = "Y"
                                    break
                                }
                            }
                            courseRoomAdapter?.setCourseData(courses, roomId)
                            playInRoom(item)
                        } else {
                            when (viewId) {
                                R.id.tv_clicktobuy -> {
                                    openCourse(item)
                                }

                                R.id.itemLayout -> {
                                    activity?.let {
                                        it.startActivity<CourseDetailActivity>(
                                            IntentKeys.COURSE_ID to item.courseid,
                                            "trainbean" to trainBean
                                        )
                                    }
                                }
                            }
                        }
                        EventBus.getDefault().post(RefreshEvent2(true, "refreshaudition"))
                    } else if ("1" == baseInfo?.status) {
                        ToastUtils.show(baseInfo.msg)

                    } else if ("2" == baseInfo?.status) {
                        if (requireActivity() is CourseRoomNewActivity) {
                            courseDetail?.hadauditionnum = courseDetail?.hadauditionnum?.let { Integer.parseInt(it).plus(1).toString() }
                            val courses = courseRoomAdapter?.courseItems
                            for (i in courses!!.indices) {
                                if (item.courseid == courses[i].courseid) {
                                    courses[i].iscourseaudition = "Y"
                                    break
                                }
                            }
                            courseRoomAdapter?.setCourseData(courses, roomId)
                            playInRoom(item)
                        } else {
                            when (viewId) {
                                R.id.tv_clicktobuy -> {
                                    openCourse(item)
                                }

                                R.id.itemLayout -> {
                                    activity?.let {
                                        it.startActivity<CourseDetailActivity>(
                                            IntentKeys.COURSE_ID to item.courseid,
                                            "trainbean" to trainBean
                                        )
                                    }
                                }
                            }
                        }
                    } else if ("3" == baseInfo?.status) {
                        // Paid courses where the top VIP tier is open or bought get the course
                        // click dialog; everything else gets the "please subscribe first" toast.
                        if (hasPrice() && ("Y" == courseDetail?.topVipOpened || "Y" == courseDetail?.hasBoughtTopVip)) {
                            DialogManager.getInstance().showCourseClickDialog(activity, roomId, courseDetail?.inviteurl)
                        } else {
                            ToastUtils.show("请先订阅课程")
                        }
                    }
                }

                override fun onFailure(data: String?) {

                }
            })
    }

    /**
     * Routes a row tap by the view tapped. ll_content opens live-room lessons in
     * LiveCourseActivity, and rl_course_player sends every lesson to playback. Both gate unbought
     * courses the same way: audition lessons play, other lessons request an audition, and courses
     * without auditions show the dialog or the toast.
     */
    override fun onItemClick(position: Int, data: Any, view: View) {
        val info = data as CourseItemInfo
        selectedItem = info
        val courseId = info.courseid
        //音频播放情况的逻辑控制
        when (view.id) {
            R.id.ll_content -> {//切换视频播放
                if (!isBought()) {//音频未购买，未订阅情况下
                    // A course counts as gated when it is top-VIP-only or paid; only gated,
                    // unbought courses can use auditions.
                    if ("Y" == courseDetail?.onlyForTopVip || hasPrice()) {
                        if ("0" != courseDetail?.auditionnum) {
                            if ("Y" == info.iscourseaudition) {
                                if (info.coursetype == "courseroom"){
                                    // For "courseroom" rows the lesson's own id is passed as the
                                    // course room id.
                                    activity?.startActivity<LiveCourseActivity>(IntentKeys.COURSE_ROOM_ID to info.courseid)
                                }else{
                                    if (requireActivity() is CourseRoomNewActivity) {
                                        playInRoom(info)
                                    } else {
                                        activity?.let {
                                            it.startActivity<CourseDetailActivity>(
                                                IntentKeys.COURSE_ID to courseId,
                                                "trainbean" to trainBean
                                            )
                                        }
                                    }
                                }
                            } else {
                                // R.id.itemLayout is passed as a routing tag, so success outside
                                // the room screen opens the detail screen.
                                requestAudition(R.id.itemLayout, info)
                            }
                        } else if ("Y" == courseDetail?.seniorprivateteaching) {
                            ToastUtils.show("请先订阅课程")
                        } else {
                            if (hasPrice() && ("Y" == courseDetail?.topVipOpened || "Y" == courseDetail?.hasBoughtTopVip)) {
                                DialogManager.getInstance().showCourseClickDialog(activity, roomId, courseDetail?.inviteurl)
                            } else {
                                ToastUtils.show("请先订阅课程")
                            }
                        }
                    } else if ("Y" == courseDetail?.seniorprivateteaching) {
                        ToastUtils.show("请先订阅课程")
                    } else {
                        if (hasPrice() && ("Y" == courseDetail?.topVipOpened || "Y" == courseDetail?.hasBoughtTopVip)) {
                            DialogManager.getInstance().showCourseClickDialog(activity, roomId, courseDetail?.inviteurl)
                        } else {
                            ToastUtils.show("请先订阅课程")
                        }
                    }
                } else {//音频已购买情况下
                    if (info.coursetype == "courseroom"){
                        activity?.startActivity<LiveCourseActivity>(IntentKeys.COURSE_ROOM_ID to info.courseid)
                    }else{
                        if (requireActivity() is CourseRoomNewActivity) {
                            playInRoom(info)
                        } else {
                            activity?.let {
                                it.startActivity<CourseDetailActivity>(
                                    IntentKeys.COURSE_ID to courseId,
                                    "trainbean" to trainBean
                                )
                            }
                        }
                    }

                }
            }
            R.id.rl_course_player->{
                if (!isBought()) {//音频未购买，未订阅情况下
                    if ("Y" == courseDetail?.onlyForTopVip || hasPrice()) {
                        if ("0" != courseDetail?.auditionnum) {
                            if ("Y" == info.iscourseaudition) {
                                if (requireActivity() is CourseRoomNewActivity) {
                                    playInRoom(info)
                                } else {
                                    openCourse(info)
                                }
                            } else {
                                // Here R.id.tv_clicktobuy is passed, so success outside the room
                                // screen goes through openCourse instead of straight to the detail
                                // screen.
                                requestAudition(R.id.tv_clicktobuy, info)
                            }
                        } else if ("Y" == courseDetail?.seniorprivateteaching) {
                            ToastUtils.show("请先订阅课程")
                        } else {
                            if (hasPrice() && ("Y" == courseDetail?.topVipOpened || "Y" == courseDetail?.hasBoughtTopVip)) {
                                DialogManager.getInstance().showCourseClickDialog(requireActivity(), roomId, courseDetail?.inviteurl)
                            } else {
                                ToastUtils.show("请先订阅课程")
                            }
                        }
                    } else if ("Y" == courseDetail?.seniorprivateteaching) {
                        ToastUtils.show("请先订阅课程")
                    } else {
                        if (hasPrice() && ("Y" == courseDetail?.topVipOpened || "Y" == courseDetail?.hasBoughtTopVip)) {
                            DialogManager.getInstance().showCourseClickDialog(requireActivity(), roomId, courseDetail?.inviteurl)
                        } else {
                            ToastUtils.show("请先订阅课程")
                        }
                    }
                } else {
                    if (requireActivity() is CourseRoomNewActivity) {
                        playInRoom(info)
                    } else {
                        openCourse(info)
                    }
                }
            }
        }
    }

    /**
     * True if any one check passes, tested in order: bought, top VIP, audition counts, then
     * ifreceive. Counts of "3" and "1" pass; "3" and "0" fail; two nulls pass. A non-numeric count
     * makes parseInt throw.
     */
    fun isAuditionOpen(): Boolean {
        var auditionNOpen:Boolean = false;
        auditionNOpen=isBought()
        if (!auditionNOpen){
            auditionNOpen="Y" ==courseDetail?.ifTopVip
        }
        // neither the audition count nor the used audition count is zero
        if (!auditionNOpen){
            auditionNOpen=!(courseDetail?.auditionnum!=null && Integer.parseInt(courseDetail?.auditionnum ?:"0")==0)
                    && !(courseDetail?.hadauditionnum!=null && Integer.parseInt(courseDetail?.hadauditionnum ?:"0")==0)
        }
        if (!auditionNOpen){
            auditionNOpen="Y" ==courseDetail?.ifreceive
        }
        return auditionNOpen
    }

    //设置策略：只有大于0才是付费课程
    fun hasPrice():Boolean{
        // price is checked first, then nowprice. Each must format to a string that toFloat can
        // parse, or this throws.
        if (StringUtils.getFormatPrice(courseDetail?.price).toFloat() >0){
            return true
        }
        if (StringUtils.getFormatPrice(courseDetail?.nowprice).toFloat() >0){
            return true
        }
        return false
    }

    /**
     * Only an exact "Y" counts as bought; null or any other value does not.
     */
    fun isBought():Boolean{
        return "Y" == courseDetail?.isbuy
    }

    override fun onClick(view: View?) {
        // Taps that ClickUtils reports as too fast are dropped before any sort, navigation or
        // event happens.
        if(ClickUtils.isFastClick())return
        when (view?.id) {
            R.id.ll_sort_class -> {
                // Tapping the category sort again does nothing. Switching to it resets the time
                // arrow icon and colours before posting the new key.
                if ("classification" != sortOrder) {
                    sortOrder = "classification"
                    val ln = RefreshEvent2(true)
                    ln.setAction("refreshClassification")
                    ln.setValue(sortOrder)
                    EventBus.getDefault().post(ln)
                    rootView?.tv_sort_class?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.textColor))
                    rootView?.tv_sort_time?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_black))
                    var rightImg = ContextCompat.getDrawable(requireActivity(), R.mipmap.zhibo_list1)
                    rootView?.tv_sort_time?.setCompoundDrawablesWithIntrinsicBounds(null, null, rightImg, null)
                    rootView?.tv_sort_time?.compoundDrawablePadding = DensityUtil.dp2px(requireActivity(), 2f)
                }
            }
            R.id.ll_sort_time -> {
                // The time sort flips between descending and ascending, starting with descending
                // from category: category → timedesc → timeasc → timedesc.
                val rightImg: Drawable? = if ("classification" == sortOrder || "timeasc" == sortOrder) {
                    sortOrder = "timedesc"
                    ContextCompat.getDrawable(requireActivity(), R.mipmap.zhibo_list2)
                } else if ("timedesc" == sortOrder) {
                    sortOrder = "timeasc"
                    ContextCompat.getDrawable(requireActivity(), R.mipmap.zhibo_list3)
                } else {
                    ContextCompat.getDrawable(requireActivity(), R.mipmap.zhibo_list1)
                }
                rootView?.tv_sort_class?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.light_black))
                rootView?.tv_sort_time?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.textColor))
                rootView?.tv_sort_time?.setCompoundDrawablesWithIntrinsicBounds(null, null, rightImg, null)
                rootView?.tv_sort_time?.compoundDrawablePadding = DensityUtil.dp2px(requireActivity(), 2f)

                // The event is posted after the header UI is updated, carrying the new sort key as
                // its value.
                val ln = RefreshEvent2(true)
                ln.setAction("refreshClassification")
                ln.setValue(sortOrder)
                EventBus.getDefault().post(ln)
            }
            R.id.notVipImageList -> {
                //会员直播间开通
                if ("Y" == courseDetail?.ifActivity || "Y" == courseDetail?.ifOldVip) {
                    var userId = AppCacheStore.getUserId();
                    var h5page: String =
                        ApiConfig.getBaseUrl() + "/iweb/topVip?" + "userid=" + userId + "&crid=" + courseDetail?.courseroomid;
                    activity?.startActivity<BBWebActivity>("url" to h5page,
                        "title" to "h5page"
                    )
                } else {
                    AppApplication.getApp().setUserPathKey("CourseRoomBanner", true)
                    activity?.startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to courseDetail?.courseroomid)
                }

            }
            R.id.courseListVipButton -> {
                // A bought course that is also received shows the course click dialog. Otherwise
                // the tap is logged, then the courseware screen opens if ifcangetcourseware is
                // "Y", or the multi-download screen if not.
                if (isBought() && "Y" == courseDetail?.ifreceive){
                    DialogManager.getInstance().showCourseClickDialog(activity, roomId, courseDetail?.inviteurl)
                }else{
                    ServerApi.logSimpleEvent(activity, "7-4-3")
                    //是否开通课程缓存
                    if ("Y" == courseDetail?.ifcangetcourseware) {
                        //跳转课程资料
                        activity?.startActivity<DownloadCWActivity>(IntentKeys.COURSE_ROOM_ID to courseDetail?.courseroomid, )
                    } else {
                        activity?.startActivity<DownloadMultActivity>(IntentKeys.COURSE_ROOM_ID to courseDetail?.courseroomid, )
                    }
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in onCreateView, so events stop only when
        // the fragment itself is destroyed, not its view.
        EventBus.getDefault().unregister(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated and set up only once. On later calls the kept view is detached from
        // its old parent, because Android does not let a view be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
            initView()
        } else {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        }
        // Unregistered only in onDestroy, so a view made again keeps the first registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Runs on the main thread because it changes adapter state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePlayStatus(event: ItemStatusEvent) {
        // "outAudio" updates are ignored in the room screen; all other events pass the lesson id
        // and status to the adapter.
        if ("outAudio" == event.type) {
            if (requireActivity() is CourseRoomNewActivity) {
                return
            }
        }

        courseRoomAdapter?.setPlayingCourse(event.courseId, event.status)
    }

    /**
     * Gives OffsetListener callers the list, or null before the view has been created.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.xrecycleview
    }

}
