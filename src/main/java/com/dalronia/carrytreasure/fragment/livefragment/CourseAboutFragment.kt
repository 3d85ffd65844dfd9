/*
 * Shows a course author's header and a list of related courses in an XRecyclerView with
 * pull-refresh and load-more turned off, and broadcasts the list's scroll offset over EventBus.
 * onCreateView inflates the layout and then runs setupViews. setupViews reads the fragment
 * arguments, wires the adapter, listeners and an inflated header view, and finishes by calling
 * bindCourse. bindCourse fills the header and either shows an empty notice or hands the course
 * list to the adapter, so it must run after the header views are found. Taps on the author area
 * open the person center screen for the course's personid.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.adapter.version7.CourseVipAdapter
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.AppCacheStore
import unnamed.ImageLoader
import unnamed.OffsetListener
import unnamed.RefreshEvent2
import unnamed.ServerApi
import unnamed.StringUtils

class CourseAboutFragment : Fragment() ,View.OnClickListener, OffsetListener{

    var rootView: View? = null
    var course: Course01? = null
    var headerView: View? = null
    private var adapter:CourseVipAdapter? = null
    var userLayout: BorderLinearLayout?  = null
    var avatar: CircleImageView? = null
    var nameText: TextView? = null
    var statsText: TextView? = null
    var checkView:BorderTextView? = null
    var aboutLayout:RelativeLayout? = null
    var fromPage: String? = ""
    var userId: String? = ""

    private fun setupViews() {
        userId = AppCacheStore.getUserId()
        fromPage = arguments?.getString(IntentKeys.FROM_PAGE)
        // The "info" argument must be present: if arguments or that key is missing, the cast of
        // null to the non-null Course01 type throws.
        course = arguments?.getSerializable("info") as Course01
        adapter= CourseVipAdapter(requireActivity(),"courseabout")


        // Each of these calls repeats the findViewById lookup for the same list.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.reset()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        rootView?.findViewById<LinearLayout>(R.id.ll_sort_class)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.ll_sort_time)?.setOnClickListener(this)

        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //第一个可见的位置
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {manager ->
                    val firstVisibleItem = manager.findFirstVisibleItemPosition()
                    // Skips the update when no view is laid out at the first visible position.
                    manager.findViewByPosition(firstVisibleItem)?.let {
                        //第一个可见项的高度
                        val itemHeight = it.height
                        //第一个可见项的top
                        val itemHeight1 = it.top
                        // Estimates the scrolled distance by assuming every row above has the
                        // first visible row's height. For example, position 3, height 200 and top
                        // -50 give 3*200 - (-50) = 650.
                        val totalScroll = firstVisibleItem * itemHeight - itemHeight1
                        // A new "refreshOffset" event carrying the offset as a string is posted on
                        // every onScrolled callback, including small scrolls.
                        val refreshEvent = RefreshEvent2(true)
                        refreshEvent.setType("refreshOffset")
                        refreshEvent.setData(totalScroll.toString())
                        EventBus.getDefault().post(refreshEvent)
                    }
                }

            }
        })

        // With a null parent, the root's layout attributes from XML are not applied, so the next
        // line sets the width to match the parent and the height to wrap content.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_course_about_header, null)
        headerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        userLayout = headerView?.findViewById(R.id.cl_user)
        avatar = headerView?.findViewById(R.id.iv_course_user)
        nameText = headerView?.findViewById(R.id.tv_course_username)
        statsText = headerView?.findViewById(R.id.tv_user_renqi)
        checkView = headerView?.findViewById(R.id.tv_course_usercheck)
        aboutLayout = headerView?.findViewById(R.id.ns_course_abouut)
        // The header is added after the adapter is set, and it holds the views that bindCourse
        // writes into.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(headerView)
        checkView?.setOnClickListener(this)
        userLayout?.setOnClickListener(this)

        bindCourse(course)
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any id is checked, whichever view was tapped.
        if (ClickUtils.isFastClick()) {
            return
        }
        when(v?.id){
            R.id.cl_user,R.id.tv_course_usercheck -> {
                ServerApi.logSimpleEvent(activity, "7-3-2-1")
                activity?.let {
                    // The person id is sent under the key "userid" and may be null when no course
                    // is bound.
                    AnkoInternals.internalStartActivity(it, NewOtherPersonCenterActivity::class.java,
                        arrayOf(
                            "userid" to course?.personid
                        )
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)

        setupViews()

        return rootView
    }

    @SuppressLint("SetTextI18n")
    fun bindCourse(course: Course01?) {
        this.course = course
        ImageLoader.loadImage(course?.personidHeadurl, R.drawable.user_card_head, avatar)
        nameText?.text = course?.personidName

        val fans = StringUtils.formatWan(course?.personidFans)
        val studyCount = StringUtils.formatStudyCount(course?.personidRenqi)
        // Replaces the text 次学习 in the formatted count with 人气, so the same number is shown under
        // the popularity wording.
        val renqi = studyCount.replace("次学习","人气")
        statsText?.text = "${fans}粉丝 | $renqi"

        // Only a list of size exactly 0 shows the empty notice. A null list compares as null == 0,
        // which is false, so it goes to the else branch and null is passed to the adapter.
        if (course?.aboutClassList?.size == 0) {
            aboutLayout?.visibility = View.VISIBLE
            // null_tv is looked up in the fragment's root view, not in the header.
            val nullTv = rootView?.findViewById<TextView>(R.id.null_tv)
            nullTv?.text = "暂无课程"
        } else {
            aboutLayout?.visibility = View.GONE
            adapter?.updateData(course?.aboutClassList,course?.ifTopVip,course?.seniorprivateteaching)
        }
    }

    /**
     * Serves OffsetListener callers with a fresh lookup of the same list view, or null once
     * rootView is unset.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById(R.id.xrecycleview)
    }

}
