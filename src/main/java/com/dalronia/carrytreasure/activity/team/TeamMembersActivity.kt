/*
 * Shows a team's member list sorted into pinyin letter sections and lets the user browse, delete,
 * search or pick members. The screen mode comes from the "type" intent extra. onCreate reads the
 * extras, then initView shapes the layout for the mode and, for modes 1–4 and 6, starts
 * loadTeamInfo; setData turns that response into sorted SortModel rows for TeamMembersAdapter. In
 * mode 5, rows come instead from searchMembers, which each change to the search text triggers. The
 * adapter's selected map feeds the confirm handlers, which post delete, add-member, add-sub-admin
 * or change-admin actions through ServerApi, and some of these close the screen. Search screens
 * are further instances of this same activity opened through startForResult. EventBus registration
 * runs from onCreate to onDestroy, so renames and removals made elsewhere reach the list.
 */
package com.dalronia.carrytreasure.activity.team

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.team.TeamMembersAdapter
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent
import com.dalronia.carrytreasure.bean.EventInfo
import com.dalronia.carrytreasure.bean.team.TEAM26Info
import com.dalronia.carrytreasure.bean.team.TeamUserInfo
import com.dalronia.carrytreasure.contactview.SideBar
import com.dalronia.carrytreasure.contactview.TouchableRecyclerView3
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration
import com.dalronia.carrytreasure.sortlistview.SortModel
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Collections

import unnamed.JsonParser
import unnamed.StringUtils
import unnamed.PhoneUtils
import unnamed.ViewUtils
import unnamed.ServerApi
import unnamed.PinyinUtils
import unnamed.DensityUtil
import unnamed.RefreshEvent2
import unnamed.AppCacheStore
import unnamed.ConfirmPopup
import unnamed.ResponseCallback
import unnamed.ActivityLauncher
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.PinyinComparator

/**
 * Acts as the adapter's ChoiceListener: the adapter reports selection changes through
 * onChoiceClickListener and phone numbers through callBack. The click handlers below take the
 * activity as an explicit parameter (a or b) and act through it. Every caller shown here passes
 * this same instance: bindListeners, the search-field listeners, initView and startForResult.
 */
class TeamMembersActivity : BaseActivity(), TeamMembersAdapter.ChoiceListener {

    /**
     * Created near the end of initView, after the mode branches have already called loadTeamInfo;
     * setData sorts with it, so a response must not reach setData before initView has finished.
     */
    var pinyinComparator: PinyinComparator? = null
    var mAdapter: TeamMembersAdapter? = null
    var headersDecor: StickyRecyclerHeadersDecoration? = null
    /**
     * Used in mode 1 only: it is true between the first and second tap on commit_btn, while rows
     * are selectable for deletion.
     */
    var edit = false
    /**
     * Holds the last parsed loadTeamInfo response, whatever its status; mode 4's title, the
     * more-info screen and the organization screen read their fields from it.
     */
    var info: TEAM26Info? = null
    /**
     * Last number passed to callPhone or reported by the adapter through callBack.
     */
    var mobile: String? = null
    //1团队成员 2添加子管理员 3更换主管理员 4团队信息 5搜索成员 6添加成员
    var typeInt: Int? = 0
    /**
     * In mode 5, this is the mode of the screen that opened the search, because every search
     * launcher passes its own typeInt (6 when mode 6's search button opened it). It picks the
     * search action, whether the selection bar shows, and which confirm branch applies.
     */
    var searchType: Int? = 0
    /**
     * Action name that loadTeamInfo posts; initView sets it per mode and leaves it empty in mode
     * 5.
     */
    var interfac: String? = ""
    /**
     * Action name that searchMembers posts; it is set only in mode 5.
     */
    var searchInterfac: String? = ""
    /**
     * Read from the intent and forwarded unchanged to every search screen this one opens; mode 2
     * also hands it to the adapter's updateSelectedCount.
     */
    var hasNum: Int? = 0
    /**
     * Running count of selected rows shown in team_has_choice; onChoiceClickListener changes it,
     * and every change to the search text resets it to 0.
     */
    var choiceNum: Int? = 0
    /**
     * groupid and memberid both come from the intent and are sent by addMembers. Mode 6 passes
     * them on to its search screen, so additions made there target the same group.
     */
    var groupid: String? = ""
    var memberid: String? = ""

