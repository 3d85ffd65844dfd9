/*
 * Shows a list of QualifyPlayPptModel items as banner pages, each page a single image loaded at
 * the adapter's fixed width and height. setData2 replaces the inherited item list and refreshes
 * the whole adapter. The adapter overrides the BaseBannerAdapter hooks to supply the layout, the
 * holder and the binding. Taps on a page's image go through the companion onItemClicked to
 * whatever itemClickListener is currently set, so the listener can be swapped after construction.
 */
package com.dalronia.carrytreasure.view.bannerpager.viewpager2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.QualifyPlayPptModel
import com.dalronia.saleshelper.R
import unnamed.ImageLoader
import unnamed.ItemClickListener

class ImagePagerAdapter(
    var width: Int,
    var height: Int,
    var itemClickListener: ItemClickListener?,
    var touchListener: View.OnTouchListener?
) : BaseBannerAdapter<QualifyPlayPptModel, ImagePagerAdapter.MyHolder>() {
    fun setData2(list: List<QualifyPlayPptModel>?) {
        items.clear()
        // A null list throws here, after items has already been cleared.
        items.addAll(list!!)
        notifyDataSetChanged()
    }

    override fun bindItem(
        holder: MyHolder,
        data: QualifyPlayPptModel,
        position: Int,
        pageSize: Int
    ) {
        // Until imgUrl finishes loading, the loading mipmap is shown, requested at the adapter's
        // width and height.
        ImageLoader.loadImage(
            data.imgUrl,
            R.mipmap.iv_qualifyppt_loading,
            width,
            height,
            holder.itemView.findViewById(R.id.imageViews)
        )
        // Setting the listener on every bind replaces the previous one, so a recycled view reports
        // its current position and data.
        holder.itemView.findViewById<ImageView>(R.id.imageViews).setOnClickListener { view ->
            onItemClicked(
                this@ImagePagerAdapter,
                position,
                data,
                view
            )
        }
    }

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.layout_image_only
    }

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): MyHolder {
        return MyHolder(itemView)
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        fun onItemClicked(
            adapter: ImagePagerAdapter,
            position: Int,
            data: QualifyPlayPptModel,
            view: View
        ) {
            // When itemClickListener is null, the tap is ignored.
            adapter.itemClickListener?.onItemClick(position, data, view)
        }
    }
}
