/*
 * Runs a screen that creates or edits a training lesson, made of a name plus an ordered list of
 * courses shown in a RecyclerView. initData reads the launch extras and picks a mode: an empty
 * lessonId means create, otherwise the lesson is fetched from the server and fills the title and
 * list. Course picks come back from TeamChoiceCourseActivity through onNewIntent, which replaces
 * the adapter data. The bottom button checks the name and list, then submitLesson posts them with
 * each course's adapter index as its order. Every request carries a code that requestGetData and
 * requestFaile switch on, and isLoading stops a second submit while one is in flight.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.MyBaseActivity
import com.dalronia.carrytreasure.adapter.team.TeamTrainCreateAdapter
import com.dalronia.carrytreasure.bean.team.LessonInfo
import com.dalronia.carrytreasure.bean.team.TeamCourse
import com.dalronia.carrytreasure.listener.ItemTouchHelperCallback
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_train_create.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.ConfirmPopup
import unnamed.DateUtil
import unnamed.DialogHelper
import unnamed.HintPopupWindow
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.ListUtils
import unnamed.NetworkUtils
import unnamed.RefreshEvent2
import unnamed.PageActionEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * Receives clicks for its own views through onClick and list-item clicks through onItemClick,
 * which offers to remove a course.
 */
class TeamTrainLessonCreateActivity : MyBaseActivity(), ItemClickListener {

    private var teamId:String? = null
    private var lessonId:String? = null
    private var lessonName:String? = null
    private var mode:String? = null
    /**
     * Set only by submitLesson and cleared on every exit from request (no network, success,
     * failure), so a later submit works again after any outcome.
     */
    var isLoading = false
    private var courseAdapter:TeamTrainCreateAdapter? = null
    private var itemTouchCallback: ItemTouchHelperCallback? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    private var nameDialog: Dialog? = null
    private var popupWindow:HintPopupWindow? = null
    /**
     * Request codes pass through request to the callbacks so the shared handlers know which call
     * answered.
     */
    private val createCode = 6000
    private val reservedCode = 6001
    private val fetchCode = 6002
    private val editCode = 6003

    override fun init() {
        recycler_view_train?.layoutManager = LinearLayoutManager(this)
        courseAdapter = TeamTrainCreateAdapter(this)
        recycler_view_train?.adapter = courseAdapter
        // The callback wraps the adapter, so touch gestures change the adapter's own list, and
        // that list's order is what submitLesson sends.
        itemTouchCallback = ItemTouchHelperCallback(courseAdapter, false, true)
        // 创建并设置ItemTouchHelper
        itemTouchHelper = ItemTouchHelper(itemTouchCallback!!)
        itemTouchHelper?.attachToRecyclerView(recycler_view_train)
        rl_title_back?.setOnClickListener(this)
        item_train_create_title?.setOnClickListener(this)
        item_train_create_class?.setOnClickListener(this)
        tv_list_bottom?.setOnClickListener(this)
    }

