package unnamed

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController

/**
 * Fixed tabs over fragments for an IndicatorController. Each tab is a TextView (the screens
 * style it as it becomes current) whose width is its title width times widthScale, e.g. a 100 px
 * title at 1.14 gets 114 px.
 */
class TabAdapter(
    fragmentManager: FragmentManager,
    var context: Context,
    var titles: List<String>,
    var fragments: List<Fragment>,
    var widthScale: Float
) : IndicatorController.IndicatorFragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int = titles.size

    override fun getFragmentForPage(position: Int): Fragment = fragments[position]

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val tab = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        tab.text = titles[position]
        val textWidth = tab.paint.measureText(titles[position])
        tab.width = (textWidth * widthScale).toInt()
        return tab
    }
}
