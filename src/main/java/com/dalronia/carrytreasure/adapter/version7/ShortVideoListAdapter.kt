/*
 * Binds half-screen-wide short video cards. Each card shows a cover sized from the video's image
 * dimensions, an introduction with the current search keyword highlighted, the author's avatar and
 * name, and a formatted share count. Callers replace the list and keyword together with
 * updateData, append with addItems, or change one entry by svid through incrementShareCount and
 * updateIfZan, each ending in a full notifyDataSetChanged. A tap goes to the listener when one is
 * set, otherwise to TransitionActivity or the detail screen.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.version7.ShortVideoDetailActivity
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.AppCacheStore
import unnamed.DensityUtil
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.Logger
import unnamed.OnItemClickListener
import unnamed.StringUtils

class ShortVideoListAdapter(var context: Context?, var listener: OnItemClickListener?) : RecyclerView.Adapter<ShortVideoListAdapter.MyHolder>() {

    /**
     * Null until updateData or addItems sets it; getItemCount treats null as empty, but
     * incrementShareCount and updateIfZan use !! on it, so they must only be called after data is
     * set.
     */
    var items: MutableList<ShortVideoInfo>? = null
    /**
     * Drives both the highlighting in onBindViewHolder and the EmptyStateEvent posted on tap;
     * empty or null turns both off.
     */
    var keyword: String? = ""

    fun updateData(newItems: MutableList<ShortVideoInfo>?, newKeyword: String?) {
        // The caller's list is kept by reference, not copied, so later addItems calls append into
        // that same list.
        items = newItems
        keyword = newKeyword
        notifyDataSetChanged()
    }

    // 增量添加数据
    fun addItems(newItems: List<ShortVideoInfo>?) {
        if (items == null) {
            items = ArrayList()
        }
        // newItems must be non-null; the whole list is redrawn rather than only the inserted
        // range.
        items?.addAll(newItems!!)
        notifyDataSetChanged()
    }

    /**
     * 增加指定视频的 sharenum
     */
    fun incrementShareCount(id: String) {
        var found = false
        // Only the first item with a matching svid changes, and nothing is redrawn when none
        // matches.
        for (info in items!!) {
            if (id == info.svid) {
                info.sharenum += 1
                found = true
                break
            }
        }

        if(found){
            notifyDataSetChanged()
        }
    }

    /**
     * 根据 svid 更新对应视频的 ifzan 状态
     */
    fun updateIfZan(id: String, ifZan: String) {
        var found = false // 标记是否找到目标视频
        for (info in items!!) {
            if (id == info.svid) {
                info.ifzan = ifZan
                found = true
                // 找到目标视频后跳出循环
                break
            }
        }
        // 如果找到并更新，通知适配器刷新
        if (found) {
            notifyDataSetChanged() // 直接刷新整个列表
        }
    }

    /**
     * 获取数据列表
     */
    fun getData(): List<ShortVideoInfo>? {
        return items
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun getItemCount(): Int = items?.size ?: 0
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items?.get(position)
        val screenW = DensityUtil.screenWidth(context) - DensityUtil.dp2px(context, 17f)
        // A zero dimension is raised to 1 on the item itself so the ratio below never divides by
        // zero.
        if (item?.imgwidth == 0) {
            item?.imgwidth = 1
        }
        if (item?.imgheight == 0) {
            item?.imgheight = 1
        }
        val width: Int
        val height: Int
        // If 17dp is 51px on a 1080px screen, the column is (1080 - 51) / 2 = 514 by integer
        // division.
        val viewWidth = screenW / 2
        // Portrait covers use a fixed 1.3 ratio (514 gives 668); others keep their own, e.g.
        // 1600x900 gives 514 * 0.5625 = 289.
        if (item!!.imgheight!!.toFloat() > item?.imgwidth!!.toFloat()) {
            width = viewWidth
            height = (viewWidth * 1.3f).toInt()
        } else {
            width = viewWidth
            height = (viewWidth.toFloat() * (item?.imgheight!!.toFloat() / item?.imgwidth!!.toFloat())).toInt()
        }
        Logger.log("svViewWH","w=${item?.imgwidth},h=${item?.imgheight}      width=$width, height=$height")
        val layoutParams = holder.itemView.findViewById<ImageView>(R.id.iv_cover).layoutParams as LinearLayout.LayoutParams
        // The image is 9dp narrower than the column, while its height stays computed from the full
        // column width.
        layoutParams.width = width - DensityUtil.dp2px(context, 9f)
        layoutParams.height = height
        holder.itemView.findViewById<ImageView>(R.id.iv_cover).layoutParams = layoutParams
        ImageLoader.loadRounded(item?.coverurl, R.color.color_f5f5f5, 26f, 26f , 0f, 0f,holder.itemView.findViewById<ImageView>(R.id.iv_cover))
        val content = item?.introduce
        //处理关键字高亮
        if (StringUtils.isEmptyOrNull(keyword)) {
            val longContent = HighlightUtils.colorText(content, Color.parseColor("#222222"))
            holder.itemView.findViewById<TextView>(R.id.tv_svname).setText(longContent)
        } else {
            // Both strings are lowercased with the default locale so the match ignores case;
            // without a match the text gets the same plain colour as with no keyword.
            if (content?.lowercase(Locale.getDefault())?.contains(keyword!!.lowercase(Locale.getDefault()), false) == true) {
                val longContent = HighlightUtils.highlightKeyword(content, keyword, Color.parseColor("#FF2020"), true)
                holder.itemView.findViewById<TextView>(R.id.tv_svname).setText(longContent)
            } else {
                val longContent = HighlightUtils.colorText(content, Color.parseColor("#222222"))
                holder.itemView.findViewById<TextView>(R.id.tv_svname).setText(longContent)
            }
        }
        ImageLoader.loadCircle(item?.svheadurl, R.color.color_d8d8d8, holder.itemView.findViewById<CircleImageView>(R.id.ci_head))
        holder.itemView.findViewById<TextView>(R.id.tv_name).setText(item?.svusername)
        holder.itemView.findViewById<TextView>(R.id.tv_num).setText(StringUtils.formatWanSuffixW(item?.sharenum.toString()))
        holder.itemView.setOnClickListener { handleItemClick(this,position,item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_shortvideo_list, parent, false)
        return MyHolder(view)
    }

    companion object {
        /**
         * A set listener takes every tap; without one, a missing cached user id sends the user to
         * TransitionActivity instead of the detail screen.
         */
        private fun handleItemClick(adapter: ShortVideoListAdapter, position: Int, item: ShortVideoInfo?) {
            if (adapter.listener != null) {
                adapter.listener!!.onItemClick(position, item!!)
            } else {
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    adapter.context?.startActivity<TransitionActivity>()
                } else {
                    if (!StringUtils.isEmptyOrNull(adapter.keyword)) {
                        val emevent = EmptyStateEvent("ok")
                        emevent.code = "10"
                        EventBus.getDefault().post(emevent)
                    }
                    // The detail screen gets the tapped position along with the full current list,
                    // so position indexes into svlist.
                    adapter.context?.startActivity<ShortVideoDetailActivity>("position" to position, "svlist" to adapter.items)
                }
            }
        }
    }

}
