/*
 * Lists cancel reasons as a single-choice list of check marks. The init block seeds four fixed
 * reasons, with the first one preselected. Tapping a row's check icon calls selectReason, which
 * leaves exactly that reason marked and redraws. The listener then receives the position and the
 * reason. selectReason can also be called from outside to set the choice.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version7.OrderReason
import com.dalronia.saleshelper.R
import unnamed.OnItemClickListener

class OrderCancelAdapter(var context: Context,
                         var listener:OnItemClickListener
):RecyclerView.Adapter<OrderCancelAdapter.MyHolder>() {
    class MyHolder(view: View):RecyclerView.ViewHolder(view)
    /**
     * The list starts non-null and is filled in init, so the adapter always opens with four rows.
     */
    var reasons:MutableList<OrderReason>?= mutableListOf()
    init {
        val oc1 = OrderReason()
        oc1.name = "暂时不需要"
        oc1.ifSelect = true
        reasons?.add(oc1)
        val oc2 = OrderReason()
        oc2.name = "规格/数量/地址错了"
        oc2.ifSelect = false
        reasons?.add(oc2)
        val oc3 = OrderReason()
        oc3.name = "忘记使用优惠"
        oc3.ifSelect = false
        reasons?.add(oc3)
        val oc4 = OrderReason()
        oc4.name = "价格有点贵"
        oc4.ifSelect = false
        reasons?.add(oc4)
    }

    override fun getItemCount(): Int {
        return reasons?.size?:0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val reason = reasons?.get(position)
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = reason?.name
        // Only a reason with ifSelect true gets the checked icon; all others get the unchecked
        // one.
        if (reason!=null && reason.ifSelect){
            holder.itemView.findViewById<ImageView>(R.id.iv_choose).setImageResource(R.mipmap.knowledge_person_duigou)
        }else{
            holder.itemView.findViewById<ImageView>(R.id.iv_choose).setImageResource(R.mipmap.choose_knowledge_nor)
        }
        // Only the check icon responds to taps, not the whole row.
        holder.itemView.findViewById<ImageView>(R.id.iv_choose).setOnClickListener {
            onReasonClick(position, reason,it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_orderreason,parent,false)
        return MyHolder(view)
    }

    private fun onReasonClick(position: Int, reason: OrderReason?, view: View) {
        // The selection is updated before the listener runs, so the reason it receives already has
        // ifSelect set to true.
        selectReason(position)
        listener.onItemClick(position,reason!!)
    }

    fun selectReason(position:Int){
        // Each flag is rewritten; for example, position 2 gives false, false, true, false. A
        // position outside 0..3 clears every flag.
        for (index in reasons?.indices!!) {
            reasons?.get(index)?.ifSelect = index == position
        }
        notifyDataSetChanged()
    }

}
