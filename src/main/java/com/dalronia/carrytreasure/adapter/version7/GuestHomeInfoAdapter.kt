/*
 * Shows a numbered list of information titles, with the first three ranks drawn in their own
 * colors. Tapping a row clears an "ispush" flag in MMKV, logs an event unless the host is
 * PyqEngageActivity, and opens the detail screen with the item's inforid. setData replaces the
 * list and refreshes every row.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.activity.version8.PyqEngageActivity
import com.dalronia.carrytreasure.bean.version4.InformationModel
import com.dalronia.saleshelper.R

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.MmkvHelper
import unnamed.ServerApi

class GuestHomeInfoAdapter(
    var context: Context
) : RecyclerView.Adapter<GuestHomeInfoAdapter.MyHolder>() {
    var infos:List<InformationModel>?=null
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return infos?.size?:0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
       val info = infos?.get(position)
        // Ranks are 1-based, so position 0 shows "1".
        holder.itemView.findViewById<TextView>(R.id.tv_order).text = (position+1).toString()
        // The else branch resets the color to #333333 so a recycled view that showed a top-three
        // rank does not keep its color.
        when(position){
            0->{
                holder.itemView.findViewById<TextView>(R.id.tv_order).setTextColor(Color.parseColor("#ed5514"))
            }
            1->{
                holder.itemView.findViewById<TextView>(R.id.tv_order).setTextColor(Color.parseColor("#ff884b"))
            }
            2->{
                holder.itemView.findViewById<TextView>(R.id.tv_order).setTextColor(Color.parseColor("#ffb852"))
            }
            else-> {
                holder.itemView.findViewById<TextView>(R.id.tv_order).setTextColor(Color.parseColor("#333333"))
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = info?.infortitle
        // The item is captured at bind time and passed to openInfoDetail on click.
        holder.itemView.setOnClickListener {
            openInfoDetail(info,it)
        }
    }

    private fun openInfoDetail(informationModel: InformationModel?,view:View) {
        // Logging is skipped only when the adapter's context is a PyqEngageActivity.
        if ((context is PyqEngageActivity)==false){
            ServerApi.logEvent(context, "4-1-15",informationModel?.inforid, informationModel?.infortitle)
        }
        // Stores "N" under "ispush" in the "GetDevice" store before opening; if getMmkv returns
        // null, the write is skipped.
        MmkvHelper.getMmkv("GetDevice")?.encode("ispush", "N")
        val InforID = informationModel?.inforid
        AnkoInternals.internalStartActivity(
            context,NewInforDetailsActivity::class.java, arrayOf("inforid" to InforID)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
       return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_guest_infor,parent,false))
    }

    /**
     * A null list is allowed and makes getItemCount return 0.
     */
    fun setData(infortations: List<InformationModel>?) {
        this.infos = infortations
        notifyDataSetChanged()
    }
}
