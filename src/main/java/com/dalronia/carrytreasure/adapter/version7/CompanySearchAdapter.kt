/*
 * Lists company search results and colors the part of each name that matches the search keyword.
 * updateData sets the list and the keyword together before a single rebind, so every row is
 * highlighted against the keyword it was searched with. Matching ignores case under the default
 * locale. HighlightUtils receives the original name and keyword. Taps report the position and Comp
 * to the listener.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.Comp
import com.dalronia.saleshelper.R
import java.util.Locale
import unnamed.HighlightUtils
import unnamed.OnItemClickListener
import unnamed.StringUtils

class CompanySearchAdapter(
    var context: Context,
    var listener: OnItemClickListener
) :
    RecyclerView.Adapter<CompanySearchAdapter.MyHolder>()  {
    var models: List<Comp>? = mutableListOf()
    /**
     * An empty keyword is contained in every string, so with the default "" every non-empty name
     * takes the highlight branch.
     */
    var keyword: String? = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_download_title,parent,false)
        return MyHolder(view)
    }

    fun updateData(models: List<Comp>?, keyword: String?) {
        this.models = models
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(models, position, listener, keyword)
    }

    override fun getItemCount(): Int {
        return models!!.size
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindItem(models: List<Comp>?, i: Int, listener: OnItemClickListener, keyword: String?) {
            val view = itemView
            val comp = models?.get(i)
            // The reused item_download_title layout carries a selection icon, which is hidden on
            // every row here.
            view.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
            // The plain name set here is replaced below by styled text in each branch.
            view.findViewById<TextView>(R.id.tv_title).text = comp?.compname

            if (!StringUtils.isEmptyOrNull(comp?.compname)) {
                // Both sides are lowercased with the default locale before the test. For example,
                // "Acme" with keyword "ACM" counts as a match.
                val ifContain: Boolean =
                    comp?.compname?.lowercase(Locale.getDefault())
                        ?.contains(keyword?.lowercase(Locale.getDefault())!!)!!
                if (ifContain) {
                    view.findViewById<TextView>(R.id.tv_title).text = HighlightUtils.highlight(
                        comp.compname,
                        keyword,
                        Color.parseColor("#4a4ed8")
                    )
                } else {
                    view.findViewById<TextView>(R.id.tv_title).text = HighlightUtils.colorText(
                        comp.compname, Color.parseColor("#333333")
                    )
                }
            } else {
                // An empty or null name still goes through colorText in #333333, so every row gets
                // the same styled text path.
                view.findViewById<TextView>(R.id.tv_title).text = HighlightUtils.colorText(
                    comp?.compname, Color.parseColor("#333333")
                )
            }
            view.setOnClickListener { listener.onItemClick(i, comp!!) }
        }
    }

}
