/*
 * Shows the course materials for one course, fetched once when the view is created. onCreateView
 * inflates the layout and then calls initViews. initViews reads the course id, sets up a recycler
 * with refresh and load-more turned off, shows the loading state and calls loadWares. A status of
 * "0" is success: a course count of 0 shows an empty view, otherwise the whole model goes to the
 * adapter. Every failure shows an error view whose retry runs loadWares again.
 */
package com.dalronia.carrytreasure.fragment.version7

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.adapter.version7.DownloadWareAdapter
import com.dalronia.carrytreasure.bean.version7.WareModel
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.fragment_courselist.view.*
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class DownloadWareFragment : Fragment() {
    private var rootView: View? = null
    var adapter: DownloadWareAdapter? = null
    var courseId:String? = ""
    private fun initViews(){
        // Read under COURSE_ROOM_ID, then given to the adapter and sent as the COURSE_ID
        // parameter.
        courseId = arguments?.getString(IntentKeys.COURSE_ROOM_ID)
        rootView?.xrecycleview?.layoutManager = LinearLayoutManager(activity)
        rootView?.xrecycleview?.setBackgroundColor(Color.parseColor("#ffffff"))
        rootView?.xrecycleview?.setPullRefreshEnabled(true)
        rootView?.xrecycleview?.initLoadMore()
        rootView?.xrecycleview?.setLoadingMoreEnabled(false)
        rootView?.xrecycleview?.setPullRefreshEnabled(false)
        // With both refresh and load-more disabled, the list shows only what a single request
        // returns.
        rootView?.xrecycleview?.setRefreshing(false)
        adapter = DownloadWareAdapter(activity, courseId)
        rootView?.xrecycleview?.setAdapter(adapter)
        // 3：加载中
        rootView?.multiStateView?.setViewState(3)
        loadWares()
    }
    private fun loadWares() {
        val map = JsonParser.createParams()
        map.put(IntentKeys.COURSE_ID, courseId)
        ServerApi.postSignedData("coursenew-12", activity, map.toString(), object  : ResponseCallback{
            override fun onSuccess(response: String?) {
                // 0：显示内容
                rootView?.multiStateView?.setViewState(0)
                if(StringUtils.isEmptyOrNull(response)){
                    ToastUtils.showToast("出错了~")
                    showError()
                    return
                }
                val wareModel = JsonParser.fromJson(response, WareModel::class.java)
                if (wareModel?.status == "0"){
                    // A null courseNum is not treated as empty, so the model is still passed to
                    // addWare.
                    if (wareModel.courseNum != null && wareModel.courseNum == 0){
                        showEmpty()
                    }else{
                        adapter?.addWare(wareModel)
                    }
                }else{
                    showError()
                    wareModel?.msg?.let { ToastUtils.showToast(it) }
                }
            }

            override fun onFailure(response: String?) {
                ToastUtils.showToast("出错了~")
                showError()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_courselist, container, false)
        // Must run after rootView is assigned, because initViews reaches every view through
        // rootView.
        initViews()
        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun showEmpty(){
        ViewUtils.showEmptyView(rootView?.multiStateView, "本节课程暂无课件", Color.parseColor("#666666"), R.mipmap.iv_ware_empty)
    }
    private fun showError(){
        // Retry shows loading again and repeats the same request for the same courseId.
        ViewUtils.showErrorView(rootView?.multiStateView) {
            rootView?.multiStateView?.setViewState(3)
            loadWares()
        }
    }
}
