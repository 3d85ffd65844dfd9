/*
 * Builds one pager page per poster. instantiateItem inflates the layout and fills the picture,
 * title and description. It then shows or hides the QR block, the user block and the addressee or
 * invite text according to the constructor settings. setPrimaryItem records the page now in front
 * as currentView, and destroyItem detaches pages the pager drops. The settings are read as each
 * page is built, so changing them later affects only pages built afterwards.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.dalronia.carrytreasure.bean.version5.PosterDetail
import com.dalronia.saleshelper.R

import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ImageUtils
import unnamed.MmkvHelper
import unnamed.StringUtils

/**
 * 海报详情页的翻页适配器：每页一张海报。
 * qrCode / personInfo are the poster settings ("Y" shows the QR code / the user's own name, phone
 * and avatar). custName is the greeting's addressee ("To：name"); for vipInvite it carries the
 * invite text. currentView is the page the pager shows now (captured for sharing and saving).
 */
class PostDetailAdapter(
    var context: Context,
    var type: String?,
    var posters: MutableList<PosterDetail>,
    var qrCode: String?,
    var personInfo: String?,
    var custName: String?
) : PagerAdapter() {

    var currentView: View? = null

    override fun getCount(): Int = posters.size

    /**
     * A page's key object is its root view, the same object that instantiateItem returns.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false, because it is added to the container by hand before
        // returning.
        val view = LayoutInflater.from(context).inflate(R.layout.item_postdetail, container, false)
        val poster = posters[position]
        ImageLoader.load(poster.picture, view.findViewById<ImageView>(R.id.poster_img))

        val titleView = view.findViewById<TextView>(R.id.poster_title)
        titleView.text = poster.title
        titleView.visibility = if (StringUtils.isEmptyOrNull(poster.title)) View.GONE else View.VISIBLE
        val descView = view.findViewById<TextView>(R.id.poster_desc)
        descView.text = poster.desc
        descView.visibility = if (StringUtils.isEmptyOrNull(poster.desc)) View.GONE else View.VISIBLE

        // 二维码：设置为 Y 且有地址时才显示
        val qrLayout = view.findViewById<View>(R.id.qr_layout)
        // Both checks must pass: the setting must be exactly "Y" and the poster must carry a QR
        // address. Otherwise the whole block is hidden, including the introduce text.
        if ("Y" == qrCode && !StringUtils.isEmptyOrNull(poster.qrurl)) {
            // The QR bitmap is a square with an 80dp side in pixels, for example 240 px at density
            // 3.
            val size = DensityUtil.dpToPx(context, 80)
            view.findViewById<ImageView>(R.id.poster_qr)
                .setImageBitmap(ImageUtils.createQrCodeBitmap(poster.qrurl, size, size))
            view.findViewById<TextView>(R.id.poster_introduce).text = poster.introduce
            qrLayout.visibility = View.VISIBLE
        } else {
            qrLayout.visibility = View.GONE
        }

        // 个人信息：用登录时缓存的头像、姓名、手机号
        val userLayout = view.findViewById<View>(R.id.user_layout)
        if ("Y" == personInfo) {
            // Name, phone and avatar come from the "GetDevice" store. If the store is null, the
            // text views get null text and the avatar load gets a null address with the default
            // head image.
            val kv = MmkvHelper.getMmkv("GetDevice")
            view.findViewById<TextView>(R.id.user_name).text = kv?.decodeString("username", "")
            view.findViewById<TextView>(R.id.user_phone).text = kv?.decodeString("usernumber", "")
            ImageLoader.load(kv?.decodeString("headurl", ""), R.mipmap.wode_unlogin_head,
                view.findViewById<ImageView>(R.id.user_head))
            userLayout.visibility = View.VISIBLE
        } else {
            userLayout.visibility = View.GONE
        }

        val customerName = view.findViewById<TextView>(R.id.customer_name)
        val content = view.findViewById<TextView>(R.id.invite_content)
        // vipInvite shows custName as the invite text and hides the addressee. greeting shows
        // "To：" plus the name. Any other type shows neither.
        if ("vipInvite" == type) {
            customerName.visibility = View.GONE
            content.text = custName
            content.visibility = if (StringUtils.isEmptyOrNull(custName)) View.GONE else View.VISIBLE
        } else {
            content.visibility = View.GONE
            if ("greeting" == type && !StringUtils.isEmptyOrNull(custName)) {
                customerName.text = "To：$custName"
                customerName.visibility = View.VISIBLE
            } else {
                customerName.visibility = View.GONE
            }
        }

        // The pager expects instantiateItem to attach the page it returns.
        container.addView(view)
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast holds because instantiateItem returns the page view. currentView changes with
        // every primary-page change.
        currentView = `object` as View
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
