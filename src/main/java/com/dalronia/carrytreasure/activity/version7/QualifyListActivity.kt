/*
 * Lists training levels for one area and lets the user switch areas through a pop-up at the bottom
 * of the screen. onCreate wires the refreshable list and the pop-up, registers with EventBus and
 * calls initData. initData posts areaType and fills the adapter, area label and title from the
 * QualifyListModel reply. The selectable areas are fetched only when needed, by initArea, and kept
 * in areaList. areaId is shared state: both the reply's trainArea and a pop-up choice write it,
 * and the next pop-up and refresh read it.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version7.QualifyListAdapter
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.bean.version7.QualifyListModel
import com.dalronia.carrytreasure.view.QualifyAreaPopWindow
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_qualifylist.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.PaySuccessEvent
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class QualifyListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the last successful list reply; its trainArea and levelList drive the header and the
     * adapter.
     */
    var listModel : QualifyListModel?=null
    var adapter: QualifyListAdapter? = null
    /**
     * Comes from the intent extra and is sent by initData. Choosing an area resets it to 0 before
     * the list is reloaded.
     */
    var areaType : Int? = 0
    /**
     * Stays null until an initArea call succeeds. While it is null or empty, tapping the area
     * label fetches the list instead of opening the pop-up directly.
     */
    var areaList : List<QualifyArea>? =null
    /**
     * Holds the msg of the area reply, which is handed to the pop-up together with the list.
     */
    var areaMessage : String? = ""
    /**
     * Holds the current area, used to preselect the pop-up entry and sent by requestTrainData.
     */
    var areaId: Int = 0
    var areaPopWindow: QualifyAreaPopWindow? = null
    //添加计划、返回详情或评分后刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addSchedule(event: RefreshEvent2) {
        // Any other action is ignored, including the "chooseArea" event this screen posts itself.
        if ("addschedule" == event.action || "backtodetail" == event.action
            || "addscore" == event.action) {
            initData()
        }
    }

    //购买资格后标记对应等级已有培训权限
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buyQualify(event: PaySuccessEvent) {
        if ("qualifybuy" == event.action) {
            // Only the first level whose levelId matches is updated. The whole list is then handed
            // back to the adapter so the change is shown.
            val datas = adapter?.getData()
            for (i in datas!!.indices) {
                if (event.levelId == datas[i].levelId) {
                    datas[i].trainRights=true
                    break
                }
            }
            adapter?.setData(datas)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qualifylist)
        areaType = intent?.getIntExtra("areaType",0)
        btn_back.setOnClickListener(this)
        tv_qualify_area.setOnClickListener(this)
        title_tv.text = ""
        EventBus.getDefault().register(this)
        swipelayout?.isRefreshing = false
        swipelayout?.setColorSchemeResources(R.color.textColor)
        adapter = QualifyListAdapter(this)
        val linearLayoutManager = LinearLayoutManager(this)
        RecyclerViewBinder.bind(linearLayoutManager, xrecycleview, adapter)
        xrecycleview?.setLoadingMoreEnabled(false)
        xrecycleview?.initDefaults()
        xrecycleview?.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Pull-to-refresh is enabled only while the first laid-out child's decorated top
                // is exactly 0. Swiping down in the middle of the list therefore scrolls instead
                // of refreshing.
                when(val layoutManager = recyclerView.layoutManager){
                    is LinearLayoutManager ->{
                        val firstChildView: View = recyclerView.getChildAt(0)
                        val top = layoutManager.getDecoratedTop(firstChildView)
                        swipelayout?.isEnabled = top == 0
                    }

                }
            }
        })
        xrecycleview?.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                parent.getChildAdapterPosition(view)
            }
        })
        swipelayout?.setOnRefreshListener { onRefresh() }
        cl_qualify_area.visibility = View.VISIBLE
        areaPopWindow = QualifyAreaPopWindow(this,object : OnItemClickListener{
            override fun onItemClick(position: Int, data: Any) {
            val qualifyArea = data as QualifyArea
                // An area whose ifOpen is 1 only toasts its tipMsg. The current selection, label
                // and list stay as they were.
                if (qualifyArea.ifOpen ==1) {
                    ToastUtils.showToast(qualifyArea.tipMsg!!)
                    return
                }
                // Resets areaType so that the reload triggered through requestTrainData sends 0
                // rather than the value from the intent.
                areaType = 0
                areaPopWindow?.dismiss()
                areaId = qualifyArea.areaId
                requestTrainData()
                // The chosen area is cached and announced as JSON so other screens can follow it
                // before the list reload that follows the save's answer.
                AppCacheStore.saveUserQualifyArea(qualifyArea.areaId)
                tv_qualify_area.text = qualifyArea.areaName
                val event2 = RefreshEvent2(true, "chooseArea")
                event2.data = JsonParser.toJson(qualifyArea)
                EventBus.getDefault().post(event2)
                xrecycleview?.reset()

            }
        })
        multiStateView?.viewState = 3
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun requestTrainData() {
        val params = JsonParser.createParams()
        // Sends the areaId field, so the field must hold the new area before this call, as the
        // pop-up handler ensures.
        params.put("areaId",areaId)
        // Tells the server which area was chosen; the list is reloaded only once it has answered,
        // as the list comes for the area the server keeps.
        ServerApi.postSignedData("train-03",this,params.toString(),object : ResponseCallback{
            override fun onSuccess(result: String?) {
                initData()
            }

            override fun onFailure(result: String?) {
                initData()
            }
        })
    }

    fun initArea(ifshow:Boolean, aId:Int?) {
        // Returns without any request when userid is empty.
        if (StringUtils.isEmptyOrNull(userid)) return
        val params = JsonParser.createParams()
        // With ifshow true, as from showAreaPopWindow, a successful reply opens the pop-up
        // preselecting aId. onRefresh passes false so the cache is refreshed without opening the
        // pop-up.
        ServerApi.postSignedData("train-02",this,params.toString(),object : ResponseCallback{
            override fun onSuccess(result: String?) {
                // Cancels the loading dialog that showAreaPopWindow opens before calling here. An
                // empty result leaves the cached areas unchanged.
                cancelLoadingDialog()
                when {
                    StringUtils.isEmptyOrNull(result) -> {
                    }
                    else -> {
                        JsonParser.parseResult(result, Array<QualifyArea>::class.java).let {
                            when (it.isSuccess()) {
                                true -> {
                                    areaMessage = it.msg
                                    areaList = it.data?.toList()
                                    if (ifshow){
                                        show(aId)
                                    }
                                }
                                else -> {
                                    // return@let leaves the block without a toast when msg is
                                    // null.
                                    ToastUtils.showToast(it.msg ?: return@let)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(result: String?) {
                cancelLoadingDialog()
            }
        })
    }

    fun initData() {
        val params = JsonParser.createParams()
        params.put("areaType",areaType)
        ServerApi.postSignedData("train-01",this,params.toString(),object : ResponseCallback{
            override fun onSuccess(result: String?) {
                swipelayout?.isRefreshing = false
                multiStateView?.viewState = 0
                when {
                    StringUtils.isEmptyOrNull(result) -> {
                        setErrorPage()
                    }
                    else -> {
                        JsonParser.parseResult(result, QualifyListModel::class.java).let {
                            when (it.isSuccess()) {
                                true -> {
                                    listModel = it.data
                                    // A trainArea in the reply overwrites areaId, the cached area
                                    // and the label, so the area the server reports replaces
                                    // whatever was shown before.
                                    if(listModel?.trainArea!=null){
                                    val area = listModel?.trainArea!!
                                        areaId = area.areaId
                                        AppCacheStore.saveUserQualifyArea(area.areaId)
                                        tv_qualify_area.text = area.areaName
                                    }
                                    title_tv.text = listModel?.title
                                    // A null or empty levelList only sets the state view to 2; the
                                    // rows already in the adapter are left as they are.
                                    if (listModel?.levelList==null || listModel?.levelList?.isEmpty() == true){
                                        multiStateView?.viewState = 2
                                    }
                                    else {
                                        adapter?.setData(listModel?.levelList?.toMutableList())
                                    }
                                }
                                else -> {
                                    it.msg?.let { ToastUtils.showToast(it) }
                                    setErrorPage()
                                }
                            }
                        }
                    }
                }
            }

             override fun onFailure(result: String?) {
                 swipelayout?.isRefreshing = false
                 multiStateView?.viewState = 0
                 setErrorPage()
            }
        })
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        when(v?.id){
            R.id.btn_back->{
                finish()
            }
            R.id.tv_qualify_area->{
                showAreaPopWindow(areaId)
            }
        }
    }

    fun show(aId: Int?){
        areaPopWindow?.setData(areaList, aId, areaMessage)
        // Toggles the pop-up: a call while it is showing dismisses it instead of reopening it. The
        // data is updated first in either case.
        if (areaPopWindow?.isShowing == true) {
            areaPopWindow?.dismiss()
        } else {
            val root = LayoutInflater.from(this).inflate(R.layout.pop_qualify_area, null)
            areaPopWindow?.showAtLocation(root, Gravity.BOTTOM, 0, 0)
        }
    }

    fun showAreaPopWindow(aid: Int?) {
        // Opens the pop-up straight away from the cache when it has entries. Otherwise it shows a
        // loading dialog, and initArea opens the pop-up once the areas arrive.
        if (areaList!=null && areaList?.isNotEmpty() == true){
            show(aid)
        }
        else{
            showLoadingDialog()
            initArea(true,aid)
        }
    }

    fun setErrorPage(){
        // The retry lambda restores the state used while loading and reloads the list with the
        // current areaType.
        ViewUtils.showError(multiStateView) {
            multiStateView.viewState = 3
            initData()
        }
    }

    private fun onRefresh() {
        // Resets the list view, reloads the levels and refreshes the area cache for the current
        // areaId without opening the pop-up.
        xrecycleview?.reset()
        initData()
        initArea(false,areaId)
    }
}
