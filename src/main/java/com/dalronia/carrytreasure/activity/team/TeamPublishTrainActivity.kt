/*
 * Builds and publishes a team training from three inputs: a name typed into an input dialog, a set
 * of lessons and a set of executing members. Lessons arrive in two ways: as an activity result
 * from the library picker, or through onNewIntent from the course-choice screen. Members also
 * arrive in two ways: as an activity result, or as a TeamMemberEvent on EventBus. The selections
 * live in lessonlist, memberlist, allmember and the title row's content. Publishing checks all
 * three, then posts one JSON payload, with isLoading blocking repeat submits. EventBus is
 * registered in init and unregistered in onDestroy, and leaving with unsaved input asks for
 * confirmation.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.view.ItemView
import com.dalronia.saleshelper.R
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ActivityLauncher
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.LogUtil
import unnamed.MenuPopupWindow
import unnamed.ConfirmPopup
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamMemberEvent

/**
 * Registers itself as the click listener of the back area, the three rows and the publish button,
 * so all of those taps go through onClick.
 */
class TeamPublishTrainActivity : MyBaseActivity(), View.OnClickListener{
    /**
     * A new popup is built on every tap of the lesson row; its two options are handled by
     * onPopupClick.
     */
    var menuWindow: MenuPopupWindow? = null
    private var nameInputDialog: Dialog? = null
    /**
     * Filled from the launching intent in init and sent both in the publish payload and to every
     * picker screen.
     */
    var teamid = ""
    /**
     * Either replaced wholesale by the library picker's result or cleared down to a single lesson
     * by onNewIntent; only each lesson's id is sent when publishing.
     */
    var lessonlist: MutableList<LessonInfo>? = ArrayList()//课程列表
    /**
     * Each node's type, groupid and memberid become one object in the published memberlist array.
     */
    var memberlist: MutableList<NodeInfo>? = ArrayList()//人员列表
    /**
     * Holds "Y" or "N": set from the picker's boolean isall extra, reset to "N" by
     * TeamMemberEvent, and sent as the allmember field.
     */
    var allmember: String? = "N"
    /**
     * True while a publish request is pending; both response callbacks clear it.
     */
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_train_class)
    }

    //成员选择页返回选好成员
    private val onTrainPeopleResult: (ActivityResult) -> Unit = {
        if (it.resultCode == RESULT_OK && it.data != null){
            val intent = it.data
            val extras = intent?.extras
            val trainPeopleList = extras?.getStringArrayList("data")
            val isAllmember = it.data?.getBooleanExtra("isall", false)
            val peoplelist = trainPeopleList as? MutableList<NodeInfo>
            var peoplenum = ""
            // A non-empty result replaces the whole selection, it is never merged with the
            // previous one.
            if (peoplelist != null && peoplelist.size > 0){
                memberlist?.clear()
                // A node whose membernum is set and not "0" adds that number; any other node
                // counts as one person. For example, a group with membernum "5" plus one person
                // with null membernum gives 6, so the row reads 共6人.
                var allnum = 0
                for (item in peoplelist) {
                    val membernum = item.membernum
                    if (!StringUtils.isEmptyOrNull(membernum) && "0" != membernum){
                        // toInt throws NumberFormatException if membernum is not numeric.
                        allnum += membernum!!.toInt()
                    } else {
                        allnum += 1
                    }
                }
                peoplenum = "共$allnum"+"人"
                memberlist?.addAll(peoplelist)
            } else {
                // An empty result clears the selection and restores the row's prompt text.
                memberlist?.clear()
                peoplenum = "去添加"
            }
            findViewById<ItemView>(R.id.item_train_people).setContent(peoplenum)
            // The !! cannot fail here, because the data intent is non-null and getBooleanExtra
            // falls back to false.
            allmember = if (isAllmember!!) "Y" else "N"
        }
    }

    //课程选择页返回选好的课程
    private val onTrainClassResult: (ActivityResult) -> Unit = { activityResult ->
        if (activityResult.resultCode == RESULT_OK && activityResult.data != null){
            val intent = activityResult.data
            val extras = intent?.extras
            val trainClassList = extras?.getStringArrayList("data")
            val lessonlist = trainClassList as? MutableList<LessonInfo>
            // An empty or missing result leaves the previous lessons untouched, unlike the member
            // result, which clears them.
            if (lessonlist != null && lessonlist.size > 0){
                // Points the field at the returned list itself, and the row shows only the first
                // lesson's name.
                this.lessonlist = lessonlist
                findViewById<ItemView>(R.id.item_train_class).setContent(this.lessonlist?.get(0)?.lessonname)
            }
        }
    }

    //接收新的intent
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The !! throws if the new intent is null.
        if (intent?.hasExtra(IntentKeys.LESSON_INFO)!!) {
            // Replaces the selection with exactly one lesson; courselist!! throws if the extra is
            // not a LessonInfo.
            val courselist = intent.getSerializableExtra(IntentKeys.LESSON_INFO) as? LessonInfo
            lessonlist?.clear()
            lessonlist?.add(courselist!!)
            findViewById<ItemView>(R.id.item_train_class).setContent(courselist?.lessonname)
        }
    }

    //接收eventbus中的成员列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getData(event: TeamMemberEvent) {
        val memberlist = event.memberList
        var peoplenum = ""
        // Unlike the activity-result path, this path counts list entries and does not sum
        // membernum, so a group node counts as one.
        if (memberlist != null && memberlist.size != 0){
            this.memberlist?.clear()
            peoplenum = "共"+memberlist.size.toString()+"人"
            this.memberlist?.addAll(memberlist)
        } else {
            this.memberlist?.clear()
            peoplenum = "去添加"
        }
        findViewById<ItemView>(R.id.item_train_people).setContent(peoplenum)
        // Members arriving this way are always treated as an explicit list, never as the whole
        // team.
        allmember = "N"
    }

    override fun initData() {
    }

    override fun init() {
        // The !! throws if the screen was started without a teamid extra.
        teamid = intent?.getStringExtra("teamid")!!
        findViewById<TextView>(R.id.tv_title_center).text = "发布培训"
        // This must run before any TeamMemberEvent is posted, or getData never receives it;
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
        findViewById<ItemView>(R.id.item_train_title).setHint("请输入")
        findViewById<ItemView>(R.id.item_train_title).setHintColor(ContextCompat.getColor(
            this,
            R.color.defaultText
        ))
        findViewById<ItemView>(R.id.item_train_class).setHint("去选择")
        findViewById<ItemView>(R.id.item_train_class).setHintColor(ContextCompat.getColor(
            this,
            R.color.defaultText
        ))
        findViewById<ItemView>(R.id.item_train_people).setHint("去添加")
        findViewById<ItemView>(R.id.item_train_people).setHintColor(ContextCompat.getColor(
            this,
            R.color.defaultText
        ))
        // Gives all three rows the same title, arrow and divider placement.
        styleItemRows(
            findViewById<ItemView>(R.id.item_train_title).titleText,
            findViewById<ItemView>(R.id.item_train_title).moreiconImage,
            findViewById<ItemView>(R.id.item_train_title).line
        )
        styleItemRows(
            findViewById<ItemView>(R.id.item_train_class).titleText,
            findViewById<ItemView>(R.id.item_train_class).moreiconImage,
            findViewById<ItemView>(R.id.item_train_class).line
        )
        styleItemRows(
            findViewById<ItemView>(R.id.item_train_people).titleText,
            findViewById<ItemView>(R.id.item_train_people).moreiconImage,
            findViewById<ItemView>(R.id.item_train_people).line
        )
        findViewById<RelativeLayout>(R.id.rl_title_back).setOnClickListener(this)
        findViewById<ItemView>(R.id.item_train_title).setOnClickListener(this)
        findViewById<ItemView>(R.id.item_train_class).setOnClickListener(this)
        findViewById<ItemView>(R.id.item_train_people).setOnClickListener(this)
        // The shared title-bar button is reused here as the publish button.
        findViewById<TextView>(R.id.tv_revoke_class).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_revoke_class).text = "发布"
        findViewById<TextView>(R.id.tv_revoke_class).setBackgroundResource(R.drawable.team_createcourse)
        findViewById<TextView>(R.id.tv_revoke_class).visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // Taps that come too soon after the previous one are dropped for all of these views.
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.rl_title_back -> {
                val trainName = findViewById<ItemView>(R.id.item_train_title)
                // Closes at once only when the name is empty and both lists are empty; otherwise
                // it asks first, the same rule onBackPressed applies.
                if (StringUtils.isEmptyOrNull(trainName?.content) && lessonlist?.size!! <= 0 && memberlist?.size!! <= 0){
                    finish()
                } else {
                    ConfirmPopup().show(this, "确定放弃本次发布？", "", true, "确定", true, "取消", object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                }
            }
            R.id.item_train_title -> { //输入培训名称
                val trainName = findViewById<ItemView>(R.id.item_train_title)
                showInputDialog(trainName, "培训名称", "请输入", 1, 0)
            }
            R.id.item_train_class ->{ //选择培训课程
                // The popup offers two lesson sources: the library picker (a result) or the
                // course-choice screen (onNewIntent).
                menuWindow = MenuPopupWindow(R.layout.pop_team_publishtrain,this, popupClickListener)
                if (menuWindow!!.isShowing) {
                    menuWindow?.dismiss()
                } else {
                    // The freshly inflated view is used only as the parent for showAtLocation.
                    val v = layoutInflater.inflate(R.layout.pop_team_publishtrain, null)
                    menuWindow?.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.item_train_people ->{ //去添加执行成员
                // With members already chosen, opens the confirmation screen with the current list
                // and upstep "publish" and waits for no result. With none chosen, opens the
                // selection screen for a result, passing the current list and the allmember flag.
                if (memberlist?.size!! > 0){
                    AnkoInternals.internalStartActivity(
                        this,
                        TeamAddExcuteMemberConfirmActivity::class.java,
                        arrayOf(
                            "teamid" to teamid,
                            "memberid" to intent?.getStringExtra("memberid"),
                            "memberlist" to memberlist,
                            "upstep" to "publish"
                        )
                    )
                } else {
                    val intent = Intent()
                    intent.setClass(this, TeamAddExcuteMemberActivity::class.java)
                    intent.putExtra("teamid", teamid)
                    intent.putExtra("memberid", getIntent()?.getStringExtra("memberid"))
                    intent.putExtra("datalist", memberlist as Serializable)
                    intent.putExtra("isall", allmember)
                    ActivityLauncher.startForResult(this, intent, null, onTrainPeopleResult)
                }
            }
            R.id.tv_revoke_class -> { //发布
                // Checks run in this order: name, then lessons, then members. The first one that
                // fails shows its message and stops the publish.
                if (StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.item_train_title).content)){
                    LogUtil.showMessage("培训名称不能为空")
                    return
                }
                if (lessonlist?.size == 0){
                    LogUtil.showMessage("您还未选择培训课程")
                    return
                }
                if (memberlist?.size == 0){
                    LogUtil.showMessage("您还未添加执行成员")
                    return
                }
                publishTrain()
            }
            else -> {
            }
        }
    }

    /**
     * 发布培训
     */
    fun publishTrain(){
        // The flag is set before the request and cleared in both callbacks, so taps while a
        // request is pending do nothing.
        if (isLoading) return
        isLoading = true
        val paramObject = JSONObject()
        paramObject.put("userid", getUserid())
        paramObject.put("trainname", findViewById<ItemView>(R.id.item_train_title).content)
        paramObject.put("teamid", teamid)
        // With two members selected this builds an array of two objects, each holding type,
        // groupid and memberid.
        val nodelist = JSONArray()
        if (memberlist?.size!! > 0){
            for (nodeInfo in memberlist!!) {
                val nodeObject = JSONObject()
                nodeObject.put("type", nodeInfo.type)
                nodeObject.put("groupid", nodeInfo.groupid)
                nodeObject.put("memberid", nodeInfo.memberid)
                nodelist.put(nodeObject)
            }
        }
        // Only lesson ids are sent, not names or other lesson fields.
        val lessonidlist = JSONArray()
        if (lessonlist?.size!! > 0){
            for (lessonInfo in lessonlist!!) {
                lessonidlist.put(lessonInfo.lessonid)
            }
        }
        paramObject.put("memberlist", nodelist)
        paramObject.put("lessonidlist", lessonidlist)
        paramObject.put("allmember", allmember)
        // The whole payload goes as one JSON string to the signed action "team-06".
        ServerApi.postSignedAction("team-06", this, paramObject.toString(), object : ResponseCallback {
            override fun onSuccess(jsonStr: String?) {
                isLoading = false
                // An empty reply counts as failure; since isLoading is already false, the user can
                // publish again.
                if (StringUtils.isEmptyOrNull(jsonStr)) {
                    LogUtil.showMessage("培训课程发布失败，请重新发布")
                    return
                }
                val `object` = JSONObject(jsonStr)
                // Only status "0" counts as success. Any other status shows the server's msg if
                // present, otherwise the generic failure text.
                if (`object`.has("status") && "0" == `object`.getString("status")) {
                    LogUtil.showMessage("培训课程发布成功")
                    // Other screens listening for RefreshEvent2 are notified before this screen
                    // closes.
                    EventBus.getDefault().post(RefreshEvent2(true))
                    finish()
                } else {
                    if (`object`.has("msg")) {
                        LogUtil.showMessage(`object`.getString("msg"))
                    } else {
                        LogUtil.showMessage("培训课程发布失败，请重新发布")
                    }
                }
            }

            // A failure only re-enables publishing; no message is shown here.
            override fun onFailure(string: String?) {
                isLoading = false
            }
        })
    }

    //培训名称输入框的回调
    private class TrainNameInputListener constructor(private val itemView: ItemView) : DialogManager.OnEditDialogListener {
        override fun onCancel(dialog: Dialog) {
            dialog.dismiss()
        }

        /**
         * Trims characters up to and including space, so "  安全培训 " becomes "安全培训". An empty name
         * or one over 20 characters shows a message and leaves the dialog open; a valid name is
         * written to the row and the dialog is dismissed.
         */
        override fun onConfirm(dialog: Dialog, ed: EditText) {
            var trainName = ed.text.toString()
            trainName = trainName.trim { it <= ' ' }
            if (StringUtils.isEmptyOrNull(trainName)) {
                LogUtil.showMessage("培训名称不能为空")
                return
            } else if (!StringUtils.isEmptyOrNull(trainName)) {
                if (trainName.length > 20) {
                    LogUtil.showMessage("培训名称不能超过20个字")
                    return
                }
            }
            // At this point trainName is always non-empty, so the row always gets the trimmed
            // name.
            if (!StringUtils.isEmptyOrNull(trainName)) {
                itemView.setContent(trainName)
            } else {
                itemView.setContent("")
            }
            dialog.dismiss()
        }
    }

    //点击弹出框事件
    private val popupClickListener = View.OnClickListener { onPopupClick(it) }

    private fun onPopupClick(v: View) {
        // The popup is dismissed first, whichever option was tapped.
        menuWindow?.dismiss()
        when (v.id) {
            // The library picker receives the current lessons so it can show them as chosen; its
            // result comes back through onTrainClassResult.
            R.id.dialog_mycard_pickPhoto ->{ //从培训库挑选
                val intent = Intent()
                intent.setClass(this, TeamPublishTrainChoiceActivity::class.java)
                intent.putExtra("teamid", teamid)
                intent.putExtra("datalist", lessonlist as Serializable)
                ActivityLauncher.startForResult(this, intent, null, onTrainClassResult)
            }
            // Started without a result callback; a lesson chosen there comes back only through
            // onNewIntent, as a LessonInfo under IntentKeys.LESSON_INFO.
            R.id.dialog_mycard_takePhoto ->{ //跳转到课程选择页
                ArrayList<LessonInfo>()
                AnkoInternals.internalStartActivity(
                    this,
                    TeamChoiceCourseActivity::class.java,
                    arrayOf(
                        IntentKeys.TEAM_ID to teamid,
                        IntentKeys.ACTION_TYPE to "publish"
                    )
                )
            }
            else -> {
            }
        }
    }

   //显示输入框的内容
    fun showInputDialog(
        itemView: ItemView,
        title: String,
        hint: String,
        mode: Int,
        type: Int
    ) {
        // 显示编辑提示的对话框
        nameInputDialog = DialogManager.getInstance().showZhiboLimitInputDialog(
            this,
            title,
            itemView.content,
            hint, mode, type, 20
        )
        // The listener is set on the DialogManager singleton after the dialog is shown, and it
        // writes the confirmed name into the given row.
        DialogManager.getInstance().setEditDialogListener(TrainNameInputListener(itemView))
    }

    override fun requestGetData(requestCode: Int, result: String?) {
    }

    override fun requestFaile(value: Int, msg: String?) {
    }

    /**
     * Replaces each row's layout params. The title sits 27dp from the left, vertically centered.
     * The trailing icon is right-aligned with a 15dp margin. The divider is a 0.5dp line across
     * the full width, inset 15dp on each side, at the bottom. A null view is simply skipped.
     */
    fun styleItemRows(
        titleView: android.view.View?,
        trailingView: android.view.View?,
        dividerView: android.view.View?
    ) {
        val titleParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.leftMargin = DensityUtil.dp2px(this, 27f)
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL)
        titleView?.layoutParams = titleParams

        val trailingParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        trailingParams.rightMargin = DensityUtil.dp2px(this, 15f)
        trailingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        trailingParams.addRule(RelativeLayout.CENTER_VERTICAL)
        trailingView?.layoutParams = trailingParams

        val dividerParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 0.5f))
        dividerParams.leftMargin = DensityUtil.dp2px(this, 15f)
        dividerParams.rightMargin = DensityUtil.dp2px(this, 15f)
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        dividerView?.layoutParams = dividerParams
    }


    /**
     * Uses the same emptiness rule as the back area. With nothing entered, normal back handling
     * runs; otherwise the user must confirm giving up the publish.
     */
    override fun onBackPressed() {
        if (StringUtils.isEmptyOrNull(findViewById<ItemView>(R.id.item_train_title)?.content) && lessonlist?.size!! <= 0 && memberlist?.size!! <= 0)
            super.onBackPressed()
        else {
            ConfirmPopup().show(this, "确定放弃本次发布？", "", true, "确定", true, "取消", object : ConfirmPopup.ConfirmCallback {
                override fun onConfirm() {
                    finish()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in init, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
