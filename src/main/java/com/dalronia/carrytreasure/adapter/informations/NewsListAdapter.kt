/*
 * Binds a news list in which each entry is either a banner ad or an article, using a single row
 * layout for both kinds. Data arrives through addItems or setData, and onBindViewHolder passes the
 * whole list, the position and typeId to the holder. The holder switches between the list_content
 * and ad_layout sections of the row. Because every row shares one view type and recycled rows keep
 * their earlier state, each bind sets the visibility of both sections. A banner click copies the
 * ad into a Team02Bean for AppLinkNavigator.handleBannerClick, and an article click opens
 * NewInforDetailsActivity with the article's inforid.
 */
package com.dalronia.carrytreasure.adapter.informations

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity
import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.informations.InforModel
import com.dalronia.carrytreasure.bean.informations.Reads25Info
import com.dalronia.carrytreasure.bean.team.Team02Bean
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.StringUtils
import unnamed.TagIconSpan
import unnamed.TimeUtil

class NewsListAdapter(var context : Context, var typeId : String?) : RecyclerView.Adapter<NewsListAdapter.MyViewHolder>() {

    /**
     * Stays null until addItems or setData runs, and getItemCount reports 0 while it is null.
     */
    var items : MutableList<Reads25Info.ListBean>? = null

    /**
     * 添加数据
     * @param fragbeans 新添加的数据
     */
    fun addItems(fragbeans :List<Reads25Info.ListBean>?){
        // Creates the list on the first append; fragbeans must not be null, since the !! throws on
        // null.
        items ?:run {
            items = mutableListOf()
        }
        items?.addAll(fragbeans!!)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The inner return leaves getItemCount directly with the size; the run branch only handles
        // a null list.
        return items?.let {
            return it.size
        }?: kotlin.run {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_news_leftlist, parent, false)

        return MyViewHolder(view)
    }

    /**
     * Keeps the caller's list object itself, so later addItems calls append into that same list.
     */
    fun setData(items: MutableList<Reads25Info.ListBean>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, position, items,typeId)
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        fun bind(context: Context, position: Int, lists: List<Reads25Info.ListBean>?,typeId : String?) {

            val bean = lists?.get(position)
            // Only a type of exactly "banner" picks the ad layout; any other type, or a null
            // entry, takes the article branch.
            if ("banner" == bean?.type) {
                itemView.findViewById<RelativeLayout>(R.id.list_content).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.ad_layout).visibility = View.VISIBLE
                val adbean = bean.bannermodel
                // Banner width is the screen width minus two 12dp margins, and height is 22% of
                // that. For example, at 1080px wide and density 3, the width is 1080 - 72 = 1008
                // and the height is (1008 * 0.22).toInt() = 221.
                val bannerWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 12.0f * 2f)
                val bannerHeight = (bannerWidth * 0.22).toInt()
                // A width of -1 is MATCH_PARENT, and the 12dp side margins match the 24dp taken
                // off the width above.
                val lp = LinearLayout.LayoutParams(-1, bannerHeight)
                lp.leftMargin = DensityUtil.dip2px(context,12.0f)
                lp.rightMargin = DensityUtil.dip2px(context,12.0f)

