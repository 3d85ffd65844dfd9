/*
 * Shows DbFile entries in a RecyclerView, each row with the file icon and name, and sends row
 * clicks to the listener. setData replaces the backing list and addData appends to it; both
 * refresh the whole list, and onBindViewHolder reads from that same list. A name is drawn
 * highlighted when it contains the keyword, ignoring case, and only the last row shows the bottom
 * spacer view.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.DbFile
import com.dalronia.saleshelper.R
import java.util.Locale
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.OnItemClickListener

class DbInnerListAdapter(
    var context: Context,
    var keyword: String?,
    var listener: OnItemClickListener
) : RecyclerView.Adapter<DbInnerListAdapter.MyHolder>() {
    var files: MutableList<DbFile>? = null

    /**
     * Keeps the caller's list object itself; passing null leaves zero rows, because getItemCount
     * falls back to 0.
     */
    fun setData(files: MutableList<DbFile>?) {
        this.files = files
        notifyDataSetChanged()
    }
    /**
     * Creates an empty list on first use; a null argument throws at the !! below.
     */
    fun addData(list: List<DbFile>?) {
        if (files == null) {
            files = ArrayList()
        }
        files?.addAll(list!!)
        notifyDataSetChanged()
    }
    
    override fun getItemCount(): Int {
        return files?.size?:0
    }
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_db_inner,parent,false)
        return MyHolder(inflate)
    }
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val file = files?.get(position)
        ImageLoader.display(file?.fileIcon, R.drawable.team_image_default,holder.itemView.findViewById<ImageView>(R.id.image_file))
        holder.itemView.findViewById<TextView>(R.id.name_file).text =
            if (keyword?.lowercase(Locale.getDefault())?.let { file?.fileName?.lowercase(Locale.getDefault())?.contains(it) } == true) {
                HighlightUtils.highlightKeyword(file?.fileName, keyword, Color.parseColor("#FF2020"), true)
            } else {
                HighlightUtils.plainText(file?.fileName, Color.parseColor("#030303"))
            }

        // With 5 files only position 4 shows viewBottom; every other row hides it, which also
        // resets recycled views.
        if (files != null && position == files!!.size - 1) {
            holder.itemView.findViewById<View>(R.id.viewBottom).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.viewBottom).visibility = View.GONE
        }
        // The lambda captures the position and file from bind time.
        holder.itemView.setOnClickListener {
            listener.onItemClick(position, file!!)
        }
    }
}
