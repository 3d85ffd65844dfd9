/*
 * Lists the items sold with a course room and decides what each tap does. onCreateView inflates
 * the layout, then initViews reads the Course01 and room id from the arguments. It turns off swipe
 * refresh and the list's own refresh and load-more, and installs a CourseBuyAdapter whose click
 * listener switches on the item type. A tap opens course, points, series, live-detail or web
 * pages. A tap on the course itself opens a top-VIP web page, a pay dialog on the host activity,
 * or a subscribed toast. updateGoodsList fills the list and can be called again; it reads the
 * course stored by initViews.
 */
package com.dalronia.carrytreasure.fragment.version5.videolive

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.CourseBuyAdapter
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.AppCacheStore
import unnamed.ApiConfig
import unnamed.Encoder
import unnamed.IntentKeys
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.PhoneUtils
import unnamed.ToastUtils

class LiveCourseBuyFragment: Fragment() {
    var courseRoomId: String? = ""
    private var course: Course01?=null
    var adapter: CourseBuyAdapter?=null
    private var userId: String? = ""
    private var rootView: View? = null
    /**
     * Needs rootView to be set first; view calls made while it is null are silently skipped.
     */
    fun initViews(){
        course = arguments?.getSerializable("info") as Course01
        courseRoomId = arguments?.getString("courseroomid")
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setEnabled(false)
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.initDefaults()
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        // Each clicked item is cast to StudyBuyInfo. A type outside 1 to 6 matches no branch and
        // does nothing.
        adapter = CourseBuyAdapter(requireActivity(),object:ItemClickListener{
            override fun onItemClick(position: Int, data: Any, view: View) {
                val info = data as StudyBuyInfo
                val itemType = info.type
                when(itemType){
                    1 ->{//课程
                        // Only a tap on this fragment's own course room gets the purchase logic.
                        // With onlyForTopVip "Y" and ifTopVip "N", the top-VIP web page opens.
                        // With onlyForTopVip "N", ifTopVip "N" and isbuy "N", the pay dialog
                        // opens. Every other combination shows the subscribed toast.
                        if (info.itemid == course?.courseroomid){
                            if ("Y" == course?.onlyForTopVip){
                                if ("Y" != course?.ifTopVip){
                                    //跳转H5页面
                                    val userId = AppCacheStore.getUserId()
                                    // The web page receives the plain cached user id and this
                                    // course's room id as query parameters.
                                    val url = ApiConfig.getBaseUrl() + "/iweb/topVip?userid=" + userId + "&crid=" + course?.courseroomid
                                    activity?.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
                                }else{
                                    ToastUtils.showToast("你已订阅该课程")
                                }
                            }else if ("Y" != course?.ifTopVip && "Y" != course?.isbuy){
                                (activity as LiveCourseActivity).showPayDialog(course?.isvip!!)
                            }else{
                                ToastUtils.showToast("你已订阅该课程")
                            }
                        }else{
                            //跳转课程详情
                            activity?.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to info.itemid)
                        }
                    }
                    2 ->{//点阅
                        // For points pages, the user id is AES-encrypted with the configured key
                        // and then run through Encoder before it is appended.
                        var uid = AppCacheStore.getUserId()
                        uid = Encoder.encode(AesUtil.encrypt(uid,AesKeyConfig.KEY))
                        // The separator depends on whether the URL already has a query. For
                        // example, "page" becomes "page?userId=…" and "page?a=1" becomes
                        // "page?a=1&userId=…".
                        val isDot = info.itemurl?.contains("?")!!
                        val itemUrl: String? = if (isDot){
                            info.itemurl + "&userId="+uid
                        }else{
                            info.itemurl + "?userId="+uid
                        }
                        activity?.startActivity<PointsActivity>("desurl" to itemUrl)
                    }
                    3 ->{//系列课
                        activity?.startActivity<SeriesDetailActivity>(IntentKeys.SERIES_ID to info.itemid)
                    }
                    4 ->{//直播详情
                        activity?.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to info.itemid)
                    }
                    5 ->{//跳转H5页面
                        val userId = AppCacheStore.getUserId()
                        // Unlike the course branch, this uses the tapped item's courseroomid, not
                        // the fragment's course.
                        val url = ApiConfig.getBaseUrl() + "/iweb/topVip?userid=" + userId + "&crid=" + info.courseroomid
                        activity?.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
                    }
                    6 ->{//H5页面
                        // The item URL is passed through ImageLoader.buildUrl, and the result is
                        // opened only while the fragment is attached to an activity.
                        val url = ImageLoader.buildUrl(info.itemurl)
                        activity?.let {
                            PhoneUtils.openUrl(it,url)
                        }
                    }
                }
            }
        })
        rootView?.findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        userId = AppCacheStore.getUserId()
        // The initial fill uses the goods list carried inside the course argument, cast to a
        // mutable list of StudyBuyInfo.
        updateGoodsList(course?.goodslist as MutableList<StudyBuyInfo>?)
    }
    /**
     * A null or empty list clears the adapter and sets view state 2. Otherwise the state is set to
     * 0 and the adapter gets the list together with the course's ifTopVip flag.
     */
    fun updateGoodsList(list: MutableList<StudyBuyInfo>?){
        if(list == null || list.size == 0){
            adapter?.clearItems()
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
        }else{
            rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
            adapter?.setDataAndMode(list,course?.ifTopVip)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the Fragment attaches the returned view itself; initViews
        // runs only after rootView is assigned.
        rootView = inflater.inflate(R.layout.fragment_new_zhibo, container, false)
        initViews()
        return rootView
    }
}
