package unnamed

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager

/**
 * Tabs with titles over a list of fragments, for an [IndicatorViewPager]. Each tab is a
 * centred TextView whose width is its title's width times [scaleValue] plus 11dp on each side,
 * so a title that grows when selected still fits (e.g. 100px text at 1.14 gets 114px + padding).
 */
class TabFragmentAdapter(
    manager: FragmentManager,
    names: List<String>?,
    fragmentList: List<Fragment>?,
    private val context: Context,
    private val scaleValue: Float
) : IndicatorViewPager.IndicatorAdapter(manager) {

    private var tabTitles: List<String> = names ?: emptyList()

    var fragmentList: List<Fragment> = fragmentList ?: emptyList()

    fun getTitles(): List<String> = tabTitles

    fun setTitles(names: List<String>) {
        tabTitles = names
    }

    fun setFragments(fragments: List<Fragment>) {
        fragmentList = fragments
    }

    /** Rebuilds the tabs and pages after [setTitles] / [setFragments]. */
    fun notifyDataChanged() {
        notifyDataSetChanged()
    }

    override fun getFragmentForPage(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = minOf(tabTitles.size, fragmentList.size)

    override fun getPageTitle(position: Int): CharSequence? = tabTitles.getOrNull(position)

    /** Pages are rebuilt on every change, since the lists can be swapped whole. */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    override fun getTabView(position: Int, convertView: View?, container: ViewGroup): View {
        val tab = convertView as? TextView ?: TextView(context).apply {
            id = com.dalronia.saleshelper.R.id.tv_tab
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        val title = tabTitles[position]
        tab.text = title
        val padding = DensityUtil.dp2px(context, 11f)
        tab.width = (tab.paint.measureText(title) * scaleValue).toInt() + padding * 2
        return tab
    }
}
