/*
 * Builds and shows the current user's list of downloaded courses from local greenDAO tables, using
 * three levels: course rooms, the inner courses in each room, and the content rows of each inner
 * course. `lazyLoad` or a retry puts the `MultiStateView` in state 3, then `loadDownloadedCourses`
 * walks those levels and passes the kept rooms to `DownloadedAdapter`. A long press deletes a
 * room's rows at all three levels and removes it from the adapter. EventBus events with two tags,
 * and a swipe refresh, run the same load again. `initView3` must run first, because loading and
 * deleting read the `rootView` and `adapter` fields it sets.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.download.greendao.CourseContentModelDao
import com.download.greendao.CourseInnerModelDao
import com.download.greendao.CourseModelDao
import com.dalronia.carrytreasure.adapter.version7.DownloadedAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.ContentEntity
import unnamed.ContentQueryHolder
import unnamed.DensityUtil
import unnamed.DownloadedCourse
import unnamed.OnItemLongClickListener
import unnamed.RefreshEvent2
import unnamed.StringUtils
import unnamed.ViewUtils

class DownloadedFragment : LazyFragment(), OnItemLongClickListener {
    private var adapter: DownloadedAdapter? = null
    private var rootView: View? = null
    /**
     * Maps a view id to the view found under the fragment's view. It is cleared in onDestroyView
     * so that views from a destroyed hierarchy are not returned later.
     */
    private val viewCache = mutableMapOf<Int, View>() // 视图缓存

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_zhibo
    }

    override fun initData() {
        super.initData()
    }

    override fun initView3(rootView: View?) {
        super.initView3(rootView)
        this.rootView = rootView
        // The check prevents a second registration if initView3 runs again, since EventBus throws
        // on a duplicate register. The matching unregister is in onDestroy.
        if (!EventBus.getDefault()
                .isRegistered(this@DownloadedFragment)
        ) EventBus.getDefault().register(this@DownloadedFragment)
        // 初始化刷新布局
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
            ?.setColorSchemeResources(R.color.textColor)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener {
            refreshDownloadList(rootView, this@DownloadedFragment)
        }

        // The XRecyclerView's own pull-to-refresh and load-more are turned off, so the swipe
        // layout is the only refresh gesture.
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        // 关闭加载更多
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)
            ?.setLoadingMoreProgressStyle(0) // 设置加载更多Progress的样式
        // Each time the scroll state changes, the swipe layout is enabled only when the first
        // attached child's decorated top is exactly 0. Any other offset disables pull-to-refresh
        // until the list is back at the top.
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstView: View = recyclerView.getChildAt(0)
                    val firstVisible = layoutManager.getDecoratedTop(firstView) == 0
                    rootView.findViewById<MySwipeRefreshLayout>(R.id.swipelayout).isEnabled = firstVisible // 仅当XRecyclerView到顶时才启用下拉刷新
                }
            }
        })
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every item, including the last one, gets a 13dp bottom gap.
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                outRect.bottom = DensityUtil.dpToPx(activity, 13f)
            }
        })
        // This must be a LinearLayoutManager, because the scroll listener above only acts for that
        // type.
        rootView?.findViewById<RecyclerView>(R.id.recycleview)?.layoutManager =
            LinearLayoutManager(requireActivity())
        // The key is per user: user id "42" gives "42downTip". A missing flag reads as false, so
        // the tip shows until hideDownTip stores true.
        val downTipKey = AppCacheStore.getUserId() + "downTip"
        if (AppCacheStore.getShareData(downTipKey, false) as Boolean) {
            rootView?.findViewById<View>(R.id.include_downtip)?.visibility = View.GONE
        } else {
            rootView?.findViewById<View>(R.id.include_downtip)?.visibility = View.VISIBLE
        }
        rootView?.findViewById<ImageView>(R.id.iv_download_tip)?.setOnClickListener {
            hideDownTip(rootView, downTipKey, it)
        }
        // The fragment is passed as the adapter's long-click listener, which leads to
        // onItemLongClick.
        adapter = DownloadedAdapter(requireActivity(), this)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter

    }

    /**
     * Runs on the calling thread and does all of its database queries before handing the full list
     * to the adapter in one call.
     */
    fun loadDownloadedCourses() {
        val listAll = ContentQueryHolder.instance.getCourseRoomList()
        val dataList = ArrayList<DownloadedCourse>()
        listAll?.forEach {
            val course = DownloadedCourse()
            course.setName(it.name)
            course.setCourseRoomId(it.courseRoomId)
            course.setCoverUrl(it.coverUrl)
            course.setDesc(it.desc)
            var totalCount = 0
            // Fetches the inner courses that belong to this room and to the current user.
            val list = ContentQueryHolder.instance.getCourseInnerQuery()?.where(
                CourseInnerModelDao.Properties.Courseroomid.eq(it.courseRoomId),
                CourseInnerModelDao.Properties.Userid.eq(
                    AppCacheStore.getUserId()
                ))?.build()?.list()
            // A room with no inner courses is never shown, and its course row is deleted here as
            // part of the load.
            if (list.isNullOrEmpty()) {
                // 没有课时的课程记录直接删除
                val courseDao = AppApplication.getApp().modelDao
                val courseBuild =
                    courseDao?.queryBuilder()?.where(
                        CourseModelDao.Properties.Courseroomid.eq(it.courseRoomId),
                        CourseModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                    )
                        ?.buildDelete()
                courseBuild?.executeDeleteWithoutDetachingEntities()
            } else {
                for (itemModel in list) {
                    val list =
                        (ContentQueryHolder.instance.getContentQuery())?.where(
                            CourseContentModelDao.Properties.Courseid.eq(itemModel.courseid),
                            CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                        )?.build()?.list()
                    // An inner course with no content rows does not add to the count.
                    if (!list.isNullOrEmpty()) {
                        var isDownload = 0
                        val listEmpty = ArrayList<ContentEntity>()
                        list.forEach { item ->
                            if ("0" == item.status) {
                                listEmpty.add(item)
                            }
                        }
                        // An inner course counts only when every one of its content rows has
                        // status "0". For example, statuses "0","0","1" give 2 of 3, so it is not
                        // counted.
                        if (listEmpty.size == list.size) {
                            isDownload = 1
                        }
                        if (isDownload == 1) {
                            totalCount++
                        }
                    }
                }
                // The count is stored as a string. A room with one fully "0" inner course and one
                // mixed inner course gets count "1"; a room with a count of 0 is left out.
                course.setCount(totalCount.toString())
                if (totalCount > 0) {
                    dataList.add(course)
                }
            }
        }
        adapter?.setData(dataList)
        // State 0 is set first; if the adapter ends up empty, showEmptyView then replaces it with
        // state 2.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
        if (adapter?.getItemCount() == 0) {
            showEmptyView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until onDestroy, so events that arrive after onDestroyView still
        // reload through the retained rootView and adapter.
        EventBus.getDefault().unregister(this)
    }

    override fun onItemLongClick(e: MotionEvent?, view: View, position: Int, data: Any) {
        // The item data is cast to DownloadedCourse, so the adapter must pass that type.
        val courseInner = data as DownloadedCourse
        ConfirmPopup().show(
            activity,
            "是否删除该课程",
            "",
            true,
            "确定",
            true,
            "取消",
            object : ConfirmPopup.ConfirmCallback {
                override fun onConfirm() {
                    // The inner courses are read before anything is deleted, because content rows
                    // are found by inner course id. If the inner rows were deleted first, their
                    // content rows could no longer be reached.
                    val contentLists =
                        ContentQueryHolder.instance.getCourseInnerQuery()
                            ?.where(
                                CourseInnerModelDao.Properties.Courseroomid.eq(courseInner.getCourseRoomId()),
                                CourseInnerModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                            )
                            ?.build()
                            ?.list()
                    if (!contentLists.isNullOrEmpty()) {
                        for (item in contentLists) {
                            ContentQueryHolder.instance.getContentQuery()
                                ?.where(
                                    CourseContentModelDao.Properties.Courseid.eq(item.courseid),
                                    CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                                )
                                ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
                        }
                    }
                    // After the content rows, the inner course rows and then the room's course row
                    // are deleted, all filtered by the current user.
                    ContentQueryHolder.instance.getCourseInnerQuery()
                        ?.where(
                            CourseInnerModelDao.Properties.Courseroomid.eq(courseInner.getCourseRoomId()),
                            CourseInnerModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                        )
                        ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
                    ContentQueryHolder.instance.getCourseQuery()
                        ?.where(
                            CourseModelDao.Properties.Courseroomid.eq(courseInner.getCourseRoomId()),
                            CourseModelDao.Properties.Userid.eq(AppCacheStore.getUserId())
                        )
                        ?.buildDelete()?.executeDeleteWithoutDetachingEntities()
                    // The adapter item is removed by room id without a reload, and the empty view
                    // is shown if that was the last item.
                    getAdapter(this@DownloadedFragment)?.removeItemById(courseInner.getCourseRoomId())
                    val adapter = getAdapter(this@DownloadedFragment)
                    if (adapter?.itemCount == 0) {
                        showEmptyState(this@DownloadedFragment)
                    }
                }
            }
        )
    }

    /**
     * Switches to state 2 and then restyles that state's view: a 60dp download-empty image and
     * grey hint text.
     */
    fun showEmptyView() {
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.let {
            it.getView(2)?.let { stateView ->
                val tv = stateView.findViewById<TextView>(R.id.tv_empty)
                val iv = stateView.findViewById<ImageView>(R.id.iv_empty)
                iv.setImageResource(R.mipmap.iv_download_empty)
                // The existing layout params are changed in place; no new params object is set.
                val lp = iv.layoutParams
                lp.width = DensityUtil.dpToPx(activity, 60f)
                lp.height = DensityUtil.dpToPx(activity, 60f)
                tv.setTextColor(Color.parseColor("#999999"))
                tv.text = "下载完成的课程会显示在这里"
            }
        }
    }

    /**
     * Runs on the main thread and reloads only for the two tags below. Events with any other tag
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDown(refreshEvent: RefreshEvent2) {
        if ("deleteMulDownload" == refreshEvent.tag || "mulDownloadFinish" == refreshEvent.tag) {
            loadDownloadedCourses()
        }
    }

    /**
     * These helpers take the fragment as an argument, so listeners can reach its private members.
     */
    companion object {
        fun getAdapter(fragment: DownloadedFragment): DownloadedAdapter? {
            return fragment.adapter
        }

        fun showEmptyState(fragment: DownloadedFragment) {
            fragment.showEmptyView()
        }

        fun hideDownTip(rootView: View, downTipKey: String, view: View) {
            // The hidden flag is saved as well, so the tip stays hidden on later visits for this
            // user.
            rootView.findViewById<View>(R.id.include_downtip).visibility = View.GONE
            AppCacheStore.saveShareData(downTipKey, true)
        }

        /**
         * With no user id, the spinner is just stopped and nothing is loaded. Otherwise the list
         * is reloaded synchronously before the spinner stops.
         */
        fun refreshDownloadList(rootView: View, fragment: DownloadedFragment) {
            if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                rootView.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
            } else {
                rootView.findViewById<XRecyclerView>(R.id.recycleview).refreshComplete()
                fragment.loadDownloadedCourses()
                rootView.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
            }
        }

        /**
         * Does the same as the logged-in path of lazyLoad, state 3 and then a reload, but without
         * checking the user id again.
         */
        fun onErrorRetry(fragment: DownloadedFragment, view: View) {
            fragment.rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                ?.setViewState(3)
            fragment.loadDownloadedCourses()
        }
    }

    // 缓存清理方法
    fun clearViewCache() {
        viewCache.clear()
    }

    // 缓存访问方法
    fun getCachedView(viewId: Int): View? {
        // Looks in the cache first and falls back to the fragment's current view. A failed lookup
        // returns null and is not cached.
        return viewCache[viewId] ?: view?.findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // With no user id, nothing is loaded; only a retry listener is attached.
        if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
            showErrorOrRetry()
        } else {
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                ?.setViewState(3)
            loadDownloadedCourses()
        }
    }

    /**
     * Only attaches the listener; it does not change the MultiStateView state itself.
     */
    fun showErrorOrRetry() {
        ViewUtils.setRetryListener(
            rootView?.findViewById<MultiStateView>(
                R.id.multiStateView
            ),
            object : ViewUtils.OnRetryListener {
                override fun onRetry(view: View) {
                    DownloadedFragment.onErrorRetry(this@DownloadedFragment, view)
                }
            }
        )
    }

}
