/*
 * Lists published trainings, each with its name, a reformatted send date, an optional count of
 * members and a revoked marker. The hosting activity must implement ItemClickListener. Row taps go
 * to it unless ClickUtils.isFastClick() reports a fast click.
 */
package com.dalronia.carrytreasure.adapter.team

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.bean.team.TrainInfo
import com.dalronia.saleshelper.R
import java.text.SimpleDateFormat
import unnamed.ClickUtils
import unnamed.ItemClickListener
import unnamed.StringUtils

class TeamTrainAdapter : RecyclerView.Adapter<TeamTrainAdapter.TeamViewHolder> {
    constructor()

    /**
     * Read-only from outside; replaceTrains swaps in the caller's own list.
     */
    var trains: MutableList<TrainInfo> = arrayListOf()
        private set
    private var activity: Activity? = null
    private var itemClickListener: ItemClickListener? = null

    constructor(activity: Activity?) : this() {
        this.activity = activity
        // The activity must implement ItemClickListener. Any other type throws ClassCastException,
        // and a null activity also fails this cast.
        itemClickListener = activity as ItemClickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addTrains(mData: List<TrainInfo>) {
        trains.addAll(mData)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceTrains(mData: MutableList<TrainInfo>) {
        trains = mData
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // Inflated with no parent, so the root view's layout_ attributes are dropped and
        // RecyclerView gives it default layout params.
        val view = View.inflate(parent.context, R.layout.item_published_train, null)
        return TeamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return trains.size
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        val info = trains[position]
        holder.bind(position, info)
    }


    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SimpleDateFormat", "NotifyDataSetChanged")
        fun bind(position: Int, info: TrainInfo): Unit? {
            itemView.findViewById<TextView>(R.id.tv_published_title).text = info.trainname
            // A sendtime that starts with yyyy-MM-dd is shown as yyyy.MM.dd, and any text after
            // the date is ignored. A value that fails to parse, including null, is shown
            // unchanged, so null shows as "null".
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            var time = info.sendtime
            try {
                val date = sdf.parse(time)
                val f = SimpleDateFormat("yyyy.MM.dd")
                time = f.format(date.time)
            } catch (_: Exception) {
            }
            val nobody: String = "发布时间：" + time
            val membernum = info.membernum
            // The member count is left out when empty or "0"; "3" adds "  执行成员：3人".
            val withMem = if (StringUtils.isEmptyOrNull(membernum) || "0" == membernum) {
                nobody
            } else {
                "$nobody  执行成员：" + membernum + "人"
            }
            itemView.findViewById<TextView>(R.id.tv_published_time).text = withMem
            // Only the exact string "1" shows the revoked marker.
            if ("1" == info.isrecall) {
                itemView.findViewById<TextView>(R.id.tv_published_revoke).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_published_revoke).visibility = View.GONE
            }
            // Returns null when rl_train_class is missing, and Unit otherwise. The caller here
            // ignores it.
            return itemView.findViewById<RelativeLayout>(R.id.rl_train_class)?.setOnClickListener {
                if (ClickUtils.isFastClick()) return@setOnClickListener
                // Null only when built with the no-argument constructor, in which case taps do
                // nothing.
                if (itemClickListener != null) {
                    itemClickListener!!.onItemClick(position, info, itemView.findViewById<RelativeLayout>(R.id.rl_train_class))
                }
            }
        }
    }
}
