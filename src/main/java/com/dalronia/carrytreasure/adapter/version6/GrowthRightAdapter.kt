/*
 * Renders a grid of growth-right tiles and routes taps on each tile's button to navigation,
 * dialogs or a claim request, depending on the right's type and received flag. The adapter owns
 * the list; MyHolder reads it on each bind and styles the tile from the iflock, ifbutton,
 * ifreceive and type fields. A tap goes through handleClick, which may show a confirm dialog,
 * start an activity, or post a claim request whose ReceiveCallback calls back into the adapter's
 * takeRight. takeRight flips the model's received flag and issues a payload change, so only the
 * button is redrawn by the three-argument onBindViewHolder.
 */
package com.dalronia.carrytreasure.adapter.version6

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version4p3.CompleteDataActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.activity.zhibo.MyCouponActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version6.GrowthRights
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.AesKeyConfig
import unnamed.AesUtil
import unnamed.AppCacheStore
import com.dalronia.carrytreasure.view.CustomDialog
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.Encoder
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * Keeps the context and listener for the adapter's lifetime and passes both into every bind, so
 * click handling can notify the listener and start activities from this context.
 */
class GrowthRightAdapter(
    var context: Context, var listener: ItemClickListener
) : RecyclerView.Adapter<GrowthRightAdapter.MyHolder>() {
    /**
     * Both the list and its elements may be null; getItemCount reports 0 for a null list, and a
     * null element still binds, just without text.
     */
    var items: MutableList<GrowthRights?>? = null
    /**
     * Stores the caller's list reference as is and redraws every row, so later changes the caller
     * makes to that same list show up on the next bind.
     */
    fun setData(items: MutableList<GrowthRights?>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Inflates with attachToRoot false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_growth_rights, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Passes the whole list and the adapter so the holder can look up its own item and, after
        // a successful claim, call takeRight on this adapter.
        holder.bind(context, items, position, listener, this)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    //已领取
    fun takeRight(id: String?) {
        // Matches by id rather than position, so it still finds the row if positions shifted while
        // the request was in flight. The items!! throws if setData was never called. Example: ids
        // ["8","21"], takeRight("21") sets item 1's ifreceive to "Y" and refreshes index 1 with
        // the payload.
        for ((index, item) in items!!.withIndex()) {
            if (id == item?.id) {
                if (item != null) {
                    item.ifreceive = "Y"
                }
                // The non-null payload routes the refresh to the partial bind below, which redraws
                // only the button and leaves size, colours and visibility as they are.
                notifyItemChanged(index, "takeRight")
                return
            }
        }
        // Reached only when no item has the id; it re-runs the partial bind on row 0, which
        // redraws that row's button from its own unchanged state.
        notifyItemChanged(0, "takeRight")
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: MutableList<Any>) {
        // Any non-empty payload list, even several merged payloads, takes the button-only path; an
        // empty list means a full rebind and falls through to the two-argument overload.
        if (payloads.isNotEmpty()) {
            val item = items?.get(position)
            holder.itemView.findViewById<TextView>(R.id.tv_button).text = item?.buttonname
            // Type "1" uses the "已体验"/"去看看" wording and every other type uses "已领取"/"去领取";
            // received buttons get the first colour and pending ones the second, the same as in
            // bind.
            if ("Y" == item?.ifreceive) {
                if ("1" == item.type)
                    holder.itemView.findViewById<TextView>(R.id.tv_button).text = "已体验"
                else
                    holder.itemView.findViewById<TextView>(R.id.tv_button).text = "已领取"
                holder.itemView.findViewById<TextView>(R.id.tv_button)
                    .setBackgroundColor((Color.parseColor("#d2d2d2")))
            } else {
                if ("1" == item?.type)
                    holder.itemView.findViewById<TextView>(R.id.tv_button).text = "去看看"
                else
                    holder.itemView.findViewById<TextView>(R.id.tv_button).text = "去领取"
                holder.itemView.findViewById<TextView>(R.id.tv_button)
                    .setBackgroundColor(Color.parseColor("#ff8229"))
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Looks views up with findViewById on each bind and caches none of them.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            context: Context, dataList: List<GrowthRights?>?, position: Int, listener: ItemClickListener, adapter: GrowthRightAdapter
        ) {
            val itemView = itemView
            // A null list gives a null item here, and the title, subtitle and button text are then
            // set to null.
            val items = dataList?.get(position)
            // The cast assumes the tile's parent in item_growth_rights is a FrameLayout. Width and
            // height get the same value, so each tile is square, sized to fit three across after
            // 75dp is taken off. Example: a 1080px screen at density 3 gives (1080 − 225) / 3 =
            // 285px, with integer division.
            val layoutParams = itemView.findViewById<ConstraintLayout>(R.id.cl_growth_rights).layoutParams as FrameLayout.LayoutParams
            layoutParams.width = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 75f)) / 3
            layoutParams.height = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 75f)) / 3
            itemView.findViewById<TextView>(R.id.tv_right_name).text = items?.title
            itemView.findViewById<TextView>(R.id.tv_right_desc).text = items?.subtitle
            itemView.findViewById<TextView>(R.id.tv_button).text = items?.buttonname
            // Locked tiles hide the button and use the muted background and text colours; the
            // ifbutton check sits inside the else, so it runs only for unlocked tiles.
            if ("Y" == items?.iflock) {
                itemView.findViewById<TextView>(R.id.tv_button).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.cl_growth_rights)
                    .setBackgroundResource(R.mipmap.growth_right_hui)
                itemView.findViewById<TextView>(R.id.tv_right_name)
                    .setTextColor(Color.parseColor("#666666"))
                itemView.findViewById<TextView>(R.id.tv_right_desc)
                    .setTextColor(Color.parseColor("#999999"))
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.cl_growth_rights)
                    .setBackgroundResource(R.mipmap.growth_right_cai)
                itemView.findViewById<TextView>(R.id.tv_right_name)
                    .setTextColor(Color.parseColor("#866240"))
                itemView.findViewById<TextView>(R.id.tv_right_desc)
                    .setTextColor(Color.parseColor("#b78c64"))

            // Unlocked tiles show the button only when ifbutton is "Y"; its label and colour then
            // follow the same received/type rules as the partial bind.
            if ("Y" == items?.ifbutton) {
                itemView.findViewById<TextView>(R.id.tv_button).visibility = View.VISIBLE
                if ("Y" == items.ifreceive) {
                    if ("1" == items.type)
                        itemView.findViewById<TextView>(R.id.tv_button).text = "已体验"
                    else
                        itemView.findViewById<TextView>(R.id.tv_button).text = "已领取"
                    itemView.findViewById<TextView>(R.id.tv_button)
                        .setBackgroundColor((Color.parseColor("#d2d2d2")))
                } else {
                    if ("1" == items.type)
                        itemView.findViewById<TextView>(R.id.tv_button).text = "去看看"
                    else
                        itemView.findViewById<TextView>(R.id.tv_button).text = "去领取"
                    itemView.findViewById<TextView>(R.id.tv_button)
                        .setBackgroundColor(Color.parseColor("#ff8229"))
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }
        }
            // The extra label shows for id "8" or any numeric id above 20. Example: "21" shows it,
            // "5" hides it, "8" shows it. Any id other than "8" must parse as an Int, so a null or
            // non-numeric id throws here.
            if ("8" != items?.id) {
                if (items?.id!!.toInt() <= 20){
                    itemView.findViewById<TextView>(R.id.tv_rights_fuli).visibility = View.GONE
                }else{
                    itemView.findViewById<TextView>(R.id.tv_rights_fuli).visibility = View.VISIBLE
                }
            }else{
                itemView.findViewById<TextView>(R.id.tv_rights_fuli).visibility = View.VISIBLE
            }
            //respond to click event
            itemView.findViewById<TextView>(R.id.tv_button)
                .setOnClickListener {
                    // The lambda captures the position and item from this bind; the listener is
                    // replaced on each rebind, so a recycled view always acts on its current item.
                    handleClick(context, items, this, listener, position, itemView, adapter,it)
                }
        }

        companion object {
            /**
             * Logs the tap, then branches on type. Types "1" to "3" notify the listener and
             * navigate unless already received, type "4" claims through the server, and type "5"
             * ignores the received flag and only opens the upload-audio dialog with the item's
             * url. Any other type does nothing after logging. items!! throws on a null item.
             */
            private fun handleClick(
                context: Context, items: GrowthRights?, holder: MyHolder, listener: ItemClickListener, position: Int, itemView: View, adapter: GrowthRightAdapter, view: View
            ) {
                ServerApi.logEvent(context, "6-0-4-1", items!!.id, items.title)
                when (items.type) {
                    "1" -> {
                        if ("Y" == items.ifreceive) {
                            // Show confirmation dialog
                            holder.showConfirmDialog(
                                context,
                                "你已体验过该特权",
                                "确定",
                                listener,
                                position,
                                items,
                                itemView.findViewById<TextView>(R.id.tv_button)
                            )
                        } else {
                            // Handle item click and navigate to VipActivity
                            listener.onItemClick(position, items, itemView.findViewById<TextView>(R.id.tv_button) )
                            // The listener is told of the tap before VipActivity starts, with the
                            // "paytype" extra set to "day".
                            context.startActivity<VipActivity>("paytype" to "day")
                        }
                    }

                    "2" -> {
                        if ("Y" == items.ifreceive) {
                            // Show confirmation dialog
                            holder.showConfirmDialog(
                                context,
                                "你已领取过该特权",
                                "确定",
                                listener,
                                position,
                                items,
                                itemView.findViewById<TextView>(R.id.tv_button)
                            )
                        } else {
                            // Handle item click and navigate to PointsActivity
                            listener.onItemClick(position, items, itemView.findViewById<TextView>(R.id.tv_button))
                            // The user id is AES-encrypted, passed through Encoder.encode and
                            // appended straight to items.url, so that url must already end where
                            // the value belongs. A null url is concatenated as the text "null".
                            val userId = AppCacheStore.getUserId()
                            val encodeUserid = Encoder.encode(AesUtil.encrypt(userId, AesKeyConfig.KEY))
                            context.startActivity<PointsActivity>("desurl" to items.url + encodeUserid)
                        }
                    }

                    "3" -> {
                        if ("Y" == items.ifreceive) {
                            // Show confirmation dialog
                            holder.showConfirmDialog(
                                context,
                                "你已领取过该特权",
                                "确定",
                                listener,
                                position,
                                items,
                                itemView.findViewById<TextView>(R.id.tv_button)
                            )
                        } else {
                            // Handle item click and navigate to BBWebActivity
                            listener.onItemClick(position, items, itemView.findViewById<TextView>(R.id.tv_button))
                            val userId = AppCacheStore.getUserId()
                            // Picks the separator from whether the url already has a query.
                            // Example: "/page?a=1" gives "/page?a=1&userid=42", and "/page" gives
                            // "/page?userid=42". Here the user id goes in unencrypted, and a null
                            // url throws.
                            val url = if (items.url!!.contains("?")) {
                                "${items.url}&userid=$userId"
                            } else {
                                "${items.url}?userid=$userId"
                            }
                            context.startActivity<BBWebActivity>("url" to url, "title" to "h5page")
                        }
                    }
                    "4" -> {
                        // For a received right, the dialog wording and the "去查看" target both
                        // depend on retype: "3" points to VipActivity, anything else to
                        // MyCouponActivity.
                        if ("Y" == items.ifreceive) {
                            // Show confirmation dialog for received rights
                            holder.showConfirmDialog(
                                context,
                                if("3" == items.retype) "你已领取过该特权,可到“我的-会员权益”中查看" else "你已领取过该特权，可到“我的-优惠券”中查看",
                                "去查看",
                                listener,
                                position,
                                items,
                                itemView.findViewById<TextView>(R.id.tv_button)
                            )
                        } else {
                            // Make API request to receive the new rights
                            holder.requestReceive(context, items.id, adapter, listener, position, items, itemView.findViewById<TextView>(R.id.tv_button))
                        }
                    }

                    "5" -> {
                        DialogManager.getInstance()?.showUploadAudioDialog(context, items.url)?.show()
                    }
                }
            }

            private fun onCancel(dialogInterface: DialogInterface?, i: Int) {
                dialogInterface?.dismiss()
            }

            /**
             * The button label doubles as the action key. "去查看" opens VipActivity or
             * MyCouponActivity by retype, "去完善" notifies the listener and opens
             * CompleteDataActivity with "from" set to "growth", and any other label, such as "确定",
             * only dismisses. The "去完善" branch needs non-null items and view.
             */
            private fun onConfirm(
                confirm: String, items: GrowthRights?, context: Context, listener: ItemClickListener, position: Int, view: View?, dialogInterface: DialogInterface?, i: Int
            ) {
                dialogInterface?.dismiss()
                if ("去查看" == confirm) {
                    if ("3" == items?.retype) {
                        context.startActivity<VipActivity>()
                    } else {
                        context.startActivity<MyCouponActivity>()
                    }
                } else if ("去完善" == confirm) {
                    // Reached only from the status "2" claim reply, so the listener hears of the
                    // tap only after the user agrees to complete their data.
                    listener.onItemClick(position, items!!, view!!)
                    context.startActivity<CompleteDataActivity>("from" to "growth")
                }
            }
        }

        /**
         * The dialog has an empty title and a fixed "取消" button that only dismisses; the positive
         * label passed in decides what onConfirm does.
         */
        fun showConfirmDialog(
            context: Context, message: String, confirmText: String, listener: ItemClickListener, position: Int, items: GrowthRights?, view: View?
        ) {
            val dialogBuilder = CustomDialog.Builder(context)
            dialogBuilder.setTitle("").setMessage(message).setMessageColor("#333333")
                .setNegativeButton("取消") { dialogInterface, i ->
                    onCancel(
                        dialogInterface,
                        i
                    )
                }.setPositiveButton(confirmText) { dialogInterface, i ->
                    onConfirm(
                        confirmText,
                        items,
                        context,
                        listener,
                        position,
                        view,
                        dialogInterface,
                        i
                    )
                }
            val dialog = dialogBuilder.create()
            dialog.show()
        }

        /**
         * Sends the current user id and the right's id as a signed "usergrow-03" command. The
         * callback keeps the adapter, holder and button view until the reply arrives.
         */
        private fun requestReceive(
            context: Context,
            id: String?,
            adapter: GrowthRightAdapter,
            listener: ItemClickListener,
            position: Int,
            items: GrowthRights?,
            view: View?
        ) {
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("prerogativeId", id)
            ServerApi.postSignedCommand(
                "usergrow-03",
                context,
                jsonObject.toString(),
                ReceiveCallback(adapter, id, items, this, context, listener, position, view)
            )
        }

        /**
         * Handles the claim reply for one tap, holding every value it needs to update the row and
         * show a follow-up dialog.
         */
        class ReceiveCallback(
            private val adapter: GrowthRightAdapter,
            private val id: String?,
            private val items: GrowthRights?,
            private val holder: MyHolder,
            private val context: Context,
            private val listener: ItemClickListener,
            private val position: Int,
            private val view: View?

        ) : ResponseCallback {
            override fun onResponse(response: String?) {
                // An empty or null reply is dropped with no feedback.
                if (StringUtils.isEmpty(response)) return
                val baseInfo = JsonParser.fromJson(response, BaseInfo::class.java)
                // Status "0" marks the item received through takeRight, then offers "去查看". Status
                // "2" offers "去完善". Any other status shows the server's msg as a toast if there is
                // one; an unparsable reply gives a null baseInfo, lands in else and shows nothing.
                when (baseInfo?.status) {
                    "0" -> {
                        // 领取成功，更新领取状态
                        adapter.takeRight(id)
                        val message = if ("3" == items?.retype) {
                            "领取成功,可到“我的-会员权益”中查看"
                        } else {
                            "领取成功，可到“我的-优惠券”中查看"
                        }
                        holder.showConfirmDialog(context, message, "去查看", listener, position, items, view)
                    }

                    "2" -> {
                        // 未完成生日补充，提示用户完善
                        val message = "需要完善生日信息后才能领取"
                        holder.showConfirmDialog(context, message, "去完善", listener, position, items, view)
                    }

                    else -> {
                        // 显示错误信息
                        baseInfo?.msg?.let { ToastUtils.show(it) }
                    }
                }
            }

            override fun onFailure(error: String?) {
            }
        }
    }
}
