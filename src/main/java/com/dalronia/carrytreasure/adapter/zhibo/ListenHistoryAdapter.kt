/*
 * Shows a RecyclerView list of listening-history entries (BuyInfo) with listening progress, a
 * highlight on the playing entry, a refund badge and a multi-select delete mode, and sends a
 * signed server request to delete the selected entries. Items arrive through setItems or addItems,
 * and both flag the entry whose littleid matches the cached playing id as playing;
 * updatePlayingState resets that flag later. Delete mode lives in each item's showDelete and
 * choiceDelete flags, which setShowDeleteAll, the row's delete area and clearChoices change.
 * deleteSelected collects the chosen ids, brackets the request with "startdelete" and "enddelete"
 * EventBus posts, and on success calls onDeleteSuccess, which leaves delete mode and notifies the
 * DeleteListener.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.PlayingEvent
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.ToastUtils
import unnamed.formatFloat
import unnamed.isEmptyOrNull

/**
 * context is used to inflate rows, resolve colors, convert dp and start activities, and
 * deleteSelected casts it to ListenerHistoryActivity, so the adapter must be created with that
 * activity for deletion to work.
 */
class ListenHistoryAdapter constructor(var context: Context, var type: String?):RecyclerView.Adapter<ListenHistoryAdapter.MyHolder>() {
    var teamTrain: TeamTrainBean? = null
    /**
     * Only assigned in onBindViewHolder from the cache, and sent as "userid" in the delete
     * request, so it holds whatever the last bind read.
     */
    var userId = ""
    var listener:DeleteListener? = null
    /**
     * setItems stores the caller's list reference itself, so later changes the caller makes to
     * that list show up here after the next notify.
     */
    var buyInfos: MutableList<BuyInfo>? = mutableListOf()
    /**
     * Holds the littleids of the current delete request; it is cleared again after a successful
     * response.
     */
    var deleteIds: MutableList<String>? = mutableListOf()

    fun setDeleteListener(listener:DeleteListener){
        this.listener = listener
        notifyDataSetChanged()
    }

    fun getItems(): MutableList<BuyInfo>? {
        return buyInfos
    }

    fun setItems(buyInfolist:MutableList<BuyInfo>){
        // The prefixes are stripped so the id compares with a bare littleid, e.g. "courseid:123"
        // becomes "123" and "livecourseid:45" becomes "45"; "livecourseid:" must go first, or
        // "livecourseid:45" would become "live45".
        var curID = AppCacheStore.getPlayingId().replace("livecourseid:","").replace("courseid:","")
        buyInfos = buyInfolist
        // Only sets flags to true and only when the cache reports audio playing for the raw id;
        // entries keep any isPlaying value they arrived with.
        if (!TextUtils.isEmpty(curID) && AppCacheStore.isAudioPlaying(AppCacheStore.getPlayingId())) {
            buyInfos?.forEach{
                if (it.littleid == curID){
                    it.isPlaying = true
                }
            }
        }
        notifyDataSetChanged()
    }

    fun updatePlayingState(curID: String?, isPlaying: Boolean) {
        val adjustedID = curID?.replace("livecourseid:", "")?.replace("courseid:", "")

        // Every item is reassigned, so the previous playing entry is cleared; with isPlaying
        // false, all entries end up not playing.
        buyInfos!!.forEachIndexed { index, buyInfo ->
            buyInfo.isPlaying = (buyInfo.littleid == adjustedID) && isPlaying
        }
        notifyDataSetChanged()
    }

    fun addItems(buyInfolist:MutableList<BuyInfo>){
        var curID = AppCacheStore.getPlayingId().replace("livecourseid:","").replace("courseid:","")
        // The whole list, old and new entries alike, is rescanned for the playing id after
        // appending.
        buyInfos?.addAll(buyInfolist)
        if (!TextUtils.isEmpty(curID) && AppCacheStore.isAudioPlaying(AppCacheStore.getPlayingId())) {
            buyInfos?.forEach{
                if (it.littleid == curID){
                    it.isPlaying = true
                }
            }
        }
        notifyDataSetChanged()
    }

