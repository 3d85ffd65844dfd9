package com.dalronia.carrytreasure.fragment.version7

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dalronia.carrytreasure.adapter.version4.HomeHotClassPagerAdapter
import com.dalronia.carrytreasure.adapter.version7.RecentListenAdapter
import com.dalronia.carrytreasure.adapter.version8.HomeFirstOrderAdapter
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version4.LiveNew91Info
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW56
import com.dalronia.carrytreasure.fragment.version5.FriendCircleFragment
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.Indicator
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.saleshelper.R
import com.zhk.shadowcardview.ShadowCardView
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.BenefitPopup
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils2
import unnamed.TabFragmentAdapter
import unnamed.ToastUtils

/**
 * The discovery page loads the main home data with a cache fallback, the user's recent listening
 * records, and the material-library classes shown as tabs.
 */
class FindFragment : Fragment(), View.OnClickListener {
    var firstOrderAdapter:HomeFirstOrderAdapter?=null
    var   liveNew91Info: LiveNew91Info?=null
    var  codeSave: String? = ""
    var liveBean: LiveBean? = null
    var qualifyArea: QualifyArea? = null
    var hoverButton: HoverButton? = null
    var isFirst = true
    var state: State = State.IDLE

    /**
     * The main home data is requested with the current user id, and the cached copy is used when
     * the request fails.
     */
    fun loadLiveVideo() {
        //获取首页主要数据
        val jsonObject = JSONObject()
        jsonObject.put("userid", AppCacheStore.getUserId())
        ServerApi.postSignedData(
            "liveVideo-14", requireActivity(),
            jsonObject.toString(), object : ResponseCallback {
                override fun onSuccess(data: String) {
                    // Pages are set up before the empty check, so they exist even when the server
                    // returns nothing and no cached copy is shown.
                    initPages()
                    if (StringUtils2.isEmptyOrNull(data)) {
                        return
                    }
                    // The response is cached before the isAdded check, so a reply that arrives
                    // after the fragment is detached still becomes the fallback for the next
                    // failed request.
                    AppCacheStore.saveHomeData(data)
                    // showData touches the fragment's views and runs only while the fragment is
                    // attached.
                    if (isAdded) {
                        showData(data)
                    }
                }

                override fun onFailure(data: String) {
                    // On a network failure the last saved response is shown instead. Pages are set
                    // up here only when there is no cache, because in that branch the success path
                    // never ran.
                    val cacheData = AppCacheStore.getHomeData()
                    if (StringUtils2.isEmptyOrNull(cacheData)) {
                        //没有缓存数据
                        initPages()
                        ToastUtils.showToast("请检查网络")
                    } else {
                        showData(cacheData)
                    }
                }
            })
    }

