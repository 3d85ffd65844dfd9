/*
 * Shows circle members as rows with a rounded avatar and a name, and opens that member's profile
 * screen when a row is tapped. The list starts empty. setData swaps in a new list, or null, and
 * appendData adds to the current list. Both then redraw every row. Binding goes through
 * MyHolder.bindItem, which reads the same list object that the adapter holds.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.DensityUtils
import unnamed.ImageLoader

class CircleMemberAdapter(context: Context) : RecyclerView.Adapter<CircleMemberAdapter.MyHolder>() {
    var context: Context
    var users:MutableList<UserList>? = ArrayList()
    init {
        this.context = context
    }

    override fun getItemCount(): Int {
        // If setData was given null, users stays null and the !! here throws.
        return users!!.size
    }
    fun setData(list:MutableList<UserList>?){
        // The caller's list is kept by reference rather than copied, so a later appendData also
        // changes that caller's list.
        this.users = list
        notifyDataSetChanged()
    }
    fun appendData(list:MutableList<UserList>?){
        users?.addAll(list!!)
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_circle_member, parent,false)
        return MyHolder(view)
    }

    //重复使用
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context,users,position)
        // The click reads users at click time by the position captured at bind, and passes that
        // member's userid to the profile screen.
        holder.itemView.setOnClickListener {
            context.startActivity<NewOtherPersonCenterActivity>(
                "userid" to users!![position].userid
            )
        }
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(context: Context, list: List<UserList>?, position: Int) {
            val view = itemView
            // The position comes from onBindViewHolder, so it is always inside the list that
            // getItemCount measured.
            val item = list!![position]
            // The avatar target is 45 by 45 dp and the 5 dp value is also converted, each through
            // DensityUtils.dip2px, before the image is loaded into iv_user.
            ImageLoader.loadRoundImage(context,item.headurl,R.color.color_d8d8d8,DensityUtils.dip2px(context,5f),DensityUtils.dip2px(context,45f),DensityUtils.dip2px(context,45f),view.findViewById(R.id.iv_user))
            view.findViewById<TextView>(R.id.tv_user).text = item.username
        }
    }

}
