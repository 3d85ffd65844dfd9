/*
 * Fetches a signed "tool-06" command for the current user when the fragment is lazily loaded, and
 * turns the returned category list into a tab strip over a pager with one nested post-list page
 * per category. initView3 stores the root view and styles the still hidden indicator; the network
 * callback stores the categories and calls setupTabs, which builds the pages, shows the indicator
 * and wires the listeners. setupTabs reads rootView, so initView3 has to have run before the
 * response arrives. Each page selection logs an analytics event carrying that tab's title.
 */
package com.dalronia.carrytreasure.fragment.version8.pyq

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment
import com.dalronia.carrytreasure.fragment.version5.PostlistChildFragment
import com.dalronia.carrytreasure.fragment.version5.PostlistFragment
import com.dalronia.carrytreasure.view.PointerViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorViewPager.IndicatorAdapter
import com.dalronia.carrytreasure.view.topscorllview.indicator.ScrollIndicatorView
import com.dalronia.carrytreasure.view.topscorllview.indicator.slidebar.DrawableScrollBar
import com.dalronia.saleshelper.R
import java.io.Serializable
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.ColorTransition
import unnamed.DensityUtil
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

class FriendAssistPostFragment : LazyFragment(),View.OnClickListener{
    /**
     * Set in initView3; every view lookup goes through it, so while it is null each findViewById
     * chain quietly does nothing.
     */
    private var rootView: View? = null
    private var indicatorHelper: IndicatorViewPager? = null
    private var tabAdapter: TabAdapter? = null
    private var tool03Info: Tool03Info? = null
    /**
     * Tab and page positions follow this list's order, because setupTabs adds exactly one title
     * and one page per entry.
     */
    private var materialList: List<MaterialBean>? = null
    
