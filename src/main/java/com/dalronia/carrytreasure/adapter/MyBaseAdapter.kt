/*
 * Serves as the base for single-layout RecyclerView adapters: a subclass passes the layout id and
 * implements bindItem, while this class inflates rows, counts items and owns the data list.
 * replaceItems, addItems and clearItems each change items and then call notifyDataSetChanged, so
 * all visible rows are rebound. Inside bindItem, MyHolder caches child views by id and the two
 * text helpers set or hide a TextView.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import unnamed.StringUtils

/*
* （1）MyBaseAdapter
* 单布局RecyclerView的Adapter的基类
**/
abstract class MyBaseAdapter<T> constructor(
    contex: Context,
    var itemLayout: Int
) : androidx.recyclerview.widget.RecyclerView.Adapter<MyBaseAdapter.MyHolder>() {

    // 上下文
    var context: Context = contex

    // 来源数据集合
    var items: MutableList<T> = mutableListOf()

    // 动作：重置来源数据集合
    open fun replaceItems(list: List<T>) {
        // The contents are copied into the adapter's own list, so later changes to the passed list
        // do not reach the adapter.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    // 动作：追加数据集合
    fun addItems(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    // 动作：清空数据集合
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    // 请求：获取来源数据集合
    fun getDataList(): MutableList<T> {
        // This returns the live list, not a copy, and edits made through it send no notify, so the
        // caller has to notify.
        return items
    }

    // 抽象绑定数据方法
    abstract fun bindItem(holder: MyHolder, position: Int)

    //  创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // The view is inflated against the parent for its layout params but not attached here;
        // RecyclerView attaches it later.
        val view: View = LayoutInflater.from(context).inflate(itemLayout, parent, false)
        return MyHolder(view)
    }

    //  获取数据的数量
    override fun getItemCount(): Int {
        return items.size
    }

    // 绑定条目内容
    override fun onBindViewHolder(viewHolder: MyHolder, position: Int) {
        bindItem(viewHolder, position)
    }

    // 缓存子控件的ViewHolder
    class MyHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val viewCache: MutableMap<Int, View> = mutableMapOf()
        // 查找控件
        fun findCachedView(id: Int): View? {
            // Each id is searched in the row's view tree only once; later calls return the stored
            // view, which stays valid because a holder keeps the same itemView.
            var view = viewCache[id]
            if(view == null){
                view = itemView.findViewById(id)
                viewCache[id] = view
            }
            return view
        }
    }

    // 设置带后缀的文本，文本为空时隐藏控件
    fun setTextWithSuffix(view: TextView?, text: String?, suffix: String?) {
        // GONE means an empty row takes no space; VISIBLE is set again because a recycled row may
        // have been hidden before. For example, text 12 with suffix km shows 12km.
        if (StringUtils.isEmptyOrNull(text)) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
            view?.text = "$text$suffix"
        }
    }

    // 仅设置文本，不带后缀
    fun setTextOrHide(view: TextView?, text: String?) {
        if (StringUtils.isEmptyOrNull(text)) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
            view?.text = text
        }
    }

}
