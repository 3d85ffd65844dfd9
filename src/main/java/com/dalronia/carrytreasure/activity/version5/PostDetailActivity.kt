/*
 * Shows a swipeable ViewPager of posters and lets the user share the current page as "wx" or
 * "pyq", or save it as an image. onCreate reads the intent's "type" and fills the poster list,
 * either from an "image" string array in the intent or from a JSON list stored in MMKV. initData
 * then either builds the adapter at once or, for types other than invite and vipInvite, first
 * requests "tool-09" to get the qrcode and personinform flags. Whenever the flags or the typed
 * customer name change, the adapter is rebuilt, and currentPosition restores the page. EventBus
 * registration in onCreate is paired with unregistration in onDestroy, and refreshSetting receives
 * settings updates in between.
 */
package com.dalronia.carrytreasure.activity.version5

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.dalronia.carrytreasure.activity.BaseLoginActivity
import com.dalronia.carrytreasure.adapter.version5.PostDetailAdapter
import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.view.gallery.TransPagerTransformer
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_postdetail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.ImageSaveHelper
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.PermissionHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ScreenshotHelper
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 海报详情页
 */
class PostDetailActivity : BaseLoginActivity(), View.OnClickListener {

    /**
     * Replaced with a new instance on every settings or customer-name change; its currentView is
     * the page that gets captured for sharing and saving.
     */
    private var adapter: PostDetailAdapter? = null
    private var shareHelper: ShareDialog? = null
    private var pageTransformer: ViewPager.PageTransformer? = null
    /**
     * Index restored after every adapter rebuild; kept current by onPageSelected.
     */
    private var currentPosition = 0
    /**
     * Decides which intent extras onCreate reads and which path initData takes; the "normal"
     * default is overwritten by the intent value, which can be null.
     */
    private var type: String? = "normal"
    private var qrUrl :String? = ""
    /**
     * Used only by the invite and vipInvite paths, where each URL becomes one PosterDetail.
     */
    private var images :Array<String>? = arrayOf()
    private var title :String? =""
    private var detail :String? =""// vipInvite 的content
    private var desc :String? =""
    private var posterId: String? = ""
    /**
     * Backs every adapter; several callers dereference it with !!, so it must be non-null before
     * initData, showPosters, the text watcher or refreshSetting run.
     */
    private var posters: MutableList<PosterDetail>? = mutableListOf()
    /**
     * Both flags are passed to the adapter; they start as "Y" and are overwritten by the tool-09
     * response or a RefreshEvent2.
     */
    private var personInfo :String? = "Y"
    private var qrCode :String? = "Y"
    /**
     * Sent as "classid" to tool-09 and forwarded with classType to PosterSettingActivity.
     */
    private var classId :String? = ""
    private var classType :String? = ""


