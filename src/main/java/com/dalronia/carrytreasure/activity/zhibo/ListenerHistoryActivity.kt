/*
 * Shows the user's course play history as a paged list. Each page is fetched by posting the user
 * id and a zero-based page number to the signed "livenew-150" action. Page 0 replaces the
 * adapter's items and later pages append to them, so pageNum, shared by refresh, load-more, delete
 * and the EventBus handlers, decides how each response is applied. An edit mode, marked by
 * isClick, showDelete and the edit button's text together, lets the adapter delete selected items,
 * after which the first page is reloaded. A voice player panel is shown or hidden from scroll
 * direction, player events and the cached live bean for the current live id.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.zhibo.ListenHistoryAdapter
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.fragment.livefragment.OverAllPlayFragment
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DataCallback
import unnamed.HttpRequest
import unnamed.ItemStatusEvent
import unnamed.JsonParser
import unnamed.LiveUidEvent
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.VoicePlayerEvent

/**
 * 用户播放的课程历史记录
 */
class ListenerHistoryActivity : BaseActivity(), ListenHistoryAdapter.DeleteListener {
    // 是否处于编辑状态
    var isClick = false

    /**
     * Created in initView with the mode string "listen"; it stays null until then, so initView
     * must run before requestData applies a response.
     */
    var adapter: ListenHistoryAdapter? = null

    /**
     * Zero-based page index: 0 means replace the list and stop the swipe spinner, any higher value
     * means append and finish load-more.
     */
    private var pageNum = 0

    /**
     * True while in edit mode; items loaded during that time get their own showDelete flag set so
     * new rows also show delete controls.
     */
    var showDelete = false

    // data
    private var liveInfo: LIVENEW56? = null

    /**
     * Added to the R.id.voiceplayer container by initVoicePlayer.
     */
    private var voicePlayerFragment: OverAllPlayFragment? = null

    private var voicePlaying = false

    /**
     * Looks views up by id, so it only works after setContentView in onCreate.
     */
    fun initView() {
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, resources.getDimension(com.dalronia.saleshelper.R.dimen.offheight).toInt())
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener {
            refreshList()
        }
        // Pull-to-refresh on the recycler is turned off so only the surrounding swipe layout
        // refreshes, while load-more stays active through the loading listener.
        findViewById<XRecyclerView>(R.id.recycleview)?.setPullRefreshEnabled(false)
        findViewById<XRecyclerView>(R.id.recycleview)?.setRefreshing(false)
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreProgressStyle(0)
        findViewById<XRecyclerView>(R.id.recycleview)?.layoutManager = LinearLayoutManager(this)
        adapter = ListenHistoryAdapter(this@ListenerHistoryActivity, "listen")
        adapter?.setDeleteListener(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingListener {
            loadMoreList()
        }

        findViewById<XRecyclerView>(R.id.recycleview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager

                if (layoutManager is LinearLayoutManager) {
                    // The swipe layout is enabled only while the first attached child's decorated
                    // top is exactly 0, so a downward swipe inside the list scrolls it instead of
                    // starting a refresh.
                    val firstVisibleItemView = recyclerView.getChildAt(0)
                    val itemTop = layoutManager.getDecoratedTop(firstVisibleItemView)

                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isEnabled =
                            itemTop == 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // In edit mode the player is always hidden. Otherwise a 20 px threshold per scroll
                // event applies: dy 25 hides it, dy -30 shows it, and dy 10 leaves it as is.
                if (showDelete) {
                    findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.GONE
                } else {
                    if (dy > 20) {
                        setVoicePlayerVisible(false)
                    } else if (dy < -20) {
                        setVoicePlayerVisible(true)
                    }
                }
            }
        })

