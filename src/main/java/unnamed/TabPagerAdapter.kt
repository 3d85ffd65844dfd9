/*
 * Supplies fragment pages and tab views to the indicator from two parallel lists, titles and
 * fragments, which must keep the same length and order, because the count comes from titles while
 * pages and ids come from fragments at the same index. setData replaces both lists, addTab and
 * removeTab edit them in place, and each change calls notifyDataSetChanged; because
 * getItemPosition returns POSITION_NONE and ids follow fragment identity, every page is rebuilt.
 * Tab views are inflated once and widened to the scaled text width plus padding that depends on
 * the host activity.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController
import com.dalronia.saleshelper.R

class TabPagerAdapter(fragmentManager: FragmentManager, context: Context, dif: Float) :
    IndicatorController.IndicatorFragmentPagerAdapter(fragmentManager) {
    /**
     * A null titles list gives a count of 0; once titles is set, fragments must be set too, or the
     * !! lookups below throw.
     */
    var titles: MutableList<String>? = null
    var fragments: MutableList<Fragment>? = null

    fun getTitleList(): MutableList<String>? {
        return titles
    }

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // 以 fragment 的 identity 作为 item 的 ID，插入或删除标签后 tag 仍对应原 fragment
        return System.identityHashCode(fragments!![position]).toLong()
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return fragments!![position]
    }

    /**
     * Returning POSITION_NONE makes every page be recreated on notifyDataSetChanged, so inserted or
     * removed tabs are placed again under their fragment-based ids.
     */
    override fun getItemPosition(`object`: Any): Int {
        // getItemPosition() 用于更新 Fragment 和 ItemView
        //   1、作用于 notifyDataSetChanged()；
        //   2、在系统中该方法是默认存在的，默认 return POSITION_UNCHANGED；
        // 这里返回 POSITION_NONE，使 notifyDataSetChanged() 时全部页面都重新加载
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Both lists are stored by reference, so addTab and removeTab later mutate the caller's lists.
     */
    fun setData(titles: MutableList<String>?, fragment: MutableList<Fragment>) {
        this.titles = titles
        fragments = fragment
        notifyDataSetChanged()
    }

    fun addTab(title: String, fragment: Fragment?) {
        if (titles == null) titles = ArrayList()
        if (fragments == null) fragments = ArrayList()
        if (!containsTitle(title)) {
            // Comment-type titles go to index 1, and the other two known titles go before the last
            // tab, so all need at least one existing tab, or the index is out of range; for
            // [A,B,C], adding 精彩推荐 gives [A,B,精彩推荐,C].
            if ("评论" == title || "合作课" == title) {
                titles!!.add(1, title)
                fragments!!.add(1, fragment!!)
            } else if ("精彩推荐" == title) {
                titles!!.add(titles!!.size - 1, title)
                fragments!!.add(fragments!!.size - 1, fragment!!)
            } else if ("文稿" == title) {
                titles!!.add(titles!!.size - 1, title)
                fragments!!.add(fragments!!.size - 1, fragment!!)
            }
            // A title matching none of the branches adds nothing but still triggers a rebuild.
            notifyDataSetChanged()
        }
    }

    fun containsTitle(title: String): Boolean {
        // Throws on a null titles list; addTab creates the lists before calling this.
        for (string in titles!!) {
            if (title == string) {
                return true
            }
        }
        return false
    }

    /**
     * The title and the fragment are removed separately, by equality, so the fragment passed must
     * be the one paired with that title to keep the two lists aligned.
     */
    fun removeTab(title: String, fragment: Fragment?) {
        if (this.containsTitle(title)) {
            titles?.remove(title)
            fragments?.remove(fragment!!)
            notifyDataSetChanged()
        }
    }

    var context: Context
    var widthScale = 0f

    init {
        this.context = context
        this.widthScale = dif
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context)
                .inflate(R.layout.tab_livecourse_top, container, false)
        }
        val tvTab: TextView? = convertView?.findViewById(R.id.tv_tab)
        tvTab?.text = titles?.get(position)
        val tabNameWidth = measureTextWidth(tvTab)
        // For a text width of 60 px and a scale of 1.5, CourseRoomNewActivity gets 90 plus dpToPx
        // of 30, CourseDetailActivity keeps the layout width, and other hosts get 90 plus dpToPx
        // of 22.
        val autoDetalTab = DensityUtil.dpToPx(context, 22.0f)
        if (context is CourseRoomNewActivity) {
            tvTab?.width =
                (tabNameWidth * this@TabPagerAdapter.widthScale).toInt() + DensityUtil.dpToPx(
                    this.context,
                    30.0f
                )
        } else if (context is CourseDetailActivity) {
            // CourseDetailActivity 中保持布局原有宽度
        } else {
            tvTab?.width = (tabNameWidth * this@TabPagerAdapter.widthScale).toInt() + autoDetalTab
        }
        return convertView!!
    }

    /**
     * Returns the right edge of the text's glyph bounds measured from the origin, for example left
     * 2 and width 58 give 60; a null view gives 0.
     */
    fun measureTextWidth(textView: TextView?): Int {
        if (textView == null) {
            return 0
        }
        val bounds = Rect()
        val text: String = textView.getText().toString()
        textView.getPaint().getTextBounds(text, 0, text.length, bounds)
        return bounds.left + bounds.width()
    }
}