    override fun initData() {
        teamId = intent?.getStringExtra(IntentKeys.TEAM_ID)
        lessonId = intent?.getStringExtra(IntentKeys.LESSON_ID)
        lessonName = intent?.getStringExtra(IntentKeys.LESSON_NAME)
        mode = intent?.getStringExtra(IntentKeys.ACTION_TYPE)
        // Publish mode prefills a generated name: the fixed prefix plus the current time as
        // yyyyMMddHHmmss, a 14-digit suffix.
        if("publish" == mode){
            lessonName = "培训课程${DateUtil.formatTime(System.currentTimeMillis(),"yyyyMMddHHmmss")}"
            item_train_create_title?.setContent(lessonName)
        }
        // A preselected course list is used only when the extra is present and ListUtils accepts
        // it as a MutableList; anything else becomes null and nothing is preloaded.
        val list = if(intent?.hasExtra(IntentKeys.LIST)!!){
            val listGet = intent?.getSerializableExtra(IntentKeys.LIST)
            if(ListUtils.isMutableList(listGet)){
                listGet as MutableList<TeamCourse>
            }else{
                null
            }
        }else{
            null
        }
        // Create mode shows the preloaded list if it is non-empty; edit mode ignores that list and
        // loads the lesson from the server instead.
        if(StringUtils.isEmptyOrNull(lessonId)){
            tv_title_center?.text = "创建培训课程"
            tv_list_bottom?.text = "完成"
            if(list != null && list.size>0){
                courseAdapter?.setData(list)
                updateNoticeHeader(list.size)
            }
        }else{
            tv_title_center?.text = "编辑培训课程"
            tv_list_bottom?.text = "保存"
            item_train_create_title?.setContent(lessonName)
            loadLessonDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout(R.layout.activity_train_create)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without a LIST extra the fallback is an empty list, which the size check below skips. An
        // empty selection therefore leaves the current courses in place rather than clearing them.
        val list = if(intent?.hasExtra(IntentKeys.LIST)!!){
            val listGet = intent.getSerializableExtra(IntentKeys.LIST)
            if(ListUtils.isMutableList(listGet)){
                listGet as MutableList<TeamCourse>
            }else{
                null
            }
        }else{
            val listAdd = mutableListOf<TeamCourse>()
            listAdd
        }
        if(list != null && list.size>0){
            courseAdapter?.setData(list)
            updateNoticeHeader(list.size)
        }
    }

    /**
     * The page closes straight away only when there is no name and no course. In publish mode the
     * name is always prefilled, so leaving always asks first.
     */
    private fun exitPage(){
        KeyboardUtils.hideKeyboard(this)
        if(StringUtils.isEmptyOrNull(lessonName)&&(courseAdapter?.getData()!!.size <= 0)){
            finish()
        }else{
            //弹窗提醒退出
            ConfirmPopup().showExitDialog(this)
        }
    }

    /**
     * Sets isLoading before building the body, so a repeated tap returns at once until the request
     * finishes.
     */
    private fun submitLesson(){
        if(isLoading){
            return
        }
        isLoading = true
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.TEAM_ID,teamId)
        jsonObject.put(IntentKeys.USER_ID,getUserid())
        jsonObject.put(IntentKeys.LESSON_NAME,lessonName)
        val jsonArray = JSONArray()
        // Order is the zero-based adapter index as a string. For three courses the orders are "0",
        // "1" and "2", so any reordering on screen carries into the payload.
        for(x in 0 until (courseAdapter?.getData()!!.size)){
            val tmpJson = JSONObject()
            val teamCourse = courseAdapter?.getData()?.get(x)
            tmpJson.put(IntentKeys.TYPE,teamCourse?.type)
            tmpJson.put(IntentKeys.COURSE_ID,teamCourse?.courseid)
            tmpJson.put(IntentKeys.ORDER,x.toString())
            jsonArray.put(tmpJson)
        }
        jsonObject.put(IntentKeys.LIST,jsonArray)
        // Create and edit send the same body to different endpoints. Edit also adds LESSON_ID and
        // answers with editCode.
        if(StringUtils.isEmptyOrNull(lessonId)){
            request("team-07",createCode,jsonObject.toString())
        }else{
            jsonObject.put(IntentKeys.LESSON_ID,lessonId)
            request("team-12",editCode,jsonObject.toString())
        }
    }

    /**
     * Moves the state view away from content before the fetch. Content state 0 is restored only by
     * a successful fetchCode response.
     */
    private fun loadLessonDetail(){
        val jsonObject = JSONObject()
        jsonObject.put(IntentKeys.LESSON_ID,lessonId)
        jsonObject.put(IntentKeys.USER_ID,getUserid())
        multiStateView?.viewState = 3
        request("team-11",fetchCode,jsonObject.toString())
    }

