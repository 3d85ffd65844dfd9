/*
 * A BaseAdapter for a grid whose cells are built in code rather than from a layout, and reused
 * when handed back as convertView. setData swaps in the whole backing list and asks the grid to
 * redraw. getView reads the cell's children by fixed index, so it depends on the order in which
 * newCell adds them. A user with a null or empty userid shows the plus circle and the label "添加"
 * in place of an avatar and name.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalronia.carrytreasure.bean.team.UserList
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Grid of a team's managers: avatar and name; an entry without userid is the "add manager" cell
 * (a "+" circle).
 */
class TeamManagerAdapter(var context: Context) : BaseAdapter() {
    /**
     * Replaced, not copied, by setData, so changes made to the passed list show at the next
     * redraw.
     */
    var users: MutableList<UserList> = ArrayList()

    fun setData(list: MutableList<UserList>) {
        users = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = users.size

    override fun getItem(position: Int): UserList = users[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only when it is a LinearLayout; null or any other type gets a
        // fresh cell.
        val cell = convertView as? LinearLayout ?: newCell()
        // Indexes follow newCell: child 0 of the cell is the frame and child 1 the name; inside
        // the frame, 0 is the avatar and 1 the plus circle.
        val box = cell.getChildAt(0) as FrameLayout
        val avatar = box.getChildAt(0) as CircleImageView
        val plus = box.getChildAt(1) as TextView
        val name = cell.getChildAt(1) as TextView
        val user = users[position]
        // Both branches set both visibilities and the label, so a recycled cell keeps nothing of
        // its previous user.
        if (user.userid.isNullOrEmpty()) {
            avatar.visibility = View.GONE
            plus.visibility = View.VISIBLE
            name.text = "添加"
        } else {
            avatar.visibility = View.VISIBLE
            plus.visibility = View.GONE
            Glide.with(context).load(ImageLoader.formatUrl(user.headurl)).into(avatar)
            name.text = user.username
        }
        return cell
    }

    private fun newCell(): LinearLayout {
        // Sizes are dp times density, e.g. at density 3 the 44 dp circle is 132 px and the 8 dp
        // padding 24 px.
        val d = context.resources.displayMetrics.density
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER_HORIZONTAL
        cell.setPadding(0, (8 * d).toInt(), 0, (8 * d).toInt())
        val size = (44 * d).toInt()
        val box = FrameLayout(context)
        box.addView(CircleImageView(context), FrameLayout.LayoutParams(size, size))
        val plus = TextView(context)
        plus.text = "+"
        plus.gravity = Gravity.CENTER
        plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        plus.setTextColor(Color.parseColor("#999999"))
        plus.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke((1 * d).toInt(), Color.parseColor("#DBDBDB"))
        }
        box.addView(plus, FrameLayout.LayoutParams(size, size))
        cell.addView(box, LinearLayout.LayoutParams(size, size))
        val name = TextView(context)
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        name.setTextColor(Color.parseColor("#333333"))
        name.maxLines = 1
        name.ellipsize = TextUtils.TruncateAt.END
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.topMargin = (6 * d).toInt()
        cell.addView(name, lp)
        return cell
    }
}
