/*
 * Shows live-chat barrage messages as single text lines, with lecturer and tip messages in gold
 * and everyone else's name prefix gold on white text. Callers replace, append or prepend ChatInfo
 * items or remove one by an id or message text, and each change redraws the whole list through
 * notifyDataSetChanged. The scroll variants then move to the last message using lastPosition,
 * which allows for an XRecyclerView refresh header.
 */
package com.dalronia.carrytreasure.adapter.version5.videolive

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.version5.courselive.ChatInfo
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import unnamed.StringUtils

class CourseBarrageAdapter(context: Context) : RecyclerView.Adapter<CourseBarrageAdapter.MyHolder>() {
    var context: Context
    var barrageList: MutableList<ChatInfo>? = ArrayList()
    var filter: String? = ""

    init {
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_barrage, parent, false)
        return MyHolder(itemView)
    }
    class MyHolder(view: View) :RecyclerView.ViewHolder(view){
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val thisData = barrageList?.get(position)
        // The prefix is the username plus a full-width colon, for example "user" becomes "user：",
        // and it is empty when there is no username.
        val nm = if(StringUtils.isEmptyOrNull(thisData?.username)) "" else thisData?.username +"："
        holder.itemView.findViewById<BorderTextView>(R.id.tv_barrage).setText("${nm}${thisData?.msg}")
        // Because && binds tighter than ||, a "tips" message is always gold, while a "txt" message
        // is gold only when userrole is "1" or "2"; for example, a "txt" message with userrole "3"
        // goes to the else branch.
        if("tips" == thisData?.msgtype || "txt" == thisData?.msgtype && ("1" == thisData?.userrole || "2" == thisData?.userrole)){
            holder.itemView.findViewById<BorderTextView>(R.id.tv_barrage).setTextColor(Color.parseColor("#ffcd4c"))
        }else{
            holder.itemView.findViewById<BorderTextView>(R.id.tv_barrage).setTextColor(Color.parseColor("#ffffff"))
            // The span is built from the text the view holds right after setText above, so it
            // always matches the current item.
            val forspannablestring = holder.itemView.findViewById<BorderTextView>(R.id.tv_barrage).text.toString()
            val spannableString: SpannableString = SpannableString(forspannablestring)
            // The gold span runs from 0 to just past the first full-width colon, for example over
            // "user：" in "user：hi"; with no colon, indexOf gives -1, the span is 0..0 and the
            // whole line stays white.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFCD4C")),0,forspannablestring.indexOf("：")+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<BorderTextView>(R.id.tv_barrage).text = spannableString
        }
    }

    override fun getItemCount(): Int {
        return barrageList!!.size
    }

    /**
     * 获取列表的数据的List
     * @return
     */
    fun getData(): MutableList<ChatInfo> ? {
        return barrageList
    }

    /**
     * 设置列表信息
     */
    fun setData(list: MutableList<ChatInfo>?){
        barrageList = list
        notifyDataSetChanged()
    }
    fun addItem(info: ChatInfo?) {
        barrageList?.add(info!!)
        notifyDataSetChanged()
    }

    fun addItemAndScroll(info: ChatInfo?,recyclerView: RecyclerView) {
        barrageList?.add(info!!)
        notifyDataSetChanged()
        // Scrolls to the last message, so the newest message is shown.
        recyclerView.scrollToPosition(lastPosition(recyclerView))
    }

    fun insertItemsAndScroll(list: MutableList<ChatInfo>?, recyclerView: RecyclerView) {
        // The incoming items go to the front in their own order, and the view still jumps to the
        // newest message at the end.
        barrageList?.addAll(0, list!!)
        notifyDataSetChanged()
        recyclerView.scrollToPosition(lastPosition(recyclerView))
    }
    fun setDataAndScroll(list: MutableList<ChatInfo>?,recyclerView: RecyclerView){
        barrageList = list
        notifyDataSetChanged()
        recyclerView.scrollToPosition(lastPosition(recyclerView))
    }

    /**
     * The last message's position in recyclerView. An XRecyclerView with pull refresh on has its
     * refresh header at 0, which puts every message one further on.
     */
    private fun lastPosition(recyclerView: RecyclerView): Int {
        val header = if (recyclerView is XRecyclerView && recyclerView.isPullRefreshEnabled) 1 else 0
        // For example, 5 messages with a pull-refresh header give position 5, and without the
        // header they give 4.
        return barrageList?.size!! - 1 + header
    }
    /**
     * Only the first item whose msgid matches is removed, and the list is redrawn even when
     * nothing matched; with Kotlin's nullable String equals, a null argument matches the first
     * item whose msgid is null.
     */
    fun removeByMsgid(msgid: String?) {
        val iterator = barrageList!!.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().msgid.equals(msgid)) {
                iterator.remove()
                break
            }
        }
        notifyDataSetChanged()
    }
    fun removeByRongmsguid(msgid: String?) {
        val iterator = barrageList!!.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().rongmsguid.equals(msgid)) {
                iterator.remove()
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * This matches on the message text itself, so among identical messages only the earliest is
     * removed.
     */
    fun removeByMsg(msg: String?) {
        val iterator = barrageList!!.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().msg.equals(msg)) {
                iterator.remove()
                break
            }
        }
        notifyDataSetChanged()
    }

}
