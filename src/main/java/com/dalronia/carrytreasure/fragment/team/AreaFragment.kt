/*
 * Shows a full-screen dialog where the user picks a province and then one of its cities, starting
 * from an AddressBean passed in the arguments. Province data is parsed from a string cached in
 * MMKV, and PCAdapter shows either that province list or one province's city list, depending on
 * currentType. Two header tabs switch between the lists. Row clicks write the choice straight into
 * the shared addressBean. Tapping a city posts that same bean on EventBus and dismisses, so the
 * arguments must already hold the bean before any row is tapped.
 */
package com.dalronia.carrytreasure.fragment.team

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.City
import com.dalronia.carrytreasure.bean.Province
import com.dalronia.carrytreasure.bean.team.AddressBean
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import unnamed.AreaDataUtils
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.MmkvHelper
import unnamed.StringUtils

/**
 * Handles both its own header clicks and, through PCAdapter, the row clicks, which reach back into
 * this fragment's private methods.
 */
class AreaFragment : androidx.fragment.app.DialogFragment(), View.OnClickListener {
    /**
     * Parsed once per onCreateView and shared by the adapter, the header tabs and scrollToItem;
     * each Province carries its own city list.
     */
    private var provinces: List<Province>? = null
    private var adapter: PCAdapter? = null

    //当前被选中的position
    var selectedIndex: Int? = -1
    private var layoutManager: LinearLayoutManager? = null

    // 目标位置超出可见范围时置为true
    private var pendingScroll = false

    /**
     * Mutated in place by row clicks, so the instance posted in confirmSelection holds the latest
     * province and city.
     */
    var addressBean: AddressBean? = null

    /**
     * Every view lookup here goes through rootView with safe calls, so a lookup made before
     * inflation or after the view is gone does nothing.
     */
    private var rootView: View? = null

    // 公共数据缓存
    private var cachedCommon: String? = ""

