/*
 * Shows a list of course entries and highlights whichever one the shared player reports as
 * playing. `addItems` and `updateItems` load the list and set `isPlaying` on entries whose
 * `liveuid` matches the current playing id. `setPlayingState` later moves that flag from one entry
 * to another. Binding reads the flag, or compares against `AppCacheStore` directly, to style each
 * row. A click either toggles `PlayService`, posts a `RefreshEvent2` on `EventBus`, or opens
 * `LiveCourseActivity`, and most paths then finish the host activity.
 */
package com.dalronia.carrytreasure.adapter.zhibo

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity
import com.dalronia.carrytreasure.activity.zhibo.LiveListenListActivity
import com.dalronia.carrytreasure.bean.team.TeamTrainBean
import com.dalronia.carrytreasure.bean.zhibo.BuyInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import unnamed.AppCacheStore
import unnamed.ClickUtils
import unnamed.IntentKeys
import unnamed.RefreshEvent2
import unnamed.StringUtils
import unnamed.TagIconSpan

class ListenListAdapter (var context: Context, var userid:String): RecyclerView.Adapter<ListenListAdapter.MyHolder>() {
    /**
     * Backing list that the adapter binds from; `updateItems` may replace it with the caller's own
     * list object.
     */
    var buyInfos: MutableList<BuyInfo>? = mutableListOf()
    var teamTrain: TeamTrainBean?=null

