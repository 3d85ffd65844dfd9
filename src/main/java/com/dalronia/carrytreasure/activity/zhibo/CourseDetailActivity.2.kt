package com.dalronia.carrytreasure.activity.zhibo

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.bean.zhibo.LivePlayerInfo
import com.dalronia.carrytreasure.fragment.version7.SectionClassCommentFragment
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.ImagePagerAdapter
import com.dalronia.carrytreasure.view.popwindow.SpeedMenuPop
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ApiKeys
import unnamed.ClickUtils
import unnamed.ItemClickListener
import unnamed.PlayerEventListener

class CourseDetailActivity : MyBaseActivity(), PlayService.PlaybackListener, PlayerEventListener {

    private var bannerAdapter: ImagePagerAdapter? = null
    private var landscapeBannerAdapter: ImagePagerAdapter? = null
    private var pageChangeListener: MyOnPageChangeListener? = null
    private var currentIndex = 0

    private var speedMenu: SpeedMenuPop? = null

    private var appBarOffset = 0 //偏移量
    //title数据
    private var courseId: String? = null
    private var courseId2: String? = null
    private var courserRoomId: String? = null
    private var collectstate: String? = null
    private var course: Course02? = null
    private var playerInfo: LivePlayerInfo? = null
    private var liveInfo: LIVENEW56? = null
    private var commentFragment: SectionClassCommentFragment? = null

    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
            // The listener reports offsets as zero or negative while collapsing, so the absolute
            // value is stored.
            appBarOffset = Math.abs(offset)
            // The title appears only once the app bar has fully collapsed, meaning the absolute
            // offset has reached totalScrollRange.
            if (appBarOffset >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.title_tv)?.visibility = View.GONE
            }
        }
    }



    private fun resetPlayerState() {

        // Video courses keep their buttons as they are. Other courses with no listen list show
        // both buttons in the disabled-looking state.
        if ("newvideo"== course?.coursetype || "video"== course?.coursetype) {
            // 视频课程不做处理
        } else if (liveInfo?.listenlist == null || liveInfo?.listenlist?.size==0) {
            findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
            findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
        } else {
            if ("ppt" == playerInfo?.showtype) {
               // PPT mode leaves button state to updateNavButtons.
               updateNavButtons()
            } else if ("oneaudio" == playerInfo?.showtype) {
                // An empty list is treated as "not last", since its size minus one is -1.
                val isLast = if (liveInfo?.listenlist != null) {
                    findListenIndex() == (liveInfo?.listenlist?.size ?: 0) - 1
                } else {
                    false
                }
                when {
                    // The first-item check wins over the last-item check. A single-item list
                    // therefore gets both end icons.
                    findListenIndex() == 0 -> {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                        if (isLast) {
                            findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                        } else {
                            findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
                        }
                    }
                    isLast -> {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                        findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg1)
                        findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg1)
                    }
                }
            } else {
                        findViewById<ImageView>(R.id.zhibo_up)?.setImageResource(R.mipmap.zhibo_bofangqi_syg)
                        findViewById<ImageView>(R.id.zhibo_next)?.setImageResource(R.mipmap.zhibo_bofangqi_xyg)
            }
        }

    }

    private fun setupPptPager(isSetCurIndex: Boolean, ptpViewWidth: Int, pptViewHeight: Int) {
        // Does nothing when there are no slides, so both pagers keep whatever pages and adapters
        // they already had.
        if (pptList == null || (pptList?.size ?: 0) == 0) return

        // imageUrls and pptModels are rebuilt from pptList on every call. A slide with no imgurl
        // still gets a model but no url, so the two lists can differ in length.
        imageUrls?.clear()
        pptModels?.clear()
        for (i in pptList?.indices!!) {
            pptList?.get(i)?.imgurl?.let { imageUrls?.add(it) }
            val pptInfo = pptList?.get(i)
            val modelPpt = QualifyPlayPptModel()
            modelPpt.imgUrl = pptInfo?.imgurl
            pptModels?.add(modelPpt)
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (bannerAdapter==null){
                bannerAdapter = ImagePagerAdapter(ptpViewWidth, pptViewHeight, object : ItemClickListener {
                    override fun onItemClick(position: Int, data: Any, view: View) {
                        if (ClickUtils.isFastClick()) {
                            return
                        }
                        // The pager position starts at 0 and the viewer is given position+1. For
                        // example, tapping the first slide passes 1.
                        showPicViewer(position+1, getPicList(), false, view)
                    }
                }, null)
                findViewById<ViewPager2>(R.id.viewPager).adapter = bannerAdapter
            }
            bannerAdapter?.setData2(pptModels)
            if (isSetCurIndex) {
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(currentIndex, false)
            } else {
                // When isSetCurIndex is false, the portrait pager takes the landscape pager's
                // page. After a rotation the reader stays on the same slide.
                findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(findViewById<ViewPager2>(R.id.vp_landscape).currentItem, false)
            }
            // The counter shows the page as 1-based over the slide total. For example, page index
            // 2 of 5 slides reads "3/5".
            findViewById<TextView>(R.id.number)?.text = "${findViewById<ViewPager2>(R.id.viewPager)?.currentItem?.plus(1)}/${pptList?.size}"
            // Every slide is kept offscreen, so all pages stay created and are never rebuilt while
            // swiping. Memory use grows with the number of slides.
            findViewById<ViewPager2>(R.id.viewPager)?.offscreenPageLimit = pptModels?.size!!
            if (pageChangeListener != null) {
                // The same listener is registered again on every call, so repeated setup can
                // attach it more than once to one pager.
                findViewById<ViewPager2>(R.id.viewPager)?.registerOnPageChangeCallback(pageChangeListener!!)
            }
        } else {
            //横屏
            if (landscapeBannerAdapter==null){
                landscapeBannerAdapter = ImagePagerAdapter(ptpViewWidth, pptViewHeight, object : ItemClickListener {
                    override fun onItemClick(position: Int, data: Any, view: View) {
                       toggleControls()
                    }
                }, null)
                findViewById<ViewPager2>(R.id.vp_landscape).adapter = landscapeBannerAdapter
            }
            landscapeBannerAdapter?.setData2(pptModels)
            if (isSetCurIndex) {
                findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(currentIndex, false)
            } else {
                // This mirrors the portrait branch: the landscape pager takes the portrait pager's
                // current page.
                findViewById<ViewPager2>(R.id.vp_landscape)?.setCurrentItem(findViewById<ViewPager2>(R.id.viewPager).currentItem, false)
            }
            findViewById<BorderTextView>(R.id.tv_coursedetail_num)?.text = "${findViewById<ViewPager2>(R.id.vp_landscape)?.currentItem?.plus(1)}/${pptList?.size}"
            findViewById<ViewPager2>(R.id.vp_landscape)?.offscreenPageLimit = pptModels?.size!!
            if (pageChangeListener != null) {
                findViewById<ViewPager2>(R.id.vp_landscape)?.registerOnPageChangeCallback(pageChangeListener!!)
            }
        }
    }
    /**
     * 收藏课程
     */

    fun requestCourseCollect() {
        val json = JSONObject()
        json.put(ApiKeys.KEY_USER_ID, getUserid())
        json.put(ApiKeys.KEY_TYPE, "2")
        json.put(ApiKeys.KEY_COURSE_ID, courseId2)
        // collectstate is sent unchanged as the collection flag.
        json.put("iscollection", collectstate)
        // Note that the MSG_SPEED code is used here as this request's message code.
        request("course-18", MSG_SPEED, json.toString())
    }

    private var price: String = "0"
    private val MSG_SPEED = 1
    private val MSG_UPDATE_TIME = 2
    private var source: String? = null
    private var pptList: List<CoursePPTInfo>? = null
    private var pptModels: MutableList<QualifyPlayPptModel>? = null
    private var imageUrls: MutableList<String>? = null

    /**
     * Starts as portrait; setupPptPager picks which pager to fill from this value.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT


}
