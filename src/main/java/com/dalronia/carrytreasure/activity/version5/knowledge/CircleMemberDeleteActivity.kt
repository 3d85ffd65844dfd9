/*
 * Lets the user pick members of a circle and remove them. onCreate reads the member list and
 * circle id from the intent and turns the members into SortModel rows sorted by pinyin. It shows
 * them in a RecyclerView with sticky letter headers and a letter sidebar that jumps to a section.
 * The search box swaps the adapter data between a filtered copy and originalData. The adapter
 * reports selection changes to keep the done-button count current, and the done button sends the
 * selected user ids to the "circle-04" request.
 */
package com.dalronia.carrytreasure.activity.version5.knowledge

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version5.knowledge.CircleDeleteAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.team.UserList
import com.dalronia.carrytreasure.contactview.SideBar
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.saleshelper.R

import java.util.Collections

import kotlinx.android.synthetic.main.activity_circlememberdelete.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import unnamed.ToastUtil
import unnamed.PinyinHelper
import unnamed.HttpRequest
import unnamed.RefreshEvent
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.PinyinComparator

class CircleMemberDeleteActivity : BaseActivity(),View.OnClickListener,CircleDeleteAdapter.ChoiceListener {
    // member列表的适配器
    private var adapter: CircleDeleteAdapter? = null

    // 拼音比较器
    var pinyinComparator: PinyinComparator? = null

    // 设置此类后recyclerview就可以设置粘性头部了
    var headersDecor: StickyRecyclerHeadersDecoration? = null

    /**
     * Running total of selected rows. It changes only by the num each adapter callback passes and
     * is never reset here.
     */
    private var selectedCount = 0

    /**
     * Full sorted list, built once in onCreate. Searches always filter from it, and an empty query
     * restores it. It must be set before filterMembers runs, because that method dereferences it
     * with !!.
     */
    private var originalData: MutableList<SortModel>? = null // 用于存储原始联系人数据

    // 圈子id
    private var circleId: String? = ""
    // 成员列表
    private var userList: List<UserList>?=ArrayList<UserList>()

    /**
     * Case-insensitive substring match on username, keeping originalData's sorted order. For
     * example, "li" matches both "Li Na" and "Ali". Members with a null username never match.
     */
    private fun filterMembers(query: String): MutableList<SortModel> {
        val filteredList = mutableListOf<SortModel>() // 用于存储过滤后的数据

        for (member in originalData!!) {
            if (member.username?.toLowerCase()?.contains(query.toLowerCase()) == true) {
                // Skips entries already added, using SortModel equality.
                if (!filteredList.contains(member))
                    filteredList.add(member)
            }
        }

        return filteredList
    }

    /**
     * num is added to the running count. allnum only chooses the label: when allnum is 0, the
     * label drops the count even if selectedCount is not zero.
     */
    override fun onChoiceClickListener(num: Int, allnum: Int) {
        selectedCount+=num
        if (allnum>0) {
            tv_done.text = "完成($selectedCount)"
        }else{
            tv_done.text = "完成"
        }
    }
    override fun onClick(view: View?) {
        when (view?.id) {
            // 回退按钮
            R.id.btn_back -> {
                finish()
            }
            // 确认
            R.id.tv_done -> {
                delete()
            }
        }
    }

    /**
     * 删除成员
     */
    fun delete() {
        val obj = JSONObject()
        obj.put("userid",getUserid())
        obj.put("circleid",circleId)
        // An empty selection map sends nothing. A null map still sends the request with an empty
        // deluseridlist.
        val map = adapter?.selectedMap
        if (map!=null && map.size == 0){
            return
        }
        val choosearray = JSONArray()
        if (map!=null && map.size>0){
            // Only each value's userid is sent, and the map keys are ignored.
            for ( entry  in  map.entries) {
                val key = entry.key
                val item = entry.value
                choosearray.put(item.userid)
            }
        }
        obj.put("deluseridlist",choosearray)
        HttpRequest.request("circle-04",this,obj.toString(),object : ResponseCallback {
            override fun onSuccess(success: String?) {
                if (!StringUtils.isEmpty(success)){
                    val info=JSON.parseObject(success,BaseInfo::class.java)
                    // Status "0" is the success case. The code posts a RefreshEvent tagged
                    // "deletecirclemember" to EventBus subscribers, shows a toast and closes. Any
                    // other status shows the server msg if present.
                    if ("0".equals(info.status)){
                        EventBus.getDefault().post(RefreshEvent(true, "deletecirclemember"))
                        ToastUtil.Companion.show("删除成功")
                        finish()
                    }else{
                        info.msg?.let { ToastUtil.Companion.show(it) }
                    }
                }
            }

            // Errors are ignored, and the screen stays open with its selection.
            override fun onFailure(error: String?) {

            }


        })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circlememberdelete)
        // The caller must pass a serializable list under "list". If it is absent, this cast
        // throws.
        userList = intent?.getSerializableExtra("list") as MutableList<UserList>

