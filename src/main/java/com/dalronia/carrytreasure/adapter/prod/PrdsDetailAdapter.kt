/*
 * Shows a list of product rows, each with a parameter list, fee and cover figures, tag chips and
 * an optional audio player. The host screen and the playback service feed state back through the
 * update methods. Each update method changes the matching SprdsDetail objects in the shared
 * details list, then calls notifyDataSetChanged, so bind redraws every row from those fields.
 * Clicks inside a row go to the nested listener classes. These cast the context to
 * PrdsDetailNewActivity and hand the work to it, or to PlayService. Because of that cast, the
 * adapter only works when it is built with that activity as its context.
 */
package com.dalronia.carrytreasure.adapter.prod

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.community.PublishQAndAnswerActivity
import com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity
import com.dalronia.carrytreasure.bean.Community.Qprod
import com.dalronia.carrytreasure.bean.Params
import com.dalronia.carrytreasure.bean.SprdsDetail
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.MyListView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import org.greenrobot.eventbus.EventBus
import unnamed.ParamListAdapter
import unnamed.ParamRangeUtil
import unnamed.PlanUtil
import unnamed.DensityUtils
import unnamed.RefreshEvent
import unnamed.StringUtils
import unnamed.UserUtil

/**
 * context must be a PrdsDetailNewActivity, because bind casts it unconditionally. prodkey picks
 * the rows that get the question button instead of the select toggle. planid is passed through to
 * every ParamListAdapter.
 */
class PrdsDetailAdapter(var context: Context, var prodkey: String, var planid: String) : RecyclerView.Adapter<PrdsDetailAdapter.MyViewHolder>() {
    /**
     * The same list reference is handed to each bind call. The update methods change its items in
     * place rather than replacing them. It starts empty, so getItemCount is 0 until refreshData
     * supplies data.
     */
    var details: MutableList<SprdsDetail>? = ArrayList()
    /**
     * ageRange and ageValue must be non-null by the time any row binds, because onBindViewHolder
     * unwraps both with !!.
     */
    var ageRange: String? = ""
    var ageValue: String? = ""
    /**
     * Stores the given list reference as is, not a copy, and redraws every row. Later update calls
     * therefore change the caller's SprdsDetail objects.
     */
    fun refreshData(details: MutableList<SprdsDetail>?, ageRange: String?, ageValue: String?) {
        this.details = details
        this.ageRange = ageRange
        this.ageValue = ageValue
        notifyDataSetChanged()
    }

