/*
 * Runs a team management screen. It fetches the team's details with the signed "team-32" action,
 * fills the rows, member grid and toggle from the result, and routes each tap to another screen, a
 * share dialog, an edit dialog or an image popup. Changes go back through "team-36" (name, logo,
 * cover) and "team-67" (carousel flag), and saved name or cover changes are posted as
 * TeamEditEvent on EventBus. A new icon or cover goes through a fixed chain: gallery or camera,
 * then system crop, then QiniuUploader upload, then team-36. Fields carry state along that chain:
 * pickType sets crop shape, folder, saved field and refreshed view, and cameraFile, photoUri and
 * imagePath hand files between steps.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.team.Team32Info
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.carrytreasure.view.MyGridView
import com.dalronia.saleshelper.R

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ActivityLauncher
import unnamed.ApiConfig
import unnamed.ChangeBankEvent
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.InputDialog
import unnamed.JsonParser
import unnamed.Logger
import unnamed.MenuPopupWindow
import unnamed.PermissionHelper
import unnamed.PictureSelectorHelper
import unnamed.QiniuUploader
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.TeamEditEvent
import unnamed.TeamManagerAdapter
import unnamed.ToastUtils
import unnamed.UploadResult
import unnamed.store

/**
 * @功能:团队相关管理
 */
@SuppressLint("NonConstantResourceId")
class TeamManageActivity : MyBaseActivity(), View.OnClickListener {
    /**
     * The camera's output file, created in startTakePhoto and read again in onCameraResult to
     * build the crop input URI.
     */
    var cameraFile: File? = null
    /**
     * Latest parsed team-32 response. It is replaced on each fetch and read by the grid click
     * handler, the share row, the dissolve row and the cover chooser.
     */
    var team32Info: Team32Info? = null
    /**
     * File URI of cameraFile. Below Android N it is passed to the camera as EXTRA_OUTPUT and later
     * used as the crop input.
     */
    private var photoUri: Uri? = null
    /**
     * Local copy of the carousel flag. handleData sets it from iscommend and the show_swiper tap
     * flips it.
     */
    private var showSwiper: Boolean = false
    /**
     * A new popup is built on every icon or cover tap. The two tap listeners dismiss it before
     * they act.
     */
    var menuWindow: MenuPopupWindow? = null
    var shareUtils: ShareDialog? = null
    private var editDialog: Dialog? = null
    private var managerAdapter: TeamManagerAdapter? = null
    /**
     * Crop output path set by cropImage. onCropResult passes it on to getToken for upload.
     */
    private var imagePath: String? = ""
    /**
     * Which image flow is running: 101 is gallery for the icon, 1 is camera for the icon, 102 is
     * gallery for the cover. cropImage, getToken and the team-36 response handler all read it.
     */
    private var pickType: Int? = 0
    /**
     * 用户的成员id，团队id
     */
    private var memberId: String? = ""
    /**
     * Read from the launching intent's "teamid" extra. It is sent with every server action and
     * passed to the child screens.
     */
    var teamid: String? = ""
    /**
     * Registers for EventBus here. onDestroy unregisters, so each created instance is registered
     * only once.
     */
    override fun init() {
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title_center).text = "团队管理"
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<ItemView>(R.id.join_request).setOnClickListener(this)
        findViewById<ItemView>(R.id.send_link).setOnClickListener(this)
        findViewById<ItemView>(R.id.team_name).setOnClickListener(this)
        findViewById<ItemView>(R.id.team_image).setOnClickListener(this)
        findViewById<ItemView>(R.id.team_coverimage).setOnClickListener(this)
        findViewById<ItemView>(R.id.team_manager_set).setOnClickListener(this)
        findViewById<TextView>(R.id.team_dissolve).setOnClickListener(this)
        findViewById<ItemView>(R.id.team_sub_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.team_sub_layout).setOnClickListener(this)
        findViewById<ItemView>(R.id.normal_manage).setOnClickListener(this)
        findViewById<ImageView>(R.id.show_swiper).setOnClickListener(this)


