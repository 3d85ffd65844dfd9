package com.dalronia.carrytreasure.activity.prod

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.prod.PrdsDetailAdapter
import com.dalronia.carrytreasure.bean.AddLists
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.ParamChange
import com.dalronia.carrytreasure.bean.ParamConditionBean
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_prdsdetailnew.*
import org.feezu.liuli.timeselector.TimeSelector
import unnamed.EventBus
import unnamed.ListAdapter2
import unnamed.DateUtil
import unnamed.DensityUtils
import unnamed.NetworkUtil
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil

class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.PlayProgressListener {
    private var prodsDetials: MutableList<SprdsDetail>? = null
    var changelist: MutableList<ParamChange>? = null
    var addition: MutableList<PrdsAdditionRequest>? = null
    var cachelist: MutableList<CachePrdsList>? = null
    var colprds: MutableList<AddLists>? = null
    var conditionBeanList: MutableList<ParamConditionBean>? = null
    var choose_cust: LinearLayout? = null
    var cust_name: TextView? = null
    var fvskey: String? = null
    var custid: String? = null
    var custname: String? = null
    var entry: String? = null
    var complogo: String? = null
    var baodianStr: String? = null
    var hasoption: String? = null

    var dataSize: Int? = null
    private var sizeChange = false
    var fromChoose = false
    private var adapter: PrdsDetailAdapter? = null
    //选择器
    private var timeSelector: TimeSelector? = null
    var baodianShare: MutableList<String>? = null
    //头部footer处理
    var headerView: View? = null
    var firstCal = false
    var cust_layout: LinearLayout? = null
    var calculate_age: TextView? = null
    var agename: TextView? = null
    var getPosition = 0
    var complist: MutableList<String>? = null
    var currentYear: Int? = null
    var changeAge = false
    var agevalue: String? = null
    var birthday_img: ImageView? = null
    var changed = false
    var footerView: View? = null
    private var isEditable = false
    var dialog: Dialog? = null
    var dskj_layout: RelativeLayout? = null
    var dskj_listview: MyListView? = null
    var dskjAdapter: ListAdapter2? = null
    var h5pk_prod: String? = null
    var planId: String? = null
    var pageid: String? = null
    var toNext: String? = null
    var btn_money_line: TextView? = null
    var btn_money: RelativeLayout? = null
    var btn_man_txt: TextView? = null
    var btn_woman_txt: TextView? = null
    var img_clause: ImageView? = null
    var dskj_top_layout: RelativeLayout? = null
    var img_profit: ImageView? = null
    var img_rule: ImageView? = null
    var comp_prod: LinearLayout? = null
    var firstToPro: String? = null
    var firstToXq: String? = null
    var compkey: String? = null
    var prodtags: String? = null
    var ishot: String? = null
    var isnew: String? = null
    var istingshou: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_prdsdetailnew)
        // A deep link opened with ACTION_VIEW may carry pk_prod in its query; without one,
        // h5pk_prod stays null.
        if (intent != null && Intent.ACTION_VIEW == intent.action && !StringUtils.isBlank(intent.dataString)) {
            val uri: Uri? = Uri.parse(intent.dataString)
            if (uri != null) {
                h5pk_prod = uri.getQueryParameter("pk_prod")
            }
        }
        // A missing extra leaves planId and toNext as empty strings, not null.
        planId = if (intent.hasExtra("planid")) intent.getStringExtra("planid") else ""
        toNext = if (intent.hasExtra("toNext")) intent.getStringExtra("toNext") else ""
        //注册订阅者
        EventBus.getDefault().register(this)
        recyclerView.setRefreshing(false)
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)
        // Scrolling is enabled here, with refresh and load-more switched off, before initParam
        // runs.
        scrollForbidden(true)
        recyclerView.refreshComplete()
        initParam()
    }

    override fun onDestroy() {
        super.onDestroy()
        //反注册
        EventBus.getDefault().unregister(this)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads only when isEditable was set before the activity went to the background; without
        // a network the screen closes instead of showing stale data.
        if (isEditable) {
            // The user id is read again, as it may have changed while the activity was stopped.
            userid = UserUtil.getUserId(this)
            isEditable = false
            if (NetworkUtil.isNetworkConnected(this)) {
                getData()
            } else {
                ToastUtil.Toast2.show("当前无网络")
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        userid = UserUtil.getUserId(this)
    }

     /**
     *
     *刷新重要信息
     */
    fun refreshUI(prodkey: String, parentprodkey: String) {
        // Set only when an "A" or "M" part is the one removed; it triggers a second pass that also
        // removes every entry whose parentprodkey equals that part's prodkey.
        var 是否有子部件已添加 = false
        var 已添加的子部件key: String = ""
        // Throws if prodsDetials is null; callers must load the detail list first.
        for (sd in prodsDetials!!) {
            // "A" and "M" entries match on prodkey alone; other entries must match both prodkey
            // and parentprodkey, ignoring case.
            if ("A".equals(sd.classtype, true) || "M".equals(sd.classtype, true)) {
                已添加的子部件key = sd.prodkey
                if (prodkey == 已添加的子部件key) {
                    //选中了当前的双整部件，需要将当前部件删除
                    submitPageSelection(sd.pageid)
                    val index = prodsDetials?.indexOf(sd)
                    prodsDetials?.removeAt(index!!)
                    是否有子部件已添加 = true
                    break
                }
            } else if (prodkey.equals(sd.prodkey, true)
                && parentprodkey.equals(sd.parentprodkey, true)) {
                submitPageSelection(sd.pageid)
                val index = prodsDetials?.indexOf(sd)
                prodsDetials?.removeAt(index!!)
                break
            }
        }
        if (是否有子部件已添加) {
            //如何去除选择的双子部件选项的子部件
            var size = prodsDetials?.size
            var index = 0
            // Walks the list by index because items are removed mid-loop; on each removal the
            // index steps back one and size drops one, so the element that slides into the freed
            // slot is still checked. For example, removing index 2 from five items makes index 2
            // again and size 4.
            while (index < size!!) {
                val sd = prodsDetials?.get(index)
                if (!StringUtils.isBlank(已添加的子部件key)
                    && 已添加的子部件key == sd?.parentprodkey) {
                    submitPageSelection(sd!!.pageid)
                    val removeIndex = prodsDetials?.indexOf(sd)
                    prodsDetials?.removeAt(removeIndex!!)
                    index--
                    size = size!! - 1
                }
                index++
            }
        }
        // sizeChange records whether the list length now differs from dataSize; when dataSize is
        // null this is always true.
        sizeChange = prodsDetials?.size != dataSize
        changed = true
        initActivityUI()
    }

    /**
     *
     *播放产品音频
     */
    fun playProdAudio(position: Int, sd: SprdsDetail) {
        // Audio ids carry a "prodkey:" prefix; the progress callbacks below strip it again before
        // handing the id to the adapter.
        val id = "prodkey:${sd.prodkey}"
        // A second tap on the same product toggles between pause and play; only a product that is
        // neither playing nor paused gets its audio set up from scratch.
        when {
            PlayService.Companion.isPlaying(id) -> PlayService.Companion.pause()   //暂停
            PlayService.Companion.isPaused(id) -> PlayService.Companion.play()  //播放
            else -> playAudio(position, sd)   //解析设置播放
        }
    }

    fun scrollForbidden(type: Boolean) {
        // A new layout manager is installed on each call; vertical scrolling is allowed only when
        // type is true and the base manager also allows it.
        recyclerView.setLayoutManager(object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return type && super.canScrollVertically()
            }
        })
    }

    private var sex: String? = null
    var ageRange: String? = null

    fun setAgeAndSexvalue(ageRanges: String, sd: SprdsDetail) {
        //设置年龄范围
        calculate_age?.hint = ageRanges
        // The picker covers 1900-1-1 up to the end of currentYear; the chosen date is stored per
        // product and turned into an age before being applied as the "年龄" parameter.
        timeSelector =
            TimeSelector(this, TimeSelector.ResultHandler {
                // Parse failures are swallowed, so a bad date leaves the current age unchanged.
                try {
                    UserUtil.putString("prodkey:$prodkey", it)
                    val age = DateUtil.getAge(DateUtil.parseDate(it))
                    setParamSelection("年龄", null, "" + age)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, "1900-1-1 00:00", "$currentYear-12-31 59:59", {})
        timeSelector?.setMode(TimeSelector.MODE.YMD)

        timeSelector?.setIsLoop(true)
        //设置选择框默认值
        if (sd.getParam("a") != null) {
            calculate_age?.tag = sd.getParam("a")
            if (changeAge) {
                calculate_age?.text = agevalue
            }
        } else {
            if (changeAge) {
                calculate_age?.text = agevalue
            }
        }
        //设置性别
        pageid = sd.pageid
        if (sd.hasParam("s") != null) {
            sex = sd.getParam("s")!!.paramvalue
            val s: String = sd.getParam("s")!!.paramrange
            // A sex range without a comma allows a single value: "1" shows only the male button,
            // and any other value shows only the female one.
            if (!s.contains(",")) {
                if ("1" == sd.getParam("s")!!.paramrange) {
                    // The unused button is INVISIBLE when male is the only option, but GONE when
                    // female is.
                    btn_man_txt?.visibility = View.VISIBLE
                    btn_woman_txt?.visibility = View.INVISIBLE
                } else {
                    btn_man_txt?.visibility = View.GONE
                    btn_woman_txt?.visibility = View.VISIBLE
                }
            }
        }
        //性别状态图片的切换(1为男)
        if ("1" == sex) {
            var drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_sel)
            // setCompoundDrawables needs explicit bounds, so each drawable is sized to its
            // intrinsic minimum before use.
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btn_man_txt?.setCompoundDrawables(drawable, null, null, null)//只放左边
            btn_man_txt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
            drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_nor)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btn_woman_txt?.setCompoundDrawables(drawable, null, null, null)//只放左边

            btn_woman_txt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
        } else {
            var drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_sel)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btn_woman_txt?.setCompoundDrawables(drawable, null, null, null)//只放左边

            btn_woman_txt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
            drawable = ContextCompat.getDrawable(this, R.drawable.product_sex_nor)
            drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            btn_man_txt?.setCompoundDrawables(drawable, null, null, null)//只放左边
            btn_man_txt?.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7f))
        }


        compkey = sd.compkey
        prodtags = sd.prodtags

        ishot = sd.ishot
        isnew = sd.isnew
        //是否可听
        istingshou = sd.istingshou

    }


    override fun setCurTimeString(id: String, position: Int, curTimeString: String) {
        // Progress callbacks can arrive before the adapter exists; they are dropped until then.
        if (adapter == null) {
            return
        }
        val idnew = if (!StringUtils.isBlank(id)) {
            id.replace("prodkey:", "")
        } else {
            ""
        }
        adapter?.updateCurrTime(idnew, curTimeString)
    }

    override fun setDurationTime(id: String, position: Int, durationTime: Long) {
        if (adapter == null) {
            return
        }
        // A zero or negative duration is ignored, so the maximum is never set to an unknown
        // length.
        if (durationTime > 0) {
            val idnew = if (!StringUtils.isBlank(id)) {
                id.replace("prodkey:", "")
            } else {
                ""
            }
            // The duration is cut to Int; values above Int.MAX_VALUE would wrap around.
            adapter?.updateMax(idnew, durationTime.toInt())
        }
    }

    override fun setCurPositionTime(id: String, position: Int, curPositionTime: Long, curTime: Int) {
        if (adapter == null) {
            return
        }
        val idnew = if (!StringUtils.isBlank(id)) {
            id.replace("prodkey:", "")
        } else {
            ""
        }
        adapter?.updatePlayProgress(idnew, (curPositionTime).toInt())
    }

    override fun setBufferedPositionTime(id: String, position: Int, bufferedPosition: Long) {
        if (adapter == null) {
            return
        }
        val idnew = if (!StringUtils.isBlank(id)) {
            id.replace("prodkey:", "")
        } else {
            ""
        }
        adapter?.updateSecondProgress(idnew, bufferedPosition.toInt())
    }
}