    /**
     * Shows the header notice and the "modify" hint when courses exist, and hides the notice with
     * the "choose" hint when the count is 0.
     */
    private fun updateNoticeHeader(size:Int){
        if(size>0){
            ll_head_notice?.visibility = View.VISIBLE
            item_train_create_class?.setHint("修改课程")
        }else{
            ll_head_notice?.visibility = View.GONE
            item_train_create_class?.setHint("去选择")
        }
    }

    override fun onClick(v: View?) {
        // A too-quick repeat tap is dropped before any view id is checked.
        if(ClickUtils.isFastClick()){
            return
        }
        when(v?.id){
            R.id.rl_title_back->{
                exitPage()
            }
            R.id.item_train_create_title->{
                // The dialog opens with the title's current text. The confirm listener is
                // registered on dialogHelper right after the dialog is shown.
                nameDialog = dialogHelper.showZhiboInputAdvDialog(this,"课程名称",item_train_create_title?.getContent(),"请输入",1,0,20)
                dialogHelper.setEditDialogListener(object : DialogHelper.OnEditDialogListener {
                    override fun onCancel(dialog: Dialog) {
                        //取消
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: Dialog, ed: EditText) {
                        //确定
                        lessonName = ed.text.toString().trim{it <= ' '}
                        if(!StringUtils.isEmptyOrNull(lessonName)){
                            item_train_create_title?.setContent(lessonName)
                        }else{
                            item_train_create_title?.setContent("")
                        }
                        dialog.dismiss()
                    }

                })
            }
            R.id.item_train_create_class->{
                // Hands the current course list to the chooser, and the chosen list returns
                // through onNewIntent.
                startActivity<TeamChoiceCourseActivity>(IntentKeys.LIST to courseAdapter?.getData())
            }
            R.id.tv_list_bottom->{
                // Checks run in a fixed order: name first, then a non-empty list, then
                // isSubmitBlocked; only when all pass is submitLesson called.
                if(StringUtils.isEmptyOrNull(lessonName)){
                    ToastUtils.show("课程名称不能为空")
                }else {
                    val listEmpty = courseAdapter?.getData()?.isEmpty()
                    if(listEmpty == true){
                        ToastUtils.show("请选择课程")
                    }else{
                        if(!IntentKeys.isSubmitBlocked()){
                            //提交创建
                            submitLesson()
                        }
                    }
                }
            }
        }
    }

