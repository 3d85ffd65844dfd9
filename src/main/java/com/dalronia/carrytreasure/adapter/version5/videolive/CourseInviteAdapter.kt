/*
 * Shows authors as ranked rows, each with an avatar, a name and how many friends they invited to a
 * live stream. setData stores the list, preselects the row whose userid matches the cached current
 * user id, and then redraws every row. Each bind reads straight from the shared list by position.
 * The first three ranks show badge images, and later ranks show their number as text.
 */
package com.dalronia.carrytreasure.adapter.version5.videolive

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.informations.AuthorModel
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_liveinvite.view.*
import unnamed.AppCacheStore
import unnamed.ImageLoader

class CourseInviteAdapter(var context: Context) :
    RecyclerView.Adapter<CourseInviteAdapter.MyHolder>() {
    /**
     * Null and empty both give zero rows; the holder indexes into this same list.
     */
    var authorList: MutableList<AuthorModel>? = null
    // 选中的哪一个作者
    var selectedPosition:Int = 0
    /**
     * Set together with selectedPosition in setData; if no author matches the current user, both
     * keep their earlier values.
     */
    var selectedAuthor:AuthorModel? = null
    override fun getItemCount(): Int {
        return if (authorList == null) 0 else authorList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_liveinvite, parent, false))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(authorList: MutableList<AuthorModel>?) {
        this.authorList = authorList
        val curUserId = AppCacheStore.getUserId()
        // 默认选中当前用户所在的位置
        for (i in authorList.orEmpty().indices) {
            if (curUserId == this.authorList!![i].userid) {
                selectedPosition = i
                selectedAuthor = this.authorList!![i]
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, authorList, position)
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(context: Context, list: MutableList<AuthorModel>?, i: Int) {
            val author = list?.get(i)
            // Rows are recycled, so the rank text is cleared before one of the branches below sets
            // either a badge or a number.
            itemView.tv_number.text=""
            when (i) {
                0 -> itemView.tv_number.setBackgroundResource(R.mipmap.courselive_num1)
                1 -> itemView.tv_number.setBackgroundResource(R.mipmap.courselive_num2)
                2 -> itemView.tv_number.setBackgroundResource(R.mipmap.courselive_num3)
                else -> {
                    // Clears any badge left from an earlier use of this view, so rank 4 onward
                    // shows only its number, e.g. position 3 shows "4".
                    itemView.tv_number.setBackgroundResource(0)
                    itemView.tv_number.text=(i+1).toString()
                }
            }
            ImageLoader.loadImage(
                author?.headurl,
                R.drawable.user_card_head,
                itemView.iv_user_head
            )
            itemView.tv_username.text = author?.username
            itemView.tv_inviteuser.text = "已邀请" + author?.num + "位好友参与直播"
            val text = itemView.tv_inviteuser.text.toString()
            val spannableString = SpannableString(text)
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#ff821c"))
            // The colour starts after the three-character prefix and spans the length of num; for
            // num "12" it covers characters 3 to 5, which are the digits.
            spannableString.setSpan(foregroundColorSpan, 3, 3 + author?.num?.length!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.tv_inviteuser.text = spannableString
        }
    }
}
