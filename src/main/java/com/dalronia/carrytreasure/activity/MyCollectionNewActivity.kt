package com.dalronia.carrytreasure.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.usercollections.KnowledgeCollFragment
import com.dalronia.carrytreasure.fragment.usercollections.LiveCollFragment
import com.dalronia.carrytreasure.fragment.usercollections.NewsCollFragment
import com.dalronia.carrytreasure.fragment.usercollections.ProdCollFragment
import com.dalronia.carrytreasure.fragment.usercollections.SvCollFragment
import com.dalronia.carrytreasure.view.bannerpager.viewpager2.BasePager2Adapter
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClickUtils
import unnamed.CollectEvent
import unnamed.EditStatusEvent
import unnamed.StringUtils

/**
 * "My collections" (me tab, the "collection"/"mycollect" login routes, banner type 73): one page per
 * kind of collected item, each an existing usercollections fragment. The edit button drives the
 * page on screen through the events those fragments listen for: CollectEvent (course list: code 0;
 * news and Q&A lists: type 1) or EditStatusEvent type 2 (products), with the actions "showbtn",
 * "edit", "delete" and "complete". The fragments answer "showbtn" with the string "Y" or "N"
 * (whether they hold anything to edit), which shows or hides the edit button.
 */
class MyCollectionNewActivity : BaseActivity(), View.OnClickListener {

    private val titles = listOf("课程", "资讯", "问答", "产品", "短视频")
    private val tabViews = mutableListOf<TextView>()
    private var pager: ViewPager2? = null
    private var editMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (StringUtils.isEmptyOrNull(getUserid())) {
            val loginData = LoginData()
            loginData.toNext = "mycollect"
            startActivity(Intent(this, TransitionActivity::class.java).putExtra("loginData", loginData))
            finish()
            return
        }
        setContentView(R.layout.my_collection_new_activity)
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.title_tv)?.text = "我的收藏"
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.collect_edit)?.setOnClickListener(this)
        findViewById<TextView>(R.id.collect_delete)?.setOnClickListener(this)

        val tabs = findViewById<LinearLayout>(R.id.collect_tabs)!!
        titles.forEachIndexed { index, title ->
            val tab = TextView(this)
            tab.text = title
            tab.gravity = Gravity.CENTER
            tab.textSize = 15f
            tab.setOnClickListener { pager?.currentItem = index }
            tabs.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tab)
        }
        val fragments: List<Fragment> = listOf(
            LiveCollFragment(), NewsCollFragment(), KnowledgeCollFragment(), ProdCollFragment(), SvCollFragment()
        )
        val adapter = BasePager2Adapter(this)
        adapter.setData(fragments)
        pager = findViewById(R.id.collect_pager)
        pager?.adapter = adapter
        pager?.offscreenPageLimit = fragments.size
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Leaving a page ends its edit mode; the new page reports whether it can be edited.
                if (editMode) setEditMode(false, lastPage)
                lastPage = position
                selectTab(position)
                findViewById<TextView>(R.id.collect_edit)?.visibility = View.GONE
                sendAction(position, "showbtn")
            }
        })
        selectTab(0)
    }

    private var lastPage = 0

    private fun selectTab(position: Int) {
        tabViews.forEachIndexed { i, tab ->
            tab.setTextColor(if (i == position) Color.parseColor("#ed5514") else Color.parseColor("#454545"))
        }
    }

    /** Sends an edit action to the list shown on page [page]; the short-video page has no edit mode. */
    private fun sendAction(page: Int, action: String) {
        when (page) {
            0, 1, 2 -> {
                val event = CollectEvent()
                event.action = action
                event.type = if (page == 0) 0 else 1
                event.code = if (page == 0) 0 else 1
                EventBus.getDefault().post(event)
            }
            3 -> {
                val event = EditStatusEvent()
                event.action = action
                event.type = 2
                EventBus.getDefault().post(event)
            }
        }
    }

    private fun setEditMode(edit: Boolean, page: Int) {
        editMode = edit
        findViewById<TextView>(R.id.collect_edit)?.text = if (edit) "完成" else "编辑"
        findViewById<TextView>(R.id.collect_delete)?.visibility = if (edit) View.VISIBLE else View.GONE
        sendAction(page, if (edit) "edit" else "complete")
    }

    /** A list's answer to "showbtn", or its report after loading: "Y" = it has items to edit. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditable(flag: String) {
        if (editMode) return
        findViewById<TextView>(R.id.collect_edit)?.visibility =
            if ("Y" == flag && (pager?.currentItem ?: 0) != 4) View.VISIBLE else View.GONE
    }

    /** A list that finished deleting ends the edit mode itself ("complete"). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListEditDone(event: CollectEvent) {
        if ("complete" == event.action && editMode) {
            editMode = false
            findViewById<TextView>(R.id.collect_edit)?.text = "编辑"
            findViewById<TextView>(R.id.collect_delete)?.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        if (v == null || ClickUtils.isFastClick()) return
        val page = pager?.currentItem ?: 0
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.collect_edit -> setEditMode(!editMode, page)
            R.id.collect_delete -> sendAction(page, "delete")
        }
    }

    override fun onBackPressed() {
        if (editMode) {
            editMode = false
            findViewById<TextView>(R.id.collect_edit)?.text = "编辑"
            findViewById<TextView>(R.id.collect_delete)?.visibility = View.GONE
            sendAction(pager?.currentItem ?: 0, "backpress")
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
