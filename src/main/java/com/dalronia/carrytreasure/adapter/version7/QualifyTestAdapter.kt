/*
 * Lists the answer options of one test question and colours them by selection and, when result
 * mode is on, by correctness. setData supplies the options, selectItem leaves exactly one index
 * flagged as selected, and clearSelection unflags all of them. Each of these rebinds every row.
 * Result mode is a private flag: setShowResult changes it and rebinds, while setShowResultSilently
 * only takes effect on the next bind. A tap selects nothing by itself; it only reaches the
 * listener with the position and the option.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.bean.version7.QualifyTestItem
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.item_qualify_test_answer.view.*

import unnamed.OnItemClickListener

class QualifyTestAdapter(context: Context, listener:OnItemClickListener): RecyclerView.Adapter<QualifyTestAdapter.MyHolder>() {
    class MyHolder(view: View): RecyclerView.ViewHolder(view){}

    var context:Context = context
    var listener: OnItemClickListener = listener
    var items: MutableList<QualifyTestItem>? = null
    /**
     * Decides whether binds compare options against anstruetext; it stays false until one of the
     * setters changes it.
     */
    private var showResult:Boolean = false

    override fun getItemCount(): Int {
        return items?.size ?:0
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items?.get(position)
        holder.itemView.tv_test_description.text = item?.anstext
        holder.itemView.tv_test_num.text = item?.ansnum
        holder.itemView.setOnClickListener { listener.onItemClick(position,item!!) }
        // The default text colour and background are reset on every bind before the branches, so a
        // recycled row never keeps another option's result colours.
        holder.itemView.tv_test_num.setTextColor(Color.parseColor("#222222"))
        holder.itemView.tv_test_num.setBackgroundResource(R.drawable.bg_qualify_test_normal)
        // In result mode, a selected option matching anstruetext turns blue and a selected
        // mismatch turns red. An unselected option equal to anstruetext also turns blue, so the
        // right answer shows even when it was missed. Every other option is white.
        if (showResult){
            if(item?.userselect == true){
                // Correctness compares ansnum, the value shown in tv_test_num, with anstruetext.
                if(item.ansnum == item.anstruetext){
                    holder.itemView.tv_test_num.setTextColor(Color.parseColor("#3f6bd9"))
                    holder.itemView.itemLayout.setContentColorResource("#e8efff")
                    holder.itemView.tv_test_num.setBackgroundResource(R.drawable.bg_qualify_test_result_correct)
                }else{
                    holder.itemView.tv_test_num.setTextColor(Color.parseColor("#ff2c2c"))
                    holder.itemView.itemLayout.setContentColorResource("#ffebeb")
                    holder.itemView.tv_test_num.setBackgroundResource(R.drawable.bg_qualify_test_result_wrong)
                }
            }else if (item?.ansnum == item?.anstruetext){
                holder.itemView.tv_test_num.setTextColor(Color.parseColor("#3f6bd9"))
                holder.itemView.itemLayout.setContentColorResource("#e8efff")
                holder.itemView.tv_test_num.setBackgroundResource(R.drawable.bg_qualify_test_result_correct)
            }else{
                holder.itemView.itemLayout.setContentColorResource("#ffffff")
            }
        }else{
            // Before results are shown, a selected option uses the same blue styling as a correct
            // answer.
            if(item?.userselect == true){
                holder.itemView.tv_test_num.setTextColor(Color.parseColor("#3f6bd9"))
                holder.itemView.itemLayout.setContentColorResource("#e8efff")
                holder.itemView.tv_test_num.setBackgroundResource(R.drawable.bg_qualify_test_result_correct)
            }else{
                holder.itemView.itemLayout.setContentColorResource("#ffffff")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_qualify_test_answer,parent,false)
        return MyHolder(view)
    }

    fun selectItem(position: Int){
        // Requires setData to have supplied a list first, because items!! is used. With four
        // options and position 2, only index 2 ends up true; a position outside the range leaves
        // every option false.
        for (index in items!!.indices){
            items?.get(index)?.userselect = (position == index)
        }
        notifyDataSetChanged()
    }

    /** 取消所有选项的高亮 */
    fun clearSelection(){
        // Also requires a non-null list, because of items!!.
        for (index in items!!.indices){
            items?.get(index)?.userselect = false
        }
        notifyDataSetChanged()
    }

    fun setData(data: MutableList<QualifyTestItem>?){
        this.items = data
        notifyDataSetChanged()
    }

    /** 控制是否显示正误结果；变更时会触发重绘 */
    fun setShowResult(show:Boolean){
        showResult = show
        notifyDataSetChanged()
    }

    /** 不触发重绘，仅设置结果展示标志 */
    fun setShowResultSilently(show:Boolean){
        // Nothing is redrawn here, so rows already on screen keep their colours until something
        // rebinds them.
        showResult = show
    }

    /** 返回当前是否处于结果展示状态 */
    fun isShowResult(): Boolean = showResult

}
