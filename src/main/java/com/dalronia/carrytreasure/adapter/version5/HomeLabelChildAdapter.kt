/*
 * Renders the courses under one label. Each row shows a title, a free tag, the teacher's head
 * image, a subtitle and a formatted popularity count. A tap posts a statistics event, then uses
 * the purchase state, the VIP flag, the stored email and the free flag to choose between login,
 * course detail, and an enrollment request. The enrollment response status decides whether to open
 * the course detail, show a toast, or show a dialog that leads to the room detail.
 */
package com.dalronia.carrytreasure.adapter.version5

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.LoginData
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.saleshelper.R
import kotlinx.android.synthetic.main.item_home_label_child.view.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.DialogHelper
import unnamed.DensityUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.ParamKeys
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtil
import unnamed.UrlConfig
import unnamed.UserUtil

/**
 * list must be non-null before the adapter is attached, because both getItemCount and bind
 * dereference it with !!.
 */
class HomeLabelChildAdapter(
    context: Context,
    list: MutableList<LiveBean>?,
    labelName: String?,
    ifTopVip: String?
) : RecyclerView.Adapter<HomeLabelChildAdapter.MyHolder>() {
    var context = context
    var liveBeans = list
    var labelName = labelName
    var ifTopVip = ifTopVip

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            context: Context,
            list: MutableList<LiveBean>?,
            position: Int,
            ifTopVip: String?
        ) {
            with(itemView) {
                val lc = list!![position]
                cours_title.text = lc.coursetitle
                // The VIP flag wins over the free-listen flag. ifTopVip "Y" with iffreelisten "Y"
                // gives GONE, while ifTopVip null with iffreelisten "Y" gives VISIBLE. Putting "Y"
                // on the left keeps the comparisons null-safe.
                when {
                    "Y" == ifTopVip -> {
                        course_tag.visibility = View.GONE
                    }
                    "Y" == lc.iffreelisten -> {
                        course_tag.visibility = View.VISIBLE
                    }
                    else -> {
                        course_tag.visibility = View.GONE
                    }
                }
                // The cast requires the title's parent to be a LinearLayout. Both branches set the
                // margin, because a recycled view keeps its old one. A view first bound at
                // position 0 with 33dp and later reused at position 3 must be reset to 15dp.
                val layoutParams = cours_title.layoutParams as LinearLayout.LayoutParams
                if (position == 0) {
                    layoutParams.topMargin =
                        DensityUtils.dip2px(context, 33f)
                } else {
                    layoutParams.topMargin = DensityUtils.dip2px(context, 15f)
                }
                // The divider is hidden only on the last row. With a single course, position 0 is
                // both first and last, so it gets the 33dp margin and no line.
                if (position == list.size - 1) {
                    line.visibility = View.GONE
                } else {
                    line.visibility = View.VISIBLE
                }
                //加载老师信息
                ImageLoader.loadImage(
                    context,
                    lc.qnheadurl,
                    R.drawable.user_card_head,
                    user_head_img
                )
                // Kotlin string templates print a null field as "null" on either side of the
                // middle dot.
                course_subtitle.text = "${lc.roomusername}·${lc.title}"
                course_renqi.text = StringUtils.formatCount(lc.renqi)
                // Being an inner class, the listener reads the adapter's labelName. The statistics
                // post goes out on every tap, before any navigation.
                setOnClickListener {
                    //统计
                    HttpRequest.postStatistics(
                        context,
                        "7-0-8-2",
                        labelName,
                        lc.courseid
                    )
                    //跳转
                    val email = UserUtil.getEmail(context)
                    // For a bought course or a VIP user without a stored email, LoginData carries
                    // toNext "coursedetail" and the course id. This lets login continue on to the
                    // course.
                    if ("Y" == lc.ifbuy || "Y" == ifTopVip) {                            //是付费用户/已经购买  直接跳转至观看页面
                        if (StringUtils.isEmpty(email)) {
                            val loginData = LoginData()
                            loginData.toNext = "coursedetail"
                            loginData.courseid = lc.courseid
                            context.startActivity<ELoginActivity>("loginData" to loginData)
                        } else {
                            //跳转到直播等回放
                            context.startActivity<CourseDetailActivity>(
                                ParamKeys.COURSE_ID to lc.courseid
                            )
                        }
                    } else {
                        // A non-paying user without an email goes to login with no extras, so the
                        // target course is not carried along.
                        if (StringUtils.isEmpty(email)) {
                            context.startActivity<ELoginActivity>()
                        } else {
                            // The detail screen opens at once, without waiting for
                            // postCourseInfo's response.
                            if ("Y" == lc.iffree) {//是否为免费课-则直接跳转教室即可
                                postCourseInfo(context, email, lc.courseroomid)
                                context.startActivity<CourseDetailActivity>(
                                    ParamKeys.COURSE_ID to lc.courseid
                                )
                            } else {
                                //付费则需要进行报名
                                postEnrollment(context, email, lc.courseid, lc.courseroomid)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a join record with join type "3", an empty extra and groupbuy "N". Both callbacks are
     * empty, so success and failure look the same to the user.
     */
    private fun postCourseInfo(context: Context, email: String, roomId: String?) {
        val param = JSONObject()
        param.put(ParamKeys.EMAIL, email)
        param.put(ParamKeys.COURSE_ROOM_ID, roomId)
        param.put(ParamKeys.JOIN_TYPE, "3")
        param.put(ParamKeys.JOIN_EXTRA, "")
        param.put("groupbuy", "N")
        HttpRequest.postByUrl(
            UrlConfig.COURSE_ROOM_URL,
            context, param.toString(), object : ResponseCallback {
                override fun onSuccess(result: String?) {

                }

                override fun onFailure(result: String?) {

                }
            })
    }

    /**
     * Sends the enrollment under code "course-37" with a blank room id. The real roomId is used
     * only when the status-3 dialog is confirmed.
     */
    private fun postEnrollment(context: Context, email: String, courseId: String?, roomId: String?) {
        val param = JSONObject()
        param.put(ParamKeys.EMAIL, email)
        param.put(ParamKeys.ROOM_ID, "")
        param.put(ParamKeys.COURSE_ID, courseId)

        HttpRequest.postByCode(
            "course-37", context, param.toString(), object : ResponseCallback {
                override fun onSuccess(result: String?) {
                    if (StringUtils.isEmpty(result)) return
                    val info: BaseInfo = JSON.parseObject(result, BaseInfo::class.java)
                    // Status "0" or "2" opens the detail with needRecord "Y". Status "1" shows msg
                    // as a toast when it is non-null. Status "3" shows a dialog. Any other status
                    // does nothing.
                    if (info.status == "0" || info.status == "2") {//进入
                        context.startActivity<CourseDetailActivity>(
                            ParamKeys.COURSE_ID to courseId,
                            "needRecord" to "Y"
                        )
                    } else {
                        if (info.status == "1") {
                            info.msg?.let { ToastUtil.show(it) }
                        } else if (info.status == "3") {
                            DialogHelper.getInstance().showDialog(
                                context, info.msg, "homepage",
                                object : DialogHelper.DialogCallback {
                                    override fun onConfirm(dialog: Dialog?, text: String?) {
                                        //跳转至课程内页
                                        context.startActivity<CourseRoomDetailActivity>(
                                            ParamKeys.ROOM_ID to roomId,
                                            "needRecord" to "Y",
                                            ParamKeys.COURSE_ID to courseId
                                        )
                                    }

                                    override fun onCancel(dialog: Dialog?) {

                                    }

                                })
                        }
                    }
                }

                override fun onFailure(result: String?) {
                }

            })
    }

    /**
     * Throws if liveBeans is null.
     */
    override fun getItemCount() = liveBeans!!.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_home_label_child,
            parent, false
        )
        return MyHolder(
            view
        )
    }

    /**
     * Binds from the adapter's own liveBeans and ifTopVip, so reassigning either field affects
     * rows bound after that point.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) =
        holder.bind(context, liveBeans, position, ifTopVip)
}