        // Puts the title 21dp from the left and the arrow 28dp from the right of each row, both
        // centered vertically.
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.join_request).getTitleText(),
            findViewById<ItemView>(R.id.join_request).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.send_link).getTitleText(),
            findViewById<ItemView>(R.id.send_link).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.team_name).getTitleText(),
            findViewById<ItemView>(R.id.team_name).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.team_sub_name).getTitleText(),
            findViewById<ItemView>(R.id.team_sub_name).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.team_image).getTitleText(),
            findViewById<ItemView>(R.id.team_image).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.team_coverimage).getTitleText(),
            findViewById<ItemView>(R.id.team_coverimage).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.team_manager_set).getTitleText(),
            findViewById<ItemView>(R.id.team_manager_set).getMoreiconImage()
        )
        alignTitleAndIcon(
            findViewById<ItemView>(R.id.normal_manage).getTitleText(),
            findViewById<ItemView>(R.id.normal_manage).getMoreiconImage()
        )
        // The same LayoutParams object makes both the icon and the cover image views 35dp squares.
        val params: RelativeLayout.LayoutParams =
            findViewById<ItemView>(R.id.team_coverimage).getContentImageView().layoutParams as RelativeLayout.LayoutParams
        params.width = DensityUtil.dip2px(this, 35f)
        params.height = DensityUtil.dip2px(this, 35f)
        findViewById<ItemView>(R.id.team_coverimage).getContentImageView().layoutParams = params
        findViewById<ItemView>(R.id.team_image).getContentImageView().layoutParams = params
        // Both ids come from intent extras and stay null if the extras are absent.
        teamid = intent?.getStringExtra("teamid")
        memberId = intent?.getStringExtra("memberid")
    }

    override fun initData() {
        // Created before the first fetch. The send_link row fills it with share data from
        // team32Info when tapped.
        shareUtils = ShareDialog(this, -1, this)
        managerAdapter = TeamManagerAdapter(this)
        findViewById<MyGridView>(R.id.grid_manager).adapter = managerAdapter
        // Position indexes into team32Info.userlist. That is the same list handed to the adapter,
        // so the blank entry added by handleData is the last cell.
        findViewById<MyGridView>(R.id.grid_manager).onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                val list: UserList? = team32Info?.userlist?.get(position)
                // Only an entry with an empty userid opens TeamMembersActivity with type 1. In
                // practice that is the appended blank cell, and tapping a real member does
                // nothing.
                if (StringUtils.isEmptyOrNull(list?.userid)) {
                    startActivity<TeamMembersActivity>("type" to 1)
                }
            }
        handleRequest()
    }

    /**
     * Result from TeamAbstractEditActivity. The "data" extra holds the saved intro. If it is
     * empty, the intro block is hidden, its text is cleared and the row arrow shows again.
     * Otherwise the text is shown and the arrow hidden. The toast appears in both cases whenever
     * result data is present.
     */
    private var onSubEditResult = fun(result: ActivityResult) {
        if (Activity.RESULT_OK == result.resultCode) {
            if (result.data != null) {
                val strResult: String? = result.data?.getStringExtra("data")
                if (StringUtils.isEmptyOrNull(strResult)) {
                    findViewById<ItemView>(R.id.team_sub_name).getMoreiconImage().visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.team_sub_layout).visibility = View.GONE
                    findViewById<TextView>(R.id.team_sub)
                        .setText(Editable.Factory.getInstance().newEditable(""))
                } else {
                    findViewById<ItemView>(R.id.team_sub_name).getMoreiconImage().visibility =
                        View.GONE
                    findViewById<TextView>(R.id.team_sub).text = strResult
                    findViewById<LinearLayout>(R.id.team_sub_layout).visibility = View.VISIBLE
                }
                ToastUtils.showToast("团队简介保存成功")
            }
        }
    }

    /**
     * Sends userid and teamid as the "team-32" action. Only status "0" moves on to handleData.
     * Otherwise the msg is toasted, and an empty body gets its own toast. It is called on start
     * and again on every RefreshEvent2.
     */
    fun handleRequest() {
        //团队信息的获取
        val memberObject = JSONObject()
        memberObject.put("userid", getUserid())
        memberObject.put("teamid", teamid)
        ServerApi.postSignedAction(
            "team-32",
            this,
            memberObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        team32Info = response?.let {
                            JsonParser.parser.fromJson(it, Team32Info::class.java)
                        }
                        if ("0" == team32Info?.getStatus()) {
                            handleData()
                        } else {
                            // A non-"0" status with a null msg shows a generic error toast.
                            ToastUtils.showToast(team32Info?.getMsg() ?: "出错了")
                        }
                    } else {
                        ToastUtils.showToast("数据返回为空")
                    }
                }

                override fun onError(msg: String?) {
                    ToastUtils.showToast("出错了")
                }
            })
    }

    /**
     * Renders team32Info into the views. Example: personnum 12 gives the title "团队管理(12人)".
     */
    fun handleData() {
        //团队人数
        findViewById<TextView>(R.id.tv_title_center).text =
            "团队管理(" + team32Info?.personnum + "人)"
        // Only the literal "0" turns the carousel off. Any other value, null included, shows it as
        // on.
        if ("0" == team32Info?.iscommend) {
            showSwiper = false
            findViewById<ImageView>(R.id.show_swiper).setImageResource(R.drawable.user_set_close)
        } else {
            showSwiper = true
            findViewById<ImageView>(R.id.show_swiper).setImageResource(R.drawable.user_set_open)
        }
        //权限设置只有管理员有
        if ("1" == team32Info?.role) {
            findViewById<ItemView>(R.id.team_manager_set).visibility = View.VISIBLE
            findViewById<TextView>(R.id.team_dissolve).visibility = View.VISIBLE
        } else {
            findViewById<ItemView>(R.id.team_manager_set).visibility = View.GONE
            findViewById<TextView>(R.id.team_dissolve).visibility = View.GONE
        }
        //末尾加一个没有userid的空项
        val userlist: MutableList<UserList>? = team32Info?.userlist
        // A blank entry with an empty userid is appended after the real members. Each fetch parses
        // a fresh list, so there is one blank entry per render. If there are no members, the grid
        // and its divider are hidden and nothing is appended.
        if (userlist != null && userlist.size > 0) {
            val adduser = UserList()
            adduser.userid = ""
            adduser.headurl = ""
            userlist.add(adduser)
            findViewById<MyGridView>(R.id.grid_manager).visibility = View.VISIBLE
            findViewById<View>(R.id.grid_manager_line).visibility = View.VISIBLE
            managerAdapter?.setData(userlist)
        } else {
            findViewById<MyGridView>(R.id.grid_manager).visibility = View.GONE
            findViewById<View>(R.id.grid_manager_line).visibility = View.GONE
        }
        val applynum = team32Info?.applynum
        // For example, applynum "3" shows "3个新加入请求". An empty value or "0" shows "暂无新加入请求".
        if (!StringUtils.isEmptyOrNull(applynum) && "0" != applynum) {
            findViewById<ItemView>(R.id.join_request).setContent(applynum + "个新加入请求")
        } else {
            findViewById<ItemView>(R.id.join_request).setContent("暂无新加入请求")
        }
        findViewById<ItemView>(R.id.team_name).setContent(team32Info?.teamname)
        val introduce = team32Info?.introduce
        // With an intro, its block is shown and the row arrow hidden. Without one, the block is
        // hidden and the arrow shown. onSubEditResult follows the same rule after an edit.
        if (!StringUtils.isEmptyOrNull(introduce)) {
            findViewById<LinearLayout>(R.id.team_sub_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.team_sub).text = introduce
            findViewById<ItemView>(R.id.team_sub_name).getMoreiconImage().visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.team_sub_layout).visibility = View.GONE
            findViewById<ItemView>(R.id.team_sub_name).getMoreiconImage().visibility = View.VISIBLE
        }
        // Both images load at 30dp by 30dp with 5dp corner rounding and fall back to
        // team_image_default.
        ImageLoader.loadRoundImage(
            team32Info?.logo,
            R.drawable.team_image_default,
            DensityUtil.dip2px(this, 5f),
            DensityUtil.dip2px(this, 30f),
            DensityUtil.dip2px(this, 30f),
            findViewById<ItemView>(R.id.team_image).getContentImageView()
        )
        ImageLoader.loadRoundImage(
            team32Info?.coverimg,
            R.drawable.team_image_default,
            DensityUtil.dip2px(this, 5f),
            DensityUtil.dip2px(this, 30f),
            DensityUtil.dip2px(this, 30f),
            findViewById<ItemView>(R.id.team_coverimage).getContentImageView()
        )
    }

    override fun onClick(v: View?) {
        // Taps that come too soon after the previous one are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        //快速点击判断
        when (v?.getId()) {
            R.id.rl_title_back -> {
                //返回按钮
                finish()
            }
            R.id.join_request -> {
                startActivity<TeamJoinRequestActivity>("teamid" to teamid)
            }
            R.id.send_link -> {
                // The share dialog gets the title, text, link and image from the last fetch and is
                // set to the "weixin" channel before it is shown.
                shareUtils?.setShareData(
                    team32Info?.sharetitle,
                    team32Info?.sharecontent,
                    team32Info?.shareurl,
                    team32Info?.shareimg
                )
                shareUtils?.setShareChannel("weixin")
                shareUtils?.showShareDialog()
            }
            R.id.team_name -> {
                //团队名称
                val view = findViewById<ItemView>(R.id.team_name)
                // Type 1 and group 0 are passed through to InputDialog unchanged. The confirm
                // handler below checks the value as a team name.
                showEditDialog(view, "团队名称", "请输入", 1, 0)
            }
            R.id.team_sub_name, R.id.team_sub_layout -> {
                //团队简介
                val intent = Intent()
                intent.setClass(this, TeamAbstractEditActivity::class.java)
                // Sends the intro text currently on screen so the editor opens with it. The result
                // comes back through onSubEditResult.
                intent.putExtra("content", findViewById<TextView>(R.id.team_sub).text.toString())
                intent.putExtra("teamid", teamid)
                ActivityLauncher.launch(this, intent, null, onSubEditResult)
            }
            R.id.team_image -> {
                //团队图标
                menuWindow = MenuPopupWindow(
                    R.layout.pop_upload_pic,
                    this,
                    uploadPicListener
                )
                if (menuWindow!!.isShowing) {
                    menuWindow?.dismiss()
                } else {
                    val inflate =
                        layoutInflater.inflate(R.layout.pop_upload_pic, null)
                    menuWindow?.showAtLocation(
                        inflate, Gravity.BOTTOM, 0, 0
                    )
                }
            }
            R.id.team_coverimage -> {
                //团队封面
                menuWindow = MenuPopupWindow(
                    R.layout.pop_team_choicecoverimg,
                    this,
                    coverPicListener
                )
                if (menuWindow!!.isShowing) {
                    menuWindow?.dismiss()
                } else {
                    val inflate =
                        layoutInflater.inflate(R.layout.pop_team_choicecoverimg, null)
                    menuWindow?.showAtLocation(
                        inflate, Gravity.BOTTOM, 0, 0
                    )
                }
            }
            R.id.team_manager_set -> {
                //权限设置
                startActivity<AdministratorSettingActivity>()
            }
            R.id.normal_manage -> {
                //普通成员管理
                startActivity<CommonManageActivity>("teamid" to teamid, "memberid" to memberId)
            }
            R.id.show_swiper -> {
                //是否显示轮播图
                if (showSwiper) {
                    showSwiper = false
                    findViewById<ImageView>(R.id.show_swiper)?.let {
                        it.setImageResource(R.drawable.user_set_close)
                    }
                    updateCommend("0")
                } else {
                    showSwiper = true
                    findViewById<ImageView>(R.id.show_swiper)?.let {
                        it.setImageResource(R.drawable.user_set_open)
                    }
                    updateCommend("1")
                }
            }
            R.id.team_dissolve -> {
                //解散团队
                val sumobile: String? = team32Info?.sumobile
                startActivity<DisbandageTeamActivity>("phone" to sumobile)
            }
        }
    }

    /**
     * @param result
     */
    private var onCoverChosenResult = fun(result: ActivityResult) {
        // Result from TeamChoiceCoverActivity. The chosen image comes in the "url" extra.
        if (Activity.RESULT_OK == result.resultCode) {
            if (result.data != null) {
                val url = result.data?.getStringExtra("url")
                var realTeamiconUrl = url
                var http = url?.startsWith("http")
                // A relative url gets the image base URL put in front. For example, "cover/a.png"
                // becomes base + "cover/a.png". A url starting with "http" is kept as it is.
                if (!http!!) {
                    var bdDomain = ApiConfig.getImageBaseUrl()
                    realTeamiconUrl = "$bdDomain$url"
                }
                // Saving the new cover into team32Info means the next cover chooser launch gets it
                // as "imageurl".
                team32Info?.coverimg = realTeamiconUrl
                ImageLoader.loadRoundImage(
                    realTeamiconUrl,
                    R.drawable.team_image_default,
                    DensityUtil.dip2px(this, 5f),
                    DensityUtil.dip2px(this, 30f),
                    DensityUtil.dip2px(this, 30f),
                    findViewById<ItemView>(R.id.team_coverimage).getContentImageView()
                )
                // Posts a type "2" event with the new cover so other subscribers can update. No
                // team-36 call is made on this path.
                val teamEventBus: TeamEditEvent = TeamEditEvent()
                teamEventBus.setType("2")
                teamEventBus.setCover(realTeamiconUrl)
                EventBus.getDefault().post(teamEventBus)
                ToastUtils.showToast("团队封面图保存成功")
            }
        }
    }

    /**
     * 展示编辑对话框
     *
     * @param view 显示内容的条目
     */
    private fun showEditDialog(view: ItemView, title: String?, hint: String?, type: Int, group: Int) {
        // The dialog is capped at 20 characters, which matches the length check in onConfirm.
        editDialog = inputDialog.showZhiboInputAdvDialog(this, title, view.getContent(), hint, type, group, 20)
        inputDialog.setEditDialogListener(object : InputDialog.OnEditDialogListener {
            override fun onConfirm(mDialog: Dialog, ed: EditText) {
                // Trims leading and trailing characters up to and including the space character
                // before checking. The checks run in order: empty, then longer than 20, then a
                // first character that StringUtils.startsWithAlnumChinese rejects. Each failing
                // check shows a toast and keeps the dialog open.
                val teamName = ed.text.toString().trim { it <= ' ' }
                if (StringUtils.isEmptyOrNull(teamName)) {
                    ToastUtils.showToast("团队名称不能为空")
                    return
                } else if (!StringUtils.isEmptyOrNull(teamName) && teamName.length > 20) {
                    ToastUtils.showToast("团队名称不能超过20个字")
                    return
                } else if (!StringUtils.startsWithAlnumChinese(teamName)) {
                    ToastUtils.showToast("团队名称不能以特殊字符开头")
                    return
                } else {
                    // The request is sent, and then the row shows the new name and the dialog
                    // closes at once. The row is updated before the server responds.
                    comfirmOperation(teamName, null, null)
                    if (!StringUtils.isEmptyOrNull(teamName)) {
                        view.setContent(teamName)
                    } else {
                        view.setContent("")
                    }
                    mDialog.dismiss()
                }
            }

            override fun onCancel(mDialog: Dialog) {
                mDialog.dismiss()
            }
        })
    }

    /**
     * @param teamName 团队名称
     * @param logo     团队图标
     * @param coverImg 团队封面
     */
    fun comfirmOperation(teamName: String?, logo: String?, coverImg: String?) {
        // On Android, JSONObject.put with a null value removes the key. So each call sends only
        // the fields that are not null: the name from the edit dialog, or one image URL from
        // getToken.
        val changeEditObject = JSONObject()
        changeEditObject.put("userid", getUserid())
        changeEditObject.put("teamid", teamid)
        changeEditObject.put("teamname", teamName)
        changeEditObject.put("logo", logo)
        changeEditObject.put("coverimg", coverImg)
        ServerApi.postSignedAction(
            "team-36",
            this,
            changeEditObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    try {
                        val jsonObject = JSONObject(response)
                        // Success needs a "status" of "0". Any other status shows "msg", or
                        // "修改失败~" if msg is absent. A body that cannot be parsed as JSON falls
                        // into the catch and shows "修改失败".
                        if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                            // A name change posts a type "1" TeamEditEvent with the new name.
                            if (!StringUtils.isEmptyOrNull(teamName)) {
                                val teamEventBus: TeamEditEvent = TeamEditEvent()
                                teamEventBus.setType("1")
                                teamEventBus.setName(teamName)
                                EventBus.getDefault().post(teamEventBus)
                                ToastUtils.showToast("团队名称保存成功")
                            }
                            if (!StringUtils.isEmptyOrNull(logo) || !StringUtils.isEmptyOrNull(coverImg)) {
                                // pickType is read when the response arrives, not when the request
                                // was sent. Values 101 and 1 refresh the icon view. Any other
                                // value refreshes the cover view and posts a type "2" event.
                                if (pickType != null && pickType == 101
                                    || pickType != null && pickType == 1
                                ) {
                                    ImageLoader.loadRoundImage(
                                        logo,
                                        R.drawable.team_image_default,
                                        DensityUtil.dip2px(this@TeamManageActivity, 5f),
                                        DensityUtil.dip2px(this@TeamManageActivity, 30f),
                                        DensityUtil.dip2px(this@TeamManageActivity, 30f),
                                        findViewById<ItemView>(R.id.team_image).getContentImageView()
                                    )
                                    ToastUtils.showToast("团队图标保存成功")
                                } else {
                                    ImageLoader.loadRoundImage(
                                        coverImg,
                                        R.drawable.team_image_default,
                                        DensityUtil.dip2px(this@TeamManageActivity, 5f),
                                        DensityUtil.dip2px(this@TeamManageActivity, 30f),
                                        DensityUtil.dip2px(this@TeamManageActivity, 30f),
                                        findViewById<ItemView>(R.id.team_coverimage).getContentImageView()
                                    )
                                    val teamEventBus: TeamEditEvent = TeamEditEvent()
                                    teamEventBus.setType("2")
                                    teamEventBus.setCover(coverImg)
                                    EventBus.getDefault().post(teamEventBus)
                                    ToastUtils.showToast("团队封面图保存成功")
                                }
                            }
                        } else {
                            val msg = if (jsonObject.has("msg")) {
                                jsonObject.getString("msg")
                            } else {
                                "修改失败~"
                            }
                            ToastUtils.showToast(msg)
                        }
                    } catch (e: Exception) {
                        ToastUtils.showToast("修改失败")
                    }
                }

                override fun onError(msg: String?) {
                    ToastUtils.showToast("修改失败")
                }
            })
    }

    /**
     * 收到OK事件时关闭页面
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishPage(event: ChangeBankEvent) {
        // Closes this screen when a ChangeBankEvent arrives whose result equals "OK", ignoring
        // case.
        if ("OK".equals(event.getResult(), ignoreCase = true)) {
            finish()
        }
    }

    /**
     * 收到刷新事件时重新获取团队信息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshEvent2) {
        // Fetches team-32 again, which re-renders every view through handleData.
        if (event.isRefresh()) {
            handleRequest()
        }
    }

    /**
     * 调整标题和右侧图标的布局
     *
     * @param title
     */
    private fun alignTitleAndIcon(title: View?, icon: View?) {
        // 调整title 位置
        var params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Each view gets its own new LayoutParams, so the title and the icon do not share margins
        // or rules.
        params.leftMargin = DensityUtil.dip2px(this, 21f)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        title?.layoutParams = params
        // 调整 + 图标
        params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.rightMargin = DensityUtil.dip2px(this, 28f)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        icon?.layoutParams = params
    }

    override fun requestGetData(flag: Int, url: String?) {

    }

    override fun requestFaile(flag: Int, msg: String?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates activity_teammanage through the base class's setupLayout.
        setupLayout(R.layout.activity_teammanage)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in init so this activity stops receiving events after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 团队图标弹窗的点击事件
     */
    private val uploadPicListener = View.OnClickListener { view ->
        menuWindow?.dismiss()
        // The popup is dismissed before the branch runs, whichever button was tapped.
        when (view.getId()) {
            R.id.dialog_mycard_pickPhoto -> {
                //从相册选择
                pickType = 101
                PictureSelectorHelper.helper.openGallery(this, 1, false, false, object :OnResultCallbackListener<LocalMedia>{
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (result?.isNotEmpty() == true){
                            val media = result[0]
                            val path = media.realPath.replace("file://".toRegex(), "")

                            val uri: Uri?
                            val imageFile = File(path)
                            // 检查SDK版本
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                    this@TeamManageActivity,
                                    "com.dalronia.saleshelper.FileProvider",
                                    imageFile
                                )
                                cropImage(uri)
                            } else {
                                uri = Uri.fromFile(imageFile)
                                cropImage(uri)
                            }
                        }
                    }

                    override fun onCancel() {}
                })
            }
            R.id.dialog_mycard_takePhoto -> {
                //拍摄
                PermissionHelper.requester.requestCamera(
                    this,
                    object : PermissionHelper.PermissionCallback2 {
                        override fun onResult(isPass: Boolean) {
                            if (isPass) {
                                startTakePhoto()
                            } else {
                                ToastUtils.showToast("请允许开启相机")
                            }
                        }
                    })
            }
        }
    }
    private val coverPicListener = View.OnClickListener { view ->
        if (menuWindow != null) {
            menuWindow?.dismiss()
        }

        when (view.getId()) {
            R.id.dialog_mycard_pickPhoto -> {
                // Value 102 gives the 75:26 crop and a cover upload.
                pickType = 102
                PictureSelectorHelper.helper.openGallery(this, 1, false, false, object :OnResultCallbackListener<LocalMedia>{
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        if (result?.isNotEmpty() == true){
                            val media = result[0]
                            val path = media.realPath.replace("file://".toRegex(), "")

                            val uri: Uri?
                            val file = File(path)
                            // 检查SDK版本
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                    this@TeamManageActivity,
                                    "com.dalronia.saleshelper.FileProvider",
                                    file
                                )
                                cropImage(uri)
                            } else {
                                uri = Uri.fromFile(file)
                                cropImage(uri)
                            }
                        }
                    }

                    override fun onCancel() {}
                })
            }
            R.id.dialog_mycard_takePhoto -> {
                // This popup's second button opens a cover chooser instead of the camera. The
                // result comes back through onCoverChosenResult.
                val intent = Intent()
                intent.setClass(this, TeamChoiceCoverActivity::class.java)
                intent.putExtra("imageurl", team32Info?.coverimg)
                intent.putExtra("teamid", teamid)
                ActivityLauncher.launch(this, intent, null, onCoverChosenResult)
            }
        }
    }

    /**
     * @param type
     */
    private fun updateCommend(type: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("userid", getUserid())
        jsonObject.put("teamid", teamid)
        jsonObject.put("memberid", memberId)
        // Sent with memberid as well as userid and teamid. The response is not read, so the toggle
        // shown stays as it was set on tap.
        jsonObject.put("iscommend", type)
        ServerApi.postSignedAction("team-67", this, jsonObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(response: String?) {

            }

            override fun onError(msg: String?) {

            }
        })
    }

    /**
     * 打开拍照界面
     */
    fun startTakePhoto() {
        // Marks the camera flow as an icon change: square crop, and the logo field in team-36.
        pickType = 1
        val picturesDir = store.getPicturesDirectory(this)
        val appCacheFolder = File(picturesDir)

        if (!appCacheFolder.exists()) {
            appCacheFolder.mkdirs()
        }
        // 保证照片唯一性
        val displayName = "osc_" + SimpleDateFormat(
            "yyyyMMddHHmmss",
            Locale.CHINA
        ).format(Date()) + ".jpg"
        cameraFile = File(picturesDir, displayName)
        // If creating the file fails, only a log is written. The camera still gets the URI.
        try {
            if (!cameraFile!!.exists()) {
                cameraFile?.createNewFile()
            }
        } catch (e: Exception) {
            Logger.log("makeFileError", e.message)
        }
        photoUri = Uri.fromFile(cameraFile)

        // 调用相机拍照
        try {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            //对目标应用临时授权该Uri所代表的文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, the camera gets a FileProvider content URI with read and write
                // grants. Below N, it gets the plain file URI in photoUri.
                captureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        this,
                        "com.dalronia.saleshelper.FileProvider",
                        cameraFile!!
                    )
                )
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            }
            ActivityLauncher.launch(this, captureIntent, null, onCameraResult)
        } catch (e: Exception) {
            ToastUtils.showToast("选择图片出错")
        }
    }

    /**
     * @函数功能: 照相的结果处理
     */
    private var onCameraResult = fun(result: ActivityResult) {
        // A canceled capture stops here and does nothing else.
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        //调用系统裁剪
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The same file the camera wrote to is handed to the crop step, as a content URI or a
            // file URI depending on the Android version.
            cropImage(
                (FileProvider.getUriForFile(
                    this,
                    "com.dalronia.saleshelper.FileProvider",
                    cameraFile!!
                ))!!
            )
        } else {
            cropImage(photoUri!!)
        }
    }
    private var onCropResult= fun(result: ActivityResult){
        // Only a confirmed crop goes on to upload. The file is at imagePath, which cropImage set.
        if (Activity.RESULT_OK != result.resultCode) {
            return
        }
        //上传裁剪后的图片
        getToken(imagePath)
    }
    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private fun cropImage(uri: Uri) {
        try {
            // QiniuUploader chooses the output file. The same path is used for EXTRA_OUTPUT and
            // later for the upload.
            imagePath = QiniuUploader.getCropOutputPath(
                this@TeamManageActivity,
                uri
            )
            // 设置裁剪
            val intent = Intent("com.android.camera.action.CROP")
            var outUri = Uri.fromFile(File(imagePath!!))
            // 检查SDK版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val imageFile = File(imagePath!!)
                outUri = FileProvider.getUriForFile(
                    this@TeamManageActivity,
                    "com.dalronia.saleshelper.FileProvider",
                    imageFile
                )
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
                intent.putExtra("noFaceDetection", false)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                outUri = Uri.fromFile(File(imagePath!!))
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
            }
            intent.setDataAndType(uri, "image/*")
            //开启裁剪
            intent.putExtra("crop", true)

            //设置矩形的比例
            if (pickType != null && pickType == 102) {
                intent.putExtra("aspectX", 75)
                intent.putExtra("aspectY", 26)
                intent.putExtra("outputX", 750)
                intent.putExtra("outputY", 260)
            } else {
                // On devices whose manufacturer is exactly "HUAWEI", aspect extras 9998 and 9999
                // are sent instead of 1 and 1.
                if ("HUAWEI" == Build.MANUFACTURER) {
                    //适配华为
                    intent.putExtra("aspectX", 9998)
                    intent.putExtra("aspectY", 9999)
                } else {
                    intent.putExtra("aspectX", 1)
                    intent.putExtra("aspectY", 1)
                }
                intent.putExtra("outputX", 150)
                intent.putExtra("outputY", 150)
            }
            intent.putExtra("scale", true)
            intent.putExtra("scaleUpIfNeeded", true)

            // Every activity that can handle the crop intent is granted read and write access to
            // the output URI, so the one the user picks can write the result.
            val resInfoList: List<ResolveInfo> =
                packageManager!!.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName: String = resolveInfo.activityInfo.packageName
                grantUriPermission(
                    packageName, outUri, (Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
            intent.resolveActivity(packageManager!!)
            // Any exception from building or launching the crop is caught and ignored here, so
            // nothing else happens on failure.
            ActivityLauncher.launch(this, intent, null, onCropResult)
        } catch (e: Exception) {
        }
    }

    /**
     * 上传图片并保存到团队信息
     *
     * @param path
     */
    fun getToken(path: String?) {
        // Shows a loading dialog. Both upload callbacks close it.
        showLoadingDialog()
        // The extension is taken from the first "." in the path onward. For example, "/x/crop.jpg"
        // gives ".jpg".
        val type = path?.substring(path.indexOf("."))
        val bd_userID: String
        // Only pickType 101 goes to the "teamicon/" folder. Any other value, including camera 1
        // and cover 102, goes to "teambg/".
        bd_userID = if (pickType == 101) {
            "teamicon/"
        } else {
            "teambg/"
        }
        val dataF: String = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
        // Builds the storage key. Example: "v2/teamicon/<yyyyMMdd>/<uuid><millis>.jpg".
        var daTime: String = bd_userID + dataF + "/" + UUID.randomUUID() + System.currentTimeMillis()
        daTime += type
        daTime = "v2/$daTime"
        QiniuUploader.upload(this, "4", false, 0, "image", path!!, daTime, 0, 0,
            object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    val r: UploadResult? =
                        JsonParser.parser.fromJson(response, UploadResult::class.java)
                    cancelLoadingDialog()
                    // A response that parses to null is reported as an upload failure.
                    if (r == null) {
                        ToastUtils.showToast("上传图片出错，请重新选择并上传")
                        return
                    } else {
                        val url: String? = r.getUrl()
                        //上传到我的服务器
                        if (pickType != null && pickType == 101
                            || pickType != null && pickType == 1
                        ) {
                            //logo
                            comfirmOperation(null, url, null)
                        } else {
                            //封面图
                            comfirmOperation(null, null, url)
                        }
                    }
                }

                override fun onError(msg: String?) {
                    cancelLoadingDialog()
                    ToastUtils.showToast("上传图片出错，请重新选择并上传")
                }
            })
    }
}
