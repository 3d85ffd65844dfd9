/*
 * Shows a course's details in a full-screen dialog. The details are fetched once per view creation
 * with a "team-19" request built from the "id" and "type" arguments and the cached user id. The
 * response is parsed into courseInfo. bindDetailViews then fills either the static intro layout
 * (types "1" and "2") or the recycler list (type "3"). An empty response, a failed request or a
 * status other than "0" goes to bindRetryListener, whose retry calls loadCourseDetail again.
 * Outline taps in onClick read courseInfo, and image taps in onItemClick read the adapter's
 * current details, so both only show real content after a successful load.
 */
package com.dalronia.carrytreasure.fragment.team

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronia.carrytreasure.adapter.zhibo.CourseDetailAdapter
import com.dalronia.carrytreasure.bean.team.Team19Info
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomIntroducesDetail
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ApiConfig
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoadOption
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

class CourseDetailFragment : DialogFragment(), View.OnClickListener, ItemClickListener {
    private var rootView: View? = null
    /**
     * Stays null until a response has been parsed, so an outline tap before that opens one
     * GroupPic with a null picurl.
     */
    var courseInfo: Team19Info? = null
    var imageSaver: DialogManager? = null
    var adapter: CourseDetailAdapter? = null
    /**
     * The "" defaults are replaced in onCreateView by the argument values, which are null when the
     * argument is absent.
     */
    var courseId: String? = ""
    var courseType: String? = ""
    var userId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using a no-title theme with STYLE_NORMAL lets the dialog fill the screen, and the window
        // styling in onCreateView then makes it see-through.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_coursedetail, container, false)
        // Styling is skipped when there is no dialog window.
        val window = dialog?.window
        if (window != null) {
            //调用透明状态栏的方法
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.setWindowAnimations(R.style.dialogAlphaAnim)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // view_null shares the back button's dismiss branch in onClick.
        rootView?.findViewById<View>(R.id.view_null)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.iv_title_back)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.iv_room_detail_outline)?.setOnClickListener(this)
        // The content area gets 75% of the screen height, truncated by toInt; a 2001px screen
        // gives 1500px.
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (DensityUtil.screenHeight(activity) * 0.75).toInt())
        rootView?.findViewById<LinearLayout>(R.id.contentlayout)?.layoutParams = layoutParams

        userId = AppCacheStore.getUserId()
        imageSaver = DialogManager.getInstance()
        courseId = arguments?.getString("id")
        courseType = arguments?.getString("type")
        // Puts the view into state 3 before the request. bindDetailViews later sets 0 or 2, and
        // bindRetryListener hands it to ViewUtils.showErrorState.
        rootView?.findViewById<MultiStateView>(R.id.multiStateView)?.setViewState(3)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.layoutManager =
            LinearLayoutManager(activity)
        // Refresh and load-more are finished and disabled, so the list only ever shows what
        // updateDetails delivers from a single response.
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.refreshComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.loadMoreComplete()
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setLoadingMoreEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setPullRefreshEnabled(false)
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.setRefreshing(false)
        // The adapter reports item taps back to onItemClick through itemClickListener.
        adapter = CourseDetailAdapter(requireActivity())
        adapter!!.itemClickListener = this
        rootView?.findViewById<XRecyclerView>(R.id.xrecycleview)?.adapter = adapter
        adapter?.itemClickListener = this
        // Runs on every view creation, so a recreated view fetches the detail again.
        loadCourseDetail()
        return rootView
    }

    private fun onRetryClick(view: View?) {
        val multiStateView = rootView?.findViewById<MultiStateView>(R.id.multiStateView)
        // Sets the same pre-request state as onCreateView before reloading.
        multiStateView?.setViewState(3)
        loadCourseDetail()
    }

    override fun onClick(v: View?) {
        // Taps that come too soon after the previous one are dropped, so a double tap on back does
        // not dismiss twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_title_back, R.id.view_null -> {
                this.dismiss()
            }

            // An outline containing a comma is treated as a comma-separated list of image URLs.
            // For example, "a.jpg,b.jpg" opens two images starting at index 0. Empty parts are
            // kept, so "a.jpg," adds a second GroupPic with an empty url.
            R.id.iv_room_detail_outline -> if (courseInfo?.outline?.contains(",") == true) {
                val stringArrayList = ArrayList<String>()
                val array = courseInfo?.outline?.split(",")?.toTypedArray()
                if (array != null) {
                    for (s1 in array.indices) {
                        stringArrayList.add(array[s1])
                    }
                }
                val picArrayList = ArrayList<GroupPic>()
                for (j1 in stringArrayList.indices) {
                    val groupPic = GroupPic()
                    groupPic.picurl = stringArrayList[j1]
                    picArrayList.add(groupPic)
                }
                DragImageViewer.startWithElement(activity, picArrayList, 0, v)
            } else {
                val groupPic = GroupPic()
                groupPic.picurl = courseInfo?.outline
                DragImageViewer.startWithElement(activity, groupPic, 0, v)
            }
        }
    }

    fun bindRetryListener() {
        // The lambda passed to showErrorState restarts the load through onRetryClick.
        ViewUtils.showErrorState(rootView?.findViewById<MultiStateView>(R.id.multiStateView)) { v -> onRetryClick(v) }
    }

    fun loadCourseDetail() {
        val jsonObject = JSONObject()
        // Any of these three values can be null. With org.json, put with a null value removes the
        // key instead of writing null.
        jsonObject.put(IntentKeys.ID, courseId)
        jsonObject.put("userid", userId)
        jsonObject.put("type", courseType)
        ServerApi.request("team-19", activity, jsonObject.toString(),
            object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    // The response can arrive after the view is destroyed. Returning here keeps
                    // requireView in bindDetailViews from throwing.
                    if (view == null) {
                        return
                    }
                    if (StringUtils.isEmptyOrNull(result)) {
                        ToastUtils.show("数据返回为空")
                        bindRetryListener()
                        return
                    }
                    courseInfo = JsonParser.fromJson(result, Team19Info::class.java)
                    // Only status "0" counts as success. If parsing yields null, the comparison
                    // fails, the retry state is shown, and the msg toast is skipped.
                    if ("0" == courseInfo?.status) {
                        bindDetailViews()
                    } else {
                        bindRetryListener()
                        courseInfo?.msg?.let { ToastUtils.show(it) }
                    }
                }

                // The error text is ignored; only the retry state is shown.
                override fun onFailure(error: String?) {
                    bindRetryListener()
                }
            })
    }

    /**
     * For a courseType other than "1", "2" or "3", only the study count is set and the multi-state
     * view keeps its earlier state.
     */
    fun bindDetailViews() {
        requireView().findViewById<TextView>(R.id.tv_room_list_buynum).text =
            StringUtils.formatStudyCount(courseInfo?.renqi)
        when (courseType) {
            "1", "2" -> {
                rootView?.findViewById<View>(R.id.common_detail)?.visibility = View.VISIBLE
                rootView?.findViewById<View>(R.id.xrecycleview)?.visibility = View.GONE
                requireView().findViewById<View>(R.id.rl_room_lecturer_intro).visibility =
                    View.VISIBLE
                // tv_intro_content is hidden first and shown again only when there is no intro
                // list to build.
                requireView().findViewById<TextView>(R.id.tv_intro_content).visibility = View.GONE
                requireView().findViewById<View>(R.id.rl_room_detail_outline).visibility =
                    View.GONE
                // An empty intro list shows the placeholder text. Otherwise the entries are
                // rebuilt as child views of live_serise_content.
                if (courseInfo?.introducelist == null || courseInfo?.introducelist?.size == 0) {
                    requireView().findViewById<TextView>(R.id.tv_intro_content).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_intro_content).text = "暂无内容"
                } else {
                    requireView().findViewById<LinearLayout>(R.id.live_serise_content).visibility = View.VISIBLE
                    addIntroItems(requireView().findViewById(R.id.live_serise_content), courseInfo?.introducelist)
                }
                // The lecturer section follows the same pattern. live_serise_lecturer is also
                // hidden when the list is empty.
                if (courseInfo?.peoplelist == null || courseInfo?.peoplelist?.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.live_serise_lecturer).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_lecturer_intro_content).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_lecturer_intro_content).text = "暂无内容"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_lecturer_intro_content).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.live_serise_lecturer).visibility = View.VISIBLE
                    addIntroItems(requireView().findViewById(R.id.live_serise_lecturer), courseInfo?.peoplelist)
                }
                requireView().findViewById<View>(R.id.ll_room_detail_suitable).visibility =
                    View.VISIBLE
                if (StringUtils.isEmptyOrNull(courseInfo?.suitable)) {
                    requireView().findViewById<TextView>(R.id.tv_room_list_suitable).text = "暂无内容"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_room_list_suitable).text =
                        courseInfo?.suitable
                }
                rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                    ?.setViewState(0)
            }
            "3" -> {
                rootView?.findViewById<View>(R.id.common_detail)?.visibility = View.GONE
                rootView?.findViewById<View>(R.id.xrecycleview)?.visibility = View.VISIBLE
                val details = ArrayList<CourseRoomIntroducesDetail>()
                // Flattens every group's detail list into one list and skips items with an empty
                // value. j is the original index, so title and needLine go only to the group's
                // item 0 and "N" only to its last index. For a group [empty, A, B], A gets no
                // title and needLine false, and B gets "N". If the last item is empty, no item in
                // that group is marked.
                if (courseInfo?.courseRoomIntroduces != null && courseInfo?.courseRoomIntroduces!!.size > 0) {
                    for (i in courseInfo?.courseRoomIntroduces!!.indices) {
                        val courseRoomIntroducesInfo = courseInfo?.courseRoomIntroduces!![i]
                        val list = courseRoomIntroducesInfo.courseRoomIntroduceDetails
                        if (list != null) {
                            for (j in list.indices) {
                                if (!StringUtils.isEmptyOrNull(list[j]?.value)) {
                                    if (!StringUtils.isEmptyOrNull(courseRoomIntroducesInfo.title) && j == 0) {
                                        list[j]!!.titleParent = courseRoomIntroducesInfo.title
                                    }
                                    list[j]!!.needLine = j == 0
                                    if (j == list.size - 1) {
                                        list[j]!!.ifinterval = "N"
                                    }
                                    details.add(list[j]!!)
                                }
                            }
                        }
                    }
                }
                // If nothing survives the filtering, state 2 is shown.
                if (details.size == 0) {
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                        ?.setViewState(2)
                } else {
                    rootView?.findViewById<MultiStateView>(R.id.multiStateView)
                        ?.setViewState(0)
                    // After each group's last item was set to "N", the very last item overall is
                    // switched to "Y" before the list goes to the adapter.
                    details[details.size - 1].ifinterval = "Y"
                    adapter?.updateDetails(details)
                }
            }
        }
    }

    fun addIntroItems(
        parentLinearLayout: LinearLayout,
        list: List<Team19Info.Introducelist>?
    ) {
        // Clearing first keeps a second bind from duplicating children.
        parentLinearLayout.removeAllViews()
        // This one LayoutParams instance, with an 8dp bottom margin, is shared by every child
        // added below.
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomMargin = DensityUtil.dpToPx(activity, 8f)
        if (list == null || list.isEmpty()) {
            val view = TextView(activity)
            view.text = "暂无内容"
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            view.setLineSpacing(1f, 1.25f)
            view.setTextColor(ContextCompat.getColor(requireActivity(), R.color.font_lightgray))
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = layoutParams
            parentLinearLayout.addView(view)
        } else {
            for (j in list.indices) {
                val introducelist = list[j]
                // Type "1" entries become text and type "2" entries become images; any other type
                // adds nothing.
                if ("1" == introducelist.type) {
                    val view = TextView(activity)
                    view.text = introducelist.content
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    view.setLineSpacing(1f, 1.25f)
                    view.setTextColor(ContextCompat.getColor(requireActivity(), R.color.font_gray))
                    view.layoutParams = layoutParams
                    parentLinearLayout.addView(view)
                } else if ("2" == introducelist.type) {
                    val imageView = ImageView(activity)
                    imageView.scaleType = ImageView.ScaleType.MATRIX
                    imageView.layoutParams = layoutParams
                    imageView.setBackgroundResource(R.mipmap.zhibo_bg)
                    var picC = introducelist.content
                    // Relative paths get the base URL in front; for example "/img/a.png" becomes
                    // the base URL plus "/img/a.png". Anything starting with "http", including
                    // https, is kept as is.
                    if (picC != null && !picC.startsWith("http")) {
                        picC = ApiConfig.getBaseUrl() + picC
                    }
                    // The image is loaded from picC and the listener opens picC, which gets the
                    // base-URL prefix when the content is not absolute.
                    ImageLoader.loadImage(picC, R.mipmap.zhibo_bg, imageView, ImageLoadOption(requireActivity()))
                    // The resolved URL is captured so the click opens the same address that was
                    // loaded.
                    val finalPicC = picC
                    imageView.setOnClickListener { v -> onPicClick(finalPicC, v) }
                    parentLinearLayout.addView(imageView)
                }
            }
        }
    }

    private fun onPicClick(content: String?, view: View?) {
        // Passes the image URL to the shared DialogManager's photo dialog.
        imageSaver?.showHeadPhotoDialog(context, content)
    }

    /**
     * Only calls super, so rootView still refers to the old view after destruction.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(position: Int, data: Any, view: View) {
        // The cast expects the adapter to pass a CourseRoomIntroducesDetail; any other type throws
        // ClassCastException.
        val item = data as CourseRoomIntroducesDetail
        when (view.id) {
            R.id.iv -> {
                // 图片点击，局部放大
                val adapter1 = adapter
                // Collects the values of every "img" item in the adapter's order, so the viewer
                // can page through all images of the course.
                val details = adapter1?.details
                val picArrayList = ArrayList<String>()
                if (details != null) {
                    for (courseRoomIntroducesDetail in details) {
                        if ("img" == courseRoomIntroducesDetail.type) {
                            courseRoomIntroducesDetail.value?.let { picArrayList.add(it) }
                        }
                    }
                }
                // indexOf returns the first match, so duplicate URLs open at their first
                // occurrence. A value not in the list gives -1.
                val index = picArrayList.indexOf(item.value)
                val groupPics = ArrayList<GroupPic>()
                for (m in picArrayList.indices) {
                    val groupPic = GroupPic()
                    groupPic.picurl = picArrayList[m]
                    groupPics.add(groupPic)
                }
                DragImageViewer.startWithElement(activity, groupPics, index, view)
            }

            else -> {}
        }
    }

}
