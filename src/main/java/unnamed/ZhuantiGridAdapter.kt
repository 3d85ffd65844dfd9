/*
 * Builds each grid cell in code as a vertical LinearLayout holding a cover ImageView at child 0
 * and a one-line title TextView at child 1. setItems swaps the list and has the grid ask for cells
 * again, and getView reuses or creates a cell and fills it for its position.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalronia.carrytreasure.bean.zhibo.SpecialList

/**
 * Grid of live topics (专题) above the live list: cover picture and title per topic.
 */
class ZhuantiGridAdapter(var context: Context) : BaseAdapter() {
    /**
     * Starts empty, so getCount is 0 until setItems is called.
     */
    private var topics: List<SpecialList> = ArrayList()

    fun setItems(list: List<SpecialList>) {
        // Keeps the caller's list itself, so later changes to that list show only after another
        // notifyDataSetChanged.
        topics = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = topics.size

    override fun getItem(position: Int): SpecialList = topics[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The casts below depend on newCell's child order (cover first, title second).
        val cell = convertView as? LinearLayout ?: newCell()
        val cover = cell.getChildAt(0) as ImageView
        val title = cell.getChildAt(1) as TextView
        val topic = topics[position]
        // Glide drops the earlier request on a reused cover, so a recycled cell never shows the
        // picture of its old topic.
        Glide.with(context).load(ImageLoader.formatUrl(topic.spic)).centerCrop().into(cover)
        title.text = topic.title
        return cell
    }

    private fun newCell(): LinearLayout {
        // Sizes are given in dp and multiplied by density: at density 2 the padding is 8 px and
        // the cover is 180 px tall.
        val d = context.resources.displayMetrics.density
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.setPadding((4 * d).toInt(), (4 * d).toInt(), (4 * d).toInt(), (4 * d).toInt())
        val cover = ImageView(context)
        cover.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(cover, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (90 * d).toInt()))
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        title.setTextColor(Color.parseColor("#333333"))
        title.maxLines = 1
        title.ellipsize = TextUtils.TruncateAt.END
        cell.addView(title)
        return cell
    }
}