    /**
     * The extras must be read before initView, since every branch there depends on typeInt and
     * searchType. bindListeners runs last, so its back-button listener replaces the plain finish()
     * listener that initView sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_members)
        EventBus.getDefault().register(this)
        typeInt = intent?.getIntExtra("type", 0)
        searchType = intent?.getIntExtra("searchType", 0)
        hasNum = intent?.getIntExtra("hasNum", 0)
        groupid = intent?.getStringExtra("groupid")
        memberid = intent?.getStringExtra("memberid")
        initView()
        bindListeners()
    }

    /**
     * Pairs with the register call in onCreate, so the bus stops delivering EventInfo and
     * LocalRefreshEvent to a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Maps each TeamUserInfo to a SortModel, derives the row's section letter from the pinyin of
     * the name's first character, sorts the whole list with pinyinComparator and hands it to the
     * adapter.
     */
    fun setData(userlist: List<TeamUserInfo>) {
        val sortList = ArrayList<SortModel>()
        for (i in userlist.indices) {
            val userInfo = userlist[i]
            val sortModel = SortModel()
            sortModel.userid = userInfo.userid
            // personid is given the same userid as userid.
            sortModel.personid = userInfo.userid
            sortModel.username = userInfo.username
            sortModel.headurl = userInfo.headurl
            sortModel.memberid = userInfo.memberid
            // parentid is the last id in allparentidlist, so [a, b, c] gives c; a null or empty
            // list gives "".
            if (userInfo.allparentidlist != null) {
                if (userInfo.allparentidlist!!.isNotEmpty()) {
                    sortModel.parentid = userInfo.allparentidlist!![userInfo.allparentidlist!!.size - 1]
                } else {
                    sortModel.parentid = ""
                }
            } else {
                sortModel.parentid = ""
            }
            // firstname holds the last character of the name, so "王小明" gives "明"; a blank name
            // gives "#".
            if (StringUtils.isEmptyOrNull(userInfo.username)) {
                sortModel.firstname = "#"
            } else {
                sortModel.firstname = userInfo.username?.substring(userInfo.username!!.length - 1)
            }
            sortModel.mobile = userInfo.mobile
            sortModel.role = userInfo.role
            if (!StringUtils.isEmptyOrNull(userInfo.username)) {
                val username = userInfo.username
                // Only the first character decides the section; the pinyin of the whole name from
                // toPinyin is kept separately for userpinyin.
                val firstChar = username!![0]
                val pinyin = PinyinUtils.charToPinyin(firstChar)
                val sortString = PinyinUtils.toPinyin(username, "")
                //“翟”按 Z 归类
                val sortString3 = if ("翟" == username.substring(0, 1)) {
                    sortModel.userpinyin = "Z"
                    "Z"
                } else {
                    sortModel.userpinyin = sortString
                    pinyin.substring(0, 1).uppercase()
                }
                // A letter outside A–Z puts the row in the "#" section with userpinyin "Z". A 翟
                // name also takes the matching branch because "Z" matches, so its userpinyin ends
                // up as sortString.
                if (sortString3.matches("[A-Z]".toRegex())) {
                    sortModel.sortLetters = sortString3.uppercase()
                    sortModel.userpinyin = sortString
                } else {
                    sortModel.sortLetters = "#"
                    sortModel.userpinyin = "Z"
                }
            } else {
                // A blank name likewise goes under "#" and sorts with userpinyin "Z".
                sortModel.sortLetters = "#"
                sortModel.userpinyin = "Z"
            }
            sortList.add(sortModel)
        }
        // Rows reach the adapter already in pinyinComparator order.
        Collections.sort(sortList, pinyinComparator)
        mAdapter?.setData(sortList)
        // The observer makes the sticky headers recompute whenever the adapter reports a full data
        // change, for example after dodelete or handleCardInfo call notifyDataSetChanged.
        mAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                headersDecor?.invalidateHeaders()
            }
        })
    }

    /**
     * Builds the adapter, applies the mode's title, texts and visibility, and starts loadTeamInfo
     * for modes 1–4 and 6. The RecyclerView, sidebar, header decoration and search watcher are
     * wired after the mode branches, whatever the mode.
     */
    fun initView() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        // The swipe layout starts disabled, and the request methods turn it on only while a
        // request runs, so its spinner acts as the progress indicator; the pull listener reloads
        // only in modes 1–4.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setColorSchemeResources(R.color.textColor)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setProgressViewOffset(false, 0, 200)
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.setOnRefreshListener {
            if (typeInt == 1 || typeInt == 2 || typeInt == 3 || typeInt == 4) {
                loadTeamInfo()
            }
        }
        // The adapter is created before the mode branches because several of them call
        // refreshEditMode and updateSelectedCount on it.
        mAdapter = TeamMembersAdapter(this, userid, typeInt, searchType)
        findViewById<TextView>(R.id.null_tv)?.text = "暂无团队成员"
        // Stays disabled until loadTeamInfo receives a status "0" response.
        findViewById<TextView>(R.id.commit_btn).isEnabled = false
        if (typeInt == 1) {
            findViewById<TextView>(R.id.title_tv).text = "团队成员"
            findViewById<TextView>(R.id.commit_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.commit_btn).text = "编辑"
            findViewById<TextView>(R.id.commit_btn).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tip_textView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.see_organization).visibility = View.GONE
            interfac = "team-26"
            findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.GONE
            // In the list modes the field cannot take focus; a tap opens a separate mode-5 search
            // screen instead, and the field is shrunk to wrap its content and centred.
            findViewById<EditText>(R.id.search_et_input).isFocusable = false
            findViewById<EditText>(R.id.search_et_input).setOnClickListener { view -> onEditSearchClick(this, view) }
            findViewById<EditText>(R.id.search_et_input).gravity = Gravity.CENTER
            val layoutParams = findViewById<EditText>(R.id.search_et_input).layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<EditText>(R.id.search_et_input).layoutParams = layoutParams
            findViewById<SideBar>(R.id.contact_sidebar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.see_organization)?.visibility = View.GONE
            loadTeamInfo()
        } else if (typeInt == 2) {
            findViewById<TextView>(R.id.title_tv).text = "添加子管理员"
            findViewById<TextView>(R.id.tip_textView).text =
                "子管理员拥有除“管理员权限-团队管理”中【设置管理员】和【解散团队】之外的所有管理员权限"
            findViewById<TextView>(R.id.tip_textView).visibility = View.VISIBLE
            interfac = "team-26"
            findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.team_comfrim_change).visibility = View.GONE
            findViewById<TextView>(R.id.team_has_choice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.choice_confrim).visibility = View.VISIBLE
            findViewById<EditText>(R.id.search_et_input).isFocusable = false
            findViewById<EditText>(R.id.search_et_input).setOnClickListener { view -> onAddSearchClick(this, view) }
            findViewById<EditText>(R.id.search_et_input).gravity = Gravity.CENTER
            val layoutParams = findViewById<EditText>(R.id.search_et_input).layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<EditText>(R.id.search_et_input).layoutParams = layoutParams
            findViewById<SideBar>(R.id.contact_sidebar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.see_organization)?.visibility = View.GONE
            // Mode 2 turns on selection at once and seeds the adapter's count with hasNum from the
            // intent; mode 3 below does the same with 0.
            mAdapter?.refreshEditMode(true)
            mAdapter?.updateSelectedCount(hasNum!!)
            loadTeamInfo()
        } else if (typeInt == 3) {
            findViewById<TextView>(R.id.title_tv).text = "更换主管理员"
            findViewById<TextView>(R.id.tip_textView).text = "更换主管理员后，你将不会再拥有任何管理员权限。"
            findViewById<TextView>(R.id.tip_textView).visibility = View.VISIBLE
            interfac = "team-26"
            findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.team_comfrim_change).visibility = View.VISIBLE
            findViewById<TextView>(R.id.team_has_choice).visibility = View.GONE
            findViewById<TextView>(R.id.choice_confrim).visibility = View.GONE
            findViewById<EditText>(R.id.search_et_input).isFocusable = false
            findViewById<EditText>(R.id.search_et_input).setOnClickListener { view -> onAdminSearchClick(this, view) }
            findViewById<EditText>(R.id.search_et_input).gravity = Gravity.CENTER
            val layoutParams = findViewById<EditText>(R.id.search_et_input).layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<EditText>(R.id.search_et_input).layoutParams = layoutParams
            findViewById<SideBar>(R.id.contact_sidebar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.see_organization)?.visibility = View.GONE
            mAdapter?.refreshEditMode(true)
            mAdapter?.updateSelectedCount(0)
            loadTeamInfo()
        } else if (typeInt == 4) {
            findViewById<TextView>(R.id.title_tv).text = "团队信息"
            findViewById<TextView>(R.id.commit_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.commit_btn).text = "更多"
            findViewById<TextView>(R.id.commit_btn).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tip_textView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.see_organization).visibility = View.VISIBLE
            interfac = "team-26"
            findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.GONE
            findViewById<EditText>(R.id.search_et_input).isFocusable = false
            findViewById<EditText>(R.id.search_et_input).setOnClickListener { view -> onTeamSearchClick(this, view) }
            // Mode 4 centres the field with a RelativeLayout rule rather than gravity, so this
            // cast requires the field's layout params to be RelativeLayout.LayoutParams.
            val layoutParams = findViewById<EditText>(R.id.search_et_input).layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<EditText>(R.id.search_et_input).layoutParams = layoutParams
            findViewById<SideBar>(R.id.contact_sidebar)?.visibility = View.VISIBLE
            loadTeamInfo()
        } else if (typeInt == 5) {
            // Opened from mode 6, the search screen finds members to add through team-04; opened
            // from any other mode, it searches the team through team-31.
            if (searchType == 6) {
                findViewById<TextView>(R.id.title_tv).text = "添加成员"
                searchInterfac = "team-04"
            } else {
                findViewById<TextView>(R.id.title_tv).text = "搜索团队成员"
                searchInterfac = "team-31"
            }


            //搜索团队成员
            findViewById<TextView>(R.id.tip_textView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.see_organization)?.visibility = View.GONE
            // Searches opened from mode 1 or 4 are read-only; those opened from modes 2, 3 and 6
            // show the selection bar, so picks can be confirmed here.
            if (searchType == 1 || searchType == 4) {
                findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.GONE
                mAdapter?.refreshEditMode(false)
            } else {
                //展示团队布局
                mAdapter?.refreshEditMode(true)
                findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.team_comfrim_change).visibility = View.GONE
                findViewById<TextView>(R.id.team_has_choice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.choice_confrim).visibility = View.VISIBLE
            }

            // Only mode 5 lets the field take focus for typing: it fills the width, the sidebar is
            // hidden, and no load starts, so the list stays empty until text is entered.
            findViewById<EditText>(R.id.search_et_input).isFocusable = true
            findViewById<EditText>(R.id.search_et_input).gravity = Gravity.CENTER_VERTICAL
            val layoutParams = findViewById<EditText>(R.id.search_et_input).layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            findViewById<EditText>(R.id.search_et_input).layoutParams = layoutParams

            findViewById<SideBar>(R.id.contact_sidebar)?.visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false

        } else if (typeInt == 6) {
            findViewById<TextView>(R.id.title_tv).text = "添加成员"
            findViewById<TextView>(R.id.commit_btn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.commit_btn).text = "搜索"
            findViewById<TextView>(R.id.commit_btn).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            findViewById<TextView>(R.id.commit_btn)
                .setTextColor(Color.parseColor("#333333"))
            // The search icon is scaled to 90% of its minimum size, so 40×40 px becomes 36×36, and
            // it is placed left of the text with a 5 dp gap.
            val drawable = ContextCompat.getDrawable(this, R.mipmap.community_topbar_search_btn)
            drawable?.setBounds(
                0, 0, (drawable.minimumWidth * 0.9).toInt(),
                (drawable.minimumHeight * 0.9).toInt()
            )
            findViewById<TextView>(R.id.commit_btn)
                .setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.commit_btn).compoundDrawablePadding =
                DensityUtil.dp2px(this, 5f)

            findViewById<TextView>(R.id.tip_textView).visibility = View.GONE
            // Mode 6 hides the search bar; its search entry is commit_btn, which onCommitClick
            // handles with request code 105.
            findViewById<RelativeLayout>(R.id.search_layout)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.see_organization)?.visibility = View.GONE
            //展示团队布局
            mAdapter?.refreshEditMode(true)
            interfac = "team-04"
            findViewById<RelativeLayout>(R.id.team_bottom_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.team_comfrim_change).visibility = View.GONE
            findViewById<TextView>(R.id.team_has_choice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.choice_confrim).visibility = View.VISIBLE

            findViewById<SideBar>(R.id.contact_sidebar)?.visibility = View.VISIBLE
            loadTeamInfo()
        }
        pinyinComparator = PinyinComparator()
        findViewById<TouchableRecyclerView3>(R.id.contact_member)?.layoutManager = LinearLayoutManager(this)
        findViewById<SideBar>(R.id.contact_sidebar)?.setLetterTextColor(Color.parseColor("#675BC2"))
        findViewById<SideBar>(R.id.contact_sidebar)?.setTextView(findViewById<TextView>(R.id.contact_dialog))
        mAdapter?.setOnChoiceListener(this)
        findViewById<TouchableRecyclerView3>(R.id.contact_member)?.adapter = mAdapter
        headersDecor = StickyRecyclerHeadersDecoration(mAdapter)
        findViewById<TouchableRecyclerView3>(R.id.contact_member)?.addItemDecoration(headersDecor!!)
        // Each text change hides both result layouts until searchMembers decides which one to
        // show. It also clears the selection, because new results replace the rows the old picks
        // referred to. Blank text sends no request and leaves both layouts hidden.
        findViewById<EditText>(R.id.search_et_input).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = s.toString().trim()
                findViewById<FrameLayout>(R.id.content_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.search_empty_layout).visibility = View.GONE
                if (!StringUtils.isEmptyOrNull(content)) {
                    searchMembers(content)
                }
                choiceNum = 0
                findViewById<TextView>(R.id.team_has_choice).text = "已选择0人"
                mAdapter?.clearSelection()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Posts teamid, userid and the mode number as type to the action in interfac, then fills the
     * list from the response. Mode 6 keeps only nodelist entries whose type is "member"; the other
     * modes take userlist. A non-empty list goes to setData. An empty list leaves the adapter's
     * earlier rows in place, and itemCount then picks state 0 or 2.
     */
    fun loadTeamInfo() {
        findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        //团队信息

        val jsonObject = JSONObject()
        jsonObject.put("teamid", AppCacheStore.getTeamId())
        jsonObject.put("userid", userid)
        jsonObject.put("type", typeInt?.toString())
        ServerApi.postSignedAction(
            interfac,
            this@TeamMembersActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(result)) {
                        // info is replaced even when the status is not "0", so later readers see
                        // the fields of that response.
                        info = JsonParser.fromJson(result, TEAM26Info::class.java)
                        if ("0" == info?.status) {
                            findViewById<TextView>(R.id.commit_btn).isEnabled = true
                            var userlist: List<TeamUserInfo>? = null
                            if (typeInt != 6) {
                                userlist = info?.userlist
                            } else {
                                userlist = ArrayList()
                                val nodelist = info?.nodelist
                                if (nodelist != null && nodelist.size > 0) {
                                    for (index in nodelist.indices) {
                                        if ("member" == nodelist[index].type) {
                                            userlist.add(nodelist[index])
                                        }
                                    }
                                }
                            }
                            val role = info?.role
                            if (!StringUtils.isEmptyOrNull(role)) {
                                // The server's role for the user is handed to the adapter before
                                // any rows are set.
                                mAdapter?.updateRole(role!!)
                            }

                            if (userlist != null && userlist.size > 0) {
                                setData(userlist)
                            }
                            // The !! relies on initView having created the adapter before any
                            // response arrives.
                            if (mAdapter?.itemCount!! > 0) {
                                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(0)
                            } else {
                                findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(2)
                            }
                            if (4 == typeInt) {
                                // Mode 4 shows the team name with the member count, so teamname
                                // "Sales" with 12 members gives "Sales(12人)", cut in the middle
                                // when it is too long.
                                findViewById<TextView>(R.id.title_tv).text =
                                    info?.teamname + "(" + userlist?.size.toString() + "人)"
                                findViewById<TextView>(R.id.title_tv).ellipsize =
                                    TextUtils.TruncateAt.MIDDLE
                            }
                        } else {
                            info?.msg?.let { ToastUtils.show(it) }
                        }
                    }
                }

                override fun onError(error: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    // On failure the state view gets a retry action that repeats this same
                    // request.
                    ViewUtils.setRetryListener(findViewById<MultiStateView>(R.id.multiStateView)
                    ) { loadTeamInfo() }
                    ToastUtils.show("请检查网络")
                }
            })
    }

    /**
     * Keeps the number in mobile, then dials it only if the call-phone permission is granted; a
     * refusal shows a toast and nothing is dialled.
     */
    fun callPhone(number: String) {
        mobile = number
        PermissionHelper.requester.requestCallPhone(
            this@TeamMembersActivity,
            object : PermissionHelper.ResultCallback {
                override fun onResult(granted: Boolean) {
                    if (granted) {
                        PhoneUtils.call(
                            this@TeamMembersActivity,
                            number
                        )
                    } else {
                        ToastUtils.show("请允许拨打电话")
                    }
                }
            })
    }

    /**
     * Adapter callback that only stores the number; dialling is left to callPhone.
     */
    override fun callBack(mobile: String) {
        this.mobile = mobile
    }

    /**
     * person_Add is added to the running count, so 2 selected and person_Add -1 gives "已选择1人".
     */
    override fun onChoiceClickListener(person_Add: Int, groupNum: Int) {
        choiceNum = choiceNum!!.plus(person_Add)
        findViewById<TextView>(R.id.team_has_choice).text = "已选择" + choiceNum!! + "人"
    }

    fun bindListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { view -> onBackClick(this, view) }
        findViewById<TextView>(R.id.commit_btn).setOnClickListener { view -> onCommitClick(this, view) }
        findViewById<TextView>(R.id.team_comfrim_change).setOnClickListener { view -> onChangeAdminClick(this, view) }
        findViewById<TextView>(R.id.choice_confrim).setOnClickListener { view -> onChoiceConfirmClick(this, view) }
        findViewById<RelativeLayout>(R.id.search_layout).setOnClickListener { view -> onSearchLayoutClick(this, view) }
        findViewById<SideBar>(R.id.contact_sidebar)?.setOnTouchingLetterChangedListener { s -> scrollToLetter(this, s) }
        findViewById<RelativeLayout>(R.id.see_organization)?.setOnClickListener { view -> onOrganizationClick(this, view) }
    }

    /**
     * Leaves at once only when the adapter's selected map exists and is empty. Any selection, or a
     * null map, asks for confirmation first and finishes only on 确定.
     */
    override fun onBackPressed() {
        val selectedmap = mAdapter?.getSelectedMap()
        if (selectedmap != null && selectedmap.isEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmPopup().show(
                this,
                "是否放弃本次操作",
                "",
                true,
                "确定",
                true,
                "取消",
                object : ConfirmPopup.ConfirmCallback {
                    override fun onConfirm() {
                        finish()
                    }
                })
        }
    }

    /**
     * Posts the keyword with teamid, userid and searchType to searchInterfac. When searching for
     * members to add, results come from the "member" entries of nodelist; otherwise they come from
     * userlist. The layout shown afterwards depends on the adapter's member list, even when the
     * status was not "0".
     */
    fun searchMembers(content: String = "") {
        // The swipe layout is enabled only while the request runs, so its spinner shows, and both
        // callbacks disable it again.
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val jsonObject = JSONObject()
        jsonObject.put("teamid", AppCacheStore.getTeamId())
        jsonObject.put("userid", userid)
        jsonObject.put("type", searchType)
        jsonObject.put("keyword", content)
        ServerApi.postSignedAction(
            searchInterfac,
            this@TeamMembersActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val data = JsonParser.fromJson(result, TEAM26Info::class.java)
                        if (data?.status == "0") {
                            val role = data?.role
                            if (!StringUtils.isEmptyOrNull(role)) {
                                mAdapter?.updateRole(role!!)
                            }
                            var userlist: List<TeamUserInfo>? = null
                            if (typeInt == 5 && searchType == 6) {
                                userlist = ArrayList()
                                val nodelist = data?.nodelist
                                if (nodelist != null && nodelist.size > 0) {
                                    for (index in nodelist.indices) {
                                        if ("member" == nodelist[index].type) {
                                            userlist.add(nodelist[index])
                                        }
                                    }
                                }
                            } else {
                                userlist = data?.userlist
                            }
                            // An empty result clears the rows from the previous search, so the
                            // empty layout shows.
                            if (userlist != null && userlist.isNotEmpty()) {
                                setData(userlist)
                            } else {
                                mAdapter?.clearMembers()
                            }
                        } else {
                            data?.msg?.let { ToastUtils.show(it) }
                        }
                        // An empty or missing member list switches to the empty layout, whose text
                        // quotes the keyword, so "张" gives "没有找到关于“张”的团队成员".
                        if (mAdapter?.getMemberList() != null && mAdapter?.getMemberList()?.size!! > 0) {
                            findViewById<FrameLayout>(R.id.content_layout).visibility =
                                View.VISIBLE
                            findViewById<FrameLayout>(R.id.search_empty_layout).visibility =
                                View.GONE
                        } else {
                            findViewById<FrameLayout>(R.id.content_layout).visibility =
                                View.GONE
                            findViewById<FrameLayout>(R.id.search_empty_layout).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.team_null_tv)?.text =
                                "没有找到关于“" + content + "”的团队成员"
                        }
                    }
                }

                override fun onError(error: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing =
                        false
                    ToastUtils.show("请检查网络")
                }
            })
    }

    /**
     * Sends the selected memberids to team-46. On success it leaves edit mode, removes each
     * deleted member from the adapter, clears the selection and posts RefreshEvent2(true) to the
     * bus; on failure the rows stay as they were.
     */
    fun dodelete(jsonArray: JSONArray) {
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val jsonObject = JSONObject()
        jsonObject.put("teamid", AppCacheStore.getTeamId())
        jsonObject.put("userid", userid)
        jsonObject.put("personlist", jsonArray)
        ServerApi.postSignedAction(
            "team-46",
            this@TeamMembersActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val baseInfo = JsonParser.fromJson(result, TEAM26Info::class.java)
                        if (baseInfo?.status == "0") {
                            findViewById<TextView>(R.id.commit_btn).text = "编辑"
                            mAdapter?.refreshEditMode(false)
                            // For each deleted id, only the first row with that memberid is
                            // removed; the break right after removeAt stops the index loop before
                            // it can run past the shortened list.
                            for (i in 0 until jsonArray.length()) {
                                for (j in 0 until mAdapter?.getMemberList()?.size!!) {
                                    if (mAdapter?.getMemberList()?.get(j)?.memberid == jsonArray.getString(i)) {
                                        val canteen = mAdapter?.getMemberList()?.get(j)
                                        mAdapter?.getMemberList()?.removeAt(j)
                                        mAdapter?.removeItem(canteen)
                                        mAdapter?.getSelectedMap()?.clear()
                                        break
                                    }
                                }
                            }
                            val refreshEvent2 = RefreshEvent2(true)
                            EventBus.getDefault().post(refreshEvent2)
                            mAdapter?.notifyDataSetChanged()
                        } else if (baseInfo != null) {
                            baseInfo.msg?.let { ToastUtils.show(it) }
                        }
                    }
                }

                override fun onError(error: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                }
            })
    }

    /**
     * Applies a rename from an EventInfo to info.username and to the first row with the same
     * memberid; events missing either the name or the memberid are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCardInfo(eventinfo: EventInfo) {
        val name = eventinfo.name
        val memberid = eventinfo.memberid
        if (!StringUtils.isEmptyOrNull(name) && !StringUtils.isEmptyOrNull(memberid)) {
            info?.username = name
            val adapterDta: MutableList<SortModel>? = mAdapter?.getMemberList()
            if (adapterDta != null && adapterDta.size > 0) {
                for (i in 0 until adapterDta.size) {
                    if (memberid == adapterDta[i].memberid) {
                        adapterDta[i].username = name
                        mAdapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }

    /**
     * Removes the row whose memberid equals the event's type, but only for events whose which is
     * "team_member". The break right after remove is needed, because continuing a for-each over a
     * standard list after removing from it throws ConcurrentModificationException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlelist(localRefreshEvent: LocalRefreshEvent) {
        if ("team_member" == localRefreshEvent.which) {
            if (!StringUtils.isEmptyOrNull(localRefreshEvent.type)) {
                val adapterDta: MutableList<SortModel>? = mAdapter?.getMemberList()
                if (adapterDta != null && adapterDta.size > 0) {
                    for (model in adapterDta) {
                        if (localRefreshEvent.type == model.memberid) {
                            adapterDta.remove(model)
                            mAdapter?.removeItem(model)
                            break
                        }
                    }
                }
            }
        }
    }


    /**
     * Posts one adminid to team-27. On status "0" it posts the string event "refreshheader" and
     * closes without setting a result, so an opener waiting in onGroupResult or onFinishResult
     * does not finish.
     */
    fun changeChildAdmin(adminid: String) {
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val jsonObject = JSONObject()
        jsonObject.put("teamid", AppCacheStore.getTeamId())
        jsonObject.put("userid", userid)
        jsonObject.put("adminid", adminid)
        ServerApi.postSignedAction(
            "team-27",
            this@TeamMembersActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val data = JsonParser.fromJson(result, TEAM26Info::class.java)
                        if ("0" == data?.status) {
                            ToastUtils.show("更换成功")
                            EventBus.getDefault().post("refreshheader")
                            finish()
                        } else {
                            data?.msg?.let { ToastUtils.show(it) }
                        }
                    }
                }

                override fun onError(error: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                }
            })
    }

    /**
     * Posts the picks to team-71 with memberid and groupid from the intent. Mode 6 and searches
     * opened from it send memberlist, made of parentid and memberid objects; any other caller
     * would send memberidlist. On status "0" the screen returns RESULT_OK with groupid and
     * finishes, which lets the opener's result handler close it in turn. JSONException can come
     * from the put calls.
     */
    @Throws(JSONException::class)
    fun addMembers(jsonArray: JSONArray) {
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val jsonObject = JSONObject()
        jsonObject.put("teamid", AppCacheStore.getTeamId())
        jsonObject.put("userid", userid)
        jsonObject.put("memberid", memberid)
        jsonObject.put("groupid", groupid)
        if (typeInt == 6) {
            jsonObject.put("memberlist", jsonArray)
        } else if (typeInt == 5 && searchType == 6) {
            jsonObject.put("memberlist", jsonArray)
        } else {
            jsonObject.put("memberidlist", jsonArray)
        }
        ServerApi.postSignedAction(
            "team-71",
            this@TeamMembersActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val baseInfo = JsonParser.fromJson(result, TEAM26Info::class.java)
                        if (baseInfo?.status == "0") {
                            ToastUtils.show("添加成功")
                            val intent = Intent()
                            if (typeInt == 6) {
                                intent.putExtra("groupid", groupid)
                                setResult(RESULT_OK, intent)
                            } else {
                                intent.putExtra("groupid", groupid)
                                setResult(RESULT_OK, intent)
                            }
                            finish()
                        } else {
                            ToastUtils.show("添加失败，请重新添加")
                        }
                    }
                }

                override fun onError(error: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                }
            })
    }

    /**
     * Posts the selected memberids as adminlist to team-30, with the current mode as type (2, or 5
     * from a search screen). On status "0" it posts the string event "addChildAdmin" and finishes
     * with RESULT_OK but no intent, so an opener's onGroupResult, which requires data, does not
     * finish on it.
     */
    fun addChildAdmin(jsonArray: JSONArray) {
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = true
        val jsonObject = JSONObject()
        jsonObject.put("teamid", AppCacheStore.getTeamId())
        jsonObject.put("userid", userid)
        jsonObject.put("type", typeInt)
        jsonObject.put("adminlist", jsonArray)
        ServerApi.postSignedAction(
            "team-30",
            this@TeamMembersActivity,
            jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                    if (!StringUtils.isEmptyOrNull(result)) {
                        val data = JsonParser.fromJson(result, TEAM26Info::class.java)
                        if ("0" == data?.status) {
                            EventBus.getDefault().post("addChildAdmin")
                            ToastUtils.show("添加成功")
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            ToastUtils.show("添加失败，请重新添加")
                        }
                    }
                }

                override fun onError(error: String?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isEnabled = false
                    findViewById<SwipeRefreshLayout>(R.id.swipelayout)?.isRefreshing = false
                }
            })
    }

    /**
     * Collects the memberid of every selected entry and ignores the map keys; the order follows
     * HashMap iteration, not row order, and an empty map gives an empty array.
     */
    fun getResultList(map: HashMap<String, SortModel>): JSONArray {
        val array = JSONArray()
        if (map.size > 0) {
            for (entry in map.entries) {
                val adminid = entry.value.memberid
                array.put(adminid)
            }
        }
        return array
    }

    /**
     * Launches a child screen and routes its result. Code 100 goes to onGroupResult, which
     * forwards the child's groupid and closes this screen; code 105 goes to onFinishResult, which
     * only closes it. Any other code launches nothing.
     */
    fun startForResult(intent: Intent, code: Int) {
        when (code) {
            100 -> {
                ActivityLauncher.launch(this, intent, null) { result ->
                    onGroupResult(this, result)
                }
                return
            }
            105 -> {
                ActivityLauncher.launch(this, intent, null) { result ->
                    onFinishResult(this, result)
                }
                return
            }
            else -> return
        }
    }

    /**
     * Gives the toolbar back button the same rule as onBackPressed.
     */
    private fun onBackClick(a: TeamMembersActivity, view: View) {
        val selectedmap:HashMap<String, SortModel>? = a.mAdapter?.getSelectedMap()
        if(selectedmap != null && selectedmap.isEmpty()){
            a.finish()
        }else{
            ConfirmPopup().show(
                a,
                "是否放弃本次操作",
                "",
                true,
                "确定",
                true,
                "取消",
                object : ConfirmPopup.ConfirmCallback {
                    override fun onConfirm() {
                        a.finish()
                    }
                })
        }
    }

    /**
     * Closes this screen only when the child returned RESULT_OK with an intent, as addMembers
     * does; the child's data is not passed on.
     */
    private fun onFinishResult(a: TeamMembersActivity, result: ActivityResult) {
        if((RESULT_OK == result.resultCode && result.data!=null)){
            a.finish()
        }
    }

    /**
     * Passes the child's groupid up as this screen's own RESULT_OK result before finishing, so a
     * chain of screens can report the group to the first caller.
     */
    private fun onGroupResult(a: TeamMembersActivity, result: ActivityResult) {
        if((RESULT_OK == result.resultCode && result.data!=null)){
            val intent = Intent()
            intent.putExtra("groupid", result.data?.getStringExtra("groupid"))
            a.setResult(RESULT_OK, intent)
            a.finish()
        }
    }

    /**
     * This and the other search launchers build the same intent: a mode-5 screen whose searchType
     * is this screen's mode, with hasNum carried along, started with code 100.
     */
    private fun onAdminSearchClick(a: TeamMembersActivity, view: View) {
        val intent = Intent()
        intent.setClass(a,TeamMembersActivity::class.java)
        intent.putExtra("type", 5)
        intent.putExtra("searchType", a.typeInt)
        intent.putExtra("hasNum", a.hasNum)
        a.startForResult(intent , 100)
    }

    private fun onAddSearchClick(a: TeamMembersActivity, view: View) {
        val intent = Intent()
        intent.setClass(a,TeamMembersActivity::class.java)
        intent.putExtra("type", 5)
        intent.putExtra("searchType", a.typeInt)
        intent.putExtra("hasNum", a.hasNum)
        a.startForResult(intent , 100)
    }

    private fun onTeamSearchClick(a: TeamMembersActivity, view: View) {
        val intent = Intent()
        intent.setClass(a,TeamMembersActivity::class.java)
        intent.putExtra("type", 5)
        intent.putExtra("searchType", a.typeInt)
        intent.putExtra("hasNum", a.hasNum)
        a.startForResult(intent , 100)
    }

    private fun onEditSearchClick(a: TeamMembersActivity, view: View) {
        val intent = Intent()
        intent.setClass(a,TeamMembersActivity::class.java)
        intent.putExtra("type", 5)
        intent.putExtra("searchType", a.typeInt)
        intent.putExtra("hasNum", a.hasNum)
        a.startForResult(intent , 100)
    }

    /**
     * groupnumber is the size of info's userlist, so it is null until a load has stored info.
     */
    private fun onOrganizationClick(a: TeamMembersActivity, view: View) {
        a.startActivity<TeamOrganizationalStructureActivity>(
            "from" to "0",
            "groupid" to "",
            "groupname" to a.info?.teamname,
            "memberid" to a.memberid,
            "groupnumber" to a.info?.userlist?.size)
    }

    /**
     * Uses only the first character of the touched letter; a position of -1 means no section
     * starts with it, and nothing scrolls.
     */
    private fun scrollToLetter(a: TeamMembersActivity, letter: String) {
        val position: Int? = a.mAdapter?.getPositionForSection(letter[0])
        if(position != -1) {
            a.findViewById<TouchableRecyclerView3>(R.id.contact_member)?.scrollToPosition(position!!)
        }
    }

    private fun onSearchLayoutClick(a: TeamMembersActivity, view: View) {
        val intent = Intent()
        intent.setClass(a,TeamMembersActivity::class.java)
        intent.putExtra("type", 5)
        intent.putExtra("searchType", a.typeInt)
        intent.putExtra("hasNum", a.hasNum)
        a.startForResult(intent , 100)
    }

    /**
     * Chooses the action from the mode. It adds sub-admins for mode 2 or its search, changes the
     * main admin for a search opened from mode 3 (which shows this button instead of
     * team_comfrim_change), and adds members for mode 6 or its search. Each path asks for
     * confirmation before posting, and an empty selection only shows a toast.
     */
    private fun onChoiceConfirmClick(b: TeamMembersActivity, view: View) {
        val adminids:HashMap<String, SortModel>? =  b.mAdapter?.getSelectedMap()
        if(b.typeInt == 2 || (b.typeInt == 5 && b.searchType == 2)){
            if(adminids != null && adminids.size>0){
                ConfirmPopup().show(
                    b,
                    "您确定要添加所选成员为子管理员吗",
                    "",
                    true,
                    "确定",
                    true,
                    "取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            val adminlist: JSONArray = b.getResultList(adminids)
                            b.addChildAdmin(adminlist)
                        }
                    })

            }else{
                ToastUtils.show("请添加子管理员")
            }
        }else if(b.typeInt == 5 && b.searchType == 3){
            if(adminids == null){
                ToastUtils.show("请选择主管理员")
            }else if(adminids.isEmpty()){
                ToastUtils.show("请选择主管理员")
            }else if(adminids.size == 1){
                ConfirmPopup().show(
                    b,
                    "是否转让您的管理权限，转让之后，您将成为普通成员，团队首页将不再展示管理员权限模块",
                    "",
                    true,
                    "确定",
                    true,
                    "取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            // The map holds exactly one entry here, so the loop reads that entry's
                            // memberid and stops.
                            var adminid = ""
                            for(entry in adminids.entries){
                                adminid = entry.value.memberid!!
                                break
                            }
                            b.changeChildAdmin(adminid)
                        }
                    })

            }else{
                ToastUtils.show("只能添加一个主管理员")
            }
        }else if(b.typeInt == 6 || (b.typeInt == 5 && b.searchType == 6)){
            if(adminids != null && adminids.size>0){
                ConfirmPopup().show(
                    b,
                    "您确定要添加所选成员吗",
                    "",
                    true,
                    "确定",
                    true,
                    "取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            // Each pick becomes an object with parentid and memberid, where
                            // parentid is the last entry of the member's allparentidlist as set in
                            // setData.
                            val adminlist: JSONArray = JSONArray()
                            if(adminids.size>0){
                                for(entry in adminids.entries){
                                    val model:SortModel? = entry.value
                                    val jsonObject = JSONObject()
                                    jsonObject.put("parentid",model?.parentid)
                                    jsonObject.put("memberid",model?.memberid)
                                    adminlist.put(jsonObject)
                                }
                            }
                            b.addMembers(adminlist)
                        }
                    })

            }else{
                ToastUtils.show("请添加子管理员")
            }
        }
    }

    /**
     * Handles mode 3's transfer button. It asks for confirmation for any non-empty selection, but
     * reads a memberid only when exactly one member is selected.
     */
    private fun onChangeAdminClick(b: TeamMembersActivity, view: View) {
        val adminids:HashMap<String, SortModel>? =  b.mAdapter?.getSelectedMap()
        if(adminids != null && adminids.size>0){
                ConfirmPopup().show(
                    b,
                    "是否转让您的管理权限，转让之后，您将成为普通成员，团队首页将不再展示管理员权限模块",
                    "",
                    true,
                    "确定",
                    true,
                    "取消",
                    object : ConfirmPopup.ConfirmCallback {
                        override fun onConfirm() {
                            var adminid = ""
                            if(adminids.size == 1){
                                for(entry in adminids.entries){
                                    adminid = entry.value.memberid!!
                                    break
                                }
                            }
                            b.changeChildAdmin(adminid)
                        }
                    })

        }else{
            ToastUtils.show("请添加主管理员")
        }
    }

    /**
     * commit_btn does something different in each mode. In mode 1 it toggles between 编辑 and 删除, in
     * mode 4 it opens TeamInfoMoreActivity, and in mode 6 it opens the member search; other modes
     * do nothing here.
     */
    private fun onCommitClick(b: TeamMembersActivity, view: View) {
        if (b.typeInt == 1) {
            // The first tap enters selection mode. The second tap leaves it when nothing is
            // picked, or asks to delete the picks. edit is already false when the popup shows,
            // which matches the 编辑 text that dodelete restores on success.
            b.edit = !b.edit
            if (b.edit) {
                b.findViewById<TextView>(R.id.commit_btn).text = "删除"
                b.mAdapter?.refreshEditMode(true)
            } else {
                val selectedmap = b.mAdapter?.getSelectedMap()
                if (selectedmap != null && selectedmap.isEmpty()) {
                    b.findViewById<TextView>(R.id.commit_btn).text = "编辑"
                    b.mAdapter?.refreshEditMode(false)
                } else {
                    ConfirmPopup().show(
                        b,
                        "您确定要删除所选成员吗",
                        "",
                        true,
                        "确定",
                        true,
                        "取消",
                        object : ConfirmPopup.ConfirmCallback {
                            override fun onConfirm() {
                                val array: JSONArray = JSONArray()
                                if (selectedmap != null && selectedmap.size > 0) {
                                    for (( key,  sortModel) in selectedmap.entries) {
                                        array.put(sortModel.memberid)
                                    }
                                }
                                b.dodelete(array)
                            }
                        })

                }
            }
        } else if (b.typeInt == 4) {
            // commit_btn is enabled only after a load with status "0", so info has been stored by
            // the time this runs.
            b.startActivity<TeamInfoMoreActivity>(
                    "lastname" to b.info?.username,
                    "memberid" to b.info?.memberid,
                    "teamname" to b.info?.teamname,
                    "introduce" to b.info?.introduce,
                    "role" to b.info?.role,
                    "createtime" to b.info?.createtime)

        } else if (b.typeInt == 6) {
            // The search screen gets groupid and memberid, so its addMembers posts to the same
            // group. Code 105 makes this screen close when that search returns a successful add.
            val intent = Intent()
            intent.setClass(b, TeamMembersActivity::class.java)
            intent.putExtra("type", 5)
            intent.putExtra("searchType",b.typeInt)
            intent.putExtra("groupid",b.groupid)
            intent.putExtra("hasNum",b.hasNum)
            intent.putExtra("memberid", b.memberid)
            b.startForResult(intent,105)
        }
    }
}
