/*
 * Shows a list of PPTList slides as thumbnails in a RecyclerView, where users can reorder slides
 * by dragging and delete them. All rows read one shared mutable list, and two mode flags, isDelete
 * and isAdministrator, decide each row's look. When isDelete is on, the page-number badge is
 * hidden, onItemMove swaps entries in place, and the delete button shows only for rows the user
 * may remove. Each bind sets the row's listeners again and passes the holder to the constructor's
 * listeners. Removing a row is left to DragListener.onRemoveData, and the list is replaced through
 * setData or setList.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean
import com.dalronia.carrytreasure.view.CircleTextView
import com.dalronia.saleshelper.R
import unnamed.AppSettings
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DragListener
import unnamed.ImageDisplayHelper
import unnamed.ImageLoader
import unnamed.ItemTouchHelperAdapter
import unnamed.PlayerEventListener
import unnamed.StringUtils
import java.util.ArrayList
import java.util.Collections

/**
 * 直播间数据管理edatamanage的Reycycleview的Adapter
 */
internal class DataManageAdapter(context: Context, var mItemDragListener:DragListener, var mItemClickListener: PlayerEventListener): RecyclerView.Adapter<DataManageAdapter.MyHolder>(),ItemTouchHelperAdapter{
    /**
     * This one list instance backs every row, and getData and getPptList return it as is, so a
     * caller who changes it must call notify itself.
     */
    private var data: MutableList<PPTList> = ArrayList()
    var context:Context =context
    var isDelete = false
    var isAdministrator = false
    /**
     * Used only for picurl values that do not start with "http"; network URLs go through
     * ImageLoader.
     */
    var imageWork: ImageDisplayHelper? = ImageDisplayHelper(this.context)

