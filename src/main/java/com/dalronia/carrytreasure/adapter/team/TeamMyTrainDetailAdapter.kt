/*
 * Lists the courses of one training in a RecyclerView and opens detail screens or starts audio
 * playback when a row is tapped. Row binding reads each CourseItemInfo and compares its liveid
 * with playingCourseId and isPlaying, which refreshCourses, addCourses and setPlayingState update
 * before redrawing the whole list. A player tap on a course of type other than "3" pauses or
 * resumes PlayService, or posts "live-99" through enterLive. The reply goes to EnterLiveCallback,
 * which either resumes from cached messages or calls loadHistoryMessages. loadHistoryMessages
 * posts "live-95", filters the messages, picks the first unfinished audio, stores the list,
 * position and listen time in AppCacheStore, then sends "action_start" to PlayService.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboActivityInfo
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MediaViewPro
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityStack
import unnamed.AppCacheStore
import unnamed.CoursePlayLauncher
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

/**
 * The constructor's trainId and memberId are copied into every TeamTrainBean built on a tap and
 * into the PlayService bundles; trainId also scopes the audio progress, position and listen time
 * saved in AppCacheStore.
 */
class TeamMyTrainDetailAdapter(
    var context: Context,
    var trainId: String?,
    var memberId: String?
) : RecyclerView.Adapter<TeamMyTrainDetailAdapter.MyViewHolder>(){

    /**
     * Rows shown by the adapter, one per element; getItemCount and onBindViewHolder dereference it
     * with !!, so it must be non-null whenever the RecyclerView lays out.
     */
    var courseList: MutableList<CourseItemInfo>? = mutableListOf() //  课程
    /**
     * Course id without its "livecourseid:" or "courseid:" prefix; a row is drawn as playing only
     * when its liveid equals this value and isPlaying is true.
     */
    private var playingCourseId: String? = null
    private var isPlaying: Boolean = false

    /**
     * Filled by loadHistoryMessages with the messages kept from the last history load, and cleared
     * at the start of each load.
     */
    var mList = mutableListOf<ZhiboMessageBean>()

    /**
     * Receives each image URL, with its random "?v=" query, that loadHistoryMessages keeps.
     */
    var imgUrlList: MutableList<String> = mutableListOf()

    /**
     * Index into the filtered message list (showss in loadHistoryMessages) of the audio to start;
     * -1 means none chosen yet, and every loadHistoryMessages call resets it.
     */
    var playPosition = -1
    /**
     * Set when the last history load kept at least one audio message; without one,
     * loadHistoryMessages shows a toast and does not start playback.
     */
    var isHasAudio = false

    /**
     * Holds only the row's root view; onBindViewHolder looks every child up by id on each bind.
     */
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_teammytrain_detail, parent, false)
        return MyViewHolder(v)
    }

    /**
     * Replaces the whole list and marks the currently playing course when it belongs to this
     * training.
     */
    fun refreshCourses(courses: MutableList<CourseItemInfo>?) {
        // The order of the replaces matters: for "livecourseid:42", removing "courseid:" first
        // would leave "live42", while this order gives "42".
        val realID = AppCacheStore.getPlayingId().replace("livecourseid:", "").replace("courseid:", "")
        // The stripped id must be non-empty, AppCacheStore must report the raw cached id as
        // playing, and the train id stored for the course must equal this adapter's trainId. When
        // the check fails, playingCourseId and isPlaying keep their previous values instead of
        // being cleared.
        if (!TextUtils.isEmpty(realID) && AppCacheStore.isAudioPlaying(AppCacheStore.getPlayingId()) && trainId == AppCacheStore.getTrainId(realID)) {
            playingCourseId = realID
            isPlaying = true
        }
        // The caller's list is kept by reference, so addCourses later appends into that same list.
        courseList = courses
        this.notifyDataSetChanged()
    }

    /**
     * Accepts a possibly prefixed id. Unlike refreshCourses, it always overwrites both fields, so
     * passing false makes every row draw as not playing on the next redraw.
     */
    fun setPlayingState(playingId: String?, isPlaying: Boolean) {
        val id = playingId?.replace("livecourseid:", "")?.replace("courseid:", "")
        this.playingCourseId = id
        this.isPlaying = isPlaying
        this.notifyDataSetChanged()
    }

    /**
     * Appends a page of courses, using the same playing-state check as refreshCourses.
     */
    fun addCourses(list: MutableList<CourseItemInfo>?) {
        val realID = AppCacheStore.getPlayingId().replace("livecourseid:", "").replace("courseid:", "")
        if (!TextUtils.isEmpty(realID) && AppCacheStore.isAudioPlaying(AppCacheStore.getPlayingId()) && trainId == AppCacheStore.getTrainId(realID)) {
            playingCourseId = realID
            isPlaying = true
        }
        // list must be non-null because of the !!. If courseList is null, the append is skipped,
        // but notifyDataSetChanged still runs.
        courseList?.addAll(list!!)
        this.notifyDataSetChanged()

    }

    override fun getItemCount(): Int {
        return courseList!!.size
    }

    /**
     * Binds one row. Each visibility is set in both branches of its check, because a recycled view
     * would otherwise keep the previous course's state.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = courseList!![position]
        // typeArea decides the layout: "1" uses the price block and a bold title, and other values
        // use the inline price views. The click handlers also switch on this value.
        val type = item.typeArea

        //课程名称
        val titleArea = item.titleArea
        // With no titleArea the row has no section header, so the header and its divider are
        // hidden; the official icon is left as it was, inside the hidden layout.
        if (StringUtils.isEmptyOrNull(titleArea)) {
            holder.itemView.findViewById<LinearLayout>(R.id.title_layout)?.visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.line)?.visibility = View.GONE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.title_layout)?.visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.line)?.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.title)?.text = titleArea
            val isofficial = item.isofficial
            if ("Y" == isofficial) {
                holder.itemView.findViewById<ImageView>(R.id.iv_live_type)?.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_live_type)?.visibility = View.GONE
            }
        }

        //试题
        if (StringUtils.isEmptyOrNull(item.testnum) || "0" == item.testnum) {
            holder.itemView.findViewById<ImageView>(R.id.team_ti_icon)?.visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.team_ti_icon)?.visibility = View.VISIBLE
        }
        if (item.showItemLien) {
            holder.itemView.findViewById<View>(R.id.line_10dp)?.visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.line_10dp)?.visibility = View.GONE
        }

        //课程标题
        if (StringUtils.isEmptyOrNull(item.titleParent)) {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_course_title)?.visibility = View.GONE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.ll_course_title)?.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_course_section_title)?.text = item.titleParent
        }

        //语音
        val price: String?
        val yuanPrice: String?
        var yPrice = 0
        // Price precedence is the same in both branches: bought shows "已购买", free shows nothing,
        // and otherwise the list price is struck through next to the current price. A price string
        // such as "0" or "0.00" parses to 0f and is left blank.
        if ("1" == type) { //语音课
            holder.itemView.findViewById<LinearLayout>(R.id.pricelayout)?.visibility = View.VISIBLE
            // Clears the inline price views, so only the price block shows text on a type "1" row.
            holder.itemView.findViewById<TextView>(R.id.old_price)?.text = ""
            holder.itemView.findViewById<TextView>(R.id.price)?.text = ""
            //是否免费 从不免费到免费
            if ("Y".equals(item.isbuyArea, true)) {
                holder.itemView.findViewById<TextView>(R.id.live_price)?.text = "已购买"
                holder.itemView.findViewById<TextView>(R.id.live_old_price)?.text = ""
            } else {
                if ("Y" == item.isfreeArea) {
                    holder.itemView.findViewById<TextView>(R.id.live_price)?.text = ""
                    holder.itemView.findViewById<TextView>(R.id.live_old_price)?.text = ""
                } else {
                    price = item.priceArea
                    if (!StringUtils.isEmptyOrNull(price) && price?.toFloat() != 0f) {
                        holder.itemView.findViewById<TextView>(R.id.live_old_price)?.text = price
                        holder.itemView.findViewById<TextView>(R.id.live_old_price)?.paint?.isAntiAlias = true
                        // The strike-through marks this as the original price; ANTI_ALIAS_FLAG is
                        // repeated because assigning flags replaces all of them.
                        holder.itemView.findViewById<TextView>(R.id.live_old_price)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.live_old_price)?.text =""
                    }

                    yuanPrice = item.nowpriceArea //现价
                    if (!StringUtils.isEmptyOrNull(yuanPrice) && yuanPrice?.toFloat() != 0f) {
                        holder.itemView.findViewById<TextView>(R.id.live_price)?.text = yuanPrice
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.live_price)?.text = ""
                    }
                }
            }
            // measure(0, 0) passes UNSPECIFIED specs, which gives the block's natural width right
            // after its text changed. For example, if dpToPx returns 42 for 21dp and the block
            // measures 60px, yPrice is 102.
            holder.itemView.findViewById<LinearLayout>(R.id.pricelayout)?.measure(0, 0)
            yPrice = DensityUtil.dpToPx(context, 21f) + holder.itemView.findViewById<LinearLayout>(R.id.pricelayout)!!.measuredWidth
        } else {
            // Rows of other types leave yPrice at 0, so no space is reserved to the title's right
            // for a price block.
            holder.itemView.findViewById<LinearLayout>(R.id.pricelayout)?.visibility = View.GONE

            holder.itemView.findViewById<TextView>(R.id.live_old_price)?.text = ""
            holder.itemView.findViewById<TextView>(R.id.live_price)?.text = ""

            if ("Y".equals(item.isbuyArea, true)) {
                holder.itemView.findViewById<TextView>(R.id.price)?.text = "已购买"
                holder.itemView.findViewById<TextView>(R.id.old_price)?.text = ""
            } else {
                if ("Y" == item.isfreeArea) {
                    holder.itemView.findViewById<TextView>(R.id.price)?.text = ""
                    holder.itemView.findViewById<TextView>(R.id.old_price)?.text = ""
                } else {
                    price = item.priceArea
                    if (!StringUtils.isEmptyOrNull(price) && price?.toFloat() != 0f) {
                        holder.itemView.findViewById<TextView>(R.id.old_price)?.text = price
                        holder.itemView.findViewById<TextView>(R.id.old_price)?.paint?.isAntiAlias = true
                        holder.itemView.findViewById<TextView>(R.id.old_price)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.old_price)?.text = ""
                    }

                    yuanPrice = item.nowpriceArea //现价
                    if (!StringUtils.isEmptyOrNull(yuanPrice) && yuanPrice?.toFloat() != 0f) {
                        holder.itemView.findViewById<TextView>(R.id.price)?.text = yuanPrice
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.price)?.text = ""
                    }
                }
            }
        }

        //课程标题
        holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.text = item.title
        //只有是语音课加粗
        if ("1" == type) {
            // The bold title and the inner official icon apply only to type "1"; the other branch
            // resets both for recycled views.
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.typeface = Typeface.DEFAULT_BOLD
            if ("Y".equals(item.isofficial, true)) {
                holder.itemView.findViewById<ImageView>(R.id.iv_live_type_inner)?.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_live_type_inner)?.visibility = View.GONE
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.typeface = Typeface.DEFAULT
            holder.itemView.findViewById<ImageView>(R.id.iv_live_type_inner)?.visibility = View.GONE
        }

        //时长
        if (StringUtils.isEmptyOrNull(item.audiotime) || "0" == item.audiotime) {
            holder.itemView.findViewById<TextView>(R.id.tv_course_length)?.text = "暂无可播放语音"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_course_length)?.text = StringUtils.formatSecondsQuote(item.audiotime)
        }

        //试听
        var listen = ""
        // Builds the progress text: "已听完" stays as it is, and any other ratio gets the "已听"
        // prefix, e.g. "30%" becomes "已听30%".
        if (!StringUtils.isWhitespace(item.hasplayratio)) {
            listen = if ("已听完" == item.hasplayratio) {
                item.hasplayratio!!
            } else {
                "已听" + item.hasplayratio
            }
        }
        // Combines progress and test text. With both, e.g. "已听30%" and a test label T, the line
        // reads "已听30% | T"; with only one, it shows that one; with neither, the view is hidden.
        val kaoshi: String?
        if (StringUtils.isWhitespace(item.hallstest)) {
            if (StringUtils.isWhitespace(listen)) {
                holder.itemView.findViewById<TextView>(R.id.tv_course_test)?.visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_course_test)?.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_course_test)?.text = listen
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_course_test)?.visibility = View.VISIBLE
            if (StringUtils.isWhitespace(listen)) {
                kaoshi = item.hallstest
                holder.itemView.findViewById<TextView>(R.id.tv_course_test)?.text = kaoshi
            } else {
                kaoshi = listen + " | " + item.hallstest
                holder.itemView.findViewById<TextView>(R.id.tv_course_test)?.text = kaoshi
            }
        }

        //是否免费 从不免费到免费
        val free: String?
        var yfree = 0
        // Badge precedence: a trial badge when the course is paid (isfreeArea "N") but free to
        // listen (isfree "Y"), otherwise a new badge when isnew is "Y". The badge's measured width
        // plus 22dp goes into yfree.
        if ("N".equals(item.isfreeArea, true) && "Y".equals(item.isfree, true)) {
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.visibility = View.VISIBLE
            free = " 试听 "
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.text = free
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.setContentColorResource(R.color.color_FF8B00)
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.measure(0, 0)
            yfree = DensityUtil.dpToPx(context, 22f) + holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)!!.measuredWidth
        } else if ("Y".equals(item.isnew, true)) {
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.visibility = View.VISIBLE
            free = " 新课 "
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.text = free
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.setContentColorResource(R.color.color_FD6A6C)
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.measure(0, 0)
            yfree = DensityUtil.dpToPx(context, 22f) + holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)!!.measuredWidth
        } else {
            holder.itemView.findViewById<BorderTextView>(R.id.tv_course_free)?.visibility = View.GONE
        }

        //是否正在播放
        if (item.liveid == playingCourseId && isPlaying) {
            // On the playing row, the animated MediaViewPro replaces the play icon and the title
            // takes the highlight colour; the else branch stops the animation for recycled rows.
            holder.itemView.findViewById<MediaViewPro>(R.id.play_media_view)?.visibility = View.VISIBLE
            holder.itemView.findViewById<MediaViewPro>(R.id.play_media_view)?.settingAnimator(true)
            holder.itemView.findViewById<ImageView>(R.id.play_pause_view)?.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.setTextColor(ContextCompat.getColor(context, R.color.color_FEA63C))
        } else {
            holder.itemView.findViewById<MediaViewPro>(R.id.play_media_view)?.visibility = View.GONE
            holder.itemView.findViewById<MediaViewPro>(R.id.play_media_view)?.settingAnimator(false)
            holder.itemView.findViewById<ImageView>(R.id.play_pause_view)?.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.setTextColor(ContextCompat.getColor(context, R.color.default_text))
        }

        // The cast requires the title view to exist inside a RelativeLayout. The right margin is
        // yPrice + yfree, so the title stops before the price block and the badge; e.g. 102 + 80
        // gives 182px, and a row with neither gets 0.
        val layoutParams = holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.rightMargin = yPrice + yfree

        // Read once per bind and captured by the click lambdas below, so a tap uses the user id
        // that was cached when the row was bound.
        val userid = AppCacheStore.getUserId()
        // There are three tap areas: the player area plays or opens a lesson, the class area opens
        // its detail screen, and the section header opens the parent course.
        holder.itemView.findViewById<RelativeLayout>(R.id.rl_course_player)?.setOnClickListener { view: View ->
            onPlayerClick(item, this, userid, view)
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.rl_course_class)?.setOnClickListener { view: View ->
            onClassClick(item, this, type, position, userid, view)
        }
        holder.itemView.findViewById<LinearLayout>(R.id.title_layout)?.setOnClickListener { view: View ->
            onTitleClick(item, this, type, view)
        }
    }

    /**
     * Opens the parent course by courseidArea and passes a TeamTrainBean carrying the training and
     * member ids. Types other than "1", "2" and "3" do nothing.
     */
    private fun onTitleClick(info: CourseItemInfo, adapter: TeamMyTrainDetailAdapter, type: String?, v: View) {
        val trainbean = TeamTrainBean()
        trainbean.type = info.typeArea
        trainbean.courseid = info.courseidArea
        trainbean.memberid = adapter.memberId
        trainbean.trainid = adapter.trainId
        when (type) {
            "1" ->
                adapter.context.startActivity<LiveDetailActivity>(
                    IntentKeys.liveId to info.courseidArea,
                    IntentKeys.personId to info.personid,
                    "trainbean" to trainbean
                )
            "2" -> adapter.context.startActivity<SeriesDetailActivity>(
                IntentKeys.seriesId to info.courseidArea,
                IntentKeys.personId to info.personid,
                "trainbean" to trainbean
            )
            "3" -> adapter.context.startActivity<CourseRoomDetailActivity>(
                IntentKeys.courseRoomId to info.courseidArea,
                "trainbean" to trainbean)
        }
    }

    /**
     * Opens the single lesson by liveid; types "1" and "2" both go to LiveDetailActivity.
     */
    private fun onClassClick(info: CourseItemInfo, adapter: TeamMyTrainDetailAdapter, type: String?, position: Int, userid: String?, v: View) {
        val trainbean = TeamTrainBean()
        trainbean.type = info.typeArea
        trainbean.courseid = info.courseidArea
        trainbean.memberid = adapter.memberId
        trainbean.trainid = adapter.trainId
        when (type) {
            "1" -> adapter.context.startActivity<LiveDetailActivity>(
                IntentKeys.liveId to info.liveid,
                IntentKeys.personId to info.personid,
                "trainbean" to trainbean
            )
            "2" -> adapter.context.startActivity<LiveDetailActivity>(
                IntentKeys.liveId to info.liveid,
                IntentKeys.personId to info.personid,
                "trainbean" to trainbean
            )
            "3" -> {
                // A type "3" lesson that is not free, not free to listen and not bought opens the
                // room detail with "showtoast" set. The early return leaves isnew unchanged.
                if ("N".equals(info.isfreeArea, true) && "N".equals(info.isfree, true)
                    && "N".equals(info.isbuyArea, true)) {
                    adapter.context.startActivity<CourseRoomDetailActivity>(
                        IntentKeys.courseRoomId to info.courseidArea,
                        "trainbean" to trainbean,
                        "showtoast" to "Y"
                    )
                    return
                } else {
                    adapter.context.startActivity<CourseDetailActivity>(
                        IntentKeys.courseId to info.liveid,
                        "trainbean" to trainbean
                    )
                }
            }
        }
        // Opening a new lesson reports it through "course-21" and sets isnew to "N" locally, so
        // the next bind drops the "新课" badge without a reload.
        if ("Y".equals(info.isnew, true)) {
            reportCourseViewed(adapter.context, position, userid, info.liveid)
            info.isnew = "N"
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles a tap on the player area. The train id is saved against the liveid before any branch
     * runs; refreshCourses and addCourses look up a train id for the playing course through
     * AppCacheStore.getTrainId.
     */
    private fun onPlayerClick(info: CourseItemInfo, adapter: TeamMyTrainDetailAdapter, userId: String?, v: View) {
        val trainbean = TeamTrainBean()
        trainbean.type = info.typeArea
        trainbean.courseid = info.courseidArea
        trainbean.memberid = adapter.memberId
        trainbean.trainid = adapter.trainId
        AppCacheStore.saveTrainId(info.liveid, adapter.trainId)
        if ("3" == info.typeArea) { //试听 免费 再看之间的逻辑
            // 如果是完全不免费课程
            if ("N".equals(info.isfreeArea, true) && "N".equals(info.isfree, true)
                && "N".equals(info.isbuyArea, true)) {
                adapter.context.startActivity<CourseRoomDetailActivity>(
                    IntentKeys.courseRoomId to info.courseidArea,
                    "trainbean" to trainbean,
                    "showtoast" to "Y"
                )
                return
            }
            if ("video" == info.coursetype) {
                adapter.context.startActivity<CourseDetailActivity>(
                    IntentKeys.courseId to info.liveid,
                    "trainbean" to trainbean
                )
                return
            }
            // The "courseid:" prefix added here is one of the two that refreshCourses, addCourses
            // and setPlayingState strip before comparing ids.
            trainbean.singleliveid = "courseid:" + info.liveid
            AppCacheStore.saveUserTeamTrainInfo(trainbean)
            CoursePlayLauncher.startPlayback(adapter.context, info.liveid, info.coursetype, trainbean)
        } else { //1语音 2系列课  走直播间的逻辑
            val liveId = info.liveid
            // 如果是完全不免费课程
            if ("N".equals(info.isfreeArea, true) && "N".equals(info.isfree, true)
                && "N".equals(info.isbuyArea, true)) {
                adapter.context.startActivity<LiveDetailActivity>(
                    IntentKeys.liveId to liveId,
                    "trainbean" to trainbean,
                    IntentKeys.personId to info.personid
                )
                return
            }
            // shortid is liveId without hyphens, e.g. "ab-cd-ef" becomes "abcdef"; an id with no
            // hyphen, or an empty id, gives "". It is sent as the liveid of the "live-95" history
            // request.
            val shortid = if (!StringUtils.isEmptyOrNull(liveId) && liveId!!.contains("-")) {
                liveId.replace("-", "")
            } else {
                ""
            }
            // Unlike type "3", the raw liveId is stored here without a prefix.
            trainbean.singleliveid = liveId
            AppCacheStore.saveUserTeamTrainInfo(trainbean)

            // Only a course that PlayService is neither playing nor holding paused goes through
            // enterLive and the server round trip.
            if (PlayService.isPlaying(liveId)) { //正在播放暂停
                PlayService.pause()
            } else if (PlayService.isCurrentPlaying(liveId)) { //暂停中续听
                PlayService.resume()
            } else {
                enterLive(adapter.context, userId, liveId, shortid, info, trainbean, userId)
            }
        }
    }

    /**
     * Posts "live-99" with the user id, the live id and an empty inviter. The reply goes to
     * EnterLiveCallback, which also receives shortid and the viewer id for a later history load;
     * onPlayerClick passes the same user id as both userid and viewerId.
     */
    private fun enterLive(context: Context, userid: String?, liveid: String?, shortid: String?, info: CourseItemInfo, trainbean: TeamTrainBean, viewerId: String?) {
        val paramJsonObject = JSONObject()
        try {
            paramJsonObject.put("userid", userid)
            paramJsonObject.put(IntentKeys.liveId, liveid)
            paramJsonObject.put("inviter", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ServerApi.postSignedAction("live-99", context, paramJsonObject.toString(), EnterLiveCallback(liveid,
                this, context, shortid, viewerId, info
            )
        )
    }

    /**
     * Keeps everything a history load needs, because the reply arrives after onPlayerClick has
     * returned.
     */
    private class EnterLiveCallback(
        private val liveId: String?,
        private val adapter: TeamMyTrainDetailAdapter,
        private val context: Context,
        private val shortId: String?,
        private val viewerId: String?,
        private val info: CourseItemInfo
    ) : ResponseCallback {
        override fun onSuccess(responseInfo: String?) {
            val mInfo = JsonParser.parseObject(responseInfo, ZhiboActivityInfo::class.java)
            // A status other than "0" shows the server message.
            if (mInfo != null && "0" == mInfo.status) {
                if ("2" == mInfo.livestate) { //当前直播已结束 获取详情数据
                    // 判断是否是重复进入同一个直播间
                    if (liveId == AppCacheStore.getPlayingId()) {
                        // Reached only for an ended live whose id equals the raw cached playing
                        // id; the cached messages let playback restart without calling "live-95".
                        // Nothing starts when the cached string is empty or holds no messages.
                        val liveDataString = AppCacheStore.getLiveDataString(liveId)
                        if (!StringUtils.isEmptyOrNull(liveDataString)) {
                            //获取到本地播放位置
                            var localPos = AppCacheStore.getAudioPosition(liveId, adapter.trainId)
                            val mData = JsonParser.parseList(liveDataString, ZhiboMessageBean::class.java)
                            // A stored position of -1 falls back to the position ActivityStack
                            // gives for this live; the chosen index selects the message whose msg
                            // is sent as the URL.
                            if (mData!!.size > 0) {
                                if (localPos == -1) {
                                    localPos = ActivityStack.getPosition(context, liveId)
                                }
                                // Uses the same bundle keys and action as the start path in
                                // loadHistoryMessages.
                                val bundle = Bundle()
                                bundle.putString("liveuid", liveId)
                                bundle.putString("trainid", adapter.trainId)
                                bundle.putString("memberid", adapter.memberId)
                                bundle.putString("url", mData[localPos].msg)
                                bundle.putString("coursename", mInfo.livetitle)
                                bundle.putInt("position", localPos)
                                PlayService.sendAction(context, "action_start", bundle)
                            }
                        }
                    } else {
                        //没有当前播放的信息 表示需要重新加载，设置播放位置为0
                        AppCacheStore.saveAudioProgress(liveId, 0L, adapter.trainId)
                        //获取历史记录 开始播放
                        adapter.loadHistoryMessages(liveId, shortId, viewerId, context, info, mInfo.livetitle)
                    }
                } else {
                    //没有直播列表 表示需要重新加载，设置播放位置为0
                    AppCacheStore.saveAudioProgress(liveId, 0L, adapter.trainId)
                    //获取历史记录 开始播放
                    adapter.loadHistoryMessages(liveId, shortId, viewerId, context, info, mInfo.livetitle)
                }
            } else {
                // A failed status without a msg shows nothing.
                mInfo?.msg?.let { ToastUtils.show(it) }
            }
        }

        /**
         * Shows the server's msg when the body parses and carries one, otherwise a fixed failure
         * text.
         */
        override fun onFailure(responseInfo: String?) {
            val error = JsonParser.parseObject(responseInfo, BaseInfo::class.java)
            ToastUtils.show((if (!StringUtils.isEmptyOrNull(error?.msg)) error?.msg else "请求数据失败")!!)
        }
    }

    /**
     * The response goes to NoOpCallback, so the local isnew change stays even if the server call
     * fails.
     */
    private fun reportCourseViewed(context: Context, position: Int, userId: String?, liveId: String?) {
        val paramJsonObject = JSONObject()
        paramJsonObject.put(IntentKeys.userId, userId)
        paramJsonObject.put(IntentKeys.courseId, liveId)

        ServerApi.postSignedAction("course-21", context, paramJsonObject.toString(), NoOpCallback())
    }

    /**
     * Ignores both outcomes of the request it is passed to.
     */
    private class NoOpCallback : ResponseCallback {
        override fun onSuccess(responseInfo: String?) {}

        override fun onFailure(responseInfo: String?) {}
    }

    /**
     * Resets playPosition, mList and isHasAudio before sending the request. The request carries
     * the hyphen-free short id as liveid, while the results are cached in AppCacheStore under the
     * full liveid.
     */
    private fun loadHistoryMessages(liveid: String?, shortId: String?, userId: String?, context: Context, info: CourseItemInfo?, coursename: String?) {
        val send = JSONObject()
        playPosition = -1
        mList.clear()
        isHasAudio = false
        try {
            send.put("type", "init")
            send.put("userid", userId)
            send.put("liveid", shortId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only onSuccess acts; onFailure is empty, so a failed request shows no message.
        ServerApi.postSignedAction("live-95", context, send.toString(), object : ResponseCallback {
            override fun onSuccess(responseInfo: String?) {
                // An empty body is ignored. A status other than "0" shows the server msg, or a
                // fallback text when there is none.
                if (!StringUtils.isEmptyOrNull(responseInfo)) {
                    try {
                        val obj = JSONObject(responseInfo!!)
                        val status = obj.getString("status")
                        if ("0" != status) {
                            val msg = if (obj.has("msg")) {
                                obj.getString("msg")
                            } else {
                                "获取历史消息失败"
                            }
                            ToastUtils.show(msg)
                            return
                        }
                        // A missing or empty livemsglist shows a toast and stops before anything
                        // is cached.
                        val data = JsonParser.parseList(obj.getString("livemsglist"), ZhiboMessageBean::class.java)
                        if (data == null || data.size <= 0) {
                            ToastUtils.show("暂无语音消息")
                            return
                        }
                        // Copies the messages, then drops every one whose areatype is not "M".
                        // showss is the list that playPosition indexes and that gets cached.
                        val mData = mutableListOf<ZhiboMessageBean>()
                        for (i in data.indices) {
                            mData.add(data[i])
                        }
                        val shows = mData.toMutableList()
                        val it = shows.iterator()
                        while (it.hasNext()) {
                            if ("M" != it.next().areatype) {
                                it.remove()
                            }
                        }
                        val showss = shows.toMutableList()

                        // keylen totals the audiotime of every kept audio message; timep below
                        // treats it as seconds.
                        var keylen = 0
                        // The range from indices is fixed when the loop starts; kept messages are
                        // appended to mList, so every index i points into the filtered order.
                        for (i in showss.indices) {
                            // Mute, popularity, invite and end-of-live messages are skipped; they
                            // stay in showss but are not added to mList.
                            if ("shutup" == showss[i].msgtype) {
                                continue
                            }
                            if ("renqi" == showss[i].msgtype) {
                                continue
                            }
                            //如果是聊天信息的过滤,群聊结束
                            if ("invite" == showss[i].msgtype || "endlive" == showss[i].msgtype) {
                                continue
                            }
                            if ("inviteinit" == showss[i].msgtype || "invitereset" == showss[i].msgtype || "invitedelete" == showss[i].msgtype) {
                                continue
                            }
                            if ("M" != showss[i].areatype) {
                                continue
                            }
                            // 图片
                            if ("img" == showss[i].msgtype) {
                                // The random query, e.g. "?v=523.17...", makes the URL differ on
                                // every load. The message's msg is overwritten too, so the cached
                                // list holds the changed URL.
                                val simgUrl = showss[i].msg + "?v=" + Math.random() * 1000
                                imgUrlList.add(simgUrl)
                                showss[i].msg = simgUrl
                            }
                            //语音
                            else if ("audio" == showss[i].msgtype) {
                                // The first audio message whose audioisreadover is "N" or empty
                                // becomes the start position; i indexes showss.
                                isHasAudio = true
                                keylen += showss[i].audiotime.toInt()
                                if ("N" == showss[i].audioisreadover || StringUtils.isEmptyOrNull(showss[i].audioisreadover)) {
                                    if (playPosition == -1) {
                                        playPosition = i
                                    }
                                }
                                if (!StringUtils.isEmptyOrNull(showss[i].audioisreadover)) {
                                    if ("Y".equals(showss[i].audioisreadover)) {
                                        showss[i].audiotime.toInt()
                                    }
                                }
                            }
                            // 已筛选的消息追加到 mList
                            mList.add(showss[i])
                        }

                        //若没有找到未播放过的语音,则从头开始播放
                        if (playPosition == -1) {
                            // Fallback when every audio message is marked as read: playback starts
                            // from the first audio message in showss.
                            for ((i, item) in showss.withIndex()) {
                                if ("M" == item.areatype && "audio" == item.msgtype) {
                                    playPosition = i
                                    break
                                }
                            }
                        }
                        //消息保存
                        AppCacheStore.saveLiveDataContent(liveid, JsonParser.toJson(showss))
                        var timep = "0:0"
                        try {
                            // Minutes and seconds without zero padding: a keylen of 125 gives
                            // "2:5".
                            timep = "${keylen / 60}:${keylen % 60}"
                        } catch (e: Exception) {
                        }
                        // Stores the room picture, title, room name and total length for the live,
                        // taken from the tapped course.
                        AppCacheStore.saveLiveBean(liveid, info?.roompic, info?.title, info?.roomname, timep, 0)
                        //计算已经听过的时间
                        val time = ActivityStack.getListenTime(context, liveid, playPosition)
                        // The listen time is computed and saved before the isHasAudio check, so
                        // this also runs with playPosition -1 when no audio was found.
                        AppCacheStore.saveAudioListenTime(liveid, time, trainId)
                        if (!isHasAudio) {
                            ToastUtils.show("暂无语音消息")
                            return
                        }
                        // The position is saved only when audio exists. The chosen message's msg
                        // is then sent as the URL, using the same keys as EnterLiveCallback's
                        // resume path; any exception while sending is dropped.
                        AppCacheStore.saveAudioPosition(liveid, playPosition, trainId)
                        try {
                            val bundle = Bundle()
                            bundle.putString("liveuid", liveid)
                            bundle.putString("trainid", trainId)
                            bundle.putString("memberid", memberId)
                            bundle.putString("url", showss[playPosition].msg)
                            bundle.putString("coursename", coursename)
                            bundle.putInt("position", playPosition)
                            PlayService.sendAction(context, "action_start", bundle)
                        } catch (e: Exception) {
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(responseInfo: String?) {}
        })

    }
}
