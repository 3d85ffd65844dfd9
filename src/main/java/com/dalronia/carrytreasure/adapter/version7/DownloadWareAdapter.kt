/*
 * Lists coursewares with a button that saves a courseware or, once saved, opens it. A row with
 * ifSaved "Y" opens its coursewareUrl in BBWebActivity. Any other row posts the adapter's wareId
 * to the server, and a successful reply marks the first ware saved with the returned URL and
 * rebinds, so the same button then opens it.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version7.WareModel
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.JsonParser
import unnamed.IntentKeys
import unnamed.ServerApi
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.StringUtils

class DownloadWareAdapter(context:Context?,wareId:String?):RecyclerView.Adapter<DownloadWareAdapter.MyHolder>() {
    var context = context
    var wareId:String?= wareId
    var wares:MutableList<WareModel>?=null

    companion object {
        /**
         * 点击保存或者查看课件
         */
        private fun handleSaveClick(info: WareModel, adapter: DownloadWareAdapter, v: View) {
            // Only a saved row's info is used. The request path ignores info and uses the
            // adapter's wareId.
            if("Y"==info.ifSaved){
                // A null context makes the safe call skip opening the page.
                adapter.context?.startActivity<BBWebActivity>(
                    "title" to "h5page",
                    "url" to info.coursewareUrl
                )
            }else{
                adapter.requestCoursewareUrl()
            }
        }
    }
    fun addWare(info:WareModel){
        // The list is created lazily on the first add, so getItemCount reports 0 until then.
        if(wares==null)
            wares = ArrayList()
        wares?.add(info)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if(wares==null)
            0
        else
            wares!!.size
    }

    override fun onBindViewHolder(holder: DownloadWareAdapter.MyHolder, position: Int) {
        // Binding only happens when getItemCount is above 0, so wares is set here.
        val info = wares!![position]
        holder.itemView.findViewById<TextView>(R.id.tv_ware_name).text = info.title
        holder.itemView.findViewById<TextView>(R.id.tv_ware_num).text = "数量：${info.courseNum}"
        // The label and colors are set in both branches, so a recycled holder never keeps the
        // other state.
        if("Y"==info.ifSaved){
            holder.itemView.findViewById<BorderTextView>(R.id.btv_save).text = "查看课件"
            holder.itemView.findViewById<BorderTextView>(R.id.btv_save).setContentColorResource("#ffffff")
            holder.itemView.findViewById<BorderTextView>(R.id.btv_save).setTextColor(Color.parseColor("#ff662f"))
        }else{
            holder.itemView.findViewById<BorderTextView>(R.id.btv_save).text = "一键保存"
            holder.itemView.findViewById<BorderTextView>(R.id.btv_save).setContentColorResource("#ff6435")
            holder.itemView.findViewById<BorderTextView>(R.id.btv_save).setTextColor(Color.parseColor("#ffffff"))
        }
        holder.itemView.findViewById<BorderTextView>(R.id.btv_save).setOnClickListener { handleSaveClick(info,this@DownloadWareAdapter, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadWareAdapter.MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_dowanloadware, parent, false)
        return MyHolder(view)
    }

    /**
     * 请求保存课件，成功后记录课件地址
     */
    fun requestCoursewareUrl(){
        // The body is a JSON object holding wareId under KEY_ID, posted signed to "coursenew-13".
        val jsonObject = JsonParser.createJsonObject()
        jsonObject.put(IntentKeys.KEY_ID, wareId)
        ServerApi.postSignedData("coursenew-13", context, jsonObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(data: String?) {
                // Empty data and transport failure both show the same generic error toast.
                if(StringUtils.isEmptyOrNull(data)){
                    ToastUtils.show("出错了~")
                    return
                }
                val model = JsonParser.fromJson(data, WareModel::class.java)
                // A null model, for example from unparseable data, shows an error toast.
                if(model == null){
                    ToastUtils.show("出错了~")
                    return
                }
                // A reply that is not a success shows its msg when present, and otherwise shows
                // nothing.
                if(model?.isSuccess()!!){
                    markWareSaved(model.coursewareUrl)
                }else{
                    model.msg?.let { ToastUtils.show(it) }
                }
            }
            override fun onFailure(data: String?) {
                ToastUtils.show("出错了~")
            }
        });
    }
    fun markWareSaved(coursewareUrl: String?) {
        // The first ware is updated whichever row was clicked, so at least one ware must exist.
        // Storing the URL lets the next click open it.
        val model = wares!![0]
        model.ifSaved = "Y"
        model.coursewareUrl = coursewareUrl
        notifyDataSetChanged()
    }
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
}