    fun addItems(list:MutableList<BuyInfo>){
        // When nothing is playing, a null id makes isLive null, which counts as not live.
        var currentPlayer = AppCacheStore.getPlayingId()
        // Only the "courseid:" prefix is stripped, so "courseid:42" becomes "42" to match a bare
        // `liveuid`, while any other id is compared as it stands.
        var isLive = currentPlayer?.startsWith("courseid:")
        if (isLive == true) {
            currentPlayer = currentPlayer!!.replace("courseid:", "")
        }
        // New entries are appended, and the matching pass below runs over the whole list, so
        // earlier entries can be flagged again too.
        buyInfos?.addAll(list)
        // The playing check uses the full prefixed id from the store, not the stripped
        // `currentPlayer`.
        if(!TextUtils.isEmpty(currentPlayer) && AppCacheStore.isPlaying(AppCacheStore.getPlayingId())){
            var currentPlayIndexs = buyInfos?.let { buyInfos-> buyInfos.indices.filter {
                buyInfos[it].liveuid == currentPlayer
            } }
            currentPlayIndexs?.forEach{
                buyInfos?.get(it)?.isPlaying = true
            }
        }
        notifyDataSetChanged()
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return if (buyInfos==null) 0 else  buyInfos!!.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val info = buyInfos?.get(position)
        // Both branches set the title colour and the button image, so a recycled row never keeps
        // the previous row's playing style.
        if(info?.isPlaying!! || (info.liveuid == AppCacheStore.getPlayingId() && AppCacheStore.isPlaying(AppCacheStore.getPlayingId()))){
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title).setTextColor(Color.parseColor("#ff662f"))
            holder.itemView.findViewById<ImageView>(R.id.rl_course_player).setImageResource(R.mipmap.zhibo_zhuanlan_play_btn)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title).setTextColor(Color.parseColor("#454545"))
            holder.itemView.findViewById<ImageView>(R.id.rl_course_player).setImageResource(R.mipmap.zhibo_zhuanlan_play_btn2)
        }

        // A span over the four-character placeholder "icon" draws the video tag image, and the
        // title is then appended after a space.
        if("courseroom" == info.filetype || "newvideo" == info.filetype){
            val icon = TagIconSpan(context, R.mipmap.iv_course_shipin)
            val spanText = SpannableString("icon")
            spanText.setSpan(icon, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title).text = spanText
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title).append(" " +info.title )
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_course_inner_title).text = info.title
        }
        val listentime = if(info.listentime==null)null else info.listentime!!.toInt()
        val leng = if(info.timelength==null)null else info.timelength!!.toInt()

        // The percentage is integer math: `listentime` 30 of `timelength` 600 gives 3000/600 = 5,
        // shown as "已听5%". 5 of 600 gives 0, which is shown as 1%, and anything above 100 is
        // capped at 100.
        var timelength= StringUtils.formatSecondsColon(info.timelength)
        var listenPercent = ""
        // A null `listentime` passes the `!= 0` test and throws on `!!`, and a zero length throws
        // on division; both land in the catch and leave `listenPercent` empty, so only the length
        // is shown.
        try{
            if (listentime != 0) {
                val percent = ((listentime!!*100)/leng!!)
                val percentStr = if (percent==0) 1 else if(percent < 100) percent else 100
                listenPercent = "已听$percentStr%  "
            }
        }catch (e: java.lang.Exception){
        }
        if (!StringUtils.isEmptyOrNull(listenPercent)) {
            // Produces text such as "10:00 | 已听5%  " when a percentage exists.
            timelength = "$timelength | $listenPercent"
        }
        holder.itemView.findViewById<TextView>(R.id.tv_course_length)?.text = timelength

        holder.itemView.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Live rooms are keyed "livecourseid:" + uid and everything else "courseid:" + uid,
            // the same form the store's playing id is compared against.
            val resourceIds =
                if ("courseroom" == info.filetype) "livecourseid:" + info.liveuid else "courseid:" + info.liveuid
            if ("courseroom" == info.filetype) {
                //暂停视频播放器，打开直播课程
                var refreshEvent2 = RefreshEvent2(true)
                refreshEvent2.setType("pauseVideoPlayer")
                refreshEvent2.setId(info.liveuid)
                EventBus.getDefault().post(refreshEvent2)
                // Audio is only paused or resumed when this room is the current resource; the
                // course page opens in every case.
                if (resourceIds == AppCacheStore.getPlayingId()) {
                    if (PlayService.isPlaying(resourceIds)) {
                        PlayService.pause()
                    } else if (PlayService.isCurrentPlaying(resourceIds)) {
                        PlayService.resume()
                    }
                }
                // The casts below require the adapter's `context` to be a
                // `LiveListenListActivity`.
                AnkoInternals.internalStartActivity(context, LiveCourseActivity::class.java, arrayOf(IntentKeys.LIVE_UID to info.liveuid))
                (context as LiveListenListActivity).finishActivity()
            } else if("video" == info.filetype || "newvideo" == info.filetype){
                // Any audio that is playing is paused before a video entry switches or toggles the
                // video player.
                if (PlayService.isPlaying(AppCacheStore.getPlayingId())) {
                    PlayService.pause()
                }

                if (resourceIds != AppCacheStore.getPlayingId()) {
                    //更换录播课播放器资源
                    var refreshEvent2 = RefreshEvent2(true)
                    refreshEvent2.setType("refreshPlayer")
                    refreshEvent2.setId(info.liveuid)
                    EventBus.getDefault().post(refreshEvent2)
                    (context as LiveListenListActivity).finishActivity()

                } else {
                    //暂停/恢复录播课播放当前资源
                    if ("newvideo" == info.filetype) {
                        var refreshEvent2 = RefreshEvent2(true)
                        refreshEvent2.setType("pausePlayer")
                        refreshEvent2.setId(info.liveuid)
                        EventBus.getDefault().post(refreshEvent2)
                    } else {
                        (context as LiveListenListActivity).finishActivity()
                    }
                }
            }else{
                // Audio entries switch the player to a different resource, or toggle the current
                // one, and the list is closed either way.
                if (resourceIds != AppCacheStore.getPlayingId()) {
                    //更换资源
                    var refreshEvent2 = RefreshEvent2(true)
                    refreshEvent2.setType("refreshPlayer")
                    refreshEvent2.setId(info.liveuid)
                    EventBus.getDefault().post(refreshEvent2)
                }
                else {
                    //暂停/恢复播放当前资源
                    if (PlayService.isPlaying(resourceIds)) {
                        PlayService.pause()
                    } else if (PlayService.isCurrentPlaying(resourceIds)) {
                        PlayService.resume()
                    }
                }
                (context as LiveListenListActivity).finishActivity()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Inflating with a null root means the item root's layout_* attributes are not applied
        // from a parent.
        val itemView = View.inflate(context, R.layout.item_listen_history, null)
        return MyHolder(itemView)
    }

    fun updateItems(list:MutableList<BuyInfo>){
        var currentPlayer = AppCacheStore.getPlayingId()
        var isLive = currentPlayer?.startsWith("courseid:")
        if (isLive == true) {
            currentPlayer = currentPlayer!!.replace("courseid:", "")
        }
        // The adapter now holds the caller's list itself, so later `addItems` calls mutate that
        // same object.
        buyInfos=list
        if(!TextUtils.isEmpty(currentPlayer) && AppCacheStore.isPlaying(AppCacheStore.getPlayingId())){
            var currentPlayIndexs = buyInfos?.let { buyInfos-> buyInfos.indices.filter {
                buyInfos[it].liveuid == currentPlayer
            } }
            currentPlayIndexs?.forEach{
                buyInfos?.get(it)?.isPlaying = true
            }
        }
        notifyDataSetChanged()
    }


    /**
     * Clears `isPlaying` on every entry and sets it to `playing` only on the entry whose `liveuid`
     * matches the bare id; `buyInfos` must be non-null or the `!!` below throws.
     */
    fun setPlayingState(id: String?, playing: Boolean) {
        val withoutLivePrefix =  id?.replace("livecourseid:", "")
        // Stripping "livecourseid:" first matters: "livecourseid:7" becomes "7", whereas removing
        // "courseid:" first would leave "live7".
        val bareId =  withoutLivePrefix?.replace("courseid:", "")
        for (k in buyInfos?.indices!!) {
            val info = buyInfos?.get(k)
            if (info != null) {
                if (info.liveuid == bareId) {
                    info.isPlaying =playing
                } else {
                    info.isPlaying =false
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    fun getDataList(): List<BuyInfo>? {
        return buyInfos
    }

    fun updateTeamTrain(teamTrain: TeamTrainBean?) {
        this.teamTrain = teamTrain
    }

}
