/*
 * Shows the introduction of a live course or a course series as one list of rows. The data comes
 * from a Serializable bean in the fragment arguments. onCreateView inflates the layout and calls
 * init, which reads the "type" and "info" arguments, sets up the list and attaches a
 * CourseDetailAdapter, then calls the bind method for that type. Each bind method turns the bean's
 * content lists, its suitable-audience text and a fixed subscription notice into
 * CourseRoomIntroducesDetail rows and passes them to the adapter. Clicks on a row come back
 * through onItemClick and open either a person page or an image viewer over all the image rows.
 */
package com.dalronia.carrytreasure.fragment.version5

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.adapter.zhibo.CourseDetailAdapter
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomIntroducesDetail
import com.dalronia.carrytreasure.bean.zhibo.SeriesIntroBean
import com.dalronia.carrytreasure.bean.zhibo.ZhiBoIntroBean
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.OffsetListener
import unnamed.StringUtils

/**
 * Every view lookup goes through rootView, so any method that touches views only has an effect
 * after onCreateView has assigned it.
 */
class SeriesDetailFragment : Fragment(), ItemClickListener, OffsetListener {
    /**
     * Holds the bean last passed to bindSeriesIntro; it is only read or written when type is
     * "series".
     */
    var seriesIntro: SeriesIntroBean? = null
    var adapter: CourseDetailAdapter? = null
    /**
     * Holds the bean last passed to bindZhiBoIntro; it is only read or written when type is
     * "live".
     */
    var zhiBoIntro: ZhiBoIntroBean? = null
    private var rootView: View? = null
    /**
     * Selects which argument bean is read and bound; any value other than "live" or "series"
     * leaves both beans null and binds no rows.
     */
    var type: String? = ""

