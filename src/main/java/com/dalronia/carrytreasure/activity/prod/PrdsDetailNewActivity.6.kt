package com.dalronia.carrytreasure.activity.prod

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.community.ProductCircleActivity
import com.dalronia.carrytreasure.activity.customer.ChooseCustActivity
import com.dalronia.carrytreasure.activity.version7.NewsActivity
import com.dalronia.carrytreasure.activity.zhanyetools.ZhanyeWebViewActivity
import com.dalronia.carrytreasure.adapter.prod.PrdsDetailAdapter
import com.dalronia.carrytreasure.bean.CachePrdsList
import com.dalronia.carrytreasure.bean.Community.Qprod
import com.dalronia.carrytreasure.bean.Params
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.bean.Tool
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.feezu.liuli.timeselector.TimeSelector
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.ActivityUtil
import unnamed.CloseEvent
import unnamed.DialogHelper
import unnamed.KeyboardUtils
import unnamed.LoadStateEvent
import unnamed.MessageEvent
import unnamed.NetworkUtil
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UserUtil
import unnamed.yc3

class PrdsDetailNewActivity : BaseActivity(),
    View.OnClickListener, PlayService.Callback  {
    var cust_name: TextView? = null
    private var cachePrdsList: List<CachePrdsList>? = null
    private var cacheList: List<CachePrdsList>? = null
    private var prodsDetials: List<SprdsDetail>? = null
    private var isParamsReady: Boolean = false
    private var firstErrorPosition = 0
    private var ageView: TextView? = null
    private var ageLabelView: TextView? = null
    private var cachePrdsList2: List<CachePrdsList>? = null
    private var timeSelector: TimeSelector? = null
    private var flag = 0
    private var baodianShare: List<String>? = null
    private var adapter: PrdsDetailAdapter? = null
    private var isClick: Boolean = false
    private var fromChoose: Boolean = false
    private var ageEntered: Boolean = false
    private var h5pkProd: String? = null
    var pageid: String? = null
    private var compKeyParam: String? = null
    private var accountName: String? = null
    private var isNew: String? = null
    private var prodtags: String? = null
    var istingshou: String? = null
    var prodkey: String? = null
    private var custid: String? = null
    private var productMode: String? = null
    private var sex: String? = null
    private var compKey: String? = null
    private var compName: String? = null
    private var idCard: String? = null
    private var bankCard: String? = null
    private var complogo2: String? = null
    private var prodName: String? = null
    private var option: String? = null
    private var paramName: String? = null
    private var locationPk: String? = null

    // Routes each tapped control to its page, dialog or action.
    override fun onClick(view: View?) {
        // The product summary is rebuilt on every click, before branching, so each destination
        // gets the current field values, including a prodkey that an earlier "noprod" branch may
        // have overwritten.
        val qprod = Qprod()
        qprod.prodkey = prodkey
        qprod.prodishot = accountName
        qprod.prodisnew = isNew
        qprod.prodtype = "0"
        qprod.prodpic = complogo2
        qprod.prodtitle = prodName
        qprod.prodsubtitle = prodtags
        qprod.istingshou = istingshou
        val tool = Tool()
        when (view?.id) {
            R.id.ll_left -> {
                // beforeFinish runs before goBack and finish, so its work happens while the page
                // is still alive.
                beforeFinish()
                ActivityUtil.goBack(this, h5pkProd)
                finish()
            }

            2131296764 -> {
                AnkoInternals.internalStartActivity(this, ErrorActivity::class.java, arrayOf(
                    "prodkey" to prodkey,
                    "prodname" to prodName,
                    "prod" to qprod
                ))
            }

            R.id.btn_song -> {
                // With no products the user is told to add one. One product opens its page
                // directly. Several go to a chooser page titled with the action.
                if (cachePrdsList2 == null || cachePrdsList2!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    if (cachePrdsList2 != null && cachePrdsList2!!.size == 1) {
                        // Without a preset product, the single added product becomes the current one
                        if ("noprod" == productMode) {
                            // In "noprod" mode the first added product replaces prodkey and
                            // pageid. This persists after the click, so later actions use that
                            // product.
                            prodkey = cachePrdsList2?.get(0)?.getProdkey()
                            pageid = cachePrdsList2?.get(0)?.getPageid()
                        }
                        AnkoInternals.internalStartActivity(this, ProfitClauseActivity::class.java, arrayOf(
                            "prodkey" to prodkey,
                            "pageid" to pageid,
                            "flag" to flag
                        ))
                    } else {
                        AnkoInternals.internalStartActivity(
                            this, MiddlePageActivity::class.java, arrayOf(
                                "title" to "保险利益",
                                "prodlist" to cachePrdsList2
                            )
                        )
                    }
                }

            }

            R.id.btn_ldtl -> {
                if (cachePrdsList2 == null || cachePrdsList2!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    if (cachePrdsList2 != null && cachePrdsList2!!.size == 1) {
                        if ("noprod" == productMode) {
                            prodkey = cachePrdsList2?.get(0)?.getProdkey()
                        }
                        // prodkey is force-unwrapped, so a null key at this point throws.
                        openClauseText(prodkey!!)
                    } else {
                        AnkoInternals.internalStartActivity(
                            this, MiddlePageActivity::class.java, arrayOf(
                                "title" to "条款全文",
                                "prodlist" to cachePrdsList2
                            )
                        )
                    }
                }
            }

            R.id.btn_tbgz -> {
                if (cachePrdsList2 == null || cachePrdsList2!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    if (cachePrdsList2 != null && cachePrdsList2!!.size == 1) {
                        if ("noprod" == productMode) {
                            prodkey = cachePrdsList2?.get(0)?.getProdkey()
                        }
                        openInsureRules(prodkey!!)
                    } else {
                        AnkoInternals.internalStartActivity(
                            this, MiddlePageActivity::class.java, arrayOf(
                                "title" to "投保规则",
                                "prodlist" to cachePrdsList2
                            )
                        )
                    }
                }
            }

            R.id.btn_money ->{
                tool.toolurl = idCard
                AnkoInternals.internalStartActivity(this, ZhanyeWebViewActivity::class.java, arrayOf(
                    "show" to "no",
                    "tool" to tool)
                )
            }

            2131296780 -> {
                // While isParamsReady is true, the editing controls ignore taps.
                if (isParamsReady) {
                    return
                }
                selectType("1")
            }

            2131296820 -> {
                if (isParamsReady) {
                    return
                }
                selectType("2")
            }

            2131296877 -> {
                if (isParamsReady) {
                    return
                }
                val textView = view as TextView
                var param: Params? = null
                // A view without a Params tag opens the age dialog with a null parameter.
                if (textView.tag != null) {
                    param = textView.tag as Params
                }
                showAlertDialog("年龄", param, textView.text.toString(), "")
            }

            R.id.birthday_img -> if (!isParamsReady) {
                if (timeSelector != null) {
                    timeSelector?.b("选择时间")
                    timeSelector?.b(true)
                    timeSelector?.c()
                    timeSelector?.let {
                        // The last time saved for this product is restored. The fixed string is
                        // used when nothing is stored under "prodkey:" plus the key.
                        val time = UserUtil.getValue("prodkey:" + prodkey, "1987-06-15 00:00") as String
                        it.a(time)
                    }
                }
            }

            R.id.choose_cust -> if (!isParamsReady) {
                // Request code 103 tells this result apart from the product pickers (101 and 102)
                // when it returns.
                AnkoInternals.internalStartActivityForResult(this, ChooseCustActivity::class.java, 103, arrayOf(
                    "custid" to custid)
                )
            }

            R.id.tlq_top_layout -> {
                AnkoInternals.internalStartActivity(this, ProductCircleActivity::class.java, arrayOf(
                    "flag" to 1,
                    "prodkey" to prodkey,
                    "compname" to compName,
                    "compkey" to compKey,
                    "prod" to qprod)
                )
            }

            R.id.xgwz_top_layout -> {
                AnkoInternals.internalStartActivity(this, NewsActivity::class.java, arrayOf())
                // CloseEvent is posted before this page finishes, so other pages that listen for
                // it close too.
                yc3.f().c(CloseEvent("OK"))
                finish()
            }

            R.id.dskj_top_layout -> {
                yc3.f().c(CloseEvent("OK"))
                val event=MessageEvent()
                event.flag="4"
                event.msg="OK"
                // Two events go out in sequence: a CloseEvent, then a MessageEvent with flag "4".
                // Listeners may rely on this order.
                yc3.f().c(event)
                finish()
            }

            R.id.ll_close_all_prod -> {
                if (isParamsReady) {
                    return
                }
                // Each tap flips isClick, and option alternates between "0" and "1", starting with
                // "0" on the first tap.
                if (!isClick) {
                    isClick = true
                    option = "0"
                } else {
                    isClick = false
                    option = "1"
                }

                refreshExpandState()
            }

            R.id.comp_prod -> {
                if ("noprod" == productMode) {
                    // In "noprod" mode the key is cleared before opening the picker, so the picker
                    // does not get a previously chosen product as preset.
                    prodkey = ""
                }
                AnkoInternals.internalStartActivityForResult(this, AddMainProdActivity::class.java, 102, arrayOf(
                    "isAppend" to true,
                    "prodlist" to cachePrdsList2,
                    "age" to ageView?.text?.toString(),
                    "sex" to sex,
                    "prodkey" to prodkey,
                    "size" to cachePrdsList2?.size,
                    "compkey" to compKeyParam,
                    "entry" to productMode
                ))

            }

            R.id.other_prod -> {
                // cacheList is force-unwrapped, so a null list throws here. An empty list sends an
                // empty prodkey.
                val firstProdkey = if (cacheList!!.size > 0) cacheList?.get(0)?.getProdkey() else ""
                AnkoInternals.internalStartActivityForResult(this, NewChooseAddActivity::class.java, 101, arrayOf(
                    "prodkey" to firstProdkey,
                    "prodlist" to cachePrdsList,
                    "mprodlist" to cacheList,
                    "allprodlist" to cachePrdsList2,
                    "size" to cachePrdsList2?.size,
                    "age" to ageView?.text?.toString(),
                    "sex" to sex)
                )
            }

            R.id.cust_name -> {
                val al = DialogHelper.getInstance()
                al.showEditDialog(this@PrdsDetailNewActivity, "客户姓名", cust_name?.text?.toString(), "", 0, 0)
                al.setOnInputListener(object : DialogHelper.OnInputListener {
                    override fun onConfirm(dialog: Dialog?, editText: EditText?) {
                        val custname = editText?.text.toString()
                        val custnamestr = custname.trim()
                        // The 8-character limit is checked after trimming. An empty or blank entry
                        // is accepted and clears the shown name.
                        if (!StringUtils.isEmpty(custnamestr)
                            && custnamestr.length > 8
                        ) {
                            ToastUtil.show("客户姓名最多8个字")
                        } else {
                            cust_name?.text = custnamestr
                            dialog?.dismiss()
                        }

                    }

                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                })

            }

            R.id.btn_zhwx -> {
                tool.toolurl = bankCard
                tool.tooltitle = "产品特色"
                try {
                    if (baodianShare != null && baodianShare!!.size != 0) {
                        // Only entries 0 to 2 are bounds-checked. A share list with fewer than
                        // four entries throws at index 3, which lands in the catch below, so the
                        // page is not opened.
                        tool.sharepic = if (baodianShare!!.size > 0)
                            baodianShare!![0]
                        else
                            ""

                        tool.sharetitle = if (baodianShare!!.size > 1)
                            baodianShare!![1]
                        else
                            ""

                        tool.sharecontent = if (baodianShare!!.size > 2)
                            baodianShare!![2]
                        else
                            ""

                        // A known user id is added to the share link as an extra "&userid="
                        // parameter. Without one, the link is used as stored.
                        tool.setShareurl(
                            if (StringUtils.isEmpty(userid))
                                baodianShare!![3]
                            else
                                baodianShare!![3] + "&userid=" + userid
                        )
                    }
                }catch (e:Exception){
                    // The early return means no web page opens when the share data cannot be read.
                    ToastUtil.show("数据出错")
                    return
                }

                AnkoInternals.internalStartActivity(this, ZhanyeWebViewActivity::class.java, arrayOf(
                    "show" to "yes",
                    "tool" to tool)
                )
            }

            R.id.btn_custom_yyf -> {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // Data is requested only when a network is available. Otherwise the user gets
                    // a toast and nothing is sent.
                    getData()
                } else {
                    ToastUtil.show("当前无网络")
                }
            }

            2131296888 -> {
                // Only a non-null empty list stops here. A null product list goes on to the checks
                // below.
                if (prodsDetials != null && prodsDetials!!.size == 0) {
                    ToastUtil.show("请先添加产品")
                } else {
                    //判断是否填好年龄
                    if (!ageEntered) {
                        ageLabelView?.setTextColor(ContextCompat.getColor(this,R.color.red))
                        findViewById<XRecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0)
                        ToastUtil.show("请填写年龄")

                    } else if(hasEmptyParam()){
                        // The adapter marks the parameter at locationPk as the one to highlight,
                        // and the list scrolls to firstErrorPosition. Both are expected to be set
                        // by hasEmptyParam.
                        adapter?.updateChangeState(locationPk,true)
                        ToastUtil.show("请填写"+paramName)
                        findViewById<XRecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(firstErrorPosition)
                    }
                    else {
                        // The name limit is checked again here because the field can change
                        // outside the dialog. A blank name passes.
                        if ("" != cust_name?.text.toString()&&cust_name?.text.toString().trim { it <= ' ' }.length>8){
                            ToastUtil.show("客户姓名最多8个字")
                            return
                        }
                        // A new customer is created only when none is linked, the customer was not
                        // picked from the chooser, and the typed name is not blank.
                        if (StringUtils.isEmpty(custid) && !fromChoose) {
                            val custName = cust_name?.text.toString().trim { it <= ' ' }
                            if ("" != custName) {
                                addCustomer()
                            }
                        }
                        // The keyboard is hidden before submitting, so it does not cover the
                        // result.
                        KeyboardUtils.hideSoftInput(this@PrdsDetailNewActivity)
                        // The loading event is posted only when a customer id exists.
                        if (custid != null && "" != custid) {
                            yc3.f().c(LoadStateEvent(false, 100))
                        }
                        submit()
                    }


                }
            }
            else ->{

            }
        }
    }


}