    class MyHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * A null list counts as zero rows.
         */
        return buyInfos?.size?:0
    }

    fun setShowDeleteAll(setAll:Boolean){
        // Turning delete mode on or off applies to every row at once; selections (choiceDelete)
        // are left as they are.
        buyInfos?.forEach {
            it.showDelete = setAll
        }
        notifyDataSetChanged()
    }

    fun clearChoices(){
        buyInfos?.forEach {
            it.choiceDelete = false
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        userId = AppCacheStore.getUserId()
        val buyInfo = buyInfos?.get(position)
        holder.itemView.findViewById<TextView>(R.id.listen_title).text = buyInfo?.bigtitle
        holder.itemView.findViewById<TextView>(R.id.tv_coursetitle).text = buyInfo?.littletitle
        // speed is parsed as a fraction: 0 hides the label, 1 or more shows the finished text, and
        // anything between is shown as a percentage, e.g. "0.456" gives 45.6 before formatFloat
        // formats it.
        if(buyInfo?.speed?.toFloat() == 0.0f){
            holder.itemView.findViewById<TextView>(R.id.tv_ratio).visibility = View.GONE
        }else {
            if (buyInfo?.speed?.toFloat()!! >= 1.0f) {
                holder.itemView.findViewById<TextView>(R.id.tv_ratio).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_ratio).text = "已听完"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_ratio).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_ratio).text = "已听${(buyInfo.speed?.toFloat()!! * 100).formatFloat()}%"
            }
        }
        //是否显示删除
        val deleteRl = holder.itemView.findViewById<RelativeLayout>(R.id.collect_delete)
        if(buyInfo.showDelete){
            deleteRl?.visibility = View.VISIBLE
        }else{
            deleteRl?.visibility = View.GONE
        }
        //是否选中
        val chooseImg = holder.itemView.findViewById<ImageView>(R.id.choose_img)
        if(buyInfo.choiceDelete){
            chooseImg?.setImageResource(R.drawable.product_sex_sel)
        }else{
            chooseImg?.setImageResource(R.drawable.product_sex_nor)
        }
        //删除点击
        deleteRl?.setOnClickListener {
            // Toggles the selection of this row's item and redraws the whole list.
            onDeleteToggle(position)
        }
        //设置小课标题颜色
        val littleText:TextView? = holder.itemView.findViewById<TextView>(R.id.tv_coursetitle)
        // The playing entry's subtitle is colored differently from the rest.
        if (buyInfo.isPlaying){
            littleText?.setTextColor(ContextCompat.getColor(context, R.color.color_FF8B00))
        }else{
            littleText?.setTextColor(ContextCompat.getColor(context, R.color.light_black))
        }
        //设置已听时间
        val bfzType = holder.itemView.findViewById<TextView>(R.id.tv_coursetime)
        if (bfzType != null) {
            // lastlistentime is read as a Long and formatted by DateUtil.
            bfzType.text = DateUtil.formatTime(buyInfos?.get(position)?.lastlistentime?.toLong())
        }
        // The dp values 5 and 73 are converted to pixels for the current screen density before the
        // image is loaded.
        ImageLoader.loadRoundImage(buyInfo.listimg,R.drawable.gift_comp_default_img, DensityUtil.dip2px(context, 5f),
            DensityUtil.dip2px(context, 73f),DensityUtil.dip2px(context, 73f),holder.itemView.findViewById<ImageView>(R.id.listen_pic))
        val backMoney = holder.itemView.findViewById<TextView>(R.id.back_money)
        // The badge shows only when refund is exactly "Y".
        if ("Y" == buyInfo.refund) {
            backMoney?.visibility = View.VISIBLE
        } else {
            backMoney?.visibility = View.GONE
        }
        // Tapping a row opens its course unless the row is in delete mode.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_content).setOnClickListener {
            onItemClick(buyInfo)
        }
        // onItemLongClick returns false, so long presses are not consumed.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_content).setOnLongClickListener { onItemLongClick(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(View.inflate(context,R.layout.item_history,null))
    }

    private fun onDeleteToggle(position:Int){
        // Flips the item's selection; the row image follows on the rebind.
        buyInfos?.get(position)?.choiceDelete = !(buyInfos?.get(position)?.choiceDelete!!)
        notifyDataSetChanged()
    }
    fun deleteSelected(){
        // Only selected items with a non-empty littleid are sent.
        val needDeals =
            buyInfos!!.filter { !it.littleid.isEmptyOrNull() && it.choiceDelete }
        deleteIds?.clear()
        needDeals.forEach {
            // deleteIds is rebuilt from the current selection on each call, so ids left from an
            // earlier attempt are not sent again.
            deleteIds?.add(it.littleid!!)
        }
        // With ids to delete the request is sent; otherwise the end signals are posted at once and
        // delete mode is left.
        if(deleteIds?.isEmpty() != true) {
            (context as ListenerHistoryActivity).setRefreshing(true)
            EventBus.getDefault().post("startdelete")
            val jsonObject = org.json.JSONObject();
            jsonObject.put("userid", userId);
            val jsonArray = org.json.JSONArray();
            deleteIds!!.forEach {
                jsonArray.put(it);
                // The raw cached playing id is compared without the prefix stripping used in
                // setItems, and a match posts a PlayingEvent carrying that id.
                val curID = AppCacheStore.getPlayingId()
                if (curID == it) {
                    val event = PlayingEvent()
                    event.setId(it)
                    EventBus.getDefault().post(event)
                }
            }
            jsonObject.put("liveuidlist", jsonArray);
            // The body looks like {"userid": ..., "liveuidlist": [ids]}.
            ServerApi.postSignedAction(
                "livenew-59",
                context,
                jsonObject.toString(),
                object : ResponseCallback {
                    override fun onSuccess(result: String?) {
                        // Success and failure both post "enddelete" and stop refreshing, so each
                        // "startdelete" is matched.
                        EventBus.getDefault().post("enddelete")
                        (context as ListenerHistoryActivity).setRefreshing(false)
                        if (!result.isEmptyOrNull()) {
                            val info = org.json.JSONObject(result)
                            // A status of "0" counts as success; otherwise a server message is
                            // shown if present, and with neither nothing is shown.
                            if (info.has("status") && "0" == info.getString("status")) {
                                ToastUtils.showToast("删除成功")
                                deleteIds?.clear()
                                onDeleteSuccess()
                            } else if (info.has("msg")) {
                                ToastUtils.showToast(info.getString("msg"))
                            }
                        }
                    }

                    override fun onFailure(error: String?) {
                        EventBus.getDefault().post("enddelete")
                        (context as ListenerHistoryActivity).setRefreshing(false)
                    }
                })
        }else{
            EventBus.getDefault().post("enddelete")
            (context as ListenerHistoryActivity).setRefreshing(false)
            setShowDeleteAll(false)
        }
    }

    private fun onItemClick(bean: BuyInfo) {
        // In delete mode a tap only toggles selection through the delete area, so navigation is
        // skipped.
        if(bean.showDelete) return
        // Types "1" and "2" open the live detail with littleid, "3" opens the course room with
        // bigid, "4" opens a web page, and any other value does nothing.
        when(bean.coursetype){
            "1" -> context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to bean.littleid)
            "2" -> context.startActivity<LiveDetailActivity>(IntentKeys.LIVE_ID to bean.littleid)
            "3" -> context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ID to bean.bigid, "source" to "LISTEN_RECENTLY")
            "4" -> {//H5页面展示
                // The user id is encrypted with AesUtil and then encoded before it is added to the
                // query string next to bigid.
                val mediaUrl =
                    ApiConfig.getBaseUrl() + "/iweb/goodsDeatils?isapp=Y&itemId=" + bean.bigid + "&userId=" + Encoder.encode(
                        AesUtil.encrypt(AppCacheStore.getUserId(), AesKeyConfig.KEY)
                    )
                context.startActivity<BBWebActivity>(
                    "title" to "h5page",
                    "url" to mediaUrl
                )
            }
        }

    }
    private fun onItemLongClick(view: View): Boolean {
        return false
    }

    /**
     * Opens LiveCourseActivity with couserid only when the "course-38" response has status "0",
     * canin "Y" and coursetype "courseroom"; an empty response, a failed request or any other
     * accepted case opens CourseRoomDetailActivity with bigid, and a non-zero status shows only
     * the server message.
     */
    fun jumpToCourse(userid: String?, couserid: String?, bigid: String?){
        val jsonObject = org.json.JSONObject();
        jsonObject.put("userid", userid);
        jsonObject.put("courseid", couserid);
        ServerApi.postSignedAction("course-38",context,jsonObject.toString(),object :ResponseCallback{
            override fun onSuccess(result: String?) {
                if(result.isEmptyOrNull()){
                    context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ID to bigid)
                }else{
                    val info = JsonParser.fromJson(result, CircleCommonInfo::class.java)
                    if("0" == info?.status){
                        if("Y" == info.canin){
                            if("courseroom" == info.coursetype){
                                context.startActivity<LiveCourseActivity>(IntentKeys.COURSE_ID to couserid)
                            } else {
                                context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ID to bigid)
                            }
                        }else {
                            context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ID to bigid)
                        }
                    }else{
                        info?.msg?.let { ToastUtils.showToast(it) }
                    }
                }
            }
            override fun onFailure(error: String?) {
                context.startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ID to bigid)
            }
        })
    }

    /**
     * Implemented by the screen to learn that a delete request succeeded.
     */
    interface DeleteListener{
        fun deleteSucced()
    }

    /**
     * Delete mode is turned off before the listener runs, so the listener sees the list back in
     * normal mode.
     */
    fun onDeleteSuccess(){
        setShowDeleteAll(false)
        listener?.deleteSucced()
    }
}
