/*
 * Builds each tile in code as a vertical LinearLayout with the icon as child 0 and the title as
 * child 1, and getView depends on that order when it reuses views. titles sets the item count,
 * while icons is matched by position and may be shorter. updateData and updateTitles store the
 * caller's lists by reference, so changes the screen makes to those lists appear whenever the
 * tiles are next bound.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Grid of operation tiles in the live-room settings: an icon over a title per tile. The screen
 * rewrites titles and icons in place and hands them back through updateData.
 */
class OperatorAdapter(var context: Context) : BaseAdapter() {
    var titles: MutableList<String> = ArrayList()
    var icons: MutableList<Int> = ArrayList()

    fun updateData(titles: MutableList<String>, icons: MutableList<Int>) {
        this.titles = titles
        this.icons = icons
        notifyDataSetChanged()
    }

    /**
     * Keeps the old icons, so the icon list may end up longer or shorter than the new titles;
     * getView copes with either.
     */
    fun updateTitles(titles: MutableList<String>) {
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Any = titles[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is a LinearLayout; the casts below assume newTile
        // built it.
        val tile = convertView as? LinearLayout ?: newTile()
        val icon = tile.getChildAt(0) as ImageView
        val title = tile.getChildAt(1) as TextView
        // A title without an icon (lists of different lengths) shows no picture.
        if (position < icons.size) icon.setImageResource(icons[position]) else icon.setImageDrawable(null)
        title.text = titles[position]
        return tile
    }

    private fun newTile(): LinearLayout {
        val density = context.resources.displayMetrics.density
        val tile = LinearLayout(context)
        tile.orientation = LinearLayout.VERTICAL
        tile.gravity = Gravity.CENTER
        // Sizes are dp values times density, e.g. 12 dp at density 2.0 gives 24 px of padding.
        val pad = (12 * density).toInt()
        tile.setPadding(0, pad, 0, pad)
        val iconSize = (32 * density).toInt()
        tile.addView(ImageView(context), LinearLayout.LayoutParams(iconSize, iconSize))
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        title.setTextColor(Color.parseColor("#333333"))
        title.gravity = Gravity.CENTER
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.topMargin = (6 * density).toInt()
        tile.addView(title, lp)
        return tile
    }
}
