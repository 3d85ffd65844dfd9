/*
 * Drives a RecyclerView of team members grouped under sticky letter headers, where each row's
 * avatar, role badge, phone text or chat icon and check box depend on the list-wide type and
 * searchType and on the viewer's role. setData fills both the private members list and the base
 * adapter's rows. onBindViewHolder lays out each row and wires taps to handleItemClick, which
 * opens TeamMemberDetailsActivity or a chat, and to handleCheckClick, which enforces per-type
 * selection limits. Selection lives in three places that handleCheckClick and clearSelection
 * change together: each SortModel's isSelect, the selectedMembers map and selectedCount, which is
 * reported to choiceListener after each tick or untick.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamMemberDetailsActivity
import com.dalronia.carrytreasure.contactview.BaseAdapter
import com.dalronia.carrytreasure.contactview.SwipeItemLayout
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.carrytreasure.view.CircleTextView
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil
import unnamed.ImFacade
import unnamed.ImageLoader
import unnamed.LogUtil
import unnamed.StickyHeaderAdapter
import unnamed.StringUtils

/**
 * 团队成员列表适配器，type 与 searchType 决定列表的显示、选择与点击行为
 */
class TeamMembersAdapter(
    mContext: Context,
    userid: String,
    type: Int? = 0,
    searchType: Int? = 0
) : BaseAdapter<RecyclerView.ViewHolder>(),
    StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * When true, rows show the check box column and the name gets a 60dp left offset instead of
     * 13dp; changed through refreshEditMode, which rebinds every row.
     */
    var editMode = false
    var context: Context = mContext
    var choiceListener: ChoiceListener? = null
    /**
     * The viewer's own user id, compared with each row's userid to hide the chat icon on the
     * viewer's own row and to always open details when that row is tapped.
     */
    var userId: String = userid
    /**
     * Row layout and tap handling branch on the values 1 to 5; any other value shows the phone
     * number and ignores row taps from other members.
     */
    var type: Int? = type
    var searchType: Int? = searchType
    /**
     * Keyed by memberid, so two models with the same memberid occupy one entry.
     */
    var selectedMembers = HashMap<String, SortModel>()
    private var members: MutableList<SortModel>? = ArrayList()
    /**
     * Must stay non-null, since handleCheckClick unwraps it with !!; updateSelectedCount
     * overwrites it without touching selectedMembers or any isSelect flag.
     */
    var selectedCount: Int? = 0 // 选中的成员数
    /**
     * The viewer's role, "1" or "2" for the two admin levels, as opposed to SortModel.role, which
     * is the role of the member shown in a row.
     */
    var role: String? = ""

    interface ChoiceListener {
        fun callBack(pid: String)
        fun onChoiceClickListener(args: Int, selectedCount: Int)
    }

    fun setItemMargins(view: View, leftMargin: Float) {
        // The cast throws ClassCastException unless the view sits in a LinearLayout; only the left
        // margin is set, converted from dp to px.
        val layoutParams = view.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(
            DensityUtil.dp2px(context, leftMargin), DensityUtil.dp2px(context, 0f),
            DensityUtil.dp2px(context, 0f), DensityUtil.dp2px(context, 0f)
        )
        view.layoutParams = layoutParams
    }

    /**
     * 设置数据
     */
    fun setData(data: List<SortModel>) {
        // The list and the base adapter's rows are cleared before the new data is added, so a
        // second call replaces the rows.
        if (members == null || !members!!.isEmpty()) {
            members?.clear()
        }
        members?.addAll(data)
        clear()
        addAll(data)
        notifyDataSetChanged()
    }

    fun refreshEditMode(isEdit: Boolean) {
        editMode = isEdit
        notifyDataSetChanged()
    }


    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent?.context).inflate(R.layout.contact_header, parent, false)
        // The header layout's root must be a TextView, because onBindHeaderViewHolder casts
        // itemView to TextView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val textView = holder?.itemView as TextView
        // Shows the first character of sortLetters; an empty sortLetters would throw here.
        textView.text = getItem(position).sortLetters[0].toString()
    }

    fun setOnChoiceListener(choiceListener: ChoiceListener? = null) {
        this.choiceListener = choiceListener
    }

    fun updateSelectedCount(count: Int) {
        selectedCount = count
    }

    fun updateRole(role: String) {
        this.role = role
    }

    fun getMemberList(): MutableList<SortModel> {
        // Returns the live list, so callers that change it change what clearSelection and setData
        // work on.
        return members!!
    }

    /** Unticks every member and sets the selected count back to 0. */
    fun clearSelection() {
        members?.forEach { it.isSelect = false }
        // choiceListener is not called here, so any count shown elsewhere must be reset by the
        // caller.
        selectedMembers.clear()
        selectedCount = 0
        notifyDataSetChanged()
    }

    fun getSelectedMap(): HashMap<String, SortModel> {
        return selectedMembers
    }

    /**
     * 清空数据
     */
    fun clearMembers() {
        // Both the local list and the base adapter's rows are emptied.
        if (members == null || !members!!.isEmpty()) {
            members?.clear()
        }
        clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder0: RecyclerView.ViewHolder, position: Int) {
        var holder: ContactViewHolder = holder0 as ContactViewHolder
        // Swiping is disabled on every bind, whatever state a recycled row had.
        holder.swipeLayout.setSwipeAble(false)
        val section: Int = getSectionForPosition(position)
        val position0: Int = getPositionForSection(section.toChar())
        // The divider is hidden on the first row of each letter group; with sortLetters "A", "A",
        // "B", rows 0 and 2 have no line and row 1 has one.
        if (position == position0) {
            holder.viewLine.visibility = View.GONE
        } else {
            holder.viewLine.visibility = View.VISIBLE
        }

        // Left offset in pixels that is subtracted from the space the name may use.
        var leftMargin = 0
        if (editMode) {
            holder.checkLayout.visibility = View.VISIBLE
            setItemMargins(holder.headBg, 0f)
            setItemMargins(holder.headImg, 0f)
            leftMargin = DensityUtil.dp2px(context, 60f)
        } else {
            holder.checkLayout.visibility = View.GONE
            setItemMargins(holder.headBg, 13f)
            setItemMargins(holder.headImg, 13f)
            leftMargin = DensityUtil.dp2px(context, 13f)
        }
        if (getItem(position).isSelect) holder.checkbox.setImageResource(R.mipmap.team_selected) else holder.checkbox.setImageResource(
            R.mipmap.team_unselected
        )

        var screenWidth = DensityUtil.screenWidth(context)
        // With a head URL the image is loaded at 35dp square with a placeholder; otherwise a
        // filled circle shows firstname.
        if (!StringUtils.isEmptyOrNull(getItem(position).headurl)) {
            holder.headBg.visibility = View.GONE
            holder.headImg.visibility = View.VISIBLE
            ImageLoader.display(
                getItem(position).headurl, R.drawable.user_card_head,
                DensityUtil.dp2px(context, 35f),
                DensityUtil.dp2px(context, 35f),
                holder.headImg
            )
        } else {
            holder.headBg.visibility = View.VISIBLE
            holder.headImg.visibility = View.GONE
            holder.headBg.setBackgroundColor(Color.parseColor("#7081ef"))
            holder.headBg.text = getItem(position).firstname
        }
        // measure(0, 0) passes an UNSPECIFIED spec, so measuredWidth is the view's natural width.
        holder.powerType.measure(0, 0)
        var typeWidth = 0
        var role = getItem(position).role
        holder.powerType.visibility = View.VISIBLE
        // Only member roles "1" and "2" get a badge; any other role hides it and the badge adds no
        // width.
        if ("1" == role) {
            holder.powerType.text = "\u4e3b\u7ba1\u7406\u5458"
            typeWidth = holder.powerType.measuredWidth
        } else if ("2" == role) {
            holder.powerType.text = "\u7ba1\u7406\u5458"
            typeWidth = holder.powerType.measuredWidth
        } else {
            holder.powerType.visibility = View.GONE
        }

        var rightWidth = 0
        holder.phoneView.visibility = View.GONE
        holder.chatView.visibility = View.GONE
        // Types 2 and 3 show neither phone nor chat; type 4 shows the phone number to admin
        // viewers and otherwise a chat icon on every row except the viewer's own; any other type
        // shows the phone number.
        if (type == 2) {
            holder.phoneView.visibility = View.GONE
        } else if (type == 3) {
            holder.phoneView.visibility = View.GONE
        } else if (type == 4) {
            if ("1" == this.role || "2" == this.role) {
                holder.phoneView.visibility = View.VISIBLE
                holder.phoneView.text = getItem(position).mobile
                holder.phoneView.measure(0, 0)
                rightWidth = holder.phoneView.measuredWidth
            } else {
                if (userId == getItem(position).userid) holder.chatView.visibility = View.GONE
                else {
                    holder.chatView.visibility = View.VISIBLE
                    holder.chatView.measure(0, 0)
                    rightWidth = holder.chatView.measuredWidth
                }
            }
        } else {
            holder.phoneView.visibility = View.VISIBLE
            holder.phoneView.text = getItem(position).mobile
            holder.phoneView.measure(0, 0)
            rightWidth = holder.phoneView.measuredWidth
        }

        // 点击事件
        holder.itemViewLayout.setOnClickListener { v -> handleItemClick(position, v) }
        // 选中圆框
        holder.checkLayout.setOnClickListener { v -> handleCheckClick(position, holder, v) }

        // The name gets what is left after the badge, the right-side view, a fixed 100dp and the
        // left offset; on a 1080px screen at density 3 with a 150px badge and 300px phone outside
        // edit mode: 1080 - 150 - 300 - 300 - 39 = 291px.
        var move = (screenWidth - typeWidth - rightWidth - DensityUtil.dp2px(
            context,
            100f
        )) - leftMargin
        holder.nameView.maxWidth = move
        holder.nameView.text = getItem(position).username
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 载入子View。
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.item_team_member, parent,
            false
        )
        // Every row uses the same holder, since viewType is ignored.
        return ContactViewHolder(
            view
        )
    }

    /**
     * 根据当前位置获取分类的首字母的Char ascii值
     */
    fun getSectionForPosition(position: Int): Int {
        // Returns the character code of the first sort letter, or -1 when the list is empty.
        if (itemCount != 0) {
            return getItem(position).sortLetters[0].toInt()
        } else {
            return -1
        }
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    fun getPositionForSection(section: Char): Int {
        // Linear scan from the top, comparing the upper-cased first sort letter with section;
        // returns -1 when no row matches.
        var i = 0
        val l = itemCount
        while (i < l) {
            val sortStr = getItem(i).sortLetters
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar == section) {
                return i
            }
            i++
        }
        return -1
    }

    override fun getHeaderId(position: Int): Long {
        // Rows whose sort letters start with the same character get the same id, which is what
        // groups them under one sticky header.
        return getItem(position).sortLetters[0].toLong()
    }

    /**
     * Looks up every row view once on creation so binds reuse the references.
     */
    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView
        var phoneView: TextView
        var viewLine: View
        var swipeLayout: SwipeItemLayout
        var headBg: CircleTextView
        var itemViewLayout: LinearLayout
        var powerType: TextView
        var checkLayout: LinearLayout
        var checkbox: ImageView
        var headImg: ImageView
        var chatView: ImageView

        init {
            itemViewLayout = itemView.findViewById(R.id.itemViewLayout)
            nameView = itemView.findViewById(R.id.item_name)
            phoneView = itemView.findViewById(R.id.item_phone)
            swipeLayout = itemView.findViewById(R.id.item_contact_swipe_root)
            headBg = itemView.findViewById(R.id.head_bg)
            powerType = itemView.findViewById(R.id.power_type)
            viewLine = itemView.findViewById(R.id.view_line)
            checkLayout = itemView.findViewById(R.id.check_layout)
            checkbox = itemView.findViewById(R.id.checkbox_item)
            headImg = itemView.findViewById(R.id.head_img)
            chatView = itemView.findViewById(R.id.item_chat)
        }
    }

    /**
     * 点击事件
     */
    private fun handleItemClick(position: Int, v: View) {
        // 点击自己时直接进入详情
        if (userId == getItem(position).userid) {
            // Tapping one's own row always opens details, whatever type or searchType is.
            context.startActivity<TeamMemberDetailsActivity>(
                "itemInfo" to getItem(position),
                "type" to type,
                "searchType" to searchType,
                "position" to position,
                "role" to role
            )
        } else {

            // Type 5 opens details when searchType is 1 and a chat when it is 4; types 1 and 4
            // open details; every other type ignores the tap.
            when (type) {
                5 -> if (searchType == 1) {
                    context.startActivity<TeamMemberDetailsActivity>(
                        "itemInfo" to getItem(position),
                        "type" to type,
                        "searchType" to searchType,
                        "position" to position,
                        "role" to role
                    )
                } else if (searchType == 4) {
                    startChat(getItem(position))
                }
                1, 4 -> {
                    context.startActivity<TeamMemberDetailsActivity>(
                        "itemInfo" to getItem(position),
                        "type" to type,
                        "searchType" to searchType,
                        "position" to position,
                        "role" to role
                    )
                }
            }
        }
    }

    private fun handleCheckClick(position: Int, holder: ContactViewHolder, v: View) {
        // Ticking is checked against the mode's rules; a rejected tick only logs and returns,
        // leaving the flag, map, count and image unchanged.
        if (!getItem(position).isSelect) {
            when {
                // A viewer with role "1" cannot tick a member with role "1"; a viewer with role
                // "2" cannot tick any member with role "1" or "2".
                type == 1 || (type == 5 && searchType == 1) -> {
                    if ("1" == role && "1" == getItem(position).role) {
                        LogUtil.i("\u4e0d\u5141\u8bb8\u5220\u9664\u81ea\u5df1")
                        return
                    } else if ("2" == role) {
                        if ("1" == getItem(position).role || "2" == getItem(position).role) {
                            LogUtil.i("\u4e0d\u5141\u8bb8\u5220\u9664\u5176\u4ed6\u7ba1\u7406\u5458")
                            return
                        }
                    }
                }
                // Existing admins are refused, and at most 10 members may be ticked: with
                // selectedCount already 10 the next tick is refused.
                type == 2 || (type == 5 && searchType == 2) -> {
                    if ("1" == getItem(position).role || "2" == getItem(position).role) {
                        LogUtil.i("\u8be5\u6210\u5458\u5df2\u7ecf\u662f\u7ba1\u7406\u5458")
                        return
                    }
                    if (selectedCount!! >= 10) {
                        LogUtil.i("\u6700\u591a\u53ea\u53ef\u6dfb\u52a010\u4e2a\u7ba1\u7406\u5458\uff0c\u4e0e\u60a8\u5171\u540c\u7ba1\u7406\u56e2\u961f")
                        return

                    }
                }
                // 只能选择一个主管理员
                type == 3 || (type == 5 && searchType == 3) -> {
                    // Only one member may be ticked: once selectedCount is 1, further ticks are
                    // refused until one is unticked.
                    if ("1" == getItem(position).role) {
                        LogUtil.i("\u8be5\u6210\u5458\u5df2\u7ecf\u662f\u4e3b\u7ba1\u7406\u5458")
                        return
                    }
                    if (selectedCount!! >= 1) {
                        LogUtil.i("\u53ea\u80fd\u6dfb\u52a0\u4e00\u4e2a\u4e3b\u7ba1\u7406\u5458")
                        return
                    }
                }
            }
            // The flag and image are updated in place without notifying the adapter, so only this
            // row changes.
            getItem(position).isSelect = !getItem(position).isSelect
            holder.checkbox.setImageResource(R.mipmap.team_selected)
            // The map entry, count increment and listener call with +1 must happen together for
            // the three selection records to agree.
            selectedMembers[getItem(position).memberid] = getItem(position)
            selectedCount = selectedCount!! + 1
            choiceListener?.onChoiceClickListener(1, selectedCount!!)
        } else {
            // Unticking has no rule checks; it removes the map entry, decrements the count and
            // reports -1 with the new count.
            getItem(position).isSelect = !getItem(position).isSelect
            holder.checkbox.setImageResource(R.mipmap.team_unselected)
            selectedMembers.remove(getItem(position).memberid)
            selectedCount = selectedCount!! - 1
            choiceListener?.onChoiceClickListener(-1, selectedCount!!)
        }
    }

    /**
     * 直接聊天
     */
    fun startChat(info: SortModel?) {
        // Forwards the member's user id and name; when info is null both arguments are null.
        ImFacade.core.openC2CChat(context, info?.userid, info?.username)
    }
}
