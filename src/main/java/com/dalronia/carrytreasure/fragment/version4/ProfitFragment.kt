/*
 * Shows a paged list of profit records for the current user, fetched through the "livenew-145"
 * request with a type and an optional date range as filters. initViews sets up the XRecyclerView
 * and MyCompanyAdapter and makes the first request. Each load-more raises pageNum and calls
 * initData again, which replaces the adapter rows on page 0 and appends them on later pages.
 * pageNum is the state shared by the load-more listener, the response callback, the error retry
 * and applyFilter, and the last two reset it to 0. An empty or failed first page swaps the list
 * container for a placeholder with an image and text, and the error placeholder retries from page
 * 0.
 */
package com.dalronia.carrytreasure.fragment.version4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.adapter.version4.MyCompanyAdapter
import com.dalronia.carrytreasure.bean.version4.Qar43Info
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.UserUtil

class ProfitFragment : Fragment() {
  /**
   * Zero-based page number sent as pagenum. Load-more raises it, a failed later page lowers it
   * again, and applyFilter and the error retry reset it to 0.
   */
  private var pageNum = 0
  private var type: String = "0"
  private var dateRange: String = ""
  private var info: Qar43Info? = null
  private var userId: String = ""
  private var adapter: MyCompanyAdapter? = null

  private fun initData() {
    val sendmessage = JSONObject()
    sendmessage.put("userid", userId)
    sendmessage.put("type", type)
    if (!StringUtils.isEmpty(dateRange)) {
      // Expects the form start至end and sends the two halves as starttime and endtime. With no
      // range, both times go out as empty strings.
      val rangenew = dateRange.split("至")
      val starttime = rangenew[0]
      val endtime = rangenew[1]
      sendmessage.put("starttime", starttime)
      sendmessage.put("endtime", endtime)
    } else {
      sendmessage.put("starttime", "")
      sendmessage.put("endtime", "")
    }
    sendmessage.put("pagenum", pageNum)
    HttpRequest.request("livenew-145", activity, sendmessage.toString(), object : ResponseCallback {
      override fun onSuccess(date: String?) {
        // Ends the load-more spinner before any branch, so it stops whether the page had rows, was
        // empty or could not be read.
        view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
        if (!StringUtils.isEmpty(date)) {
          info = JSON.parseObject(date, Qar43Info::class.java)
          val list = info?.showlist
          if (list!=null&&list.size!=0) {
            // Page 0 replaces the adapter rows and brings the list container back in case a
            // placeholder was showing. Later pages only append.
            if (pageNum == 0) {
              view?.findViewById<View>(R.id.content_layout)?.visibility =View.VISIBLE
              view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =View.GONE
              adapter!!.setData(list)
            }else{
              adapter!!.addItems(list)
            }
          } else {
            if (pageNum == 0) {
              showEmptyView()
            } else {
              // An empty later page is treated as the end of the list, so load-more is switched
              // off.
              view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setNoMore(true)
            }
          }
        } else {
          showErrorView()
        }
      }

      override fun onFailure(error: String?) {
        view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
        if (pageNum == 0) {
          showErrorView()
        } else {
          // Undoes the increment from onLoadMore, so the next load-more asks for the same page
          // again instead of skipping it.
          pageNum--
        }
      }
    })
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_courselist, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    initViews()
  }

  fun initViews() {
    userId = UserUtil.getUserId(activity)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager = LinearLayoutManager(activity)
    // Must exist before initData runs, because the response callback dereferences it with !!.
    adapter = MyCompanyAdapter(activity!!, "profit")
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreProgressStyle(0)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.initDefaults()
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
    view?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingListener(object : XRecyclerView.LoadingListener {
      override fun onLoadMore() {
        pageNum++
        initData()
      }
    })
    initData()
  }

  fun showEmptyView() {
    view?.findViewById<View>(R.id.content_layout)?.visibility = View.GONE
    view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
    view?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.user_shouru_kong)
    view?.findViewById<TextView>(R.id.null_tv)?.text = "暂无数据"
  }


  fun showErrorView() {
    view?.findViewById<View>(R.id.content_layout)?.visibility = View.GONE
    view?.findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.VISIBLE
    view?.findViewById<ImageView>(R.id.null_img)?.setImageResource(R.drawable.search_product_failed)
    view?.findViewById<TextView>(R.id.null_tv)?.text = ""
    // A retry restarts from page 0, and a non-empty page 0 restores the list container.
    view?.findViewById<RelativeLayout>(R.id.loading_page_fail)?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        pageNum = 0
        initData()
      }
    })
  }

  /**
   * Both arguments must be non-null, and the view must exist because requireView is used. The list
   * is reset before page 0 is fetched again with the new filter.
   */
  fun applyFilter(type: String?, dateRange: String?) {
    this.type = type!!
    this.dateRange = dateRange!!
    pageNum = 0
    requireView().findViewById<XRecyclerView>(R.id.xrecycleview).reset()
    initData()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
