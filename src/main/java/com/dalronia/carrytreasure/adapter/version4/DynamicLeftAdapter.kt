/*
 * Lists message entries from Qar43Bean items, each showing an avatar, user name, time and message,
 * coloured by read state. A tap greys an unread row and asks the server to mark it read. It then
 * opens a detail screen chosen by the entry's totype. A successful mark-read reply is broadcast on
 * the EventBus as a RefreshEvent2. The list may stay null until addItems or setData supplies it,
 * and getItemCount reports zero until then.
 */
package com.dalronia.carrytreasure.adapter.version4

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.Qar43Bean
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.AppCacheStore

class DynamicLeftAdapter(context: Context) :
    RecyclerView.Adapter<DynamicLeftAdapter.MyViewHolder>() {
    var context: Context
    /**
     * Null until first filled; setData shares the given list, while addItems appends to the
     * current list or to a fresh one.
     */
    var items: MutableList<Qar43Bean>? = null

    init {
        this.context = context
    }

    fun addItems(list: MutableList<Qar43Bean>) {
        if (items == null) {
            items = mutableListOf()
        }
        items?.addAll(list)
        notifyDataSetChanged()
    }

    fun getData() : MutableList<Qar43Bean>{
       // When nothing has been loaded, this hands back a new empty list that the adapter does not
       // keep, so adding to it changes nothing on screen.
       return items?: mutableListOf()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.list_item_gz_zan_shang, parent, false)
        return MyViewHolder(view)
    }

    fun setData(list: MutableList<Qar43Bean>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Passes the adapter's context and current list, and the holder reads its row from that
        // list at bind time.
        holder.bindView(context, items, position)
    }



    class MyViewHolder : RecyclerView.ViewHolder {
        constructor(v: View) : super(v)

        fun bindView(context: Context,  list: MutableList<Qar43Bean>?, position: Int) {
            // Every row uses the content layout; the follow layout in the same item view is always
            // hidden here.
            itemView.findViewById<RelativeLayout>(R.id.attention_me_layout).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.contentlayout).visibility = View.VISIBLE
            val bean = list?.get(position)
            ImageLoader.loadImage(
                bean?.qnheadurl,
                R.drawable.user_card_head,
                itemView.findViewById<CircleImageView>(R.id.headImage2)
            )
            // The time label is measured unconstrained first, so its natural width is known before
            // the name is limited.
            itemView.findViewById<TextView>(R.id.time2).measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED)
            // The name gets what remains of the screen after the time text and a fixed 110f
            // margin: a 1080 px screen with a 200 px time and dip2px returning 330 gives a 550 px
            // limit.
            val i1 = DensityUtil.getScreenWidth(context)-itemView.findViewById<TextView>(R.id.time2).measuredWidth-DensityUtil.dip2px(context,110f)
            itemView.findViewById<TextView>(R.id.name2).maxWidth = i1
            itemView.findViewById<TextView>(R.id.name2).text = bean?.username
            itemView.findViewById<TextView>(R.id.time2)
                .text = DateUtil.formatTime(bean?.createtime)
            itemView.findViewById<TextView>(R.id.qacontent).text = bean?.message

            // Only the exact string "0" counts as unread; any other value, or a missing bean, gets
            // the grey read colours.
            if ("0" == bean?.ifread) {
                //未读
                itemView.findViewById<TextView>(R.id.name2).setTextColor(ContextCompat.getColor(context,R.color.defaultText))
                itemView.findViewById<TextView>(R.id.content2).setTextColor(ContextCompat.getColor(context,R.color.light_black))
                itemView.findViewById<TextView>(R.id.time2).setTextColor(ContextCompat.getColor(context,R.color.light_black))
                itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context,R.color.news_number))
            } else {
                itemView.findViewById<TextView>(R.id.name2).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                itemView.findViewById<TextView>(R.id.content2).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                itemView.findViewById<TextView>(R.id.time2).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
            }

            itemView.setOnClickListener {
                // The colours change at once without waiting for the server, and bean.ifread is
                // left unchanged, so rebinding this row shows the unread colours again.
                if ("0" == bean?.ifread) {
                    itemView.findViewById<TextView>(R.id.name2).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.content2).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.time2).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                    itemView.findViewById<TextView>(R.id.qacontent).setTextColor(ContextCompat.getColor(context,R.color.light_gray))
                    // 标记已读
                    markQuestionRead(context, bean?.id)
                }
                // The totype values "1" to "5" each pick a screen and the extra key that carries
                // toid; any other value, or null, opens nothing.
                when (bean?.totype) {
                    "1" -> {
                        context.startActivity<LiveDetailActivity>(
                            IntentKeys.KEY_LIVE_ID to bean?.toid
                        )
                    }
                    "2" -> {
                        context.startActivity<SeriesDetailActivity>(
                            IntentKeys.KEY_SERIES_ID to bean?.toid
                        )
                    }
                    "3" -> {
                        context.startActivity<CourseRoomDetailActivity>(
                            IntentKeys.KEY_ROOM_ID to bean?.toid
                        )
                    }
                    "4" -> {
                        // Before the info details open, the "ispush" entry in the GetDevice MMKV
                        // store is set to "N".
                        val getDeviceKv = MmkvHelper.getUtilsMmkv("GetDevice")
                        getDeviceKv?.encode("ispush", "N")
                        context.startActivity<NewInforDetailsActivity>(
                            "inforid" to bean?.toid
                        )
                    }
                    "5" -> {
                        context.startActivity<CommunityDetailActivity>(
                            "qpk" to bean?.toid
                        )
                    }
                }

            }
        }

        // 标记已读
        private fun markQuestionRead(context: Context?, id: String?) {
            // The body holds the cached user id, the entry id and ifAll set to "N", and it is sent
            // as the signed command qar-45.
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("id", id)
            jsonObject.put("ifAll", "N")
            ServerApi.postSignedCommand(
                "qar-45",
                context,
                jsonObject.toString(),
                MarkAllCallback()
            )
        }

        /**
         * Handles the qar-45 reply: only a non-empty body whose parsed status is "0" posts the
         * refresh event, while failures and other statuses are dropped silently.
         */
        class MarkAllCallback : ResponseCallback {
            override fun onSuccess(response: String?) {
                if (!StringUtils.isEmptyOrNull(response)) {
                    val bbean = JsonParser.fromJson<BaseInfo>(response, BaseInfo::class.java)
                    if ("0" == bbean?.status) {
                        EventBus.getDefault().post(RefreshEvent2(true, "markall"))
                    }
                }
            }

            override fun onFailure(message: String?) {

            }

        }
    }

}
