/*
 * Shows store items as square image tiles with a name and a price built from points and money. An
 * item with an empty itemid becomes a "more" tile instead. setStoreListAndType sets the list and a
 * type string together, and every bind receives that type so a click picks between two list pages
 * and two report events. A click opens a web page in PointsActivity with the user id encrypted and
 * encoded onto the URL. When no user id is stored, it opens login and passes the target URL
 * instead.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.PointsActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version5.StoreInfo
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.Constants
import unnamed.CipherUtil
import unnamed.DensityUtils
import unnamed.Encryptor
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.StringUtils
import unnamed.UrlConfig
import unnamed.UserUtil

class HomeStoreAdapter(var context: Context) : RecyclerView.Adapter<HomeStoreAdapter.MyHolder>() {
    /**
     * Starts empty, so no rows show until a list is set; getItemCount and bindData use !! on it,
     * so a null list throws once rows are laid out.
     */
    var storeList: List<StoreInfo>? = ArrayList()
    /**
     * Any value other than "book", including null, sends clicks to the type=2 page and the second
     * report event.
     */
    var type: String? = "book"
    override fun getItemCount(): Int {
        return storeList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_home_store, parent, false)
        return MyHolder(view)
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setStoreListAndType(list: List<StoreInfo>?,type:String?){
        this.storeList = list
        this.type = type
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindData(context,storeList,position,type)
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(context: Context,list: List<StoreInfo>?,position: Int,type: String?){
            val bean = list!![position]
            ImageLoader.loadRoundImage(
                context,
                bean.itempic,
                R.color.color_f5f5f5,
                DensityUtils.dp2px(context,5f),
                DensityUtils.dp2px(context,120f),
                DensityUtils.dp2px(context,120f),
                itemView.findViewById(R.id.store_image)
            )
            itemView.findViewById<TextView>(R.id.store_name).text = bean.itemname
            // Points come first and money is appended after them. For example, costpoints "100"
            // with price "9.9" gives "100金币" then "+ ¥" and formatPrice("9.9"). "0" or empty
            // costpoints gives only the ¥ part, and both empty leave the text blank.
            var cost = ""
            if (!StringUtils.isEmpty(bean.costpoints) && bean.costpoints?.toFloat() != 0f) {
                cost = bean.costpoints + "金币"
            }
            if (!StringUtils.isEmpty(bean.price) && bean.price?.toFloat() != 0f) {
                cost = if (StringUtils.isEmpty(cost)) {
                    "¥" + StringUtils.formatPrice(bean.price)
                } else {
                    cost + "+ ¥" + StringUtils.formatPrice(bean.price)
                }
            }
            itemView.findViewById<TextView>(R.id.store_price).text = cost
            // The user id is read at click time rather than bind time, so signing in after the
            // list is shown takes effect on the next tap.
            itemView.setOnClickListener {
                val userId = UserUtil.getUserId(context)
                if (StringUtils.isEmpty(bean.itemid)) {
                    // A more tile opens the points list page, with type=1 for "book" and type=2
                    // otherwise; the report event is sent while the URL is being chosen.
                    val url = if ("book" == type) {
                        HttpRequest.reportEvent(context,"7-0-7-6")
                        UrlConfig.getWebBaseUrl() + "/web/points/listpage.do?type=1&userId="
                    } else {
                        HttpRequest.reportEvent(context,"7-0-7-7")
                        UrlConfig.getWebBaseUrl() + "/web/points/listpage.do?type=2&userId="
                    }
                    // Without a user id, the login request carries the URL with an empty userId
                    // parameter and the key "banner_points".
                    if (StringUtils.isEmpty(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "banner_points"
                        loginData.desurl = url
                        context.startActivity<ELoginActivity>("loginData" to loginData)
                    } else {
                        // The user id is encrypted with Constants.ENCRYPT_KEY and passed through
                        // CipherUtil.encode before it is appended as the userId value.
                        val ptk = Encryptor.encrypt(userId,Constants.ENCRYPT_KEY)
                        val urlnew = url + CipherUtil.encode(ptk)
                        context.startActivity<PointsActivity>("desurl" to urlnew)
                    }
                } else {
                    if ("book" == type) {
                        HttpRequest.reportEvent(context, "7-0-7-6")
                    } else {
                        HttpRequest.reportEvent(context, "7-0-7-7")
                    }
                    if (StringUtils.isEmpty(userId)) {
                        val loginData = LoginData()
                        loginData.toNext = "banner_points"
                        // For a real item, the details URL carries the itemid and isapp=Y, and the
                        // userId value is still empty at this point.
                        loginData.desurl = UrlConfig.getIwebBaseUrl() + "/iweb/goodsDeatils?isapp=Y&itemId=" + bean.itemid + "&userId="
                        context.startActivity<ELoginActivity>("loginData" to loginData)
                    } else {
                        val pk = Encryptor.encrypt(userId,Constants.ENCRYPT_KEY)
                        val ept = UrlConfig.getIwebBaseUrl() + "/iweb/goodsDeatils?isapp=Y&itemId=" + bean.itemid + "&userId=" + CipherUtil.encode(pk)
                        context.startActivity<PointsActivity>("desurl" to ept)
                    }
                }
            }
            // Runs after the cover and the listener are set, so a more tile asks for the bundled
            // image after the item picture. Both branches set all three views' visibility because
            // holders are recycled between more tiles and ordinary items.
            if(StringUtils.isEmpty(bean.itemid)){
                ImageLoader.loadRoundImage(context,R.mipmap.home_store_more,R.mipmap.home_store_more,DensityUtils.dp2px(context,5f),DensityUtils.dp2px(context,120f), DensityUtils.dp2px(context,120f),itemView.findViewById(R.id.store_image))
                itemView.findViewById<TextView>(R.id.store_price).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.store_name).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.store_price).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.store_name).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_more).visibility = View.GONE
            }
        }
    }
}