        // 返回
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackClicked(it)
        }
        // 标题栏
        findViewById<TextView>(R.id.title_tv)?.text = "最近学习"

        // 编辑按钮
        findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE
        // This text also marks the mode: "编辑" means normal mode and "完成" means edit mode, and
        // onEditClicked and setVoicePlayerStatus both compare against it.
        findViewById<TextView>(R.id.commit_btn)?.text = "编辑"
        findViewById<TextView>(R.id.commit_btn)?.setTextColor(Color.parseColor("#333333"))
        findViewById<TextView>(R.id.commit_btn)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<TextView>(R.id.commit_btn)?.setOnClickListener {
            onEditClicked(it)
        }
        // 删除按钮
        findViewById<TextView>(R.id.delete_btn)?.setOnClickListener { onDeleteClicked(it) }
    }

    /**
     * Resets to the first page so the response replaces the items instead of appending them.
     */
    private fun refreshList() {
        pageNum = 0
        findViewById<XRecyclerView>(R.id.recycleview)?.refreshComplete()
        requestData()
    }

    private fun loadMoreList() {
        // Moves on to the next page. The number is rolled back if the request fails.
        pageNum += 1
        requestData()
    }

    /**
     * In edit mode it leaves edit mode, clearing the delete controls and selections without
     * deleting anything; otherwise it closes the screen. onBackPressed follows the same rule.
     */
    private fun onBackClicked(view: View) {
        if (isClick) {
            showDelete = false
            adapter?.setShowDeleteAll(false)
            adapter?.clearChoices()
            exitEditMode()
        } else {
            finish()
        }
    }

    /**
     * Toggles on the button text. "编辑" enters edit mode and hides the player. "完成" deletes the
     * selected items and shows the swipe spinner until the reload that deleteSucced starts turns
     * it off.
     */
    private fun onEditClicked(view: View) {
        if (findViewById<TextView>(R.id.commit_btn)?.text == "编辑") {
            findViewById<FrameLayout>(R.id.voice_player_layout).visibility = View.GONE
            findViewById<TextView>(R.id.delete_btn).visibility = View.VISIBLE
            isClick = true
            findViewById<TextView>(R.id.commit_btn)?.text = "完成"
            adapter?.setShowDeleteAll(true)
            showDelete = true
        } else {
            showDelete = false
            findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
            adapter?.deleteSelected()
            exitEditMode()
        }
    }

    /**
     * Does the same as pressing "完成": deletes the selection and leaves edit mode.
     */
    private fun onDeleteClicked(view: View) {
        showDelete = false
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        adapter?.deleteSelected()
        exitEditMode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setVoicePlayerStatus(event: VoicePlayerEvent?) {
        if (event == null) {
            return
        }
        // While playing outside edit mode, the panel is shown only if a live bean is cached for
        // the current live id. Stopping always hides it, even in edit mode.
        if (event.isPlaying) {
            // 播放了 编辑状态则不显示
            if (findViewById<TextView>(R.id.commit_btn)?.text == "编辑") {
                // 查看当前是否正在播放
                val currentId = AppCacheStore.getCurrentLiveId()
                val liveBean = AppCacheStore.getLiveBean(currentId)
                if (StringUtils.isEmptyOrNull(liveBean)) {
                    findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.voice_player_layout).visibility = View.VISIBLE
                }
            }

            voicePlaying = true
        } else {
            voicePlaying = false
            findViewById<FrameLayout>(R.id.voice_player_layout).visibility = View.GONE
        }
    }

    // 关闭
    override fun onBackPressed() {
        if (isClick) {
            showDelete = false
            adapter?.setShowDeleteAll(false)
            adapter?.clearChoices()
            exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listener_history)
        // Subscribers below run on the main thread, so they can touch views directly; onDestroy
        // unregisters this registration.
        EventBus.getDefault().register(this)
        //关闭已打开的同一页面
        unnamed.ActivityCacheHelper.getInstance().getTopActivity()?.let {
            if (it::class == ListenerHistoryActivity::class) {
                unnamed.ActivityCacheHelper.getInstance().removeActivity(it)
            }
        }

        // 初始化view
        initView()
        //初始化播放器
        initVoicePlayer()

        // This placeholder state lasts until the first response, which sets state 0 or 2.
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
        requestData()
    }

    /**
     * Adapter callback after a deletion finishes; reloading page 0 replaces the list so removed
     * rows disappear and the empty state is recomputed.
     */
    override fun deleteSucced() {
        pageNum = 0
        requestData()
    }

    // 刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeListData(refresh: Boolean?) {
        // Only a true Boolean event reloads; false and null are ignored.
        if (refresh == true) {
            pageNum = 0
            requestData()
        }
    }

    // 删除开始时禁用编辑按钮，结束后恢复
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle(string: String) {
        if (string == "startdelete") {
            findViewById<TextView>(R.id.commit_btn)?.isEnabled = false
        } else if (string == "enddelete") {
            findViewById<TextView>(R.id.commit_btn)?.isEnabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun initVoicePlayer() {
        voicePlayerFragment = OverAllPlayFragment.factory.newInstance()
        // commitAllowingStateLoss lets the fragment be added without an exception even if the
        // activity state has already been saved.
        supportFragmentManager.beginTransaction()
                .add(R.id.voiceplayer, voicePlayerFragment!!)
                .commitAllowingStateLoss()
    }

    /**
     * Hides the panel when no live bean is cached or the floating player is shown, and shows it
     * otherwise. It does not update voicePlayerVisible, so the next scroll may toggle against a
     * stale value.
     */
    fun updateVoicePlayerVisibility() {
        val id = AppCacheStore.getCurrentLiveId()
        if (StringUtils.isEmptyOrNull(AppCacheStore.getLiveBean(id))) {
            findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.GONE
        } else {
            if (AppCacheStore.isFloatShown()) {
                findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.GONE
            } else {
                findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.VISIBLE
            }
        }
    }

    // 当前的播放器是否显示
    private var voicePlayerVisible = true
    /**
     * 设置播放器是否显示
     */
    fun setVoicePlayerVisible(visible: Boolean) {
        // Acts only when a bean is cached, the requested value differs from voicePlayerVisible,
        // and the floating player is not shown. For example, with voicePlayerVisible true, dy 30
        // hides the panel; a second dy 30 does nothing.
        val id = AppCacheStore.getCurrentLiveId()
        if (StringUtils.isEmptyOrNull(AppCacheStore.getLiveBean(id))) {
            return
        }
        if (voicePlayerVisible != visible && !AppCacheStore.isFloatShown()) {
            if (visible) {
                voicePlayerVisible = true
                findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.VISIBLE
            } else {
                voicePlayerVisible = false
                findViewById<FrameLayout>(R.id.voice_player_layout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Restoring the "编辑" text is what the other handlers read as "not in edit mode", so it must
     * accompany resetting isClick.
     */
    fun exitEditMode() {
        isClick = false
        findViewById<TextView>(R.id.commit_btn)?.text = "编辑"
        updateVoicePlayerVisibility()
        findViewById<TextView>(R.id.delete_btn).visibility = View.GONE
    }

    // 请求数据
    fun requestData() {
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("pagenum", pageNum)

        HttpRequest.postSignedAction("livenew-150", this@ListenerHistoryActivity, params.toString(), object : DataCallback {
            override fun onSuccess(response: String?) {
                // The spinner or load-more footer is stopped before the empty-response check, so
                // an empty body still ends the loading indicator and leaves the list unchanged.
                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)

                if (pageNum == 0) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                } else {
                    findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                if (StringUtils.isEmptyOrNull(response)) {
                    return
                }
                // 解析数据
                liveInfo = JsonParser.fromJson(response, LIVENEW56::class.java)
                // 查看是否有数据
                if (liveInfo?.courselist == null || liveInfo!!.courselist!!.size == 0) {
                    if (pageNum != 0) {
                        findViewById<XRecyclerView>(R.id.recycleview)?.noMoreData()
                    } else {
                        adapter?.getItems()?.clear()
                        adapter?.notifyDataSetChanged()
                    }
                } else {
                    if (showDelete)
                        liveInfo!!.courselist!!.forEach {
                            it.showDelete = true
                        }

                    // Page 0 replaces the adapter items and any later page appends to them.
                    if (pageNum == 0) {
                        adapter?.setItems(liveInfo!!.courselist!!)
                    } else {
                        adapter?.addItems(liveInfo!!.courselist!!)
                    }
                }

                // 不为0则说明存在历史记录
                if (adapter != null && adapter!!.itemCount == 0) {
                    findViewById<TextView>(R.id.commit_btn)?.visibility = View.GONE
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                } else {
                    findViewById<TextView>(R.id.commit_btn)?.visibility = View.VISIBLE
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                }
            }

            override fun onFailure(msg: String?) {
                if (pageNum == 0) {
                    findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                } else {
                    // Rolling back means a later load-more asks for the same page again. For
                    // example, if page 3 fails, pageNum returns to 2 and the next load-more
                    // requests 3.
                    pageNum -= 1
                    findViewById<XRecyclerView>(R.id.recycleview)?.loadMoreComplete()
                }
                // On failure, state 2 is shown only when nothing has been loaded at all; otherwise
                // the existing items stay visible.
                if (adapter != null && adapter!!.itemCount == 0) {
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                } else {
                    findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                }
                ToastUtils.show("请求失败,请检查网络")
            }
        })
    }

    private var liveUid = ""
    /**
     * 记录事件中的 liveuid
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: LiveUidEvent) {
        // Stores the id carried by the latest LiveUidEvent.
        liveUid = event.liveuid
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changePlayStatus(event: ItemStatusEvent) {
        // Forwards the item id and playing flag so the adapter can mark which row is playing.
        adapter?.updatePlayingState(event.id, event.isPlaying)
    }

    /**
     * Lets outside callers start or stop the swipe spinner directly.
     */
    fun setRefreshing(refreshing: Boolean) {
        findViewById<MySwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = refreshing
    }
}
