/*
 * Shows a paged list of moments for one topic, requested through handleRequest with the topic id
 * taken from the launching intent. Page 0 replaces the adapter's contents and later pages append,
 * so a login event resets the page to 0 before requesting again. A scroll listener stops videos
 * while the list moves and plays the visible one once it settles. EventBus subscribers update the
 * forward count of the last clicked row and store the layout manager that the exit shared-element
 * callback uses, together with the bundle saved in onActivityReenter, when the user comes back
 * from another screen. Events are registered in onCreate and unregistered in onDestroy, where the
 * adapter is also released.
 */
package com.dalronia.carrytreasure.activity.version8

import android.app.SharedElementCallback
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.version5.FriendCircleAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.view.courselive.jzvd.Jzvd
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.JsonParser
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import unnamed.SharedElementEvent
import unnamed.VideoAutoPlayHelper

class PyqSubjectActivity : BaseListActivity() {

    /**
     * Set from the adapter's item click; refreshForwardData writes the new forward count to this
     * row, so it is the last clicked item rather than the one the event came from.
     */
    private var currentPosition = 0
    /**
     * Comes only from SharedElementEvent; the exit callback remaps nothing while it is null or not
     * a GridLayoutManager.
     */
    private var sharedLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Non-null only between onActivityReenter and the next onMapSharedElements, which reads it and
     * then clears it.
     */
    private var reenterBundle: Bundle? = null
    private var adapter: FriendCircleAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Read from the "topicid" extra and sent as topicid in the request body.
     */
    private var topicId: String? = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginOperation(event: LocalRefreshEvent) {
        // Other which values are ignored. Resetting currentpage and the list before request()
        // makes the response take the replace branch instead of appending to stale rows.
        if ("loginorout" == event.which) {
            currentpage = 0
            findViewById<XRecyclerView>(R.id.recycleview)?.reset()
            request()
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Copies the extras, or uses an empty Bundle when there are none, so any return marks a
        // re-entry even without an index.
        reenterBundle = data?.extras?.let { Bundle(it) } ?: Bundle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        topicId = intent?.getStringExtra("topicid")
        init()
        layoutManager = LinearLayoutManager(this)
        setLayoutManager(layoutManager!!)
        setItTitle(intent?.getStringExtra("title")!!)

        adapter = FriendCircleAdapter(this, object : OnItemClickListener {
            override fun onItemClick(position: Int, data: Any) {
                currentPosition = position
            }
        })
        findViewById<XRecyclerView>(R.id.recycleview).setAdapter(adapter)

        findViewById<XRecyclerView>(R.id.recycleview).addOnAttachStateChangeListener(
            VideoDetachListener()
        )

        findViewById<XRecyclerView>(R.id.recycleview).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Plays only once scrolling stops, over the range of items visible at that moment.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && this@PyqSubjectActivity.layoutManager != null) {
                    val firstVisibleItemPosition: Int =
                        layoutManager!!.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition: Int = layoutManager!!.findLastVisibleItemPosition()
                    VideoAutoPlayHelper.playVisibleVideo(
                        this@PyqSubjectActivity,
                        recyclerView,
                        R.id.jz_video,
                        firstVisibleItemPosition,
                        lastVisibleItemPosition
                    )
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Moves with no vertical change are skipped; the 0.2f is passed through to
                // stopInvisibleVideo as is.
                if (dy != 0) {
                    val firstVisibleItemPosition: Int =
                        layoutManager!!.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition: Int = layoutManager!!.findLastVisibleItemPosition()
                    VideoAutoPlayHelper.stopInvisibleVideo(
                        firstVisibleItemPosition,
                        lastVisibleItemPosition,
                        0.2f
                    )
                }
            }
        })
        // The shared-element remap is installed only on API 22 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setExitSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(
                    names: MutableList<String>?,
                    sharedElements: MutableMap<String, View>?
                ) {
                    super.onMapSharedElements(names, sharedElements)
                    // 获取到了reenterBundle对象，说明是回调过来的
                    if (reenterBundle != null) {
                        val reenterState: Bundle? = reenterBundle
                        // A missing "index" gives 0, so the first item is looked up.
                        val position: Int? = reenterState?.getInt("index", 0)

                        val selectedView: View? =
                            position?.let { (sharedLayoutManager as? GridLayoutManager)?.findViewByPosition(it) }

                        // 找到selectedView、ImageView
                        val share_view: ImageView? =
                            selectedView?.findViewById<ImageView>(R.id.share_view)
                        // If the view at that position is off screen or has no share_view, the
                        // default mapping is left unchanged, and the bundle is still cleared
                        // below.
                        if (selectedView != null && share_view != null) {
                            // 清空原来的map对象
                            sharedElements?.clear()
                            names?.clear()
                            sharedElements?.put(
                                "share_view", share_view
                            )
                        }
                        // 重置状态
                        reenterBundle = null
                    }
                }
            })
        }
        // Request body: the user id, the topic id and an empty classid.
        val jb = JSONObject()
        jb.put("userid", getUserid())
        jb.put("topicid", topicId)
        jb.put("classid", "")
        // currentpage is supplied by BaseListActivity. For example, an empty list on page 0 sets
        // multiStateView to state 2, while an empty list on page 3 only calls showNoMore and keeps
        // the rows already loaded.
        handleRequest("tool-04", jb, object : BaseListActivity.DataCallBack {
            override fun onSuccess(respond: String?, currentpage: Int) {
                val info = JsonParser.fromJson(
                    respond,
                    Tool03Info::class.java
                )
                if (info!!.isSuccess) {
                    val list = info.momentslist
                    if (currentpage == 0) {
                        if (list != null && list.size != 0) {
                            adapter?.replaceMaterials(list as MutableList<MaterialBean>, "")
                        } else {
                            findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                        }
                    } else {
                        if (list != null && list.size != 0) {
                            adapter?.appendMaterials(list as MutableList<MaterialBean>, "")
                        } else {
                            findViewById<XRecyclerView>(R.id.recycleview).showNoMore()
                        }
                    }
                } else {
                    // Any response not flagged as a success sets state 1, whatever the page.
                    findViewById<MultiStateView>(R.id.multiStateView).setViewState(1)
                }
            }
        }, "qa")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Events are unregistered before this, so no subscriber reaches the adapter after it is
        // released.
        adapter?.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshForwardData(event: RefreshEvent2) {
        if ("friendForward" == event.which) {
            adapter?.updateForwardCount(currentPosition, event.data)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sharedElementEvent(
        sharedEvent: SharedElementEvent,
    ) {

        // Kept until another event replaces it; it is not cleared after use.
        sharedLayoutManager = sharedEvent.layoutManager

    }

    // Releases the playing video once its item is detached from the list
    class VideoDetachListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View?) {}
        /**
         * Releases every player only when the detached view holds a Jzvd whose data source
         * contains the current global player's URL and that player's state is not 1.
         */
        override fun onViewDetachedFromWindow(view: View?) {
            val current: Jzvd? = view?.findViewById<Jzvd>(R.id.jz_video)
            if (current != null && Jzvd.CURRENT_JZVD != null) {
                if (current.dataSource != null && current.dataSource!!.containsUrl(Jzvd.CURRENT_JZVD!!.jzDataSource.currentUrl) && Jzvd.CURRENT_JZVD!!.state != 1) {
                    Jzvd.releaseAll()
                }
            }
        }
    }
}