    /**
     * Pairs pages and titles by index; getCount uses titles.size, so viewList and titles must stay
     * the same length, which setupTabs keeps by adding one of each per category.
     */
    inner class TabAdapter(var fragmentManager: FragmentManager, var context: Context, var viewList: List<Fragment>,var titles:List<String>): IndicatorAdapter(fragmentManager){
        override fun getTabView(position: Int, convertView: View?, container: ViewGroup?): View {
            // Reuses convertView when one is passed, else inflates tab_top; the cast requires that
            // layout's root to be a TextView.
            val tv = (convertView?: LayoutInflater.from(context).inflate(R.layout.tab_top, container, false )) as TextView
            tv.text = titles.get(position)
            // 11 dp of horizontal padding, converted to pixels for the screen density.
            val paddingSize = DensityUtil.dpToPx(context, 11f)
            tv.setPadding(paddingSize, 0, paddingSize, 0)
            return tv
        }

        override fun getCount(): Int = titles.size
        override fun getItem(position: Int): Fragment  = viewList[position]

        /**
         * POSITION_NONE makes the pager treat every page as changed on a data-set change, so pages
         * are rebuilt instead of kept.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

    }
    /**
     * Only starts the request; the tabs are built later from the response callback.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        fetchToolData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_friendassist_post

    override fun initView3(view: View?) {
        super.initView3(view)
        rootView = view
        initViews()
    }

    fun initViews(){
        val indicator = rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)
        // Kept hidden until setupTabs makes it visible, so no empty strip shows while loading or
        // after a failed request.
        indicator?.setVisibility(View.GONE)
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setBackgroundColor(Color.WHITE)
        //滑块
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setSplitAuto(false)
        // Slider drawn under the current tab, 20 dp wide and 3 dp high.
        val scrollBar =  DrawableScrollBar(requireActivity(), R.drawable.page_scroll_bar2)
        val margin =DensityUtil.dpToPx(requireActivity(), 20f)
        scrollBar.setWidth(margin)
        val height = DensityUtil.dpToPx(requireActivity(), 3f)
        scrollBar.setHeight(height)
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setScrollBar(scrollBar)
        // Tab text colour moves between the two given colours as the selection changes.
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setOnTransitionListener(ColorTransition().createTransition(
            Color.parseColor("#ed5514"),Color.parseColor("#454545")))
    }
    /**
     * 加载标签
     */
    fun setupTabs(){
        val viewList = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        // When the list is null or empty, both lists stay empty and the pager is set up with zero
        // pages, yet the indicator is still made visible.
        if (materialList != null){
            materialList?.let {
                if (it.size > 0){
                    // name is force-unwrapped, so a category with a null name throws here.
                    it.forEach {bean->
                        titles.add(bean.name!!)
                        // Categories without a second-level list get a flat PostlistFragment
                        // marked "postlist"; those with one get a PostlistChildFragment that also
                        // receives that list.
                        if (bean.twolist.isNullOrEmpty()){
                            val postlistFragment = PostlistFragment()
                            val bundle = Bundle()
                            bundle.putString("id", bean.classid)
                            bundle.putString("adaptertype", "postlist")
                            bundle.putString("title", bean.name)
                            bundle.putString("classtype", bean.classtype)
                            postlistFragment.arguments = bundle
                            viewList.add(postlistFragment)
                        }else {
                            val postlistChildFragment = PostlistChildFragment()
                            val bundle = Bundle()
                            // The cast throws ClassCastException if the list's runtime type is not
                            // Serializable.
                            bundle.putSerializable("ids", bean.twolist as Serializable)
                            bundle.putString("id", bean.classid)
                            bundle.putString("title", bean.name)
                            bundle.putString("classtype", bean.classtype)
                            postlistChildFragment.arguments = bundle
                            viewList.add(postlistChildFragment)
                        }
                    }
                }
            }
        }
        rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout)?.setVisibility(View.VISIBLE)
        // Uses childFragmentManager, so the pages are nested inside this fragment and share its
        // lifecycle.
        indicatorHelper = IndicatorViewPager(rootView?.findViewById<ScrollIndicatorView>(R.id.indicator_layout),
            rootView?.findViewById<PointerViewPager>(R.id.viewPager), viewList, 1, childFragmentManager)
        indicatorHelper?.setCurrentItem(0, false)
        // requireActivity throws when detached, which is why onSuccess checks isAdded before
        // reaching this point.
        tabAdapter = TabAdapter(childFragmentManager, requireActivity(), viewList, titles)
        indicatorHelper?.setAdapter(tabAdapter!!)
        indicatorHelper?.setPageCount(viewList.size)
        indicatorHelper?.setOnIndicatorPageChangeListener(object : IndicatorViewPager.OnIndicatorPageChangeListener{
            override fun onIndicatorPageChange(preItem: Int, currentItem: Int) {
                materialList?.get(currentItem)?.classtype
            }

            override fun onIndicatorScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
        rootView?.findViewById<PointerViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageSelected(position: Int) {
                // The title is read back from the tab view's tv_tab TextView; if that lookup
                // fails, title is null and the event is still logged.
                var title = (indicatorHelper?.tabItemProvider?.getTabView(position)?.findViewById<TextView>(R.id.tv_tab))?.text?.toString()
                ServerApi.logEvent(requireActivity(),"8-1-0","",title) //友助-帖子分页打点
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        })
    }

    /**
     *  获取tool06数据
     */
    fun fetchToolData(){
        // Request body is a single field, e.g. {"userid": "<current id>"}.
        val jsonObj = JSONObject()
        jsonObj.put("userid", AppCacheStore.getUserId())
        ServerApi.postSignedCommand("tool-06", requireActivity(),
            jsonObj.toString(), object : ResponseCallback {
                override fun onSuccess(response: String?) {
                    // The reply can arrive after the fragment is detached, and setupTabs would
                    // then throw on requireActivity and childFragmentManager.
                    if (!isAdded) return
                    // An empty reply builds nothing, so the indicator stays hidden.
                    if (StringUtils.isEmptyOrNull(response))
                        return
                    tool03Info = JsonParser.fromJson(response, Tool03Info::class.java)
                    // Only status "0" counts as success; any other status logs msg.
                    if ("0" == tool03Info?.status) {
                        materialList = tool03Info?.classlist
                        setupTabs()
                    } else {
                        tool03Info?.msg?.let { LogUtil.i(it) }
                    }
                }
                // Failure is ignored; no tabs are built and no error is shown.
                override fun onFailure(errorMsg: String?) {
                }
            })
    }

    override fun onClick(v: View?) {

    }
}
