/*
 * Lets the user search courses by keyword and share one of them into a group conversation. Each
 * edit of the search box resets pageNum to 0 and calls doSearch. Scrolling to the list end raises
 * pageNum for the next page instead. doSearch posts the query and, depending on pageNum, either
 * replaces or appends the adapter's items. Binding highlights the query inside titles and names,
 * and tapping a row opens a share dialog whose confirm calls sendLive. sendLive submits the
 * message to the server, then sends it again through RongIM via sendCustomMessage, which posts a
 * MessageEvent and closes the screen on success.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.rongyun.CustomMessage
import com.dalronia.carrytreasure.bean.version7.CircleCommonInfo
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info.Livelist
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import unnamed.DialogBuilder
import unnamed.DensityUtils
import unnamed.DateUtil
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.KeyboardUtils
import unnamed.MessageEvent
import unnamed.CircleMessageSender
import unnamed.DialogHelper
import unnamed.ResponseCallback
import unnamed.StringHighlighter
import unnamed.StringUtils
import unnamed.ToastUtil

/**
 * 圈子课程页面
 */
class CircleCourseActivity : BaseActivity() {
    /**
     * Zero-based page index sent as "pagenum". The load-more listener, the text watcher and both
     * doSearch callbacks all read and write it, and its value decides whether a response replaces
     * or extends the list.
     */
    var pageNum = 0
    var adapter: MyAdapter? = null
    var dialogUtil: DialogHelper? = null
    var dialog: Dialog? = null
    /**
     * Both are read from the intent extras in onCreate. circleId is the group conversation target
     * in sendCustomMessage and is dereferenced with !! in sendLive, so sharing needs the extra to
     * be present.
     */
    var circleId:String? = ""
    var userRole:String? = ""

    inner class MyAdapter : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        var items: MutableList<Livelist> = ArrayList()
        /**
         * Keeps the passed list object itself rather than a copy, so later appendItems and clear
         * change that same parsed response list.
         */
        fun replaceItems(listinfo: MutableList<Livelist>) {
            items = listinfo
            notifyDataSetChanged()
        }

