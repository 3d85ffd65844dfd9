/*
 * Drives one list that shows either playback speeds or BuyInfo entries, chosen by speedType. The
 * value "speed" shows speeds, and any other value shows buyInfos. setSpeedData and setBuyData each
 * store their list with its selection, switch the mode and redraw; the other mode's list is kept
 * as it was. A speed row is highlighted by index, and a BuyInfo row by matching liveuid. Taps
 * reach SpeedCallback as onSpeedSelected or onBuySelected, and the extra interfaces and one-line
 * setters map other names onto these.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_comment_title_layout1.view.*
import unnamed.ClickUtils
import unnamed.DensityUtil

class SpeedAdapter(var context: Context, var speedBack: SpeedCallback?) : RecyclerView.Adapter<SpeedAdapter.MyHolder>() {
    private var speeds:List<Float>? = ArrayList()
    private var buyInfos:List<BuyInfo>? = ArrayList()
    /**
     * An index into speeds, not a speed value. With speeds [0.5, 1.0, 1.5, 2.0], the default 2
     * highlights the row showing 1.5X.
     */
    private var selectedSpeed = 2 // 默认选中的位置
    /**
     * In BuyInfo mode, the row whose liveuid equals this value is highlighted. The comparison is
     * Kotlin ==, so a null here matches any row whose liveuid is also null.
     */
    private var selectedUid :String? = ""
    /**
     * Only the exact string "speed" selects speed mode. getItemCount and bind both branch on this
     * value, so the row count and the row content come from the same list.
     */
    private var speedType = "speed"// speed 为倍速列表

    /**
     * Moves only the highlighted index; the list and the mode stay as they are.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSpeed(speed: Int) {
        selectedSpeed = speed
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n", "UseCompatLoadingForColorStateLists")
        fun bind(
            context: Context,
            speedType: String,
            position: Int,
            selectedSpeed: Int,
            selectedUid : String?,
            speeds: List<Float>?,
            buyInfos: List<BuyInfo>?,
            speedBack: SpeedCallback?
        ) {
            if (speedType == "speed"){
                itemView.btn_back.visibility = View.GONE
                itemView.title_tv.textSize =18f
                // Shows the Float's string form followed by X. For example, 1.0f becomes "1.0X"
                // and 1.25f becomes "1.25X".
                itemView.title_tv.text= "${speeds!![position]}X"
                if (position == selectedSpeed) {
                    // 选中
                    itemView.head_layout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_1ad8d8d8
                        )
                    )
                    itemView.title_tv.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_ffa63c
                        )
                    )
                    // setCompoundDrawables draws with the drawable's current bounds, so the bounds
                    // are set from its minimum size first. Without bounds, the check icon would
                    // not appear.
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.xuanzhong)
                    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    itemView.title_tv.compoundDrawablePadding = DensityUtil.dip2px(context, 10f)
                    itemView.title_tv.setCompoundDrawables(null, null, drawable, null)
                } else {
                    itemView.head_layout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.transparen
                        )
                    )
                    itemView.title_tv.setTextColor(
                        ContextCompat.getColor(
                            context,
                            com.dalronia.saleshelper.R.color.white
                        )
                    )
                    // Clearing the icon matters because rows are recycled. A view once bound as
                    // the selected speed would otherwise keep the check icon on an unselected row.
                    itemView.title_tv.setCompoundDrawables(null, null, null, null)
                }
                itemView.head_layout.setOnClickListener {
                    if (ClickUtils.isFastClick()) return@setOnClickListener
                    // Reports both the index and the value but does not change the highlight. The
                    // receiver has to call setSpeed or setSelected with the index to move it.
                    speedBack?.onSpeedSelected(position,speeds[position])
                }
            }else{
                itemView.btn_back.visibility = View.GONE
                // Keeps long BuyInfo titles on one line, cut off with an ellipsis at the end.
                itemView.title_tv.isSingleLine = true
                itemView.title_tv.ellipsize = TextUtils.TruncateAt.END
                itemView.title_tv.text= buyInfos!![position].title
                itemView.title_tv.textSize =16f
                // Removes any check icon a recycled view still carries from speed mode, since this
                // branch never shows one.
                itemView.title_tv.setCompoundDrawables(null, null, null, null)
                if (selectedUid == buyInfos[position].liveuid) {
                    // 选中
                    itemView.head_layout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_1ad8d8d8
                        )
                    )
                    itemView.title_tv.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_ffa63c
                        )
                    )
                } else {
                    itemView.head_layout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.transparen
                        )
                    )
                    itemView.title_tv.setTextColor(
                        ContextCompat.getColor(
                            context,
                            com.dalronia.saleshelper.R.color.white
                        )
                    )
                }
                itemView.head_layout.setOnClickListener {
                    if (ClickUtils.isFastClick()) return@setOnClickListener
                    // The !! need liveuid, videourl and title to be non-null on the tapped entry.
                    // A null value throws when the row is tapped, not when it is bound.
                    speedBack?.onBuySelected(buyInfos[position].liveuid!!, buyInfos[position].videourl!!, buyInfos[position].title!!)
                }
            }
        }
    }

    /**
     * Each tap on a row calls one of these methods, depending on the mode the adapter is in.
     */
    interface SpeedCallback{
        fun onSpeedSelected(position:Int,speed:Float)
        fun onBuySelected(liveuid: String, videourl: String, title: String)
    }

    // Names the players use for the callback and setters of this adapter.
    interface OnSpeedClickListener : SpeedCallback {
        /**
         * Supplies an onItemClick that does nothing and forwards onBuySelected to it. Implementers
         * only have to write onSpeedSelected, and they override onItemClick to receive BuyInfo
         * taps.
         */
        fun onItemClick(id: String, url: String, title: String) {}
        override fun onBuySelected(liveuid: String, videourl: String, title: String) = onItemClick(liveuid, videourl, title)
    }

    /**
     * The same contract as OnSpeedClickListener under another name, with no members added.
     */
    interface Listener : OnSpeedClickListener

    /**
     * Renames both callbacks. onSpeedSelected goes to the required onSpeedClick, and onBuySelected
     * goes to onCourseClick, which does nothing unless it is overridden.
     */
    interface OnItemClickListener : SpeedCallback {
        fun onSpeedClick(position: Int, speed: Float)
        fun onCourseClick(id: String, url: String, title: String) {}
        override fun onSpeedSelected(position: Int, speed: Float) = onSpeedClick(position, speed)
        override fun onBuySelected(liveuid: String, videourl: String, title: String) = onCourseClick(liveuid, videourl, title)
    }

    /**
     * Aliases: setSelected is setSpeed, setData and setSpeedList are setSpeedData, and
     * setCourseList is setBuyData.
     */
    fun setSelected(speed: Int) = setSpeed(speed)
    fun setData(speedType: String, speeds: List<Float>?, selectedSpeed: Int) = setSpeedData(speedType, speeds, selectedSpeed)
    fun setSpeedList(speedType: String, speeds: List<Float>?, selectedSpeed: Int) = setSpeedData(speedType, speeds, selectedSpeed)
    fun setCourseList(type: String, buyInfos: List<BuyInfo>?, selectedUid: String?) = setBuyData(type, buyInfos, selectedUid)

    @SuppressLint("NotifyDataSetChanged")
    fun setBuyData(type: String, buyInfos: List<BuyInfo>?, selectedUid: String?) {
        this.speedType = type
        this.buyInfos = buyInfos
        this.selectedUid = selectedUid
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSpeedData(speedType: String, speeds: List<Float>?, selectedSpeed: Int) {
        this.speedType = speedType
        this.speeds = speeds
        this.selectedSpeed = selectedSpeed
        notifyDataSetChanged()
    }

    /**
     * The list for the current mode has to be non-null whenever RecyclerView asks for the count,
     * or the !! throws. Both lists start out empty.
     */
    override fun getItemCount(): Int = if (speedType == "speed")  speeds!!.size else buyInfos!!.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(
            context,
            speedType,
            position,
            selectedSpeed, selectedUid,
            speeds,
            buyInfos,
            speedBack
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_comment_title_layout1, parent, false)
        return MyHolder(view)
    }


}
