package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassPagerAdapter
import com.dalronia.carrytreasure.adapter.version7.HomeButtonAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.ShareModel
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.bean.version7.AreaTypeModel
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.fragment.livefragment.OverAllPlayFragment
import com.dalronia.carrytreasure.view.MediaViewPro
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.saleshelper.R

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.Logger
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils2

class FindFragment : Fragment(), View.OnClickListener {


    private var liveNew91Info: LiveNew91Info? = null

    private var hotClassAdapter: HomeHotClassPagerAdapter? = null

    private var homeButtonAdapter: HomeButtonAdapter? = null

    private var hasLoaded = false

    private var indicatorViewPager: IndicatorViewPager? = null

    private var hasLoaded2 = false

    private var overAllPlayFragment: OverAllPlayFragment? = null

    private var qualifyArea: QualifyArea? = null

    private var hoverButton: HoverButton? = null

    private var voicePlayerVisible = true

    private var state = State.IDLE

    fun addPlayerFragment() {
        // The flag is cleared together with hiding the voice player layout, so later calls to
        // setVoicePlayerVisible see it as hidden.
        voicePlayerVisible = false
        view?.findViewById<FrameLayout?>(R.id.voice_player_layout)?.visibility = View.GONE
        overAllPlayFragment = OverAllPlayFragment.newInstance()
        childFragmentManager.beginTransaction()
            .add(R.id.fmlayout, overAllPlayFragment!!)
            .commitAllowingStateLoss()

    }

