/*
 * Shows chat-room history in a RecyclerView, one row per message with the sender's name and
 * avatar, plus either text or a picture. Callers either replace the whole list or prepend older
 * messages, and each change triggers a full refresh. Rows are recycled, so each bind first hides
 * the optional views and then shows only what the message type needs. Picture rows are sized only
 * once an asynchronous size lookup returns, and each holder remembers which picture it expects so
 * that late callbacks from an earlier bind are dropped.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.team.Team91Info
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.zhibojian_item.view.*

import org.jetbrains.anko.startActivity

import unnamed.ApiConfig
import unnamed.BitmapUtils
import unnamed.DensityUtil
import unnamed.ImageLoader

class ChatRoomHistoryAdapter(var context: Context) :
        RecyclerView.Adapter<ChatRoomHistoryAdapter.MyViewHolder>() {
    var newsList: MutableList<Team91Info.NewsList>? = mutableListOf()

    /**
     * Inserts the whole batch at index 0, so it keeps its own order above the existing rows;
     * nothing is added while newsList is null.
     */
    fun addItemsToTop(list: List<Team91Info.NewsList>?) {
        newsList?.addAll(0, list!!)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.zhibojian_item, parent, false)
        return MyViewHolder(view)
    }

    fun setNewsListAndRefresh(list: List<Team91Info.NewsList>?) {
        // The cast adopts the caller's list object itself, so later addItemsToTop calls insert
        // into that same list.
        this.newsList = list as MutableList<Team91Info.NewsList>?
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return newsList?.size!!
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItem(context, newsList, position)
    }


    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * URL of the picture this holder currently expects; it is null for text rows, so any
         * pending size callback for this holder does nothing.
         */
        private var boundPhoto: String? = null

        fun bindItem(context: Context, newsList: List<Team91Info.NewsList>?, position: Int) {
            val item = if (null != newsList) {
                newsList[position]
            } else {
                null
            }
            // The top margin is set again on every bind because the holder may come from a row
            // whose margin was changed.
            val layoutParams = itemView.content_layout.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = DensityUtil.dp2px(context, 8f)
            //隐藏不必显示的布局
            itemView.zhibo_shang_btn.visibility = View.GONE
            itemView.chenghu.visibility = View.GONE
            itemView.pic_imageview.visibility = View.GONE
            // Clearing this before the type check makes any size callback still pending from a
            // previous picture bind a no-op.
            boundPhoto = null
            itemView.content.visibility = View.GONE
            //显示所需布局 用户名
            itemView.xiaodian.text = item?.username
            //头像
            ImageLoader.loadCircle(
                item?.headurl,
                R.drawable.user_card_head,
                itemView.xiaodian_icon
            )
            //头像点击事件
            itemView.xiaodian_icon.setOnClickListener {
                // The item captured at bind time supplies the "userid" extra, which may be null.
                context.startActivity<NewOtherPersonCenterActivity>("userid" to item?.userid)
            }
            // A "txt" message shows its content as text and an "img" message shows a picture; any
            // other type leaves both hidden, so only the name and avatar appear.
            if ("txt" == item?.msgtype) {
                itemView.content.visibility = View.VISIBLE
                itemView.content.text = item!!.content
            } else if ("img" == item?.msgtype) {
                itemView.pic_imageview.visibility = View.VISIBLE
                //图片
                var phototop = item!!.content
                // Relative paths get the ApiConfig.getBaseUrl() prefix; a null content throws here.
                if (!phototop!!.startsWith("http")) {
                    phototop = ApiConfig.getBaseUrl() + phototop
                }
                // These params are created fresh on each bind and only applied inside the
                // callback, so the view keeps its old size until the lookup returns.
                val pp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                pp.leftMargin = DensityUtil.dp2px(context, 8f)
                pp.topMargin = DensityUtil.dp2px(context, 8f)
                // The image size arrives in a callback, so the view is sized and loaded only then;
                // a callback arriving after the holder is rebound is ignored.
                boundPhoto = phototop
                BitmapUtils.getImageSizeAsync(phototop) { width, height ->
                    if (boundPhoto != phototop) return@getImageSizeAsync
                    // If the callback reports 300 by 200, the view is set to 300 by 200 and the
                    // image is loaded at that same size.
                    pp.width = width
                    pp.height = height
                    itemView.pic_imageview.layoutParams = pp
                    ImageLoader.load(
                            phototop,
                            R.color.color_b3b3b3, width, height,
                            itemView.pic_imageview
                    )
                }

                itemView.pic_imageview.setOnClickListener {
                    val group = GroupPic()
                    group.picurl = phototop
                    // Opens the viewer on a single-picture group at index 0; the context must be
                    // an Activity or this cast throws.
                    DragImageViewer.startWithElement(context as Activity, group, 0, it)
                }
            }
        }
    }
}