    /**
     * Opens on the poster whose posterid matches posterId, falling back to page 0. Example: ids a,
     * b, c with posterId "b" give index 1 and the label "2/3".
     */
    fun showPosters() {
        currentPosition = posters!!.indexOfFirst { it.posterid == posterId }
        if (currentPosition == -1) {
            currentPosition = 0
        }
        // Keeps up to five pages on each side of the current one alive, so neighbouring posters
        // are not rebuilt while swiping.
        viewPager.offscreenPageLimit = 5
        adapter = PostDetailAdapter(
            this, type, posters!!, qrCode, personInfo, ""
        )
        viewPager.adapter = adapter
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false)
        pageNum.text = "${viewPager.currentItem + 1}/${posters?.size}"
        // Hiding the loading page here ends the loading state that loadPosterData started.
        loading_page.visibility = View.GONE
    }

    /**
     * 自定义海报获取分享权限信息
     */
    fun loadPosterData(){
        // Shown until showPosters hides it on success, or until one of the failure branches below
        // hides it.
        loading_page.visibility = View.VISIBLE
        val json = JSONObject()
        json.put("userid", this.getUserid())
        json.put("classid", this.classId)
        ServerApi.request("tool-09",this, json.toString(), object : ResponseCallback {
            override fun onSuccess(response: String?) {
                if (StringUtils.isEmpty(response)) {
                    loading_page.visibility = View.GONE
                    return
                } else {
                    val data = JsonParser.parseObject(response, Tool03Info::class.java)
                    // Keeping the literal on the left means a null parse result falls through to
                    // the else branch instead of throwing; only status "0" stores the flags and
                    // displays the posters.
                    if ("0" == data?.status) {
                        qrCode = data.qrcode
                        personInfo = data.personinform
                        showPosters()
                    } else {
                        // The server message is shown only when present, but the loading page is
                        // hidden either way.
                        data?.msg?.let { ToastUtils.show(it) }
                        loading_page.visibility = View.GONE
                    }
                }

            }

            override fun onFailure(msg: String?) {
                loading_page.visibility = View.GONE
            }
        })
    }

    fun initData() {
        // Invite types with images build their pages locally and never call the network; every
        // other type goes through loadPosterData.
        if ("invite" == type||"vipInvite" == type) {
            // 可用的数据
            if (images != null && images!!.isNotEmpty()){
                // Each image URL becomes one PosterDetail that shares the same qrUrl, title and
                // desc. Three images give three pages and the label "1/3".
                for (i in images!!){
                    val detail = PosterDetail()
                    detail.picture = i
                    detail.qrurl = qrUrl
                    detail.title = title
                    detail.desc = desc
                    posters?.add(detail)
                }
                viewPager.offscreenPageLimit = 5
                pageNum.text = "1/${posters?.size}"
                // Both flags are fixed at "Y" here, and the last argument carries the vipInvite
                // detail text from the intent.
                adapter = PostDetailAdapter(
                    this, type, posters!!, "Y", "Y", detail
                )
                viewPager.adapter = adapter
                currentPosition = 0
                viewPager.setCurrentItem(currentPosition)
            }else{
                // Invite without images reaches this branch with the MMKV list, so the page is
                // found by posterId in the same way as in showPosters.
                currentPosition = posters!!.indexOfFirst { it.posterid == posterId }
                if (currentPosition == -1) {
                    currentPosition = 0
                }
                viewPager.offscreenPageLimit = 5
                adapter = PostDetailAdapter(
                    this, type, posters!!, "Y", "Y", ""
                )
                viewPager.adapter = adapter
                viewPager.setCurrentItem(currentPosition, false)
                pageNum.text = "${viewPager.currentItem + 1}/${posters?.size}"
                loading_page.visibility = View.GONE
            }
        }else{
            loadPosterData()
        }
    }

    override fun onClick(view: View?) {
        // Drops taps that ClickUtils treats as too close together, so one press cannot start two
        // shares.
        if (ClickUtils.isFastClick()) return

        when (view?.id) {
            R.id.btn_back -> this.finish()
            R.id.wx_btn -> {
                // vipInvite logs a fixed event; other types log an event tagged with the posterid
                // of the page being shown.
                if ("vipInvite"==type) {
                    ServerApi.recordEvent(this, "7-7-1-1-1")
                }else{
                    ServerApi.recordEventWithId(this,"7-8-5-8",posters?.get(viewPager.currentItem)?.posterid,"")
                }
                // Storage permission is requested before any capture; a refusal only shows a
                // toast.
                PermissionHelper.requestStorage(this, object : PermissionHelper.ResultCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            // For greeting posters, the typed name is written as "To：name" into
                            // the current page's customer_name view before capture, so the name
                            // appears in the shared image; an empty field leaves the view
                            // unchanged.
                            if ("greeting" == type){
                                val customerName = adapter?.currentView?.findViewById<TextView>(R.id.customer_name)
                                if (customerName != null && !StringUtils.isEmpty(customer_text.text.toString())){
                                    customerName.visibility = View.VISIBLE
                                    customerName.text = "To："+customer_text.text
                                }
                            }
                            val screenshotHelper = ScreenshotHelper(this@PostDetailActivity)
                            // A null screenshot means nothing is handed to the share dialog.
                            val screenshot = screenshotHelper.takeScreenshot(adapter?.currentView)

                            if (screenshot != null) {
                                // 处理截图
                                shareHelper?.shareBitmap("wx", screenshot)
                            }
                        } else {
                            ToastUtils.show("请允许读取手机存储权限")
                        }
                    }
                })

            }
            R.id.pyq_btn -> {
                if ("vipInvite" == type) {
                    ServerApi.recordEvent(this, "7-7-1-1-2")
                } else {
                    ServerApi.recordEventWithId(
                        this,
                        "7-8-5-9",
                        posters?.get(viewPager.currentItem)?.posterid,
                        ""
                    )
                }
                PermissionHelper.requestStorage(this,object :PermissionHelper.ResultCallback{
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            if ("greeting" == type){
                                val customerName = adapter?.currentView?.findViewById<TextView>(R.id.customer_name)
                                if (customerName != null && !StringUtils.isEmpty(customer_text.text.toString())){
                                    customerName.visibility = View.VISIBLE
                                    customerName.text = "To："+customer_text.text
                                }
                            }
                            val screenshotHelper = ScreenshotHelper(this@PostDetailActivity)
                            val screenshot = screenshotHelper.takeScreenshot(adapter?.currentView)
                            if (screenshot != null) {
                                // 处理截图
                                shareHelper?.shareBitmap("pyq", screenshot)
                            }
                        }else{
                            ToastUtils.show("请允许读取手机存储权限")
                        }
                    }
                })

            }
            R.id.download_btn -> {
                if ("vipInvite" == type) {
                    ServerApi.recordEvent(this, "7-7-1-1-3")
                } else {
                    ServerApi.recordEventWithId(
                        this,
                        "7-8-5-10",
                        posters?.get(viewPager.currentItem)?.posterid,
                        ""
                    )
                }
                // Same permission flow as sharing, but the page is saved to storage instead of
                // shared.
                PermissionHelper.requestStorage(this,object :PermissionHelper.ResultCallback{
                    override fun onResult(granted: Boolean) {
                        if (granted) {
                            showLoadingDialog()
                            if ("greeting" == type){
                                val customerName = adapter?.currentView?.findViewById<TextView>(R.id.customer_name)
                                if (customerName != null && !StringUtils.isEmpty(customer_text.text.toString())){
                                    customerName.visibility = View.VISIBLE
                                    customerName.text = "To："+customer_text.text
                                }
                            }
                            val imageSaveHelper = ImageSaveHelper(this@PostDetailActivity)
                            // The loading dialog shown above is cancelled only when saveImage
                            // returns a non-empty string.
                            val test = imageSaveHelper.saveImage(adapter?.currentView,"ssbd")
                            if (!StringUtils.isEmpty(test)){
                                cancelLoadingDialog()
                            }
                        }else{
                            ToastUtils.show("请允许读取手机存储权限")
                        }
                    }
                })

            }
            R.id.commit_btn -> {  //跳转至海报设置页面

                // The button is only made visible on the non-invite path when classType is not
                // "3".
                AnkoInternals.internalStartActivity(
                    this, PosterSettingActivity::class.java,
                    arrayOf("classid" to classId, "classtype" to classType)
                )
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before the synthetic view properties below are used.
        setContentView(R.layout.activity_postdetail)
        //注册事件
        EventBus.getDefault().register(this)
        // Created before any click can reach the share branches, which call it through ?. and
        // would do nothing if it were null.
        shareHelper = ShareDialog(this, -1, this)

        btn_back.setOnClickListener(this)
        title_tv.text = "海报"
        wx_btn.setOnClickListener(this)
        pyq_btn.setOnClickListener(this)
        download_btn.setOnClickListener(this)
        type = intent?.getStringExtra("type")
        if ("invite" == type) {
            // Whether the intent carries "image" decides between intent-supplied images and the
            // stored poster list.
            if (intent?.hasExtra("image")!!){
                qrUrl = intent?.getStringExtra("qrurl")
                desc = intent?.getStringExtra("desc")
                title = intent?.getStringExtra("title")
                images = intent?.getStringArrayExtra("image")
            }else{
                posterId = intent?.getStringExtra("posterid")
                classId = intent?.getStringExtra("classid")
                classType = intent?.getStringExtra("classtype")
                // The list is read from the "GetDevice" store and then removed, so a later opening
                // does not see this list unless it is written again.
                val kv = MmkvHelper.getMmkv("GetDevice")
                val postListData = kv?.decodeString("postListData")
                posters = JsonParser.parseList(postListData, PosterDetail::class.java)
                MmkvHelper.getMmkv("GetDevice")?.removeValueForKey("postListData")
            }
        } else if ("vipInvite" == type){
            qrUrl = intent?.getStringExtra("qrurl")
            desc = intent?.getStringExtra("desc")
            title = intent?.getStringExtra("title")
            images = intent?.getStringArrayExtra("image")
            detail = intent?.getStringExtra("detail")
        } else {
            posterId = intent?.getStringExtra("posterid")
            classId = intent?.getStringExtra("classid")
            classType = intent?.getStringExtra("classtype")
            val kv = MmkvHelper.getMmkv("GetDevice")
            val postListData = kv?.decodeString("postListData")
            posters = JsonParser.parseList(postListData, PosterDetail::class.java)
            MmkvHelper.getMmkv("GetDevice")?.removeValueForKey("postListData")
            // The customer-name input is visible only for greeting posters.
            if ("greeting" == type){
                greeting_layout.visibility = View.VISIBLE
            }else{
                greeting_layout.visibility = View.GONE
            }
            if ("3" != classType) {
                commit_btn.visibility = View.VISIBLE
                commit_btn.text = "设置"
                commit_btn.setTextColor(ContextCompat.getColor(this, R.color.defaultText))
                commit_btn.setOnClickListener(this)
            }
        }
        // Leaves a 50 px gap between adjacent pages.
        viewPager.pageMargin = 50

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With an empty poster list the label is left unchanged; otherwise page position 2
                // of 5 shows "3/5".
                if (adapter?.posters?.size == 0) return
                currentPosition = position
                pageNum.text = "${position + 1}/${posters?.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        customer_text.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke builds a new adapter that carries the typed name, then returns to
                // currentPosition, so every page is redrawn with the name.
                adapter?.custName = s.toString()
                adapter = PostDetailAdapter(
                    this@PostDetailActivity, type, posters!!, qrCode, personInfo, s.toString()
                )
                viewPager.adapter = adapter
                viewPager.setCurrentItem(currentPosition, false)
            }

            override fun afterTextChanged(s: Editable?) {
                // No-op
            }

        })
        // Start at page 0; initData sets the real position afterwards.
        viewPager.currentItem = 0
        // The transformer receives the type, and passing false keeps the normal drawing order of
        // pages.
        pageTransformer = TransPagerTransformer( this ,type)
        viewPager.setPageTransformer(false, pageTransformer)
        // Runs last because it needs the type, the poster list, the adapter listeners and the
        // transformer to be set up first.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        //反注册事件
        EventBus.getDefault().unregister(this)
    }

    //海报设置更新后按新设置重建适配器
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshSetting(event: RefreshEvent2) {
        // Only a refresh event of type "refreshPosterSetting" applies. It stores the new flags and
        // rebuilds the adapter with an empty customer name while keeping the current page; MAIN
        // delivery makes the view access safe.
        if (event.isRefresh()&&event.type() == "refreshPosterSetting") {
            qrCode = event.qrCode()
            personInfo = event.personInfo()
            adapter = PostDetailAdapter(
                this, type, posters!!, event.qrCode(), event.personInfo(), ""
            )
            viewPager.adapter = adapter
            viewPager.setCurrentItem(currentPosition, false)
        }
    }

}
