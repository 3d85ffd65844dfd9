/*
 * Hosts a page that loads a per-user summary, shows its forward and visitor counts, a horizontal
 * strip of up to five poster cards, and one tab per class. Each tab is backed by a
 * FriendCircleFragment. initData starts the chain: the tool-03 response is parsed into toolInfo,
 * and applyToolInfo then fills the counts, rebuilds the tabs and sends the tool-07 request that
 * feeds the card adapter. Both requests go through sendRequest, which routes success and failure
 * back by integer tag. The fragment also subscribes to EventBus: a ShowImageEvent opens a
 * full-screen picture pager with a counter, a disclaimer and a download button that saves the
 * picture with its QR code. App bar movement is turned into AppBarScrollEvent posts.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.version5.MyVisitorActivity
import com.dalronia.carrytreasure.activity.version5.PostListActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.adapter.version5.CardAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version5.FriendPic
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment
import com.dalronia.carrytreasure.photoview.PhotoView
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter
import com.dalronia.saleshelper.R

import java.io.File
import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppBarScrollEvent
import unnamed.AppBarStateListener
import unnamed.ColorTransition
import unnamed.DensityUtils
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.PermissionUtil
import unnamed.PhotoTapHelper
import unnamed.RecyclerSetup
import unnamed.ResponseCallback
import unnamed.ScrollIndicatorPager
import unnamed.SettingsHelper
import unnamed.ShowImageEvent
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UrlConfig
import unnamed.WebViewConfig

/**
 * Registration with EventBus happens in initView3 and is undone only in onDestroy, so both
 * subscriber methods stay active across onDestroyView until the fragment itself is destroyed.
 */
class FriendFragment : LazyFragment(), View.OnClickListener{

    /**
     * Links the ScrollIndicatorView tab strip to the tab ViewPager. It is created in initViews.
     */
    private var indicatorHelper: ScrollIndicatorPager? = null
    /**
     * View passed to initView3. Every lookup goes through it with ?., so view updates made before
     * initView3 silently do nothing.
     */
    private var rootView: View? = null
    /**
     * Receives at most five posters from the tool-07 response.
     */
    private var cardAdapter: CardAdapter? = null
    private var tabAdapter: TabPagerAdapter? = null
    private var offsetListener: AppBarLayout.OnOffsetChangedListener? = null
    /**
     * Last parsed tool-03 response. applyToolInfo returns early while it is null.
     */
    private var toolInfo:Tool03Info? = null
    /**
     * Absolute app bar offset seen by the previous onOffsetChanged call, used to tell collapsing
     * from expanding.
     */
    private var lastOffset = 0
    private var scrollRatio:Float = 0f

    //获取本页面列表请求的tag
    private val tool03Tag = 200
    /**
     * Must differ from tool03Tag, because requestGetData chooses its branch by the tag alone.
     */
    private var tool07Tag = 201
    /**
     * Copied from toolInfo before the poster request, which sends it as classid. It is also handed
     * to the card adapter.
     */
    private var firstClassId: String? = ""
    var classType: String? = ""
    /**
     * Pictures currently shown in the photo pager. Replaced on each ShowImageEvent and indexed by
     * both the page listener and the download button.
     */
    private var pics: List<FriendPic> = ArrayList()
    /**
     * One PhotoView per entry of pics, cleared and rebuilt by showPhotos.
     */
    private val pageViews = ArrayList<ImageView>()

    /**
     * 获取用户ID
     */
    private fun getUserId():String{
        // May be empty when nobody is logged in. onClick relies on that to send the user to the
        // login screen.
        return SettingsHelper.getUserId(activity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_friendassistant
    }
    /**
     * 初始化组件
     */
    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        // The isRegistered check keeps a repeated initView3 call from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        //初始化组件
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Order matters here: cardAdapter and tabAdapter must exist before they are bound, and
     * offsetListener before it is added to the AppBarLayout.
     */
    private fun initViews(){
        // Stops audio playback if the service reports the saved playing id as still playing.
        if (PlayService.isPlaying(SettingsHelper.getPlayingId(activity!!))){
            PlayService.stop()
        }
        rootView?.findViewById<View>(R.id.common_title_bar)?.visibility = View.GONE

        rootView?.findViewById<TextView>(R.id.postcard_all)?.setOnClickListener(this)
        rootView?.findViewById<BorderTextView>(R.id.visitor_detail)?.setOnClickListener(this)
        rootView?.findViewById<RelativeLayout>(R.id.header_layout)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.friend_check_image_del)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.download_pic)?.setOnClickListener(this)