    /**
     * Must run after rootView is inflated. onCreateView guarantees this by calling it right after
     * the inflate.
     */
    fun init() {
        type = arguments?.getString("type")
        if (type == "live") {
            val bundle = arguments
            zhiBoIntro = bundle?.getSerializable("info") as ZhiBoIntroBean
        } else if (type == "series") {
            val bundle = arguments
            seriesIntro = bundle?.getSerializable("info") as SeriesIntroBean
        }
        // The sort header in the shared course-list layout is hidden because an introduction has
        // nothing to sort.
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_layout)?.visibility = View.GONE
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager =
            LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.applyDefaultStyle()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
            ?.setBackgroundColor(
                ContextCompat.getColor(
                    requireActivity(),
                    com.dalronia.saleshelper.R.color.white
                )
            )
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.resetState()
        // Load-more and pull-to-refresh are turned off because the whole introduction is bound in
        // one pass from the arguments and nothing is fetched page by page.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        // The adapter must exist before the bind calls below. Otherwise the adapter?.updateDetails
        // call would be skipped and the list would stay empty.
        adapter = CourseDetailAdapter(requireActivity()).apply {
            setOnItemClickListener(this@SeriesDetailFragment)
        }
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setAdapter(adapter)
        rootView?.findViewById<RecyclerView>(R.id.xrecycleview)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        if (type == "live") {
            bindZhiBoIntro(zhiBoIntro)
        } else if (type == "series") {
            bindSeriesIntro(seriesIntro)
        }
    }


    /**
     * Builds the rows in a fixed order: summary items, sharer items, the optional
     * suitable-audience row, then the subscription notice. The rows replace the adapter's contents
     * and the content layout is shown.
     */
    fun bindSeriesIntro(intro: SeriesIntroBean?) {
        seriesIntro = intro
        val details = ArrayList<CourseRoomIntroducesDetail>()
        intro?.summarylist?.let {
            for (i in it.indices) {
                val detail = CourseRoomIntroducesDetail()
                // Type code "1" becomes a text row and "2" becomes an image row; any other code
                // leaves detail.type at its default.
                if (it[i].type == "1")
                    detail.type = "text"
                else if (it[i].type == "2")
                    detail.type = "img"
                // Only the first item of a section gets the section title and needLine, so each
                // group gets one heading. For three summary items, only index 0 is titled.
                if (i == 0)
                    detail.titleParent = "课程介绍"
                detail.value = it[i].content
                detail.needLine = i == 0
                // The last item of each section is marked "N". For a list of size 3 this happens
                // at index 2.
                if (i == it.size - 1) {
                    detail.ifinterval = "N"
                }
                details.add(detail)
            }
        }

        intro?.peoplelist?.let {
            for (i in it.indices) {
                val detail = CourseRoomIntroducesDetail()
                if (it[i].type == "1")
                    detail.type = "text"
                else if (it[i].type == "2")
                    detail.type = "img"
                if (i == 0)
                    detail.titleParent = "分享人"
                detail.value = it[i].content
                if (i == 0)
                    detail.needLine = true
                else
                    detail.needLine = false
                if (i == it.size - 1) {
                    detail.ifinterval = "N"
                }
                details.add(detail)
            }
        }
        // The suitable-audience row is added only when that text is neither null nor empty.
        if (!StringUtils.isEmptyOrNull(intro?.suitable)) {
            val detail = CourseRoomIntroducesDetail()
            detail.titleParent = "适宜人群"
            detail.type = "text"
            detail.value = intro?.suitable
            detail.needLine = true
            detail.ifinterval = "N"
            details.add(detail)
        }
        // The subscription notice is appended on every call. Its text comes from the subscribe_tip
        // string resource, not from the bean.
        val detail = CourseRoomIntroducesDetail()
        detail.titleParent = "订阅须知"
        detail.type = "text"
        detail.value =
            resources.getString(R.string.subscribe_tip)
        detail.needLine = true
        detail.ifinterval = "N"
        details.add(detail)
        if (details.size == 0) {
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.GONE
            rootView?.findViewById<FrameLayout>(R.id.nestedScrollView)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无简介"
        } else {
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.VISIBLE
            rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
            // The final row's ifinterval is overwritten with "Y". This replaces the "N" that the
            // row received as the last item of its section.
            details[details.size - 1].ifinterval = "Y"
            adapter?.updateDetails(details)
        }
    }
    @SuppressLint("SetTextI18n")
    fun bindZhiBoIntro(intro: ZhiBoIntroBean?) {
        zhiBoIntro = intro
        val details = ArrayList<CourseRoomIntroducesDetail>()

        intro?.liveoutlinelist?.let {
            for (i in it.indices) {
                val detail = CourseRoomIntroducesDetail()
                if (it[i].type == "1")
                    detail.type = "text"
                else if (it[i].type == "2")
                    detail.type = "img"
                if (i == 0)
                    detail.titleParent = "课程介绍"
                detail.value = it[i].content
                detail.needLine = i == 0
                if (i == it.size - 1) {
                    detail.ifinterval = "N"
                }
                details.add(detail)
            }
        }

        // The sharer section follows the same rules as in the series case: title and line on the
        // first item, "N" on the last.
        intro?.peoplelist?.let {
            for (i in it.indices) {
                val detail = CourseRoomIntroducesDetail()
                if (it[i].type == "1")
                    detail.type = "text"
                else if (it[i].type == "2")
                    detail.type = "img"
                if (i == 0)
                    detail.titleParent = "分享人"
                detail.value = it[i].content
                if (i == 0)
                    detail.needLine = true
                else
                    detail.needLine = false
                if (i == it.size - 1) {
                    detail.ifinterval = "N"
                }
                details.add(detail)
            }
        }
        if (!StringUtils.isEmptyOrNull(intro?.suitable)) {
            val detail = CourseRoomIntroducesDetail()
            detail.titleParent = "适宜人群"
            detail.type = "text"
            detail.value = intro?.suitable
            detail.needLine = true
            detail.ifinterval = "N"
            details.add(detail)
        }
        // As with series, the subscription notice is always the closing row.
        val detail = CourseRoomIntroducesDetail()
        detail.titleParent = "订阅须知"
        detail.type = "text"
        detail.value =
            resources.getString(R.string.subscribe_tip)
        detail.needLine = true
        detail.ifinterval = "N"
        details.add(detail)
        if (details.size == 0) {
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.GONE
            rootView?.findViewById<FrameLayout>(R.id.nestedScrollView)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无简介"
        } else {
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.VISIBLE
            rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
            details[details.size - 1].ifinterval = "Y"
            adapter?.updateDetails(details)
        }
        if (details.size == 0) {
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.GONE
            rootView?.findViewById<FrameLayout>(R.id.nestedScrollView)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.null_tv)?.text = "暂无简介"
        } else {
            rootView?.findViewById<RelativeLayout>(R.id.content_layout)?.visibility = View.VISIBLE
            rootView?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
            details[details.size - 1].ifinterval = "Y"
            adapter?.updateDetails(details)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        rootView =
            inflater.inflate(R.layout.fragment_courselist, container, false)
        init()
        return rootView
    }


    /**
     * Assumes the adapter always passes a CourseRoomIntroducesDetail as data. The id of the
     * clicked child view decides what happens.
     */
    override fun onItemClick(position: Int, data: Any, view: View) {
        val detailInfo = data as CourseRoomIntroducesDetail
        when (view.id) {
            R.id.introduces -> {
                // Opens the person page using the personid stored on the clicked row.
                activity?.startActivity<NewOtherPersonCenterActivity>(
                    IntentKeys.PERSON_USER_ID to detailInfo.personid
                )
            }

            R.id.img -> {
                // Collects the values of all image rows from the adapter in list order. For rows
                // [text, img A, text, img B], clicking B gives imgs [A, B] and index 1. If the
                // same URL appears twice, indexOf returns its first position.
                val imgs = adapter?.details!!.filter { it.type == "img" }.map {
                    it.value!!
                }.toMutableList()
                val index = imgs.indexOf(detailInfo.value)
                // Each image URL is wrapped in a GroupPic because that is the form the viewer
                // accepts.
                val mGroupPics = java.util.ArrayList<GroupPic>()
                for (i in imgs.indices) {
                    val pic = GroupPic()
                    pic.picurl = imgs[i]
                    mGroupPics.add(pic)
                }
                // The clicked view is passed along with the pictures so the viewer can open from
                // that element at the chosen index.
                DragImageViewer.startWithElement(activity, mGroupPics, index, view);
            }
        }
    }

    /**
     * Gives an OffsetListener caller the list. It returns null until onCreateView has run.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById(R.id.xrecycleview)
    }
}
