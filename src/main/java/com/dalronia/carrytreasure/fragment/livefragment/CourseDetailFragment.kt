/*
 * Shows a course's details as a list: a header chosen by the type argument, then rows built from
 * the course's introduction groups, followed by optional rank, author and agreement rows.
 * onCreateView inflates the layout and runs init. init reads the course, type and vipChoose
 * arguments, sets up the list and header, then calls bindCourse, which can be called again later
 * with new data. Header views are cached in fields so bindCourse, refreshVipNotice and
 * updateCollectionState can toggle them; views belonging to the header that was not inflated stay
 * null, and calls on them do nothing. The fragment stays registered on EventBus from its first
 * view until onDestroy, posting scroll offsets and listening for rank updates, while collect and
 * follow clicks send signed requests whose callbacks update the course, the header or the author
 * row.
 */
package com.dalronia.carrytreasure.fragment.livefragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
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
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.zhibo.CourseDetailAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.zhibo.Course01
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomIntroducesDetail
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.view.marqueeview.XMarqueeView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.GroupMarqueeAdapter
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.OffsetListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class CourseDetailFragment : Fragment(), ItemClickListener, OffsetListener,
    View.OnClickListener {

    /**
     * Set only by onCreateView. Every view lookup in the fragment goes through it, so all lookups
     * return null before the view is created.
     */
    var rootView: View? = null
    var course: Course01? = null
    var adapter: CourseDetailAdapter? = null
    /**
     * Only the value "course" selects the paid-course header and branches. Any other value, null
     * included, takes the live header path, while the rank row is added only for exactly
     * "courselive".
     */
    var type:String?="" //course 付费课堂 courselive:直播课堂
    /**
     * Read from the vipChoose argument. When true, bindCourse decides the VIP views from ifTopVip
     * alone and skips the purchase checks.
     */
    var vipChoose: Boolean? = false //true 展示开通vip入口
    var groupMarqueeAdapter: GroupMarqueeAdapter? = null
    /**
     * Header view fields are filled in init from whichever header is inflated: this group and the
     * other course views only for type "course", the live views otherwise. The unused set stays
     * null.
     */
    var groupBuyLayout: LinearLayout? = null //拼团layout
    var collectText: TextView? = null //收藏
    var groupNumText: TextView? = null //开拼文案
    var marqueeView: XMarqueeView? = null //拼团跑马灯
    var groupMoreText: TextView? = null // 更多拼团
    var groupBuyDialog: Dialog? = null
    var groupTipText: TextView? = null //拼团说明
    var roomTitleText: TextView? = null //直播间标题
    var roomSubtitleText: TextView? = null //直播间副标题
    var courseNumText: TextView? = null //直播间购买课程文案
    var userHeadImage: ImageView? = null //用户头像
    var userNameText: TextView? = null //用户昵称
    var rankText: TextView? = null //上架时间
    var renqiText: TextView? = null //人气指数
    var userLayout: LinearLayout? = null// 点击跳转专家个人页面
    var notVipLayout:LinearLayout? = null
    var notVipImage: ImageView?=null
    var liveNotVipLayout:LinearLayout? = null
    var liveNotVipImage: ImageView?=null
    var vipLayout:LinearLayout?=null
    var vipNoticeText: TextView? = null
    var vipNoticeCloseImage:ImageView? = null
    var liveTitleText: TextView? = null //直播间标题
    var liveSubtitleText: TextView? = null //直播间副标题
    /**
     * Must run after rootView is inflated, since each lookup goes through it. bindCourse is called
     * last because it writes to the header fields and the marquee adapter set up here.
     */
    private fun init() {
        // The guard keeps a second onCreateView from registering the fragment twice. It is
        // unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The course is passed as a Serializable under "info"; type and vipChoose come from the
        // same arguments bundle.
        course = arguments?.getSerializable("info") as Course01
        type = arguments?.getString("type")
        vipChoose = arguments?.getBoolean("vipChoose")
        // Hides the sort bar of the shared list layout and turns off pull-to-refresh and
        // load-more, so the list only shows what bindCourse supplies.
        rootView?.findViewById<ConstraintLayout>(R.id.cl_sort_layout)?.visibility = View.GONE
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager =
            LinearLayoutManager(activity)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        adapter = CourseDetailAdapter(requireActivity())
        adapter?.itemClickListener = this
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        // 添加滑动监听器
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                 // Posts the list's estimated scroll distance on every scroll so subscribers can
                 // react. Rows above the first visible one are assumed to have that row's height.
                 val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val firstChild = layoutManager.findViewByPosition(firstVisibleItemPosition)
                    if (firstChild != null) {
                        //计算出Header当前已经滚动的距离
                        val offset = firstVisibleItemPosition * firstChild.height - firstChild.top
                        // Sent as a RefreshEvent2 with isRefresh true and the offset as a string.
                        // This fragment's own changeText ignores it because the key differs.
                        val event = RefreshEvent2(true)
                        event.key = "refreshOffset"
                        event.data = "$offset"
                        EventBus.getDefault().post(event)
                    }
                }
            }
        })
        if("course"==type){
            // Inflated without a parent, so the match_parent width and wrap_content height are set
            // explicitly before it is added as a list header.
            val headView = LayoutInflater.from(activity).inflate(R.layout.layout_course_header, null)
            headView.layoutParams = ViewGroup.LayoutParams(-1, -2)
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(headView)
            groupBuyLayout = headView.findViewById(R.id.ll_grouplayout)
            groupNumText = headView.findViewById(R.id.tv_group_num)
            marqueeView = headView.findViewById(R.id.marqueeView)
            groupMoreText = headView.findViewById(R.id.tv_more_group)
            groupTipText = headView.findViewById(R.id.tv_group_tip)
            notVipLayout = headView.findViewById(R.id.ll_notvip)
            notVipImage = headView.findViewById(R.id.notVipImage)
            vipLayout = headView.findViewById(R.id.ll_vip)
            roomTitleText = headView.findViewById(R.id.tv_room_course_title)
            roomSubtitleText = headView.findViewById(R.id.tv_room_course_subtitle)
            courseNumText = headView.findViewById(R.id.tv_course_num)
            collectText = headView.findViewById(R.id.tv_course_collect)
            userHeadImage = headView.findViewById(R.id.iv_course_user)
            userNameText = headView.findViewById(R.id.tv_course_username)
            rankText = headView.findViewById(R.id.tv_course_rank)
            renqiText = headView.findViewById(R.id.tv_user_renqi)
            userLayout = headView.findViewById(R.id.ll_course_user)
            vipNoticeText = headView.findViewById(R.id.tv_vipnotice)
            vipNoticeCloseImage = headView.findViewById(R.id.iv_vipnotice_close)
            // The more-groups arrow is shifted down 1 dp through its bounds. setCompoundDrawables
            // honours bounds set by the caller, which is why they are set here.
            val drawable = ContextCompat.getDrawable(requireActivity(), R.mipmap.group_more)
            drawable?.setBounds(0, DensityUtil.dpToPx(activity,1f), drawable.minimumWidth, drawable.minimumHeight)
            //设置间距
            groupMoreText?.compoundDrawablePadding = DensityUtil.dpToPx(activity, 4f)
            //设置图片在文字的哪个方向
            groupMoreText?.setCompoundDrawables(null, null, drawable, null)
            // All header clicks go to onClick, which dispatches by view id.
            collectText?.setOnClickListener(this)
            groupMoreText?.setOnClickListener(this)
            notVipImage?.setOnClickListener(this)
            vipNoticeText?.setOnClickListener(this)
            vipNoticeCloseImage?.setOnClickListener(this)
            userHeadImage?.setOnClickListener(this)
            userLayout?.setOnClickListener(this)
            // The listing time is set only here, not in bindCourse, so a later bindCourse call
            // leaves it unchanged.
            rankText?.text = "上架时间："+course?.soldTimeShow
        }else{
            val headView = LayoutInflater.from(activity).inflate(R.layout.layout_livecourse_header, null)
            headView.layoutParams = ViewGroup.LayoutParams(-1, -2)
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addHeaderView(headView)
            liveTitleText = headView.findViewById(R.id.tv_title)
            liveSubtitleText = headView.findViewById(R.id.tv_subtitle)
            liveNotVipLayout = headView.findViewById(R.id.ll_notvips)
            liveNotVipImage = headView.findViewById(R.id.notVipImageLive)
            // The live header's only clickable view is its VIP image, which shares the notVipImage
            // branch in onClick.
            liveNotVipImage?.setOnClickListener(this)
        }
        // Gives every item except adapter position 0 a 15 dp gap above it.
        rootView?.findViewById<RecyclerView>(R.id.xrecycleview)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view) //项目位置
                if (position != 0) {
                    outRect.top = DensityUtil.dpToPx(activity,15f)
                }
            }
        })
        // With the live header, marqueeView is null, so the adapter is created but not attached.
        groupMarqueeAdapter = GroupMarqueeAdapter(requireActivity())
        marqueeView?.adapter = groupMarqueeAdapter
        bindCourse(course)
    }

    /**
     * Stores the course, redraws the header for the current type, then rebuilds the whole row list
     * and hands it to the adapter. Because the rows are rebuilt from scratch on each call, earlier
     * follow-state edits to the author row are replaced by the course's own values.
     */
    fun bindCourse(course1: Course01?){
        course = course1
        if("course"==type){
            // The group-buy block shows only for a non-empty group list. One group gives a
            // single-line marquee of one item that does not flip, and two groups give two lines
            // that do not flip. Three or more show two lines at a time and start flipping.
            if(course?.groupbuydetaillist!=null&& course?.groupbuydetaillist!!.size!=0){
                groupBuyLayout?.visibility = View.VISIBLE
                groupNumText?.text = "${course?.groupnum}人在开团，可直接参团"
                // joinonlynew chooses between the invite-a-new-user tip and the general group tip.
                groupTipText?.text = if(course?.joinonlynew as Boolean) "邀请1位新注册用户参团,享大额优惠（失败自动退款）" else "开团/参团-邀请好友-成团后可听课（失败自动退款）"
                marqueeView?.setSingleLine(false)
                if(course?.groupbuydetaillist!!.size < 3){
                    if(course?.groupbuydetaillist!!.size == 1) {
                        marqueeView?.setSingleLine(true)
                    }
                    marqueeView?.setItemCount(course?.groupbuydetaillist!!.size)
                    marqueeView?.stopFlipping()
                }else{
                    marqueeView?.setItemCount(2)
                    marqueeView?.startFlipping()
                }
                // The share fields are handed to the marquee adapter before its group list.
                groupMarqueeAdapter?.setShareInfo(course?.joinonlynew as Boolean,course?.groupsharetitle, course?.groupsharedesc,course?.groupsharepic,course?.groupshareurl)
                groupMarqueeAdapter?.setData(course?.groupbuydetaillist!!)
            }else{
                groupBuyLayout?.visibility = View.GONE
            }
            // The buy-VIP image is loaded whether or not its layout ends up visible.
            ImageLoader.display(course?.openTopVipImg,R.color.background,notVipImage)
            // 根据是否是会员判断是否需要展示购买主题入口位置  是会员 或者开通不了的 都不展示
            if(vipChoose == true){
                // With vipChoose set, ifTopVip decides alone. "Y" hides the buy-VIP image and
                // shows the VIP notice only when hasPrice is true, vipShowText is non-empty and
                // AppCacheStore.isCourseVipShowNotToday returns true. Otherwise the notice is
                // hidden and the buy-VIP image shows only when openTopVipImg is non-empty.
                if("Y"==course?.ifTopVip){
                    notVipLayout?.visibility = View.GONE
                    if (!hasPrice() || StringUtils.isEmptyOrNull(course?.vipShowText)||!AppCacheStore.isCourseVipShowNotToday("")) {
                        vipLayout?.visibility = View.GONE
                    }else{
                        vipLayout?.visibility = View.VISIBLE
                        vipNoticeText?.text = course?.vipShowText
                        // The text size comes from ViewUtils.fitTextSize, given vipShowText and a
                        // 100 dp width.
                        vipNoticeText?.textSize =ViewUtils.fitTextSize(activity, vipNoticeText, course?.vipShowText, DensityUtil.dpToPx(activity,100f))
                    }
                }else{
                    if(StringUtils.isEmptyOrNull(course?.openTopVipImg)){
                        notVipLayout?.visibility = View.GONE
                    }else{
                        notVipLayout?.visibility = View.VISIBLE
                    }
                    vipLayout?.visibility = View.GONE
                }
            }else{
                // Without vipChoose, the same ifTopVip rule applies only to bought courses that
                // are not senior private teaching. Unbought courses go straight to
                // refreshVipNotice.
                if ("Y"==course?.isbuy){
                    // 如果是高级私教课 不进行判断
                    if("Y"!=course?.seniorprivateteaching){
                        if("Y"==course?.ifTopVip){
                            notVipLayout?.visibility = View.GONE
                            if (!hasPrice() || StringUtils.isEmptyOrNull(course?.vipShowText)||!AppCacheStore.isCourseVipShowNotToday("")) {
                                vipLayout?.visibility = View.GONE
                            }else{
                                vipLayout?.visibility = View.VISIBLE
                                vipNoticeText?.text = course?.vipShowText
                                vipNoticeText?.textSize =ViewUtils.fitTextSize(activity, vipNoticeText, course?.vipShowText, DensityUtil.dpToPx(activity,100f))
                            }
                        }else{
                            if(StringUtils.isEmptyOrNull(course?.openTopVipImg)){
                                notVipLayout?.visibility = View.GONE
                            }else{
                                notVipLayout?.visibility = View.VISIBLE
                            }
                            vipLayout?.visibility = View.GONE
                        }
                    }

                    // For a bought course, ifreceive "Y" runs refreshVipNotice, which applies the
                    // same rule again. Otherwise the group-buy block is hidden, even if it was
                    // just made visible above.
                    if("Y"==course?.ifreceive) refreshVipNotice()
                    else groupBuyLayout?.visibility = View.GONE
                }else{
                    refreshVipNotice()
                }
            }
            roomTitleText?.text = course?.title
            roomSubtitleText?.text = course?.subtitle
            // The label compares updated and total lessons. For example, 10 of 10 gives "共10讲" and
            // 3 of 10 gives "更新/总讲数 3/10讲"; an updated count above the total also takes the first
            // form.
            val onCoursenum = course?.onCoursenum?.toInt() as Int
            val coursenum = course?.coursenum?.toInt() as Int
            //根据更新数量和总数量
            val upateTotal= if(onCoursenum>=coursenum) "共${onCoursenum}讲" else "更新/总讲数 ${onCoursenum}/${coursenum}讲"
            // An empty or "0" buynum shows "0次学习"; any other value goes through
            // StringUtils.formatWan.
            val buyNum = if(!StringUtils.isEmptyOrNull(course?.buynum)){
                if("0"!=course?.buynum){
                    "${StringUtils.formatWan(course?.buynum)}次学习"
                }else{
                    "0次学习"
                }
            }else{
                "0次学习"
            }
            //是否是高级私教课
            if("Y"==course?.seniorprivateteaching){
                // Senior private teaching courses show only the lesson label, without the study
                // count.
                courseNumText?.text = upateTotal
            }else{
                courseNumText?.text = "${upateTotal}  |  ${buyNum}"
            }
            //填充用户信息
            ImageLoader.display(course?.personidHeadurl,R.drawable.user_card_head,userHeadImage)
            userNameText?.text = course?.personidName
            // renqiText joins the formatted fan count with the text from
            // StringUtils.formatStudyCount, its "次学习" suffix replaced by "人气".
            val fansShow = StringUtils.formatWan(course?.personidFans)
            val studyShow = StringUtils.formatStudyCount(course?.personidRenqi)
            val renqiShow = "$fansShow"+"粉丝 | "+ studyShow.replace("次学习","人气")
            renqiText?.text = renqiShow
            // Also pushes the collection state to the host activity.
            updateCollectionState(course?.iscollection)
        }else{
            ImageLoader.display(course?.openTopVipImg,R.color.background,liveNotVipImage)
            liveTitleText?.text = course?.title
            // The subtitle view is hidden rather than left blank when subtitle is empty.
            if(!StringUtils.isEmptyOrNull(course?.subtitle)){
                liveSubtitleText?.visibility = View.VISIBLE
                liveSubtitleText?.text = course?.subtitle
            }else{
                liveSubtitleText?.visibility = View.GONE
            }
            // ifTopVip "Y" hides the live buy-VIP block.
            if("Y"==course?.ifTopVip){
                liveNotVipLayout?.visibility = View.GONE
            }else{
                if(StringUtils.isEmptyOrNull(course?.openTopVipImg)){
                    notVipLayout?.visibility = View.GONE
                }else{
                    notVipLayout?.visibility = View.VISIBLE
                }
            }
        }
        // Rows are built in a fixed order: introduction entries, an optional rank row, the author
        // row, then the agreement row last. followUser and updateAttention rely on the author row
        // being second from the end.
        val details = ArrayList<CourseRoomIntroducesDetail>()
        val courseRoomIntroduces = course1?.courseRoomIntroduces
        courseRoomIntroduces?.forEach {
            val courseRoomIntroduceDetails = it.courseRoomIntroduceDetails
            // Entries with an empty value are dropped. Only the entry at index 0 of a group gets
            // the group title as titleParent, so if that entry is dropped the group shows no
            // heading.
            courseRoomIntroduceDetails?.forEachIndexed { index, courseRoomIntroducesDetail ->
                if(!StringUtils.isEmptyOrNull(courseRoomIntroducesDetail!!.value)){
                    if(!StringUtils.isEmptyOrNull(it.title)){
                        if(index==0){
                            courseRoomIntroducesDetail.titleParent = it.title
                        }
                    }
                    // Every kept entry gets needLine true and ifinterval "Y".
                    courseRoomIntroducesDetail.needLine = true
                    courseRoomIntroducesDetail.ifinterval = "Y"
                    details.add(courseRoomIntroducesDetail)
                }
            }
        }
        // 直播课堂且不是仅限置顶VIP时展示排名
        if("courselive"==type){
            // A "courselive" page gets a placeholder rank row unless onlyForTopVip is "Y". Rank
            // updates arriving later go to adapter.setRankValue through changeText.
            if(!("Y"==course?.onlyForTopVip)){
                val rank  = CourseRoomIntroducesDetail()
                rank.type = "rank"
                rank.needLine =false
                rank.ifinterval ="Y"
                rank.value = "未上榜，快邀请好友参加直播"
                details.add(rank)
            }
        }
        val user  = CourseRoomIntroducesDetail()
        // The author row's type depends on the page type. It carries the author and attention
        // fields the adapter needs to draw it and to handle follow clicks.
        user.type = if("course"==type) "user" else "liveuser"
        user.needLine =false
        user.ifinterval ="Y"
        user.personid = course?.personid
        user.ifAttention = course?.ifAttention
        user.personidFans = course?.personidFans
        user.personidName = course?.personidName
        user.personidRenqi = course?.personidRenqi
        user.personidHeadurl = course?.personidHeadurl
        user.aboutCourseroomid = course?.aboutCourseroomid

        // Appended just before the agreement row, which is the position the size - 2 lookups in
        // followUser and updateAttention expect.
        details.add(user)
        val agree  = CourseRoomIntroducesDetail()
        agree.type = "agreement"
        agree.needLine =true
        agree.ifinterval ="Y"
        agree.titleParent = "购买须知"
        agree.value = "购买即视为同意《示例应用售后服务协议》"
        details.add(agree)
        adapter?.updateDetails(details)

    }
    /**
     * Keeps a CourseRoomDetailActivity or CourseRoomNewActivity host in step with the collection
     * state, then swaps the header's collect icon and label. Only "Y" counts as collected; null or
     * any other value shows the uncollected look.
     */
    @SuppressLint("SetTextI18n")
    private fun updateCollectionState(state: String?) {
        if(activity is CourseRoomDetailActivity){
            (activity as CourseRoomDetailActivity).setCollection(state)
        }else if(activity is CourseRoomNewActivity){
            (activity as CourseRoomNewActivity).setCollection(state)
        }
        val drawable: Drawable? = if ("Y"==state)
            ContextCompat.getDrawable(requireActivity(), R.mipmap.iv_course_collected)
        else
            ContextCompat.getDrawable(requireActivity(), R.mipmap.iv_course_collect)
        // Bounds are set explicitly because setCompoundDrawables does not size the drawable
        // itself.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        //设置图片在文字的哪个方向
        collectText?.setCompoundDrawables(null, drawable, null, null)
        // 设置间距
        collectText?.compoundDrawablePadding = DensityUtil.dpToPx(activity,8f)
        collectText?.text = if ("Y"==state) "已收藏" else "收藏课程"
    }
    /**
     * Handles the collect request's reply for the state it was created with. An empty response is
     * ignored. Any other response counts as success without its content being parsed: the course's
     * iscollection, the header and the host activity are updated, and a LocalRefreshEvent is
     * posted. Failures change nothing.
     */
    private class CollectCallback(private val state: String,private val fragment: CourseDetailFragment) : ResponseCallback {
        override fun onSuccess(response: String?) {
            if(StringUtils.isEmptyOrNull(response)){
                return
            }
            if ("Y"==state) ToastUtils.show("收藏成功")
            else ToastUtils.show("已取消收藏")
            fragment.course?.iscollection = state
            fragment.updateCollectionState(state)
            // 收藏后刷新列表
            val iEvent = LocalRefreshEvent("introdetail", "21", -1, "")
            EventBus.getDefault().post(iEvent)
        }

        override fun onFailure(response: String?) {

        }
    }

    /**
     * Applies the ifTopVip visibility rule shared with bindCourse, but leaves the views untouched
     * for senior private teaching courses.
     */
    private fun refreshVipNotice(){
        if("Y"==course?.seniorprivateteaching) return
        if("Y" == course?.ifTopVip){
            notVipLayout?.visibility = View.GONE
            if (!hasPrice() || StringUtils.isEmptyOrNull(course?.vipShowText)||!AppCacheStore.isCourseVipShowNotToday("")) {
                vipLayout?.visibility = View.GONE
            }else{
                vipLayout?.visibility = View.VISIBLE
                vipNoticeText?.text = course?.vipShowText
                vipNoticeText?.textSize =ViewUtils.fitTextSize(activity, vipNoticeText, course?.vipShowText, DensityUtil.dpToPx(activity,100f))
            }
        }else{
            vipLayout?.visibility = View.GONE
            if(StringUtils.isEmptyOrNull(course?.openTopVipImg)){
                notVipLayout?.visibility = View.GONE
            }else{
                notVipLayout?.visibility = View.VISIBLE
            }
        }

    }
    /**
     * Runs on the main thread for every RefreshEvent2 posted, including this fragment's own scroll
     * offsets. Only refresh events keyed "refreshCourseInviteHead" reach the adapter, with their
     * data used as the rank value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeText(event: RefreshEvent2?) {
        if (event == null) {
            return
        }
        if (!event.isRefresh) {
            return
        }
        if("refreshCourseInviteHead"==event.key){
            adapter?.setRankValue(event.data)
        }
    }
    /**
     * True when either the current price or the list price, after StringUtils.formatPriceText,
     * parses above zero. For example, "0" and "9.9" gives true, while "0" and "0" gives false.
     */
    fun hasPrice(): Boolean {
        return StringUtils.formatPriceText(course?.nowprice).toFloat() > 0 || StringUtils.formatPriceText(course?.price).toFloat() > 0
    }
    /**
     * init runs on every view creation, so the header, decoration and listeners are set up again
     * on each new view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        init()
        return rootView
    }
    /**
     * Sends the opposite of the given state: "Y" becomes "N", and any other value, null included,
     * becomes "Y" and is also logged as an event. CollectCallback applies the state locally only
     * after a non-empty reply.
     */
    fun collectCourse(isCollect: String?) {
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        jsonObject.put(IntentKeys.SOURCE_TYPE, "1")
        jsonObject.put(IntentKeys.COURSE_ROOM_ID, course?.courseroomid)
        val state = if ("Y"==isCollect) "N" else {
            ServerApi.logSimpleEvent(activity, "4-12-4")
            "Y"
        }
        jsonObject.put("iscollection", state)
        ServerApi.postSignedAction("course-18", activity, jsonObject.toString(), CollectCallback(state,this))

    }

    /**
     * Pairs with the registration in init, so the fragment keeps receiving events between
     * onDestroyView and onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * ClickUtils.isFastClick drops rapid repeat taps before any branch runs.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when(v?.id){
            R.id.tv_course_collect->{
                collectCourse(course?.iscollection)
            }
            // Both the author avatar and the author block open the author's page, passing the id
            // under the key "userid".
            R.id.iv_course_user,R.id.ll_course_user->{
                activity?.startActivity<NewOtherPersonCenterActivity>(
                    "userid" to course?.personid
                )
            }
            // Both the course and live buy-VIP images land here. Courses with ifActivity or
            // ifOldVip "Y" open a web page built from the base URL with the user id and course
            // room id. Others set the "CourseRoomBanner" user path key and open VipActivity for
            // this course room.
            R.id.notVipImage,R.id.notVipImageLive->{
                ServerApi.logSimpleEvent(activity, "7-3-1-2")
                if ("Y"==course?.ifActivity||"Y"==course?.ifOldVip) {
                    // 跳转h5页面
                    val userId = AppCacheStore.getUserId()
                    val baseurlCompliedUrl = ApiConfig.getBaseUrl()
                    val crId = course?.courseroomid
                    val taskUrl = "$baseurlCompliedUrl/iweb/topVip?userid=$userId&crid=$crId"
                    activity?.startActivity<BBWebActivity>("url" to taskUrl, "title" to "h5page")
                } else {
                    AppApplication.getApp().setUserPathKey("CourseRoomBanner", true)
                    activity?.startActivity<VipActivity>(IntentKeys.COURSE_ROOM_ID to course?.courseroomid)
                }
            }
            R.id.tv_more_group->{
                groupBuyDialog = DialogManager.getInstance().showPublicClassDialog(activity, course?.groupbuydetaillist)
            }
            // Unlike the image branch, the notice opens VipActivity without a course room id.
            R.id.tv_vipnotice->{
                ServerApi.logSimpleEvent(activity, "7-3-1-3")
                // 跳转vip介绍页面
                AppApplication.getApp().setUserPathKey("CourseRoomBanner", true)
                activity?.startActivity<VipActivity>()
            }
            // Hides the notice and stores a tag through AppCacheStore.saveCourseVipShowTag. The
            // visibility checks call AppCacheStore.isCourseVipShowNotToday with the same argument.
            R.id.iv_vipnotice_close->{
                vipLayout?.visibility =View.GONE
                // 关闭后不再展示
                AppCacheStore.saveCourseVipShowTag("")
            }
        }
    }

    /**
     * Handles clicks inside adapter rows. itemData is cast to CourseRoomIntroducesDetail on every
     * call, so the adapter has to pass one. The rank, share and pause actions run only when the
     * host is LiveCourseActivity.
     */
    override fun onItemClick(itemClickTag: Int, itemData: Any, view: View) {
        // CourseRoomIntroducesDetail
        val detail = itemData as CourseRoomIntroducesDetail
        when(view.id){
            // 关注用户
            R.id.tv_course_intro_attention->{
                followUser(detail.ifAttention, detail.personid)
            }
            // 跳转到专家个人页面
            R.id.ll_introduce_user->{
                activity?.startActivity<NewOtherPersonCenterActivity>(IntentKeys.USER_ID to detail.personid)
            }
            // 邀请排名弹窗
            R.id.iv_course_rank->{
                if(activity is LiveCourseActivity){
                    (activity as LiveCourseActivity).inviteDialogShow()
                }
            }
            // 分享接口
            R.id.iv_course_share->{
                if(activity is LiveCourseActivity){
                    (activity as LiveCourseActivity).share()
                }
            }
            // 点击图片进行放大
            R.id.iv_single_img->{
                //暂停视频和课程
                if(activity is LiveCourseActivity){
                    (activity as LiveCourseActivity).pausePlay(false)
                }
                // 获取图片
                val details = adapter?.details
                // Collects the value of every "img" row in list order as the viewer's pages; image
                // rows with a null value are skipped.
                val list = ArrayList<String>()
                details?.forEach {
                    if("img"==it.type){
                        it.value?.let { value -> list.add(value) }
                    }
                }
                //计算点击那个图片
                val seletePosition = list.indexOf(detail.value)
                // 构建图片信息
                val imagelist = ArrayList<GroupPic>()
                for (i in list.indices) {
                    val imagePic = GroupPic()
                    imagePic.picurl = list[i]
                    imagelist.add(imagePic)
                }
                // seletePosition is the first index of the clicked value, so duplicate images open
                // at the first copy. For example, with images a, b, a, tapping the second a opens
                // page 0.
                DragImageViewer.startWithElement(activity, imagelist, seletePosition, view)
            }
        }
    }
    /**
     * 讲师关注
     *
     * @param followUser
     */
    private fun followUser(isAttention: String?,followUser: String?) {
        // Sends the opposite of the current attention state; anything but "Y", null included,
        // becomes "Y".
        val state = if("Y"==isAttention) "N" else "Y"
        val jsonObject = JSONObject()
        //当前登陆用户ID
        jsonObject.put("userid", AppCacheStore.getUserId())
        //被关注的用户
        jsonObject.put("careuserid", followUser)
        jsonObject.put("isattention",state)
        ServerApi.postSignedCommand("qar-17", activity, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if(StringUtils.isEmptyOrNull(response)) return
                // The reply is parsed as BaseInfo, and only status "0" changes the list.
                val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
                if("0"==baseInfo?.status){
                    val arrayList = adapter?.getDetailsOrEmpty()
                    // The author row is changed in place and its fan count moved by one, so "12"
                    // becomes "13" on follow and "11" on unfollow. The whole list is then handed
                    // back to updateDetails.
                    val last = arrayList?.get(arrayList.size - 2)
                    last?.ifAttention = state
                    if("Y"==state){
                        last?.personidFans = (last?.personidFans?.toInt()?.plus(1)).toString()
                        ToastUtils.show("关注成功")
                    }else{
                        last?.personidFans = (last?.personidFans?.toInt()?.minus(1)).toString()
                        ToastUtils.show("已取消关注")
                    }
                    adapter?.updateDetails(arrayList)
                }else{
                    // Any other status shows the server's msg when one is present; request
                    // failures change nothing.
                    baseInfo?.msg?.let { ToastUtils.show(it) }
                }
            }

            override fun onFailure(response: String?) {

            }
        })
    }
    // 重置关注状态
    fun updateAttention(isAtt:String){
        // Changes the author row, just before the agreement row, adjusts its fan count by one, and
        // redraws it without a server call.
        val arrayList = adapter?.getDetailsOrEmpty()
        val last = arrayList?.get(arrayList.size - 2)
        last?.ifAttention = isAtt
        // Unlike followUser, no toast is shown and nothing is sent. "Y" adds one fan, and any
        // other value removes one.
        if("Y"==isAtt){
            last?.personidFans = (last?.personidFans?.toInt()?.plus(1)).toString()
        }else{
            last?.personidFans = (last?.personidFans?.toInt()?.minus(1)).toString()
        }
        adapter?.updateDetails(arrayList)
    }
    /**
     * Looks the list up from rootView on each call, so it returns null until onCreateView has run.
     */
    override fun getRecyclerView(): XRecyclerView? {
        return rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
    }

}
