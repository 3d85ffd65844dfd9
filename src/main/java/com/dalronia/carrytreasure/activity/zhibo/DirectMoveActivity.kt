/*
 * Whether liveId is null or empty decides the mode for the whole screen. onCreate sets listType
 * and selectedId only in choose mode, and loadList asks live-53 for that kind of the user's own
 * courses. onItemPicked either returns the picked row to the caller or hands it to moveIntoSeries.
 * listType is read throughout: it picks the reply list in loadList, the id field in idOf and the
 * title text.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version4.DirectHomeBean
import com.dalronia.carrytreasure.bean.version4.Live52Info
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Picks one of the lecturer's own courses, in two modes:
 * - move (lecturer home / backstage list, "移入系列课"): extras IntentKeys.LIVE_ID and "position";
 *   lists the lecturer's series ("live-53" type "2") and moves the live into the chosen one with
 *   "live-16" type "add" (the lists remove with type "remove"), then posts
 *   LocalRefreshEvent("directmove", ..., position, liveId) so the list drops the moved live.
 * - choose (coupon setting): extras "type" ("1" series, "2" single live), "id", "name"; lists that
 *   kind ("live-53") and returns RESULT_OK with "id", "name" and "money" (the current price).
 */
class DirectMoveActivity : BaseActivity(), View.OnClickListener {

    private var liveId: String? = null
    /**
     * Index of the live in the opener's list, echoed back in the refresh event; -1 when not given.
     */
    private var position = -1
    /**
     * The live-53 kind: "2" for series, "1" for single lives. Move mode keeps the default, since
     * the live is moved into a series.
     */
    private var listType = "2"
    /**
     * Id of the caller's current choice, which gets the check mark; null in move mode, where no
     * row is checked.
     */
    private var selectedId: String? = null
    private val items = mutableListOf<DirectHomeBean>()
    private val adapter = ItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.direct_move_activity)
        liveId = intent?.getStringExtra(IntentKeys.LIVE_ID)
        position = intent?.getIntExtra("position", -1) ?: -1
        if (StringUtils.isEmptyOrNull(liveId)) {
            // The caller's type and live-53 use opposite codes. Caller "1" (series) becomes
            // listType "2", and any other value, including a missing one, becomes "1".
            listType = if ("1" == intent?.getStringExtra("type")) "2" else "1"
            selectedId = intent?.getStringExtra("id")
        }
        findViewById<TextView>(R.id.title_tv)?.text =
            if (!StringUtils.isEmptyOrNull(liveId)) "移入系列课" else if (listType == "2") "选择系列课" else "选择直播课程"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        val list = findViewById<RecyclerView>(R.id.direct_move_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        loadList()
    }

    private fun loadList() {
        val params = JSONObject()
        params.put("userid", getUserid())
        // personid is the user's own id, so only the lecturer's own courses are listed.
        params.put("personid", getUserid())
        params.put("type", listType)
        showLoadingDialog()
        ServerApi.postSignedAction("live-53", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Live52Info::class.java)
                // Cleared before the status check, so a reply that fails or cannot be parsed
                // leaves an empty list and shows the empty view.
                items.clear()
                if (info != null && "0" == info.status) {
                    val source = if (listType == "2") info.seriesList else info.liveList
                    source?.let { items.addAll(it) }
                }
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.direct_move_empty)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                // A network failure shows the empty view but leaves items and the list as they
                // were.
                findViewById<TextView>(R.id.direct_move_empty)?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The same field serves both the returned id and the check-mark match, so both follow
     * listType.
     */
    private fun idOf(bean: DirectHomeBean): String? = if (listType == "2") bean.seriesid else bean.liveuid

    private fun onItemPicked(bean: DirectHomeBean) {
        if (ClickUtils.isFastClick()) return
        if (StringUtils.isEmptyOrNull(liveId)) {
            val result = Intent()
            result.putExtra("id", idOf(bean))
            result.putExtra("name", bean.title)
            // The price goes back as the raw nowprice string, unformatted.
            result.putExtra("money", bean.nowprice)
            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            moveIntoSeries(bean)
        }
    }

    private fun moveIntoSeries(series: DirectHomeBean) {
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put(IntentKeys.LIVE_ID, liveId)
        params.put(IntentKeys.SERIES_ID, series.seriesid)
        params.put("type", "add")
        showLoadingDialog()
        ServerApi.postSignedAction("live-16", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                cancelLoadingDialog()
                // A null or unparsable reply becomes null and falls through to the failure toast.
                val obj = try { JSONObject(data ?: "") } catch (e: Exception) { null }
                if ("0" == obj?.optString("status")) {
                    ToastUtils.show("移入系列课成功")
                    // Carries the original position and liveId so the list screen can remove that
                    // row.
                    EventBus.getDefault().post(LocalRefreshEvent("directmove", "", position, liveId))
                    finish()
                } else {
                    ToastUtils.show(obj?.optString("msg").takeUnless { it.isNullOrEmpty() } ?: "移入失败")
                }
            }

            override fun onFailure(error: String?) {
                cancelLoadingDialog()
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) finish()
    }

    private inner class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.direct_move_item, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bean = items[position]
            holder.itemView.findViewById<TextView>(R.id.direct_move_item_title)?.text = bean.title
            holder.itemView.findViewById<TextView>(R.id.direct_move_item_price)?.text =
                if (StringUtils.isEmptyOrNull(bean.nowprice) || "0" == bean.nowprice) "免费" else "¥" + StringUtils.formatPriceText(bean.nowprice)
            holder.itemView.findViewById<ImageView>(R.id.direct_move_item_check)?.visibility =
                if (idOf(bean) != null && idOf(bean) == selectedId) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { onItemPicked(bean) }
        }
    }
}
