/*
 * Shows a fixed snapshot of the guest list. onCreate copies peoplelist from the passed Live33Info
 * once and never reloads it, and the adapter binds rows from that copy. A tap goes through
 * openGuest, which ignores fast repeats and guests without a personid.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.bean.zhibo.Live33Info
import com.dalronia.carrytreasure.bean.zhibo.PersonListBean
import com.dalronia.saleshelper.R
import unnamed.ApiConfig
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.StringUtils

/**
 * All guests (嘉宾) of a live room, opened from the "更多" member slots of ZBSettingActivity with
 * "listinfo", the Live33Info that screen loaded with "live-33". Each row shows a guest's picture,
 * name, title (personmemo) and level badge, drawn like the three member slots there (a relative
 * picture path gets the API base URL in front); a row opens that guest's page.
 */
class GuestmoreActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled once in onCreate. It stays empty when the extra is missing or is not a Live33Info,
     * and the empty view is then shown.
     */
    private val guests = mutableListOf<PersonListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guestmore_activity)
        findViewById<TextView>(R.id.title_tv)?.text = "嘉宾"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        val info = intent?.getSerializableExtra("listinfo") as? Live33Info
        info?.peoplelist?.let { guests.addAll(it) }
        val list = findViewById<RecyclerView>(R.id.guestmore_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = GuestAdapter()
        findViewById<TextView>(R.id.guestmore_empty)?.visibility = if (guests.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openGuest(bean: PersonListBean) {
        // A guest with a null or empty personid is ignored, and so are taps flagged as too fast.
        if (ClickUtils.isFastClick() || StringUtils.isEmptyOrNull(bean.personid)) return
        startActivity(Intent(this, NewOtherPersonCenterActivity::class.java).putExtra("userid", bean.personid))
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) finish()
    }

    private inner class GuestAdapter : RecyclerView.Adapter<GuestAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.guestmore_item, parent, false))

        override fun getItemCount(): Int = guests.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bean = guests[position]
            val view = holder.itemView
            var pic = bean.personpic ?: ""
            // A path not starting with "http" gets the base URL prepended. Full addresses and
            // empty paths are left as they are, and the default head icon is passed to the loader
            // either way.
            if (pic.isNotEmpty() && !pic.startsWith("http")) pic = ApiConfig.getBaseUrl() + pic
            view.findViewById<ImageView>(R.id.guestmore_item_head)?.let {
                ImageLoader.loadImage(pic, R.drawable.user_head_icon_default, it)
            }
            view.findViewById<TextView>(R.id.guestmore_item_name)?.text = bean.personname
            view.findViewById<TextView>(R.id.guestmore_item_memo)?.text = bean.personmemo
            view.findViewById<ImageView>(R.id.guestmore_item_level)?.let {
                // Visibility is set on both branches because rows are recycled: a row that showed
                // a badge must hide it when bound to a guest without one.
                if (StringUtils.isEmptyOrNull(bean.personlevelpic)) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    ImageLoader.load(bean.personlevelpic, it)
                }
            }
            // Each binding installs a listener for its own bean, replacing the one from the row's
            // previous binding.
            view.setOnClickListener { openGuest(bean) }
        }
    }
}