    fun loadPosterCards(b: String, c: String) {
        val jsonObject = JSONObject()
        val userId = AppCacheStore.getUserId()
        jsonObject.put("userid", userId)
        jsonObject.put("classid", b)
        jsonObject.put("classtwoid", "")
        ServerApi.postSignedCommand(
            "tool-07",
            requireActivity(),
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(s: String?) {
                    if (StringUtils2.isEmptyOrNull(s)) {
                        view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)?.visibility = View.GONE
                        return
                    }
                    val backBean: Tool03Info? = JsonParser.parse(s, Tool03Info::class.java)
                    // Any status other than "0", a null parse result or an empty poster list hides
                    // the whole poster card area.
                    if ("0" == backBean?.status) {
                        val posterlist = backBean.posterlist
                        if (posterlist == null || posterlist.size == 0) {
                            view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)
                                ?.visibility = View.GONE
                        } else {
                            view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)
                                ?.visibility = View.VISIBLE
                            // At most the first five posters are kept, then one extra item with
                            // posterid "-1" is appended, so the adapter gets between two and six
                            // items.
                            val listnew: MutableList<PosterDetail> = ArrayList()
                            if (posterlist.size <= 5) {
                                listnew.addAll(posterlist)
                            } else {
                                listnew.addAll(posterlist.subList(0, 5))
                            }
                            //末尾追加一个占位项
                            val pojo = PosterDetail()
                            pojo.posterid = "-1"
                            listnew.add(pojo)
                            cardAdapter?.updateData(listnew, b, c)
                        }
                    } else {
                        view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)?.visibility = View.GONE
                    }
                }

                override fun onFailure(s: String?) {
                    view?.findViewById<ConstraintLayout?>(R.id.cl_postcard)?.visibility = View.GONE
                }
            })
    }

    fun refreshSections() {
        loadLiveVideo()
        loadListenRecord()
        loadMaterialClasses()
    }

    fun updateHoverButton() {
        if (hoverButton == null) {
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.GONE
        } else if ("Y" == hoverButton?.ifShow) {
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.VISIBLE
            ImageLoader.loadImage(
                hoverButton?.img,
                R.color.background,
                view?.findViewById<ImageView?>(R.id.iv_homeactivity)
            )
        } else {
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.GONE
        }
    }

    fun updateLiveState(bean: LiveBean?) {
        // A missing state leaves the live views unchanged; only states "1", "2" and "3" are
        // handled.
        if (bean?.state == null) return
        when (bean?.state) {
            "1" -> {
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)?.visibility = View.GONE
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)
                    ?.settingAnimator(false)
                view?.findViewById<TextView?>(R.id.public_time)?.text =
                    bean?.timeStr
            }

            "2" -> {
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)?.visibility = View.VISIBLE
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)
                    ?.settingAnimator(true)
                view?.findViewById<TextView?>(R.id.public_time)?.text = "直播中"

            }

            "3" -> {
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)?.visibility = View.GONE
                view?.findViewById<MediaViewPro?>(R.id.public_media_view)
                    ?.settingAnimator(false)
                view?.findViewById<TextView?>(R.id.public_time)?.text = "已结束"
            }
        }
    }

    //更新安考条件
    fun updateQualifyArea(t: QualifyArea?) {
        qualifyArea = t
        // The area id is cached only for a non-null area, but the views are still updated with
        // null values when the area is null.
        if (t != null) {
            AppCacheStore.saveUserQualifyArea(t.areaId)
        }
        view?.findViewById<TextView?>(R.id.tv_qualify_area)?.text = t?.areaName
        val areaTypeImgList: List<AreaTypeModel>? = t?.areaTypeImgList
        // A non-null type image list switches to the split layout; lists of other sizes than one
        // or two leave both split images hidden.
        if (areaTypeImgList != null) {
            view?.findViewById<ImageView?>(R.id.iv_qualify)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout?>(R.id.cl_qualify)?.visibility = View.VISIBLE
            view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.visibility = View.GONE
            view?.findViewById<ImageView?>(R.id.iv_qualify_right)?.visibility = View.GONE
            // Each of the two side-by-side images takes half of the screen width left after 22.5dp
            // margins on both sides and a 10dp gap; on a 1080px screen at density 3 that is (1080
            // - 165) / 2 = 457px.
            val ivwidth: Int =
                (DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dip2px(
                    requireActivity(), 22.5f + 22.5f + 10f
                )) / 2
            // Height is 0.687 of the width, so 457px wide gives 313px high.
            val ivheight = (ivwidth * 0.687f).toInt()
            val params = view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.layoutParams
            val params1: ConstraintLayout.LayoutParams =
                params as ConstraintLayout.LayoutParams
            params1.width = ivwidth
            params1.height = ivheight
            val params2 = view?.findViewById<ImageView?>(R.id.iv_qualify_right)?.layoutParams
            val params3: ConstraintLayout.LayoutParams =
                params2 as ConstraintLayout.LayoutParams
            params3.width = ivwidth
            params3.height = ivheight
            if (areaTypeImgList.size == 1) {
                view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    areaTypeImgList[0].areaTypeImg,
                    R.color.background,
                    DensityUtil.dip2px(requireActivity(), 5f),
                    ivwidth, ivheight,
                    view?.findViewById<ImageView?>(R.id.iv_qualify_left)
                )
            } else if (areaTypeImgList.size == 2) {
                view?.findViewById<ImageView?>(R.id.iv_qualify_left)?.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    areaTypeImgList[0].areaTypeImg,
                    R.color.background,
                    DensityUtil.dip2px(requireActivity(), 5f),
                    ivwidth, ivheight,
                    view?.findViewById<ImageView?>(R.id.iv_qualify_left)
                )
                view?.findViewById<ImageView?>(R.id.iv_qualify_right)?.visibility = View.VISIBLE
                ImageLoader.loadRoundImage(
                    areaTypeImgList[1].areaTypeImg,
                    R.color.background,
                    DensityUtil.dip2px(requireActivity(), 5f),
                    ivwidth, ivheight,
                    view?.findViewById<ImageView?>(R.id.iv_qualify_right)
                )
            }
        } else {
            view?.findViewById<ImageView?>(R.id.iv_qualify)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout?>(R.id.cl_qualify)?.visibility = View.GONE
            val params =
                view?.findViewById<ImageView?>(R.id.iv_qualify)?.layoutParams as ConstraintLayout.LayoutParams
            val ivwidth = DensityUtil.getScreenWidth(requireActivity()) - DensityUtil.dip2px(
                requireActivity(), 22f + 22f
            )
            // The single wide image spans the screen minus 22dp on each side, with height 0.332 of
            // that width; on a 1080px screen at density 3 that is 948px by 314px.
            val ivheight = (ivwidth * 0.332).toInt()
            params.width = ivwidth
            params.height = ivheight
            ImageLoader.loadRoundImage(
                t?.areaImg,
                R.color.background,
                DensityUtil.dip2px(requireActivity(), 5f),
                ivwidth, ivheight,
                view?.findViewById<ImageView?>(R.id.iv_qualify)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cleanUnread(event: RefreshEvent2) {
        // Most cases require a successful event; "chooseArea" is handled regardless of isSuccess
        // and replaces the qualify area from the event data.
        if (event.isSuccess && "clearMessageUnread" == event.which) {
            homeButtonAdapter?.refresh()
        } else if (event.isSuccess && "appointmentclass" == event.which) {
        } else if (event.isSuccess && "liveclassstart" == event.which) {
        } else if (event.isSuccess && "liveclassend" == event.which) {
        } else if ("chooseArea" == event.which) {
            updateQualifyArea(JsonParser.parse(event.data, QualifyArea::class.java))
        }
    }

    //签到状态改变
    fun updateSignInState() {
        ImageLoader.loadGif(
            "https://files.example/web/chatroom/chatimg/20230927/823651695800202198.gif",
            view?.findViewById<ImageView>(R.id.iv_qiandao)
        )
        // With no logged-in user the sign-in image is shown and the signed-in text hidden, without
        // consulting the stored tag.
        if (StringUtils2.isEmptyOrNull(AppCacheStore.getUserId())) {
            view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.VISIBLE
            view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.GONE
            return
        }
        val signTag = AppCacheStore.getSignTag()
        // The stored sign tag is today's date in yyyy-MM-dd followed by the user id, so a sign-in
        // counts only for the same user on the same day.
        if (DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd") + AppCacheStore.getUserId() == signTag) {
            view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.GONE
            view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.VISIBLE
            view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.GONE
        }
    }

    fun updateVisitorNum(s: String?) {
        view?.findViewById<ConstraintLayout?>(R.id.cl_visitor_num)?.visibility = View.VISIBLE
        if ("0" == s) {
            view?.findViewById<ImageView?>(R.id.iv_visitor_update)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView?>(R.id.iv_visitor_update)?.visibility = View.VISIBLE
        }
        val str = "新增访问记录${s}人"
        // A count of "0" is shown as plain text with no highlight and no update marker.
        if ("0" == s) {
            view?.findViewById<TextView?>(R.id.tv_visitor_num)?.text = str
        } else {
            val s1 = SpannableString(str)
            // Spans cover only the count between "录" and "人"; for s = "12", str is "新增访问记录12人", so
            // the range is 6 to 8 and just "12" is colored, enlarged and bolded.
            val firstindex: Int = str.indexOf("录") + 1
            val lastindex: Int = str.indexOf("人")
            s1.setSpan(
                ForegroundColorSpan(Color.parseColor("#ED5514")),
                firstindex,
                lastindex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s1.setSpan(
                AbsoluteSizeSpan(
                    DensityUtil.dip2px(
                        requireActivity(),
                        20f
                    )
                ),
                firstindex,
                lastindex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            s1.setSpan(
                StyleSpan(Typeface.BOLD),
                firstindex,
                lastindex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView?>(R.id.tv_visitor_num)?.text = s1
        }
    }

    fun setVoicePlayerVisible(s: Boolean) {
        // Nothing changes when no live bean is cached for the current live key, when the requested
        // state equals the current one, or while the floating player is shown.
        if (StringUtils2.isEmptyOrNull(AppCacheStore.getLiveBean(AppCacheStore.getLiveKey()))) return
        if (voicePlayerVisible == s || AppCacheStore.isFloatShown()) return
        if (s) {
            view?.findViewById<FrameLayout?>(R.id.voice_player_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<FrameLayout?>(R.id.voice_player_layout)?.visibility = View.GONE
        }
        // The flag is updated only after the view has actually been toggled, so it mirrors the
        // visibility of the voice player layout.
        voicePlayerVisible = s
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if ("loginorout" == localRefreshEvent.which) {
            Logger.log("FindFragment", "parent login or logout")
            // The hover image is hidden on login or logout until it is updated again.
            view?.findViewById<ImageView?>(R.id.iv_homeactivity)?.visibility = View.GONE
            refreshSections()
            if (!StringUtils2.isEmptyOrNull(AppCacheStore.getUserId())) {
                // After login, if the sign-in image was still visible the buttons are refreshed
                // first, before the tag is saved and the image is swapped for the signed-in text.
                if (hasLoaded2) {
                    if (view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility == View.VISIBLE) {
                        refreshButtons()
                    }
                    AppCacheStore.saveSignTag()
                    view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.GONE
                    view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.VISIBLE
                }
            } else {
                //退出登录或没登录了
                view?.findViewById<ImageView?>(R.id.iv_qiandao)?.visibility = View.VISIBLE
                view?.findViewById<TextView?>(R.id.tv_qiandao)?.visibility = View.GONE
                refreshButtons()
            }
        }
    }

    fun showNewUserTip() {
        if ("Y" != liveNew91Info?.newuser) return
        val ifShow = AppCacheStore.getShareData("showNewUserTip", true)
        if ("Y" == liveNew91Info?.ifsecondactive) {
            if (view?.findViewById<LinearLayout?>(R.id.ll_float_ad)?.visibility == View.VISIBLE) {
                // The stored flag defaults to true, so the tip is considered unshown until it is
                // first written as false.
                if (ifShow as Boolean) {
                    // The tip only proceeds when the host activity is on tab 1, it is a new user
                    // with a second activation, and the float ad is visible; the flag is cleared
                    // before the delayed retry so the retry stops at the flag check.
                    if (1 == (requireActivity() as HomePageActivity).curTab) {
                        AppCacheStore.saveShareData("showNewUserTip", false)
                        // The retry runs one second later on the main looper and re-checks every
                        // condition.
                        Handler(Looper.getMainLooper()).postDelayed({ showNewUserTip() }, 1000)
                    }
                }
            }
        }
    }

    fun handleLiveClick(bean: LiveBean?) {
        val userid = AppCacheStore.getUserId()
        if (bean == null) return
        //type:1 H5 2 课堂
        if ("1" == bean.type) {
            var url = ImageLoader.formatUrl(bean.toAllUrl)//跳转的url
            // The user id is appended with "&" when the URL already has a query string and with
            // "?" otherwise; the share link gets it under the key "suid" instead.
            if (url.contains("?")) {
                url = "$url&userid=$userid"
            } else {
                url = "$url?userid=$userid"
            }
            var message = ImageLoader.formatUrl(bean.shareurl) //分享的url
            if (message.contains("?")) {
                message = "$message&suid=$userid"
            } else {
                message = "$message?suid=$userid"
            }
            val model = ShareModel()
            model.pic = bean.sharepic
            model.summary = bean.sharedesc
            model.title = bean.sharetitle
            model.url = message
            requireActivity().startActivity<BBWebActivity>(
                "sharemodel" to model,
                "url" to url,
                "title" to "h5page"
            )
        } else if ("2" == bean.type) {
            //跳转直播间
            requireActivity().startActivity<CourseRoomDetailActivity>(IntentKeys.KEY_URL to bean.url)
        }
    }

}
