/*
 * Shows a list of people in a RecyclerView, one join_item_layout row each with an avatar, a name
 * and a formatted join time. Callers feed data through appendPeople or replacePeople, and both end
 * with notifyDataSetChanged so every visible row is rebound. onBindViewHolder only passes the
 * position to the inner holder, which reads the enclosing adapter's people list and context.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.zhibo.PersonBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.join_item_layout.view.*
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils

class JoinPeopleAdapter(mContext: Context) : RecyclerView.Adapter<JoinPeopleAdapter.JoinViewHolder>() {
    // 上下文
    private var context: Context = mContext
    // 人员信息列表
    private var people = mutableListOf<PersonBean>()

    // 追加人员数据
    fun appendPeople(data: MutableList<PersonBean>){
        people.addAll(data)
        notifyDataSetChanged()
    }
    // 替换人员数据
    fun replacePeople(data: MutableList<PersonBean>){
        // The identity check stops a call that passes the list already held from emptying it
        // before the reassignment; after this the adapter holds the caller's list object itself,
        // so a later appendPeople adds into that same list.
        if (people !== data) people.clear()
        people = data
        notifyDataSetChanged()
    }

    // 创建ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JoinViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.join_item_layout,parent,false)
        return JoinViewHolder(view)
    }

    // 获取数据的数量
    override fun getItemCount(): Int {
        return people.size
    }

    // 绑定ViewHolder中的View内容
    override fun onBindViewHolder(viewHolder: JoinViewHolder, position: Int) {
        viewHolder.bindPerson(position)
    }

    // 自定义ViewHolder
    inner class JoinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindPerson(position: Int){
            val person = people[position]
            // The avatar is requested at 44dp square, converted to this device's pixels, with
            // user_card_head as the placeholder.
            ImageLoader.loadResized(person.personpic,R.drawable.user_card_head,DensityUtil.dip2px(context, 44f), DensityUtil.dip2px(context, 44f),itemView?.iv_join_header)
            itemView?.tv_join_name?.text = person.personname
            val joinTime = person.jointime
            if(!StringUtils.isEmptyOrNull(joinTime)){
                itemView?.tv_join_time?.text = DateUtil.formatTime(joinTime)
            }
        }
    }
}
