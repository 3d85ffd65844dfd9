package com.dalronia.carrytreasure.activity.prod

import android.view.View
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.Community.QA
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.activity_prds_detail_new.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ParamKeys
import unnamed.PrdsJsonParser
import unnamed.HttpRequest
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil

class PrdsDetailNewActivity : BaseActivity(), View.OnClickListener, PlayService.PlayListener {
    @JvmField
    var flag = 0
    @JvmField
    var planId: String? = ""
    @JvmField
    var groupid: String? = ""
    @JvmField
    var prodKey: String? = ""
    @JvmField
    var fvskey: String? = ""
    @JvmField
    var type: String? = ""

    // Loads the product (or plan) detail and fills the page from the response.
    private fun getData() {
        // Each load starts with only the loading page visible; the failure page and the
        // error-recovery button stay hidden until a response decides which one to show.
        loading_view.visibility = View.GONE
        loading_page.visibility = View.VISIBLE
        loading_page_fail.visibility = View.GONE
        btn_error_recovery.visibility = View.GONE
        val `object` = JSONObject()
        // An empty or null planId means a product request ("prds-01new" with prodkey and fvskey);
        // any other value makes this a plan request ("PLNS-03"). The chosen code is kept in type
        // for later use.
        if (StringUtils.isEmpty(planId)) {
            type = "prds-01new"
            `object`.put("prodkey", prodKey)
            `object`.put("userid", userid)
            `object`.put("fvskey", fvskey)
        } else {
            type = "PLNS-03"
            `object`.put("userid", userid)
            `object`.put("planid", planId)
        }
        HttpRequest.request(type, this, `object`.toString(), object : ResponseCallback {
            override fun onSuccess(data: String) {
                if (!StringUtils.isEmpty(data)) {
                    try {
                        val object4 = JSONObject(data)
                        // Only status "0" fills the page. Status "1" shows the failure page, and
                        // any other status, or none, leaves the loading page up.
                        if (object4.has("status") && "0" == object4.getString("status")) {
                            // complogo, tempid, collected and hasoption are read with getString,
                            // so if any of them is missing a JSONException is thrown, the rest of
                            // the page is never filled and the loading page stays visible.
                            complogo = object4.getString("complogo")
                            tempid = object4.getString("tempid")
                            prodsDetials = PrdsJsonParser.parseProds(data)
                            // parseProds is expected to return non-null here; a null result throws
                            // before dataSize is set.
                            appendProdsDetials(prodsDetials!!, true)
                            dataSize = prodsDetials?.size
                            newcompname = if (object4.has("compname")) object4.getString("compname") else ""
                            newcompkey = if (object4.has("compkey")) object4.getString("compkey") else ""
                            qtitle = if (object4.has("qtitle")) object4.getString("qtitle") else ""
                            // A non-empty mingyaurl shows the money button and hides the profit,
                            // clause and rule images. A missing or empty value shows the reverse
                            // set, so the two sets are never visible together.
                            if (object4.has("mingyaurl")){
                                // The cast assumes a JSON string. A number or null value here
                                // throws ClassCastException, which the JSONException handler does
                                // not catch.
                                mingyaurlStr = object4.get("mingyaurl") as String
                                if (!StringUtils.isEmpty(mingyaurlStr)){
                                    btn_money_line?.visibility=View.VISIBLE
                                    btn_money?.visibility= View.VISIBLE
                                    img_profit?.visibility=View.GONE
                                    img_clause?.visibility=View.GONE
                                    img_rule?.visibility=View.GONE
                                }else{
                                    btn_money_line?.visibility=View.GONE
                                    btn_money?.visibility= View.GONE
                                    img_profit?.visibility=View.VISIBLE
                                    img_clause?.visibility=View.VISIBLE
                                    img_rule?.visibility=View.VISIBLE
                                }
                            }else{
                                btn_money_line?.visibility=View.GONE
                                btn_money?.visibility= View.GONE
                                img_profit?.visibility=View.VISIBLE
                                img_clause?.visibility=View.VISIBLE
                                img_rule?.visibility=View.VISIBLE
                            }
                            if (object4.has("proddetailurl")){
                                baodianStr = object4.get("proddetailurl") as String
                                if (object4.has("proddetailvalue")){
                                    proddetailvalue = object4.get("proddetailvalue") as String
                                    // baodianShare is only replaced when the value is non-empty,
                                    // so an empty proddetailvalue keeps whatever list it held
                                    // before. For example, "a*b*c" splits into three entries.
                                    if (!StringUtils.isEmpty(proddetailvalue)){
                                        // share entries are separated by '*'
                                        baodianShare = proddetailvalue?.split(Regex("\\*"))!!
                                    }
                                }
                                // The baodian button depends only on proddetailurl being present
                                // and non-empty, whatever proddetailvalue holds.
                                if (!StringUtils.isEmpty(baodianStr)){
                                    baodian_btn.visibility= View.VISIBLE
                                }else{
                                    baodian_btn.visibility= View.GONE
                                }
                            }else{
                                baodian_btn.visibility= View.GONE
                            }
                            if (object4.has("qalist")) {
                                // The array is turned back into text and parsed again, so a
                                // missing list, an empty string or an empty array all hide the
                                // list.
                                val array1 = object4.get("qalist").toString()
                                if (!StringUtils.isEmpty(array1)) {
                                    val array = JSONArray(array1)
                                    if (array.length() == 0) {
                                        tlq_listview?.visibility = View.GONE
                                    } else {
                                        // This is only called when the list has entries.
                                        tlq_listview?.setVelocityScale(0f)
                                        val length = array.length()
                                        // Entries are appended to qlist without clearing it first,
                                        // so calling getData again adds the same questions a
                                        // second time. The same applies to inforlist and
                                        // masterlist below.
                                        for (i in 0 until length) {
                                            val e = QA()
                                            // Each element must itself be a JSON object; a plain
                                            // value throws JSONException and stops the whole fill.
                                            val object5 = JSONObject(array[i].toString())
                                            if (object5.has("qpk")) {
                                                e.qpk = object5.get("qpk") as String
                                            }
                                            if (object5.has("qtitle")) {
                                                e.qtitle = object5.get("qtitle") as String
                                            }
                                            qlist.add(e)
                                        }
                                        tlqAdapter?.setData(qlist)
                                    }
                                } else {
                                    tlq_listview?.visibility = View.GONE
                                }
                            } else {
                                tlq_listview?.visibility = View.GONE
                            }
                            if (object4.has("inforlist")) {
                                val array1 = object4.get("inforlist").toString()
                                if (!StringUtils.isEmpty(array1)) {
                                    val array = JSONArray(array1)
                                    if (array.length() == 0) {
                                        xgwz_layout?.visibility = View.GONE
                                    } else {
                                        val length = array.length()
                                        for (i in 0 until length) {
                                            val e = QA()
                                            val object5 = JSONObject(array[i].toString())
                                            if (object5.has("inforid")) {
                                                e.inforid = object5.get("inforid") as String
                                            }
                                            if (object5.has("infortitle")) {
                                                e.infortitle = object5.get("infortitle") as String
                                            }
                                            if (object5.has("sharepic")) {
                                                e.sharepic = object5.get("sharepic") as String
                                            }

                                            inforlist.add(e)
                                        }
                                        xgwzAdapter?.setData(inforlist)
                                    }
                                } else {
                                    xgwz_layout?.visibility = View.GONE
                                }
                            } else {
                                xgwz_layout?.visibility = View.GONE
                            }
                            if (object4.has("livelist")) {
                                val array1 = object4.get("livelist").toString()
                                if (!StringUtils.isEmpty(array1)) {
                                    val array = JSONArray(array1)
                                    if (array.length() == 0) {
                                        dskj_layout?.visibility = View.GONE
                                    } else {
                                        val length = array.length()
                                        for (i in 0 until length) {
                                            val e = QA()
                                            val object5 = JSONObject(array[i].toString())
                                            // The live uid key comes from ParamKeys, while the
                                            // other keys here are string literals.
                                            if (object5.has(ParamKeys.liveUid)) {
                                                e.liveuid = object5.get(ParamKeys.liveUid) as String
                                            }
                                            if (object5.has("livetitle")) {
                                                e.livetitle = object5.get("livetitle") as String
                                            }
                                            if (object5.has("personid")) {
                                                e.personid = object5.get("personid") as String
                                            }
                                            masterlist.add(e)
                                        }
                                        dskjAdapter?.setData(masterlist)
                                    }
                                } else {
                                    dskj_layout?.visibility = View.GONE
                                }
                            } else {
                                dskj_layout?.visibility = View.GONE
                            }
                            // Only "N", compared without regard to case, counts as not collected.
                            // Any other value marks the product as collected and shows the
                            // selected icon.
                            if ("N".equals(object4.getString("collected"), true)) {
                                isclick = false
                                collect_prod.setImageResource(R.drawable.product_collect_nor)
                            } else {
                                isclick = true
                                collect_prod.setImageResource(R.drawable.product_collect_sel)
                            }

                            hasoption = object4.getString("hasoption")
                            // prodpic and fullname are optional and fall back to empty strings
                            // before the UI is built from them.
                            picurl = if (object4.has("prodpic")) object4.getString("prodpic") else ""
                            prodname = if (object4.has("fullname")) object4.getString("fullname") else ""
                            // initActivityUI runs after every field above is set, so it sees this
                            // response's values.
                            initActivityUI()
                            // The loading page is hidden 100 ms after the UI is built, not right
                            // away, and the error-recovery button appears at the same moment.
                            handler.postDelayed({
                                loading_page.visibility = View.GONE
                                btn_error_recovery.visibility = View.VISIBLE
                            }, 100)
                            // This flag is only written after a fully successful load.
                            sharedPreferences?.encode("firstToXq","Y")
                        } else if (object4.has("status") && "1" == object4.getString("status")) {
                            loading_page.visibility = View.GONE
                            loading_page_fail.visibility = View.VISIBLE
                            if (object4.has("msg")) {
                                ToastUtil.show(object4.getString("msg"))
                            }
                        }
                    } catch (e: JSONException) {
                        // A parse error is only logged, so the loading page stays visible with no
                        // failure page shown.
                        e.printStackTrace()
                    }

                }
            }
            // Request failures are ignored, so the loading page also stays up in this case.
            override fun onFailure(data: String) {
            }
        })
    }
}
