/*
 * Shows a list of courses in a RecyclerView. Each row's background, divider and line depend on
 * whether that row and the next one start a titled section. Each row also shows duration and
 * progress text, a playing highlight, and tag icons. setCourseData stores the list and reads the
 * playing state from AppCacheStore. setPlayingCourse changes that state and records the
 * last-played course under playId. Row taps go to the ItemClickListener and then to markAsRead,
 * which clears the new flag, reports the view to the server and redraws every row. bindItem reads
 * playingCourseId, isPlaying, playId and the context's buy status, so changes to these show only
 * after the next rebind.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.bean.version7.CourseItemGroup
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.BitmapUtils
import unnamed.DensityUtil
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TagIconSpan

/**
 * The nullable context is used for inflation, span creation, bitmap decoding and dp conversion.
 * Its activity type also decides which buy-status check bindItem uses.
 */
class CourseRoomAdapter(mContext: Context?) :
    RecyclerView.Adapter<CourseRoomAdapter.AreaViewHolder>() {
    /**
     * A public var, so the context used by later binds can be swapped. Binds that run after the
     * swap use the new value.
     */
    var context: Context? = mContext
    /**
     * Stays null until setItemClickListener is called. Row taps still run markAsRead, but no
     * callback fires before then.
     */
    private var itemClickListener: ItemClickListener? = null
    /**
     * Only setCourseData replaces this, and it stores the caller's list object as given. Every row
     * bind indexes into it, and so does the lookup in setPlayingCourse.
     */
    var courseItems: List<CourseItemInfo> = ArrayList()
        private set
    private var courseGroups: MutableList<CourseItemGroup> = ArrayList()
    /**
     * Holds the bare course id, with the "livecourseid:" and "courseid:" prefixes stripped, so it
     * compares directly with CourseItemInfo.courseid in bindItem.
     */
    private var playingCourseId: String? = null
    /**
     * The key used to store and read the last-played course in AppCacheStore. setCourseData sets
     * it, and setPlayingCourse and bindItem read it.
     */
    private var playId: String? = ""
    /**
     * The highlight in bindItem needs both this flag and a matching playingCourseId.
     */
    private var isPlaying = false

    fun setItemClickListener(mItemClickListener: ItemClickListener) {
        this.itemClickListener = mItemClickListener
    }

    /**
     * Acts only when isnew is "Y", so an item is reported once until its flag is set back. The
     * whole list is redrawn because the row position is not passed in.
     */
    fun markAsRead(info: CourseItemInfo) {
        if ("Y" == info.isnew) {
            info.isnew = "N"
            reportCourseView(context, info.courseid)
            notifyDataSetChanged()
        }
    }

    /**
     * Sends the current user id and the given course id as JSON through
     * ServerApi.postSignedAction. ReportCallback discards both success and failure, so nothing
     * here reacts to the outcome.
     */
    fun reportCourseView(context: Context?, courseId: String?) {
        val json = JSONObject()
        json.put(IntentKeys.USER_ID, AppCacheStore.getUserId())
        json.put(IntentKeys.COURSE_ID, courseId)
        ServerApi.postSignedAction(
            "course-21",
            context,
            json.toString(),
            ReportCallback()
        )
    }

    /**
     * Stores playId first, so that later setLastLive and getLastLive calls use the new key.
     */
    fun setCourseData(data: List<CourseItemInfo>, playId: String?) {
        this.playId = playId
        val playerUrlS = AppCacheStore.getPlayingId()
        // "livecourseid:" is stripped before "courseid:". For example, "livecourseid:123" becomes
        // "123". With the opposite order it would become "live123".
        var playerUrl = playerUrlS.replace(
            "livecourseid:",
            "",
            false
        )
        playerUrl =
            playerUrl.replace(
                "courseid:",
                "",
                false
            )
        // Both conditions must hold. If the cached id is empty or not playing, playingCourseId and
        // isPlaying keep their earlier values and are not reset.
        if (!TextUtils.isEmpty(playerUrl) && AppCacheStore.isPlayingCourse(
                AppCacheStore.getPlayingId()
            )
        ) {
            playingCourseId = playerUrl
            isPlaying = true
        }
        courseItems = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        // inflated into the list, so the row takes the list's width
        val inflate = android.view.LayoutInflater.from(context).inflate(R.layout.item_courselist_new, parent, false)
        return AreaViewHolder(inflate)
    }

    /**
     * Returns early on an empty list. Otherwise it strips the same two prefixes in the same order
     * as setCourseData, then checks whether the id belongs to this list.
     */
    fun setPlayingCourse(courseId: String?, isPlaying: Boolean) {
        if (courseItems.size == 0) {
            return
        }
        val courId = courseId?.replace("livecourseid:", "", false)
        // playingCourseId is assigned before the lookup. An id not in the list still replaces it,
        // but without a redraw, a cache write or a change to isPlaying.
        this.playingCourseId = courId?.replace("courseid:", "", false)
        var flag = false
        for (item in courseItems) {
            if (this.playingCourseId == item.courseid) {
                flag = true
                break
            }
        }
        if (!flag) {
            return
        }
        // Records the course as last played under playId. bindItem compares each row's courseid
        // with this value to choose the last-played tag.
        AppCacheStore.setLastLive(
            playId,
            playingCourseId
        )
        this.isPlaying = isPlaying
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courseItems.size
    }

    /**
     * The whole list is passed so bindItem can look at the next row's titleParent when choosing
     * the row layout.
     */
    override fun onBindViewHolder(holder: CourseRoomAdapter.AreaViewHolder, position: Int) {
        holder.bindItem(position, courseItems)
    }


    /**
     * An inner class, so it can reach the adapter's context, playing state, listener and
     * markAsRead.
     */
    inner class AreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The value returned from run is ignored by onBindViewHolder. All the work is done through
         * the view calls.
         */
        fun bindItem(position: Int, mData: List<CourseItemInfo>): Unit? {
            return itemView.run {
                // A non-blank titleParent marks a row that starts a section and shows that title
                // above the row.
                val mainTitle: String? = mData[position].titleParent
                if (StringUtils.isWhitespace(
                        mainTitle
                    )
                ) {
                    findViewById<TextView>(R.id.tv_course_section_title)?.visibility =
                        View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_course_section_title)?.visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tv_course_section_title)?.text = mainTitle
                }
                // A lone row gets the content background with the divider shown and the line
                // hidden.
                if (mData.size == 1) {
                    findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_content)
                    findViewById<TextView>(R.id.tv_divider).visibility =
                        View.VISIBLE
                    findViewById<View>(R.id.line)?.visibility = View.GONE
                } else {
                    // With several rows, a titled row gets the head background and line by
                    // default, then the neighbour checks below refine that. For titles ["A", "",
                    // "", "B"], the rows are traced as follows. Row 0 is titled and the next row
                    // is untitled, so it gets head and line. Row 1 is untitled and so is the next,
                    // so it gets white and line. Row 2 is followed by the titled "B", so it gets
                    // bottom and divider. Row 3 is last, so it gets content and divider.
                    if (!StringUtils.isEmptyOrNull(
                            mainTitle
                        )
                    ) {
                        findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(R.drawable.bg_course_item_head)
                        findViewById<TextView>(R.id.tv_divider).visibility =
                            View.GONE
                        findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                        // The list has at least two rows in this branch, so mData[1] exists. The
                        // head background means the next row continues the same section.
                        if (position == 0) {
                            if (!(!StringUtils.isEmptyOrNull(
                                    mData[position + 1].titleParent
                                ))
                            ) {
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_head
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.GONE
                                findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_content
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.line)?.visibility = View.GONE
                            }
                        } else if (position < mData.size - 1) {
                            if (!(!StringUtils.isEmptyOrNull(
                                    mData[position + 1].titleParent
                                ))
                            ) {
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_head
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.GONE
                                findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_content
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.line)?.visibility = View.GONE
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                R.drawable.bg_course_item_content
                            )
                            findViewById<TextView>(R.id.tv_divider).visibility =
                                View.VISIBLE
                            findViewById<View>(R.id.line)?.visibility = View.GONE
                        }
                    } else {
                        // An untitled first row is treated like a section head, with the same
                        // next-row check as a titled one.
                        if (position == 0) {
                            if (!(!StringUtils.isEmptyOrNull(
                                    mData[position + 1].titleParent
                                ))
                            ) {
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_head
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.GONE
                                findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_content
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.line)?.visibility = View.GONE
                            }
                        } else if (position < mData.size - 1) {
                            if (!(!StringUtils.isEmptyOrNull(
                                    mData[position + 1].titleParent
                                ))
                            ) {
                                // An untitled row inside a block that continues gets a plain white
                                // background instead of a drawable.
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundColor(
                                    Color.parseColor(
                                        "#ffffff"
                                    )
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.GONE
                                findViewById<View>(R.id.line)?.visibility = View.VISIBLE
                            } else {
                                // The untitled row right before a new section uses the bottom
                                // background and the divider, which closes its block.
                                findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                    R.drawable.bg_course_item_bottom
                                )
                                findViewById<TextView>(R.id.tv_divider).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.line)?.visibility = View.GONE
                            }
                        } else {
                            // The last untitled row always closes its block with the bottom
                            // background.
                            findViewById<LinearLayout>(R.id.itemViewLayout).setBackgroundResource(
                                R.drawable.bg_course_item_bottom
                            )
                            findViewById<TextView>(R.id.tv_divider).visibility =
                                View.VISIBLE
                            findViewById<View>(R.id.line)?.visibility = View.GONE
                        }
                    }
                }
                // An empty audiotime, or one equal to "0", gets the fixed zero label. Any other
                // value is formatted by StringUtils.formatSecondsQuote.
                val audStr = if (StringUtils.isEmptyOrNull(
                        mData[position].audiotime
                    ) || "0" == mData[position].audiotime
                ) {
                    "00'00\""
                } else {
                    StringUtils.formatSecondsQuote(
                        mData[position].audiotime
                    )
                }
                // proportion is treated as a fraction. For example, "0.456" gives 45.6, and toInt
                // truncates this to a 45% label. A value of 1 or more gives the finished label,
                // and 0 or less gives no label.
                val jindu = mData[position].proportion
                var listenedStr: String = if (StringUtils.isWhitespace(
                        jindu
                    )
                ) {
                    ""
                } else {
                    val dec = jindu.toFloat() * 100
                    if (dec >= 100) "已听完" else if (dec > 0) "已听" + dec.toInt() + "%" else ""
                }
                // hallstest is joined after the progress label with " | ". Either part can be
                // missing.
                val mustString = mData[position].hallstest
                val finalStr =
                    if (StringUtils.isWhitespace(
                            mustString
                        )
                    ) {
                        if (!StringUtils.isWhitespace(
                                listenedStr
                            )
                        ) listenedStr else ""
                    } else {
                        if (StringUtils.isWhitespace(
                                listenedStr
                            )
                        ) mustString else "$listenedStr | $mustString"
                    }

                // For example, with a progress label and hallstest both set, the text reads
                // duration | progress | hallstest. With neither set, only the duration shows.
                if (StringUtils.isEmptyOrNull(
                        finalStr
                    )
                ) {
                    findViewById<TextView>(R.id.tv_course_length).text =
                        audStr
                } else {
                    findViewById<TextView>(R.id.tv_course_length).text =
                        (audStr + " | " + finalStr)
                }
                // The highlight needs a matching id and isPlaying at bind time. This colour can be
                // overridden below for the last-played row.
                if (mData[position].courseid == playingCourseId && isPlaying) {
                    findViewById<TextView>(R.id.tv_course_inner_title).setTextColor(
                        Color.parseColor(
                            "#ff662f"
                        )
                    )
                    findViewById<ImageView>(R.id.rl_course_player).setImageResource(
                        R.mipmap.zhibo_zhuanlan_play_btn
                    )
                } else {
                    findViewById<TextView>(R.id.tv_course_inner_title).setTextColor(
                        Color.parseColor(
                            "#454545"
                        )
                    )
                    findViewById<ImageView>(R.id.rl_course_player).setImageResource(
                        R.mipmap.zhibo_zhuanlan_play_btn2
                    )
                }
                // These three are reused for whichever tag icon the branches below build.
                var span: TagIconSpan
                var drawable: Bitmap? = null
                var builder: SpannableString? = null
                // Video-type courses start with an icon span that covers the four placeholder
                // characters "icon". The title is then appended after a space.
                if ("courseroom" == mData[position].coursetype || "newvideo" == mData[position].coursetype) {
                    span =
                        TagIconSpan(
                            this@CourseRoomAdapter.context,
                            R.mipmap.iv_course_shipin
                        )
                    val iconStr = "icon"
                    builder = SpannableString(iconStr)
                    builder.setSpan(span, 0, "icon".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findViewById<TextView>(R.id.tv_course_inner_title).text =
                        builder
                    findViewById<TextView>(R.id.tv_course_inner_title).append(
                        " " + mData[position].title
                    )
                } else {
                    findViewById<TextView>(R.id.tv_course_inner_title).text =
                        mData[position].title
                }
                // In this branch, a trial course only counts as free when the hosting activity
                // reports that it has not been bought. Other context types fall through to the
                // bought branch.
                val isFree = "Y" == mData[position].iscourseaudition
                // Trial course in a course room that has not been bought
                if (isFree && (this@CourseRoomAdapter.context is CourseRoomDetailActivity && !(this@CourseRoomAdapter.context as CourseRoomDetailActivity).buyStatus
                            || this@CourseRoomAdapter.context is CourseRoomNewActivity && !(this@CourseRoomAdapter.context as CourseRoomNewActivity).getBuyStatus())
                ) {
                    // The last-played row gets a 40×14 dp tag and the highlight colour, whatever
                    // the result of the isPlaying check above.
                    if (mData[position].courseid == AppCacheStore.getLastLive(
                            playId
                        )
                    ) {
                        findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                        drawable = BitmapFactory.decodeResource(
                            this@CourseRoomAdapter.context?.resources,
                            R.mipmap.iv_course_scxd
                        )
                        drawable = BitmapUtils.scaleBitmapExact(
                            drawable,
                            DensityUtil.dp2px(this@CourseRoomAdapter.context, 40f),
                            DensityUtil.dp2px(this@CourseRoomAdapter.context, 14f)
                        )
                        span =
                            TagIconSpan(
                                this@CourseRoomAdapter.context,
                                drawable
                            )
                        val iconStr = "icon"
                        builder = SpannableString(iconStr)
                        builder.setSpan(span, 0, "icon".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tv_course_inner_title).append(
                            builder
                        )
                        findViewById<TextView>(R.id.tv_course_inner_title)?.setTextColor(
                            Color.parseColor(
                                "#ff662f"
                            )
                        )
                    } else {
                        // Other trial rows get a 30×13 dp tag instead.
                        findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                        drawable = BitmapFactory.decodeResource(
                            this@CourseRoomAdapter.context?.resources,
                            R.mipmap.iv_course_yst
                        )
                        drawable = BitmapUtils.scaleBitmapExact(
                            drawable,
                            DensityUtil.dp2px(this@CourseRoomAdapter.context, 30f),
                            DensityUtil.dp2px(this@CourseRoomAdapter.context, 13f)
                        )
                        span =
                            TagIconSpan(
                                this@CourseRoomAdapter.context,
                                drawable
                            )
                        val iconStr = "icon"
                        builder = SpannableString(iconStr)
                        builder.setSpan(span, 0, "icon".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tv_course_inner_title).append(
                            builder
                        )
                    }
                } else {
                    // Bought or non-trial rows use the same last-played tag. Otherwise they get
                    // the new-item icon when isnew is "Y", and no tag at all when it is not.
                    if (mData[position].courseid == AppCacheStore.getLastLive(
                            playId
                        )
                    ) {
                        findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                        drawable = BitmapFactory.decodeResource(
                            this@CourseRoomAdapter.context?.resources,
                            R.mipmap.iv_course_scxd
                        )
                        drawable = BitmapUtils.scaleBitmapExact(
                            drawable,
                            DensityUtil.dp2px(this@CourseRoomAdapter.context, 40f),
                            DensityUtil.dp2px(this@CourseRoomAdapter.context, 14f)
                        )
                        span =
                            TagIconSpan(
                                this@CourseRoomAdapter.context,
                                drawable
                            )
                        val iconStr = "icon"
                        builder = SpannableString(iconStr)
                        builder.setSpan(span, 0, "icon".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tv_course_inner_title).append(
                            builder
                        )
                        findViewById<TextView>(R.id.tv_course_inner_title)?.setTextColor(
                            Color.parseColor(
                                "#ff662f"
                            )
                        )
                    } else if ("Y" == mData[position].isnew) {
                        findViewById<TextView>(R.id.tv_course_inner_title).append(" ")
                        span = TagIconSpan(
                            this@CourseRoomAdapter.context,
                            R.mipmap.zhibo_home_new_icon1
                        )
                        val iconStr = "icon"
                        builder = SpannableString(iconStr)
                        builder.setSpan(span, 0, "icon".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tv_course_inner_title).append(
                            builder
                        )
                    }
                }
                // Both click handlers capture the bind-time position and item, and
                // notifyDataSetChanged rebinds them. The listener is notified first, then
                // markAsRead clears the new flag.
                findViewById<ImageView>(R.id.rl_course_player)?.setOnClickListener {
                    itemClickListener?.onItemClick(position, mData[position], findViewById<ImageView>(R.id.rl_course_player))
                    markAsRead(mData[position])
                }
                findViewById<LinearLayout>(R.id.ll_content)?.setOnClickListener {
                    itemClickListener?.onItemClick(position, mData[position], findViewById<LinearLayout>(R.id.ll_content))
                    markAsRead(mData[position])
                }
            }
        }
    }

    /**
     * Receives the report result from reportCourseView and ignores both outcomes.
     */
    class ReportCallback : ResponseCallback {
        override fun onSuccess(data: String?) {}
        override fun onFailure(error: String?) {}
    }
}
