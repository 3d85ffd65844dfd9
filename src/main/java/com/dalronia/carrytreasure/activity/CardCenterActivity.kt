/*
 * Shows a user's business card page, either the signed-in user's own card or another person's.
 * onCreate sends users with no userid to login; otherwise it registers for EventBus, sizes the
 * header and loads the card via "reads-27", which bindCardViews draws into the views. When
 * personid equals userid (owner mode), it also loads background choices via "reads-29". A chosen
 * background is shown at once and saved via "reads-30". Posted RefreshEvent2 events of type
 * "cardEdit" or "usercentersave" reload the card. All taps go through one onClick that drops fast
 * repeats and handles retry, share, background, edit, call and WeChat actions.
 */
package com.dalronia.carrytreasure.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.informations.CardBgListInfo
import com.dalronia.carrytreasure.bean.informations.CardModel
import com.dalronia.carrytreasure.bean.informations.Reads31Info
import com.dalronia.saleshelper.R
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_cardcenter.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ImageSaver
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.PermissionHelper
import unnamed.PhoneUtils
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * 用户名片界面
 */
class CardCenterActivity : BaseActivity(), View.OnClickListener {
    // 接口获取的名片主页的数据
    var reads31Info: Reads31Info? = null
    // 名片背景数据
    var cardBgListInfo: CardBgListInfo? = null
    // 用户接口返回的背景图片列表
    var bglist : List<String>? = null
    /**
     * Pixel height of the header background, set in onCreate to 53% of screen width, truncated:
     * for example, 1080 px wide gives 1080 * 0.53 = 572.4, so 572. bindCardViews also uses it as
     * the image load size.
     */
    private var headBgHeight = 0
    var shareUtils: ShareDialog? = null
    /**
     * Whose card is shown. If the PERSON_ID extra is null or empty it falls back to userid, and
     * equality with userid selects owner mode.
     */
    var personid: String? = ""

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cardcenter)
        // The login check comes before EventBus registration and view setup. Without a userid the
        // page opens TransitionActivity with toNext "cardcenter" and closes itself.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData =
                LoginData()
            loginData.toNext = "cardcenter"
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
            return
        }
        // Registration lets updateDatas and userCenterSave receive RefreshEvent2 posts on the main
        // thread until onDestroy unregisters.
        EventBus.getDefault().register(this)
        title_tv?.text = "个人名片"
        personid = intent?.getStringExtra(IntentKeys.PERSON_ID)
        if (StringUtils.isEmptyOrNull(personid)) {
            personid = userid
        }
        btn_back?.setOnClickListener(this)
        share_layout?.setOnClickListener(this)
        card_edit?.setOnClickListener(this)
        card_share?.setOnClickListener(this)
        card_changeImage?.setOnClickListener(this)
        loading_page_fail?.setOnClickListener(this)
        card_contact?.setOnClickListener(this)
        card_add_wx?.setOnClickListener(this)
        card_headimage?.setOnClickListener(this)
        card_headimage?.setOnClickListener(this)
        card_username?.setOnClickListener(this)
        // Drawable alpha runs from 0 to 255, so 80 gives the button background roughly 31%
        // opacity.
        card_changeImage.background.setAlpha(80)
        headBgHeight = (DensityUtil.getScreenWidth(this) * 0.53).toInt()
        val bgparams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                headBgHeight
            )
        card_headbg.layoutParams = bgparams
        // The cast expects the card view to have RelativeLayout parameters; any other type, or a
        // null, throws here.
        val carparams = card_cardView?.layoutParams as RelativeLayout.LayoutParams
        // The 130 dp top margin places the card over the lower part of the header image.
        carparams.topMargin = DensityUtil.dp2px(this, 130f)
        shareUtils = ShareDialog(this, -1, this)
        shareUtils?.setShareType("card")
        // The loading overlay stays up until initData's callback hides it.
        loading_page.visibility = View.VISIBLE
        // Owner mode shows the background changer and the bottom bar, hides wx_info and fetches
        // background choices. Visitor mode does the reverse and loads only the card.
        if (userid == personid) {
            card_changeImage.visibility = View.VISIBLE
            card_bottom.visibility = View.VISIBLE
            wx_info.visibility = View.GONE
            initData()
            loadBgList()
        } else {
            card_changeImage.visibility = View.GONE
            card_bottom.visibility = View.GONE
            wx_info.visibility = View.VISIBLE
            initData()
        }
    }

    override
    fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        shareUtils?.dismissDialog()
    }

    /**
     * Called only after a "reads-27" reply with status "0". It shows the share entry and fills the
     * header, avatar, name, phone and introduction from cardmodel. The phone line falls back to
     * "暂无" when mobile is null or empty.
     */
    fun bindCardViews() {
        share_layout?.visibility = View.VISIBLE
        val cardModel: CardModel? = reads31Info?.cardmodel
        ImageLoader.loadImageWithSize(
            cardModel?.bgpic,
            R.color.background,
            DensityUtil.getScreenWidth(this),
            headBgHeight,
            card_headbg
        )
        ImageLoader.loadHeadImage(
            cardModel?.headurl,
            R.drawable.user_card_head,
            DensityUtil.dp2px(this, 50f),
            DensityUtil.dp2px(this, 50f),
            card_headimage
        )
        card_username?.text = cardModel?.username
        if (StringUtils.isEmptyOrNull(cardModel?.mobile)) {
            card_mobile?.text = "手机：暂无"
        } else {
            card_mobile?.text = "手机：" + cardModel?.mobile
        }
        card_subcribe?.text = cardModel?.introduce
    }

    /**
     * Reloads the card when the edit screen posts RefreshEvent2 with type "cardEdit".
     * userCenterSave also receives every RefreshEvent2, so each method filters by its own type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateDatas(event: RefreshEvent2) {
        if (event.isRefresh() && "cardEdit" == event.getType()) {
            initData()
        }
    }


    /**
     * Fetches background choices for userid and stores them in bglist for the change-image click.
     * The changer stays visible only when the status is "0" and the list is non-empty. An empty
     * body, any other status or a failure hides it.
     */
    fun loadBgList() {
        val json = JSONObject()
        json.put("userid", userid)
        ServerApi.postSignedOption("reads-29",
            this,
            json.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    if (StringUtils.isEmptyOrNull(data)) {
                        card_changeImage.visibility = View.GONE
                        return
                    }
                    cardBgListInfo = JsonParser.fromJson(
                        data,
                        CardBgListInfo::class.java
                    )
                    if ("0" == cardBgListInfo?.status) {
                        bglist = cardBgListInfo?.bglist
                        if (bglist == null || bglist!!.isEmpty()) {
                            card_changeImage.visibility = View.GONE
                        } else {
                            card_changeImage.visibility = View.VISIBLE
                        }
                    } else {
                        card_changeImage.visibility = View.GONE
                    }
                }

                override fun onFailure(error: String?) {
                    card_changeImage.visibility = View.GONE
                }
            })
    }

    /**
     * 保存修改之后的背景图片
     */
    fun saveBgpic(bgpic: String?) {
        // Sends the chosen URL for userid. The header was already updated locally, and
        // SaveBgCallback only shows toasts.
        val json = JSONObject()
        json.put("userid", userid)
        json.put("bgpic", bgpic)
        ServerApi.postSignedOption("reads-30", this, json.toString(), SaveBgCallback())
    }

    /**
     * Loads personid's card as seen by userid. Success and failure both hide the loading overlay.
     * An empty body, a non-"0" status or a failure shows the retry page, and a non-"0" status also
     * toasts the server msg if present.
     */
    fun initData() {
        val json = JSONObject()
        json.put("userid", userid)
        json.put("personid", personid)
        ServerApi.postSignedOption("reads-27", this, json.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String?) {
                    loading_page.visibility = View.GONE
                    if (StringUtils.isEmptyOrNull(data)) {
                        loading_page_fail.visibility = View.VISIBLE
                        return
                    }
                    reads31Info = JsonParser.fromJson(
                        data,
                        Reads31Info::class.java
                    )
                    if ("0" == reads31Info?.status) {
                        //当前页面内容设置
                        bindCardViews()
                    } else {
                        loading_page_fail.visibility = View.VISIBLE
                        reads31Info?.msg?.let { ToastUtils.show(it) }
                    }
                }

                override fun onFailure(error: String?) {
                    loading_page.visibility = View.GONE
                    loading_page_fail.visibility = View.VISIBLE
                }
            })
    }

    override fun onClick(v: View) {
        // Fast repeat taps are dropped before dispatch, so every button shares one debounce.
        if (ClickUtils.isFastClick()) return
        // Holds the card field that the call and WeChat branches check for emptiness.
        var listData: Any? = null
        when (v.id) {
            // Retry repeats onCreate's loading: the card always, plus background choices in owner
            // mode.
            R.id.loading_page_fail -> {
                // 加载失败点击
                loading_page_fail.visibility = View.GONE
                loading_page.visibility = View.VISIBLE
                initData()
                if (userid == personid) {
                    loadBgList()
                }
            }
            R.id.btn_back -> finish()
            R.id.share_layout, R.id.card_share -> {
                //分享操作
                if (StringUtils.isEmptyOrNull(reads31Info?.shareurl)) {
                    ToastUtils.show("暂不可分享")
                    return
                }
                shareUtils?.setShareData(
                    reads31Info?.sharetitle,
                    reads31Info?.sharedesc,
                    reads31Info?.shareurl,
                    reads31Info?.sharepic
                )
                shareUtils?.showShareDialog()
            }
            R.id.card_changeImage -> {

                // 修改背景图片
                if (bglist == null || bglist!!.isEmpty()) {
                    return
                }
                ImageSaver.showBgSelectDialog(
                    this@CardCenterActivity,
                    reads31Info?.cardmodel?.bgpic,
                    bglist,
                    object : ImageSaver.OnBgSelectListener {
                        // The header changes and the cached bgpic is updated before the save is
                        // sent. A later dialog therefore marks the new choice even if the save
                        // fails.
                        override fun onSelected(imgUrl: String?) {
                            ImageLoader.loadImage(
                                imgUrl,
                                R.drawable.gang_list_default,
                                card_headbg
                            )
                            reads31Info?.cardmodel?.bgpic = imgUrl
                            saveBgpic(imgUrl)
                        }
                    })
            }
            R.id.card_edit -> {

                // 编辑名片操作
                startActivity<CardEditActivity>("model" to reads31Info?.cardmodel)
            }
            // 打开个人主页
            R.id.card_username, R.id.card_headimage -> {

                // Started with no extras, so the target screen receives no person id from here.
                startActivity<NewOtherPersonCenterActivity>()
            }

            R.id.card_contact -> {

                // 打电话
                listData = reads31Info?.cardmodel?.mobile
                if (StringUtils.isEmptyOrNull(listData)) {
                    ToastUtils.show("暂未维护手机号")
                    return
                }
                // Dials only after the call permission is granted. The number is read again from
                // cardmodel inside the callback, so it must still be non-null then.
                PermissionHelper.requester.requestCallPhone(
                    this
                ) { result ->
                    if (result) reads31Info?.cardmodel?.mobile?.let {
                        PhoneUtils.callPhone(
                            this, it
                        )
                    } else ToastUtils.show("请允许应用拨打电话")
                }

            }

            R.id.card_add_wx -> {

                // 添加微信
                listData = reads31Info?.cardmodel?.wechaturl
                if (StringUtils.isEmptyOrNull(listData)) {
                    ToastUtils.show("暂无微信二维码")
                    return
                }
                // Opens the QR dialog for the WeChat URL, which was checked as non-empty just
                // above.
                ImageSaver.showQrCodeDialog(this, reads31Info?.cardmodel?.wechaturl)
            }
        }
    }

    /**
     * Records a share for userid on the given channel. The current device time is formatted as
     * year-month-day hours:minutes:seconds in the default time zone, and ShareRecordCallback
     * ignores the reply.
     */
    fun requestShare(platform: String) {
        val json = JSONObject()
        json.put("userid", userid)
        json.put("sharechannel", platform)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val time = format.format(Date())
        json.put("sharetime", time)
        ServerApi.postSignedCall("CRD-07", this, json.toString(), ShareRecordCallback())
    }


    /**
     * Reloads the card when RefreshEvent2 has type "usercentersave". A null event is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCenterSave(ln: RefreshEvent2?) {
        //用于刷新个人中心资料保存
        if (ln != null && ln.isRefresh() && "usercentersave" == ln.getType()) {
            initData()
        }
    }

}
