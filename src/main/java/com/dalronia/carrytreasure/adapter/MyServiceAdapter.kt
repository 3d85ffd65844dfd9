/*
 * Renders ServiceItem entries as item_myservice rows and turns a tap on a row into a logged event
 * plus a screen launch chosen by the item's id. setData installs the list, where null gives zero
 * rows, and updateWeChatBind rewrites the item at index 3 in place; both call notifyDataSetChanged
 * so onBindViewHolder runs again. Binding first resets the icon, title, color and badge views,
 * then applies the "wx" and "invite" special cases. Many targets need a user id from AppCacheStore
 * and send logged-out users to TransitionActivity, some with a LoginData naming where to go next,
 * while "wx" rows are handed to the listener.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.CardCenterActivity
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity
import com.dalronia.carrytreasure.activity.version4.DirectHomeNewActivity
import com.dalronia.carrytreasure.activity.version4.FeedBackActivity
import com.dalronia.carrytreasure.activity.version4.TeamHomeActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version6.GrowthLevelActivity
import com.dalronia.carrytreasure.activity.wallet.MyWalletActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeActivity
import com.dalronia.carrytreasure.activity.zhibo.AttentionAndFansActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseCodeActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.ServiceItem
import com.dalronia.saleshelper.R
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.ServerApi
import unnamed.StringUtils

/*
* （2）服务功能
**/
class MyServiceAdapter(context: Context, listener: ItemClickListener?) :
    RecyclerView.Adapter<MyServiceAdapter.MyHolder>() {

    // 上下文
    var context = context

    // 所有数据源
    private var services: MutableList<ServiceItem>? = null

    // 绑定的事件处理
    var listener = listener

    // 创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_myservice, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder, and that is
        // what lets it use services!! without a check.
        if (services == null) {
            return 0
        } else {
            return services!!.size
        }
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val services1 = services!!
        // Recycled holders keep what the previous item set, so the text color, icon, title and
        // both badge views are reset before the id-specific branches run; icon!! means every item
        // must carry a drawable id.
        holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#454545"))
        holder.itemView.findViewById<ImageView>(R.id.iv_image).setImageResource(services1[position].icon!!)
        holder.itemView.findViewById<TextView>(R.id.tv_name).setText(services1[position].title)
        holder.itemView.findViewById<ImageView>(R.id.iv_tags).setVisibility(View.GONE)
        holder.itemView.findViewById<ImageView>(R.id.wx_bind_red).setVisibility(View.GONE)
        // The red dot shows only for the "wx" item titled "未绑定", the title updateWeChatBind writes
        // for any isBind other than "Y".
        if ("wx" == services1[position].id && "未绑定" == services1[position].title) {
            holder.itemView.findViewById<ImageView>(R.id.wx_bind_red).setVisibility(View.VISIBLE)
        } else if ("invite" == services1[position].id) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setText(services1[position].title)
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#454545"))
            // The invite item shows its tag image only when tagUrl is present, and uses iconUrl
            // for its icon when given, falling back to wode_yqyl; R.color.background is the
            // placeholder while loading.
            if (StringUtils.isEmptyOrNull(services1[position].tagUrl)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_tags).setVisibility(View.GONE)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_tags).setVisibility(View.VISIBLE)
                ImageLoader.load(
                    services1[position].tagUrl, R.color.background,
                    holder.itemView.findViewById(R.id.iv_tags)
                )
            }
            if (StringUtils.isEmptyOrNull(services1[position].iconUrl)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_image)
                    .setImageResource(R.mipmap.wode_yqyl)
            } else {
                ImageLoader.load(
                    services1[position].iconUrl, R.color.background,
                    holder.itemView.findViewById(R.id.iv_image)
                )
            }
        }
        // A new listener is set on every bind; it captures this bind's position and list, and the
        // rebind that follows each notifyDataSetChanged replaces it.
        holder.itemView.setOnClickListener {
            // Taps that ClickUtils.isFastClick reports as too quick are dropped before any event
            // is logged or screen started.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // The id is read once per tap; an empty or null user id counts as logged out in the
            // branches below.
            val userId = AppCacheStore.getUserId()
            // Ids not listed here fall through with no effect: nothing is logged and nothing is
            // started.
            when (services1[position].id) {
                "grow" ->{
                    // The grow, tool, maincourse, shop and cooperate entries log through
                    // logSimpleEvent with their own code; the rest share one logEvent code and are
                    // told apart by the label in the last argument.
                    ServerApi.logSimpleEvent(context, "6-0-1-6")
                    // AnkoInternals.internalStartActivity builds an Intent for the class, puts
                    // each pair in as an extra and starts it from context; an empty array means no
                    // extras.
                    AnkoInternals.internalStartActivity(context, GrowthLevelActivity::class.java, arrayOf())
                }
                "mainprotocol" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "我的协议")
                    // The protocol page opens in BBWebActivity with the item's planUrl, the same
                    // field the mainplan entry uses.
                    AnkoInternals.internalStartActivity(
                        context,
                        BBWebActivity::class.java,
                        arrayOf("title" to "h5page", "url" to services1[position].planUrl)
                    )
                }
                "tool" -> {
                    ServerApi.logSimpleEvent(context, "6-0-3-2")
                    AnkoInternals.internalStartActivity(context, ZhanyeActivity::class.java, arrayOf())
                }
                "team" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "团队")
                    AnkoInternals.internalStartActivity(context, TeamHomeActivity::class.java, arrayOf())
                }
                "maincourse" -> {
                    ServerApi.logSimpleEvent(context, "6-0-3-3")
                    // Logged-out users reach TransitionActivity with a LoginData whose toNext is
                    // "directhome", naming where to continue after login; the wallet, fans and
                    // attention branches follow the same pattern with their own toNext values.
                    if (StringUtils.isEmptyOrNull(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "directhome"
                        AnkoInternals.internalStartActivity(
                            context,
                            TransitionActivity::class.java,
                            arrayOf("loginData" to loginData)
                        )
                    } else {
                        AnkoInternals.internalStartActivity(context, DirectHomeNewActivity::class.java, arrayOf())
                    }
                }
                "wallet" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "钱包")
                    if (StringUtils.isEmptyOrNull(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "mywallet"
                        AnkoInternals.internalStartActivity(
                            context,
                            TransitionActivity::class.java,
                            arrayOf("loginData" to loginData)
                        )
                    } else {
                        AnkoInternals.internalStartActivity(context, MyWalletActivity::class.java, arrayOf())
                    }
                }
                "invite" -> {
                    ServerApi.logEvent(
                        context,
                        "6-0-3-5",
                        "",
                        services1[position].title
                    )
                    // Here logged-out users get TransitionActivity with no extras, so no follow-up
                    // target is passed; shop and the unbound wx case do the same.
                    if (StringUtils.isEmptyOrNull(userId)) {
                        AnkoInternals.internalStartActivity(
                            context,
                            TransitionActivity::class.java,
                            arrayOf()
                        )
                    } else {
                        // PointsActivity gets the item's shareUrl with ifEncrypt false and
                        // ifSplicing true, whereas the shop branch passes only pointsUrl.
                        AnkoInternals.internalStartActivity(
                            context,
                            PointsActivity::class.java,
                            arrayOf("desurl" to services1[position].shareUrl, "ifEncrypt" to false, "ifSplicing" to true)
                        )
                    }
                }
                "fans" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "粉丝")
                    if (StringUtils.isEmptyOrNull(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "fans"
                        AnkoInternals.internalStartActivity(
                            context,
                            TransitionActivity::class.java,
                            arrayOf("loginData" to loginData)
                        )
                    } else {
                        // The fans and attention entries open the same AttentionAndFansActivity
                        // and are told apart by the "from" extra.
                        AnkoInternals.internalStartActivity(
                            context,
                            AttentionAndFansActivity::class.java,
                            arrayOf("from" to "fans")
                        )
                    }
                }
                "attention" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "关注")
                    if (StringUtils.isEmptyOrNull(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "attention"
                        AnkoInternals.internalStartActivity(
                            context,
                            TransitionActivity::class.java,
                            arrayOf("loginData" to loginData)
                        )
                    } else {
                        AnkoInternals.internalStartActivity(
                            context,
                            AttentionAndFansActivity::class.java,
                            arrayOf("from" to "attention")
                        )
                    }
                }
                "wx" -> {
                    // What happens follows the title updateWeChatBind wrote: "未绑定" needs a
                    // logged-in user before the listener is called, "已绑定" goes to the listener
                    // directly, and any other title does nothing.
                    if ("未绑定" == services1[position].title) {
                        ServerApi.logEvent(context, "6-0-3-5", "", "未绑定")
                        if (StringUtils.isEmptyOrNull(userId)) {
                            AnkoInternals.internalStartActivity(
                                context,
                                TransitionActivity::class.java,
                                arrayOf()
                            )
                        } else {
                            // The listener gets the position, the item and the row view; with no
                            // listener set, the tap only logs the event.
                            listener?.onItemClick(
                                position,
                                services1[position],
                                holder.itemView
                            )
                        }
                    } else if ("已绑定" == services1[position].title) {
                        ServerApi.logEvent(context, "6-0-3-5", "", "已绑定")
                        listener?.onItemClick(position, services1[position], holder.itemView)
                    }
                }
                "ware" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "我的课件")
                    // The courseware entry opens pointsUrl in BBWebActivity, the same field the
                    // shop entry passes.
                    AnkoInternals.internalStartActivity(
                        context,
                        BBWebActivity::class.java,
                        arrayOf("title" to "h5page", "url" to services1[position].pointsUrl)
                    )
                }
                "maincard" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "个人名片")
                    AnkoInternals.internalStartActivity(context, CardCenterActivity::class.java, arrayOf())
                }
                "community" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "社区")
                    AnkoInternals.internalStartActivity(
                        context,
                        CommunityHomeActivity::class.java,
                        arrayOf()
                    )
                }
                "mainhome" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "个人主页")
                    AnkoInternals.internalStartActivity(
                        context,
                        NewOtherPersonCenterActivity::class.java,
                        arrayOf()
                    )
                }
                "mainplan" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "引荐计划")
                    AnkoInternals.internalStartActivity(
                        context,
                        BBWebActivity::class.java,
                        arrayOf("title" to "h5page", "url" to services1[position].planUrl)
                    )
                }
                "shop" -> {
                    ServerApi.logSimpleEvent(context, "6-0-3-1")
                    if (StringUtils.isEmptyOrNull(userId)) {
                        AnkoInternals.internalStartActivity(
                            context,
                            TransitionActivity::class.java,
                            arrayOf()
                        )
                    } else {
                        AnkoInternals.internalStartActivity(
                            context,
                            PointsActivity::class.java,
                            arrayOf("desurl" to services1[position].pointsUrl)
                        )
                    }
                }
                "code" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "激活码")
                    AnkoInternals.internalStartActivity(
                        context,
                        CourseCodeActivity::class.java,
                        arrayOf(
                            "vipGrade" to services1[position].vipGrade,
                            "vipTime" to services1[position].vipTime
                        )
                    )
                }
                "feedback" -> {
                    ServerApi.logEvent(context, "6-0-3-5", "", "意见反馈")
                    AnkoInternals.internalStartActivity(context, FeedBackActivity::class.java, arrayOf())
                }
                "cooperate" -> {
                    ServerApi.logSimpleEvent(context, "8-6-12")
                    // The URL already carries ?isapp=Y, so a logged-in user's id is appended with
                    // &; a user id of 42 gives the base URL followed by
                    // /iweb/qyzq?isapp=Y&userid=42.
                    var url = ApiConfig.getBaseUrl() + "/iweb/qyzq?isapp=Y"
                    // Logged-out users go straight to BBWebActivity with a LoginData holding
                    // toNext "bbweb", the title and the URL, not to TransitionActivity; the page
                    // reads its URL and title under "url" and "title".
                    if (StringUtils.isEmptyOrNull(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "bbweb"
                        loginData.title = "h5page"
                        loginData.url = url
                        AnkoInternals.internalStartActivity(
                            context,
                            BBWebActivity::class.java,
                            arrayOf("loginData" to loginData, "title" to "h5page", "url" to url)
                        )
                    } else {
                        url += "&userid=$userId"
                        AnkoInternals.internalStartActivity(context, BBWebActivity::class.java, arrayOf("title" to "h5page", "url" to url))
                    }
                }
            }
        }

    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes later appear on the
     * next rebind; passing null empties the view.
     */
    fun setData(data: MutableList<ServiceItem>?) {
        this.services = data
        this.notifyDataSetChanged()
    }

    // 更新第4项（微信绑定）的绑定状态
    fun updateWeChatBind(isBind: String?, nickname: String?) {
        // With no list yet there is nothing to update, and no notify is sent.
        if (services == null) {
            return
        }
        var service: ServiceItem? = null
        // Only index 3 is touched, whatever its id; a list of three or fewer items is walked with
        // no change but still triggers the notify below.
        for (i in services!!.indices) {
            if (i == 3) {
                service = services!![i]
                service?.isBind = isBind
                service?.nickname = nickname
                // Only exactly "Y" counts as bound and sets title "已绑定" with icon wode_ybdwx; null
                // or any other value sets "未绑定" with wode_bdwx, which onBindViewHolder then uses
                // for the red dot and the tap branch.
                if ("Y" == isBind) {
                    service?.title = "已绑定"
                    service?.icon = R.mipmap.wode_ybdwx
                } else {
                    service?.title = "未绑定"
                    service?.icon = R.mipmap.wode_bdwx
                }
                break
            }
        }
        this.notifyDataSetChanged()
    }

    /**
     * A plain holder with no cached views; onBindViewHolder looks the child views up by id on each
     * bind.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
}
