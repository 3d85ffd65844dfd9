/*
 * Shows, in one header-based recycler list, either recommended teams or the current team's cover,
 * rights grids and hot-course pager. loadTeamList posts "team-18", settles teamid against the
 * returned list and calls setupHeaderView. That method builds the matching header, stores the
 * action in requestCode and then calls loadRecommendTeams or initData, both of which post to that
 * requestCode. A team reply with status "0" is applied by initPageData, which then chains
 * loadLiveVideo for the pager. EventBus subscribers for login changes, team switches, payments and
 * the "refreshheader" string re-enter this chain, so teamid, requestCode and team02Info are shared
 * state read at each stage.
 */
package com.dalronia.carrytreasure.activity.version4

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dalronia.carrytreasure.LayoutManager.FocusNoLayoutManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.team.CreateTeamActivity
import com.dalronia.carrytreasure.activity.team.TeamRecommendActivity
import com.dalronia.carrytreasure.activity.team.TeamSwitchActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.team.TeamRecommendAdapter
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassPagerAdapter
import com.dalronia.carrytreasure.adapter.version4.HomeLastestAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.team.Team02Info
import com.dalronia.carrytreasure.bean.team.Team20Info
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.view.MyGridView
import com.dalronia.carrytreasure.view.bannerpager.ViewPagerForScrollView
import com.dalronia.saleshelper.R
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager

import kotlinx.android.synthetic.main.fragment_team.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.AppLinkNavigator
import unnamed.ClickUtils
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.PaySuccessEvent
import unnamed.ResponseCallback
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TeamChangedEvent
import unnamed.TeamInfoChangeEvent
import unnamed.TeamRightsAdapter
import unnamed.ToastUtils
import unnamed.ViewUtils

class TeamHomeActivity : BaseActivity(), View.OnClickListener {
    //初始化加载管理员AdapterAdapter
    var manager_adapter: TeamRightsAdapter? = null
    //初始化加载队员AdapterAdapter
    var normal_adapter: TeamRightsAdapter? = null
    //团队信息
    var team02Info: Team02Info? = null
    //团队推荐
    var team20Info: Team20Info? = null
    //最新动态适配器
    private var lastestAdapter: HomeLastestAdapter? = null
    //团队推荐适配器
    var emptyAdapter: TeamRecommendAdapter? = null
    //热门课程PagerAdapter
    private var hotClassAdapter: HomeHotClassPagerAdapter? = null
    //加入团队
    var emptyheaderView: View? = null
    //存在团队
    var headerView: View? = null
    //封面
    var coverimg: ImageView? = null
    //团队管理员layout
    var admin_layout: LinearLayout? = null
    //热门列表layout
    var hotlist_layout: LinearLayout? = null
    //热门列表右箭头
    var hotlist_more: TextView? = null
    //热门列表"全部"文字显示
    var hotlist_all: TextView? = null
    //pagerview
    var hotlist_viewpager :ViewPagerForScrollView?= null
    //如果没有团队共通的teamid
    var teamid: String? = ""
    //入口编码
    private var requestCode = ""
    /**
     * Copied from each hot-course reply and stamped onto every course bean before the pager
     * receives them.
     */
    private var ifTopVip: String? = ""

    /**
     * Only a LocalRefreshEvent whose which is "loginorout" acts: it rereads teamid from
     * AppCacheStore and restarts the whole chain from loadTeamList, so the header is rebuilt from
     * scratch after a login change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleeventbus(localRefreshEvent: LocalRefreshEvent) {
        if ("loginorout" == localRefreshEvent.which) {
            recyclerView.refreshComplete()
            teamid = AppCacheStore.getTeamId()
            // As in onCreate, getTeamid and the error retry, state 3 is set just before
            // loadTeamList runs.
            multiStateView.setViewState(3)
            loadTeamList()
        }
    }

    /**
     * 请求接口解锁课程，成功后关闭弹框
     */
    fun doCourse26(dialog: Dialog, packageid: String?, pwd: String) {
        // The body carries the user id, the package id and the entered password.
        // CourseUnlockCallback receives the dialog so that it can close it only when the unlock
        // succeeds.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
            jsonObject.put("packageid", packageid)
            jsonObject.put("password", pwd)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ServerApi.postSignedAction("course-26", this, jsonObject.toString(),CourseUnlockCallback(dialog, this, packageid))
    }