        //断掉下拉刷新组件
        rootView?.findViewById<MySwipeRefreshLayout>(R.id.swipeRereshLayout)?.isEnabled = false
        //RecyclerView设置
        //PosterCard适配器
        cardAdapter = CardAdapter(activity!!,"post")
        //PosterCardView相关
        rootView?.findViewById<RecyclerView>(R.id.postcard_recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration(){
            // The first card gets a 15dp left inset, the others 5dp, and every card a 5dp right
            // inset. The strip therefore starts 15dp from the edge with 10dp (5 + 5) between
            // cards.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dip2px(activity!!, 15.0f)
                } else {
                    outRect.left = DensityUtils.dip2px(activity!!, 5.0f)
                }
                outRect.right = DensityUtils.dip2px(activity!!, 5.0f)
            }
        })
        RecyclerSetup.bind(activity!!, rootView?.findViewById(R.id.postcard_recyclerView), cardAdapter)
        offsetListener = AppBarOffsetListener()
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setBackgroundColor(Color.WHITE)
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setSplitAuto(false)
        //滚动条
        val colorBar = DrawableScrollBar(activity!!,R.drawable.page_scroll_bar2)
        colorBar.setWidth(DensityUtils.dip2px(activity!!,20.0f))
        colorBar.setHeight(DensityUtils.dip2px(activity!!,3.0f))
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setScrollBar(colorBar)
        val colorTrackView = ColorTransition().setColor(Color.parseColor("#ed5514"),Color.parseColor("#454545"))
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setOnTransitionListener(colorTrackView)
        //viewPager配置
        indicatorHelper = ScrollIndicatorPager(rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout), rootView?.findViewById(R.id.viewpager))
        // Starts with empty id and title lists, so the pager shows no tabs until updateTabs runs.
        tabAdapter = TabPagerAdapter(childFragmentManager, activity!!)
        indicatorHelper?.setAdapter(tabAdapter)
        indicatorHelper?.setCurrentItem(0,false)
        // Releases playing videos as soon as a swipe between tabs starts.
        indicatorHelper?.setOnPageScrollListener(VideoPageScrollListener())
        rootView?.findViewById<AppBarLayout>(R.id.appbarlayout)?.addOnOffsetChangedListener(offsetListener)
    }

    /**
     * 获取朋友圈列表数据
     */
    private fun requestToolInfo(){
        val json = JSONObject()
        json.put("userid", getUserId())
        sendRequest("tool-03",tool03Tag,json.toString())
    }
    /**
     * 获取海报列表数据
     */
    private fun requestPosterList(){
        val json = JSONObject()
        json.put("userid", getUserId())
        json.put("classid", firstClassId)
        json.put("classtwoid", "")
        sendRequest("tool-07",tool07Tag,json.toString())
    }
    /**
     * 刷新静态数据
     */
    private fun applyToolInfo(){
        if (toolInfo == null){
           return
        }
        if ("0" == toolInfo?.status){
            rootView?.findViewById<TextView>(R.id.zhuanfa_num)?.text = toolInfo?.forwardnum
            rootView?.findViewById<TextView>(R.id.visitors_num)?.text = toolInfo?.visitornum
            firstClassId = toolInfo?.firstclassid
            classType = toolInfo?.classtype
            requestPosterList()
            //分类标签数据
            val mcasslist = toolInfo?.mclasslist
            var listID:ArrayList<String> = ArrayList()
            var listNAME:ArrayList<String> = ArrayList()
            // Tabs are rebuilt only for a non-empty class list; otherwise the previous tabs stay.
            // Each entry needs a non-null classid and name, or !! throws.
            if (mcasslist != null && mcasslist.isNotEmpty()){
                for (classTmp: MaterialBean in mcasslist){
                    listID.add(classTmp.classid!!)
                    listNAME.add(classTmp.name!!)
                }
                tabAdapter?.updateTabs(listID,listNAME)
                // An offscreen limit equal to the tab count keeps every tab fragment alive once
                // created.
                indicatorHelper?.setPageOffscreenLimit(listNAME.size)
            }

        }
    }

    /**
     * The 300 ms duration overrides whatever the animation resource declares.
     */
    private fun showPhotoAnimation(){
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.clearAnimation()
        val translateAnimation = AnimationUtils.loadAnimation(activity!!,R.anim.check_pic_enter)
        translateAnimation.duration = 300
        rootView?.findViewById<RelativeLayout>(R.id.photo)?.startAnimation(translateAnimation)
    }

    private fun hidePhotoAnimation(){
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.clearAnimation()
        val translateAnimation = AnimationUtils.loadAnimation(activity!!,R.anim.check_pic_out)
        translateAnimation.duration = 300
        rootView?.findViewById<RelativeLayout>(R.id.photo)?.startAnimation(translateAnimation)
        // Removes the listener that showPhotos adds, so reopening the viewer does not attach it a
        // second time.
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.removeOnPageChangeListener(pageChangeListener)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // An empty user id opens the login screen. Otherwise the click is logged and the
            // visitor list opens.
            R.id.visitor_detail, R.id.header_layout -> {
                if (StringUtils.isEmpty(getUserId())) {
                    activity?.startActivity<ELoginActivity>()
                }else{
                    HttpRequest.logEvent(activity!!,"5-0-3-2", "", "")
                    activity?.startActivity<MyVisitorActivity>()
                }
            }
            R.id.download_pic->{
                // Clamps the pager index to the last picture. For example, with 3 pics and
                // currentItem 4 the index becomes 2.
                val picPosition = if (rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.currentItem!! > (pics.size - 1)){
                    pics.size - 1
                }else{
                    rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.currentItem
                }
                val sendItem = pics[picPosition!!]
                // The same name rule is used by showPhotos and SaveBitmapCallback, so this
                // existence check finds the file that a previous download saved.
                val path = StringUtils.buildFileName(sendItem.picurl, sendItem.qrurl)
                val extension = StringUtils.getExtension(sendItem.picurl, "image")
                val file = File(UrlConfig.IMAGE_DIR, path + extension)
                if (file.exists()){
                    ToastUtil.show("图片已下载")
                }else{
                    //获取文件读写权限
                    PermissionUtil.requestStorage(activity!!, object : PermissionUtil.PermissionCallback{
                        override fun onResult(isSuccess: Boolean) {
                            if (isSuccess) {
                                downloadPicture(activity!!, sendItem.picurl, sendItem.qrurl)
                            }else{
                                ToastUtil.show("请开启相应存储权限")
                            }
                        }
                    })
                }
            }
            R.id.friend_check_image_del->{
                //关闭图片预览
                hidePhotoAnimation()
                // The photo layer is hidden after the exit animation is started on it.
                rootView?.findViewById<RelativeLayout>(R.id.photo)?.visibility = View.GONE
            }
            R.id.postcard_all->{
                //跳转门户
                HttpRequest.logEvent(activity!!,"5-0-3-3", "", "")
                activity?.startActivity<PostListActivity>()
            }
        }
    }

    /**
     * Inner class so it can read and update the fragment's lastOffset. A growing offset posts
     * shown=false and a shrinking one posts shown=true; an unchanged offset posts nothing. For
     * example, -40 after 0 posts false, and -10 after -40 posts true.
     */
    inner class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener{
        private var listener:AppBarStateListener? = null

        fun setListener(listener: AppBarStateListener){
            this.listener = listener
        }
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // AppBarLayout reports 0 when fully expanded and negative values while collapsing, so
            // the absolute value measures how far it has collapsed.
            val absOffset = abs(verticalOffset)
            LogUtil.log("verticalOffset", "last offset = $lastOffset,abs offset = $absOffset")
            val scrollEvent = AppBarScrollEvent()
            if (absOffset > lastOffset){
                scrollEvent.setShown(false)
                EventBus.getDefault().post(scrollEvent)
            }else if (absOffset < lastOffset){
                scrollEvent.setShown(true)
                EventBus.getDefault().post(scrollEvent)
            }
            lastOffset = absOffset
        }

    }

    /**
     * Builds one FriendCircleFragment per title. ids and titles must have the same length, because
     * the count comes from titles while pages read both lists at the same index.
     */
    class TabPagerAdapter(fm: FragmentManager, context: Context): ScrollIndicatorPager.TabFragmentAdapter(fm) {
        var fragmentManager:FragmentManager = fm
        var context:Context = context
        var ids: List<String>? = ArrayList()
        var titles: List<String>? = ArrayList()

        /**
         * Keeps the given lists by reference and tells the pager to rebuild.
         */
        fun updateTabs(ids: List<String>?, titles: List<String>?){
            this.ids = ids
            this.titles = titles
            notifyDataSetChanged()
        }
        /**
         * Throws if updateTabs was called with null titles.
         */
        override fun getCount(): Int {
            return titles!!.size
        }

        /**
         * A new fragment is created on every call, with the class id and title as arguments.
         */
        override fun getFragmentForPage(position: Int): Fragment {
            //返回指定的Fragment
            val fragment = FriendCircleFragment()
            val bundle = Bundle()
            bundle.putString("id",this.ids!![position])
            bundle.putString("title",this.titles!![position])
            fragment.arguments = bundle
            return fragment
        }

        /**
         * POSITION_NONE makes the ViewPager drop and recreate every page after
         * notifyDataSetChanged, so new class ids reach new fragments.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Reuses convertView when given. The tab_top layout's root must be a TextView for the cast
         * to work, and each tab gets 11dp horizontal padding.
         */
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            var convertView = convertView
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.tab_top,container,false)
            }
            val textView = convertView as TextView?
            if(textView != null){
                textView.text = titles!![position]
            }
            val padding = DensityUtils.dip2px(context,11f)
            textView?.setPadding(padding,0,padding,0)
            return convertView!!
        }
    }

    /**
     * Fetches the picture bitmap; SaveBitmapCallback then adds the QR code and saves the result.
     */
    private fun downloadPicture(activity: Context, picurl: String?, qrUrl: String?) {
        HttpRequest.loadBitmap(activity, picurl, SaveBitmapCallback(activity,qrUrl,picurl))
    }

    /**
     * 请求失败
     */
    fun requestFaile(tag:Int, data:String?){
        ToastUtil.show(data!!)
    }

    /**
     * 数据的统一返回处理。
     * @data 网络请求数据
     */
    fun requestGetData(tag:Int, data:String?){
        when(tag){
            tool03Tag ->{
                // On empty data the previous toolInfo is kept and only a toast is shown.
                if (StringUtils.isEmpty(data)){
                    ToastUtil.show("暂无数据")
                    return
                }
                toolInfo  = JSON.parseObject(data,Tool03Info::class.java)
                applyToolInfo()
            }
            tool07Tag ->{
                // Empty data, a status other than "0", or an empty poster list all hide the card
                // strip.
                if (StringUtils.isEmpty(data)){
                    rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.visibility = View.GONE
                    return
                }
                // The tool-07 response is parsed with the same Tool03Info class as the summary.
                val info: Tool03Info = JSON.parseObject(data,Tool03Info::class.java)
                if ("0" == info.status){
                    val posterlist = info.posterlist
                    if (posterlist == null || posterlist.size == 0){
                        rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.visibility = View.GONE
                    }else{
                        rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.visibility = View.VISIBLE
                        val cardList = ArrayList<PosterDetail>()
                        // Keeps at most five posters. For example, 8 posters yield indices 0 to 4,
                        // copied out of the subList view into a new list.
                        if (posterlist!!.size <= 5) {
                            cardList.addAll(posterlist)
                        }else{
                            cardList.addAll(posterlist.subList(0,5))
                        }
                        cardAdapter?.updateData(cardList, firstClassId, classType)
                    }
                }else{
                    rootView?.findViewById<RelativeLayout>(R.id.postcard_layout)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 提交请求的统一方法
     */
    fun sendRequest(type:String, b: Int, option:String){
        HttpRequest.request(type,activity!!, option, object : ResponseCallback {
            override fun onSuccess(data: String?) {
                requestGetData(b, data)
            }

            override fun onFailure(data: String?) {
                requestFaile(b, data)
            }
        })
    }

    /**
     * Runs on the main thread. Only an event whose which equals "atteste" (ignoring case) and
     * whose type is "13" repeats the summary request, and with it the tabs and posters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(event: LocalRefreshEvent){
        val refreshType = event.which
        if (!StringUtils.isEmpty(refreshType)) {
            if ("atteste".equals(refreshType, true)) {
                val type = event.type
                if (!StringUtils.isEmpty(type)) {
                    when (type) {
                        "13" -> {
                            //重新获取列表以及列表数据信息等
                            requestToolInfo()
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the data chain by requesting the summary.
     */
    override fun initData() {
        super.initData()
        //请求静态列表数据
        requestToolInfo()
    }

    /**
     * Each picture shows the saved local file if one exists under the download name, or else the
     * remote URL.
     */
    private fun showPhotos(pics: List<FriendPic>, mCurrentPicPosition: Int?){
        //预加载图片列表
        pageViews.clear()
        for (i in pics.indices) {
            val view = PhotoView(activity!!)
            view.layoutParams =
                AbsListView.LayoutParams(
                    AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT
                )
            //显示进度条
            WebViewConfig.showLoading(activity!!, "")
            val path = StringUtils.buildFileName(pics[i].picurl, pics[i].qrurl)
            val extension = StringUtils.getExtension(pics[i].picurl, "image")
            val file = File(UrlConfig.IMAGE_DIR, path + extension)
            if (file.exists()) {
                //加载本地原始图片
                ImageLoader.loadFile(
                    activity!!,
                    file,
                    R.color.transparen,
                    DensityUtils.getScreenWidth(activity!!),
                    DensityUtils.getScreenHeight(activity!!),
                    view,
                    LocalPhotoLoadListener()
                )
            } else {
                //加载网络图片
                ImageLoader.loadUrl(
                    activity!!,
                    pics[i].picurl + "?v=" + Math.random() * 1000,
                    R.color.transparen,
                    DensityUtils.getScreenWidth(activity!!),
                    DensityUtils.getScreenHeight(activity!!),
                    view,
                    RemotePhotoLoadListener()
                )
            }
            view.setOnPhotoTapListener(object : PhotoTapHelper.PhotoTapListener{
                override fun onPhotoTap(view: View?, x: Float, y: Float) {
                    hidePhotoAnimation()
                    rootView?.findViewById<RelativeLayout>(R.id.photo)?.visibility = View.GONE
                }
            })
            pageViews.add(view)
        }
        //指示器配置
        if (pics.size == 1) {
            rootView?.findViewById<LinearLayout>(R.id.number_layout)?.visibility =
                View.GONE
        } else {
            rootView?.findViewById<LinearLayout>(R.id.number_layout)?.visibility =
                View.VISIBLE
            rootView?.findViewById<TextView>(R.id.total_pic)?.text = "/" + pics.size
            rootView?.findViewById<TextView>(R.id.current_pic)?.text =
                (mCurrentPicPosition?.plus(1)).toString()
        }
        val viewPagerAdapter = ViewPagerAdapter(pageViews)
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.adapter =
            viewPagerAdapter
        // Keeps every picture page alive instead of recreating the off-screen ones.
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)
            ?.setOffscreenPageLimit(pageViews.size)
        // mCurrentPicPosition must be non-null and within pics, or this line and the disclaimer
        // lookup throw.
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)
            ?.currentItem = mCurrentPicPosition!!
        if (StringUtils.isEmpty(pics[mCurrentPicPosition!!].disclaimer)) {
            rootView?.findViewById<TextView>(R.id.disclaimer)?.visibility =
                View.GONE
        } else {
            rootView?.findViewById<TextView>(R.id.disclaimer)?.visibility =
                View.VISIBLE
            rootView?.findViewById<TextView>(R.id.disclaimer)?.text =
                pics[mCurrentPicPosition].disclaimer
        }
        // Paired with the removal in hidePhotoAnimation.
        rootView?.findViewById<AutoScrollViewPager>(R.id.photo_collect)?.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Null or empty picture lists are ignored. pics is assigned before showPhotos because the page
     * listener and the download button read it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showImage(event: ShowImageEvent){
        val list = event.pics
        if (list != null && list.isNotEmpty()){
            rootView?.findViewById<RelativeLayout>(R.id.photo)?.visibility = View.VISIBLE
            //启动展示动画
            showPhotoAnimation()
            pics = list
            showPhotos(list,event.position)
        }
    }

    /**
     * Kept as one shared instance so hidePhotoAnimation can remove exactly the listener that
     * showPhotos added.
     */
    val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(p0: Int) {
            // The disclaimer's visibility and text follow the selected picture.
            if (StringUtils.isEmpty(pics[p0].disclaimer)) {
                rootView?.findViewById<TextView>(R.id.disclaimer)?.visibility =
                    View.GONE
            } else {
                rootView?.findViewById<TextView>(R.id.disclaimer)?.visibility =
                    View.VISIBLE
                rootView?.findViewById<TextView>(R.id.disclaimer)?.text =
                    pics[p0].disclaimer
            }
            // Pages are zero-based, so page 0 shows "1".
            rootView?.findViewById<TextView>(R.id.current_pic)?.text = (p0 + 1).toString()
        }

        override fun onPageScrollStateChanged(p0: Int) {
        }
    }
}
