/*
 * Shows a list of course file images with refresh and paging turned off, built from whichever of
 * two intent extras is present and handed to a LiveFileAdapter.
 */
package com.dalronia.carrytreasure.activity.version5.videolive

import android.os.Bundle
import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.LiveFileAdapter
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

/**
 * 直播间课件文件查看页
 *
 * 用于浏览直播课件/资料图片列表，列表数据支持两种传参方式：
 * 1. 通过 `piclist`（List<String>）传入图片 URL；
 * 2. 通过 `piclists`（List<PPTList>）传入已结构化的 PPT 文件。
 */
class LiveFileActivity : BaseListActivity() {

    var list: MutableList<PPTList>? = ArrayList()
    var adapter: LiveFileAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeLayoutEnable(false)
        init()
        setItTitle("查看完整课件")
        setNullText("暂无文件")
        setLayoutManager()

        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        // piclist wins when both extras exist; each URL is wrapped in a new PPTList and appended
        // to the initially empty list.
        if (intent?.hasExtra("piclist")!!) {
            val picLists = intent?.getStringArrayListExtra("piclist")
            for (picurl in picLists!!) {
                val p = PPTList()
                p.picurl = picurl
                list?.add(p)
            }
        } else if (intent?.hasExtra("piclists")!!) {
            val picLists = intent?.getSerializableExtra("piclists")
            // This replaces the list: a value that is not a list makes the safe cast yield null,
            // and with neither extra the list stays empty.
            list = picLists as? MutableList<PPTList>
        }
        adapter = LiveFileAdapter(this)
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        adapter?.setData(list)
    }
}
