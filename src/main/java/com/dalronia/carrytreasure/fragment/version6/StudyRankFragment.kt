/*
 * Shows a study ranking fetched in one "livenew-162" request and pages through it locally, 15 rows
 * at a time. initView sets up the list, the MultiStateView empty and failure pages and a load-more
 * listener, then calls loadRankData. loadRankData stores the whole ranking in rankList, works out
 * totalPages and shows the first page. Each load-more raises currentPage, and after a 400 ms delay
 * on handler, loadMoreItems appends the matching slice of rankList until currentPage passes
 * totalPages. onDestroy clears the handler so that no delayed append runs afterwards.
 */
package com.dalronia.carrytreasure.fragment.version6

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.adapter.version6.StudyAdapter
import com.dalronia.carrytreasure.bean.version6.StudyRankInfo
import com.dalronia.carrytreasure.bean.version6.UserRankModel
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

class StudyRankFragment : Fragment() {
  /**
   * Full ranking from the last successful response. The adapter gets either the whole list or
   * slices of it.
   */
  var rankList:MutableList<UserRankModel>?= arrayListOf()
  var totalPages: Int = 0
  private var pageSize: Int=15 //每页数据条数
  /**
   * One-based. The load-more listener increments it before loadMoreItems reads it, so the first
   * load-more handles page 2.
   */
  var currentPage: Int = 1
  var adapter: StudyAdapter?=null
  var handler: Handler?=null
  var userId:String?=""
  var type:String?=""

  fun initView(){
    userId = UserUtil.getUserId(activity)
    type = arguments?.getString("type")
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
    adapter =StudyAdapter(activity!!,userId)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter =adapter
    // Main-looper handler that runs the delayed appends in loadMoreItems and is cleared in
    // onDestroy.
    handler = Handler(activity?.mainLooper!!)

    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.addItemDecoration(object : RecyclerView.ItemDecoration(){
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Only the row at position 0 gets the 10 dp top gap.
        if (parent.getChildLayoutPosition(view) == 0) {
          outRect.top = DensityUtils.dip2px(activity, 10f)
        }
      }
    })
    // 空数据页
    view?.findViewById<MultiStateView>(R.id.multiStateView)?.getViewForState(2)
      ?.apply {
        findViewById<ImageView>(R.id.not_vip_img).setImageResource(R.mipmap.growth_detail_kong)
        findViewById<TextView>(R.id.loading_page_fail_tv).apply {
          text = "本周暂无上榜用户"
          setTextColor(Color.parseColor("#666666"))
        }
      }

    // 加载失败页，点击重试
    view?.findViewById<MultiStateView>(R.id.multiStateView)?.getViewForState(1)
      ?.findViewById<RelativeLayout>(R.id.loading_page_fail)
      ?.setOnClickListener {
        // Switches to state 3 before requesting the ranking again.
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        loadRankData()
      }

    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener(object : XRecyclerView.LoadingListener {
      override fun onLoadMore() {
        currentPage++
        loadMoreItems()
      }
    })
    loadRankData()
  }

  fun loadRankData(){
    val sendmessage = JSONObject()
    sendmessage.put("userid", userId)
    sendmessage.put("type", type)
    HttpRequest.request("livenew-162", activity, sendmessage.toString(), object : ResponseCallback {
      override fun onSuccess(date: String?) {
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
        if (StringUtils.isEmpty(date)){
          view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(1)
        }else{
          val info = JSON.parseObject(date, StudyRankInfo::class.java)
          // Status "0" counts as success. Any other status toasts msg, if present, and shows the
          // failure page.
          if ("0" == info.status) {
            info.rankmodel
            rankList = info.ranklist
            // 计算总页数
            totalPages = rankList!!.size / pageSize
            // Rounds up: 37 entries give 37 / 15 = 2 with remainder 7, so totalPages becomes 3.
            if (rankList!!.size % pageSize != 0) {
              totalPages++
            }
            if (totalPages > 1) {
              val datainfo= mutableListOf<UserRankModel>()
              // On the first load currentPage is 1, so this copies entries 0 to 14.
              for (i in 0 until currentPage * pageSize){
                datainfo.add(rankList!!.get(i))
              }
              adapter?.setData(datainfo)
            }else{
              adapter?.setData(rankList)
            }
            // A ranking with no rows shows the empty page (state 2) instead of a blank list.
            if (adapter?.itemCount == 0) {
              view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
            }else {
              view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
            }
          } else {
            info.msg?.let { ToastUtil.show(it) }
            view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(1)
          }
        }

      }

      override fun onFailure(error: String?) {
        view?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(1)
      }
    })
  }
  /**
   * 更多列表数据
   */
  private fun loadMoreItems() {
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.prepareLoading()
    // prepareLoading runs at once, and the append plus loadMoreComplete run 400 ms later on the
    // main looper.
    handler?.postDelayed({
      // 结束刷新
      view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
      // 加载更多数据并更新适配器
      if (currentPage < totalPages) {
        // With 37 entries and totalPages 3, currentPage 2 appends entries 15 to 29.
        val startIndex = (currentPage-1) * pageSize // 从集合中获取下一页的数据
        val endIndex = currentPage * pageSize
        val otherList = mutableListOf<UserRankModel>()
        for (i in startIndex..endIndex - 1) {
          otherList.add(rankList!![i])
        }
        adapter?.addData(otherList) // 使用自定义的addItems方法添加元素
      } else if (currentPage == totalPages) {
        val startIndex = (currentPage-1) * pageSize
        // The last page takes whatever remains. For 37 entries, page 3 appends entries 30 to 36.
        val endIndex = rankList!!.size
        val otherList = mutableListOf<UserRankModel>()
        for (i in startIndex..endIndex - 1) {
          otherList.add(rankList!![i])
        }
        adapter?.addData(otherList)   // 使用自定义的addItems方法添加元素
      } else {
        // When currentPage has gone past totalPages (page 4 in the 37-entry case), load-more is
        // marked finished.
        view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore(true)
      }
    }, 400)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_studyrank, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops any pending delayed append so it cannot touch the list after the fragment is
    // destroyed.
    if (handler !=null){
      handler!!.removeCallbacksAndMessages(null)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    initView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
