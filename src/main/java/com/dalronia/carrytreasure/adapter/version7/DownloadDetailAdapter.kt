/*
 * Lists downloaded audio items, each row showing a duration quote, listened percentage, file size
 * and title. In edit mode a selection mark replaces the play icon; selection lives in each item's
 * selectState string, not in the adapter. The playing course id and flag come from AppCacheStore
 * in bindData, or are pushed later through setPlayingCourse; a row whose id matches while playing
 * is shown in orange with a different icon. bindData must supply items before clearSelection,
 * toggleSelection or removeItems run, since they dereference items with !!.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R
import unnamed.AppCacheStore
import unnamed.DownloadItem
import unnamed.ItemClickListener
import unnamed.ItemLongClickListener
import unnamed.StringUtils

class DownloadDetailAdapter(
    var context: Context,
    var itemClickListener: ItemClickListener,
    var itemLongClickListener: ItemLongClickListener
) : RecyclerView.Adapter<DownloadDetailAdapter.MyHolder>() {
    
    /**
     * Null until bindData; getItemCount then reports 0.
     */
    var items: MutableList<DownloadItem>? = null
    private var playingCourseId: String? = null
    private var playing: Boolean = false
    /**
     * Passed to AppCacheStore.saveLastLive together with the playing course id.
     */
    private var sourceId: String? = ""
    private var editMode = false
    /**
     * Never null to callers: an empty ArrayList stands in while items is null.
     */
    val data: List<DownloadItem>?
        get() = items ?: ArrayList()

    /**
     * Turning edit mode off also resets every selection, and clearSelection does the refresh
     * itself.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        if (!editMode) clearSelection()
        else notifyDataSetChanged()
    }
    
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    // "0" marks a selected item, "1" an unselected one
    fun clearSelection() {
        // Throws if bindData has not supplied items yet.
        items!!.forEach {
            if ("1" != it.selectState) {
                it.selectState = "1"
            }
        }
        notifyDataSetChanged()
    }
    /**
     * An empty or null id selects every item; otherwise each item with that id flips between "0"
     * and "1".
     */
    fun toggleSelection(id: String) {
        if(StringUtils.isEmptyOrNull(id)){
            items!!.forEach {
                it.selectState = "0"
            }
        }else{
            items!!.forEach {
                if(it.id == id) it.selectState = if ("0" == it.selectState) "1" else "0"
            }
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_downdetail, parent, false)
        return MyHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, position, items)
    }

    fun bindData(list: MutableList<DownloadItem>?, sourceId: String?) {
        this.sourceId = sourceId
        // The prefixes are removed so the value can be compared with item.id, e.g. "courseid:42"
        // becomes "42".
        val pid = AppCacheStore.getPlayingId()
            .replace("livecourseid:", "")
            .replace("courseid:", "")
        // The check uses the unstripped id; if nothing is playing, the earlier playingCourseId and
        // playing values stay as they were.
        if(!TextUtils.isEmpty(pid) && AppCacheStore.isAudioPlaying(AppCacheStore.getPlayingId())){
            playingCourseId = pid
            playing = true
        }
        items = list
        notifyDataSetChanged()
    }

    fun setPlayingCourse(courseId: String?, playing: Boolean) {
        // A null courseId leaves playingCourseId null, so no row matches and none is highlighted.
        playingCourseId = courseId?.let {
            courseId
                .replace("livecourseid:", "")
                .replace("courseid:", "")
        }
        this.playing = playing
        // Saves the last live only while playing with a non-empty id.
        if(playing && !StringUtils.isEmptyOrNull(playingCourseId)) AppCacheStore.saveLastLive(sourceId,playingCourseId)
        notifyDataSetChanged()
    }

    /**
     * Removes matches by equals; a null argument throws at the !!.
     */
    fun removeItems(items: List<DownloadItem>?) {
        for (item in items!!) {
            this.items?.remove(item)
        }
        notifyDataSetChanged()
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindItem(
            context: Context,
            position: Int,
            list: List<DownloadItem>?
        ) {
            val item = list!![position]
            val duration: String? = item.duration
            var quote = "00'00\""
            // A null, empty or "0" duration keeps the 00'00" default.
            if (!StringUtils.isEmptyOrNull(duration) && "0" != duration) quote =
                StringUtils.formatSecondsQuote(duration)
            var percent = ""
            // progress is treated as a fraction: "0.375" gives 37.5 and shows 37%; 1 or more shows
            // the completed label; 0 leaves the text empty.
            val pp = item.progress!!.toFloat() * 100
            if (pp >= 100) percent = "已听完    "
            else if (pp > 0) percent = "已听" + pp.toInt() + "%  "
            val tvTime = itemView.findViewById<TextView>(R.id.tv_course_length)
            tvTime?.let {
                it.text = "$quote | $percent${
                    FileUtil.formatFileSize(
                        item.size!!.toLong(),
                        true
                    )
                }"
            }

            // Both views are set in each branch so recycled rows never keep the other mode's
            // state.
            if (editMode) {
                itemView.findViewById<ImageView>(R.id.iv_downloaddetail_choose).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.rl_course_player).visibility = View.GONE
                if ("0" == item.selectState) {
                    itemView.findViewById<ImageView>(R.id.iv_downloaddetail_choose)?.setImageResource(R.mipmap.choose_knowledge_sel)
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_downloaddetail_choose)?.setImageResource(R.mipmap.choose_knowledge_nor)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_downloaddetail_choose).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.rl_course_player).visibility = View.VISIBLE
            }

            // Both conditions are needed: a matching id with playing false still gets the grey
            // style.
            if (item.id == playingCourseId && playing) {
                itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.setTextColor(
                    Color.parseColor(
                        "#ff662f"
                    )
                )
                itemView.findViewById<ImageView>(R.id.rl_course_player).setImageResource(R.mipmap.zhibo_zhuanlan_play_btn)
            } else {
                itemView.findViewById<TextView>(R.id.tv_course_inner_title).setTextColor(
                    Color.parseColor(
                        "#454545"
                    )
                )
                itemView.findViewById<ImageView>(R.id.rl_course_player).setImageResource(R.mipmap.zhibo_zhuanlan_play_btn2)
            }
            itemView.findViewById<TextView>(R.id.tv_course_inner_title).text = item.title
            // The play icon view goes to the listener along with the item.
            itemView.setOnClickListener {
                itemClickListener.onItemClick(
                    position, item,
                    itemView.findViewById<ImageView>(R.id.rl_course_player)
                )
            }
            itemView.setOnLongClickListener { v ->
                itemLongClickListener.onItemLongClick(
                    null, v, position, item
                )
                // Returning false leaves the long press unconsumed, so other handling of that
                // touch still runs.
                false }
        }
    }
}