    /**
     * Subscribes to plain String events, so it receives every String posted on the default bus.
     * Only "refreshheader" passes, and only while a teamid is set, since without one the page
     * shows the recommended list and not a team header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshHeaderData(event: String) {
        if ("refreshheader" != event) return
        if (!StringUtils.isEmptyOrNull(teamid)) {
            initData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun payResult(paySuccessEvent: PaySuccessEvent?) {
        if(paySuccessEvent==null)return
        // Payment results of type "shang" or "news" are ignored; any other type reloads the
        // hot-course list.
        if ("shang" == paySuccessEvent.type() || "news" == paySuccessEvent.type()) return
        loadLiveVideo()
    }

    /**
     * Posts "liveVideo-12" with only the user id. A non-empty reply is first written to
     * AppCacheStore and then parsed into the pager. Failures and empty replies leave the pager as
     * it was.
     */
    private fun loadLiveVideo() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        ServerApi.postSignedData("liveVideo-12", this, jsonObject.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if (StringUtils.isEmptyOrNull(data)) return
                    AppCacheStore.setLiveVideoCache(data)
                    handleHotClassData(data)
                }

                override fun onFailure(data: String) {}
            }
        )
    }

    /**
     * Set on the IM conversation manager in onCreate and cleared in onDestroy.
     */
    private val conversationListener: V2TIMConversationListener = object : V2TIMConversationListener() {
            // IM SDK 5.1.62 (the served one) has no such callback, so nothing calls this there.
            fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
                // With unread messages it marks the first common node of type "93" with
                // shownewpoint "Y" and redraws the members grid. The loop returns at that first
                // match.
                if (totalUnreadCount > 0 && team02Info!=null) {
                    val list = team02Info?.commonnode
                    if (list!=null && list.size > 0) {
                        var i = 0
                        val len = list.size
                        while (i < len) {
                            if ("93" == list[i].type) {
                                list[i].shownewpoint = "Y"
                                normal_adapter?.notifyDataSetChanged()
                                return
                            }
                            i++
                        }
                    }
                }
            }
        }

    /**
     * 热门课程数据处理
     */
    private fun handleHotClassData(response: String) {
        val liveReturn91 = JsonParser.fromJson<LiveNew91Info?>(response, LiveNew91Info::class.java)
        // ifTopVip is read before the status check, so a reply with a failing status still
        // overwrites it.
        ifTopVip = liveReturn91?.ifTopVip
        if ("0" == liveReturn91?.status) {
            val liveBeans = liveReturn91.hotClassList
            // A missing or empty course list hides the whole hot-course block.
            if (liveBeans == null || liveBeans.isEmpty()) {
                hotlist_layout?.visibility = View.GONE
                return
            }
            // Pages hold three courses each, rounded up and capped at four. For example, 7 courses
            // give 7/3 = 2, plus 1 for the remainder, so 3 pages; 14 courses give 5, which is cut
            // to 4.
            var pagenum = liveBeans.size / 3
            if (liveBeans.size % 3 != 0) {
                pagenum += 1
            }
            val keys: MutableList<String> = ArrayList()
            if (pagenum > 4) pagenum = 4
            // The key list has one entry per page: "1" for the first page and "2" for each later
            // page. The adapter gets it together with the full course list.
            for (i in 0 until pagenum) if (i == 0) keys.add("1") else keys.add("2")
            for (liveBean in liveBeans) liveBean.ifTopVip = ifTopVip
            hotClassAdapter?.setPageData(keys, liveBeans)
            // Setting the offscreen limit to the page count keeps all pages (at most four) built
            // while swiping.
            hotlist_viewpager?.offscreenPageLimit = keys.size
            hotlist_layout?.visibility = View.VISIBLE
        } else {
            // A failing status leaves the pager and layout unchanged and shows msg only if the
            // server sent one.
            liveReturn91?.msg?.let { ToastUtils.show(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_team)
        // Without a user id, the login transition screen is started with toNext "teamHome" and
        // this activity is finished.
        if (StringUtils.isEmptyOrNull(userid)) {
            val loginData = LoginData()
            loginData.toNext = "teamHome"
            startActivity<TransitionActivity>("loginData" to loginData)
            finish()
        }
        EventBus.getDefault().register(this)

        teamid = AppCacheStore.getTeamId()
        recyclerView.setLoadingMoreProgressStyle(0)
        swipelayout.setColorSchemeResources(R.color.textColor)
        // The recycler's own pull refresh is turned off; refreshing goes through swipelayout
        // instead.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setRefreshing(false)
        recyclerView.resetLoadMore()
        recyclerView.layoutManager = FocusNoLayoutManager(this)
        // Pull-to-refresh is enabled only while the first attached child sits at top 0, that is,
        // when the list is scrolled to its very top. Swiping down mid-list therefore scrolls
        // instead of refreshing.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val view = recyclerView.getChildAt(0)
                    if (view != null) {
                        val topY = layoutManager.getDecoratedTop(view)
                        swipelayout.isEnabled = topY == 0
                    }
                }
            }
        })
        // With no team, a refresh restarts from the team list. With a team, it only reloads the
        // team data under the current requestCode.
        swipelayout.setOnRefreshListener {
            recyclerView.refreshComplete()
            if (StringUtils.isEmptyOrNull(teamid)) loadTeamList() else initData()
        }
        setListener()
        multiStateView.setViewState(3)
        loadTeamList()

        // Registered last; onDestroy sets the listener back to null.
        V2TIMManager.getConversationManager().setConversationListener(conversationListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        V2TIMManager.getConversationManager().setConversationListener(null)
    }

    override fun onResume() {
        super.onResume()
        refreshPageState()
    }

    // 根据是否有团队设置列表头部
    private fun setupHeaderView(isaudit: String?) {
        // Old headers are removed first because this runs again after every team-18 reply; without
        // this step, headers would stack up.
        recyclerView.removeAllHeaderViews()
        create_team?.visibility = View.GONE
        exchange_team_layout.visibility = View.GONE
        if (StringUtils.isEmptyOrNull(teamid)) {
            // requestCode chooses the action that initData and loadRecommendTeams post to:
            // "team-20" in this branch and "team-02" in the team branch.
            requestCode = "team-20"
            // 加入团队 头部
            create_team.measure(0, 0) // 重新测量
            emptyheaderView = LayoutInflater.from(this@TeamHomeActivity).inflate(R.layout.layout_teamhome_header_empty, null)
            //设置LayoutParams(全屏显示)
            emptyheaderView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val headerImage = emptyheaderView?.findViewById<ImageView>(R.id.headerImage)
            val createTeam = emptyheaderView?.findViewById<TextView>(R.id.create_team)
            val enterTeam = emptyheaderView?.findViewById<TextView>(R.id.enterTeam)
            // The empty-state picture is fixed at 230×254 dp with a 23 dp top margin, converted to
            // pixels for the current density.
            val width = DensityUtil.dip2px(this@TeamHomeActivity, 230f)
            val height = DensityUtil.dip2px(this@TeamHomeActivity, 254f)
            val layoutParams = LinearLayout.LayoutParams(width, height)
            //设置margin
            layoutParams.topMargin = DensityUtil.dip2px(this@TeamHomeActivity, 23f)
            headerImage?.layoutParams = layoutParams
            headerImage?.scaleType = ImageView.ScaleType.FIT_XY
            //创建团队点击事件
            createTeam?.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                startActivity<CreateTeamActivity>()
            }
            // 加入团队 点击事件
            enterTeam?.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                startActivity<TeamRecommendActivity>()
            }
            recyclerView.addHeaderView(emptyheaderView)
            // Loading more is off, and loadRecommendTeams always asks for page 0.
            recyclerView.setLoadingMoreEnabled(false)
            emptyAdapter = TeamRecommendAdapter(this@TeamHomeActivity)
            recyclerView.setAdapter(emptyAdapter)
            // isaudit from team-18 is passed as loadRecommendTeams' sourcecode flag, which picks
            // the switch-team or the create-team entry.
            loadRecommendTeams(isaudit)
        }else {
            requestCode = "team-02"
            headerView = LayoutInflater.from(this@TeamHomeActivity).inflate(R.layout.layout_teamhome_header_normal, null)
            //设置LayoutParams(全屏显示)
            headerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val managerGrid = headerView?.findViewById<MyGridView>(R.id.grid_manager_rights)
            // New grid adapters are created on each rebuild, so the adapter fields always point at
            // the grids of the current header.
            manager_adapter = TeamRightsAdapter(this@TeamHomeActivity)
            managerGrid?.adapter = manager_adapter
            val normalGrid = headerView?.findViewById<MyGridView>(R.id.grid_normal_rights)
            normal_adapter = TeamRightsAdapter(this@TeamHomeActivity)
            normalGrid?.adapter = normal_adapter
            coverimg = headerView?.findViewById(R.id.headerImage)
            admin_layout = headerView?.findViewById(R.id.admin_layout)
            hotlist_layout = headerView?.findViewById(R.id.hotlist_layout)
            hotlist_viewpager = headerView?.findViewById(R.id.hotlist_viewpager)
            hotlist_more = headerView?.findViewById(R.id.hotlist_more)
            hotlist_all = headerView?.findViewById(R.id.hotlist_all)
            recyclerView.addHeaderView(headerView)
            //热门课程适配器
            hotClassAdapter = HomeHotClassPagerAdapter(this@TeamHomeActivity, supportFragmentManager, "hotclass")
            hotlist_viewpager?.adapter = hotClassAdapter
            hotlist_viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The more arrow shows only while the reported position is the last page. For
                    // example, with 3 pages it is visible only at position 2.
                    if (position == hotClassAdapter?.getCount()!! - 1) {
                        hotlist_more?.visibility = View.VISIBLE
                    } else {
                        hotlist_more?.visibility = View.INVISIBLE
                    }
                }
                override fun onPageSelected(position: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
            hotlist_more?.setOnClickListener(this@TeamHomeActivity)
            hotlist_all?.setOnClickListener(this@TeamHomeActivity)
            lastestAdapter = HomeLastestAdapter(this@TeamHomeActivity)
            recyclerView.setAdapter(lastestAdapter)
            // A tap on a common node first clears its "Y" new-mark and redraws, then opens the
            // node through AppLinkNavigator with the team's ids, name and role.
            normalGrid?.setOnItemClickListener { _, _, position, _ ->
                if (team02Info?.commonnode!=null) {
                    if ("Y".equals(team02Info?.commonnode?.get(position)?.shownewpoint, ignoreCase = true))
                    {
                        //取消新消息提示
                        team02Info?.commonnode?.get(position)?.shownewpoint = "N"
                        normal_adapter?.notifyDataSetChanged()
                    }
                    val articleGo = team02Info?.commonnode?.get(position)
                    AppLinkNavigator.openNode(this@TeamHomeActivity, userid, articleGo, teamid, team02Info?.memberid, team02Info?.teamname, team02Info?.roleid)
                }
            }
            managerGrid?.setOnItemClickListener { _, _, position, _ ->
                //判断是否是空对象
                if (team02Info?.adminnode!=null) {
                    if ("Y".equals(team02Info?.adminnode?.get(position)?.shownewpoint, ignoreCase = true)) {
                        //取消新消息提示
                        team02Info?.adminnode?.get(position)?.shownewpoint = "N"
                        manager_adapter?.notifyDataSetChanged()
                    }
                    // Admin nodes get the team name set as groupname before opening; otherwise the
                    // flow matches the common grid.
                    val adminNode = team02Info?.adminnode?.get(position)
                    adminNode?.groupname = team02Info?.teamname
                    AppLinkNavigator.openNode(this@TeamHomeActivity,userid, adminNode, teamid, team02Info?.memberid, team02Info?.teamname, team02Info?.roleid)
                }
            }
            recyclerView.setLoadingMoreEnabled(false)
            // Within setupHeaderView, only this branch calls initData; the empty branch loads
            // through loadRecommendTeams.
            initData()
        }
    }

    /**
     * 页面初始化数据加载
     */
    fun initData() {
        // 头部
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
            jsonObject.put("teamid", teamid)
            // The app's channel name is sent as sourcecode.
            jsonObject.put("sourcecode", AppApplication.getApp().getChannelName())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Posts to whichever action setupHeaderView last stored in requestCode.
        ServerApi.postSignedAction(requestCode, this,jsonObject.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    // Any reply sets state 0 and stops the refresh spinner before the body is
                    // checked.
                    multiStateView.setViewState(0)
                    swipelayout.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(data)) {
                        // Each non-empty reply replaces team02Info, so the grid click handlers and
                        // the IM listener read the newest nodes.
                        team02Info = JsonParser.fromJson<Team02Info?>(data, Team02Info::class.java)
                        if ("0" == team02Info?.status) {
                            initPageData()
                        } else {
                            // A non-"0" status shows msg only when the server sends one.
                            team02Info?.msg?.let { ToastUtils.show(it) }
                            setErrorPage()
                        }
                    } else {
                        // 失败
                        ToastUtils.show("数据返回为空")
                        setErrorPage()
                    }
                }

                override fun onFailure(data: String) {
                    // A transport failure skips state 0 and goes straight to the error view.
                    swipelayout.isRefreshing = false
                    setErrorPage()
                }
            })
    }

    /**
     * 初始化页面数据
     */
    fun initPageData() {
        if (team02Info != null) {
            // The team name is cached in AppCacheStore.
            AppCacheStore.setTeamName(team02Info?.teamname)
        }
        exchange_team_layout.visibility = View.VISIBLE
        // team_new is shown only when myteamnew is "1".
        if ("1" == team02Info?.myteamnew) {
            team_new.visibility = View.VISIBLE
        } else {
            team_new.visibility = View.GONE
        }
        create_team.visibility = View.GONE
        pagetitle.text = team02Info?.teamname
        // The title width is capped at the screen width minus 100 dp.
        pagetitle.maxWidth = DensityUtil.getScreenWidth(this@TeamHomeActivity) - DensityUtil.dip2px(this@TeamHomeActivity, 100f)
        val layoutParams: LinearLayout.LayoutParams
        //屏幕的宽度
        val widthPixels = DensityUtil.getScreenWidth(this@TeamHomeActivity)
        // The cover height is 0.3495 of the screen width. On a 1080 px wide screen, (0.3495 ×
        // 1080).toInt() gives 377 px.
        val coverHeight = (0.3495f * widthPixels).toInt()
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight)
        //设置图片的宽高
        coverimg?.layoutParams = layoutParams
        coverimg?.scaleType = ImageView.ScaleType.FIT_XY
        //设置背景图片
        ImageLoader.loadImage(team02Info?.coverimg, R.color.color_f7f7f7, coverimg)
        //管理权限集合
        if (null != team02Info?.adminnode && (team02Info?.adminnode?.size!! > 0)) {
            admin_layout?.visibility = View.VISIBLE
            manager_adapter?.setData(team02Info?.adminnode!!)
        } else {
            admin_layout?.visibility = View.GONE
        }
        //权限集合
        if (null != team02Info?.commonnode && (team02Info?.commonnode?.size!! > 0)) {
            normal_adapter?.setData(team02Info?.commonnode!!)
            refreshPageState()
        }
        // Hot courses load only on this success path, after the header has been filled.
        loadLiveVideo()
    }

    // 加载失败页面
    fun setErrorPage() {
        // The retry action resets state 3 and restarts from loadTeamList rather than initData, so
        // teamid is checked against the server list again.
        ViewUtils.showErrorView(multiStateView,
            { multiStateView.setViewState(3)
            loadTeamList() })
    }

    /**
     * 页面点击事件
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.create_team -> startActivity<CreateTeamActivity>()
            R.id.exchange_team_layout -> startActivity<TeamSwitchActivity>()
            // Both the arrow and the "all" label log event "4-1-7" before opening
            // HomeHotListActivity.
            R.id.hotlist_more,R.id.hotlist_all->{
                ServerApi.logEvent(this@TeamHomeActivity, "4-1-7", "", "")
                startActivity<HomeHotListActivity>()
            }
        }
    }

    /**
     * 加载推荐团队列表
     *
     * @param sourcecode 为 Y 时显示切换团队入口，否则显示创建团队入口
     */
    private fun loadRecommendTeams(sourcecode: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
            jsonObject.put("pagenum", 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only the no-team branch of setupHeaderView calls this, so requestCode is "team-20" here.
        ServerApi.postSignedAction(requestCode, this@TeamHomeActivity, jsonObject.toString(),object : ResponseCallback {
                override fun onSuccess(data: String) {
                    multiStateView.setViewState(0)
                    swipelayout.isRefreshing = false
                    // The title is set to the fixed team text before the body is checked.
                    pagetitle.text = "团队"
                    if (!StringUtils.isEmptyOrNull(data)) {
                        team20Info = JsonParser.fromJson<Team20Info?>(data, Team20Info::class.java)
                        if ("0" == team20Info?.status) {
                            if ("Y".equals(sourcecode, ignoreCase = true)) {
                                create_team.visibility = View.GONE
                                exchange_team_layout.visibility = View.VISIBLE
                            } else {
                                create_team.visibility = View.VISIBLE
                                exchange_team_layout.visibility = View.GONE
                            }
                            val list = team20Info?.commendlist
                            // An empty or missing commendlist leaves the adapter's current teams
                            // in place.
                            if (null != list && list.size > 0) {
                                emptyAdapter?.replaceTeams(list)
                            }
                        } else {
                            team20Info?.msg?.let { ToastUtils.show(it) }
                        }
                    }
                }
                // A transport failure skips state 0 and shows the error view.
                override fun onFailure(data: String) {
                    swipelayout.isRefreshing = false
                    setErrorPage()
                }
            })
    }

    /**
     * 设置点击事件
     */
    fun setListener() {
        // Wires the top bar views to onClick. The hot-list views are wired in setupHeaderView
        // because they belong to the header that is rebuilt there.
        create_team.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        exchange_team_layout.setOnClickListener(this)
    }

    /**
     * 弹出密码输入框
     */
    fun showDialog(v: String?) {
        // v is the package id, which is passed through to doCourse26.
        val dialogManager = DialogManager.getInstance()
        dialogManager.showMimaDialog(this@TeamHomeActivity, "输入密码", "","该密码仅首次进入时需要输入")
        dialogManager.setEditDialogListener(object : DialogManager.OnEditDialogListener {
            override fun onConfirm(dialog: Dialog, ed: EditText) {
                // Blank or whitespace-only input shows a prompt and keeps the dialog open.
                // Otherwise the dialog goes to the unlock request, whose callback dismisses it
                // only on success.
                val pwd = ed.text.toString().trim()
                if (StringUtils.isEmptyOrNull(pwd)) {
                    ToastUtils.show("请输入密码")
                } else {
                    doCourse26(dialog, v, pwd)
                }
            }
            override fun onCancel(dialog: Dialog) {
                dialog.dismiss()
            }
        })
    }

    /**
     * 加载团队IDlist
     */
    private fun loadTeamList() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("userid", userid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ServerApi.postSignedAction("team-18", this@TeamHomeActivity, jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(data: String) {
                    if (StringUtils.isEmptyOrNull(data)) { //获取数据为空
                        // An empty reply calls setupHeaderView with isaudit "N" and leaves teamid
                        // as it stands.
                        setupHeaderView("N")
                    } else {
                        try {
                            val jsonObject = JSONObject(data)
                            // teamidlist arrives as a JSON string and is parsed into a list.
                            // getString throws JSONException when the key is missing, which is
                            // caught below and leaves the page unchanged.
                            val userList = JsonParser.fromJsonList<Any?>(jsonObject.getString("teamidlist"), String::class.java)
                            var isaudit = "N"
                            if (jsonObject.has("isaudit")) {
                                isaudit = jsonObject.getString("isaudit")
                            }
                            // With no current teamid, the first listed id is taken. With one, it
                            // is kept only if it is still in the list, or else the first id
                            // replaces it. An empty list clears it. For example, a cached "b" with
                            // the list [a, b] stays "b", while a cached "c" becomes "a".
                            if (StringUtils.isEmptyOrNull(teamid)) {
                                if (null != userList && userList.size > 0) {
                                    teamid = userList[0] as String
                                } else {
                                    teamid = ""
                                }
                            } else {
                                //在团队列表中查找该团队方法
                                var isExit = false
                                if (null != userList && userList.size > 0) {
                                    for (i in userList.indices) {
                                        if ((userList[i] as String) == teamid) {
                                            isExit = true
                                            break
                                        }
                                    }
                                    if (!isExit) {
                                        teamid = userList[0] as String
                                    }
                                } else {
                                    teamid = ""
                                }
                            }
                            // The chosen id is cached before the header is built, so later
                            // AppCacheStore reads match it.
                            AppCacheStore.setTeamId(teamid)
                            setupHeaderView(isaudit)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                override fun onFailure(data: String) { //team-18 接口返回错误
                    // A team-18 failure goes to the error view, whose retry calls loadTeamList
                    // again.
                    setErrorPage()
                }
            })
    }

    /**
     * 切换团队
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTeamid(event: TeamChangedEvent) {
        // The title is cleared until the new team's data arrives.
        pagetitle.text = ""
        // The event's id is stored even when empty; the local teamid then falls back to whatever
        // AppCacheStore returns.
        AppCacheStore.setTeamId(event.teamId())
        teamid = if (!StringUtils.isEmptyOrNull(event.teamId())) {
            event.teamId().toString()
        } else {
            AppCacheStore.getTeamId()
        }
        multiStateView.setViewState(3)
        loadTeamList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun modifyInfo(event: TeamInfoChangeEvent) {
        // A which of "1" updates only the title text, and "2" only reloads the cover; other values
        // are ignored, and team02Info is left unchanged.
        val which = event.which()
        if ("1" == which) { //当前修改团队名称
            pagetitle.text = event.teamName()
        } else if ("2" == which) { //当前修改团队封面
            ImageLoader.loadImage(event.coverUrl(), R.color.color_f7f7f7, coverimg)
        }
    }

    private fun refreshPageState() {
    }
}
