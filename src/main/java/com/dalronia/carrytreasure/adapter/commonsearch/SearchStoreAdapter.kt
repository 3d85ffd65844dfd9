/*
 * Shows search results for points items in a RecyclerView: each row loads a rounded image,
 * highlights the item name when it contains the search keyword, and builds a price line from the
 * points cost and the cash price. Callers set the rows with replaceItems, add later pages with
 * appendItems and empty them with clear, and each call rebinds every row. Tapping a row reports
 * the search through ServerApi, posts an EmptyStateEvent on EventBus, and then opens the item's
 * web page. With no cached user id the page is reached through the login flow; otherwise the
 * encrypted user id is appended to the URL and PointsActivity opens it.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.saleshelper.R

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.ApiConfig
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.Encoder
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * The keyword is kept next to the list so every bind highlights against the same query that
 * produced the rows.
 */
class SearchStoreAdapter(var context: Context?): RecyclerView.Adapter<SearchStoreAdapter.MyHolder>() {
    /**
     * Stays null until replaceItems runs; getItemCount treats null as zero rows.
     */
    var pointsItems: MutableList<LiveNew09Info.PointsItem>? = null
    var keyword:String? =""

    override fun getItemCount(): Int {
        return if (pointsItems == null) 0 else pointsItems!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val holder = MyHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_searchstore,
                parent,
                false
            )
        )
        return holder
    }

    /**
     * Adds only to a list that already exists, so replaceItems must have run first for appended
     * rows to show; the keyword is replaced either way.
     */
    fun appendItems(list: MutableList<LiveNew09Info.PointsItem>?, keyword: String?) {
        if (pointsItems != null) {
            pointsItems!!.addAll(list!!)
        }
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Keeps the caller's list object itself, so a later appendItems or clear also changes that
     * caller's list.
     */
    fun replaceItems(list: MutableList<LiveNew09Info.PointsItem>?, keyword: String?) {
        pointsItems = list
        this.keyword = keyword
        notifyDataSetChanged()
    }

    /**
     * Empties the list in place but keeps the same object, so a following appendItems still adds
     * to it.
     */
    fun clear() {
        pointsItems?.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, pointsItems, position, keyword)
    }


    class MyHolder(item: View) : RecyclerView.ViewHolder(item) {
        @SuppressLint("SetTextI18n")
        fun bindItem(
            context: Context?,
            pointsItems: MutableList<LiveNew09Info.PointsItem>?,
            position: Int,
            keyword: String?
        ) {
            this.itemView.apply {
                val item = pointsItems!![position]
                ImageLoader.loadRoundedImage(
                    item.itempic,
                    R.drawable.gift_comp_default_img,
                    DensityUtil.dp2px(context, 5f),
                    DensityUtil.dp2px(context, 75f),
                    DensityUtil.dp2px(context, 75f),
                    findViewById(R.id.iv_itempic)
                )
                // Highlighting is case-insensitive: "abc" in "ABCD" is matched by lowering both
                // sides in the default locale. A null name or keyword draws the name plain.
                val name = item.itemname
                val isKey = keyword != null && name?.lowercase(Locale.getDefault())
                    ?.contains(keyword.lowercase(Locale.getDefault())) == true
                if (isKey) {
                    val style: SpannableStringBuilder = HighlightUtils.highlightKeyword(
                        name,
                        keyword,
                        Color.parseColor("#FF2020"), true
                    )
                    findViewById<TextView>(R.id.item_name).text = style
                } else {
                    val style: SpannableStringBuilder = HighlightUtils.colorText(
                        name,
                        Color.parseColor("#222222")
                    )
                    findViewById<TextView>(R.id.item_name).text = style
                }
                // Example: costpoints "0" or empty gives "", while costpoints "100" gives "100金币".
                val costpoints =
                    if (StringUtils.isEmptyOrNull(item.costpoints) || "0" == item.costpoints) ""
                    else "${item.costpoints}金币"

                // A price that parses to zero, such as "0.00", is hidden like an empty one.
                val price =
                    if (StringUtils.isEmptyOrNull(item.price) || item.price?.toFloat() == 0.0f) ""
                    else {
                        // The " + " joiner appears only after a points cost. For example, "100"
                        // and "9.9" give "100金币 + ¥9.9", while "" and "9.9" give "¥9.9".
                        if (StringUtils.isEmptyOrNull(costpoints)) "¥${item.price}"
                        else " + ¥${item.price}"
                    }
                findViewById<TextView>(R.id.item_price).text = costpoints + price
                // The listener captures this row's item and the keyword that was current when the
                // row was bound.
                setOnClickListener {
                    openItemDetail(context, keyword, item, it)
                }
            }
        }

        companion object {
            /**
             * Lives in the companion so it needs no holder instance. The report and the EventBus
             * post happen before the login check, so they run even when context is null and no
             * activity starts.
             */
            fun openItemDetail(
                context: Context?,
                keyword: String?,
                item: LiveNew09Info.PointsItem,
                it: View
            ) {
                ServerApi.searchLive(context, keyword, "7")
                val event = EmptyStateEvent("ok")
                event.setType("7")
                EventBus.getDefault()
                    .post(event)
                // A type equal to "RFP" in any case uses the base-URL page; any other type uses
                // the web-URL page. Both URLs end with an empty user id parameter that is filled
                // in later.
                var desUrl =
                    if ("RFP".equals(item.type, ignoreCase = true)) {
                        "${ApiConfig.getBaseUrl()}/web/points/rfpinform.do?isapp=Y&itemid=${item.itemid}&userid="
                    } else {
                        "${ApiConfig.getWebUrl()}/iweb/goodsDeatils?isapp=Y&itemId=${item.itemid}&userId="
                    }
                val userId = AppCacheStore.getUserId()
                // With no cached user id, LoginData carries the bare URL and the toNext value to
                // TransitionActivity, so the login flow can go on to the page.
                if (StringUtils.isEmptyOrNull(userId)) {//判断登录
                    val loginData = LoginData()
                    loginData.toNext = "banner_points"
                    loginData.desurl = desUrl
                    context?.startActivity<TransitionActivity>(
                        "loginData" to loginData
                    )
                } else {
                    // Completes the trailing user id parameter with the id encrypted by AesUtil
                    // under AesKeyConfig.KEY and then passed through Encoder.encode.
                    desUrl += Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))
                    context?.startActivity<PointsActivity>(
                        "desurl" to desUrl
                    )
                }
            }
        }
    }
}
