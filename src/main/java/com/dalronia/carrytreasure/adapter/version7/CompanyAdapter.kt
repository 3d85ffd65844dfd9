/*
 * Shows companies as selectable labels and keeps the selection on each Comp's ifselect flag rather
 * than in the adapter. selectCompany rewrites the flags on every item and then rebinds. bindItem
 * reads the flag to choose the text color and background. A click reports the position and Comp to
 * the listener.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.Comp
import com.dalronia.saleshelper.R
import unnamed.OnItemClickListener
import unnamed.StringUtils

class CompanyAdapter(
    var context: Context,
    var listener: OnItemClickListener
) :
    RecyclerView.Adapter<CompanyAdapter.MyHolder>() {
    var models: MutableList<Comp>? = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyAdapter.MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_company, parent, false)
        return MyHolder(view)
    }

    fun selectCompany(compcode: String?) {
        // An empty or null code leaves all flags as they are and triggers no refresh.
        if (StringUtils.isEmptyOrNull(compcode)) return
        // Each item whose compcode matches gets "Y". If codes repeat, more than one label shows as
        // selected.
        models!!.forEach { com ->
            if (com.compcode==compcode) com.ifselect="Y"
            else com.ifselect="N"
        }
        notifyDataSetChanged()
    }

    fun setData(list: MutableList<Comp>?) {
        // Clears the old list, unless it is the new one, before swapping in the new one, which
        // empties any other list the caller still holds from an earlier setData.
        if (models !== list) models?.clear()
        models = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return models!!.size
    }

    class MyHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        fun bindItem(models: List<Comp>?, i: Int, listener: OnItemClickListener) {
            val view = itemView
            val comp = models!![i]
            view.findViewById<TextView>(R.id.btv_company).text = comp.compname
            // Any non-empty value other than "N" counts as selected, so "Y" or any other text
            // gives the white-on-selected style. Null or empty shows as normal.
            if (StringUtils.isEmptyOrNull(comp.ifselect).not() && "N" != comp.ifselect) {
                view.findViewById<TextView>(R.id.btv_company).setTextColor(Color.parseColor("#ffffff"))
                view.findViewById<TextView>(R.id.btv_company).setBackgroundResource(R.drawable.bg_company_select)
            } else {
                view.findViewById<TextView>(R.id.btv_company).setTextColor(Color.parseColor("#333333"))
                view.findViewById<TextView>(R.id.btv_company).setBackgroundResource(R.drawable.bg_company_normal)
            }
            // The position i is fixed when the row is bound. Full rebinds from setData and
            // selectCompany keep it in step with the list.
            view.setOnClickListener {
                listener.onItemClick(i, comp)
            }
        }
    }

    override fun onBindViewHolder(holder: CompanyAdapter.MyHolder, position: Int) {
        holder.bindItem(models, position, listener)
    }
}