        /**
         * Shows at most five recent listening records followed by an entry that leads to the full
         * list.
         */
        fun loadListenRecord() {
            // Without a user id the listening-record card is hidden and no request is sent.
            if (StringUtils2.isEmptyOrNull(AppCacheStore.getUserId())) {
                view?.findViewById<ShadowCardView>(R.id.cl_listenRecord)?.visibility = View.GONE
                return
            }
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("pagenum", 0)
            ServerApi.postSignedAction(
                "livenew-150", requireActivity(),
                jsonObject.toString(), object : ResponseCallback {
                    override fun onSuccess(data: String?) {
                        // An empty response leaves the card's visibility unchanged, and so does a
                        // failed request.
                        if (!StringUtils2.isEmptyOrNull(data)) {
                            val myListenRecordBean =
                                JsonParser.fromJson(data, LIVENEW56::class.java)
                            val allList: List<BuyInfo>? =
                                myListenRecordBean?.getCourselist()
                            // A null or empty course list hides the card rather than showing only
                            // the "more" item.
                            if (allList != null && allList.size != 0) {
                                view?.findViewById<ShadowCardView>(R.id.cl_listenRecord)?.visibility = View.VISIBLE
                                val listenRecordList: MutableList<BuyInfo> = mutableListOf()
                                // 最多取前5条
                                if (allList.size > 5) {
                                    listenRecordList.addAll(allList.subList(0, 5))
                                } else {
                                    listenRecordList.addAll(allList)
                                }
                                // 加一条进入更多的
                                val buyInfo = BuyInfo()
                                // A sentinel entry with bigid "-1" stands for the "more" item and
                                // always sits last. For example, 8 records give 5 real items plus
                                // this one, 6 in all, and 3 records give 4.
                                buyInfo.bigid = "-1"
                                listenRecordList.add(buyInfo)
                                recentListenAdapter?.setData(listenRecordList)
                            } else {
                                view?.findViewById<ShadowCardView>(R.id.cl_listenRecord)?.visibility = View.GONE
                            }
                        }
                    }

                    override fun onFailure(data: String?) {}
                })
        }
    /////////////////////////////////获取素材库分类/////////////////////////////////////////////////////
    var   scrollIndicator: IndicatorViewPager?=null
    var    bannerAdapter:TabFragmentAdapter?=null
       /**
        * Loads the material-library classes for the home page and builds one tab per class in the
        * pager below the indicator.
        */
       fun loadMaterialClasses() {
            val jsonObject = JSONObject()
            jsonObject.put("userid", AppCacheStore.getUserId())
            jsonObject.put("homepage", "Y")
            ServerApi.postSignedCommand(
                "tool-03",
                requireActivity(),
                jsonObject.toString(),
                object : ResponseCallback {
                    override fun onSuccess(data: String?) {
                        if (StringUtils2.isEmptyOrNull(data)) {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility = View.GONE
                            return
                        }
                        val tool03Info = JsonParser.fromJson(data, Tool03Info::class.java)
                        // A reply that cannot be parsed, or that reports no success, hides the
                        // class indicator the same way an empty reply does.
                        if (tool03Info == null || !tool03Info.isSuccess()) {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility = View.GONE
                            return
                        }
                        // 处理当前分类id及类型
                        handleResult(tool03Info.getFirstclassid(), tool03Info.getClasstype())
                        // 处理返回数据
                        val materialBeanList: List<MaterialBean?>? = tool03Info.getMclasslist()
                        val xcSlidingTitleList: MutableList<String> = ArrayList()
                        val mineFragmentList: MutableList<Fragment> = ArrayList()
                        if (materialBeanList != null && materialBeanList.size > 0) {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility =
                                View.VISIBLE
                            for (bean in materialBeanList) {
                                val name = bean!!.name
                                if (name != null) xcSlidingTitleList.add(name)
                                // Each class gets its own FriendCircleFragment, which receives the
                                // class id and name as the "id" and "title" arguments.
                                val fragment = FriendCircleFragment()
                                val arguments = Bundle()
                                arguments.putString("id", bean.classid)
                                arguments.putString("title", bean.name)
                                fragment.arguments = arguments
                                mineFragmentList.add(fragment)
                            }
                        } else {
                            view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility =
                                View.GONE
                        }
                        // 首次创建指示器与适配器，之后只刷新数据
                        if (scrollIndicator == null) {
                            scrollIndicator = IndicatorViewPager(
                                view?.findViewById<ScrollIndicatorView>(
                                    R.id.indicator_layout
                                ),
                                view?.findViewById<PointerViewPager>(R.id.homeViewPager),
                                mineFragmentList,
                                1,
                                childFragmentManager
                            )
                            // The indicator and the adapter are given the same fragment list, so
                            // they start with the same pages.
                            bannerAdapter = TabFragmentAdapter(
                                childFragmentManager,
                                xcSlidingTitleList,
                                mineFragmentList,
                                requireActivity(),
                                1.06f
                            )
                            if (scrollIndicator != null) {
                                scrollIndicator!!.setAdapter(bannerAdapter)
                            }
                        } else {
                            if (bannerAdapter != null) {
                                bannerAdapter!!.setTitles(xcSlidingTitleList)
                            }
                            if (bannerAdapter != null) {
                                bannerAdapter!!.setFragments(mineFragmentList)
                            }
                            if (bannerAdapter != null) {
                                bannerAdapter!!.notifyDataChanged()
                            }
                        }
                        if (scrollIndicator != null) {
                            // The page count follows the fragment list, so an empty class list
                            // sets it to 0 while the indicator is hidden.
                            scrollIndicator!!.setPageCount(mineFragmentList.size)
                        }
                        if (scrollIndicator != null) {
                            // Each load returns to the first class without a scroll animation,
                            // whatever tab was selected before.
                            scrollIndicator!!.setCurrentItem(0, false)
                        }
                        if (scrollIndicator != null) {
                            scrollIndicator!!.setOnIndicatorPageChangeListener(object :
                                Indicator.OnIndicatorPageChangeListener {
                                override fun onIndicatorPageChange(
                                    preItem: Int,
                                    currentItem: Int
                                ) {
                                }



                            })
                        }
                    }

                    // A failed request hides the class indicator. Any pages built by an earlier
                    // load are left in place.
                    override fun onFailure(data: String?) {
                        view?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.visibility = View.GONE
                    }
                })
        }

    var hotClassAdapter: HomeHotClassPagerAdapter? = null
    var recentListenAdapter: RecentListenAdapter? = null
    var  benefitPopup: BenefitPopup?=null

}
