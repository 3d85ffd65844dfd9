/*
 * Lets the user pick one member of a circle and returns that member's id and name to the caller as
 * the activity result. onCreate wires the list, the letter side bar, sticky headers and the search
 * box, then calls requestData. requestData fetches the member list for the circleId passed in.
 * handleData turns the users into sorted SortModel rows kept in sortedMembers. Search text swaps
 * the adapter between a filtered copy and sortedMembers. Tapping a row calls
 * onChoiceClickListener, which ends the screen with the chosen row.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.knowledge.CircleDeleteAdapter
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeInfo
import com.dalronia.carrytreasure.contactview.SideBar
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.HttpRequest
import unnamed.PinyinComparator
import unnamed.PinyinHelper
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import java.util.Collections

class MentionActivity : BaseActivity(), View.OnClickListener, CircleDeleteAdapter.ChoiceListener {
    private var adapter: CircleDeleteAdapter? = null
    var pinyinComparator: PinyinComparator? = null
    var headersDecor: StickyRecyclerHeadersDecoration? = null
    /**
     * Read from the "circleId" intent extra in onCreate and sent as "circleid" in requestData.
     */
    private var circleId:String? = ""
    /**
     * The full sorted member list that the search filters from and falls back to; it stays null
     * until a request succeeds with a non-empty user list.
     */
    private var sortedMembers: MutableList<SortModel>? = null
    private var knowledgeInfo: KnowledgeInfo?= null

    override fun callBack(mobile: String) {

    }
    /**
     * 根据输入框中的值来过滤数据
     *
     * @param filterStr
     */
    private fun filterMembers(filterStr: String): MutableList<SortModel>{
        // Keeps rows whose username contains filterStr, ignoring case, in the order of
        // sortedMembers. For example, "Li" matches "lily" and "Ali". A null sortedMembers yields
        // an empty list, and rows with a null username never match.
        val filterDateList: MutableList<SortModel> = ArrayList()

        for (sortModel in sortedMembers ?: emptyList()) {
            val name = sortModel.username
            if (name?.toLowerCase()?.contains(filterStr.toLowerCase()) == true) {
                // Skips a row equal to one already added, so the result holds no duplicates by
                // equals.
                if(!filterDateList.contains(sortModel)){
                    filterDateList.add(sortModel)
                }
            }
        }

        return filterDateList

    }
    /**
     * Builds one SortModel per user, giving each a sortLetters section and userpinyin key. It then
     * sorts the rows with pinyinComparator, so onCreate must create the comparator before any data
     * arrives. A null or empty list returns an empty list.
     */
    fun handleData(list: List<UserList>?):MutableList<SortModel>?{
        val sortModelList = ArrayList<SortModel>()
        if(list!=null&&list.isNotEmpty()){
            for (yunzuList in list){
                val sortModel = SortModel()
                sortModel.userid = yunzuList.userid
                sortModel.username = yunzuList.username
                sortModel.headurl = yunzuList.headurl
                if(!StringUtils.isEmpty(yunzuList.username)){
                    // Only the first character's pinyin chooses the section; the whole name's
                    // pinyin, with no separator, becomes userpinyin.
                    val chinesePinYin = PinyinHelper.charToPinyin(yunzuList.username!![0])
                    val chinesePin = PinyinHelper.toPinyin(yunzuList.username,"")
                    var firstCharString: String
                    // 以"翟"开头的名字归入Z
                    if (yunzuList.username!!.substring(0, 1) == "翟") {
                        firstCharString = "Z"
                        sortModel.userpinyin = "Z"
                    } else {
                        // For example, if charToPinyin returned "zhang", the section is "Z".
                        firstCharString = chinesePinYin.substring(0, 1).toUpperCase()
                        sortModel.userpinyin = chinesePin
                    }
                    // Any first letter outside A–Z puts the row under "#" with userpinyin "#".
                    // When the letter is in range, userpinyin is set to the full pinyin, so the
                    // "翟" case keeps "Z" only in sortLetters.
                    if (firstCharString.matches("[A-Z]".toRegex())) {
                        sortModel.sortLetters = firstCharString.toUpperCase()
                        sortModel.userpinyin = chinesePin
                    } else {
                        sortModel.sortLetters = "#"
                        sortModel.userpinyin = "#"
                    }
                }else{
                    // Users with an empty username go to the "#" section.
                    sortModel.sortLetters = "#"
                    sortModel.userpinyin = "#"
                }
                sortModelList.add(sortModel)
            }
        }
        // 根据a-z进行排序源数据
        Collections.sort(sortModelList, pinyinComparator)
        return sortModelList
    }

    /**
     * num indexes the adapter's current data, which may be the filtered list rather than
     * sortedMembers. The chosen userid and username go back to the caller with RESULT_OK.
     */
    override fun onChoiceClickListener(num: Int, allnum: Int) {
        val sortModel = adapter?.getData()?.get(num)
        val dtIntent = Intent()
        dtIntent.putExtra("userid", sortModel?.userid)
        dtIntent.putExtra("username", sortModel?.username)
        setResult(Activity.RESULT_OK, dtIntent)
        finish()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back ->finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the member-delete layout; the done button is hidden, because choosing a row ends
        // the screen at once.
        setContentView(R.layout.activity_circlememberdelete)
        findViewById<TextView>(R.id.title_tv).text = "选择成员"
        findViewById<BorderTextView>(R.id.tv_done).visibility = View.GONE
        val intent = intent
        circleId = intent?.getStringExtra("circleId")

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.tv_done).setOnClickListener(this)

        pinyinComparator = PinyinComparator()

        val layoutManager: RecyclerView.LayoutManager
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.contact_member)?.layoutManager = layoutManager
        findViewById<SideBar>(R.id.contact_sidebar)?.setLetterTextColor(Color.parseColor("#888888"))
        findViewById<SideBar>(R.id.contact_sidebar)?.setTextView(findViewById<TextView>(R.id.contact_dialog))

        // The adapter has to exist before the header decoration, which is built from it.
        adapter = CircleDeleteAdapter(this, "memberMention")
        adapter?.assignChoiceListener(this)


        findViewById<RecyclerView>(R.id.contact_member).setAdapter(adapter)
        headersDecor = StickyRecyclerHeadersDecoration(adapter)
        //添加字母悬停头部
        findViewById<RecyclerView>(R.id.contact_member)?.addItemDecoration(headersDecor!!)
        findViewById<SideBar>(R.id.contact_sidebar)?.setOnTouchingLetterChangedListener(object :SideBar.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(s: String?) {
                // Scrolls to the first row of the touched letter's section. A result of -1 means
                // no row has that letter, so the list stays where it is.
                val position = adapter?.getPositionForSection(s!![0])
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.contact_member).scrollToPosition(position!!)
                }
            }
        })
        //注册adapter数据改变观察者
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver(){
            // Rebuilds the sticky letter headers whenever the adapter reports a data change, such
            // as a search or a newly loaded list.
            override fun onChanged() {
                headersDecor?.invalidateHeaders()
            }

        })

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Non-empty text shows the filtered rows; clearing the box puts back the full
                // sorted list.
                if(!StringUtils.isEmpty(s?.toString())) {
                    val filterData = filterMembers(s?.toString()!!)
                    adapter?.setData(filterData)
                } else {
                    adapter?.setData(sortedMembers)
                }
            }
        })
        // Called last, so the list and search are ready before any response arrives.
        requestData()
    }
    /**
     * Posts userid and circleId to the "circle-08" request. A response with status "0" and users
     * replaces sortedMembers and the adapter data. A "0" response with no users leaves the list
     * unchanged, and any other status shows the returned msg as a toast.
     */
    fun requestData(){
        val jsonObject = JSONObject()
        jsonObject.put("userid", userid)
        jsonObject.put("circleid", circleId)
        HttpRequest.sendRequest("circle-08", this, jsonObject.toString(), object : ResponseCallback {
            override fun onSuccess(str: String?) {
                if (!StringUtils.isEmpty(str)) {//请求返回数据不为空
                    knowledgeInfo = JSON.parseObject<KnowledgeInfo>(str, KnowledgeInfo::class.java)
                    if ("0" == knowledgeInfo?.status) {//接口返回数据成功
                        val yunzuList = knowledgeInfo?.userlist
                        if (yunzuList != null && yunzuList.isNotEmpty()) {
                            sortedMembers = handleData(yunzuList)
                            adapter?.setData(sortedMembers)
                        }
                    }else{
                        knowledgeInfo?.msg?.let { ToastUtil.show(it) }
                    }
                }
            }

            override fun onError(error: String?) {
            }
        })
    }
}
