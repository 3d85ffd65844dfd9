/*
 * Lets the user give each course term a star rating, add free-text remarks and submit the survey.
 * onCreate registers on the EventBus, reads the source id and an optional title, and attaches an
 * ItemAdapter. It then calls request, which posts action "course-30" and fills the adapter from
 * the response's "terms" array. Each row's star bar writes its mark directly into that row's
 * CourseTerm, so submitSatisfaction reads grades from the adapter's items rather than from views.
 * A LoadingStateEvent of type "starNoScroll" or "starScroll" turns the scroll view's nested
 * scrolling off or on.
 */
package com.dalronia.carrytreasure.activity.zhibo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseTerm
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.LoadingStateEvent
import unnamed.RecyclerViewBinder
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class CourseSatisfactionActivity : BaseActivity(), View.OnClickListener {
    private var sourceId: String? = ""
    var adapter: ItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coursesatisfaction)
        EventBus.getDefault().register(this)
        sourceId = intent?.getStringExtra(IntentKeys.SOURCE_ID)
        // The default title is used only when the extra is absent; an extra that is present but
        // null yields a null title.
        val title=if(intent?.hasExtra("title")!!) intent?.getStringExtra("title") else "课程评分"
        findViewById<TextView>(R.id.title_tv)?.text=title
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.commit)?.setOnClickListener(this)
        adapter = ItemAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        RecyclerViewBinder.bind(
            this,
            findViewById<RecyclerView>(R.id.recyclerView),
            adapter
        )
        request()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun request() {
        val obj = JSONObject()
        obj.put("userid", getUserid())
        ServerApi.postSignedAction("course-30", this, obj.toString(), object : ResponseCallback {
            override fun onSuccess(t: String?) {
                // An empty response leaves the current rows untouched.
                if (StringUtils.isEmptyOrNull(t))
                    return
                val ts = JSONObject(t!!)
                val lists = ArrayList<CourseTerm>()
                // A response without "terms" still reaches updateItems with an empty list, which
                // clears any rows shown.
                if (ts.has("terms")) {
                    val tsData = JsonParser.parseList(ts.getString("terms"), CourseTerm::class.java)
                    lists.addAll(tsData!!)
                }
                adapter?.updateItems(lists)
            }

            // On failure nothing changes and no message is shown.
            override fun onFailure(t: String?) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun scrollEnable(event: LoadingStateEvent) {
        if ("starNoScroll" == event.getType()) {
            findViewById<NestedScrollView>(R.id.nestedScrollView).isNestedScrollingEnabled = false
        } else if ("starScroll" == event.getType()) {
            findViewById<NestedScrollView>(R.id.nestedScrollView).isNestedScrollingEnabled = true
        }
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick())
            return
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.commit -> {
                submitSatisfaction()
            }
        }
    }

    fun submitSatisfaction() {
        val obj = JSONObject()
        obj.put("userid", getUserid())
        obj.put(IntentKeys.SOURCE_ID, sourceId)
        // Remarks left empty are sent as empty strings.
        obj.put("comment", findViewById<EditText>(R.id.commet)?.text?.toString())
        obj.put("idealcourse", findViewById<EditText>(R.id.idealcourse)?.text?.toString())
        // Inside run, "this" is the adapter, so the request below names the activity explicitly.
        adapter?.run {
            // With zero terms, or a null adapter, nothing is sent and no message appears.
            if (items!!.size > 0) {
                val arrs = JSONArray()
                for (term in items!!) {
                    val objs = JSONObject()
                    // every term has to be rated before submitting
                    if (term.grade == 0) {
                        // Because run is inline, this return leaves submitSatisfaction itself. For
                        // example, with three terms where the second has grade 0, a toast names
                        // the second term and no request is made, even if the third is rated.
                        ToastUtils.show("请给${term.term}评分")
                        return
                    } else {
                        objs.put("term", term.term)
                        objs.put("grade", term.grade)
                        arrs.put(objs)
                    }
                }
                obj.put("grades", arrs)
                ServerApi.postSignedAction(
                    "course-29",
                    this@CourseSatisfactionActivity,
                    obj.toString(),
                    object : ResponseCallback {
                        override fun onSuccess(t: String?) {
                            if (StringUtils.isEmptyOrNull(t)) {
                                ToastUtils.show("服务器异常，请重试")
                            } else {
                                val resultData = JsonParser.parseObject(t, BaseInfo::class.java)
                                // Only status "0" counts as success. The refresh event then lets
                                // other screens reload, and the page closes.
                                if ("0" == resultData?.status) {
                                    val ln=RefreshEvent2(true)
                                    ln.setType("refreshSatisfaction")
                                    EventBus.getDefault().post(ln)
                                    finish()
                                } else {
                                    // Any other status shows the server's msg, if it has one, and
                                    // keeps the page open.
                                    resultData?.msg?.let { ToastUtils.show(it) }
                                }
                            }
                        }

                        override fun onFailure(t: String?) {
                            ToastUtils.show("服务器异常，请重试")
                        }
                    })
            }
        }
    }


    /**
     * Holds the terms shown as rows. The same CourseTerm objects are mutated by the star listeners
     * and read back at submit.
     */
    class ItemAdapter(var context: Context) : RecyclerView.Adapter<ItemAdapter.MyViewHolder>() {
        var items: List<CourseTerm>? = ArrayList()

        fun updateItems(newItems: List<CourseTerm>?) {
            // The list is replaced wholesale rather than copied, and every row is redrawn.
            items = newItems
            notifyDataSetChanged()
        }


        override fun getItemCount(): Int {
            return items!!.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_coursesatisfaction, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.bindItem(position, items)
        }

        class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Every bind resets the bar to zero stars, whatever grade the item already holds. The
             * listener is then set again, so a recycled view writes only into the item it
             * currently shows.
             */
            fun bindItem(position: Int, dataList: List<CourseTerm>?): Unit? {
                val item = dataList?.get(position)
                itemView.findViewById<TextView>(R.id.name)?.text = item?.term
                itemView.findViewById<StarBarView>(R.id.starView)?.setIsTouch(true)
                itemView.findViewById<StarBarView>(R.id.starView)?.setIntegerMark(true)
                itemView.findViewById<StarBarView>(R.id.starView)?.setStarMark(0.0f)
                // The mark is truncated to an Int, so 3.0 is stored as grade 3. A mark below 1
                // stores 0, which submit treats as unrated.
                return itemView.findViewById<StarBarView>(R.id.starView)?.setOnStarChangeListener { mark ->
                    item?.grade = mark.toInt()
                }
            }
        }
    }
}
