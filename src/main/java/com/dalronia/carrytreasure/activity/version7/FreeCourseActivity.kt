/*
 * Builds a tabbed pager of free courses from a signed server request. onCreate sets the title,
 * hides the line view and sets the indicator height, then calls getData. getData posts the user id
 * to the livenew-100 action and parses the reply into LiveNew100Info. The child categories of the
 * top-level entry matching courseid become tabs. Each child adds a title to titleList and a
 * FreeCourseFragment to fragmentList, and both lists go to the PageScrollActivity setup. A
 * transition listener then keeps the selected tab bold and dark and the others plain and grey.
 */
package com.dalronia.carrytreasure.activity.version7

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.bean.version4.LiveNew100Info
import com.dalronia.carrytreasure.fragment.version7.FreeCourseFragment
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

class FreeCourseActivity : PageScrollActivity() {
    /**
     * Filled in step with titleList, so the fragment at index i belongs to the tab title at index
     * i; both lists are only appended to.
     */
    var fragmentList: MutableList<Fragment>? = ArrayList()
    var titleList: MutableList<String>? = ArrayList()
    // 免费专区对应的一级分类id
    val courseid = "one013"
    /**
     * Nothing is shown until the reply arrives. A null or empty reply and a transport failure both
     * show the same generic message, while a status other than "0" shows the server's msg when it
     * is present.
     */
    fun getData() {
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        ServerApi.postSignedAction("livenew-100", this, jsonObject.toString(), object :
            ResponseCallback {
            override fun onSuccess(result: String?) {
                if (!StringUtils.isEmptyOrNull(result)) {
                    var freeBean = JsonParser.fromJson(result, LiveNew100Info::class.java)
                    if ("0" == freeBean?.status) {
                        val classonelist = freeBean.classonelist.orEmpty()
                        // A null classonelist or classtwolist is treated as empty, and a child
                        // with a null title gets an empty title below.
                        for (index in classonelist.indices) {
                            // Only a top-level entry whose classoneid equals courseid builds tabs;
                            // if none matches, no pages are set up at all.
                            if (courseid == classonelist[index].classoneid) {
                                classonelist[index].classtwolist.orEmpty().forEach {
                                    titleList?.add(it.title.orEmpty())
                                    var fragment = FreeCourseFragment()
                                    var bundle = Bundle()
                                    // The child id is the only argument the fragment receives,
                                    // under the key classtwoid.
                                    bundle.putString("classtwoid", it.classtwoid)
                                    fragment.arguments = bundle
                                    fragmentList?.add(fragment)
                                }
                                // The two text colours passed here are the same selected and
                                // unselected colours that the listener below applies.
                                setDataWithColorSize(
                                    titleList, fragmentList, false, 0, "#222222", "#888888", 16f, 16f, "#ffffff", 3f
                                )
                                setIndicatorOnTransitionListener { view, position, selectPercent ->
                                    val tab_tv = view?.findViewById<TextView>(R.id.tv_tab)
                                    if (position == indicatorViewPager?.currentItem) {
                                        tab_tv?.typeface = Typeface.DEFAULT_BOLD
                                        tab_tv?.setTextColor(Color.parseColor("#222222"))
                                    } else {
                                        tab_tv?.typeface = Typeface.DEFAULT
                                        tab_tv?.setTextColor(Color.parseColor("#888888"))
                                    }
                                }
                            }
                        }
                    } else
                        freeBean?.msg?.let { LogUtil.showMessage(it) }
                } else LogUtil.showMessage("出错了，请稍后再试")
            }

            override fun onFailure(error: String?) {
                LogUtil.showMessage("出错了，请稍后再试")
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("免费专区")
        findViewById<TextView>(R.id.line).visibility = View.GONE
        setIndicatorHeight(DensityUtil.dp2px(this@FreeCourseActivity, 48f))
        getData()
    }
}
