/*
 * Shows a course's detail as a static list with a header. When the view is created it inflates the
 * layout, sets up an XRecyclerView with pull-refresh and load-more turned off, attaches a
 * CourseDetailAdapter, and fills the header from the serialized "info" argument. While the list
 * scrolls, it works out a vertical offset and posts it on EventBus as a RefreshEvent2 with action
 * "refreshOffset". init reads views through rootView, so it must run after onCreateView assigns
 * rootView. The fragment registers with EventBus in init and unregisters in onDestroy, and a small
 * id-to-View cache is emptied in onDestroyView.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.zhibo.CourseDetailAdapter
import com.dalronia.carrytreasure.bean.version7.QualifyCourseDetailInfo
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ImageLoader
import unnamed.OffsetListener
import unnamed.RefreshEvent2
import unnamed.StringUtils

class QualifyCourseDetailFragment : Fragment(), OffsetListener{
    var adapter: CourseDetailAdapter? = null
    var info:QualifyCourseDetailInfo?=null

    /**
     * These header views stay null until init inflates the header, so before that every safe call
     * in bindInfo does nothing.
     */
    var titleView: TextView? =null
    var finishView:TextView? =null
    var timeView:TextView? =null
    var studyView:TextView? =null
    var lineView:TextView? =null
    var coverView:ImageView? =null
    private var rootView: View?=null


    fun init() {
        // The guard matters because onCreateView, and so init, can run again while the fragment
        // lives, but only onDestroy unregisters, and EventBus rejects registering the same
        // subscriber twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing argument or key gives a null info, which bindInfo still accepts.
        info=arguments?.getSerializable("info") as QualifyCourseDetailInfo?
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_layout)?.visibility=View.GONE
        //recyclerView
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
        // These calls reset any loading state and switch off both gestures, so the list only shows
        // the adapter's rows and the header.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        adapter = CourseDetailAdapter(requireActivity())
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setAdapter(adapter)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layout = recyclerView.layoutManager
                if (layout is LinearLayoutManager) {
                    val linearLayoutManager = layout as LinearLayoutManager?
                    //获取第一个可见view的位置
                    val firstItemPosition = linearLayoutManager!!.findFirstVisibleItemPosition()
                    // findViewByPosition returns null when the first position has no laid-out
                    // view, for example when the list is empty, so the callback stops here.
                    val firstVisibleItemView = linearLayoutManager!!.findViewByPosition(firstItemPosition)?:return
                    // The offset assumes every row above is as tall as the first visible one: at
                    // position 3 with height 200 and top -50, itemHeight is 600 and offset is 600
                    // - (-50) = 650.
                    val itemHeight = firstItemPosition * firstVisibleItemView.height
                    var offset = itemHeight - firstVisibleItemView.top
                    // An event is posted on every scroll callback, with the offset sent as a
                    // string in data.
                    var ln = RefreshEvent2(true)
                    ln.action = "refreshOffset"
                    ln.data = offset.toString()
                    EventBus.getDefault().post(ln)
                }
            }
        })
        // With a null parent the inflated root gets no layout params, so they are set by hand to
        // fill the width.
        val header =LayoutInflater.from(activity)?.inflate(R.layout.layout_qualifycourse_header,null)
        header!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView=header?.findViewById(R.id.tv_qcd_title)
        finishView=header?.findViewById(R.id.tv_qcd_finish)
        timeView=header?.findViewById(R.id.tv_qcd_time)
        studyView=header?.findViewById(R.id.tv_qcd_study)
        lineView=header?.findViewById(R.id.tv_qualify_detail_line)
        coverView=header?.findViewById(R.id.iv_qcd)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(header)
        // bindInfo runs only after the header fields are assigned; if it ran earlier, its writes
        // would be lost.
        bindInfo(info)
    }
    /**
     * bindInfo can be called again with new data; it also replaces the stored info.
     */
    fun bindInfo(info: QualifyCourseDetailInfo?) {
        this.info=info
        val detailInfo=info?.trainCourseroomModel
        titleView?.text=detailInfo?.title
        // The progress label is hidden when progress is empty or exactly "0".
        if( StringUtils.isEmptyOrNull(detailInfo?.progress)||"0"==detailInfo?.progress){
            finishView?.visibility=View.GONE
        }else{
            finishView?.visibility=View.VISIBLE
            val progress:Float?= if(detailInfo!=null){detailInfo?.progress?.toFloat()}else{null}
            progress?.run {
                // At 100 or more the label switches to the finished style with an icon;
                // setCompoundDrawables draws using the drawable's bounds, so setBounds must come
                // first.
                if(this >= 100F) {
                    finishView?.text="已学完"
                    finishView?.typeface=Typeface.DEFAULT
                    finishView?.setTextColor(Color.parseColor("#999999"))
                    val upDraw: Drawable? = ContextCompat.getDrawable(requireActivity(), R.mipmap.yigou_finish)
                    upDraw?.setBounds(0, 0, upDraw.minimumWidth, upDraw.minimumHeight)
                    finishView?.setCompoundDrawables(upDraw,null,null,null)
                    finishView?.compoundDrawablePadding= unnamed.DensityUtil.dp2px(activity,5F)
                }else{
                    // The raw progress string is shown as a percentage, so "45.5" appears as
                    // 45.5%; the icon is cleared in case an earlier bind set it.
                    finishView?.text="已学${detailInfo?.progress}%"
                    finishView?.typeface=Typeface.DEFAULT_BOLD
                    finishView?.setTextColor(Color.parseColor("#ff662f"))
                    finishView?.setCompoundDrawables(null,null,null,null)
                }
            }
        }
        timeView?.text = "共${detailInfo?.sectionNum}章"
        studyView?.text ="已学${detailInfo?.learnedNum} | 共${detailInfo?.courseNum}"

        // introduction is loaded as the cover image; when it is empty, the divider and the cover
        // are both hidden.
        if(StringUtils.isEmptyOrNull(detailInfo?.introduction)){
            lineView?.visibility=View.GONE
            coverView?.visibility=View.GONE
        }else{
            lineView?.visibility=View.VISIBLE
            coverView?.visibility=View.VISIBLE
            // The target image width is the screen width minus 30dp.
            val imgsize = unnamed.DensityUtil.getScreenWidth(activity) - unnamed.DensityUtil.dp2px(activity, 30F)
            ImageLoader.loadImage(detailInfo?.introduction,R.color.color_f5f5f5,imgsize,coverView)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        init()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Returns the list for OffsetListener, or null before the view exists.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById(R.id.xrecycleview)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addSchedule(event: RefreshEvent2) {
        if("addschedule" == event.action){//添加学习计划
        }
    }


    /**
     * Entries point at views in the current hierarchy, so the map is cleared in onDestroyView;
     * otherwise it would hand back views from a destroyed layout.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun getCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // When the fragment has no view or the id is not found, it returns null without
            // caching, so a later call looks again.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
