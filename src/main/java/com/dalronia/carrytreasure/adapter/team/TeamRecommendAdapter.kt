/*
 * Lists teams, each with its name, its introduction and either a loaded picture or the first
 * letter of the name. When a search keyword is set, names that contain it case-insensitively are
 * passed to HighlightUtils.highlightKeyword, and the rest go to plainText. A row tap goes to the
 * ItemClickListener when one is set. Otherwise it opens TeamRecommendDetailActivity with the team
 * id, and does nothing when no context was given.
 */
package com.dalronia.carrytreasure.adapter.team

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.team.TeamRecommendDetailActivity
import com.dalronia.carrytreasure.bean.team.TeamInfo
import com.dalronia.saleshelper.R
import java.util.Locale
import org.jetbrains.anko.startActivity
import unnamed.DensityUtil
import unnamed.HighlightUtils
import unnamed.ImageLoader
import unnamed.IntentKeys
import unnamed.ItemClickListener
import unnamed.StringUtils

class TeamRecommendAdapter: RecyclerView.Adapter<TeamRecommendAdapter.TeamViewHolder> {
    constructor()

    /**
     * Must stay non-null, because getItemCount reads it with !!.
     */
    var teams: MutableList<TeamInfo>? = arrayListOf()
    var context: Context? = null
    var itemClickListener: ItemClickListener? = null
    /**
     * An empty or null value, as StringUtils.isEmptyOrNull judges it, turns off the keyword
     * matching in bind.
     */
    var keyword: String = ""

    constructor(context: Context?) : this() {
        this.context = context
    }

    constructor(context: Context?, itemClickListener: ItemClickListener?) : this() {
        this.context = context
        this.itemClickListener = itemClickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addTeams(mData: List<TeamInfo>) {
        teams?.addAll(mData)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceTeams(mData: MutableList<TeamInfo>) {
        teams = mData
        notifyDataSetChanged()
    }

    /**
     * Does not redraw, so a new keyword shows only on rows bound later; set it before addTeams or
     * replaceTeams.
     */
    fun updateKeyword(key: String) {
        this.keyword = key
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        // Inflates with the parent's context, so rows still appear when the adapter was built
        // without a context.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_team_switch, parent, false)
        return TeamViewHolder(view)
    }

    override fun getItemCount(): Int {
        return teams!!.size
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        val info = teams?.get(position)
        holder.bind(context, position, info)
        // The listener is set again on each bind and keeps the position from that bind.
        holder.itemView.setOnClickListener {
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(position, info!!, holder.itemView)
            } else {
                context?.startActivity<TeamRecommendDetailActivity>(
                    IntentKeys.teamId to info?.teamid
                )
            }
        }
    }

    inner class TeamViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context?, position: Int, info: TeamInfo?) {
            if (StringUtils.isEmptyOrNull(keyword)) {
                itemView.findViewById<TextView>(R.id.tv_team_name).text = info?.teamname
            } else {
                // Both strings are lowercased with the default locale, so keyword "ab" matches the
                // name "xABy". With a keyword set, a null info or teamname throws.
                val text = if (info!!.teamname!!.lowercase(Locale.getDefault())
                        .contains(keyword.lowercase(Locale.getDefault()))
                ) {
                    HighlightUtils.highlightKeyword(info.teamname, keyword)
                } else {
                    HighlightUtils.plainText(info.teamname)
                }
                itemView.findViewById<TextView>(R.id.tv_team_name).text = text
            }
            itemView.findViewById<TextView>(R.id.tv_team_introduce).text = info?.introduce

            val listimg = info?.listimg
            // With no picture URL, the letter placeholder shows instead of the image. An empty
            // team name makes substring(0, 1) throw.
            if (StringUtils.isEmptyOrNull(listimg)) {
                itemView.findViewById<TextView>(R.id.team_user_nourl).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_team_icon).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.team_user_nourl).text = info?.teamname?.substring(0, 1)
            } else {
                itemView.findViewById<TextView>(R.id.team_user_nourl).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_team_icon).visibility = View.VISIBLE
                // The dp values 5, 60 and 60 are turned into pixels with the row's context before
                // being passed to loadImage.
                ImageLoader.loadImage(listimg, R.drawable.team_image_default,
                    DensityUtil.dpToPx(context, 5f),
                    DensityUtil.dpToPx(context, 60f),
                    DensityUtil.dpToPx(context, 60f),
                    itemView.findViewById(R.id.iv_team_icon))
            }
        }
    }
}