    // 视图缓存
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Subscribers get the same bean object that was passed in, now edited; dismiss follows so the
     * dialog closes only after the post.
     */
    private fun confirmSelection() {
        EventBus.getDefault().post(addressBean)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run here, before the dialog is built, for the no-title light theme to apply.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar)
    }

    /**
     * Builds the window and list, restores the incoming selection into the header tabs, and picks
     * the list to show first.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.fragment_area, container, false
        )

        // 设置窗口属性
        dialog?.window?.apply {
            setWindowAnimations(R.style.dialogAlphaAnim)
            // Color 0 is fully transparent, so only the inflated layout is drawn and the dim area
            // around it stays see-through.
            setBackgroundDrawable(ColorDrawable(0))
            // Lets content draw under the status bar, which is made transparent two lines below.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            )
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }

        // 加载省市数据
        val mmkv = MmkvHelper.getMmkv("Commonality")
        // An absent key gives the empty default; what parseProvinces returns for that is up to
        // AreaDataUtils.
        cachedCommon = mmkv?.decodeString("Common", "")
        provinces = AreaDataUtils.parseProvinces(cachedCommon)

        // UI配置
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.apply {
            // The list is a plain picker, so pull-to-refresh and load-more are turned off.
            setRefreshing(false)
            setLoadingMoreEnabled(false)
            setPullRefreshEnabled(false)
        }


        // 设置RecyclerView
        layoutManager = LinearLayoutManager(activity)
        // Kept in a field because scrollToItem reads its visible range.
        rootView?.findViewById<RecyclerView>(R.id.xrecycleview)?.layoutManager = layoutManager

        // 事件绑定
        val clickListener = this
        rootView?.apply {
            findViewById<View?>(R.id.view_null)?.setOnClickListener(clickListener)
            findViewById<ImageView?>(R.id.iv_title_back)?.setOnClickListener(clickListener)
            findViewById<LinearLayout?>(R.id.province)?.setOnClickListener(clickListener)
            findViewById<LinearLayout?>(R.id.city)?.setOnClickListener(clickListener)
        }

        // 尺寸设置
        val height = DensityUtil.getScreenHeight(activity) * 0.75
        // Content takes 75% of screen height, e.g. a 2000 px screen gives 1500 px (the Double is
        // truncated by toInt).
        rootView?.findViewById<LinearLayout>(R.id.contentlayout)?.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt())

        // The arguments must carry an AddressBean under "data"; a missing one makes this non-null
        // cast throw.
        addressBean = arguments?.getSerializable("data") as AddressBean
        // A stored province means the province tab shows its name and is highlighted; the city tab
        // stays hidden unless a city is stored too.
        if (!StringUtils.isEmptyOrNull(addressBean!!.province)) {
            rootView?.findViewById<TextView?>(R.id.province_text)?.text =
                addressBean!!.province
            setViewVisibility(rootView?.findViewById<LinearLayout?>(R.id.province), View.VISIBLE)
            setViewVisibility(rootView?.findViewById<LinearLayout?>(R.id.city), View.INVISIBLE)
            // Flags the stored province so bindItem paints it in the highlight color; more than
            // one entry is flagged if codes repeat.
            provinces?.let {
                for (i in it.indices) {
                    if (addressBean!!.provincecode == provinces?.get(i)?.citycode) {
                        provinces?.get(i)?.isIschoice = true
                    }
                }
            }
            rootView?.findViewById<TextView?>(R.id.province_text)
                ?.setTextColor(Color.parseColor("#5952AF"))
            setViewVisibility(rootView?.findViewById<TextView?>(R.id.province_line), View.VISIBLE)
            // Runs before the adapter is attached, so no rows are laid out yet and scrollToItem
            // falls through to scrollToPosition.
            scrollToItem(AreaDataUtils.findPosition(activity, provinces, "province", "", addressBean?.provincecode))
            // With a city stored as well, focus moves to the city tab: the province tab is dimmed
            // and its underline hidden.
            if (!StringUtils.isEmptyOrNull(addressBean!!.city)) {
                rootView?.findViewById<TextView?>(R.id.province_text)
                    ?.setTextColor(Color.parseColor("#333333"))
                setViewVisibility(rootView?.findViewById<TextView?>(R.id.province_line), View.INVISIBLE)
                rootView?.findViewById<TextView?>(R.id.city_text)?.setText(addressBean!!.city)
                setViewVisibility(rootView?.findViewById<LinearLayout?>(R.id.city), View.VISIBLE)
                // Flags the stored city in the list getCityList returns, the same way provinces
                // were flagged above.
                val citys = AreaDataUtils.getCityList(activity, provinces, addressBean!!.provincecode)
                if (citys != null) {
                    for (j in citys.indices) {
                        if (addressBean!!.citycode == citys[j].citycode) {
                            citys[j].isIschoice = true
                        }
                    }
                }
                rootView?.findViewById<TextView?>(R.id.city_text)
                    ?.setTextColor(Color.parseColor("#5952AF"))
                setViewVisibility(rootView?.findViewById<TextView?>(R.id.city_line), View.VISIBLE)
                scrollToItem(
                    AreaDataUtils.findPosition(
                        activity,
                        provinces,
                        "city",
                        addressBean?.provincecode,
                        addressBean?.citycode
                    )
                )
            } else {
                // Province chosen but no city yet: the city tab stays invisible but gets the
                // placeholder and highlight, ready for a later tab switch.
                rootView?.findViewById<TextView?>(R.id.city_text)?.text = "请选择"
                rootView?.findViewById<TextView?>(R.id.city_text)
                    ?.setTextColor(Color.parseColor("#5952AF"))
                setViewVisibility(rootView?.findViewById<TextView?>(R.id.city_line), View.VISIBLE)
            }
        } else {
            // Nothing stored: only the province tab is visible, showing the placeholder.
            setViewVisibility(rootView?.findViewById<LinearLayout?>(R.id.province), View.VISIBLE)
            rootView?.findViewById<TextView?>(R.id.province_text)?.text = "请选择"
            rootView?.findViewById<TextView?>(R.id.province_text)
                ?.setTextColor(Color.parseColor("#5952AF"))
            setViewVisibility(rootView?.findViewById<LinearLayout?>(R.id.city), View.INVISIBLE)
        }
        adapter = PCAdapter(requireActivity())
        // With a province already stored the dialog opens on that province's cities, even if no
        // city was chosen; otherwise it opens on the provinces.
        if (!StringUtils.isEmptyOrNull(addressBean!!.province)) {
            adapter?.showCities("city", AreaDataUtils.getCityList(activity, provinces, addressBean?.provincecode))
        } else {
            if (provinces != null) {
                adapter?.showProvinces("province", provinces as MutableList<Province>)
            }
        }

        rootView?.findViewById<XRecyclerView?>(R.id.xrecycleview)
            ?.setAdapter(adapter)

        return rootView
    }

    private fun setViewVisibility(view: View?, visibility: Int) {
        view?.visibility = visibility
    }

    /**
     * Called after a province row click: the province tab shows the picked name dimmed, the city
     * tab appears highlighted with the placeholder, and the city list replaces the provinces.
     */
    private fun showCityList(name: String?, cityList: MutableList<City>?) {
        rootView?.findViewById<LinearLayout?>(R.id.province)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView?>(R.id.province_text)?.text = name
        rootView?.findViewById<TextView?>(R.id.province_text)
            ?.setTextColor(Color.parseColor("#333333"))
        setViewVisibility(rootView?.findViewById<TextView?>(R.id.province_line), View.INVISIBLE)
        rootView?.findViewById<LinearLayout?>(R.id.city)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView?>(R.id.city_text)?.setText("请选择")
        rootView?.findViewById<TextView?>(R.id.city_text)?.setTextColor(Color.parseColor("#5952AF"))
        adapter?.showCities("city", cityList)
        // Starts the new city list from its top, not from wherever the province list was scrolled.
        rootView?.findViewById<XRecyclerView?>(R.id.xrecycleview)?.scrollToPosition(0)
    }

    /**
     * The cached views belong to the destroyed hierarchy, so the map is emptied to avoid handing
     * them out again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returns early, ignoring the tap, when ClickUtils.isFastClick() reports true.
     */
    override fun onClick(arg0: View?) {
        if (ClickUtils.isFastClick()) {
            return
        }
        when (arg0?.id) {
            R.id.view_null, R.id.iv_title_back -> dismiss()

            R.id.province -> {
                rootView?.findViewById<TextView?>(R.id.province_text)
                    ?.setTextColor(Color.parseColor("#5952AF"))
                setViewVisibility(rootView?.findViewById<TextView?>(R.id.province_line), View.VISIBLE)
                // Re-shows the province list with its isIschoice flags as set in onCreateView.
                if (provinces != null) {
                    adapter?.showProvinces("province", provinces as MutableList<Province>)
                }
                val city = rootView?.findViewById<LinearLayout?>(R.id.city)
                // The city tab is hidden again only if it still shows the placeholder; a chosen
                // city keeps its tab visible but dimmed.
                if (city != null && city.visibility == View.VISIBLE) {
                    val textString = rootView?.findViewById<TextView?>(R.id.city_text)?.text
                    if ("请选择" == textString) {
                        rootView?.findViewById<LinearLayout?>(R.id.city)?.visibility =
                            View.INVISIBLE
                    } else {
                        rootView?.findViewById<TextView?>(R.id.city_text)
                            ?.setTextColor(Color.parseColor("#333333"))
                        setViewVisibility(rootView?.findViewById<TextView?>(R.id.city_line), View.INVISIBLE)
                    }
                }
                // Scrolls to the province last stored in addressBean, which a row click may have
                // changed since onCreateView.
                scrollToItem(
                    AreaDataUtils.findPosition(
                        activity,
                        provinces,
                        "province",
                        "",
                        addressBean?.provincecode
                    )
                )
            }

            // Reloads the cities of the province stored in addressBean and scrolls to the stored
            // city code.
            R.id.city -> {
                rootView?.findViewById<TextView?>(R.id.province_text)
                    ?.setTextColor(Color.parseColor("#333333"))
                setViewVisibility(rootView?.findViewById<TextView?>(R.id.province_line), View.INVISIBLE)
                rootView?.findViewById<TextView?>(R.id.city_text)
                    ?.setTextColor(Color.parseColor("#5952AF"))
                setViewVisibility(rootView?.findViewById<TextView?>(R.id.city_line), View.VISIBLE)
                adapter?.showCities(
                    "city",
                    AreaDataUtils.getCityList(activity, provinces, addressBean?.provincecode)
                )
                scrollToItem(
                    AreaDataUtils.findPosition(
                        activity,
                        provinces,
                        "city",
                        addressBean?.provincecode,
                        addressBean?.citycode
                    )
                )
            }

            else -> {}
        }
    }


    /**
     * Inner class so its view holders can call the fragment's private showCityList and
     * confirmSelection.
     */
    inner class PCAdapter(var context: Context) :
        RecyclerView.Adapter<PCAdapter.MyViewHolder>() {
        private var provinceList: MutableList<Province>? = null
        private var cityList: MutableList<City>? = null
        /**
         * "province" selects provinceList; any other value, including the initial empty string,
         * selects cityList.
         */
        var currentType: String? = ""

        inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * pos indexes whichever list type selects; a row is highlighted when its isIschoice
             * flag is true and drawn grey otherwise.
             */
            fun bindItem(type: String?, pos: Int, pList: MutableList<Province>?, cList: MutableList<City>?) {
                val context = this@AreaFragment
                if ("province" == type) {
                    itemView.findViewById<TextView>(R.id.area_name).text = pList?.get(pos)?.cityname
                    if (pList?.get(pos)?.isIschoice == true) {
                        itemView.findViewById<TextView>(R.id.area_name)
                            .setTextColor(Color.parseColor("#5952AF"))
                    } else {
                        itemView.findViewById<TextView>(R.id.area_name)
                            .setTextColor(Color.parseColor("#666666"))
                    }
                    // The listener captures pos and the list as they were at bind time;
                    // notifyDataSetChanged rebinds every row, so both stay current after a list
                    // swap.
                    itemView.setOnClickListener { onProvinceClick(context, pos, pList) }
                } else {
                    itemView.findViewById<TextView>(R.id.area_name).text = cList?.get(pos)?.cityname
                    if (cList?.get(pos)?.isIschoice == true) {
                        itemView.findViewById<TextView>(R.id.area_name)
                            .setTextColor(Color.parseColor("#5952AF"))
                    } else {
                        itemView.findViewById<TextView>(R.id.area_name)
                            .setTextColor(Color.parseColor("#666666"))
                    }
                    itemView.setOnClickListener { onCityClick(context, pos, cList) }
                }
            }

            /**
             * Stores the picked province name and code, then shows that province's own city list
             * from Province.list.
             */
            private fun onProvinceClick(context: AreaFragment, pos: Int, pList: MutableList<Province>?) {
                if (ClickUtils.isFastClick()) {
                    return
                }
                context.addressBean?.province = pList?.get(pos)?.cityname
                context.addressBean?.provincecode = pList?.get(pos)?.citycode
                context.showCityList(pList?.get(pos)?.cityname, pList?.get(pos)?.list)
            }

            /**
             * Has no fast-click check; storing the city and confirming posts the bean and closes
             * the dialog on the first tap.
             */
            private fun onCityClick(context: AreaFragment, pos: Int, cList: MutableList<City>?) {
                context.addressBean?.city = cList?.get(pos)?.cityname
                context.addressBean?.citycode = cList?.get(pos)?.citycode
                context.confirmSelection()
            }
        }

        /**
         * Zero rows when the selected list is null, e.g. before any show call.
         */
        override fun getItemCount(): Int {
            return if ("province" == currentType) {
                provinceList?.size ?: 0
            } else {
                cityList?.size ?: 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_team_choicearea, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.bindItem(currentType,position,provinceList,cityList)
        }

        /**
         * Sets the type before the list so the full rebind triggered next reads the new mode.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun showCities(type: String?, cList: MutableList<City>?) {
            currentType = type
            cityList = cList
            notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun showProvinces(type: String?, pList: MutableList<Province>) {
            currentType = type
            provinceList = pList
            notifyDataSetChanged()
        }
    }

    /**
     * Requires layoutManager to be set, since the visible positions are unwrapped with !!.
     */
    fun scrollToItem(position: Int) {
        val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager?.findLastVisibleItemPosition()
        // Targets at or above the first visible row are brought in by scrollToPosition, which
        // aligns them at the top.
        if (position <= firstVisibleItem!!) {
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
                ?.scrollToPosition(position)
        } else if (position <= lastVisibleItem!!) {
            // Target already on screen: its child offset from the first visible row gives its top
            // edge, and scrolling by that moves it to the top, e.g. first 3, target 5, child 2
            // with top 240 scrolls 240 px.
            val top = rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
                ?.getChildAt(position - firstVisibleItem)?.top
            top?.let {
                rootView?.findViewById<RecyclerView?>(R.id.xrecycleview)?.scrollBy(0, it)
            }
        } else {
            // Below the visible range, including when nothing is laid out (both positions -1),
            // scrollToPosition only brings the row into view, and pendingScroll is raised.
            rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)
                ?.scrollToPosition(position)
            pendingScroll = true
        }
    }

    // 按id查找视图并缓存
    fun getCachedView(viewId: Int): View? {
        // Looks up from the fragment's view once per id and reuses the stored result; a null
        // lookup is not cached, so it is retried next call.
        return viewCache[viewId] ?:
        view?.findViewById<View?>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    /**
     * Called from onDestroyView so ids are looked up again on the next view.
     */
    fun clearViewCache() {
        viewCache.clear()
    }
}