    /**
     * With no network, isLoading is cleared so a later submit can run, and only the detail fetch
     * switches to the error view with retry.
     */
    fun request(type: String, code: Int, option: String) {
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show("当前无网络")
            isLoading = false
            if (code == fetchCode) {
                ViewUtils.showError(multiStateView) { v -> retryLoad(v) }
            }
            return
        }
        ServerApi.postRequest(type, this, option, object : ResponseCallback {
            override fun onSuccess(s: String?) {
                isLoading = false
                requestGetData(code, s)
            }

            override fun onFailure(s: String?) {
                isLoading = false
                requestFaile(code, s)
            }
        })
    }

    /**
     * A reply counts as success only when STATUS is present and equals "0". Any other reply takes
     * the message branch below.
     */
    override fun requestGetData(i: Int, s: String?) {
        try{
            if (!StringUtils.isWhitespace(s)) {
                val jsonObject = JSONObject(s)
                if (jsonObject.has(IntentKeys.STATUS) && ("0" == jsonObject.getString(IntentKeys.STATUS))) {
                    when(i){
                        createCode->{
                            //新增课程成功
                            ToastUtils.show("课程创建成功")
                            // In publish mode the new lesson's id and name go to
                            // TeamPublishTrainActivity. CLEAR_TOP together with SINGLE_TOP reuses
                            // an instance already in the task, which then gets the extras through
                            // onNewIntent.
                            if ("publish" == mode) {
                                val intent = Intent(this, TeamPublishTrainActivity::class.java)
                                if (jsonObject.has(IntentKeys.LESSON_ID)) {
                                    val lessonInfo = LessonInfo()
                                    lessonInfo.lessonid = jsonObject.getString(IntentKeys.LESSON_ID)
                                    lessonInfo.lessonname = jsonObject.getString(IntentKeys.LESSON_NAME)
                                    intent.putExtra(IntentKeys.LESSON_INFO, lessonInfo)
                                }
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                intent.putExtra("memberid", "")
                                startActivity(intent)
                            }else{
                                // Outside publish mode the result goes out as EventBus events for
                                // other screens to refresh, and this page then finishes in either
                                // case.
                                EventBus.getDefault().post(PageActionEvent("lesson", "update"))
                                EventBus.getDefault().post(RefreshEvent2(true))
                            }
                            finish()
                        }
                        editCode->{
                            ToastUtils.show("课程编辑成功")
                            EventBus.getDefault().post(PageActionEvent("lesson", "update"))
                            finish()
                        }
                        fetchCode->{
                            // The fetched name replaces lessonName, so exitPage and the
                            // bottom-button check use the server's value.
                            lessonName = jsonObject.getString(IntentKeys.LESSON_NAME)
                            item_train_create_title?.setContent(lessonName)
                            if(jsonObject.has(IntentKeys.LIST)){
                                val list = JsonParser.parseList(jsonObject.getString(IntentKeys.LIST), TeamCourse::class.java)
                                courseAdapter?.setData(list!!)
                                // The header updates from the parsed list's size, with 0 as the
                                // fallback when that size is null.
                                updateNoticeHeader(list?.size ?: mutableListOf<TeamCourse>().size)
                            }
                            multiStateView?.viewState = 0
                        }
                    }
                } else {
                    // A blank server message falls back to a generic text. Edit and fetch failures
                    // show it, while a create failure always shows its own fixed text.
                    val msg = if(StringUtils.isEmptyOrNull(jsonObject.getString(IntentKeys.MSG))){
                        "请求数据失败"
                    }else{
                        jsonObject.getString(IntentKeys.MSG)
                    }
                    when(i){
                        createCode->{
                            ToastUtils.show("课程创建失败，请重新创建")
                        }
                        editCode->{
                            ToastUtils.show(msg)
                        }
                        fetchCode->{
                            ToastUtils.show(msg)
                            // After a failed fetch status the state view gets a retry listener
                            // that runs loadLessonDetail again.
                            ViewUtils.setRetryListener(multiStateView) { v -> retryLoad(v) }
                        }
                    }
                }
            }
        }catch (e:Exception){}
    }

    /**
     * The tapped view is not used; every retry simply repeats the detail fetch.
     */
    private fun retryLoad(view:View?){
        loadLessonDetail()
    }


    /**
     * The back key takes the same path as the title-bar back button, so unsaved input is confirmed
     * before leaving.
     */
    override fun onBackPressed() {
        exitPage()
    }

    /**
     * Every transport failure gets the same toast whatever the request code; a failed fetch also
     * shows the error view, which retries on a tap.
     */
    override fun requestFaile(i: Int, s: String?) {
        ToastUtils.show("服务器异常")
        if (i == fetchCode) {
            ViewUtils.showError(multiStateView) { v -> retryLoad(v) }
        }
    }

    //删除操作
    override fun onItemClick(position: Int, data: Any, view: View) {
        // Only one removal prompt can be open at a time; taps while it shows are ignored.
        if(popupWindow != null && popupWindow!!.isShowing()){
            return
        }
        popupWindow = ConfirmPopup().showConfirmPopup(this,"是否移除该课程？","",true,"确定",true,"取消",object : ConfirmPopup.ConfirmCallback{
            override fun onConfirm() {
                // Removes the item at the position captured when tapped, then sets the header from
                // the remaining item count, so removing the last course hides the notice.
                courseAdapter?.removeItem(position)
                updateNoticeHeader(courseAdapter?.itemCount!!)
            }
        })
    }
}
