/*
 * Shows downloaded courses in a RecyclerView, one row per DownloadedBean, with title, lesson
 * counts, a rounded cover image and an alert badge. The badge comes from the CourseRoomAlert row
 * stored for the course id and the current user. setData replaces the list and removeItemById
 * drops one entry, and both redraw every row. Tapping a row clears a visible badge, saves isAlert
 * as false, and opens DownloadDetailActivity with the id, title and image. A long press is handed
 * to the supplied listener.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.download.greendao.CourseRoomAlertDao
import com.dalronia.carrytreasure.activity.version7.DownloadDetailActivity
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.AppCacheStore
import unnamed.ContentQueryHolder
import unnamed.CourseRoomAlert
import unnamed.DensityUtil
import unnamed.DownloadedBean
import unnamed.ImageLoader
import unnamed.OnItemLongClickListener

class DownloadedAdapter(context: Context, listener: OnItemLongClickListener) : RecyclerView.Adapter<DownloadedAdapter.MyHolder>() {
    /**
     * Holds the same list reference passed to setData. It stays null until setData runs, and
     * getItemCount then reports zero.
     */
    var items: MutableList<DownloadedBean>? = null
    var context: Context = context
    var listener: OnItemLongClickListener = listener
    override fun getItemCount(): Int {
        return if (items != null && items!!.size > 0) {
            items!!.size
        } else {
            0
        }
    }
    /**
     * Removes only the first bean whose id equals the argument, and breaks at once so the list is
     * not changed while the loop is still iterating. It needs items to be non-null.
     */
    fun removeItemById(id: String?)  {
        for (i: DownloadedBean in items!!) {
            if (i.id == id) {
                items?.remove(i)
                break
            }
        }
        // Redraws all rows, even when no id matched.
        this.notifyDataSetChanged()

    }
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item?.title
        val finishnum = item?.downloadedCount
        holder.itemView.findViewById<TextView>(R.id.tv_desc).text =
            "共" + item?.lessonCount + "节  " + "已下载" + finishnum + "节"
        // Corner radius and size are given in dp and converted to pixels for the current screen
        // density before loading.
        ImageLoader.loadRoundImage(
            item?.image,
            R.drawable.team_image_default, DensityUtil.dip2px(context, 5f),
            DensityUtil.dip2px(context, 90f),
            DensityUtil.dip2px(context, 90f), holder.itemView.findViewById<ImageView>(R.id.iv_image)
        )
        // Stored alert flag of this course room for the current user
        val roomalert: CourseRoomAlert? = ContentQueryHolder.courseRoomAlertQuery()
            ?.where(CourseRoomAlertDao.Properties.Courseroomid.eq(item?.id), CourseRoomAlertDao.Properties.Userid.eq(AppCacheStore.getUserId()))
            ?.build()
            ?.unique()
        // The badge shows only when a stored row exists and its isAlert is true. Every branch sets
        // visibility explicitly because a recycled holder keeps the previous row's state.
        if(roomalert!=null){
            if(roomalert.isAlert){
                holder.itemView.findViewById<ImageView>(R.id.iv_download_alert).visibility=View.VISIBLE
            }else{
                holder.itemView.findViewById<ImageView>(R.id.iv_download_alert).visibility=View.GONE
            }
        }else{
            holder.itemView.findViewById<ImageView>(R.id.iv_download_alert).visibility=View.GONE
        }
        // The badge's current visibility, not the stored flag, decides whether to clear it. The
        // database row is updated only when one was found, and the detail screen opens in every
        // case.
        holder.itemView.setOnClickListener {
            if(holder.itemView.findViewById<ImageView>(R.id.iv_download_alert).visibility==View.VISIBLE){
                holder.itemView.findViewById<ImageView>(R.id.iv_download_alert).visibility=View.GONE
                if(roomalert!=null){
                    roomalert.isAlert = false
                    AppApplication.getApp().roomAlertDao?.updateInTx(roomalert)
                }
            }
            context.startActivity<DownloadDetailActivity>("id" to item?.id,"title" to item?.title,"image" to item?.image)
        }
        holder.itemView.setOnLongClickListener {
            // Uses the position captured at bind time. item!! throws if there was no bean at that
            // position.
            listener.onItemLongClick(null, it, position, item!!)
            // Returning true consumes the long press, so the ordinary click does not fire
            // afterwards.
            true
        }
    }

    fun setData(data: MutableList<DownloadedBean>?) {
        items = data
        this.notifyDataSetChanged()
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_downloaded, parent, false)
        return MyHolder(v)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
}
