/*
 * Lists a member's training courses with progress text and opens a course's detail screen on tap.
 * The adapter keeps one mutable list of TrainInfo, extended by addTrains or swapped by
 * replaceTrains, and each call is followed by a full refresh. The memberId it was built with is
 * passed into every bound row, so the detail screen receives it along with the course id and name.
 */
package com.dalronia.carrytreasure.adapter.team

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamMyTrainDetailActivity
import com.dalronia.carrytreasure.bean.team.TrainInfo
import com.dalronia.saleshelper.R
import org.jetbrains.anko.startActivity
import unnamed.ClickUtils
import unnamed.StringUtils

class TeamMyTrainAdapter(var context:Context, var memberId: String?) : RecyclerView.Adapter<TeamMyTrainAdapter.MyViewHolder>() {

    var trains:MutableList<TrainInfo>? = mutableListOf()

    fun addTrains(list: List<TrainInfo>) {
        trains?.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceTrains(list: MutableList<TrainInfo>) {
        trains = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_teammytrain, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return trains!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, trains!!.get(position),memberId)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, info: TrainInfo, memberId: String?) {
            itemView.findViewById<TextView>(R.id.title).run {
                text = info.trainname
                typeface = Typeface.DEFAULT_BOLD
            }
            // Builds the subtitle from up to three parts, each added only when its fields are
            // present; hasplayratio "80%", testnum "5", dotestnum "3" and truenum "2" give the
            // listening part with 80%, then the test part with 3/5, then the correct part with 2,
            // separated by two spaces.
            var showstr = ""
            if (!StringUtils.isEmptyOrNull(info.hasplayratio)){
                showstr += "已收听${info.hasplayratio}"
            }
            // The test part is skipped when testnum is "0", so a course without tests shows only
            // its listening progress.
            if (!StringUtils.isEmptyOrNull(info.testnum) && "0" != info.testnum){
                showstr += "  已测试${info.dotestnum}/${info.testnum}"
            }
            // The correct count only appears once at least one test was done, that is when
            // dotestnum is neither empty nor "0".
            if (!StringUtils.isEmptyOrNull(info.dotestnum) && "0" != info.dotestnum && !StringUtils.isEmptyOrNull(info.truenum)){
                showstr += "  正确${info.truenum}"
            }

            itemView.findViewById<TextView>(R.id.subtitle_text).text = showstr
            //onclick
            itemView.setOnClickListener {
                // Taps that ClickUtils.isFastClick flags are ignored, so a quick double tap does
                // not start the detail screen twice.
                if (ClickUtils.isFastClick()) return@setOnClickListener

                context.startActivity<TeamMyTrainDetailActivity>(
                    "trainid" to info.trainid,
                    "title" to info.trainname,
                    "memberid" to memberId
                )
            }
        }
    }
}
