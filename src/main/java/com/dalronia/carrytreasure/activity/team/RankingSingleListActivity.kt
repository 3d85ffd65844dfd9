/*
 * Shows one ranking list. onCreate builds the views, then request posts the "livenew-72" action
 * with the user and rank ids. On status "0" the parsed LIVENEW72 goes to bindRanking, which fills
 * the header and adapter and picks the empty or content state. A scroll listener turns the
 * header's offset into a distance, and updateTitleAlpha maps that distance onto the title bar's
 * colours and icons.
 */
package com.dalronia.carrytreasure.activity.team

import android.annotation.TargetApi
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.adapter.team.RankingSingleListAdapter
import com.dalronia.carrytreasure.bean.team.LIVENEW72
import com.dalronia.carrytreasure.bean.team.RankingInfo
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import kotlinx.android.synthetic.main.activity_ranking_single_list.*

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/**
 * 榜单
 */
class RankingSingleListActivity:BaseActivity(), View.OnClickListener {

    /**
     * Last parsed reply; the rule button reads its ruleh5 link, so that button does nothing until
     * a request succeeds with a non-empty link.
     */
    var livenew72: LIVENEW72?  =null
    var adapter:RankingSingleListAdapter? = null
    //头部
    var header_view:View? = null
    //滑动距离
    var mScrollY = 0
    var header_img: ImageView? = null
    var item_time: TextView? = null
    var rankid: String? = ""
    /**
     * Holds the course list of the single famous entry last bound; each bind replaces it rather
     * than appending.
     */
    var list: MutableList<RankingInfo> = mutableListOf()
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return

        when(v?.id){
            R.id.btn_back -> { //返回
                finish()
            }
            R.id.direct_home_top_right -> {//规则
                // The rule page opens only for a non-empty ruleh5, which is passed to
                // BBWebActivity as the "url" extra.
                if(!(livenew72?.ruleh5).isNullOrEmpty()){
                    AnkoInternals.internalStartActivity(this, BBWebActivity::class.java,
                            arrayOf("url" to livenew72?.ruleh5)
                    )
                }
            }
            // A tap on the state view re-runs the whole request, which puts it back into the
            // loading state.
            R.id.multiStateView ->{
                request()
            }
        }
    }

    /**
     * Three bands. From 250 up, the bar is opaque white with a solid title. From 125 to 249, the
     * background is opaque and the title alpha is (scrollY - 125) * 2, so 200 gives 150. Below
     * 125, the background alpha is scrollY * 2, so 60 gives 120, the title is invisible and the
     * divider is hidden. The top band leaves the divider as the previous call set it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun updateTitleAlpha(scrollY: Int) {
        if (scrollY >= 250) {
            top_title.setTextColor(Color.argb(255, 69, 69, 69))
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
        } else if(scrollY>=125){
            var alpha2 = ((scrollY - 125)) * 2
            head_layout.setBackgroundColor(Color.argb(255, 255, 255, 255))
            top_title.setTextColor(Color.argb(alpha2, 69, 69, 69))
            top_line.visibility = View.VISIBLE
        } else {
            var alpha = scrollY * 2
            head_layout.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
            top_title.setTextColor(Color.argb(0, 69, 69, 69))
            top_line.visibility = View.GONE
        }
        if(scrollY>=125){
            direct_home_top_right.setImageResource(R.mipmap.xinxi2_zhibo)
            btn_back.setImageResource(R.mipmap.all_back)
        } else {
            direct_home_top_right.setImageResource(R.mipmap.xinxi_zhibo)
            btn_back.setImageResource(R.mipmap.all_back_white)
        }
    }

    /**
     * 显示榜单
     */
    fun bindRanking(livenew72: LIVENEW72?){
        if(livenew72 != null){
            //标题
            top_title?.text = livenew72?.rankname
            //背景
            ImageLoader.loadImage(livenew72?.ranktopimg, R.color.color_f7f7f7, header_img)
            item_time?.text = "最近更新：${livenew72.updatetime}"

            val famouslistLm = livenew72.famouslist
            // The adapter changes only when famouslist has exactly one entry with a course list;
            // any other shape keeps the previous rows.
            if(famouslistLm!=null && famouslistLm.size==1 && famouslistLm[0]?.courselist != null){
                list = famouslistLm[0]?.courselist!!
                if (list.size==0){
                    adapter?.clearItems()
                } else {
                    adapter?.setData(list)
                }
            }
        }
        // This check runs on every call, so a reply with no rows ends in the empty state even
        // though request set content first.
        if(adapter?.itemCount==0){
            multiStateView.viewState = MultiStateView.VIEW_STATE_EMPTY
        } else {
            multiStateView.viewState = MultiStateView.VIEW_STATE_CONTENT
        }

    }

    fun initView() {
        rankid = intent?.getStringExtra("rankid")
        setContentView(R.layout.activity_ranking_single_list)

        // The header is inflated detached and added to the list as a header item, so it scrolls
        // with the rows; header_img and item_time live inside it, not in the activity layout.
        header_view = View.inflate(this, R.layout.ranking_single_list_header_layout, null)
        header_img = header_view?.findViewById(R.id.top_scale_img)
        item_time = header_view?.findViewById(R.id.item_time)
        //获取屏幕宽度
        var mScreenWidth = DensityUtil.getScreenWidth(this)
        //设置头布局高度
        var headerHeight = (mScreenWidth  * 8) / 15

        //初始化列表
        var xRecycleview = findViewById<XRecyclerView>(R.id.recycleview)
        xRecycleview?.addHeaderView(header_view)

        ViewUtils.setRetryListener(multiStateView,this)

        xRecycleview?.setPullRefreshEnabled(false)
        xRecycleview?.setLoadingMoreEnabled(false)

        adapter = RankingSingleListAdapter(this,R.layout.item_ranking_single_list_layout)
        xRecycleview?.layoutManager = LinearLayoutManager(this)
        xRecycleview?.adapter = adapter

        xRecycleview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The header's top goes negative as it scrolls up, so negating it gives the
                // distance scrolled; anything from 255 up is passed as 255, which already lies in
                // the top band.
                mScrollY = -header_view!!.top
                if (mScrollY < 255) {
                    updateTitleAlpha(mScrollY)
                } else
                    updateTitleAlpha(255)
            }
        })

        direct_home_top_right?.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run first: request and bindRanking use the views, header and adapter it
        // creates, and request sends the rankid it reads.
        initView()
        request()
    }

    fun request(){
        multiStateView?.viewState = MultiStateView.VIEW_STATE_LOADING
        val map = JSONObject()
        map.put("userid", userid)
        map.put("rankid", rankid)
        HttpRequest.postSignedAction("livenew-72", this, map.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // Content is set before parsing; a null parse or a non-zero status leaves content
                // showing with the old rows.
                multiStateView?.viewState = MultiStateView.VIEW_STATE_CONTENT
                if (!StringUtils.isEmptyOrNull(s)) {
                    livenew72 = JsonParser.fromJson(s, LIVENEW72::class.java)
                    if(livenew72!=null){
                        if ("0" == livenew72?.status) {
                            bindRanking(livenew72)
                        } else {
                            // String concatenation turns a null msg into the text "null".
                            ToastUtils.showToast("" + livenew72?.msg)
                        }
                    }

                } else {
                    ToastUtils.showToast("数据返回为空哦~")
                }
            }

            override fun onFailure(e: String?) {
                // The error text is shown as given, and a null error shows as "null".
                multiStateView?.viewState = MultiStateView.VIEW_STATE_ERROR
                ToastUtils.showToast("" + e)
            }
        })
    }
}