        circleId = intent?.getStringExtra("circleId")
        btn_back.setOnClickListener(this)
        tv_done.setOnClickListener(this)
        // 实例化拼音比较器
        pinyinComparator = PinyinComparator()

        contact_member?.layoutManager = LinearLayoutManager(this)

        // 设置右侧SideBar点击回调事件
        contact_sidebar?.setLetterTextColor(Color.parseColor("#888888"))
        contact_sidebar?.setTextView(contact_dialog)
        // The adapter is created before the header decoration, which is built from it.
        adapter = CircleDeleteAdapter(this, "memberDelete")
        adapter?.assignChoiceListener(this)
        contact_member.adapter = adapter
        // 设置RecyclerView的ItemDecoration 让头部"支浮"
        headersDecor = StickyRecyclerHeadersDecoration(adapter)
        contact_member?.addItemDecoration(headersDecor!!)
        contact_sidebar?.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // 该字母首次出现的位置
                val position = adapter?.getPositionForSection(s[0])
                if (position != -1) {
                    contact_member.scrollToPosition(position!!)
                }
            }
        })

        // 数据适配器的注册
        originalData = handleData(userList)
        adapter?.setData(originalData)
        // Cached sticky headers are rebuilt on every full data-change notification, so headers
        // match the filtered or restored list.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                headersDecor?.invalidateHeaders() // 强制重绘
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke filters originalData, not the previous result, so deleting
                // characters widens the list again.
                if (!StringUtils.isEmpty(s?.toString())){
                    val filtered = filterMembers(s?.toString()!!)
                    adapter?.setData(filtered)
                }else{
                    adapter?.setData(originalData)
                }
            }
            override fun afterTextChanged(s: Editable?) { }
        })
    }

    /**
     * Builds one SortModel per user with its id, name and head url. The sort letter comes from the
     * pinyin of the first character of the name, and userpinyin holds the full pinyin. Empty or
     * null input returns an empty list. Empty names, and names whose first pinyin letter is not
     * A–Z, get "#" as both the sort letter and userpinyin.
     */
    fun handleData(list: List<UserList>?): MutableList<SortModel>? {
        val tempList = mutableListOf<SortModel>()
        if (list!=null && list.size>0) {
            for (i in 0 until list.size) {
                val item = list.get(i)
                val sortModel = SortModel()
                sortModel.setUserid(item.userid)
                sortModel.setUsername(item.username)
                sortModel.setHeadurl(item.headurl)
                var pinyin = ""
                var username = ""
                if (!StringUtils.isEmpty(item.username)) {
                    pinyin =
                        PinyinHelper.charToPinyin(item.username!![0])
                    username = PinyinHelper.toPinyin(item.username,"")
                    val firstName = item.username!!.substring(0, 1)
                    var sortString = "Z"
                    // A name starting with 翟 is forced under "Z". The check at 211 then replaces
                    // userpinyin "Z" with the full pinyin.
                    if (firstName == "翟") {
                        sortModel.setUserpinyin("Z")
                    } else {
                        sortString = pinyin.substring(0, 1).toUpperCase()
                        sortModel.setUserpinyin(username)
                    }
                    // Only a single uppercase Latin letter counts as a section. Anything else
                    // falls into the "#" section.
                    if (sortString.matches("[A-Z]".toRegex())) {
                        sortModel.sortLetters = sortString.toUpperCase()
                        sortModel.setUserpinyin(username)
                    } else {
                        sortModel.setSortLetters("#")
                        sortModel.setUserpinyin("#")
                    }
                } else {
                    sortModel.setSortLetters("#")
                    sortModel.setUserpinyin("#")
                }
                tempList.add(sortModel)
            }
        }
        // The comparator is null until onCreate sets it, so this method must not run earlier.
        Collections.sort(tempList, pinyinComparator)
        return tempList
    }

    override fun callBack(mobile: String) {

    }
}
