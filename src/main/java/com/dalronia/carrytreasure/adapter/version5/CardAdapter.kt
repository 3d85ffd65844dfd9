/*
 * Shows poster cards in a grid or row whose image size depends on the itemType fixed at
 * construction. Posters are either appended with addPosters or replaced together with classId and
 * classType through updateData. Each bind sizes and loads the image and attaches click handlers.
 * Those handlers guard against fast repeat clicks and send users who are not logged in to
 * TransitionActivity. They then open either the full poster list or a poster's detail screen. A
 * poster whose posterid is "-1" acts as a "more" tile with a local image, and it is left out of
 * the list handed to the detail screen.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.HomePageActivity
import com.dalronia.carrytreasure.activity.version5.PostDetailActivity
import com.dalronia.carrytreasure.activity.version5.PostListActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.ServerApi
import unnamed.StringUtils

class CardAdapter(context: Context,itemType:String) : RecyclerView.Adapter<CardAdapter.MyHolder>(){
    /**
     * Appended to by addPosters and replaced outright by updateData.
     */
    var posters = mutableListOf<PosterDetail>()
    var context = context
    var itemType = itemType
    /**
     * classId and classType are set only through updateData. They are passed to every holder,
     * where they pick the detail tab and become extras for the detail screen.
     */
    var classId: String? = ""
    var classType: String? = ""
    /**
     * Adds each given poster after the existing ones, so repeated calls accumulate. Then the whole
     * list is redrawn.
     */
    fun addPosters(posters: MutableList<PosterDetail>) {
        for (i in 0 until posters.size) {
            this.posters.add(posters[i])
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return posters.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindItem(context, posters, position, itemType,classId,classType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_friend_card, parent, false)
        return MyHolder(view)
    }

    fun updateData(posters: MutableList<PosterDetail>,classId:String?,classType:String?) {
        // Keeps the caller's list object rather than a copy, so a later addPosters call also grows
        // the caller's list.
        this.posters = posters
        this.classId = classId
        this.classType = classType
        notifyDataSetChanged()
    }


    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindItem(context: Context, posters: MutableList<PosterDetail>, position: Int, itemType: String,classId: String?,classType: String?) {
            val itemInfo = posters[position]
            var width: Int? = 0
            var height: Int? = 0
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Only "post" rows force the parent layout to wrap its content. Other types keep
            // whatever size that layout already has.
            if ("post"==itemType) {
                itemView.findViewById<RelativeLayout>(R.id.parent_layout).layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                itemView.findViewById<RelativeLayout>(R.id.parent_layout).layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            }
            // "post" is 74.5dp wide and 1.785 times as tall, and "greet" is a 75dp square. The
            // list types share the screen width minus a margin between three columns. Example: on
            // a 1080px screen where 55dp is 165px, a postlist card is (1080 - 165) / 3 = 305px
            // wide and toInt(305 * 1.785) = 544px tall. "greetlist" cards are square.
            when (itemType) {
                "post" -> {
                    width = DensityUtil.dp2px(context, 74.5f)
                    height = (width * 1.785).toInt()
                }
                "greet" -> {
                    width = DensityUtil.dp2px(context, 75.0f)
                    height = DensityUtil.dp2px(context, 75.0f)
                }
                "postlist" -> {
                    width = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 55.0f)) / 3
                    height = (width * 1.785).toInt()
                }
                "invitelist" -> {
                    width = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 55.0f)) / 3
                    height = (width * 1.785).toInt()
                }
                "greetlist" -> {
                    width = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 60.0f)) / 3
                    height = width
                }
            }
            // Any itemType not matched above leaves width and height at 0, so the image gets zero
            // size.
            layoutParams.width = width!!
            layoutParams.height = height!!
            // The image is forced into the computed box and center-cropped instead of keeping its
            // own aspect ratio.
            itemView.findViewById<ImageView>(R.id.imageView).adjustViewBounds = false
            itemView.findViewById<ImageView>(R.id.imageView).layoutParams = layoutParams
            itemView.findViewById<ImageView>(R.id.imageView)
                .scaleType = ImageView.ScaleType.CENTER_CROP
            // A posterid of "-1" loads the bundled "more" drawable. Every other poster loads its
            // picture with the same rounded corners and size.
            if ("-1" == itemInfo.posterid) {
                ImageLoader.loadRoundDrawable(
                    R.mipmap.iv_postcard_more,
                    R.color.background,
                    DensityUtil.dp2px(context, 5.0f),
                    width,
                    height,
                    itemView.findViewById<ImageView>(R.id.imageView)
                )
            } else {
                ImageLoader.loadRoundImage(
                    itemInfo.picture,
                    R.color.background,
                    DensityUtil.dp2px(context, 5.0f),
                    width,
                    height,
                    itemView.findViewById<ImageView>(R.id.imageView)
                )
            }
            // The "more" text always opens PostListActivity, with no login check.
            itemView.findViewById<TextView>(R.id.card_more).setOnClickListener { v ->
                onMoreClick(
                    context,
                    v
                )
            }
            itemView.findViewById<ImageView>(R.id.imageView).setOnClickListener { v ->
                onPosterClick(
                    context,
                    itemInfo,
                    classType,
                    posters,
                    classId,
                    v
                )
            }
        }

        companion object {
            private fun onMoreClick(context: Context, v: View) {
                // 避免重复点击
                if (ClickUtils.isFastClick()) {
                    return
                }
                context.startActivity<PostListActivity>()
            }

            /**
             * Runs these steps in order: fast-click guard, login check, then either the poster
             * list for a "-1" tile or the detail screen for a real poster.
             */
            private fun onPosterClick(
                context: Context,
                info: PosterDetail,
                classType: String?,
                posters: MutableList<PosterDetail>,
                classId: String?,
                v: View
            ) {
                // 避免重复点击
                if (ClickUtils.isFastClick()) {
                    return
                }
                //按钮点击后的同时：（1）如果用户未登录则跳登录
                if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                    context.startActivity<TransitionActivity>()
                    return
                }
                // The "-1" tile logs a click with a code that depends on whether the host is
                // HomePageActivity, then opens the full list.
                if ("-1" == info.posterid) {
                    if (context is HomePageActivity) {
                        ServerApi.recordClick(context, "8-0-2-1")
                    } else {
                        ServerApi.recordClick(context, "5-0-3-3")
                    }
                    context.startActivity<PostListActivity>()
                } else {
                    //（1）如果没有登录 -》登录
                    if (StringUtils.isEmptyOrNull(AppCacheStore.getUserId())) {
                        context.startActivity<TransitionActivity>()
                        return
                    }
                    val tab: String
                    // classType "1" opens the "normal" tab and "2" opens "greeting". Any other
                    // value, including null, opens "invite".
                    tab = if ("1" == classType) {
                        "normal"
                    } else if ("2" == classType) {
                        "greeting"
                    } else {
                        "invite"
                    }
                    // Copies every poster except "-1" tiles, keeping their order, so the stored
                    // list holds only real posters.
                    val infoList = mutableListOf<PosterDetail>()
                    for (i in 0 until posters.size) {
                        if ("-1" != posters[i].posterid) {
                            infoList.add(posters[i])
                        }
                    }
                    if (context is HomePageActivity) {
                        ServerApi.recordClick(context, "8-0-1-8")
                    }
                    //存储数据
                    val mmkv = MmkvHelper.getMmkv("GetDevice")
                    mmkv?.encode("postListData", JsonParser.toJson(infoList))
                    context.startActivity<PostDetailActivity>(
                        "type" to tab,
                        "posterid" to info.posterid,
                        "classid" to classId,
                        "classtype" to classType
                    )
                }
            }

        }

    }
}