    /**
     * Changes only the first row whose prodkey matches. The next bind applies the value as the
     * SeekBar max. A null max throws at the !! unwrap.
     */
    fun updateMax(prodkey: String?, max: Int?) {
        for (detail in details!!) {
            if (detail.prodkey == prodkey) {
                detail.max = max!!
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Every row is visited. For example, with keys [A, B] and a call with B and 30, B gets
     * progress 30 and is marked playing, while A is marked not playing and keeps its old progress.
     * bind then shows the stop icon only on B.
     */
    fun updatePlayProgress(prodkey: String?, progress: Int) {
        for (detail in details!!) {
            if (detail.prodkey == prodkey) {
                detail.progress = progress
                detail.isIsplaying = true
            } else {
                detail.isIsplaying = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Sets the buffered amount, shown as the SeekBar secondaryProgress, on the first matching row
     * only.
     */
    fun updateSecondProgress(prodkey: String?, progress: Int) {
        for (detail in details!!) {
            if (detail.prodkey == prodkey) {
                detail.secondprogress = progress
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Rows that do not match are reset to "00:00". bind then shows them as "00:00/" followed by
     * their formatted total time.
     */
    fun updateCurrTime(prodkey: String?, currTime: String?) {
        for (detail in details!!) {
            if (detail.prodkey == prodkey) {
                detail.currTime = currTime
            } else {
                detail.currTime = "00:00"
            }
        }
        notifyDataSetChanged()
    }

    /**
     * When change is true, the matching row also loses its time and progress. The empty currTime
     * makes bind fall back to the "00:00/" prefix. Every other row is marked not playing.
     */
    fun updatePlayingState(prodkey: String?, state: Boolean, change: Boolean) {
        for (detail in details!!) {
            if (detail.prodkey == prodkey) {
                detail.isIsplaying = state
                if (change) {
                    detail.currTime = ""
                    detail.progress = 0
                }
            } else {
                detail.isIsplaying = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only the matching row keeps the given flag, and every other row is cleared. bindParams
     * copies this flag into ParamListAdapter.isChanged, which is then passed to changeAge.
     */
    fun updateChangeState(prodkey: String?, state: Boolean) {
        for (detail in details!!) {
            if (detail.prodkey == prodkey) {
                detail.isIschange = state
            } else {
                detail.isIschange = false
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return details!!.size
    }

    /**
     * The whole list is passed along with the position, because bind compares each row's compkey
     * with the previous row's to decide whether to show the gap view.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(context, planid, prodkey, details!!, position, ageRange!!, ageValue!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without attaching it twice.
        val view = LayoutInflater.from(context).inflate(R.layout.item_prdsdetailnew, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Looks views up with findViewById on every bind instead of caching them. Every listener is
     * replaced on each bind, so a recycled row never keeps the previous item's handlers.
     */
    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(context: Context, planid: String, pk: String, list: MutableList<SprdsDetail>, position: Int, ageRange: String, ageValue: String) {
            val i: Int
            val detail = list[position]
            itemView.findViewById<View>(R.id.prds_layout).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.prds).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.prds_line).visibility = View.VISIBLE
            // Setting text first clears any icon span appended during an earlier bind of this
            // recycled view.
            itemView.findViewById<TextView>(R.id.sprod_name).text = detail.prodname
            // Only an istingshou of "Y", in any case, appends the image. Two spaces are added,
            // then the four-character "icon" placeholder, and the ImageSpan over range 0..4 draws
            // the bitmap in its place.
            if (!StringUtils.isEmpty(detail.istingshou)
                    && "Y".equals(detail.istingshou, ignoreCase = true)) {
                itemView.findViewById<TextView>(R.id.sprod_name).append("  ")
                val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.tingshou)
                val span = ImageSpan(context, bitmap)
                val textSpan = SpannableString("icon")
                textSpan.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.findViewById<TextView>(R.id.sprod_name).append(textSpan)
            }
            if (!StringUtils.isEmpty(detail.tagstr)) {
                itemView.findViewById<View>(R.id.biaoqian_layout).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.biaoqian_layout).visibility = View.GONE
            }
            // Names containing "豁免" get the full parameter list and false as the last argument.
            // Every other product gets a filtered copy without the "a" and "s" parameters, and
            // true.
            val defaultAdapter: ParamListAdapter
            defaultAdapter = if (detail.prodname.contains("豁免")) {
                ParamListAdapter(context, detail.prodkey, detail.param, planid, false)
            } else {
                ParamListAdapter(context, detail.prodkey, filterParams(detail.param), planid, true)
            }
            // i is the previous row's index. At position 0 it points at the row itself, which the
            // check further down also covers with position == 0.
            if (position >= 1) {
                i = position - 1
            } else {
                i = position
            }
            (context as PrdsDetailNewActivity).changeFeename(detail.param, itemView.findViewById(R.id.fee_name), null, detail.prodkey)
            // Rows whose key equals the adapter's prodkey show the question button, hide the
            // select toggle and always push their age and sex values to the activity. For other
            // rows, only the one at position 0 does that.
            if (pk == detail.prodkey) {
                itemView.findViewById<View>(R.id.tiwen).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.prds_select).visibility = View.GONE
                context.setAgeAndSexvalue(ageRange, detail)
                itemView.findViewById<TextView>(R.id.tiwen).setOnClickListener(Q(detail, this, list, position, context, planid, pk, ageRange, ageValue))
            } else {
                if (position == 0) {
                    context.setAgeAndSexvalue(ageRange, detail)
                }
                itemView.findViewById<View>(R.id.tiwen).visibility = View.GONE
                // A required product hides the select toggle. The Select listener is still
                // attached below, but a GONE view takes no clicks.
                if ("Y".equals(detail.isrequired, ignoreCase = true)) {
                    itemView.findViewById<View>(R.id.prds_select).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.prds_select).visibility = View.VISIBLE
                }
                itemView.findViewById<ImageView>(R.id.prds_select).setOnClickListener(Select(detail, this, list, position, context, planid, pk, ageRange, ageValue))
            }
            // Shows the gap view only where the company key changes, ignoring case. For example,
            // compkeys [X, x, Y] give no gap at positions 0 and 1 and a gap at position 2.
            if (detail.compkey.equals(list[i].compkey, ignoreCase = true) || position == 0) {
                itemView.findViewById<View>(R.id.prds_empty).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.prds_empty).visibility = View.VISIBLE
            }
            bindParams(context,
                    itemView.findViewById(R.id.biaoqian_layout),
                    detail,
                    defaultAdapter,
                    detail.prodkey,
                    detail.pageid,
                    itemView.findViewById(R.id.prds_tip),
                    itemView.findViewById(R.id.prds_result),
                    itemView.findViewById(R.id.prds),
                    itemView.findViewById(R.id.prds_vertical),
                    itemView.findViewById(R.id.cover),
                    itemView.findViewById(R.id.fee),
                    itemView.findViewById(R.id.prds_cover),
                    itemView.findViewById(R.id.zhu_fu_img),
                    itemView.findViewById(R.id.paramMsg), ageRange, ageValue, position)
            if (StringUtils.isEmpty(detail.ffmsg)) {
                itemView.findViewById<View>(R.id.paramMsg).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.paramMsg).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.paramMsg) as TextView).text = detail.ffmsg
            }
            // The audio block appears only when there is an audio URL. Its icon, bars and time all
            // come from the fields the update methods keep current.
            if (StringUtils.isEmpty(detail.audiourl)) {
                itemView.findViewById<View>(R.id.prds_prdaudio).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.prds_prdaudio).visibility = View.VISIBLE
                if (detail.isIsplaying) {
                    itemView.findViewById<ImageView>(R.id.prds_play).setImageResource(R.mipmap.product_cpjd_stop)
                } else {
                    itemView.findViewById<ImageView>(R.id.prds_play).setImageResource(R.mipmap.product_cpjd_play)
                }
                // max is set before both progress values because SeekBar clamps progress to max.
                // With the old order, a progress above a stale max would be cut short.
                itemView.findViewById<SeekBar>(R.id.prds_seekbar).max = detail.max
                itemView.findViewById<SeekBar>(R.id.prds_seekbar).secondaryProgress = detail.secondprogress
                itemView.findViewById<SeekBar>(R.id.prds_seekbar).progress = detail.progress
                // For example, a currTime of "01:05" gives "01:05/" plus the formatted audiotime.
                // An empty currTime gives "00:00/" plus the same total.
                val currTime = if (!StringUtils.isEmpty(detail.currTime)) {
                    detail.currTime + "/" + StringUtils.formatTime(detail.audiotime)
                } else {
                    "00:00/" + StringUtils.formatTime(detail.audiotime)
                }
                itemView.findViewById<TextView>(R.id.prds_cppj).text = detail.audiotitle
                itemView.findViewById<TextView>(R.id.prds_totaltime).text = currTime
                itemView.findViewById<ImageView>(R.id.prds_play).setOnClickListener(Play(detail, this, list, position, context, planid, pk, ageRange, ageValue))
                itemView.findViewById<SeekBar>(R.id.prds_seekbar).setOnSeekBarChangeListener(ProgressSeekBar(detail, this, list, position, context, planid, pk, ageRange, ageValue))
            }
        }

        /**
         * Drops parameters whose code is "a" or "s", in any case. For example, codes [a, S, b]
         * keep only b. The result holds new Params objects, so assigning a field on an entry
         * leaves detail.param untouched. If reading an entry throws, the entries copied so far are
         * returned.
         */
        private fun filterParams(params: List<Params>): List<Params> {
            val paramList: MutableList<Params> = ArrayList()
            try {
                for (i in params.indices) {
                    if (!"a".equals(params[i].paramcode, ignoreCase = true)
                            && !"s".equals(params[i].paramcode, ignoreCase = true)) {
                        val p = Params()
                        p.paramcode = params[i].paramcode
                        p.paramname = params[i].paramname
                        p.paramrange = params[i].paramrange
                        p.paramtype = params[i].paramtype
                        p.paramvalue = params[i].paramvalue
                        p.parammsg = params[i].parammsg
                        paramList.add(p)
                    }
                }
            } catch (e: Exception) {
            }
            return paramList
        }

        /**
         * result is made visible first so that a row hidden by an earlier age check on this view
         * starts shown again. Then the header, click handling, cover, fee and tags are set.
         */
        private fun bindParams(context: Context,
                               biaoqian: LinearLayout,
                               detail: SprdsDetail,
                               paramAdapter: ParamListAdapter,
                               prodkey: String,
                               pageid: String,
                               tips: LinearLayout,
                               result: LinearLayout,
                               listView: MyListView,
                               vertical: TextView,
                               coerText: TextView,
                               feeText: TextView,
                               coverLayout: LinearLayout,
                               zhuFuImg: ImageView,
                               paramMsg: TextView, ageRange: String, ageValue: String, position: Int) {
            result.visibility = View.VISIBLE
            if (detail.isIschange) {
                paramAdapter.isChanged = true
            } else {
                paramAdapter.isChanged = false
            }
            // Only classtype "A" or "M", in any case, gets the zhu icon. Every other value,
            // including null, gets the fu icon.
            if ("A".equals(detail.classtype, ignoreCase = true)
                    || "M".equals(detail.classtype, ignoreCase = true)) {
                zhuFuImg.setImageResource(R.drawable.mine_collection_zhu)
            } else {
                zhuFuImg.setImageResource(R.drawable.mine_collection_fu)
            }
            var isHeader = false
            // A fresh header is inflated with no parent on every bind. It is attached only in the
            // header case further down.
            val header = LayoutInflater.from(context).inflate(R.layout.list_header_prdsdetail, null)
            // Waiver and policyholder products get a sex selection header above the parameter list
            if (detail.prodname.contains("豁免") || detail.prodname.contains("投保人")) {
                isHeader = true
                tips.visibility = View.GONE
                val mlayout = header.findViewById<View>(R.id.manlayout) as LinearLayout
                val madeimg = header.findViewById<View>(R.id.madeimg) as ImageView
                val womanlayout = header.findViewById<View>(R.id.womanlayout) as LinearLayout
                val womanimg = header.findViewById<View>(R.id.womanimg) as ImageView
                // A range containing a comma offers both sexes, and a value of "1" selects the man
                // image. A single-value range of "1" leaves only man, with the woman layout kept
                // INVISIBLE so it still takes space. Any other single value selects woman and
                // hides man with GONE.
                val paramSex = detail.getParam("s")
                if (paramSex != null) {
                    val range = paramSex.paramrange
                    if (range.contains(",")) {
                        if ("1" == paramSex.paramvalue) {
                            madeimg.setImageResource(R.drawable.product_sex_sel)
                            womanimg.setImageResource(R.drawable.product_sex_nor)
                        } else {
                            madeimg.setImageResource(R.drawable.product_sex_nor)
                            womanimg.setImageResource(R.drawable.product_sex_sel)
                        }
                    } else {
                        if ("1" == range) {
                            madeimg.setImageResource(R.drawable.product_sex_sel)
                            womanlayout.visibility = View.INVISIBLE
                        } else {
                            womanimg.setImageResource(R.drawable.product_sex_sel)
                            mlayout.visibility = View.GONE
                        }
                    }
                }
                // The two listeners write "1" or "2" as the "s" parameter, matching how the code
                // above reads "1" as man.
                mlayout.setOnClickListener(MyClick(madeimg, womanimg, context, prodkey))
                womanlayout.setOnClickListener(MyClick1(madeimg, womanimg, context, prodkey))
                // The lambda's own position parameter shadows the row position, so viewOnItemClick
                // gets the clicked list entry's index, which counts the header.
                listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> (context as PrdsDetailNewActivity).viewOnItemClick(paramAdapter, prodkey, pageid, listView, view, position) }
            } else if (detail.getParam("a") != null) {
                if (ParamRangeUtil.inRange(ageRange, detail.getParam("a")?.paramrange, ageValue)) {
                    tips.visibility = View.GONE
                    listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> (context as PrdsDetailNewActivity).viewOnItemClick(paramAdapter, prodkey, pageid, listView, view, position) }
                } else {
                    tips.visibility = View.VISIBLE
                    result.visibility = View.GONE
                    listView.onItemClickListener = null
                }
            } else {
                tips.visibility = View.GONE
                listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> (context as PrdsDetailNewActivity).viewOnItemClick(paramAdapter, prodkey, pageid, listView, view, position) }
            }
            // ListView headers survive rebinding, so the header from the previous bind is removed
            // first and the header is added only while none is present. This stops recycled rows
            // from stacking a second header.
            (listView.getTag(R.id.prds) as? View)?.let { listView.removeHeaderView(it) }
            listView.setTag(R.id.prds, null)
            if (isHeader && listView.headerViewsCount < 1) {
                listView.addHeaderView(header)
                listView.setTag(R.id.prds, header)
            }
            // The adapter is set after the header is added. Older Android versions only accept
            // ListView headers added before setAdapter.
            listView.adapter = paramAdapter
            // Here header is the view inflated just above, never one already attached, so this
            // call cannot remove an earlier header. A header from a recycled bind was already
            // removed above.
            if (!isHeader) {
                listView.removeHeaderView(header)
            }
            // Each parameter overwrites the same two visibilities, so the last entry in
            // detail.param decides whether the cover column shows. An empty param list leaves them
            // as they were.
            for (p in detail.param) {
                if (p.paramname.contains("保费") || p.paramname.contains("份数")) {
                    vertical.visibility = View.VISIBLE
                    coverLayout.visibility = View.VISIBLE
                    // A null cover shows the "— —" placeholder at 12sp. Otherwise the activity
                    // fills the text, given the changed flag, the detail and the row position.
                    if (detail.cover == null) {
                        coerText.textSize = 12f
                        coerText.text = "— —"
                    } else {
                        (context as PrdsDetailNewActivity).changeAge(coerText, paramAdapter.isChanged, detail, detail.cover, position)
                    }
                } else {
                    vertical.visibility = View.GONE
                    coverLayout.visibility = View.GONE
                }
            }
            if (detail.fee == null) {
                feeText.textSize = 12f
                feeText.text = "— —"
            } else {
                (context as PrdsDetailNewActivity).changeAge(feeText, paramAdapter.isChanged, detail, detail.fee, position)
            }
            if (!StringUtils.isEmpty(detail.tagstr)) {
                // Tags are separated by '^'; trailing empty entries are dropped
                val strs = detail.tagstr.split("\\^".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (strs.size < 1) {
                    biaoqian.visibility = View.GONE
                } else {
                    biaoqian.visibility = View.VISIBLE
                    // Old chips are removed first so that a recycled row does not pile up tags
                    // from earlier binds.
                    biaoqian.removeAllViews()
                    biaoqian.minimumWidth = DensityUtils.screenWidth(context)
                    var i = 0
                    while (i < strs.size) {
                        val str = strs[i]
                        val tex = TextView(context)
                        tex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                        tex.gravity = Gravity.CENTER
                        tex.text = str
                        tex.setBackgroundColor(Color.parseColor("#f7f7f7"))
                        tex.setPadding(DensityUtils.dp2px(context, 6f), DensityUtils.dp2px(context, 2f), DensityUtils.dp2px(context, 6f), DensityUtils.dp2px(context, 2f))
                        tex.setTextColor(Color.parseColor("#888888"))
                        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // Every chip gets a 10dp left and bottom margin. The last one also gets a
                        // 10dp right margin, so the row ends with the same spacing it starts with.
                        if (i == strs.size - 1) {
                            layoutParams.setMargins(DensityUtils.dp2px(context, 10f), 0, DensityUtils.dp2px(context, 10f), DensityUtils.dp2px(context, 10f))
                        } else {
                            layoutParams.setMargins(DensityUtils.dp2px(context, 10f), 0, 0, DensityUtils.dp2px(context, 10f))
                        }
                        tex.layoutParams = layoutParams
                        biaoqian.addView(tex)
                        i++
                    }
                }
            } else {
                biaoqian.visibility = View.GONE
            }
        }

        /**
         * The activity's playProdAudio receives the row position together with its detail.
         */
        internal class Play(private val detail: SprdsDetail, private val myViewHolder: MyViewHolder, private val details: List<SprdsDetail>, private val position: Int, private val context: Context, private val planid: String, private val pk: String, private val ageRange: String, private val ageValue: String) : View.OnClickListener {
            override fun onClick(v: View) {
                (context as PrdsDetailNewActivity).playProdAudio(position, detail)
            }

        }

        /**
         * The service is queried with a "prodkey:" + key id. Touching the bar does nothing if this
         * product is paused. It pauses playback if this product is playing, and otherwise starts
         * playback through the activity.
         */
        internal class ProgressSeekBar(private val detail: SprdsDetail, private val myViewHolder: MyViewHolder, private val details: List<SprdsDetail>, private val position: Int, private val context: Context, private val planid: String, private val pk: String, private val ageRange: String, private val ageValue: String) : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (PlayService.isPaused("prodkey:" + detail.prodkey)) return
                if (PlayService.isPlaying("prodkey:" + detail.prodkey)) {
                    PlayService.pause()
                } else {
                    (context as PrdsDetailNewActivity).playProdAudio(position, detail)
                }
            }

