/*
 * Builds a screen with a scrolling tab strip over a ViewPager, holding one HomeRecommondFragment
 * per community tag. handleData reads the current user's tags from the local user_communitytag
 * table, or falls back to CommunityTagDefaults when none are stored. It then passes the list to
 * setupTabs, which fixes where the "tag34" tab sits and builds a new IndicatorViewPager. onCreate
 * sends a user with no userid to TransitionActivity, wires the header buttons, styles the
 * indicator and opens the database before the first handleData. A String event "Y" rebuilds the
 * tabs, and a "loginorout" LocalRefreshEvent is passed on as a RefreshEvent2.
 */
package com.dalronia.carrytreasure.activity.version4

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.activity.community.CommunityChooseTagsActivity
import com.dalronia.carrytreasure.activity.community.PublishQAndAnswerActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.fragment.Community.HomeRecommondFragment
import com.dalronia.carrytreasure.utils.MySQLiteUtils
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ScrollBar
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.ColorBar
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.fragment_community_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.CommunityTagDefaults
import unnamed.DensityUtil
import unnamed.RefreshEvent2
import unnamed.StringUtils
import unnamed.ColorTransition
import unnamed.TabFragmentAdapter

class CommunityHomeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Replaced on each setupTabs call. refreshTag uses it to jump back to DEFAULT_ITEM.
     */
    private var tabController: IndicatorViewPager? = null
    /**
     * Opened in onCreate before handleData. If it is null, the query yields no cursor and no tabs
     * are built.
     */
    private var database: SQLiteDatabase? = null
    /**
     * Only assigned in handleData and closed in its finally block.
     */
    private var cursor: Cursor?=null
    private var normalTextColor: Int = 0
    /**
     * Taken from the "upStep" intent extra and forwarded in LoginData when the user must log in.
     */
    var upStep: String? = ""

    /**
     * Rebuilds the tabs from taglist, which is changed in place. Every "tag34" entry is removed
     * and then one is inserted at index 4, or at the end when fewer than 4 other tags remain.
     */
    private fun setupTabs(taglist: MutableList<QaTagListInfo>) {
        val names = ArrayList<String>()
        val tags = ArrayList<String>()
        //防止数据库没存，反而有
        var i = 0
        var length = taglist.size
        // Example: for [a, tag34, tag34, b], the first tag34 is removed at i=1 and i steps back.
        // Index 1 is checked again, the second one goes, and [a, b] remains with length 2.
        while (i < length) {
            if ("tag34" == taglist[i].tagpk) {
                taglist.removeAt(i)
                length--
                i--
            }
            i++
        }
        //将随身保放到4、5位置
        val myRecommendTag = QaTagListInfo()
        myRecommendTag.tagpk = "tag34"
        myRecommendTag.tagname = "随身保"
        myRecommendTag.delete_tag = "N"
        // Example: with 6 other tags it lands at index 4, the fifth tab. With 3 tags it lands at
        // index 3, the end.
        taglist.add(minOf(4, taglist.size), myRecommendTag)
        //Tab的数据
        val fragments = ArrayList<Fragment>()
        if (taglist.size > 0) {
            //获取到标签
            val len = taglist.size
            // Each tag gets its own fragment with tagpk and tagname as arguments, in the same
            // order as the titles in tags.
            for (i in 0 until len) {
                //将标签id放到标签数组里
                val tid = taglist[i].tagpk
                names.add(tid)
                //将标签名放到标签名数组里
                val name = taglist[i].tagname
                tags.add(name)

                val fragment = HomeRecommondFragment()
                val bundle = Bundle()
                bundle.putString("tagpk", taglist[i].tagpk)
                bundle.putString("tagname", taglist[i].tagname)
                fragment.arguments = bundle
                fragments.add(fragment)
            }
        }

        //新建一个IndicatorViewPager
        val indicator: ScrollIndicatorView = indicator_layout
        val viewPager: PointerViewPager = moretab_viewPager
        // A new controller is made on every call, bound to the same indicator and pager, with
        // DEFAULT_ITEM as its starting page.
        val controller = IndicatorViewPager(indicator, viewPager, fragments, DEFAULT_ITEM, supportFragmentManager)
        tabController = controller
        //设置adapter
        controller.adapter =
            TabFragmentAdapter(
                supportFragmentManager,
                tags,
                fragments,
                this,
                DEFAULT_SPLIT
            )
        //设置当前的默认item
        tabController?.setCurrentItem(DEFAULT_ITEM, false)
    }

    private fun handleData() {
        var mTag: MutableList<QaTagListInfo> = ArrayList()
        //从数据库中获取该用户的所有标签
        try {
            // Only rows whose userid matches the current user are read, with all columns returned.
            val where = "userid=?"
            val whereargs = arrayOf(getUserid())
            cursor = database?.query("user_communitytag", null, where, whereargs, null, null, null)
            if (cursor != null) {
                while (cursor?.moveToNext() == true) {
                    val tag = QaTagListInfo()
                    tag.tagpk = cursor!!.getString(cursor!!.getColumnIndex("tagpk"))
                    tag.tagname = cursor!!.getString(cursor!!.getColumnIndex("tagname"))
                    tag.delete_tag = cursor!!.getString(cursor!!.getColumnIndex("deletetag"))
                    mTag.add(tag)
                }
                //数据库无标签，默认标签
                if (mTag.size > 0) {
                    setupTabs(mTag)
                } else {
                    // When the user has no stored rows, CommunityTagDefaults supplies the list,
                    // and setupTabs applies the same tag34 placement to it.
                    mTag = CommunityTagDefaults.addCommunityTag(this, getUserid())
                    setupTabs(mTag)
                }
            }
        } catch (e: Exception) {
            // Any exception from the query, the column reads or setupTabs is only printed. The
            // cursor is still closed in finally.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
    }

    override fun onClick(view: View?){
        // Taps that ClickUtils judges too quick are dropped before any navigation.
        if (ClickUtils.isFastClick()) {
            return
        }
        when(view?.id){
            R.id.btn_back->finish()
            R.id.shequ_tag_add_btn->startActivity<CommunityChooseTagsActivity>()//跳转到选择标签页面
            R.id.question_img->{
                startActivity<PublishQAndAnswerActivity>("upstep" to "q")
                // The publish screen opens with a fade animation while this one holds.
                overridePendingTransition(R.anim.fade_in_community, R.anim.hold)
            }
            R.id.enter_search-> startActivity<CommonSearchResultActivity>("type" to "6")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_community_home)
        EventBus.getDefault().register(this)
        upStep = intent?.getStringExtra("upStep")
        /*
       检查是否登录
        */
        if (StringUtils.isEmptyOrNull(userid)) {
            // With no userid, TransitionActivity gets a LoginData naming "communityhome" as the
            // next target along with upStep, and this screen finishes.
            val data = LoginData()
            data.toNext = "communityhome"
            data.upStep = upStep
            startActivity<TransitionActivity>("loginData" to data)
            finish()
        }
        shequ_tag_add_btn.setOnClickListener(this)
        enter_search.setOnClickListener(this)
        question_img.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        // Must be opened before handleData, which queries it for the tags.
        database = MySQLiteUtils.MyDataHelper(this).writableDatabase

        //设置滚动条和ViewPager切换时的Indicator设置
        indicator_layout.setBackgroundColor(Color.WHITE)
        indicator_layout.setSplitAuto(false)
        // The bar marking the selected tab is 2dp tall and 30dp wide, drawn along the bottom of
        // the strip.
        val colorBar = ColorBar(this, Color.parseColor("#5B52B5"), DensityUtil.dpToPx(this, 2f), ScrollBar.Gravity.BOTTOM)
        colorBar.setWidth(DensityUtil.dpToPx(this, 30f))
        indicator_layout.setScrollBar(colorBar)

        normalTextColor = Color.parseColor("#333333")
        // Tab text colors move between #5B52B5 and normalTextColor as the pager scrolls.
        indicator_layout.setOnTransitionListener(ColorTransition().withColors(Color.parseColor("#5B52B5"), normalTextColor))
        //设置ViewPager的缓存界面数
        moretab_viewPager.offscreenPageLimit = 15
        //tab标签的项目和数据
        handleData()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventBus(localRefreshEvent: LocalRefreshEvent) {
        // Only "loginorout" is passed on, as a new event on the same default bus.
        if ("loginorout" == localRefreshEvent.which) {
            EventBus.getDefault().post(RefreshEvent2(true))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshTag(event: String) {
        // Any other string on the bus is ignored. "Y" rereads the tags from the database and
        // rebuilds every tab.
        if ("Y" == event) {
            handleData()
            //重置到默认页面
            tabController?.setCurrentItem(DEFAULT_ITEM, false)
        }
    }

    companion object {
        /**
         * Index 1, so the second tab is selected after every build and refresh.
         */
        private const val DEFAULT_ITEM = 1
        /**
         * Passed to TabFragmentAdapter as its split value on each build.
         */
        private const val DEFAULT_SPLIT = 1f
    }
}
