/*
 * Shows a list of ServiceItem entries as tappable tiles, each with an icon, a title, an optional
 * tag image and an optional red dot, and sends each tap to a screen or event chosen by the item's
 * id. setData replaces the list and redraws every row. onBindViewHolder first resets the icon size
 * and badges, then applies the layout for the item's id. The red dot on the "download" tile is
 * read from a database query on each bind. Tapping that tile sets needRefresh, and refreshIfNeeded
 * rebinds the rows only while that flag is set.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.download.greendao.CourseRoomAlertDao
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version7.DownloadManageActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.ServiceItem
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_normalservice.view.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ContentQueryHolder
import unnamed.DensityUtil
import unnamed.Encoder
import unnamed.ImageLoader
import unnamed.MessageEvent
import unnamed.ServerApi
import unnamed.StringUtils

class NormalServiceAdapter(var context: Context) : RecyclerView.Adapter<NormalServiceAdapter.MyHolder>(){
    var items: List<ServiceItem>? = null
    var needRefresh = false//如果下载了课程，需要刷新页面

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_normalservice,parent,false))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the adapter can be attached before setData is
        // called.
        return if (items == null) 0 else items!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items?.get(position)
        val userId = AppCacheStore.getUserId()
        // Both the item and its icon resource must be non-null here, because !! throws otherwise.
        holder.itemView.iv_image.setImageResource(item!!.icon!!)
        holder.itemView.tv_name.text = item.title
        // Holders are reused, so badges shown for a previous item are hidden before this item's
        // rules apply.
        holder.itemView.iv_red_alert.visibility = View.GONE
        holder.itemView.iv_tags.visibility = View.GONE
        // The same LayoutParams object is changed in place. The 40dp square with a 15dp right
        // margin is the default, and the branches below override it per id.
        val layoutParams : ConstraintLayout.LayoutParams = holder.itemView.iv_image.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = DensityUtil.dip2px(context, 40F)
        layoutParams.height = DensityUtil.dip2px(context, 40F)
        layoutParams.rightMargin = DensityUtil.dip2px(context, 15F)
        // For "invite", the icon shrinks to 27dp with a 21.5dp margin. The icon falls back to a
        // bundled image when iconUrl is empty, and otherwise loads remotely with the background
        // colour as placeholder.
        if ("invite" == item?.id) {
            layoutParams.width = DensityUtil.dip2px(context, 27F)
            layoutParams.height = DensityUtil.dip2px(context, 27F)
            layoutParams.rightMargin = DensityUtil.dip2px(context, 21.5F)
            holder.itemView.tv_name.text = item.title
            holder.itemView.tv_name.setTextColor(Color.parseColor("#454545"))
            if (StringUtils.isEmpty(item.tagUrl)) {
                holder.itemView.iv_tags.visibility = View.GONE
            } else {
                holder.itemView.iv_tags.visibility = View.VISIBLE
                ImageLoader.load(
                    item.tagUrl,R.color.background,holder.itemView.iv_tags
                )
            }
            if (StringUtils.isEmpty(item.iconUrl)) {
                holder.itemView.iv_image.setImageResource(R.mipmap.wode_yqyl)
            } else {
                ImageLoader.load(
                    item.iconUrl,R.color.background,holder.itemView.iv_image
                )
            }
        } else if ("vipcard" == item?.id) {
            // For "vipcard", the red dot shows only for a logged-in user (non-empty userId) whose
            // item has showAlert set. If vipDistributionImg is empty, the icon set from item.icon
            // stays.
            layoutParams.width = DensityUtil.dip2px(context, 42.5F)
            layoutParams.height = DensityUtil.dip2px(context, 46.5F)
            layoutParams.rightMargin = DensityUtil.dip2px(context, 13.75F)
            //设置红点
            holder.itemView.iv_red_alert.visibility =
                if (!StringUtils.isEmpty(userId) && item.showAlert ) View.VISIBLE
                else View.GONE
            //显示图片
            if (!StringUtils.isEmpty(item.vipDistributionImg)) {
                ImageLoader.load(
                    item.vipDistributionImg,R.color.background,holder.itemView.iv_image
                )
            }

        } else if ("download" == item?.id) {
            //红点
            if (StringUtils.isEmpty(userId)) {
                holder.itemView.iv_red_alert.visibility = View.GONE
            } else {
                // Reads the stored course alerts for this user. Both the query holder and its
                // builder are reached through safe calls, so a null at either step hides the dot.
                val courseRoomAlertDao =
                    ContentQueryHolder.instance.courseRoomAlertQuery()?.where(CourseRoomAlertDao.Properties.Userid.eq(userId))
                val courseRoomAlerts =
                    courseRoomAlertDao?.build()?.list()
                // The loop stops at the first alert with isShowAlert set. A null or empty result leaves
                // flag false, so the dot stays hidden.
                var flag = false
                if (courseRoomAlerts != null && courseRoomAlerts.size > 0) {
                    for (item in courseRoomAlerts) {
                        if (item.isShowAlert) {
                            flag = true
                            break
                        }

                    }

                }
                if (flag) {
                    holder.itemView.iv_red_alert.visibility = View.VISIBLE
                } else {
                    holder.itemView.iv_red_alert.visibility = View.GONE

                }
            }
        } else {
            // Any other id keeps the dot hidden.
            holder.itemView.iv_red_alert.visibility = View.GONE
        }
        // The listener captures the item from this bind, so a recycled holder gets a new listener
        // on its next bind.
        holder.itemView.setOnClickListener {
            // Taps arriving too soon after the previous one are ignored.
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The flag is cleared on every tap, so only a tap on "download" leaves it set.
            needRefresh = false
            when (item?.id) {
                "order" -> {
                    ServerApi.logSimpleEvent(context, "6-0-2-2")
                    // The URL ends in "userId=" and is completed only on the logged-in path.
                    var desurl: String = ApiConfig.getBaseUrl() + "/iweb/myOrder?isapp=Y&userId="
                    // Without a user, the login screen gets a LoginData carrying the next target
                    // and destination URL.
                    if (StringUtils.isEmpty(AppCacheStore.getUserId())) {//未登录
                        var intentData = LoginData()
                        intentData.toNext = "banner_points"
                        intentData.desurl = desurl
                        context.startActivity<TransitionActivity>("loginData" to intentData)
                    } else {//已经登录
                        // The user id is AES-encrypted with AesKeyConfig.KEY and then passed
                        // through Encoder before being appended. This gives a URL of the form
                        // .../iweb/myOrder?isapp=Y&userId=<encoded ciphertext>.
                        var s = AesUtil.encrypt(AppCacheStore.getUserId(),AesKeyConfig.KEY)
                        var urlencode = Encoder.encode(s)
                        desurl += urlencode
                        context.startActivity<BBWebActivity>(
                            "url" to desurl,
                            "title" to "h5page"
                        )
                    }
                }
                "vipcard" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", item.title)
                    var desurl: String = ApiConfig.getBaseUrl() + "/iweb/giftCard"
                    // Here the logged-out LoginData carries the URL in url with target "bbweb",
                    // whereas "order" uses desurl.
                    if (StringUtils.isEmpty(AppCacheStore.getUserId())) {//未登录
                        var intentData = LoginData()
                        intentData.toNext = "bbweb"
                        intentData.url = desurl
                        context.startActivity<TransitionActivity>("loginData" to intentData)
                    } else {//已经登录
                        // Unlike "order", the user id is appended as a plain query value.
                        desurl += "?userid=${AppCacheStore.getUserId()}"
                        context.startActivity<BBWebActivity>(
                            "url" to desurl,
                            "title" to "h5page"
                        )
                    }
                }
                "download" -> {
                    // The flag is set before the download screen opens, so a later refreshIfNeeded
                    // rebinds and re-reads the course alerts.
                    needRefresh = true
                    ServerApi.logSimpleEvent(context, "7-4-1")
                    context.startActivity<DownloadManageActivity>()
                }
                "buy" -> {
                    ServerApi.logSimpleEvent(context, "6-0-2-1")
                    // No screen is opened here. A MessageEvent of type "6" is posted on the
                    // default EventBus for its subscribers.
                    var wxGive = MessageEvent("OK")
                    wxGive.setType("6")
                    EventBus.getDefault().post(wxGive)
                }
                "invite" -> {
                    //邀请有礼
                    ServerApi.logEvent(context, "6-0-3-5", "", item.title)
                    if (StringUtils.isEmpty(AppCacheStore.getUserId())) {//未登录
                        // Unlike "order" and "vipcard", the login screen is opened without any
                        // LoginData.
                        context.startActivity<TransitionActivity>()
                    } else {//已经登录
                        // The share URL is passed with encryption off and splicing on.
                        context.startActivity<PointsActivity>(
                            "desurl" to item.shareUrl,
                            "ifEncrypt" to false,
                            "ifSplicing" to true
                        )
                    }
                }
            }
        }
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setData(items:List<ServiceItem>?) {
        this.items =items
        notifyDataSetChanged()
    }

    /**
     * The flag is not cleared here, so each call keeps rebinding until the next tap resets it.
     */
    fun refreshIfNeeded() {
        if (needRefresh) {
            notifyDataSetChanged()
        }
    }
}
