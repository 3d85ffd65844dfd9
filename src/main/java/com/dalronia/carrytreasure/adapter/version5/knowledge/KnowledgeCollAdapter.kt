/*
 * Shows collected knowledge questions with their answers, and switches each row between a normal
 * mode that opens the question and a delete mode where rows can be ticked. Each item's showdelete
 * flag picks the mode. In delete mode the row content slides 77 dp sideways, and a tap flips the
 * item's isclick flag and adds the item to selectedList or removes it, which the host reads
 * through getSelectedItems. In normal mode a tap sends the "knowledge-08" request with the user
 * and question ids, then either opens the question detail or offers VIP membership. Replacing or
 * appending the list redraws every row.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version5.knowledge.QuestionDetailActivity
import com.dalronia.carrytreasure.activity.version5.knowledge.VipActivity
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_knowledge_collect.view.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DensityUtils
import unnamed.DialogBuilder
import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.UserUtil

class KnowledgeCollAdapter(context: Context) : RecyclerView.Adapter<KnowledgeCollAdapter.MyHolder>() {
    var context: Context
    var knowledgeList:MutableList<LiveNew09Info.Knowledgelist>? = ArrayList()
    /**
     * Holds the same item objects that knowledgeList holds, so each item's isclick flag and its
     * membership here are changed together by the row taps.
     */
    var selectedList:MutableList<LiveNew09Info.Knowledgelist>? = ArrayList()

    fun getKnowledgeItems():MutableList<LiveNew09Info.Knowledgelist>?{
        return knowledgeList
    }

    fun getSelectedItems():MutableList<LiveNew09Info.Knowledgelist>?{
        return selectedList
    }
    init {
        this.context = context
    }

    override fun getItemCount(): Int {
        // A null list from replaceKnowledgeList leaves knowledgeList null, and the !! here then
        // throws.
        return knowledgeList!!.size
    }
    fun replaceKnowledgeList(list: MutableList<LiveNew09Info.Knowledgelist>?) {
        this.knowledgeList = list
        notifyDataSetChanged()
    }
     fun appendKnowledge(list: MutableList<LiveNew09Info.Knowledgelist>?){
        // Adds in place to whichever list was last passed to replaceKnowledgeList, so that
        // caller's list grows as well.
        knowledgeList?.addAll(list!!)
        notifyDataSetChanged()
     }
    fun clearSelected(){
        // Only the selection list is emptied. The isclick flags on the items keep their values, so
        // ticked rows still show as ticked until those flags are reset.
        selectedList?.clear()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_collect,parent,false)
        return MyHolder(view)
    }
    //重复使用
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val items = knowledgeList!![position]
        holder.itemView.apply {
            item_title_tv.text = items.question
            //回答内容
            //先是把之前的设置干净，不然复用容易乱
            val params = item_nomalhuida.layoutParams as LinearLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT

            val nomalhuida = items.answer
            if (StringUtils.isEmpty(nomalhuida)) {
                item_nomalhuida.visibility = View.GONE
            } else {
                item_nomalhuida.visibility = View.VISIBLE
                item_nomalhuida.text = nomalhuida
            }
            // Drawables and text colour are reset on every bind for the same reuse reason as the
            // sizes above.
            item_nomalhuida.setCompoundDrawables(null, null, null, null)
            item_nomalhuida.setTextColor(Color.parseColor("#777777"))
            //滑动
            val showDelete = items.showdelete
            // Runs on every bind with zero duration, so a recycled row jumps straight to the
            // position its item needs, whatever offset the view had before.
            animateSlide(this@KnowledgeCollAdapter.context,itemLayout,showDelete)
            if (showDelete) {
                collect_delete.visibility = View.VISIBLE
                // This value is captured at bind time. The listeners below branch on this copy,
                // and each tap calls notifyDataSetChanged so that the row is rebound and the next
                // tap sees the updated flag.
                val isClick = items.isclick
                if (isClick){
                    choose_img.setImageResource(R.drawable.product_sex_sel)
                }else{
                    choose_img.setImageResource(R.drawable.product_sex_nor)
                }
                // The delete button and the whole row share one toggle. For example, an unticked
                // item tapped once gets isclick true and joins selectedList, and after the rebind
                // a second tap sets it false and removes it.
                collect_delete.setOnClickListener {
                    if (isClick){
                        items.isclick = false
                        choose_img.setImageResource(R.drawable.product_sex_nor)
                        getSelectedItems()?.remove(items)
                    }else{
                        items.isclick = true
                        choose_img.setImageResource(R.drawable.product_sex_sel)
                        getSelectedItems()?.add(items)
                    }
                    notifyDataSetChanged()
                }
                itemLayout.setOnClickListener {
                    if (isClick){
                        items.isclick = false
                        choose_img.setImageResource(R.drawable.product_sex_nor)
                        getSelectedItems()?.remove(items)
                    }else{
                        items.isclick = true
                        choose_img.setImageResource(R.drawable.product_sex_sel)
                        getSelectedItems()?.add(items)
                    }
                    notifyDataSetChanged()
                }
            }else{
                collect_delete.visibility = View.GONE
                itemLayout.setOnClickListener {
                    // A null questionid makes the !! throw when the row is tapped.
                    checkPurchaseAndOpen(items.questionid!!)
                }
            }
        }
    }

    private fun animateSlide(context: Context,view: View, haveDone: Boolean?) {
        // A null flag makes this cast throw.
        if (haveDone as Boolean) {
            // true moves the view from 0 to 77 dp to the right, and false moves it from 77 dp back
            // to 0.
            val objectAnimator = ObjectAnimator.ofFloat(view, "TranslationX", 0f, DensityUtils.dip2px(context,77f).toFloat())
            objectAnimator.duration = 0
            objectAnimator.start()
        } else {
            val objectAnimator = ObjectAnimator
                .ofFloat(view, "TranslationX", DensityUtils.dip2px(context,77f).toFloat(), 0f)
            objectAnimator.duration = 0
            objectAnimator.start()
        }
    }

    private fun checkPurchaseAndOpen(questionId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("userId", UserUtil.getUserId(context))
        jsonObject.put("questionId", questionId)
        HttpRequest.send(
            "knowledge-08",
            context,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(strJson: String?) {
                    if (!StringUtils.isEmpty(strJson)) {
                        val info = JSON.parseObject(strJson, CircleCommonInfo::class.java)
                        // Only a usenum of exactly "0" blocks the user. An empty usenum or any
                        // other value, such as "3", opens the question detail with questiontype
                        // "1".
                        if (StringUtils.isEmpty(info.usenum)) {
                            context.startActivity<QuestionDetailActivity>(
                                "questionid" to questionId,
                                "questiontype" to "1"
                            )
                        } else if ("0" == info.usenum) {//用户免费次数已经用完了
                            // info.num is shown twice, as the monthly free allowance and as the
                            // count already studied.
                            val str = "每人每月可免费学习${info.num}条，" +
                                    "你已学习${info.num}条，" +
                                    "加入VIP会员，畅学所有"
                            // Confirm opens VipActivity, and cancel only closes the dialog.
                            DialogBuilder().showDialog(context, str, "", true, "加入会员", true, "取消", object:DialogBuilder.DialogListener{
                                override fun onConfirm() {
                                    context.startActivity<VipActivity>()
                                }
                                override fun onCancel() {
                                }
                            })
                        } else {//开始学习
                            context.startActivity<QuestionDetailActivity>(
                                "questionid" to questionId,
                                "questiontype" to "1"
                            )
                        }
                    }
                }

                // A failure, like an empty success body, leaves the screen unchanged and shows
                // nothing to the user.
                override fun onFailure(Json: String?) {
                }

            })

    }

    /**
     * The holder keeps no fields. onBindViewHolder reaches the row's views through synthetic
     * properties on itemView.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view)
}
