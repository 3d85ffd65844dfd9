package com.dalronia.carrytreasure.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.activity.version7.EmptyRequestCallback
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.fragment.BuyHomeFragment
import com.dalronia.carrytreasure.fragment.CourseHomeFragment
import com.dalronia.carrytreasure.fragment.MeFragment
import com.dalronia.carrytreasure.fragment.version7.FindFragment
import com.dalronia.carrytreasure.view.QualifyAreaPopWindow
import com.dalronia.saleshelper.R
import unnamed.AppCacheStore
import unnamed.ActionEvent
import unnamed.HomeEvent
import unnamed.JsonParser
import unnamed.MessageEvent
import unnamed.OnItemClickListener
import unnamed.RefreshEvent2
import unnamed.ResponseCallback
import unnamed.SensitiveWordFilter
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.VoicePlayerShowEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.Executors

/**
 * 首页：发现、课程、学习、我的 四个标签页。
 * Callers pick the tab with the extras `flag` (0/1 home, 4 courses, 6 study, 3 me) and `tabid`
 * ("gjsj" or a class id for the course tab); `upStep` = "guidePage" marks a start that comes
 * after the splash page.
 */
class HomePageActivity : BaseActivity(), View.OnClickListener {

    /** 1 home, 2 courses, 3 study, 4 me. */
    @JvmField
    var curTab: Int = 1

    private val tabIds = intArrayOf(R.id.tab_find, R.id.tab_course, R.id.tab_buy, R.id.tab_me)
    private val fragments = arrayOfNulls<Fragment>(4)
    private var wordFilter: SensitiveWordFilter? = null
    private var areaPopWindow: QualifyAreaPopWindow? = null
    private var areaList: List<QualifyArea>? = null
    private var areaMessage: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        for (id in tabIds) findViewById<TextView>(id).setOnClickListener(this)
        wordFilter = SensitiveWordFilter()
        val executor = Executors.newSingleThreadExecutor()
        try {
            executor.execute { wordFilter?.filter("初始化") }
        } finally {
            executor.shutdown()
        }
        areaPopWindow = QualifyAreaPopWindow(this, object : OnItemClickListener {
            override fun onItemClick(position: Int, data: Any) {
                val qualifyArea = data as QualifyArea
                if (qualifyArea.ifOpen == 1) {
                    ToastUtils.showToast(qualifyArea.tipMsg!!)
                    return
                }
                areaPopWindow?.dismiss()
                val params = JsonParser.createParams()
                params.put("areaId", qualifyArea.areaId)
                ServerApi.postSignedData("train-03", this@HomePageActivity, params.toString(), EmptyRequestCallback())
                AppCacheStore.saveUserQualifyArea(qualifyArea.areaId)
                val event2 = RefreshEvent2(true, "chooseArea")
                event2.data = JsonParser.toJson(qualifyArea)
                EventBus.getDefault().post(event2)
            }
        })
        selectFromIntent(intent)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            selectFromIntent(intent)
        }
    }

    private fun selectFromIntent(intent: Intent) {
        val tabid = intent.getStringExtra("tabid")
        when (intent.getIntExtra("flag", 1)) {
            4 -> {
                selectTab(2)
                (fragments[1] as CourseHomeFragment).setSelectedTab(tabid)
            }
            6 -> selectTab(3)
            3 -> selectTab(4)
            else -> selectTab(1)
        }
    }

    /** Shows the tab's fragment (created on first use) and hides the others. */
    fun selectTab(tab: Int) {
        curTab = tab
        val transaction = supportFragmentManager.beginTransaction()
        for (i in fragments.indices) {
            val fragment = fragments[i] ?: supportFragmentManager.findFragmentByTag("tab$i")?.also { fragments[i] = it }
            if (i == tab - 1) {
                if (fragment == null) {
                    val created = when (i) {
                        0 -> FindFragment()
                        1 -> CourseHomeFragment()
                        2 -> BuyHomeFragment()
                        else -> MeFragment()
                    }
                    fragments[i] = created
                    transaction.add(R.id.home_content, created, "tab$i")
                } else {
                    transaction.show(fragment)
                }
            } else if (fragment != null) {
                transaction.hide(fragment)
            }
            findViewById<TextView>(tabIds[i]).isSelected = i == tab - 1
        }
        transaction.commitNowAllowingStateLoss()
    }

    override fun onClick(v: View?) {
        val index = tabIds.indexOf(v?.id ?: return)
        if (index >= 0) selectTab(index + 1)
    }

    /**
     * OverAllPlayFragment, the voice player inside the home tab, registers this host on the event
     * bus and posts whether the player is to show; the home tab shows or hides its player layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoicePlayerShow(event: VoicePlayerShowEvent) {
        (fragments[0] as? FindFragment)?.setVoicePlayerVisible(event.isShow)
    }

    /** The Me tab's 已购课程 (NormalServiceAdapter) posts MessageEvent type "6": the study tab, as flag 6 opens it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if ("6" == event.type) selectTab(3)
    }

    /** A category tile of the home (HomeClassAdapter) posts HomeEvent type "4": the course tab on that class. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeEvent(event: HomeEvent) {
        if ("4" == event.type) selectZhiBoTab(event.classId)
    }

    /** A banner of type "40" (AppLinkNavigator) posts ActionEvent type "4" with the class id: the course tab on it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionEvent(event: ActionEvent) {
        if ("4" == event.type) selectZhiBoTab(event.value)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Opens the course tab on the given first-level class. */
    fun selectZhiBoTab(classoneid: String?) {
        selectTab(2)
        (fragments[1] as CourseHomeFragment).setSelectedTab(classoneid)
    }

    /** Wraps blocked words in `<mgc>` tags. */
    fun keyWordFilter(text: String?): String? = wordFilter?.filter(text)

    /** Closes the qualification-area window that floats over the home page. */
    fun hideAd() {
        areaPopWindow?.dismiss()
    }

    fun initArea(ifshow: Boolean, aId: Int?) {
        if (StringUtils.isEmptyOrNull(userid)) return
        val params = JsonParser.createParams()
        ServerApi.postSignedData("train-02", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                cancelLoadingDialog()
                if (StringUtils.isEmptyOrNull(result)) return
                JsonParser.parseResult(result, Array<QualifyArea>::class.java)?.let {
                    if (it.isSuccess()) {
                        areaMessage = it.msg
                        areaList = it.data?.toList()
                        if (ifshow) showArea(aId)
                    } else {
                        ToastUtils.showToast(it.msg ?: return@let)
                    }
                }
            }

            override fun onFailure(result: String?) {
                cancelLoadingDialog()
            }
        })
    }

    private fun showArea(aId: Int?) {
        areaPopWindow?.setData(areaList, aId, areaMessage)
        if (areaPopWindow?.isShowing == true) {
            areaPopWindow?.dismiss()
        } else {
            val root = LayoutInflater.from(this).inflate(R.layout.pop_qualify_area, null)
            areaPopWindow?.showAtLocation(root, Gravity.BOTTOM, 0, 0)
        }
    }

    fun showAreaPopWindow(aid: Int?) {
        if (areaList?.isNotEmpty() == true) {
            showArea(aid)
        } else {
            showLoadingDialog()
            initArea(true, aid)
        }
    }

    /** Reloads the home tabs when the app comes back after a long time in the background. */
    fun requestLIVENEW_60() {
        EventBus.getDefault().post(RefreshEvent2(true, "refreshHistory"))
    }
}
