/*
 * Shows circle members in a letter-grouped contact list with sticky headers, in one of two modes
 * chosen by the type string. In "memberMention" mode a row tap passes the row position to the
 * ChoiceListener. In "memberDelete" mode a check area toggles each member into or out of a
 * selection map keyed by user id, keeping a running count that goes to the ChoiceListener. setData
 * loads the same list into both this class and the BaseAdapter, because binding reads sortList
 * while headers, grouping and selection read getItem.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.contactview.BaseAdapter
import com.dalronia.carrytreasure.contactview.SwipeItemLayout
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_circlememberdelete.view.*

import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.StickyHeaderAdapter
import unnamed.ToastUtil
import unnamed.UserUtil

class CircleDeleteAdapter constructor(context: Context, type: String) :
    BaseAdapter<RecyclerView.ViewHolder>(),
    StickyHeaderAdapter<RecyclerView.ViewHolder> {
    var context: Context
    var sortList: MutableList<SortModel>? = ArrayList()
    /**
     * Changed only by the delete-mode check toggle, by one per tap, and sent to the listener after
     * each change.
     */
    var selectedCount: Int? = 0
    /**
     * Holds the members selected in delete mode, keyed by userid; selectedMap exposes this same
     * map.
     */
    var selected: HashMap<String, SortModel> = HashMap()
    var type: String
    var choiceListener: ChoiceListener? = null


    init {
        this.context = context
        this.type = type
    }

    /**
     * Rows come from sortList here and from getItem elsewhere, so both are reset to the new list
     * to keep positions in step.
     */
    fun setData(list: MutableList<SortModel>?) {
        sortList = list
        this.sortList = list
        clear() // the base adapter's rows (getItem, getItemCount) are these rows too
        addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun getData(): MutableList<SortModel>? {
        return sortList
    }

    /**
     * Rows that share a first sort letter share a header, because the id is that character's code,
     * e.g. 'A' gives 65.
     */
    override fun getHeaderId(position: Int): Long {
        return getItem(position).sortLetters[0].toLong()
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val textView = holder?.itemView as TextView
        textView.text = getItem(position).sortLetters[0].toString()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val headerView =
            LayoutInflater.from(parent?.context).inflate(R.layout.contact_header, parent, false)
        return object : RecyclerView.ViewHolder(headerView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as MyHolder
        val item = holder.itemView.findViewById<SwipeItemLayout>(R.id.item_contact_swipe_root)
        // Every row turns off swiping, so rows cannot be swiped aside in either mode.
        item.swipeAble = false
        //获取当前数据元素
        val sortModel = sortList!![position]
        ImageLoader.load(
            context,
            sortModel.headurl,
            R.color.color_d8d8d8,
            DensityUtils.dip2px(context, 5f),
            DensityUtils.dip2px(context, 45f),
            DensityUtils.dip2px(context, 45f),
            holder.itemView.head_bg
        )
        holder.itemView.item_name.text = sortModel.username
        //每个字母分组的第一项不显示分割线
        if (position == getPositionForSection(getSortLetter(position).toChar())) {
            holder.itemView.view_line.visibility = View.GONE
        } else {
            holder.itemView.view_line.visibility = View.VISIBLE
        }

        //显示多选还是单选
        if ("memberMention" == type) {
            holder.itemView.check_layout.visibility = View.GONE
            var llp = holder.itemView.head_bg.layoutParams as LinearLayout.LayoutParams
            llp.leftMargin = DensityUtils.dip2px(context, 20f)
            holder.itemView.itemViewLayout.setOnClickListener(View.OnClickListener {
                this.choiceListener?.onChoiceClickListener(position, 0)
            })
        } else if ("memberDelete" == type) {
            holder.itemView.check_layout.visibility = View.VISIBLE
            //根据选中状态显示勾选图标
            if (getItem(position).isSelect) {
                holder.itemView.checkbox_item.setImageResource(R.mipmap.zhibo_bottombar_tiwen_sel)
            } else {
                holder.itemView.checkbox_item.setImageResource(R.mipmap.choose_knowledge_nor)
            }

            // The handler re-reads getItem(position) on each tap, so the icon, the map and the
            // count follow the row's current isSelect flag.
            holder.itemView.check_layout.setOnClickListener(View.OnClickListener {
                if (!getItem(position).isSelect) {
                    // Selecting the logged-in user is refused with a toast and changes nothing.
                    // Unselecting has no such check.
                    if (UserUtil.getUserId(context) == getItem(position).userid) {
                        ToastUtil.show("不能删除自己")
                    } else {
                        getItem(position).isSelect = !getItem(position).isSelect
                        holder.itemView.checkbox_item.setImageResource(R.mipmap.zhibo_bottombar_tiwen_sel)
                        selectedMap[getItem(position).userid] = getItem(position)
                        selectedCount = selectedCount!! + 1
                        // The first argument is +1 when a member is added and -1 when one is
                        // removed; the second is the new total.
                        this.choiceListener?.onChoiceClickListener(1, selectedCount!!)
                    }
                } else {
                    getItem(position).isSelect = !getItem(position).isSelect
                    holder.itemView.checkbox_item.setImageResource(R.mipmap.choose_knowledge_nor)
                    selectedMap.remove(getItem(position).userid)
                    selectedCount = selectedCount!! - 1
                    this.choiceListener?.onChoiceClickListener(-1, selectedCount!!)
                }
            })
        }

    }

    //获取创建的view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_circlememberdelete, parent, false)
        return MyHolder(view)
    }

    fun assignChoiceListener(callback: ChoiceListener? = null) {
        this.choiceListener = callback
    }

    //根据position返回首字母集合的码值
    fun getSortLetter(position: Int): Int {
        // This returns -1 for an empty list instead of reading a row. Otherwise it returns the
        // first sort letter's code.
        return if (itemCount !== 0) {
            getItem(position).sortLetters[0].toInt()
        } else {
            -1
        }
    }

    //根据所在section的首拼音，找到其所在位置
    fun getPositionForSection(section: Char): Int {
        // This is a linear scan in list order and matches each row's first letter after
        // uppercasing. It returns the first match, or -1 if no row has that letter.
        for (i in 0 until itemCount) {
            val sortStr = getItem(i).sortLetters
            val firstChar = sortStr.toUpperCase()
            if (firstChar[0] == section) {
                return i
            }

        }
        return -1
    }


    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    val selectedMap: HashMap<String, SortModel>
        get() = selected

    interface ChoiceListener {
        fun callBack(msgId: String)
        fun onChoiceClickListener(typeAdd: Int, num: Int)
    }
}