                itemView.findViewById<ImageView>(R.id.active_new_image).layoutParams = lp
                itemView.findViewById<TextView>(R.id.active_new_title).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.active_new_title).text =
                    adbean?.title
                ImageLoader.loadRoundImage(
                    adbean?.picurl,
                    R.color.background,
                    DensityUtil.dip2px(context, 3.0f),
                    bannerWidth,
                    bannerHeight,
                    itemView.findViewById<ImageView>(R.id.active_new_image)
                )
                // The listener is replaced on every bind, so a recycled row always opens the ad it
                // currently shows.
                this.itemView.setOnClickListener {
                    openBannerAd(adbean, context, it)
                }
            } else {
                // The hot icon shows only in the list whose typeId is "0"; it is hidden in the
                // else branch so a recycled row never keeps it.
                if ("0" == typeId){
                    itemView.findViewById<ImageView>(R.id.iv_news_hot).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<ImageView>(R.id.iv_news_hot).visibility = View.GONE
                }

                itemView.findViewById<RelativeLayout>(R.id.list_content).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ad_layout).visibility = View.GONE
                // Shadows the list entry with its article model; from here on, bean is the
                // InforModel.
                val bean = bean?.informodel

                // istop is compared with "Y" ignoring case. For a pinned article, an image span
                // covers all four characters of the "icon" placeholder, and the title is appended
                // after a space.
                if ("Y".equals(bean?.istop, true)) {
                    val span = TagIconSpan(context,R.mipmap.zixun_zhiding)
                    span.setMargin((DensityUtil.dip2px(context,0.0f)))
                    val spannableStringBuilder = SpannableString("icon")
                    spannableStringBuilder.setSpan(span,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    itemView.findViewById<TextView>(R.id.list_title).setText(
                        spannableStringBuilder
                    )
                    itemView.findViewById<TextView>(R.id.list_title).append(" ${bean?.title}")
                } else {
                    itemView.findViewById<TextView>(R.id.list_title).text = bean?.title
                }

                val readnum = bean?.readnum

                // A missing count or "0" yields an empty string; otherwise "15" becomes "15阅读".
                val readnum1 = if (readnum == null || "0" == readnum) {
                    ""
                } else {
                    "${readnum}" + "阅读"
                }

                val createTime = TimeUtil.formatTime(bean?.createtime)

                // Joins the read count and the formatted time with " | " only when both are
                // non-empty. If just one is present it shows alone, and if neither is, the line is
                // blank.
                val time =
                    if (StringUtils.isEmptyOrNull(readnum1) && StringUtils.isEmptyOrNull(createTime)) {
                        ""
                    } else if (StringUtils.isEmptyOrNull(readnum1) && !StringUtils.isEmptyOrNull(
                            createTime
                        )
                    ) {
                        createTime
                    } else if (!StringUtils.isEmptyOrNull(readnum1) && StringUtils.isEmptyOrNull(
                            createTime
                        )
                    ) {
                        readnum1
                    } else {
                        "${readnum1}" + " | " + "${createTime}"
                    }
                itemView.findViewById<TextView>(R.id.tv_time_read).text = time

                // The article thumbnail has a fixed 98x72dp size with 5dp corners, whatever the
                // screen width.
                ImageLoader.loadRoundImage(
                    bean?.titlepic,
                    R.color.background,
                    DensityUtil.dip2px(context, 5.0f),
                    DensityUtil.dip2px(context, 98.0f),
                    DensityUtil.dip2px(context, 72.0f),
                    itemView.findViewById<ImageView>(R.id.list_image)
                )

                this.itemView.setOnClickListener {
                    openNewsDetail(context, bean, it)
                }

            }
        }

        /**
         * 打开广告
         * @param adver 广告数据
         * @param view 点击的View
         */
        private fun openBannerAd(
            adver: Advlist?,
            context: Context,
            view: View
        ) {
            // Copies the ad fields into the bean shape that handleBannerClick expects. value and
            // advname come through getValue and getTitle, and the current user id is passed
            // alongside.
            val bean = Team02Bean()
            bean.type = adver?.bannertype
            bean.sharevalue = adver?.sharevalue
            bean.desurl = adver?.desurl
            bean.isshare = adver?.isshare
            bean.inforid = adver?.inforid
            bean.needlogin = adver?.needlogin
            bean.value = adver?.getValue()
            bean.advname = adver?.getTitle()
            AppLinkNavigator.handleBannerClick(
                context,
                AppCacheStore.getUserId(),
                bean,
                "",
                "",
                "",
                ""
            )
        }

        /**
         * 打开详情界面
         * @param view
         */
        private fun openNewsDetail(context: Context, mode: InforModel?, view: View) {
            // The extra carries the article's inforid; it is null when the model is null.
            context.startActivity<NewInforDetailsActivity>("inforid" to mode?.inforid)
        }
    }

}