        /**
         * Empties the current list in place; used when the search text is wiped so stale results
         * disappear.
         */
        fun clear() {
            items.clear()
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Adds to whatever list replaceItems last stored; notifyDataSetChanged redraws every row,
         * not only the new ones.
         */
        fun appendItems(listinfo: List<Livelist>) {
            items.addAll(listinfo)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view =
                LayoutInflater.from(this@CircleCourseActivity).inflate(R.layout.item_circlecourse, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
            val livelist: Livelist = items[i]
            // Items whose type is "5" hide the course row and drop the click listener that a
            // recycled holder may carry from its previous item.
            if ("5" != livelist.type) {
                holder.itemView.findViewById<LinearLayout>(R.id.onelayout).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.userLiveroomlayout).visibility = View.GONE
                val roompic = livelist.roompic
                val pic_radius = DensityUtils.dp2px(this@CircleCourseActivity, 5f)
                val pic_width = DensityUtils.dp2px(this@CircleCourseActivity, 50f)
                val pic_height = DensityUtils.dp2px(this@CircleCourseActivity, 50f)
                ImageLoader.display(
                    this@CircleCourseActivity, roompic, R.drawable.gift_comp_default_img, pic_radius, pic_width,
                    pic_height, holder.itemView.findViewById(R.id.live_pic) as ImageView
                )
                var subTitle: CharSequence
                val title = livelist.title
                // The query is re-read from et_search on every bind. An empty query is contained
                // in any string, so with a blank box this branch still runs. A null title throws
                // here.
                if (title!!.contains(findViewById<EditText>(R.id.et_search).text.toString().trim())) {
                    subTitle = StringHighlighter.highlight(
                        livelist.title,
                        findViewById<EditText>(R.id.et_search).text.toString().trim()
                    )
                    (holder.itemView.findViewById<View>(R.id.livetitle) as TextView).text = subTitle
                } else {
                    // The single-argument highlight is used when the query does not occur in the
                    // title.
                    subTitle = StringHighlighter.highlight(
                        livelist.title
                    )
                    (holder.itemView.findViewById<View>(R.id.livetitle) as TextView).text = subTitle
                }
                // Builds the second line by joining non-empty parts with " | ". Example: nickname
                // "N", onetitle "O", coursetitle "C" gives "N | O | C". With an empty nickname and
                // the same titles, the result is "O | C".
                var nickname = livelist.nickname
                if (!StringUtils.isEmpty(livelist.onetitle)) {
                    nickname = if (StringUtils.isEmpty(nickname)) {
                        livelist.onetitle
                    } else {
                        "$nickname | ${livelist.onetitle}"
                    }
                }
                if (!StringUtils.isEmpty(livelist.coursetitle)) {
                    nickname = if (StringUtils.isEmpty(nickname)) {
                        livelist.coursetitle
                    } else {
                        "$nickname | ${livelist.coursetitle}"
                    }
                }
                if (!StringUtils.isEmpty(nickname)) {
                    if (nickname!!.contains(findViewById<EditText>(R.id.et_search).text.toString().trim())) {
                        subTitle = StringHighlighter.highlight(
                            nickname,
                            findViewById<EditText>(R.id.et_search).text.toString().trim()
                        )
                        (holder.itemView.findViewById<View>(R.id.nick_name) as TextView).text =
                            subTitle
                    } else {
                        // A nickname that does not contain the query is passed with the grey color
                        // #777777 instead of a query highlight.
                        subTitle = StringHighlighter.highlight(
                            nickname,
                            Color.parseColor("#777777")
                        )
                        (holder.itemView.findViewById<View>(R.id.nick_name) as TextView).text =
                            subTitle
                    }
                } else {
                    (holder.itemView.findViewById<View>(R.id.nick_name) as TextView).text =
                        ""
                }
                val tagView = holder.itemView.findViewById<View>(R.id.live_tag) as BorderTextView
                if (!StringUtils.isEmpty(livelist.tag)) {
                    tagView.visibility = View.VISIBLE
                    tagView.text = livelist.tag
                } else {
                    tagView.visibility = View.GONE
                }
                // xlk_tag is shown only when isofficial is "Y" and tag is empty, so it and
                // live_tag never appear together.
                val xlkTagView = holder.itemView.findViewById<View>(R.id.xlk_tag) as ImageView
                if (!StringUtils.isEmpty(livelist.isofficial) && "Y" == livelist.isofficial) {
                    if (StringUtils.isEmpty(livelist.tag)) {
                        xlkTagView.visibility = View.VISIBLE
                    } else {
                        xlkTagView.visibility = View.GONE
                    }
                } else {
                    xlkTagView.visibility = View.GONE
                }
                val begintime= livelist.begintime
                val dayTextView =
                    holder.itemView.findViewById<View>(R.id.day_text) as TextView
                // A missing begintime hides day_text; otherwise DateUtil.formatDate supplies the
                // text.
                if (StringUtils.isEmpty(begintime)) {
                    dayTextView.text = ""
                    dayTextView.visibility = View.GONE
                } else {
                    dayTextView.visibility = View.VISIBLE
                    dayTextView.text = DateUtil.formatDate(begintime)
                }
                // A new listener is set on every bind, capturing this row's livelist and holder so
                // the click acts on the item currently shown.
                holder.itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        KeyboardUtils.hideKeyboard(this@CircleCourseActivity)
                        // Items with ismingya "Y" stop here with a toast, and no share dialog
                        // opens.
                        if ("Y" == livelist.ismingya){
                            ToastUtil.Toast2.show("本课程为内部培训课程，不支持分享")
                            return
                        }
                        dialog = dialogUtil?.showShareDialog(this@CircleCourseActivity,livelist,object:DialogBuilder.Callback{
                            override fun onConfirm() {
                                // The words sent are whatever nick_name shows at confirm time, as
                                // plain text (the highlight spans are dropped by toString). They
                                // are empty when no name parts exist.
                                val nicknameView = holder.itemView.findViewById<View>(R.id.nick_name) as TextView
                                sendLive(livelist, nicknameView.text.toString())
                            }
                        })
                    }
                })
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.onelayout).visibility = View.GONE
                holder.itemView.setOnClickListener(null)
            }
        }


        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circlecourse)
        circleId = intent?.getStringExtra("circleId")
        userRole = intent?.getStringExtra("userRole")
        val mRecyclerView = findViewById<View>(R.id.recyclerView) as XRecyclerView
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLayoutManager
        // Pull-to-refresh is turned off, so the load-more callback is the only thing that advances
        // paging.
        mRecyclerView.setLoadingMoreProgressStyle(0) //设置加载更多的样式
        mRecyclerView.setPullRefreshEnabled(false) //可否刷新
        mRecyclerView.setRefreshing(false) //设置是否正在刷新
        mRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // The page is advanced before the request; a failed request rolls the counter back.
                pageNum++
                doSearch()
            }

        })
        // DialogHelper provides the share dialog used in the row click handler.
        dialogUtil = DialogHelper.getInstance()
        adapter = MyAdapter()
        findViewById<XRecyclerView>(R.id.recyclerView).adapter = adapter
        // Any scroll state change hides the soft keyboard.
        findViewById<XRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                KeyboardUtils.hideKeyboard(this@CircleCourseActivity)
            }
        })
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // setText("") also fires onTextChanged, which hides the wiper and clears the adapter as
        // well. The keyboard is then reopened for a new query.
        findViewById<ImageView>(R.id.btn_wiper).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
            findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
            adapter?.clear()
            //显示键盘
            KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.et_search))
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box empties the list without a request; any other text starts a
                // request on each keystroke.
                if (StringUtils.isEmpty(s.toString())){
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
                    adapter?.clear()
                }else{
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.VISIBLE
                    // a new query starts again from the first page
                    pageNum = 0
                    doSearch()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        //显示键盘
        findViewById<EditText>(R.id.et_search).requestFocus()
        KeyboardUtils.showKeyboard(findViewById<EditText>(R.id.et_search))
    }



    fun doSearch() {
        // Request body: user id, trimmed query, the fixed type "3" and the current page index.
        val hashtable = JSONObject()
        hashtable.put("userid", getUserid())
        hashtable.put("search", findViewById<EditText>(R.id.et_search).text.toString().trim())
        hashtable.put("type", "3")
        hashtable.put("pagenum", pageNum)
        HttpRequest.query("livenew-09", this, hashtable.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                // Only load-more requests (pageNum above 0) put the footer into its loading state,
                // so only they need loadMoreComplete.
                if (pageNum != 0) {
                    findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete()
                }
                // The empty-result view is hidden on every success and shown again only when the
                // first page returns nothing.
                findViewById<RelativeLayout>(R.id.result_not_fond).visibility = View.GONE
                // An empty response body leaves the list and the load-more state unchanged.
                if (!StringUtils.isEmpty(s)) {
                    val listInfo = JSON.parseObject(s, LiveNew09Info::class.java)
                    val list = listInfo.livelist
                    if (list != null && list.size > 0) {
                        if (pageNum == 0) {
                            adapter?.replaceItems(list)
                        } else {
                            adapter?.appendItems(list)
                        }
                    } else {
                        if (pageNum == 0) {
                            findViewById<RelativeLayout>(R.id.result_not_fond).visibility = View.VISIBLE
                        } else {
                            // An empty later page tells XRecyclerView there is nothing further to
                            // load.
                            findViewById<XRecyclerView>(R.id.recyclerView).noMoreLoading()
                        }
                    }
                }
            }

            override fun onFailure(s: String?) {
                // Example: a failure while loading page 3 sets pageNum back to 2, so the next
                // load-more asks for page 3 again. A failure on page 0 leaves the counter and the
                // list as they are.
                if (pageNum > 0) {
                    findViewById<XRecyclerView>(R.id.recyclerView).loadMoreComplete()
                    pageNum--
                }
            }
        })
    }

    /**
     * 发送课程分享
     */
    private fun sendLive(live: Livelist, sendWords: String) {
        // The message is built once for the server submit with blank values in place of sendtime
        // and msgid, then built again in the callbacks for RongIM.
        HttpRequest.submit("news-01", this, CircleMessageSender.CircleMessageBuilder.buildMessage(this,circleId!!,"01","04","","","","",
            live.cid,live.type,live.title,live.roompic,sendWords,null,null,"","",userRole,0),object:ResponseCallback{
            override fun onSuccess(s: String?) {
                if (!StringUtils.isEmpty(s)) {
                    // The server reply supplies sendtime and msgid, which are placed into the copy
                    // sent through RongIM. An empty reply sends nothing.
                    val info = JSON.parseObject(s, CircleCommonInfo::class.java)
                    val customMessagestr =CircleMessageSender.CircleMessageBuilder.buildMessage(this@CircleCourseActivity,circleId!!,"01","04","","","","",
                        live.cid,live.type,live.title,live.roompic,sendWords,null,null,info.sendtime,info.msgid,userRole,0)
                    sendCustomMessage(customMessagestr)
                }
            }

            // A failed submit still sends the message through RongIM, with sendtime and msgid left
            // blank.
            override fun onFailure(s: String?) {
                val customMessagestr =CircleMessageSender.CircleMessageBuilder.buildMessage(this@CircleCourseActivity,circleId!!,"01","04","","","","",
                    live.cid,live.type,live.title,live.roompic,sendWords,null,null,"","",userRole,0)
                sendCustomMessage(customMessagestr)
            }
        })
    }

    /**
     * 发送消息
     * @param s String
     */
    private fun sendCustomMessage(s: String) {
        // The built JSON string is wrapped as a CustomMessage and addressed to the GROUP
        // conversation whose id is circleId.
        var myExtra = CustomMessage.obtain(s)
        var message = Message.obtain(circleId, Conversation.ConversationType.GROUP, myExtra)
        //发送消息
        RongIM.getInstance().sendMessage(message, null, null, object : IRongCallback.ISendMediaMessageCallback {
            // On delivery a toast confirms, a MessageEvent marked "userself" carries the sent
            // message to EventBus subscribers, and the activity finishes. The other callbacks do
            // nothing, so on error the screen stays open.
            override fun onSuccess(message: Message?) {
                ToastUtil.Toast2.show("发送成功")
                var event = MessageEvent()
                event.message = message
                event.from = "userself"
                EventBus.getDefault().post(event)
                finish()
            }
            override fun onProgress(p0: Message?, p1: Int) {}
            override fun onCanceled(p0: Message?) {}
            override fun onAttached(p0: Message?) {}
            override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {}
        })
    }
}
