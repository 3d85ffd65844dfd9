/*
 * Lists course packages as tappable cards, each showing a cover image, the package name and its
 * course count. Callers supply data through addPackages or replacePackages, and both redraw the
 * whole list. Tapping a card opens TeamChoiceAggregationActivity with that package's id, top image
 * and name as extras.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.team.TeamChoiceAggregationActivity
import com.dalronia.carrytreasure.bean.team.Team90Info.Package
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_aggregation_layout.view.*

import org.jetbrains.anko.startActivity

import unnamed.ApiKeys
import unnamed.ClickUtils
import unnamed.ImageLoader

/**
 * Description：team 聚合列表
 */
class TeamAggregationAdapter(mContext: Context) : RecyclerView.Adapter<TeamAggregationAdapter.TeamViewHolder>() {
    private var context:Context = mContext
    var packages: MutableList<Package> = mutableListOf()

    fun addPackages(data: List<Package>){
        packages.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * Adopts the caller's list rather than copying it, so later addPackages calls append into that
     * same list.
     */
    fun replacePackages(data: MutableList<Package>){
        packages = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        holder.bind(position)
        holder.itemView.setOnClickListener { 
            // Returns early when ClickUtils reports a fast click. Otherwise the package at this
            // position is read at tap time and its fields are sent as extras.
            if (ClickUtils.isFastClick())return@setOnClickListener
            context.startActivity<TeamChoiceAggregationActivity>(ApiKeys.PACKAGE_ID to packages[position].packageid,"topimg" to packages[position].topimg,ApiKeys.PACKAGE_NAME to packages[position].packagename)
        }
    }

    override fun getItemCount(): Int {
        return packages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        return TeamViewHolder(View.inflate(parent.context, R.layout.item_aggregation_layout, null))
    }

    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int){
                    itemView.apply {
                            // Skips binding when packages is empty. Otherwise the count line reads
                            // 共N节, where N is coursenum.
                            if (packages.size==0)return
                            val singleInfo = packages[position]
                            singleInfo.run {
                                    ImageLoader.loadImage(listimg,R.mipmap.zhibo_bg,iv_aggregation_head)
                                    tv_aggregation_title?.text = packagename
                                    tv_aggregation_content?.text = "共${coursenum}节"
                            }
                    }
            }
    }

}
