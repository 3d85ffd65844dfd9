/*
 * Supplies 35dp author avatar images to a recycling pager from a list that setData pads at both
 * ends once it holds four or more authors. setData rebuilds pageModels from cardModels, and
 * getCount and getView read from pageModels. updateAttention changes the follow state on the
 * shared AuthorModel objects and asks for a redraw.
 */
package com.dalronia.carrytreasure.adapter.informations

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dalronia.carrytreasure.bean.informations.AuthorModel
import com.dalronia.carrytreasure.view.topscorllview.viewpager.RecyclingPagerAdapter
import com.dalronia.saleshelper.R
import unnamed.DensityUtils
import unnamed.ImageLoader

class NewAuthorPagerAdapter(var context: Context) : RecyclingPagerAdapter() {
    var cardModels:List<AuthorModel>? = mutableListOf()
    var pageModels:MutableList<AuthorModel>? = mutableListOf()

    override fun getCount(): Int {
        return pageModels!!.size
    }

    fun setData(cardModels: List<AuthorModel>) {
        this.cardModels = cardModels
        val topList: MutableList<AuthorModel> = mutableListOf()
        val bottomList: MutableList<AuthorModel> = mutableListOf()
        pageModels?.clear()
        // With six authors A to F the padded list is C D E F A B C D E F A B C D, which is
        // fourteen pages. With fewer than four authors no padding is added.
        if (cardModels.size < 4) {
            pageModels?.addAll(cardModels)
        } else {
            // pad both ends with four items so the pager can wrap around
            var i = 0
            while (i <= 3) {
                // Inserting at index 0 while walking back from the end keeps the last four authors
                // in their original order.
                topList.add(0,cardModels[cardModels.size - 1 - i])
                bottomList.add(cardModels[i])
                i++
            }
            pageModels?.addAll(topList)
            pageModels?.addAll(cardModels)
            pageModels?.addAll(bottomList)
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup): View {
        val image: ImageView
        image = if (convertView == null) {
            ImageView(context)
        } else {
            convertView as ImageView
        }
        image.scaleType = ImageView.ScaleType.FIT_XY
        image.id = position
        // An empty card list shows only the placeholder drawable and skips the pageModels lookup.
        if (cardModels != null && cardModels!!.size == 0) {
            ImageLoader.load(R.drawable.user_card_head,R.drawable.user_card_head,
                DensityUtils.dp2px(context,35f),
                DensityUtils.dp2px(context,35f),image)
            return image
        }
        val m = pageModels!![position]
        ImageLoader.load(context,m.headurl,R.drawable.user_card_head,
            DensityUtils.dp2px(context,35f),
            DensityUtils.dp2px(context,35f),image)
        return image
    }

    val nonNullCardModels: List<AuthorModel>
        get() = cardModels!!
    val nonNullPageModels: List<AuthorModel>
        get() = pageModels!!

    fun updateAttention(userid:String, isattention:String){
        // Padded entries reference the same objects as cardModels, so one author can sit in
        // pageModels up to twice, and filter reaches every copy.
        pageModels!!.filter { it.userid == userid }.forEach {
            it.isattention = isattention
        }
        notifyDataSetChanged()
    }
}
