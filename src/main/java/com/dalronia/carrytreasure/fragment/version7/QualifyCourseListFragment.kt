/*
 * Shows a training course list, grouped by chapter, in an XRecyclerView, and opens a course for
 * playing when the user taps it and is allowed to. onCreateView inflates rootView before calling
 * init, because every view lookup goes through rootView. init reads the arguments, sets up the
 * list, adapter, scroll listener and tip header, and then calls bindData. bindData turns the
 * groups into one flat list: a parent row, followed by that group's child rows when the group is
 * expanded. EventBus is registered in init and unregistered in onDestroy; in between, play events
 * update the adapter and scrolling posts offset events.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity
import com.dalronia.carrytreasure.adapter.version7.QualifyCourseListAdapter
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel
import com.dalronia.carrytreasure.bean.version7.QualifyCourseDetailInfo
import com.dalronia.carrytreasure.bean.version7.QualifyDataBean
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.ItemStatusEvent
import unnamed.OffsetListener
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.ToastUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Implements OffsetListener only through getRecyclerView, which hands the list out to whoever asks
 * for it.
 */
class QualifyCourseListFragment : Fragment(),OffsetListener {

    /**
     * Set from the "info" argument in init, and replaced on each bindData call.
     */
    private var courseDetailInfo: QualifyCourseDetailInfo? = null
    private var adapter: QualifyCourseListAdapter? = null
    /**
     * Created in init from the header layout, so a bindData call made before init cannot set the
     * tip text.
     */
    private var trainTipView: BorderTextView ?= null
    private var rootView:View?=null
    /**
     * Becomes null when arguments is null; a null value fails the == true check in the click
     * handler, just as false does.
     */
    private var trainRight:Boolean? = false
    /**
     * Holds every child course of every group, expanded or not, and is rebuilt by bindData; it is
     * passed to the play activity as "menulist".
     */
    private var courseList: MutableList<QualifyCListInnerModel>? = mutableListOf()
    private var hasPermission:String?=""
    private var permissionMsg:String?=""
    private var levelId:Int?=0
    /**
     * Only the "qualifyplayend" type is handled here; every other RefreshEvent2 type, including
     * the "refreshOffset" this fragment posts itself, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addNum(event: RefreshEvent2) {
        if ("qualifyplayend" == event.type) {
            adapter?.markListened(event.position)
        }
    }
    fun init(){
        // EventBus throws if the same subscriber registers twice, and init runs again whenever the
        // view is recreated while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A missing "info" argument yields null, and bindData then builds an empty list.
        courseDetailInfo = arguments?.getSerializable("info") as QualifyCourseDetailInfo?
        trainRight = arguments?.getBoolean("trainRight", false)
        hasPermission = arguments?.getString("hasPermission", "")
        permissionMsg = arguments?.getString("permissionMsg", "")
        levelId = arguments?.getInt("levelId", 0)
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_layout)?.visibility = View.GONE
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setDefaultHeaderEnabled()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setDefaultFooterEnabled()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setBackgroundColor(Color.parseColor("#f5f5f5"))
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        // Checks run in order: subscription (trainRight) first, then hasPermission, which must be
        // exactly "Y"; each failing check shows its own toast.
        adapter = QualifyCourseListAdapter(requireActivity(),object : OnItemClickListener{
            override fun onItemClick(position: Int, data: Any) {
                if(trainRight==true){
                    if ("Y"==hasPermission) {
                        val bean = data as QualifyDataBean
                        // Saves the room and course ids as strings, so that bindData can later
                        // expand the group holding this course.
                        AppCacheStore.saveLastLive(bean.courseRoomId.toString(),bean.courseId.toString())
                        //item点击
                        activity?.startActivity<QualifyPlayActivity>(
                            "courseid" to bean.courseId,
                            "title" to bean.title,
                            "menulist" to courseList,
                            "levelId" to levelId)
                    }else{
                        // The message comes from the "permissionMsg" argument; nothing is shown
                        // when it is null.
                        permissionMsg?.let { msg -> ToastUtils.show(msg) }
                    }
                }else{
                    // A fixed prompt shown when the user has no training rights.
                    ToastUtils.show("请先订阅课程")
                }
            }

        })
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter

        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Estimates the scroll distance by assuming every row is as tall as the first visible
            // one.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager
                val scrollY: Int
                when (layoutManager) {
                    is LinearLayoutManager -> { // 也适用于 GridLayoutManager (它是 LinearLayoutManager 的子类)
                        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        val firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition)
                        if (firstVisibleView == null) {
                            return
                        }
                        val itemHeight = firstVisibleView.height
                        val itemTop = firstVisibleView.top
                        // For example, first visible position 3, row height 200 and top -50 give 3
                        // * 200 - (-50) = 650.
                        scrollY = firstVisibleItemPosition * itemHeight - itemTop
                    }
                    null -> {
                        // 例如：RecyclerView 还没有 LayoutManager
                        return
                    }
                    else -> {
                        // 其他类型的 LayoutManager
                        return
                    }
                }

                // The offset is sent as a string under the type "refreshOffset" for other
                // subscribers to read.
                val ln = RefreshEvent2(true)
                ln.setType("refreshOffset")
                ln.setData("$scrollY")
                EventBus.getDefault().post(ln)
            }
        })

        // Inflated without a parent, so layout params and margins have to be set by hand below.
        val tagHeader = LayoutInflater.from(activity).inflate(R.layout.item_qualify_tag, null)
        // 创建布局参数
        val layoutParams = RelativeLayout.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,  // 宽度匹配父布局
            RecyclerView.LayoutParams.WRAP_CONTENT  // 高度包裹内容
        ).apply {
            topMargin = DensityUtil.dip2px(activity, 13f)
            bottomMargin = DensityUtil.dip2px(activity, 13f)
            leftMargin = DensityUtil.dip2px(activity, 15f)
            rightMargin = DensityUtil.dip2px(activity, 15f)
        }

        tagHeader.layoutParams = layoutParams
        trainTipView = tagHeader.findViewById<BorderTextView>(R.id.tv_qualify_train)
        trainTipView?.setTextColor(Color.parseColor("#E8BB5B"))
        trainTipView?.setContentColorResource("#FDFBEC")
        trainTipView?.textSize = 11f
        trainTipView?.setPadding(DensityUtil.dip2px(activity, 10f),DensityUtil.dip2px(activity, 10f),
            DensityUtil.dip2px(activity, 10f),DensityUtil.dip2px(activity, 10f))
        // The header is added before bindData runs, so the tip text set there lands in a view that
        // is already attached.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(tagHeader)
        bindData(courseDetailInfo,trainRight)
    }


    /**
     * Can be called again with new data; groups the adapter already reports as expanded stay
     * expanded.
     */
    fun bindData(info: QualifyCourseDetailInfo?,trainRights:Boolean?){
        courseDetailInfo = info
        this.trainRight = trainRights
        trainTipView?.text = info?.trainCourseroomModel?.tips
        adapter?.hasRights = trainRights
        val dataList = info?.trainCourseList
        courseList?.clear()
        val newFlatList = mutableListOf<QualifyDataBean>()
        // When the adapter reports no expanded groups, a new map is used, so only the last-played
        // group starts out expanded.
        var newChildrenMap = adapter?.expandedChildren
        if (newChildrenMap.isNullOrEmpty()){
            newChildrenMap = ConcurrentHashMap()
        }
        if(dataList!=null) {
            for (element in dataList) {
                element.trainCourseList?.let { courseList?.addAll(it) }
                val sonmodel = QualifyDataBean()
                sonmodel.titleParent = element.title
                sonmodel.ifLearned = element.ifLearned
                sonmodel.learnedNum = element.learnedNum
                sonmodel.sumNum = element.sumNum
                // 最近播放的课程所在的分组默认展开
                val lastLive = AppCacheStore.getLastLive(info.trainCourseroomModel?.courseRoomId?.toString())
                // A group whose trainCourseList is null is treated as not containing it, like the
                // line above with `?.let`; a group is expanded when it contains the course
                // last played in this room, matched by comparing courseId as a string.
                val isLastLive = element.trainCourseList?.any { lastLive == it.courseId.toString() } == true
                // The group title is the expansion key, so two groups with the same title expand
                // and collapse together.
                sonmodel.ifExpand = isLastLive || newChildrenMap.containsKey(element.title)
                newFlatList.add(sonmodel)
                // Child rows follow their parent directly; for example, expanded group A with two
                // courses and collapsed group B give A, A1, A2, B.
                if (isLastLive || newChildrenMap.containsKey(element.title)) {
                    val list = mutableListOf<QualifyDataBean>()
                    element.trainCourseList?.forEachIndexed { index, qualifyCListInnerModel ->
                        val item = QualifyDataBean()
                        // Child rows get an empty titleParent, while parent rows carry the group
                        // title.
                        item.titleParent = ""
                        item.courseId = qualifyCListInnerModel.courseId
                        item.courseRoomId = qualifyCListInnerModel.courseRoomId
                        item.title = qualifyCListInnerModel.title
                        item.type = qualifyCListInnerModel.type
                        item.videourl = qualifyCListInnerModel.videourl
                        item.ifListened = qualifyCListInnerModel.ifListened
                        item.ifTested = qualifyCListInnerModel.ifTested
                        item.ifHasTest = qualifyCListInnerModel.ifHasTest
                        newFlatList.add(item)
                        list.add(item)
                    }
                    // 存储展开的父级和对应的子课程列表
                    // 使用 element.title 作为 key，确保与父级项一致
                    element.title?.let { newChildrenMap[it] = list }
                }
            }
        }
        // 将最终结果传递给适配器进行更新
        adapter?.updateData(newFlatList,dataList?.toMutableList(),newChildrenMap)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        init()
        return rootView
    }

    /**
     * Unregistering in onDestroy rather than onDestroyView keeps the subscriptions alive across
     * view recreation, which is why init checks before registering.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Returns null before onCreateView has run.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
    }


    /**
     * Passes the course's liveuid and playing flag to the adapter, which marks that course as
     * playing or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePlayStatus(event: ItemStatusEvent) {
        // 当收到事件时，通知适配器更新数据以刷新UI
        adapter?.setPlayingCourse(event.liveuid, event.isPlaying)
    }


    /**
     * Does nothing beyond the superclass; rootView and the adapter stay referenced after the view
     * is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
