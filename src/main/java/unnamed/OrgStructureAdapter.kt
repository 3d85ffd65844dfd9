package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.bean.team.NodeInfo
import com.dalronia.carrytreasure.view.CircleTextView
import com.dalronia.saleshelper.R
import java.util.Locale

class OrgStructureAdapter(var context: Context) : BaseAdapter() {
    var nodes: List<NodeInfo> = ArrayList()



    /**
     * 传入新的数据 刷新UI的方法
     */
    fun updateNodes(mContactsList: List<NodeInfo>) {
        // Swapping the list alone does not redraw the rows; notifyDataSetChanged makes the list
        // view call getCount and getView again.
        this.nodes = mContactsList
        notifyDataSetChanged()
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    fun getSectionForPosition(position: Int): Int {
        // Returns the character code of the first letter of sortletters, with no upper-casing, so
        // "B" gives 66. It returns -1 when the position is past the end or when the list holds one
        // item or none.
        return if (position <= nodes.size-1 && nodes.size>1 && nodes[position].sortletters != null) nodes[position].sortletters?.get(0)?.code!!
        else -1
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    fun getPositionForSection(section: Int): Int {
        // This is a linear scan that upper-cases each first letter and returns the first index
        // that matches. With letters A, B, B, section 66 gives 1, and an unmatched section gives
        // -1.
        for (i in nodes.indices) {
            val node: NodeInfo? = nodes[i]
            val sortStr = node?.sortletters
            if (sortStr != null) {
                val firstChar = sortStr.uppercase(Locale.getDefault())[0]
                if (firstChar.code == section) {
                    return i
                }
            }
        }

        return -1
    }

    fun getNodeList(): List<NodeInfo> {
        return nodes
    }

    override fun getCount(): Int {
        return nodes.size
    }

    override fun getItem(position: Int): Any {
        return nodes[position]
    }

    /**
     * The id is just the row index, so ids change whenever the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val mContactNode = nodes[position]

        val holder: ViewHolder?
        val itemView: View
        // Rows are inflated only when nothing is being recycled. The holder is stored in the
        // view's tag so that reused rows skip the findViewById lookups.
        if (convertView == null) {
            holder = ViewHolder()
            itemView = View.inflate(context, R.layout.item_organizational_structure_layout, null)
            holder.catalog = itemView.findViewById<View>(R.id.catalog) as TextView
            holder.avatarText = itemView.findViewById<View>(R.id.avatar_text) as CircleTextView
            holder.headImage = itemView.findViewById<View>(R.id.head_image) as ImageView
            holder.username = itemView.findViewById<View>(R.id.username) as TextView
            holder.role = itemView.findViewById<View>(R.id.power_type) as TextView
            holder.position = itemView.findViewById<View>(R.id.item_job) as TextView
            holder.line = itemView.findViewById(R.id.item_line)
            itemView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder?
            itemView = convertView
        }


        // 根据position获取分类的首字母的Char ascii值
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (showIndex && (position == getPositionForSection(getSectionForPosition(position)))) {
            holder?.catalog?.visibility = View.VISIBLE
            holder?.catalog?.text = mContactNode.sortletters
        } else {
            // Every branch sets the visibility explicitly, because a recycled row keeps whatever
            // state it had before.
            holder?.catalog?.visibility = View.GONE
        }
        val screenWidth = DensityUtil.getScreenWidth(context)



        // 头像加载
        if (!StringUtils.isEmptyOrNull(mContactNode.headurl)) {
            holder?.avatarText?.visibility = View.GONE
            holder?.headImage?.visibility = View.VISIBLE
            ImageLoader.loadImage(mContactNode.headurl, R.drawable.user_card_head, DensityUtil.dip2px(context, 35f),
                DensityUtil.dip2px(context, 35f), holder?.headImage)
        } else {
            holder?.avatarText?.visibility = View.VISIBLE
            holder?.headImage?.visibility = View.GONE
            holder?.avatarText?.setBackgroundColor(Color.parseColor("#7081ef"))
            holder?.avatarText?.text = mContactNode.firstname
        }

        var roleWidth = 0
        holder?.role?.measure(0,0)
        val nodeType = mContactNode.role
        holder?.role?.visibility = View.VISIBLE
        // Only roles "01" and "02" show a label. Any other role hides it and leaves roleWidth at
        // 0.
        when (nodeType) {
            "01" -> {
                holder?.role?.text = "主管理员"
                roleWidth = holder?.role?.measuredWidth!!
            }

            "02" -> {
                holder?.role?.text = "管理员"
                roleWidth = holder?.role?.measuredWidth!!
            }

            else -> holder?.role?.visibility = View.GONE
        }
        // 动态更改username的宽度
        val margin = DensityUtil.dip2px(context, 115f)
        // The name's width is limited to the screen width minus the role label and a 115dp margin.
        // For example, a 1080px screen with a 150px label and a 345px margin gives 585px.
        holder?.username?.maxWidth = screenWidth - roleWidth - margin
        bindText(holder?.username,mContactNode.username)
        bindText(holder?.position,mContactNode.position)

        return itemView
    }

    /**
     * This hides the view for null or empty text and shows it otherwise, so a recycled row never
     * keeps a stale visibility.
     */
    fun bindText(holder: TextView?, data: String?) {
        if (StringUtils.isEmptyOrNull(data)){
            holder?.visibility = View.GONE
        }else{
            holder?.visibility = View.VISIBLE
            holder?.text = data
        }
    }

    // 是否显示索引
    var showIndex = true

    /**
     * Changing the flag does not notify the list, so it only applies when rows are next bound.
     */
    fun setIndexVisible(visible: Boolean) {
        showIndex = visible
    }

    class ViewHolder {
        var catalog: TextView? = null
        var avatarText: CircleTextView? = null
        var headImage: ImageView? = null
        var username: TextView? = null
        var role: TextView? = null
        var position: TextView? = null
        var line: View? = null
    }

}
