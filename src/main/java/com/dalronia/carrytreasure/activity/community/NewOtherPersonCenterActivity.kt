/*
 * Shows a user's profile page: a header with avatar, name, counts and a follow button, above a
 * three-page ViewPager2 of child fragments. onCreate sends a user who is not logged in to
 * TransitionActivity and finishes. Otherwise it wires the views in initView and calls
 * getheaderData, whose success callback stores the parsed QA11Info in info and hands it to
 * bindUserInfo. The first bind also builds the fragments and pager, and later binds only refresh
 * one of them. The follow button, share button and event-bus subscribers all read or update the
 * shared info field, and the class is registered on EventBus from onCreate until onDestroy.
 */
package com.dalronia.carrytreasure.activity.community

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.UserInfoActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Community.AttentionInfo
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Community.QA11Info
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.Community.WenzhangFragment
import com.dalronia.carrytreasure.fragment.Community.ZhiboFragment
import com.dalronia.carrytreasure.fragment.version7.GuestHomeFragment
import com.dalronia.carrytreasure.photoview.PhotoView
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.ConfigUrl
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.ListTopEvent
import unnamed.OffsetListener as OffsetReceiver
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Describe:他人中心
 */
class NewOtherPersonCenterActivity : BaseActivity(), View.OnClickListener {
    // 本页面显示内容
    private var info: QA11Info? = null
    /**
     * The three fragment fields stay null until the first successful bindUserInfo creates them, so
     * anything reading them earlier gets null.
     */
    private var zhiboFragment: ZhiboFragment? = null
    private var wenzhangFragment: WenzhangFragment? = null
    private var guestHomeFragment: GuestHomeFragment? = null
    /**
     * Created once on first load and given the fragments list; later binds reuse it unchanged.
     */
    private var pagerAdapter: BasePager2Adapter? = null
    /**
     * Kept in a field so the touch handler in initView removes and re-adds this same instance on
     * the app bar.
     */
    private var offsetListener: OffsetListener? = null
    /**
     * Created in onCreate and set to null in onDestroy; the share click reaches it only through
     * safe calls.
     */
    private var shareHelper: ShareDialog? = null
    /**
     * Replaced with a new Dialog each time myDialog runs; the dismiss handlers read this field, so
     * they act on the latest dialog.
     */
    private var dialog: Dialog? = null

