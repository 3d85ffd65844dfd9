/*
 * Shows a tabbed library screen: it needs a user id, then fetches the classification list from the
 * server and builds one DatabaseFragment per classification on a scrolling indicator and pager.
 * Each tab's sort choice, "new" or "hot", is kept in sortModes under that tab's classification id.
 * classifyIds holds those ids in tab order, so the page listener and the two sort buttons read and
 * write the same map through the current pager index. loadDatabase sets the MultiStateView through
 * loading, content, empty or error, and setErrorPage wires its retry back to loadDatabase.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version7.DbInfo
import com.dalronia.carrytreasure.fragment.version7.DatabaseFragment
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.ClickUtils
import unnamed.ActivityCacheHelper
import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.DensityUtil
import unnamed.ResponseCallback
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

@Suppress("DEPRECATION")
class DataBaseActivity : BaseActivity(), View.OnClickListener {

    // 分类排序方式（每个标签独立记录：new/hot）
    var sortModes: HashMap<Int, String> = HashMap()

    // 记录每个标签对应的分类ID
    var classifyIds: MutableList<Int>? = mutableListOf()

    // 顶部 IndicatorViewPager
    var indicatorHelper: IndicatorViewPager? = null
    /**
     * Stays null until setupPager runs; onClick reaches the current tab's fragment through its
     * fragmentList by pager index.
     */
    var pagerAdapter: TabFragmentAdapter? = null

    // 资料库h5地址
    var dataBankUrl:String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_database)
        findViewById<TextView>(R.id.title_tv).text = "资料库"
        // Without a user id, the screen hands off to TransitionActivity with toNext "database". It
        // finishes before any listener is wired or any request is sent.
        if(StringUtils.isEmptyOrNull(userid)){
            val _loginData = LoginData()
            _loginData.toNext = "database"
            startActivity<TransitionActivity>("loginData" to _loginData)
            finish()
            return
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.btv_new).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.btv_hot).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mydata).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.share_btn).setImageResource(R.mipmap.community_topbar_search_btn)
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).splitAuto = false
        val scrollBar4 = DrawableScrollBar(this, R.drawable.page_scroll_bar4)
        scrollBar4.setWidth(DensityUtil.dip2px(this, 15f))
        scrollBar4.setHeight(DensityUtil.dip2px(this, 3f))
        findViewById<ScrollIndicatorView>(R.id.indicator_layout).scrollBar = scrollBar4
        // 监听ViewPager页面切换，更新顶部按钮状态
        findViewById<PointerViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // A tab never sorted has no entry, so the lookup gives null and falls into the "new"
            // branch. Any value other than "hot" shows "new" as selected.
            override fun onPageSelected(position: Int) {
                val classifyId = classifyIds?.get(position)
                val sortMode = sortModes[classifyId]
                if ("hot" == sortMode) {
                    updateSortButtons("hot")
                } else {
                    updateSortButtons("new")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        loadDatabase()
    }

    /***
     * 获取资料库数据
     */
    fun loadDatabase() {
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        // Posts the parameters from JsonParser.createParams under "coursenew-15". An empty body, a
        // failure callback and a result that is not a success all end in setErrorPage, so every
        // failure gets the same retry path.
        ServerApi.postSignedData("coursenew-15", this, JsonParser.createParams().toString(), object : ResponseCallback{
            override fun onSuccess(s: String?) {
                if(StringUtils.isEmptyOrNull(s)){
                    ToastUtils.show("出错了")
                    setErrorPage()
                }else{
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0
                    val _dbInfo = JsonParser.fromJson(s, DbInfo::class.java)
                    if(_dbInfo?.isSuccess!!){
                        dataBankUrl = _dbInfo.dataBankUrl
                        val classifyList = _dbInfo.classifyList
                        // Each classification adds its title, its id and its fragment in the same
                        // order. Index i of titles, classifyIds and fragments therefore names the
                        // same category, and onPageSelected and onClick depend on that alignment.
                        if(!classifyList.isNullOrEmpty()){
                            val fragments = ArrayList<Fragment>()
                            val titles = ArrayList<String>()
                            classifyList.forEach {
                                val classifyName = it.classifyName
                                titles.add(classifyName!!)
                                classifyIds?.add(it.classifyId!!)
                                val fragment = DatabaseFragment()
                                val bundle = Bundle()
                                // Each fragment gets its classification id under "type". Both VIP
                                // flags come from the top level of the response, so every tab gets
                                // the same values.
                                bundle.putInt("type", it.classifyId!!)
                                bundle.putString("ifTopVip",_dbInfo.ifTopVip)
                                bundle.putString("ifOldVip",_dbInfo.ifOldVip)
                                fragment.arguments = bundle
                                fragments.add(fragment)
                            }
                            setupPager(titles,fragments)
                        }else{
                            // With no classifications, no tabs are built and classifyIds stays
                            // empty. The sort buttons then return early through getOrNull.
                            ViewUtils.showEmpty(findViewById<MultiStateView>(R.id.multiStateView),"暂无内容~",Color.parseColor("#7d74d4"),R.drawable.user_shouru_kong)
                        }
                    }else{
                        ToastUtils.show(_dbInfo.msg)
                        setErrorPage()
                    }
                }
            }

            override fun onFailure(s: String?) {
                ToastUtils.show("出错了")
                setErrorPage()
            }
        })
    }
    /**
     * The retry callback calls loadDatabase again, which puts the view back into its loading state
     * and repeats the request.
     */
    fun setErrorPage(){
        ViewUtils.showError(findViewById<MultiStateView>(R.id.multiStateView)){
            loadDatabase()
        }
    }

    /**
     * 根据后台分类名动态创建顶部标签，并绑定相应 Fragment
     */
    fun setupPager(names: List<String>, fragmentList: List<Fragment>) {

        // The fragment list goes to IndicatorViewPager directly, while the page count below comes
        // from names. Both lists are built one entry per classification, so their sizes match.
        indicatorHelper = IndicatorViewPager(
            findViewById<ScrollIndicatorView>(R.id.indicator_layout),
            findViewById<PointerViewPager>(R.id.viewPager),
            fragmentList,
            1,
            supportFragmentManager
        )
        // 根据标签数量初始化
        indicatorHelper?.setPageCount(names.size)
        // 创建适配器
        pagerAdapter = TabFragmentAdapter(
            manager = supportFragmentManager,
            names = names,
            fragmentList = fragmentList,
            context = this,
            scaleValue = 1.14f
        )
        // The transition listener is set after the adapter, so it styles the tab views the adapter
        // creates.
        indicatorHelper?.setAdapter(pagerAdapter)
        // 选中字体加粗加大，未选中恢复
        indicatorHelper?.setOnTransitionListener { textView, position, _ ->
            if (indicatorHelper != null && position == indicatorHelper!!.getCurrentItem()) {
                (textView as TextView).apply {
                    // 15.96 is 14 × 1.14, the unselected size times the scaleValue given to
                    // TabFragmentAdapter. The selected title is bold and dark, and every other tab
                    // goes back to 14 with the default typeface.
                    textSize = 15.96f
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(Color.parseColor("#222222"))
                }
            } else {
                (textView as TextView).apply {
                    typeface = Typeface.DEFAULT
                    textSize = 14f
                    setTextColor(Color.parseColor("#454545"))
                }
            }
        }
    }

    /**
     * 根据排序模式更新【最新/最热】按钮样式
     */
    fun updateSortButtons(mode: String) {
        // Both buttons are restyled on every call, so only one of them looks selected at a time.
        // Any mode other than "new" highlights "hot".
        if ("new" == mode) {
            findViewById<BorderTextView>(R.id.btv_new).setContentColorResource("#ffe9e2")
            findViewById<BorderTextView>(R.id.btv_new).setTextColor(Color.parseColor("#ed5514"))
            findViewById<BorderTextView>(R.id.btv_hot).setContentColorResource("#f5f5f5")
            findViewById<BorderTextView>(R.id.btv_hot).setTextColor(Color.parseColor("#777777"))
        } else {
            findViewById<BorderTextView>(R.id.btv_new).setContentColorResource("#f5f5f5")
            findViewById<BorderTextView>(R.id.btv_new).setTextColor(Color.parseColor("#777777"))
            findViewById<BorderTextView>(R.id.btv_hot).setContentColorResource("#ffe9e2")
            findViewById<BorderTextView>(R.id.btv_hot).setTextColor(Color.parseColor("#ed5514"))
        }
    }

    /**
     * The system back key goes through ActivityCacheHelper.onLeave, the same as the on-screen back
     * button.
     */
    override fun onBackPressed() {
        ActivityCacheHelper.onLeave(this, "")
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Quick repeated taps are dropped before any dispatch, so a double tap cannot start two
        // activities or reload a list twice.
        if (ClickUtils.isFastClick()){
            return
        }
        when(v?.id){
            R.id.btn_back ->{
                ActivityCacheHelper.onLeave(this, "")
                finish()
            }
            R.id.btv_new ->{
                // 切换到【最新】：更新排序模式并通知 Fragment 刷新
                val classifyId = classifyIds?.getOrNull(findViewById<PointerViewPager>(R.id.viewPager).currentItem) ?: return
                // The mode is stored under the current tab's classification id, so swiping back to
                // this tab later restores the highlighted button. The current fragment is then
                // told to reload its list in that order.
                sortModes[classifyId!!] = "new"
                (pagerAdapter?.fragmentList?.get(findViewById<PointerViewPager>(R.id.viewPager).currentItem) as DatabaseFragment).loadList("new")
                updateSortButtons("new")
            }
            R.id.btv_hot ->{
                // 切换到【最热】：更新排序模式并通知 Fragment 刷新
                val classifyId = classifyIds?.getOrNull(findViewById<PointerViewPager>(R.id.viewPager).currentItem) ?: return
                // Same as the "new" branch, with "hot" stored, loaded and highlighted.
                sortModes[classifyId!!] = "hot"
                (pagerAdapter?.fragmentList?.get(findViewById<PointerViewPager>(R.id.viewPager).currentItem) as DatabaseFragment).loadList("hot")
                updateSortButtons("hot")
            }
            R.id.tv_mydata ->{
                // dataBankUrl is only set by a successful load. Before that, or when the server
                // sends none, the toast is shown instead of opening a page.
                if(StringUtils.isEmptyOrNull(dataBankUrl)){
                    ToastUtils.show("暂无资料地址")
                }else{
                    startActivity<BBWebActivity>("title" to "h5page", "url" to dataBankUrl)
                }
            }
            R.id.share_layout ->{
                // The share slot shows a search icon and opens the common search result screen
                // with type "12".
                startActivity<CommonSearchResultActivity>("type" to "12")
            }
        }
    }

    override fun onDestroy() {
        // Per-tab sort modes and classification ids are dropped when the screen is destroyed.
        sortModes.clear()
        classifyIds?.clear()
        super.onDestroy()
    }
}