    /**
     * Appends to the current list rather than replacing it, then rebinds every row.
     */
    fun addData(list:List<PPTList>) {
        data.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * The current mode flags and this adapter go to every bind, so a row shows the mode that was
     * active when it was last bound.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindData(
            context,
            data,
            position,
            imageWork,
            mItemDragListener,
            mItemClickListener,
            isDelete,
            isAdministrator,
            this
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val viewitem = LayoutInflater.from(context)
            .inflate(R.layout.item_zhibo_datamanage, parent, false)

        return MyHolder(viewitem)
    }

    /**
     * 监听数据的交换
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Moves are accepted only in manage (isDelete) mode; otherwise the list stays unchanged
        // and false is returned.
        if (isDelete) {
            // Adjacent swaps carry the item step by step: moving 1 to 3 swaps (1,2) then (2,3), so
            // the item lands at 3 and the old items 2 and 3 each shift up one.
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (i in fromPosition until toPosition) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                // Moving 3 to 1 swaps (3,2) then (2,1), which shifts the old items 1 and 2 down
                // one.
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(data, i, i - 1)
                }
            }
            //旧位置与新位置进行交换
            notifyItemMoved(fromPosition, toPosition)
            return true
        }
        return false
    }

    /**
     * Swipe dismissal is never handled here; rows are removed through the delete button.
     */
    override fun onItemDismiss(position: Int): Boolean {
        return false
    }

    override fun onIntroduceChanged(bean: IntroduceBean?): Boolean {
        return false
    }

    override fun getItemCount(): Int {
        return data.size
    }
    /**
     * Sets both flags together and rebinds all rows so badges, delete buttons and the drag guard
     * take the new mode.
     */
    fun setModes(isDelete:Boolean,isAdministrator:Boolean){
        this.isDelete = isDelete
        this.isAdministrator = isAdministrator
        notifyDataSetChanged()
    }

    fun getData():List<PPTList>{
        return data
    }
    /**
     * Keeps the caller's list object as the backing list, so later changes to it show up in this
     * adapter.
     */
    fun setData(list:MutableList<PPTList>) {
        data = list
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(
            context: Context, list: List<PPTList>, position: Int, imageWork: ImageDisplayHelper?,
            mItemDragListener: DragListener,
            mItemClickListener: PlayerEventListener, isdelete: Boolean, isAdministrator: Boolean?, adapter: DataManageAdapter
        ) {
            val ppt = list[position]
            // The badge number is 1-based: position 0 shows "1".
            itemView.findViewById<CircleTextView>(R.id.pageIndex).setText((position + 1).toString())
            itemView.findViewById<CircleTextView>(R.id.pageIndex)
                .setBackgroundColor(Color.parseColor("#626262"))
            val itemSrc = ppt.picurl
            val PPTShow = ppt.isused
            // For a 1080 px wide screen, itemWidth is 270 and itemHeight is 540.
            val displayWidth = DensityUtil.getScreenWidth(context)
            //itemView的宽   和 高
            val itemWidth = (displayWidth * 0.25f).toInt()
            val itemHeight = (displayWidth * 0.5f).toInt()
            //获取ItemImageview，RelativeLayout.LayoutParams ()里的参数是 宽度和高度
            itemView.findViewById<ImageView>(R.id.pic_item).layoutParams = RelativeLayout.LayoutParams(itemHeight, itemWidth)
            //上一个设置的是图片的 宽高,设置完之后还要再调用 setScaleType()
            itemView.findViewById<ImageView>(R.id.pic_item)
                .scaleType = ImageView.ScaleType.CENTER_CROP
            //显示网络图片
            if (itemSrc!!.startsWith("http")) {
                ImageLoader.displayResizedImage(
                    itemSrc,
                    R.color.color_f5f5f5,
                    itemHeight,
                    itemWidth,
                    itemView.findViewById<ImageView>(R.id.pic_item)
                )
            } else {
                //根据 路径  加载图片
                imageWork?.loadImage(itemSrc, itemView.findViewById<ImageView>(R.id.pic_item))
            }
            //管理端逻辑显示
            if (isdelete) {
                // In manage mode the badge is hidden to make room for the delete control.
                itemView.findViewById<CircleTextView>(R.id.pageIndex).visibility = View.GONE
                // Administrators get delete on every row; others get it only where the slide's
                // non-empty userid equals the current user's id.
                if (isAdministrator!!) {
                    itemView.findViewById<LinearLayout>(R.id.delete).visibility = View.VISIBLE
                } else {
                    val userid = AppSettings.getUserId()
                    if (!StringUtils.isEmptyOrNull(ppt.userid) && userid == ppt.userid) {
                        itemView.findViewById<LinearLayout>(R.id.delete).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.delete).visibility = View.GONE
                    }
                }
            } else {
                itemView.findViewById<CircleTextView>(R.id.pageIndex).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.delete).visibility = View.GONE
            }
            //是否显示在PPT上
            if (!StringUtils.isEmptyOrNull(PPTShow)) {
                // "N" in any letter case hides the mark; any other non-empty value shows it pinned
                // to the right with a 10 dp top margin.
                if ("N".equals(PPTShow!!, true)) {
                    itemView.findViewById<ImageView>(R.id.isused).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.isused).visibility = View.VISIBLE
                    val rl = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    rl.topMargin = DensityUtil.dip2px(context, 10f)
                    itemView.findViewById<ImageView>(R.id.isused).layoutParams = rl
                }
            } else {
                // A null or empty isused value also hides the mark.
                itemView.findViewById<ImageView>(R.id.isused).visibility = View.GONE
            }
            // Listeners are set on every bind, so each one captures the current holder and slide
            // rather than a recycled row's.
            itemView.findViewById<ImageView>(R.id.pic_item).setOnLongClickListener {
                //长按监听
                //开启拖拽
                if (isdelete) {
                    mItemDragListener.onStartDrags(this)
                }
                // Returning false leaves the long click unconsumed, both in and out of manage
                // mode.
                false
            }
            itemView.findViewById<ImageView>(R.id.pic_item)
                .setOnClickListener {
                    // Rapid repeat taps are dropped by the ClickUtils guard.
                    if (ClickUtils.isFastClick()) return@setOnClickListener
                    mItemClickListener.onItemClick(this, ppt)
                }
            itemView.findViewById<LinearLayout>(R.id.delete).setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                // The holder is passed on, and the listener decides how to remove the row and
                // update the list.
                mItemDragListener.onRemoveData(this)
            }
        }

    }
    fun getPptList():MutableList<PPTList>{
        return  data
    }
    /**
     * Unlike setData, this swaps the list without any notify call, so the caller must refresh the
     * view.
     */
    fun setList(d:MutableList<PPTList>){
        this.data = d
    }
}
