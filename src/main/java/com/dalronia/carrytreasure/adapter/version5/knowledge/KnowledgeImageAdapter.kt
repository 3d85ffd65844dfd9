/*
 * Shows square thumbnails of pictures in a grid, together with an optional "add" tile, for several
 * page types. The adapter owns the pics list; setData supplies it and removeItem or
 * resetWithAddButton change it. Each holder binds one entry, sizing it from screen width according
 * to pageType and choosing delete, open or add behaviour from the entry's type. Opening a picture
 * posts a SharedElementEvent that carries the captured layout manager, then starts the drag viewer
 * with only the "image" entries.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_knowledge_ask_addimage.view.*

import java.io.File

import org.greenrobot.eventbus.EventBus
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.OnItemClickListener
import unnamed.SharedElementEvent

class KnowledgeImageAdapter(var context: Context, var pageType: String, var listener: OnItemClickListener?) : RecyclerView.Adapter<KnowledgeImageAdapter.MyHolder>() {

    /**
     * Acts on the list only if it is non-null. Until setData has supplied a list, this leaves pics
     * null and only triggers a refresh.
     */
    fun resetWithAddButton() {
        pics?.clear()
        val pic = GroupPic()
        pic.type = "add"
        pic.picurl = ""
        pics?.add(pic)
        notifyDataSetChanged()
    }

    /**
     * Returns a fresh empty list when no data is set, so changes to that result never reach the
     * adapter.
     */
    fun getData(): MutableList<GroupPic>? {
        return if (pics == null) mutableListOf<GroupPic>() else pics!!
    }

    var pics: MutableList<GroupPic>? = null
    override fun getItemCount(): Int {
        return if (pics == null) 0 else pics?.size!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_ask_addimage, parent, false)
        return MyHolder(view)
    }

    fun removeItem(position: Int) {
        // For "knowledgeask", an "add" tile is appended when the last remaining entry is an image.
        // For example, removing index 0 from [image, image, image] gives [image, image, add]. From
        // [image, add] it gives [add], which is left unchanged.
        pics?.removeAt(position)
        if ("knowledgeask" == pageType) {
            if (pics?.get(pics?.size?.minus(1)!!)?.type == "image") {
                //如果是知识问答的页面，且手动删除后，最后一张不是添加按钮，那么需要手动添加添加按钮数据
                val pic = GroupPic()
                pic.type = "add"
                pics?.add(pic)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Captured when the adapter is attached, so the shared-element event can carry the grid's
     * layout manager.
     */
    var layoutManager: RecyclerView.LayoutManager? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        layoutManager = recyclerView.layoutManager
    }

    fun setData(list: MutableList<GroupPic>?) {
        pics = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, pics, position, listener, pageType)
    }

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Every rebind after notifyDataSetChanged refreshes the captured position, so later taps
         * remove the current index.
         */
        private fun onDeleteClick(adapter: KnowledgeImageAdapter, position: Int, view: View) {
            adapter.removeItem(position)
        }

        private fun onImageClick(info: GroupPic, listener: OnItemClickListener?, position: Int, pagetype: String, list: List<GroupPic>?, adapter: KnowledgeImageAdapter, context: Context, view: View) {
            if (ClickUtils.isFastClick()) {
                return
            }
            if ("add" == info.type) {
                listener?.onItemClick(position, info)
            } else {
                // The viewer receives only "image" entries but is started at the adapter position.
                // The context must be an Activity because of the cast.
                if ("knowledgeimage_detail" == pagetype || null == listener) {
                    val data: MutableList<GroupPic> = mutableListOf()
                    for (g in 0 until list?.size!!) {
                        if ("image" == list[g].type) {
                            data.add(list[g])
                        }
                    }
                    val sharedEvent = SharedElementEvent()
                    sharedEvent.setLayoutManager(adapter.layoutManager)
                    EventBus.getDefault().post(sharedEvent)
                    DragImageViewer.startWithElement(context as Activity, data, position, view)
                } else {
                    listener.onItemClick(position, info)
                }
            }
        }

        fun bind(context: Context, list: List<GroupPic>?, position: Int, listener: OnItemClickListener?, pagetype: String) {
            val adapter = this@KnowledgeImageAdapter
            val pic = list!![position]
            val size: Int
            // Tile side is screen width minus a fixed dp margin, divided by the column count. For
            // example, with a width of 1080 px and dip2px(60f) returning 180, the default branch
            // gives (1080 - 180) / 4 = 225 px. The "knowledgeAsk" branch matches only that exact
            // spelling.
            size = if ("circleChat" == pagetype) {
                (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 180f)) / 3

            } else if ("circleImage" == pagetype) {
                (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 95f)) / 4
            } else if ("knowledgeAsk" == pagetype) {
                (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 70f)) / 3
            } else {
                (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 60f)) / 4
            }
            // The same size sets both width and height, so tiles are square.
            val params = itemView.iv_image.layoutParams as ConstraintLayout.LayoutParams
            params.width = size
            params.height = size
            val pic_url = pic.picurl
            if ("image" == pic.type) {
                // Only the ask and answer pages show a delete control on picture tiles.
                if ("knowledgeask" == pagetype || "knowledgeanswer" == pagetype) {
                    itemView.ll_delete.visibility = View.VISIBLE
                } else {
                    itemView.ll_delete.visibility = View.GONE
                }
                itemView.iv_image.scaleType = ImageView.ScaleType.CENTER_CROP
                // Image entries must have a non-null picurl. Values starting with "http" load as
                // remote URLs, and any other value loads as a local file path.
                if (pic_url!!.startsWith("http")) {
                    ImageLoader.loadRoundImage(pic.picurl, R.color.background, DensityUtil.dip2px(context, 4f), size, size, itemView.iv_image)
                } else {
                    ImageLoader.loadRoundImage(File(pic_url), R.color.background, DensityUtil.dip2px(context, 4f), size, size, itemView.iv_image)
                }
            } else if ("add" == pic.type) {
                // The add tile never shows delete and uses CENTER_INSIDE, so the icon is not
                // cropped.
                itemView.ll_delete.visibility = View.GONE
                ImageLoader.loadRoundImage(R.mipmap.knowledge_ask_addimage, R.mipmap.knowledge_ask_addimage, DensityUtil.dip2px(context, 4f), size, size, itemView.iv_image)
                itemView.iv_image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            itemView.iv_image.setOnClickListener {
                onImageClick(pic, listener, position, pagetype, list, adapter, context, it)
            }
            itemView.ll_delete.setOnClickListener {
                onDeleteClick(adapter, position, it)
            }
        }
    }
}
