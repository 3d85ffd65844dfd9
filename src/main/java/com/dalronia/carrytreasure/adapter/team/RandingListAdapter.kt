/*
 * Binds RankingEntity rows on top of MyBaseAdapter. Each row shows the ranking image, up to three
 * course titles, and a divider line that is hidden under the last row. Tapping a row opens the
 * single or the multiple ranking screen and passes the row's rankid as the "rankid" extra.
 * replaceItems2 and appendItems only forward to the base class's replaceItems and addItems.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.team.RankingMultipleListActivity
import com.dalronia.carrytreasure.activity.team.RankingSingleListActivity
import com.dalronia.carrytreasure.adapter.MyBaseAdapter
import com.dalronia.carrytreasure.bean.team.RankingEntity
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.ImageLoader

class RandingListAdapter(context: Context, var layout: Int) :
    MyBaseAdapter<RankingEntity>(context, layout) {
    override fun bindItem(holder: MyHolder, i: Int) {
        // Guards the indexed read below. When items is empty, nothing in the row is bound.
        if (items.isNotEmpty()) {
            val info: RankingEntity = items[i]

            val leftImg = holder.findCachedView(R.id.item_left_img) as ImageView
            ImageLoader.loadImage(info.rankimg, R.color.color_f7f7f7, leftImg)

            val lesson1Title = holder.findCachedView(R.id.lesson1_title) as TextView
            val lesson2Title = holder.findCachedView(R.id.lesson2_title) as TextView
            val lesson3Title = holder.findCachedView(R.id.lesson3_title) as TextView

            //courselist
            val courselist = info.courselist

            // Only lists of 1 to 3 courses fill the titles. Null, empty or longer lists clear the
            // titles.
            when {
                // Each branch keys on the exact size. For example, a list of two titles skips this
                // branch and fills lesson1 and lesson2 in the next one.
                courselist != null && courselist.size == 1 -> {
                    lesson1Title.text = courselist[0]
                    lesson2Title.visibility = View.GONE
                    lesson3Title.visibility = View.GONE
                }
                courselist != null && courselist.size == 2 -> {
                    lesson1Title.text = courselist[0]
                    lesson2Title.text = courselist[1]
                    lesson2Title.visibility = View.VISIBLE
                    lesson3Title.visibility = View.GONE
                }
                // Visibility is set back to VISIBLE, since a recycled view may have been hidden by
                // a shorter list.
                courselist != null && courselist.size == 3 -> {
                    lesson1Title.text = courselist[0]
                    lesson2Title.text = courselist[1]
                    lesson3Title.text = courselist[2]
                    lesson2Title.visibility = View.VISIBLE
                    lesson3Title.visibility = View.VISIBLE
                }
                else -> {
                    lesson1Title.text = ""
                    lesson2Title.text = ""
                    lesson3Title.text = ""
                }
            }

            holder.itemView.setOnClickListener {
                // When isFastDoubleClick returns true the tap is ignored and no screen opens.
                if (ClickUtils.isFastDoubleClick()) return@setOnClickListener

                // Only a ranktype of exactly "1" opens RankingSingleListActivity. Any other value,
                // null included, opens RankingMultipleListActivity.
                if ("1" == info.ranktype) {//单人排行榜
                    context.startActivity<RankingSingleListActivity>("rankid" to info.rankid)
                } else {
                    context.startActivity<RankingMultipleListActivity>("rankid" to info.rankid)
                }
            }


            val view = holder.findCachedView(R.id.item_line)
            // Hidden only at the final position. For example, with 4 items, position 3 hides it.
            // The else branch shows it again, because a recycled view may have been hidden at
            // another position.
            if(i == items.size-1){
                view?.visibility = View.GONE
            }else{
                view?.visibility = View.VISIBLE
            }
        }
    }

    fun replaceItems2(list: List<RankingEntity>) {
        // Forwards unchanged to the base class's replaceItems.
        replaceItems(list)
    }

    fun appendItems(list: List<RankingEntity>) {
        addItems(list)
    }

}
