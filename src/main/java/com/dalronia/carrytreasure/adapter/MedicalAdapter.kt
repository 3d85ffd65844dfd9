/*
 * Shows a list of MedicalBean items as full-width image cards and routes each tap by login state
 * and user type. The adapter holds the list and hands it, with the position, to MyViewHolder.bind,
 * which fills the name and image and sets the click handler. A tap with no user id opens the login
 * screen. Community users have two events posted on the EventBus. Other users open the detail page
 * from desurl, or get a toast when desurl is empty.
 */
package com.dalronia.carrytreasure.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.mdprod.MedicalDetailActivity
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.MedicalBean
import com.dalronia.carrytreasure.view.RoundCornerImageView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

import unnamed.CloseEvent
import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.MedicalClickEvent
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

class MedicalAdapter(var context: Context) :
    RecyclerView.Adapter<MedicalAdapter.MyViewHolder>() {

    /**
     * Starts as an empty list so getItemCount returns 0 before any data arrives.
     */
    private var items: List<MedicalBean>? = ArrayList()

    fun getItems(): List<MedicalBean>?{
        return items
    }
    /**
     * Swaps the list and redraws every row.
     */
    fun setItems(items: List<MedicalBean>?) {
        this.items = items
        notifyDataSetChanged()
    }
    /**
     * Replaces the list without notifying, so the caller must notify the adapter itself before
     * rows show the new data.
     */
    fun setItemsSilently(items: List<MedicalBean>?) {
        this.items = items
    }

    override fun getItemCount() = items!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.list_item_hklist_two, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The whole list goes to the holder, which looks up its item by position.
        holder.bind(context,position,items)
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(context: Context, i: Int, list: List<MedicalBean>?) {
            itemView.apply {
                // The bean is read at bind time, so the click handler below captures this bean
                // rather than the position.
                val bean = list!![i]

                val logoImg: ImageView = findViewById(R.id.hk_logo)
                // The logo view from the shared row layout is always hidden in this list.
                logoImg.visibility = View.GONE

                val nameText: TextView = findViewById(R.id.hk_name)
                nameText.text = bean.prodname
                // Image height is 38% of screen width, e.g. a width of 1080 px gives 1080 × 0.38 =
                // 410.4, truncated to 410 px.
                val h = (DensityUtils.getScreenWidth(context) * 0.38f).toInt()
                val bgImg: RoundCornerImageView = findViewById(R.id.hk_summary)
                // New params on each bind set full width and the fixed height h.
                bgImg.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, h
                )
                ImageLoader.load(
                    context, bean.getPicurl(),
                    R.drawable.gang_list_default,
                    findViewById<RoundCornerImageView>(R.id.hk_summary)
                )
                // A new listener is set on each bind, replacing the one left from the row's
                // previous item.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // User id and type are read at tap time, not bind time, so a login made
                        // after binding takes effect.
                        if (StringUtils.isEmpty(UserUtil.getUserId(context))) {
                            val data = LoginData()
                            data.close = false
                            context.startActivity<ELoginActivity>("loginData" to data)
                        } else {
                            if (UserUtil.getUserType(context) == "community") {
                                // Community users get a CloseEvent first, then a MedicalClickEvent
                                // carrying this bean and 5.
                                EventBus.getDefault().post(CloseEvent("OK"))

                                EventBus.getDefault().post(MedicalClickEvent(bean,5))
                            } else {
                                // Other users open the detail page only when desurl is non-empty.
                                if (!StringUtils.isEmpty(bean.desurl)) {
                                    context.startActivity<MedicalDetailActivity>("desurl" to bean.desurl)
                                } else {
                                    ToastUtil.show("暂无产品详情")
                                }
                            }
                        }
                    }
                })
            }
        }
    }
}