    /**
     * Id of the profile being shown. It comes from the "userid" extra, falls back to the logged-in
     * user's id when empty, and is compared with getUserid() to choose between own-profile and
     * other-profile controls.
     */
    private var userId: String? = ""
    /**
     * List order sets the page index: 0 is zhiboFragment, 1 is guestHomeFragment, 2 is
     * wenzhangFragment.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    // 代词，他还是她
    private var pronoun = "TA"
    /**
     * Starting tab index from the "position" extra, default 0. It is applied once, through
     * setButtonSelect, after the first bind.
     */
    private var position: Int? = 0
    /**
     * After the first bind, later binds only push the new info into wenzhangFragment.
     */
    private var firstLoad = true//是否首次加载页面，首次加载时创建子页面
    /**
     * The steps run in order: register on the bus, read the extras, check login, resolve the
     * target id, wire the views, set own/other visibility, then request the header data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_other_person_center)
        // Registration comes before the login check, but finish() still leads to onDestroy, which
        // unregisters, so register and unregister stay paired.
        EventBus.getDefault().register(this)

        userId = intent?.getStringExtra("userid")
        position = intent?.getIntExtra("position",0)

        shareHelper = ShareDialog(this, -1,this)
        // With no logged-in user, the target id and tab are packed into LoginData with toNext
        // "otherCenter" and handed to TransitionActivity. The return skips initView and the
        // network request.
        if (StringUtils.isEmptyOrNull(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "otherCenter"
            loginData.personid = userId
            loginData.position = position
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }
        // An empty target id means the page shows the logged-in user's own profile.
        if (StringUtils.isEmptyOrNull(userId)) {
            userId = getUserid()
        }
        // Must run after setContentView, since it looks up every view by id.
        initView()

        // On your own profile the edit, community and authentication views show and the follow
        // button is hidden. For anyone else, edit and the dongtai tab are hidden. bindUserInfo
        // later sets official_authentication again from info.authentication, overriding this
        // choice.
        if (userId == getUserid()) {
            findViewById<ImageView>(R.id.person_community)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.person_edit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.official_authentication).visibility = View.VISIBLE
            findViewById<BorderTextView>(R.id.person_guanzhu).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.person_community)?.visibility = View.GONE
            findViewById<ImageView>(R.id.person_edit).visibility = View.GONE

            findViewById<BorderTextView>(R.id.person_guanzhu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.official_authentication).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.dongtai_layout).visibility = View.GONE
        }

        // The state is set to 3 before the request, and both callbacks of getheaderData set it to
        // 0.
        findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 3
        getheaderData(userId)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters what onCreate registered, so no bus event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        shareHelper = null
    }

    private var expanded = false//折叠是否是展开的

    /**
     * App-bar offset listener that is attached in initView and detached and re-attached by the
     * pager's touch handler; setSwipe also calls it directly.
     */
    inner class OffsetListener : AppBarLayout.OnOffsetChangedListener {
        var header: OffsetReceiver? = null
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        }
    }

    fun initView(){
        // With three pages, a limit of 3 keeps every page alive once the adapter is set.
        findViewById<ViewPager2>(R.id.viewpage).offscreenPageLimit = 3
        findViewById<ViewPager2>(R.id.viewpage).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Swiping to a page updates the tab highlight, so the tabs stay in step with swipes as
            // well as taps.
            override fun onPageSelected(position: Int) {
                setButtonColor(position)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The offset listener is detached while a finger is down or moving on the pager and
        // re-attached on up or cancel. Returning false leaves the touch to the pager, so swiping
        // still works.
        findViewById<ViewPager2>(R.id.viewpage).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    findViewById<AppBarLayout>(R.id.appbarlayout).removeOnOffsetChangedListener(offsetListener)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)
                }
                else -> {}
            }
            return@setOnTouchListener false
        }

        // Every clickable header view is routed to onClick, which dispatches on the view id.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.share_btn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.dongtai_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.zhibo_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.sv_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.wenzhang_layout).setOnClickListener(this)

        findViewById<BorderTextView>(R.id.person_guanzhu).setOnClickListener(this)
        findViewById<TextView>(R.id.guanzhu_number).setOnClickListener(this)
        findViewById<TextView>(R.id.fensi_number).setOnClickListener(this)
        findViewById<ImageView>(R.id.item_headpic).setOnClickListener(this)
        findViewById<ImageView>(R.id.person_edit).setOnClickListener(this)
        findViewById<ImageView>(R.id.person_community).setOnClickListener(this)

        // One instance is created here and stored, so the touch handler later removes and adds the
        // same object.
        val listener = OffsetListener()
        offsetListener = listener
        listener.header = zhiboFragment
        findViewById<AppBarLayout>(R.id.appbarlayout).addOnOffsetChangedListener(offsetListener)

    }

    /**
     * 绑定头部数据
     */
    @SuppressLint("SetTextI18n")
    fun bindUserInfo(info: QA11Info?) {
        // Loads the avatar into a 60dp by 60dp target, with user_card_head as the placeholder.
        ImageLoader.load(info?.userheadpic, R.drawable.user_card_head, DensityUtil.dpToPx(this, 60f), DensityUtil.dpToPx(this, 60f), findViewById<ImageView>(R.id.item_headpic))
        findViewById<TextView>(R.id.person_name).text = info?.username
        // The VIP icon appears only when ifVip is exactly "Y". Bounds must be set because
        // setCompoundDrawables draws using the drawable's own bounds. The else branch clears the
        // icon so a rebind does not keep an old one.
        if (!StringUtils.isEmptyOrNull(info?.ifVip) && "Y" == info?.ifVip) {
            val vip = ContextCompat.getDrawable(this, R.mipmap.wode_vip_small)
            vip?.setBounds(0, 0, vip.minimumWidth, vip.minimumHeight)
            findViewById<TextView>(R.id.person_name)?.setCompoundDrawables(null, null, vip, null)
        } else {
            findViewById<TextView>(R.id.person_name)?.setCompoundDrawables(null, null, null, null)
        }

        findViewById<TextView>(R.id.person_company).text = info?.compname
        // An empty description hides the text entirely, but the divider only becomes INVISIBLE, so
        // it still takes up its space.
        if (StringUtils.isEmptyOrNull(info?.userdescrib)) {
            findViewById<TextView>(R.id.myTextView)?.visibility = View.GONE
            findViewById<TextView>(R.id.divide_line)?.visibility = View.INVISIBLE

        } else {
            findViewById<TextView>(R.id.myTextView)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.divide_line)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.myTextView).text = info?.userdescrib
        }

        // Counts go through formatWan. A missing or empty count shows as 0, and the following
        // count ends with the "丨" separator.
        if (!StringUtils.isEmptyOrNull(info?.attentionothersnum)) {
            findViewById<TextView>(R.id.guanzhu_number).text = "关注" + StringUtils.formatWan(info?.attentionothersnum) + "丨"
        } else {
            findViewById<TextView>(R.id.guanzhu_number).text = "关注0丨"
        }
        if (!StringUtils.isEmptyOrNull(info?.attentionmenum)) {
            findViewById<TextView>(R.id.fensi_number).text = "粉丝" + StringUtils.formatWan(info?.attentionmenum)
        } else {
            findViewById<TextView>(R.id.fensi_number).text = "粉丝0"
        }

        // measure(0, 0) measures both count views unconstrained, so their widths are known before
        // layout. Example: screen 1080px at density 3 gives 1080 - 480 = 600px, and counts of
        // 200px and 150px leave a maximum IP width of 250px.
        if (!StringUtils.isEmptyOrNull(info?.ipProvince)) {
            findViewById<TextView>(R.id.ipaddress).text = "IP地址:" + info?.ipProvince + "丨"
            findViewById<TextView>(R.id.guanzhu_number)?.measure(0, 0)
            findViewById<TextView>(R.id.fensi_number)?.measure(0, 0)
            //屏幕宽度减去160dp，再减去关注和粉丝的宽度
            val width = DensityUtil.screenWidth(this) - DensityUtil.dpToPx(this, 160f)
            findViewById<TextView>(R.id.ipaddress).maxWidth = width - findViewById<TextView>(R.id.guanzhu_number).measuredWidth - findViewById<TextView>(R.id.fensi_number).measuredWidth
        } else {
            findViewById<TextView>(R.id.ipaddress).text = ""
        }

        // The check is case-insensitive, so "y" also shows the followed state (grey "已关注");
        // anything else shows the orange "+ 关注" button.
        if ("Y".equals(info?.isattention, true)) {
            findViewById<BorderTextView>(R.id.person_guanzhu).text = "已关注"
            findViewById<BorderTextView>(R.id.person_guanzhu).setContentColorResource("#f0f0f0")
            findViewById<BorderTextView>(R.id.person_guanzhu).setTextColor(Color.parseColor("#999999"))
        } else {
            findViewById<BorderTextView>(R.id.person_guanzhu).text = "+ 关注"
            findViewById<BorderTextView>(R.id.person_guanzhu).setContentColorResource("#ff6f41")
            findViewById<BorderTextView>(R.id.person_guanzhu).setTextColor(Color.parseColor("#ffffff"))
        }

        // This runs for every profile, so on your own profile it overrides the VISIBLE that
        // onCreate set.
        if (!StringUtils.isEmptyOrNull(info?.authentication)) {
            findViewById<TextView>(R.id.official_authentication).visibility = View.VISIBLE
            findViewById<TextView>(R.id.official_authentication).text = "官方认证：" + info?.authentication
            findViewById<ImageView>(R.id.item_renzheng).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.official_authentication).visibility = View.GONE
            findViewById<ImageView>(R.id.item_renzheng).visibility = View.GONE
        }

        // All three fragments share one Bundle holding personid, from "otherperson", sorttype
        // "hot" and the serialized info, so QA11Info must be Serializable.
        if (firstLoad) {
            firstLoad = false
            val bundle = Bundle()
            bundle.putString("personid", userId)
            bundle.putString("from", "otherperson")
            bundle.putString("sorttype", "hot")
            bundle.putSerializable("info", info)
            zhiboFragment = ZhiboFragment().apply {
                arguments = bundle
            }
            guestHomeFragment = GuestHomeFragment().apply {
                arguments = bundle
            }
            wenzhangFragment = WenzhangFragment().apply {
                arguments = bundle
            }

            // The order added here is the page index used by setButtonSelect and setButtonColor.
            fragments.add(zhiboFragment!!)
            fragments.add(guestHomeFragment!!)
            fragments.add(wenzhangFragment!!)
            // The adapter is attached to the pager before it receives the fragment list.
            pagerAdapter = BasePager2Adapter(this)
            findViewById<ViewPager2>(R.id.viewpage).adapter = pagerAdapter
            pagerAdapter?.setData(fragments)

            // Applies the tab index from the intent once the pages exist.
            setButtonSelect(position!!)
        } else {
            //刷新wenzhangFragment的数据
            if (wenzhangFragment != null) {
                // Only wenzhangFragment gets fresh info; zhiboFragment and guestHomeFragment keep
                // the arguments from the first bind.
                wenzhangFragment!!.showInfo(info)
            }
        }
    }

    /**
     * 显示头像图片
     */
    fun myDialog(hearurl: String) {
        // Opens a full-screen, untitled dialog with a PhotoView. Tapping the background or the
        // photo dismisses it, and each of these paths, along with the back key, sets expanded to
        // true.
        dialog = Dialog(this, R.style.time_dialog_new)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(this, R.layout.item_head_dialog, null)
        dialog?.setContentView(view)
        val item_heard_img = view.findViewById<View>(R.id.item_heard_img) as PhotoView
        val background = view.findViewById<View>(R.id.background) as RelativeLayout

        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        // Clearing the decor padding together with MATCH_PARENT sizes makes the dialog fill the
        // screen edge to edge.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        //显示大图
        val imageWidth = DensityUtil.screenWidth(this)
        // The image is requested as a square as wide as the screen, with a transparent
        // placeholder.
        val imageHeight = imageWidth
        ImageLoader.loadPhoto(hearurl, R.color.transparen, imageWidth, imageHeight, item_heard_img)
        dialog?.show()

        // Listeners are attached after show(), which still works because they only act on later
        // taps.
        background.setOnClickListener{
            if (dialog != null) {
                dialog?.dismiss()
                expanded = true
            }
        }

        //PhotoView的点击回调
        item_heard_img.setOnViewTapListener { _, _, _ ->
            if (dialog != null) {
                dialog?.dismiss()
                expanded = true
            }
        }
        //返回键回调
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                expanded = true
            }
            false
        }
    }

    override fun onClick(v: View) {
        // Taps that ClickUtils reports as too fast are dropped before any branch runs, which also
        // guards against sending duplicate follow requests.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.person_edit -> {
                startActivity<UserInfoActivity>()
            }
            R.id.person_community -> {
                // Checked again here, so the community page opens only on your own profile.
                if (userId == getUserid()) {
                    startActivity<CommunityUserCenterActivity>()
                }
            }
            R.id.person_guanzhu -> {
                // Sends the opposite of the current state. If info is still null it is not "Y", so
                // the request asks to follow.
                val isattention = if ("Y".equals(info?.isattention, true)) {
                    "N"
                } else {
                    "Y"
                }
                guanzhu(userId, isattention)
            }
            R.id.guanzhu_number -> {
                // The fans and following lists both receive the target id and the pronoun, which
                // is passed as "txt".
                startActivity<GuanzhuListActivity>("from" to "attention", "userid" to userId, "txt" to pronoun)
            }
            R.id.fensi_number -> {
                startActivity<GuanzhuListActivity>("from" to "fans", "userid" to userId, "txt" to pronoun)
            }
            R.id.share_btn -> {
                // Sharing needs a loaded header and a non-empty shareurl; otherwise it returns
                // early or shows a toast.
                if (info == null) {
                    return
                }
                if (StringUtils.isEmptyOrNull(info!!.shareurl)) {
                    ToastUtils.show("暂无分享链接")
                    return
                }
                shareHelper?.setShareData(info?.sharetitle, info?.sharedesc, info?.shareurl, info?.sharepic)
                shareHelper?.showShareDialog()
            }
            R.id.item_headpic -> {
                if (info != null) {
                    val headurl = info?.userheadpic

                    if (!StringUtils.isEmptyOrNull(headurl)) {
                        // Any value starting with "http", including "https", is used as is. Other
                        // values are treated as relative paths and prefixed with
                        // ConfigUrl.getBaseUrl().
                        val imageurl = if (headurl!!.startsWith("http")) {
                            headurl
                        } else {
                            ConfigUrl.getBaseUrl() + headurl
                        }
                        myDialog(imageurl)
                    }
                }
            }
            // Tab ids map to indices as dongtai 3, zhibo 0, sv 1 and wenzhang 2.
            R.id.dongtai_layout -> {
                setButtonSelect(3)
            }
            R.id.zhibo_layout -> {
                setButtonSelect(0)
            }
            R.id.sv_layout -> {
                setButtonSelect(1)
            }
            R.id.wenzhang_layout -> {
                setButtonSelect(2)
            }
            else -> {}
        }
    }

    /**
     * Resets all four tabs to grey, regular weight with the underline hidden, then highlights tab
     * i in orange bold with its line. Any i outside 0 to 3 leaves every tab reset.
     */
    fun setButtonColor(i: Int) {
        findViewById<TextView>(R.id.dongtai_tv).setTextColor(Color.parseColor("#454545"))
        findViewById<TextView>(R.id.dongtai_tv).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.zhibo_tv).setTextColor(Color.parseColor("#454545"))
        findViewById<TextView>(R.id.zhibo_tv).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.wenzhang_tv).setTextColor(Color.parseColor("#454545"))
        findViewById<TextView>(R.id.wenzhang_tv).typeface = Typeface.DEFAULT

        findViewById<BorderTextView>(R.id.dongtai_line).visibility = View.GONE
        findViewById<BorderTextView>(R.id.zhibo_line).visibility = View.GONE
        findViewById<BorderTextView>(R.id.wenzhang_line).visibility = View.GONE

        findViewById<TextView>(R.id.sv_tv).setTextColor(Color.parseColor("#454545"))
        findViewById<TextView>(R.id.sv_tv).typeface = Typeface.DEFAULT
        findViewById<BorderTextView>(R.id.sv_line).visibility = View.GONE

        when (i) {
            0 -> {
                findViewById<TextView>(R.id.zhibo_tv).setTextColor(Color.parseColor("#ed5514"))
                findViewById<TextView>(R.id.zhibo_tv).typeface = Typeface.DEFAULT_BOLD
                findViewById<BorderTextView>(R.id.zhibo_line).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.sv_tv).setTextColor(Color.parseColor("#ed5514"))
                findViewById<TextView>(R.id.sv_tv).typeface = Typeface.DEFAULT_BOLD
                findViewById<BorderTextView>(R.id.sv_line).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.wenzhang_tv).setTextColor(Color.parseColor("#ed5514"))
                findViewById<TextView>(R.id.wenzhang_tv).typeface = Typeface.DEFAULT_BOLD
                findViewById<BorderTextView>(R.id.wenzhang_line).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<TextView>(R.id.dongtai_tv).setTextColor(Color.parseColor("#ed5514"))
                findViewById<TextView>(R.id.dongtai_tv).typeface = Typeface.DEFAULT_BOLD
                findViewById<BorderTextView>(R.id.dongtai_line).visibility = View.VISIBLE
            }
            else -> {}
        }

    }

    /**
     * 获取头部信息
     */
    @SuppressLint("SetTextI18n")
    fun getheaderData(userid: String?) {
        // The request carries the logged-in user's id as userid and the viewed profile as
        // personid, and goes out as the signed command "qa-11".
        val jsonObject = JSONObject()
        jsonObject.put("userid", getUserid())
        jsonObject.put("personid", userid)
        ServerApi.postSignedCommand("qa-11", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0
                if (!StringUtils.isEmptyOrNull(data)) {
                    // info is replaced even when status is not "0". Only status "0" binds the
                    // header; any other status just shows the server's msg.
                    info = JsonParser.fromJson(data, QA11Info::class.java)
                    if ("0".equals(info?.status, true)) {

                        bindUserInfo(info)

                    } else {
                        info?.msg?.let { ToastUtils.show(it) }
                    }
                }
            }

            override fun onFailure(data: String) {
                findViewById<MultiStateView>(R.id.multiStateView)?.viewState = 0

                // A failure body is parsed as JSON only to show its "msg". A body that is not JSON
                // is printed and ignored, and the header stays unbound.
                if (!StringUtils.isEmptyOrNull(data)) {
                    try {
                        val jsonObject: JSONObject = JSONObject(data)
                        if (jsonObject.has("msg")) {
                            val msg = jsonObject.getString("msg")
                            ToastUtils.show(msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * @param isattention "Y":attention
     */
    fun guanzhu(userid: String?, isattention: String) {
        // Sends "qar-17" with the logged-in id, the target id in careuserid, and the wanted state.
        // On success it updates info, the button and the fan count locally instead of fetching the
        // header again.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", getUserid())
            jsonObject.put("careuserid", userid)
            jsonObject.put("isattention", isattention)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ServerApi.postSignedCommand("qar-17", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val baseinfo = JsonParser.fromJson(data, BaseInfo::class.java)
                    if ("0".equals(baseinfo?.status, true)) {
                        if ("Y".equals(isattention, true)) {
                            //关注成功
                            info?.isattention = "Y"
                            findViewById<BorderTextView>(R.id.person_guanzhu).text = "已关注"
                            findViewById<BorderTextView>(R.id.person_guanzhu).setContentColorResource("#f0f0f0")
                            findViewById<BorderTextView>(R.id.person_guanzhu).setTextColor(Color.parseColor("#999999"))

                            // The fan count changes locally. Example: "41" becomes "42" on follow
                            // and "41" again on unfollow, and an empty count becomes "1" on follow
                            // or "0" on unfollow.
                            if (StringUtils.isEmptyOrNull(info?.attentionmenum)) {
                                findViewById<TextView>(R.id.fensi_number).text = "粉丝1"
                                info?.attentionmenum = "1"
                            } else {
                                val attentionsnum = info?.attentionmenum
                                findViewById<TextView>(R.id.fensi_number).text = "粉丝" + StringUtils.formatWan((attentionsnum!!.toInt() + 1).toString())
                                info?.attentionmenum = "" + (attentionsnum.toInt() + 1)
                            }
                            ToastUtils.show("关注成功")
                            //发送通知
                            EventBus.getDefault().post(AttentionInfo(userid, "Y"))
                        } else {
                            info?.isattention = "N"
                            findViewById<BorderTextView>(R.id.person_guanzhu).text = "+ 关注"
                            findViewById<BorderTextView>(R.id.person_guanzhu).setContentColorResource("#ff6f41")
                            findViewById<BorderTextView>(R.id.person_guanzhu).setTextColor(Color.parseColor("#ffffff"))

                            if (StringUtils.isEmptyOrNull(info?.attentionmenum)) {
                                findViewById<TextView>(R.id.fensi_number).text = "粉丝0"
                                info?.attentionmenum = "0"
                            } else {
                                val attentionsnum = info?.attentionmenum
                                findViewById<TextView>(R.id.fensi_number).text = "粉丝" + StringUtils.formatWan((attentionsnum!!.toInt() - 1).toString())
                                info?.attentionmenum = "" + (attentionsnum.toInt() - 1)
                            }
                            ToastUtils.show("已取消关注")
                            //发送通知
                            EventBus.getDefault().post(AttentionInfo(userid, "N"))
                        }
                    } else {
                        // A non-"0" status leaves the button and info unchanged and only shows the
                        // server's msg.
                        baseinfo?.msg?.let { ToastUtils.show(it) }
                    }
                }

            }

            // Matches the failure handling in getheaderData: the toast comes from the body's
            // "msg", and bad JSON is printed.
            override fun onFailure(data: String) {
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        val jsonObject: JSONObject = JSONObject(data)
                        if (jsonObject.has("msg")) {
                            val msg = jsonObject.getString("msg")
                            ToastUtils.show(msg)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 根据文本展开/收起事件记录展开状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        // Only "expandabletextview" events of type "14" change expanded: "statr" sets it to false
        // and "end" sets it to true, both compared case-insensitively.
        val which = localRefreshEvent.which
        val type = localRefreshEvent.type
        if (!StringUtils.isEmptyOrNull(which) && "expandabletextview".equals(which, true)) {
            if (StringUtils.isEmptyOrNull("" + localRefreshEvent.position)) {
                return
            }
            val addorreduce = localRefreshEvent.addorreduce
            if (!StringUtils.isEmptyOrNull(type) && type == "14") {
                if ("statr".equals(addorreduce, true)) {
                    expanded = false
                } else if ("end".equals(addorreduce, true)) {
                    expanded = true
                }
            }
        } else if (!StringUtils.isEmptyOrNull(which) && "fragment".equals(which, true) && !StringUtils.isEmptyOrNull(type)) {
            if (type == "16") {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setSwipe(event: ListTopEvent){
        if(event.isTop){
            // When a child list reports that it has reached the top, the offset listener is called
            // directly, with the app bar's current top passed as the offset.
            this.offsetListener?.onOffsetChanged(findViewById<AppBarLayout>(R.id.appbarlayout), findViewById<AppBarLayout>(R.id.appbarlayout).top)
        }
    }

    /**
     * 更新用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCenterSave(ln: RefreshEvent2?) {
        if (ln != null) {
            // Fetches the header again only for a refresh event whose key is exactly
            // "usercentersave", so edits saved elsewhere appear here.
            if (ln.isRefresh && "usercentersave" == ln.key) {
                getheaderData(userId)
            }
        }
    }
    fun getSexTxt():String?{
        // Returns pronoun, which this class sets to "TA" and does not change.
        return this.pronoun
    }

    companion object {
        /**
         * Returns true for a list with no attached child, or whose first attached child has a
         * decorated top of exactly 0. Null lists and other layout managers give false. Example: a
         * first child scrolled to -20px gives false.
         */
        fun isListAtTop(xrv: XRecyclerView?): Boolean {
            if (xrv != null) {
                val layoutManager = xrv.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val view = xrv.getChildAt(0)
                    if (view == null //listview 的第一个item是否完全展示
                            || layoutManager.getDecoratedTop(view) == 0) {
                        return true
                    }
                }
            }
            return false
        }
    }
    fun setButtonSelect(i : Int){
        // Colours the tab first, then jumps without animation. The page callback then calls
        // setButtonColor again with the same index.
        setButtonColor(i)
        findViewById<ViewPager2>(R.id.viewpage).setCurrentItem(i,false)
    }
}