            /**
             * Releasing the bar seeks the service to the bar's progress as a Long, whichever
             * product the service currently holds.
             */
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                PlayService.seekTo(seekBar?.progress?.toLong()!!)
            }

        }

        /**
         * Selects man in the header and sets "s" to "1" on the activity, without waiting for a
         * rebind.
         */
        private class MyClick(private val madeimg: ImageView, private val womanimg: ImageView, private val context: Context, private val prodkey: String) : View.OnClickListener {
            override fun onClick(v: View) {
                madeimg.setImageResource(R.drawable.product_sex_sel)
                womanimg.setImageResource(R.drawable.product_sex_nor)
                (context as PrdsDetailNewActivity).setParam(prodkey, "s", "1")
            }

        }

        /**
         * Selects woman in the header and sets "s" to "2" on the activity.
         */
        private class MyClick1(private val madeimg: ImageView, private val womanimg: ImageView, private val context: Context, private val prodkey: String) : View.OnClickListener {
            override fun onClick(v: View) {
                madeimg.setImageResource(R.drawable.product_sex_nor)
                womanimg.setImageResource(R.drawable.product_sex_sel)
                (context as PrdsDetailNewActivity).setParam(prodkey, "s", "2")
            }

        }

        /**
         * The activity is asked to refresh for this product key and its parent key. The stored
         * "prodkey:" + key flag is read before it is cleared, so playback is stopped only if the
         * flag was set. Then the refresh flag is raised, RefreshEvent(false) is posted and
         * PlanUtil clears its state.
         */
        internal class Select(private val detail: SprdsDetail, private val myViewHolder: MyViewHolder, private val details: List<SprdsDetail>, private val position: Int, private val context: Context, private val planid: String, private val pk: String, private val ageRange: String, private val ageValue: String) : View.OnClickListener {
            override fun onClick(v: View) {
                (context as PrdsDetailNewActivity).refreshUI(detail.prodkey, detail.parentprodkey)
                if (UserUtil.getBoolean(context, "prodkey:" + detail.prodkey)) {
                    PlayService.stop()
                }
                UserUtil.putBoolean(context, "prodkey:" + detail.prodkey, false)
                UserUtil.putRefreshFlag(context, true)
                EventBus.getDefault().post(RefreshEvent(false))
                PlanUtil.clear(context)
            }
        }

        /**
         * Builds a Qprod from this row's fields, with prodtype fixed at "0". It then opens
         * PublishQAndAnswerActivity through Anko, which puts each pair into the Intent extras.
         */
        internal class Q(private val detail: SprdsDetail, private val myViewHolder: MyViewHolder, private val details: List<SprdsDetail>, private val position: Int, private val context: Context, private val planid: String, private val pk: String, private val ageRange: String, private val ageValue: String) : View.OnClickListener {
            override fun onClick(v: View) {
                val q = Qprod()
                q.prodkey = detail.prodkey
                q.prodishot = detail.ishot
                q.prodisnew = detail.isnew
                q.prodtype = "0"
                q.prodpic = detail.picurl
                q.prodtitle = detail.prodname
                q.prodsubtitle = detail.prodtags
                q.istingshou = detail.istingshou
                context.startActivity<PublishQAndAnswerActivity>("upSteps" to "prddetail", "upstep" to "q", "prod" to q)
            }
        }
    }
}
