/*
 * Shows a wallet money-detail screen: a summary header and a paged list, each fetched from an
 * endpoint chosen by the "pagetype" intent extra. onCreate copies the intent extras into fields,
 * picks the detail and list endpoints, inflates the header and binds its views, then calls
 * loadHeader and loadList. The header callback writes into those bound views, so binding must
 * happen first. Both requests send the same four parameters. The header response is laid out in
 * one of three ways: the extension page, a waiting-settlement page ("iswaittype" is "Y"), or the
 * default earnings summary.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.wallet.ProfitDetailAdapter
import com.dalronia.carrytreasure.bean.wallet.MoneyDetailInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW12
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.DataCallback
import unnamed.DensityUtil
import unnamed.HttpRequest
import unnamed.JsonParser
import unnamed.StringUtils

class MoneyDetailActivity : BaseListActivity() {
    /**
     * Shown only in the default header layout, and only when allmoney is non-empty.
     */
    private var totalMoneyView: TextView? = null
    /**
     * First summary row. Hidden in the extension and waiting layouts; in the default layout it is
     * shown only when buynum is non-empty.
     */
    var header_layout_1: LinearLayout? = null
    var headerLeftView: TextView? = null
    var headerRightView: TextView? = null
    /**
     * Second summary row. All three layouts reuse it and put their own labels into headerLeftView2
     * and headerRightView2.
     */
    var header_layout_2: LinearLayout? = null
    var headerLeftView2: TextView? = null
    var headerRightView2: TextView? = null
    /**
     * Multi-line note under the summary rows, built from showlist. It is hidden whenever its text
     * ends up empty.
     */
    var headerTipView:TextView? = null
    var adapter: ProfitDetailAdapter? = null
    /**
     * Last parsed header response. It stays null until loadHeader succeeds, and an empty body or a
     * failure leaves it as it was.
     */
    var headerInfo: LIVENEW12? = null
    /**
     * Compared against "Y" to pick the waiting-settlement wording, and sent as the iswait
     * parameter. onCreate replaces the "" default with the intent extra, which may be null.
     */
    var isWaitType: String? = ""
    var requestType: String? = "" //请求接口传递的值
    var courseid: String? = "" //课程Id
    /**
     * Only "extension" changes behavior: it selects the endpoints, list background and header
     * layout, and it is also passed to the adapter.
     */
    var pageType: String? = ""
    /**
     * Set in onCreate from pageType. loadHeader posts to detailApi and loadList posts to listApi.
     */
    private var detailApi: String? = ""
    private var listApi: String? = ""
    private fun loadHeader() {
        // These are the same parameters loadList sends, so the header totals and the list rows are
        // requested under the same filter.
        val subparmes = JSONObject()
        subparmes.put("userid", userid)
        subparmes.put("iswait", isWaitType)
        subparmes.put("courseid", courseid)
        subparmes.put("type", requestType)
        HttpRequest.postSignedAction(detailApi, this, subparmes.toString(), object :
            DataCallback {
            override fun onSuccess(data: String?) {
                // An empty body returns early, leaving headerInfo and every header view unchanged.
                if (StringUtils.isEmpty(data)) return
                headerInfo = JsonParser.fromJson<LIVENEW12>(data, LIVENEW12::class.java)
                if ("extension" == pageType){
                    header_layout_1?.visibility = View.GONE
                    // Edits row 2's existing params object in place to give it a 10dp top gap,
                    // since row 1 above it is hidden.
                    val layoutParams = header_layout_2?.layoutParams as LinearLayout.LayoutParams
                    layoutParams.topMargin = DensityUtil.dp2px(this@MoneyDetailActivity,10f)
                    var text = ""
                    val showlist: List<Any?>? = headerInfo?.showlist
                    if (showlist != null && showlist.isNotEmpty()) {
                        // Joins the entries with newlines and no trailing one. For example,
                        // ["a","b"] gives "a\nb", and a null or empty list leaves text as "".
                        for (i in showlist.indices) {
                            text += if (i != showlist.size - 1) {
                                showlist[i].toString() + "\n"
                            } else {
                                showlist[i].toString()
                            }
                        }
                    }
                    headerLeftView2?.text = "推广单数：" + headerInfo?.allnum + "单"
                    // On a waiting extension page, the right cell shows the pending amount and the
                    // settlement note is added after a blank line. Otherwise it shows total
                    // earnings and the tip holds only the showlist text.
                    if ("Y" == isWaitType){
                        headerRightView2?.text = "待结算金额：" + StringUtils.formatMoney(headerInfo?.allmoney)
                        text = if (!StringUtils.isEmpty(text)){
                            "$text\n\n${resources.getString(R.string.wallet_daijiesuan)}"
                        } else{
                            resources.getString(R.string.wallet_daijiesuan)
                        }
                    } else{
                        headerRightView2?.text = "总收益：" + StringUtils.formatMoney(headerInfo?.allmoney)
                    }
                    // The tip is hidden only when neither showlist nor the settlement note
                    // contributed any text.
                    if (!StringUtils.isEmpty(text)){
                        headerTipView?.visibility = View.VISIBLE
                        headerTipView?.text = text
                    } else{
                        headerTipView?.visibility = View.GONE
                    }
                } else if ("Y" == isWaitType){
                    header_layout_1?.visibility = View.GONE
                    val layoutParams = header_layout_2?.layoutParams as LinearLayout.LayoutParams
                    layoutParams.topMargin = DensityUtil.dp2px(this@MoneyDetailActivity,10f)
                    headerLeftView2?.text = "购买人数：" + headerInfo?.allnum
                    headerRightView2?.text = "待结算金额：" + StringUtils.formatMoney(headerInfo?.allmoney)
                    var text:String
                    text = ""
                    val showlist: List<Any?>? = headerInfo?.showlist
                    if (showlist != null && showlist.isNotEmpty()) {
                        for (i in showlist.indices) {
                            text += if (i != showlist.size - 1) {
                                showlist[i].toString() + "\n"
                            } else {
                                showlist[i].toString()
                            }
                        }
                    }
                    // The note is placed after a blank line when showlist produced text, and
                    // stands alone otherwise.
                    text = if (!StringUtils.isEmpty(text)){
                        "$text\n\n${resources.getString(R.string.wallet_daijiesuan)}"
                    } else{
                        resources.getString(R.string.wallet_daijiesuan)
                    }
                    if (!StringUtils.isEmpty(text)){
                        headerTipView?.visibility = View.VISIBLE
                        headerTipView?.text = text
                    } else{
                        headerTipView?.visibility = View.GONE
                    }
                } else{
                    // Default layout, where the margins depend on which lines are visible. With
                    // allmoney and shangnum both empty, row 1 gets a 10dp top and a 13dp bottom
                    // margin; with both present, both margins are 0.
                    var paddingtop = 0
                    var paddingbottom = 0
                    if (!StringUtils.isEmpty(headerInfo?.allmoney)) {
                        paddingtop = 0
                        totalMoneyView?.visibility = View.VISIBLE
                        totalMoneyView?.text =
                            "累计收益：" + StringUtils.formatMoney(headerInfo?.allmoney)
                    } else {
                        // With no total line above it, row 1 needs its own gap from the top of the
                        // header.
                        paddingtop = DensityUtil.dp2px(this@MoneyDetailActivity, 10f)
                        totalMoneyView?.visibility = View.GONE
                    }
                    // Row 1 shows buyer count and course earnings only when buynum is present.
                    if (!StringUtils.isEmpty(headerInfo?.buynum)) {
                        header_layout_1?.visibility = View.VISIBLE
                        headerLeftView?.text = "购买人数：" + headerInfo?.buynum
                        headerRightView?.text =
                            "课程收益：" + StringUtils.formatMoney(headerInfo?.buymoney)
                    } else {
                        header_layout_1?.visibility = View.GONE
                    }
                    // Row 2 shows the same pairing for shangnum and shangmoney.
                    if (!StringUtils.isEmpty(headerInfo?.shangnum)) {
                        header_layout_2?.visibility = View.VISIBLE
                        headerLeftView2?.text = "赞赏人数：" + headerInfo?.shangnum
                        headerRightView2?.text =
                            "赞赏收益：" + StringUtils.formatMoney(headerInfo?.shangmoney)
                    } else {
                        header_layout_2?.visibility = View.GONE
                        // When row 2 is hidden, the bottom spacing moves onto row 1 so the header
                        // keeps its space below the last row.
                        paddingbottom = DensityUtil.dp2px(this@MoneyDetailActivity, 13f)
                    }
                    // The margins are applied to row 1's params even when row 1 itself is GONE.
                    val layoutParams = header_layout_1?.layoutParams as LinearLayout.LayoutParams
                    layoutParams.topMargin = paddingtop
                    layoutParams.bottomMargin = paddingbottom
                }
            }
            // Failures are ignored, so the header keeps its previous text and visibility.
            override fun onFailure(data: String?) {}
        })
    }
    private fun loadList(){
        val subparmes = JSONObject()
        subparmes.put("userid", userid)
        subparmes.put("iswait", isWaitType)
        subparmes.put("courseid", courseid)
        subparmes.put("type", requestType)
        // handleRequest reports which page was loaded; page 0 is the first page.
        handleRequest(listApi, subparmes, object : BaseListActivity.DataCallBack {
            override fun onSuccess(data: String?, page: Int) {
                val moneyDetailInfo = JsonParser.fromJson<MoneyDetailInfo>(data, MoneyDetailInfo::class.java)
                val userlist = moneyDetailInfo?.userlist
                // A null or empty list on the first page shows the empty state; on later pages it
                // only calls setNoMore(true) on the list view.
                if (userlist != null && userlist.size != 0) {
                    // Page 0 replaces the adapter contents so a reload does not duplicate rows,
                    // while later pages append.
                    if (page == 0) {
                        adapter?.setData(userlist)
                    } else {
                        adapter?.addItems(userlist)
                    }
                } else {
                    if (page == 0){
                        // empty state
                        findViewById<MultiStateView>(R.id.multiStateView).setViewState(2)
                    } else{
                        val recycleview = findViewById<XRecyclerView>(R.id.recycleview)
                        recycleview?.setNoMore(true)
                    }
                }
            }
        })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init and setLayoutManager run before any list view is touched below.
        init()
        setLayoutManager()
        val title = intent?.getStringExtra("title")
        setItTitle(title!!)
        // Long titles are shortened in the middle rather than at the end.
        findViewById<TextView>(R.id.title_tv)?.ellipsize= TextUtils.TruncateAt.MIDDLE
        // These fields are read by both requests, and any missing extra becomes null.
        isWaitType = intent?.getStringExtra("iswaittype")
        courseid = intent?.getStringExtra("courseid")
        requestType = intent?.getStringExtra("requesttype")
        pageType = intent?.getStringExtra("pagetype")
        // Extension pages use the 120/121 endpoint pair with the color_f5f5f5 list background.
        // Every other page uses 118/119 on white.
        if ("extension" == pageType){
            detailApi = "livenew-120"
            listApi = "livenew-121"
            findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(
                this,
                R.color.color_f5f5f5
            ))
        } else{
            detailApi = "livenew-118"
            listApi = "livenew-119"
            findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(ContextCompat.getColor(
                this,
                com.dalronia.saleshelper.R.color.white
            ))
        }
        // The header is inflated without a parent, so its root's XML layout params are not
        // applied. The explicit MATCH_PARENT/WRAP_CONTENT params below set its size instead.
        val header: View =
            LayoutInflater.from(this).inflate(R.layout.layout_wallet_detail_header, null)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        header.layoutParams = layoutParams
        // Every header view is bound here, before loadHeader, because its callback writes straight
        // into them.
        totalMoneyView =header.findViewById(R.id.tv_total_money)
        header_layout_1 = header.findViewById(R.id.header_layout_1)
        headerLeftView = header.findViewById(R.id.header_left_tv)
        headerRightView = header.findViewById(R.id.header_right_tv)
        header_layout_2 = header.findViewById(R.id.header_layout_2)
        headerLeftView2 = header.findViewById(R.id.header_left_tv2)
        headerRightView2 = header.findViewById(R.id.header_right_tv2)
        headerTipView = header.findViewById(R.id.header_tip)
        // The adapter also receives pageType.
        adapter = ProfitDetailAdapter(this@MoneyDetailActivity, pageType)
        findViewById<XRecyclerView>(R.id.recycleview)?.setAdapter(adapter)
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(header)
        // The header and list requests run independently, so their responses may arrive in either
        // order.
        loadHeader()
        // loading state
        findViewById<MultiStateView>(R.id.multiStateView).setViewState(3)
        loadList()
    }
}
