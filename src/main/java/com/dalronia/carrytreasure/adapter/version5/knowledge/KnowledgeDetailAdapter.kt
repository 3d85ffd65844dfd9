/*
 * Shows the detail of one knowledge question inside a RecyclerView and drives its audio, video,
 * text or slide playback views. The full bind in MyHolder.bind picks a section by answertype: "1"
 * is audio, "2" is video, "3" is text with pictures and "4" is slides with one audio track per
 * slide. Both bind paths read only questions[0], and the payload bind changes single widgets for
 * keys such as "isPlay" or "setDurationTime". playAudio starts playback by sending a Bundle to
 * PlayService. pptPosition, pptList and the UserUtil records keyed by "courseid:" plus questionid
 * are the state shared between the bind code, playAudio and the slide tap listener.
 */
package com.dalronia.carrytreasure.adapter.version5.knowledge

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.dalronia.carrytreasure.adapter.version5.CourseDetailPPTAdapter
import com.dalronia.carrytreasure.adapter.zhibo.PPTImageAdapter
import com.dalronia.carrytreasure.app.AppApplication
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic
import com.dalronia.carrytreasure.bean.version5.knowledge.QuestionBean
import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import com.dalronia.carrytreasure.service.audiocontrol.PlayService
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.MyKnowledgeJzvd
import com.dalronia.carrytreasure.view.SpannabelTextView
import com.dalronia.carrytreasure.view.knowledge.ChildViewPager
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.DensityUtils
import unnamed.ImageLoader
import unnamed.ItemClickListener
import unnamed.PlayerEventListener as PptClickListener
import unnamed.RecyclerSetup
import unnamed.ShareDialog
import unnamed.StringUtils
import unnamed.ThumbDrawable
import unnamed.ToastUtil
import unnamed.UserUtil

/**
 * getItemCount follows the list size, but every bind reads element 0, so each row shows the first
 * question whatever its position.
 */
class KnowledgeDetailAdapter(var context: Context, var itemClickListener: ItemClickListener?) :
    RecyclerView.Adapter<KnowledgeDetailAdapter.MyHolder>() {
    /**
     * Starts as an empty list. setData(null) stores null, and getItemCount then throws on the !!
     * assertion.
     */
    var questions:List<QuestionBean>? = ArrayList()
    override fun getItemCount(): Int {
        return questions!!.size
    }
    /**
     * Five icons matched by position to the five rates in speedValues, so index 2 pairs
     * zhibo_speed2 with 1.2f.
     */
    var speedIcons: MutableList<Int> = mutableListOf(
        R.mipmap.zhibo_speed0,
        R.mipmap.zhibo_speed1,
        R.mipmap.zhibo_speed2,
        R.mipmap.zhibo_speed3,
        R.mipmap.zhibo_speed4
    )
    var speedValues: MutableList<Float> = mutableListOf(0.7f, 1f, 1.2f, 1.5f, 2f)

    /**
     * Keeps the given list reference and calls notifyDataSetChanged, which rebinds with no
     * payload, so the full MyHolder.bind runs.
     */
    fun setData(list: List<QuestionBean>?) {
        questions = list
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored; every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_knowledge_detail, parent, false)
        return MyHolder(view)
    }
    /**
     * One Animation instance, loaded once from the constructor's context, is started and cleared
     * on the zhibo_loading view by both bind paths.
     */
    private var loadingAnimation:Animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation)

    /**
     * Like the four setters after it, this writes into questions[0] and calls
     * notifyDataSetChanged. That rebinds with no payload, so the full bind runs rather than one
     * payload branch. An empty list throws IndexOutOfBoundsException here.
     */
    fun setDurationTime2(l: Long) {
        questions!![0].durationTime = l
        notifyDataSetChanged()
    }

    /**
     * The audio branch of bind uses curPositionTime as seek bar progress, and a value of 0 makes
     * it use the position saved by UserUtil instead.
     */
    fun setCurPositionTime2(l: Long) {
        questions!![0].curPositionTime = l
        notifyDataSetChanged()
    }

    /**
     * Becomes the left half of the thumb label; when it is empty, the audio branch formats the
     * saved time from UserUtil instead.
     */
    fun setCurTimeString2(curTimeString: String){
        questions!![0].curTimeString = curTimeString
        notifyDataSetChanged()
    }
    /**
     * Both flags are read with !! in bind. isEnd true resets progress to 0 and the label to "00:00
     * / total".
     */
    fun updatePlayState(isPlay: Boolean, isEnd: Boolean) {
        questions!![0].isPlay = isPlay
        questions!![0].isEnd = isEnd
        notifyDataSetChanged()
    }
    /**
     * bind dereferences isLoading with !!, so it must be set before the first bind of an audio
     * question.
     */
    fun setLoading2(loading: Boolean) {
        questions!![0].isLoading = loading
        notifyDataSetChanged()
    }

    /**
     * Only payloads[0] is checked, and the bean is always questions[0] regardless of position.
     */
    override fun onBindViewHolder(
        holder: MyHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list takes the full bind through the two-argument onBindViewHolder.
        when {
            payloads.isEmpty() -> {
                onBindViewHolder(holder, position)
            }
            else -> {
                val bean = questions!![0]
                // The payload is matched by its toString against fixed keys. Any other key changes
                // nothing, because the when has no else branch.
                when (payloads[0].toString()) {
                    "isPlay" -> {
                        // Throws if isPlay is null. It swaps only the play button image.
                        if (bean.isPlay!!) {
                            holder.itemView.findViewById<ImageView>(R.id.zhibo_play)
                                ?.setImageResource(R.mipmap.zhibo_stop)
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.zhibo_play)
                                ?.setImageResource(R.mipmap.zhibo_play)
                        }
                        // When playback has ended, the seek bar goes back to 0 and the label to
                        // "00:00 / total". The total comes from audiotime for type "1" or from the
                        // slide at pptPosition for type "4", so with pptPosition 2 it uses
                        // knowledgePPTList[2].audiotime. Other types keep "00:00".
                        if (bean.isEnd!!) {
                            //字体大小
                            val textSize = 17F
                            // A new label drawable is built on each update, with text size 17dp
                            // and box width 60dp, both converted to pixels.
                            var thumb = ThumbDrawable.newBuilder()
                                .setTextStyle()
                                .setTextSize(DensityUtils.dp2px(context, textSize))
                                .setBoxWidth(DensityUtils.dp2px(context, 60F))
                                .setTypeface(Typeface.DEFAULT)
                                .build()
                            holder.itemView.findViewById<ImageView>(R.id.zhibo_play)
                                ?.setImageResource(R.mipmap.zhibo_play)
                            holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                            val course1 = "00:00"
                            var course2 = "00:00"
                            if("1" == bean.answertype){
                                course2 = StringUtils.formatSeconds(bean.audiotime)
                            } else if("4" == bean.answertype){
                                course2 = StringUtils.formatSeconds(bean.knowledgePPTList!![pptPosition].audiotime)
                            }
                            // The label is the elapsed and total strings joined by " / ".
                            var drawable = thumb?.create("$course1 / $course2", Color.parseColor("#828282"),50)
                            holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable
                        }
                    }
                    "isLoading" -> if (bean.isLoading!!) {
                        holder.itemView.findViewById<ImageView>(R.id.zhibo_play)
                            ?.setImageResource(R.mipmap.zhibo_play)
                        holder.itemView.findViewById<ImageView>(R.id.zhibo_loading)?.visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.zhibo_loading)?.startAnimation(loadingAnimation)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.zhibo_loading)?.visibility =
                            View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.zhibo_loading)?.clearAnimation()
                    }
                    "setCurTimeString" -> {
                        //字体大小
                        val textSize = 17F
                        var thumb = ThumbDrawable.newBuilder()
                            .setTextStyle()
                            .setTextSize(DensityUtils.dp2px(context, textSize))
                            .setBoxWidth(DensityUtils.dp2px(context, 60F))
                            .setTypeface(Typeface.DEFAULT)
                            .build()
                        // The total follows the same type rule as the end-of-playback branch:
                        // audiotime for "1", the current slide's audiotime for "4", otherwise
                        // "00:00".
                        val course2 = if("1" == bean.answertype){
                            StringUtils.formatSeconds(bean.audiotime)
                        } else if("4" == bean.answertype){
                            StringUtils.formatSeconds(bean.knowledgePPTList!![pptPosition].audiotime)
                        } else{
                            "00:00"
                        }
                        // With curTimeString "01:05" and a total that formats to "03:20", the
                        // thumb reads "01:05 / 03:20".
                        val drawable =
                            thumb.create(
                                bean.curTimeString + " / " + course2,
                                Color.parseColor("#828282"),
                                50
                            )
                        holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable
                    }
                    "setDurationTime" -> holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.max =
                        bean.durationTime?.toInt()!!
                    "setCurPositionTime" -> holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.progress =
                        bean.curPositionTime?.toInt()!!
                }
            }
        }
    }

    /**
     * Passes the whole list and the position. bind uses position only in the click callbacks it
     * forwards to itemClickListener.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(context, questions, position, itemClickListener)
    }

    /**
     * Index of the current slide. playAudio sets it from the saved index, and the payload bind,
     * initTopImageView and the slide tap listener read it.
     */
    var pptPosition: Int = 0
    /**
     * Holds the slides of the question bound last. The tap listener finds the index of the tapped
     * slide with indexOf, which returns the first equal element or -1.
     */
    private var pptList = mutableListOf<CoursePPTInfo>()

    /**
     * The parameters named position and i are used as the width and height in pixels of each slide
     * page. bind passes screenW and screenH. One ImageView per slide is built and set into the
     * pager behind the number counter.
     */
    private fun initTopImageView(
        list: List<CoursePPTInfo>,
        holder: MyHolder,
        position: Int,
        i: Int
    ) {
        //把ppt的大图view添加到集合中
        val imageList: MutableList<ImageView> =
            ArrayList()
        for (index in list.indices) {
            val ppt = list[index]
            val imageView = ImageView(context)
            // Every page gets the same fixed width and height, so the ViewPager pages stay the
            // size of topImageLayout.
            val lp = ViewGroup.LayoutParams(position, i)
            imageView.layoutParams = lp
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
            // Both listener callbacks return false, which leaves Glide to set the loaded image or
            // the placeholder on the view as usual.
            ImageLoader.loadSized(
                context,
                ppt.imgurl,
                R.mipmap.zhibo_bg,
                position,
                i,
                imageView,
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
            // Setting a listener makes each page clickable, so taps on a slide are taken by the
            // page. The shared listener does nothing.
            imageView.setOnClickListener(NoOpClickListener)
            imageList.add(imageView)
        }
        //初始化相关内容
        holder.itemView.findViewById<TextView>(R.id.number)?.text =
            (pptPosition + 1).toString() + "/" + list.size
        holder.itemView.findViewById<TextView>(R.id.number)?.visibility = View.VISIBLE
        val imageAdapter = PPTImageAdapter()
        imageAdapter.setImages(imageList)
        holder.itemView.findViewById<ChildViewPager>(R.id.viewPager)?.adapter = imageAdapter
        // Jumps straight to the current slide with no scroll animation.
        holder.itemView.findViewById<ChildViewPager>(R.id.viewPager)
            ?.setCurrentItem(pptPosition, false)
        // With the limit equal to the slide count, every page stays attached; 5 slides gives a
        // limit of 5.
        holder.itemView.findViewById<ChildViewPager>(R.id.viewPager)
            ?.offscreenPageLimit = imageList.size
        // Swiping only rewrites the counter text; pptPosition and the playing audio stay as they
        // are.
        holder.itemView.findViewById<ChildViewPager>(R.id.viewPager)
            ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    holder.itemView.findViewById<TextView>(R.id.number)?.text =
                        (position + 1).toString() + "/" + list.size
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    /**
     * Picks the audio url by answer type. With no url, it resets the seek bar and label, shows a
     * toast and returns. Otherwise it sends ACTION_START with the url and question data to
     * PlayService.
     */
    private fun playAudio(bean: QuestionBean?, answerType: String, holder: MyHolder){
        val url: String?
        if ("1" == answerType) {
            url = bean?.audiourl
        } else if ("4" == answerType) {
            // A saved index of -1 means none was stored, so the first slide is used. A stored
            // index at or past the list size also falls back to the first slide.
            pptPosition = UserUtil.getCourseIndex(context, "courseid:" + bean?.questionid)
            if (pptPosition == -1 || pptPosition >= bean?.knowledgePPTList!!.size) {
                pptPosition = 0
            }
            // The slide index was just limited to a valid range, so this lookup stays inside the
            // list.
            url = bean?.knowledgePPTList!![pptPosition].audiourl
        } else {
            // Types other than "1" and "4" get an empty url and always end in the early-return
            // branch.
            url = ""
        }
        if (StringUtils.isEmpty(url)) {
            // The empty-url path resets max to 100, progress to 0 and the label to "00:00 /
            // 00:00", the same as the defaults in bind.
            holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.max = 100
            holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
            //字体大小
            val textSize = 17F
            var thumb = ThumbDrawable.newBuilder()
                .setTextStyle()
                .setTextSize(DensityUtils.dp2px(context, textSize))//文字大小
                .setBoxWidth(DensityUtils.dp2px(context, 60F))
                .setTypeface(Typeface.DEFAULT) //文字形状
                .build()
            var drawable = thumb?.create(
                "00:00 / 00:00",
                Color.parseColor("#828282"),
                50
            )
            holder.itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable

            ToastUtil.Toast2.show("暂无可播放语音")
            return
        }
        val bundle = Bundle()
        // Non-slide audio sends -1 as the position; slide audio sends the current slide index.
        var position = -1
        if(bean != null && "4" == bean.answertype){
            position = pptPosition
        }
        // Uses the same "courseid:" plus questionid string that this file uses as the UserUtil key
        // for the saved index, time, position and duration.
        bundle.putString("liveuid", "courseid:" + bean?.questionid!!)
        bundle.putString("trainid", "")
        bundle.putString("memberid", "")
        bundle.putString("url", url)
        bundle.putString("coursename", bean?.title)
        bundle.putInt("position", position)
        // Playback itself happens in PlayService; this adapter only hands over the Bundle.
        PlayService.sendAction(context, PlayService.ACTION_START, bundle)
    }

    /**
     * Inner class, so bind can use the adapter's pptPosition, pptList, loadingAnimation and
     * playAudio.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Fills the row from list[0]. Every type section is hidden first, and then the when on
         * answertype shows one section. The parts for listeners, course source and web content
         * follow and are filled for all types.
         */
        fun bind(
            mContext: Context,
            list: List<QuestionBean>?,
            position: Int,
            mItemClickListener: ItemClickListener?
        ) {
            val bean = list!![0]
            //问题标题
            itemView.findViewById<TextView>(R.id.tv_title).text = bean.question
            //问题图片设置
            if(bean.questionPicList != null && bean.questionPicList!!.size > 0){
                itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                val pictureAdapter = KnowledgeImageAdapter(mContext, "knowledgeimage", null)
                RecyclerSetup.setup(mContext, itemView.findViewById<RecyclerView>(R.id.recyclerView), pictureAdapter, 4)
                val dataList = mutableListOf<GroupPic>()
                val size = bean.questionPicList!!.size
                for(index in 0 until size){
                    val pic = GroupPic()
                    pic.picurl = bean.questionPicList!![index]
                    pic.type = "image"
                    dataList.add(pic)
                }
                pictureAdapter.setData(dataList)
            }
            else{
                itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
            //回答者头像加载
            ImageLoader.loadRounded(
                mContext, bean.answerheadurl, R.drawable.team_image_default, DensityUtils.dp2px(
                    mContext, 5F
                ),DensityUtils.dp2px(
                mContext, 50F
            ),  DensityUtils.dp2px(
                mContext, 50F
            ),itemView.findViewById(R.id.iv_headimage)
            )
            //回答者姓名
            itemView.findViewById<TextView>(R.id.tv_answername).text = bean.answername
            //回答者简介
            itemView.findViewById<TextView>(R.id.tv_answerintroduce).text = bean.answeruserintroduce
            //回答时间
            itemView.findViewById<TextView>(R.id.tv_answertime).text = bean.createtime
            //视频模块,语音模块
            itemView.findViewById<LinearLayout>(R.id.video_layout).visibility = View.GONE
            // Hiding every type section here means a row rebound from another type shows only the
            // section chosen below.
            itemView.findViewById<LinearLayout>(R.id.rl_live_player).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.topImageLayout).visibility = View.GONE
            itemView.findViewById<RecyclerView>(R.id.tab_recyclerView).visibility = View.GONE
            //图文模块
            itemView.findViewById<LinearLayout>(R.id.ll_text_layout).visibility = View.GONE
            itemView.findViewById<RecyclerView>(R.id.rcv_answerimage).visibility = View.GONE
            //字体大小
            val textSize = 17F
            // The default label "00:00 / 00:00" and the range 0 to 100 apply unless a type branch
            // below replaces them.
            var thumb = ThumbDrawable.newBuilder()
                .setTextStyle()
                .setTextSize(DensityUtils.dp2px(mContext, textSize))//文字大小
                .setBoxWidth(DensityUtils.dp2px(mContext, 60F))
                .setTypeface(Typeface.DEFAULT) //文字形状
                .build()
            var drawable = thumb?.create(
                "00:00 / 00:00",
                Color.parseColor("#828282"),
                50
            )
            itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable
            // The 30dp padding on each side equals half of the 60dp label box set on the thumb.
            val left = DensityUtils.dp2px(mContext,30F)
            val right = DensityUtils.dp2px(mContext,30F)
            itemView.findViewById<SeekBar>(R.id.seekbar)?.setPadding(left,0,right,0)
            itemView.findViewById<SeekBar>(R.id.seekbar)?.thumbOffset = 0
            itemView.findViewById<SeekBar>(R.id.seekbar)?.max = 100
            itemView.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
            // Sets the alpha of the slide counter background to 80 out of 255.
            itemView.findViewById<TextView>(R.id.number)?.background?.alpha = 80
            // An answertype outside "1" to "4" leaves all type sections hidden.
            when(bean.answertype){
                "1" -> {
                    // The audio player is shown without its previous and next buttons.
                    itemView.findViewById<LinearLayout>(R.id.rl_live_player).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.zhibo_up).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.zhibo_next).visibility = View.GONE
                    // Total length of the audio, formatted once and reused in the label below.
                    val courseTime = StringUtils.formatSeconds(bean.audiotime)

                    //播放地址同步数据播放
                    val curPlayId = UserUtil.getCurTime(
                        mContext,
                        "courseid:" + bean.questionid,
                        ""
                    )
                    // Sends the audio url to PlayService each time an audio question is fully
                    // bound.
                    playAudio(bean, bean.answertype!!, this)
                    // Forwards the position, bean and button to itemClickListener; with a null
                    // listener the tap does nothing.
                    itemView.findViewById<ImageView>(R.id.zhibo_play)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(
                                    position,
                                    bean,
                                    itemView.findViewById<ImageView>(R.id.zhibo_play)!!
                                )
                            }
                        }
                        })

                    // A bean still at 0 shows the position saved by UserUtil, and a non-zero
                    // in-memory value wins. A null curPositionTime is not equal to 0L, so it
                    // reaches the else branch and throws on !!.
                    val curTime: Int = if (bean.curPositionTime == 0L) {
                        UserUtil.getCurPosition(
                            mContext,
                            "courseid:" + bean.questionid,
                            ""
                        ).toInt()
                    } else {
                        bean.curPositionTime?.toInt()!!
                    }
                    itemView.findViewById<SeekBar>(R.id.seekbar)?.progress = curTime
                    // The elapsed part is curTimeString when that is non-empty. Otherwise it is
                    // the saved time from UserUtil, formatted.
                    drawable = thumb.create(
                        (if (StringUtils.isEmpty(bean.curTimeString)) {
                            val curString: String = curPlayId.toString()
                            StringUtils.formatSeconds(curString)
                        } else {
                            bean.curTimeString
                        }) + " / " + courseTime, Color.parseColor("#828282"), 50
                    )
                    itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable
                    // As with progress, a duration of 0 falls back to the saved duration for this
                    // question key.
                    if (bean.durationTime == 0L) {
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.max = UserUtil.getDuration(mContext, "courseid:"+bean.questionid).toInt()
                    } else {
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.max = bean.durationTime?.toInt()!!
                    }
                    // Throws if isLoading is null. The spinner state matches the "isLoading"
                    // payload branch.
                    if (bean.isLoading!!) {
                        itemView.findViewById<ImageView>(R.id.zhibo_play)
                            ?.setImageResource(R.mipmap.zhibo_play)
                        itemView.findViewById<ImageView>(R.id.zhibo_loading)?.visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.zhibo_loading)
                            ?.startAnimation(loadingAnimation)
                    } else {
                        itemView.findViewById<ImageView>(R.id.zhibo_loading)?.visibility = View.GONE
                        itemView.findViewById<ImageView>(R.id.zhibo_loading)?.clearAnimation()
                    }
                    if (bean.isPlay!!) {
                        itemView.findViewById<ImageView>(R.id.zhibo_play)
                            ?.setImageResource(R.mipmap.zhibo_stop)
                    } else {
                        itemView.findViewById<ImageView>(R.id.zhibo_play)
                            ?.setImageResource(R.mipmap.zhibo_stop)
                    }
                    // Checked last, so an ended track overrides the progress, label and button
                    // image set above.
                    if (bean.isEnd!!) {
                        itemView.findViewById<ImageView>(R.id.zhibo_play)
                            ?.setImageResource(R.mipmap.zhibo_play)
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                        drawable = thumb?.create("00:00 / $courseTime", Color.parseColor("#828282"), 50)
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable
                    }
                }
                "2" -> {
                    // The video height is 0.613 times the screen width; a 1080 px wide screen
                    // gives 662 px.
                    itemView.findViewById<LinearLayout>(R.id.video_layout).visibility = View.VISIBLE
                    val d = DensityUtils.screenWidth(mContext).toDouble() * 0.613
                    val height = d.toInt()
                        // The cast throws if the player view or its layout params are missing,
                        // since the target type is not nullable.
                        val lp = itemView.findViewById<MyKnowledgeJzvd>(R.id.myCourseJzvd)?.layoutParams as LinearLayout.LayoutParams
                    lp.height = height
                    val url: String = UserUtil.getCurrentUrl(mContext)
                    // Stops the audio service when it is on the saved current url before the video
                    // player is set up.
                    if (PlayService.isCurrent(url)) {
                        PlayService.stop()
                    }
                        ImageLoader.load(
                            mContext,
                            bean.videopic,
                            R.mipmap.zhibo_bg,
                            itemView.findViewById<MyKnowledgeJzvd>(R.id.myCourseJzvd)?.findViewById<ImageView>(R.id.iv_thumb_my)
                        )
                    // Only a tap on iv_share opens a ShareDialog, in landscape with the bean's
                    // share fields. mContext must be an Activity, or the cast throws
                    // ClassCastException.
                    itemView.findViewById<MyKnowledgeJzvd>(R.id.myCourseJzvd)?.bindQuestion(
                        bean,
                        View.OnClickListener { view ->
                            if (view?.id == R.id.iv_share) {
                                val mActivity = mContext as Activity
                                val shareDialog = ShareDialog(mContext, -1, mActivity)
                                shareDialog.setOrientation("landscape")
                                shareDialog.setShareInfo(
                                    bean.sharetitle,
                                    bean.sharedesc,
                                    bean.shareurl,
                                    bean.sharepic
                                )
                                shareDialog.show()
                            }
                        })
                    // The video url is passed through the proxy from AppApplication, and the
                    // player receives the proxy url.
                    var proxyUrl = AppApplication.getProxy(mContext).getProxyUrl(bean.videourl)
                    itemView.findViewById<MyKnowledgeJzvd>(R.id.myCourseJzvd)?.playQuestion(proxyUrl, bean.question, bean.audiotime?.toInt()!!,0)
                    // Preloading starts as soon as the row is bound, without waiting for a tap.
                    itemView.findViewById<MyKnowledgeJzvd>(R.id.myCourseJzvd)?.startPreloading()
                }
                "3" -> {
                    // Text answers show the answer text and, when present, its pictures in the
                    // same grid form as the question pictures.
                    itemView.findViewById<LinearLayout>(R.id.ll_text_layout).visibility = View.VISIBLE
                    itemView.findViewById<SpannabelTextView>(R.id.tv_content).text =  bean.answer
                    if(bean.answerPicList != null && bean.answerPicList!!.size != 0){
                        itemView.findViewById<RecyclerView>(R.id.rcv_answerimage).visibility = View.VISIBLE
                        val pictureAdapter = KnowledgeImageAdapter(mContext, "knowledgeimage", null)
                        RecyclerSetup.setup(mContext, itemView.findViewById<RecyclerView>(R.id.rcv_answerimage), pictureAdapter, 4)
                        val dataList = mutableListOf<GroupPic>()
                        val size = bean.answerPicList!!.size
                        for(index in 0 until size){
                            val pic = GroupPic()
                            pic.picurl = bean.answerPicList!![index]
                            pic.type = "image"
                            dataList.add(pic)
                        }
                        pictureAdapter.setData(dataList)
                    }
                    else{
                        itemView.findViewById<RecyclerView>(R.id.rcv_answerimage).visibility = View.GONE
                    }
                }
                "4" -> {
                    // Slide answers reuse the audio player without its previous and next buttons,
                    // and add a slide pager and a slide list.
                    itemView.findViewById<LinearLayout>(R.id.rl_live_player).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.zhibo_up).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.zhibo_next).visibility = View.GONE
                    if(bean.knowledgePPTList != null && bean.knowledgePPTList!!.size != 0 ) {
                        // Refilling pptList with this question's slides lets the tap listener
                        // below find the tapped slide's index.
                        pptList.clear()
                        bean.knowledgePPTList!!.let { pptList.addAll(it) }
                        // Reads the saved slide index for this question. playAudio reads the same
                        // key again when it sets pptPosition.
                        val temIndex = UserUtil.getCourseIndex(mContext, "courseid:" + bean.questionid)
                        val curIndex: Int = if (temIndex == -1 || temIndex >= bean.knowledgePPTList!!.size) {
                            0
                        } else {
                            temIndex
                        }
                        // A saved slide index past the list falls back to the first slide.
                        val courseTime =  StringUtils.formatSeconds(bean.knowledgePPTList!![curIndex].audiotime)
                        // In this branch max, progress and the elapsed label always come from
                        // UserUtil, never from the in-memory bean fields.
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.max = UserUtil.getDuration(mContext, "courseid:"+bean.questionid).toInt()
                        //播放地址同步数据播放
                        val curPlayId = UserUtil.getCurTime(
                            mContext,
                            "courseid:" + bean.questionid,
                            ""
                        ).toInt()
                        val curPosition: Int =
                            UserUtil.getCurPosition(mContext, "courseid:" + bean.questionid, "")
                                .toInt()
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.progress = curPosition
                        drawable = thumb?.create(
                           StringUtils.formatSeconds(curPlayId.toString()) + " / " + courseTime, Color.parseColor("#828282"), 50
                        )
                        itemView.findViewById<SeekBar>(R.id.seekbar)?.thumb = drawable

                        itemView.findViewById<RelativeLayout>(R.id.topImageLayout).visibility = View.VISIBLE
                        itemView.findViewById<RecyclerView>(R.id.tab_recyclerView).visibility = View.VISIBLE
                        // The width is the screen width less 30dp, the two 15dp margins set below.
                        // The height is 0.56 of that width. On a 1080 px screen at density 3 this
                        // gives 990 px by 554 px.
                        val screenW = DensityUtils.screenWidth(mContext) - DensityUtils.dp2px(mContext, 30F)
                        val screenH = (screenW * 0.56).toInt()
                        val layoutParams = LinearLayout.LayoutParams(screenW, screenH)
                        layoutParams.leftMargin = DensityUtils.dp2px(mContext, 15F)
                        layoutParams.rightMargin = DensityUtils.dp2px(mContext, 15F)
                        itemView.findViewById<RelativeLayout>(R.id.topImageLayout)
                            ?.setLayoutParams(layoutParams)
                        // A slide tap saves the tapped index under the question key and then calls
                        // playAudio, which reads that key back into pptPosition. The save must
                        // come first, or the old slide would play.
                        val pptadapter = CourseDetailPPTAdapter(mContext,
                            object : PptClickListener{
                                override fun onItemClick(viewHolder: RecyclerView.ViewHolder?, o: Any?) {
                                    val item = o as CoursePPTInfo
                                    // A slide not found gives -1. That differs from pptPosition,
                                    // so -1 is saved and playAudio then falls back to the first
                                    // slide.
                                    val index = pptList.indexOf(item)
                                    // Compares the slide index with pptPosition, so tapping the
                                    // current slide does not restart its audio.
                                    if (index == pptPosition)
                                        return
                                    //把当前选中的index保存
                                    UserUtil.saveCourseIndex(
                                        mContext,
                                        "courseid:" + bean.questionid,
                                        index
                                    )
                                    //开始播放
                                    playAudio(bean, bean.answertype!!, this@MyHolder)
                                }

                            })
                        // The decoration is added only while the list has none, so the bottom
                        // offsets do not pile up.
                        itemView.findViewById<RecyclerView>(R.id.tab_recyclerView)?.takeIf { it.itemDecorationCount == 0 }?.addItemDecoration(object: RecyclerView.ItemDecoration() {
                            // Adds 15dp below every item in the slide list.
                            override fun getItemOffsets(
                                outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State
                            ) {
                                super.getItemOffsets(outRect, view, parent, state)
                                outRect.bottom = DensityUtils.dp2px(mContext, 15F)
                            }
                        })
                        // The slide list gets the same slides as the pager, and RecyclerSetup
                        // receives 6.
                        pptadapter.setData(bean.knowledgePPTList)
                        RecyclerSetup.setup(mContext, itemView.findViewById<RecyclerView>(R.id.tab_recyclerView), pptadapter, 6)
                        // Runs before playAudio below, so the pager opens at the pptPosition left
                        // by the previous playAudio call, or 0 before any call.
                        initTopImageView(bean.knowledgePPTList!!, this@MyHolder, screenW, screenH)
                        itemView.findViewById<TextView>(R.id.number)?.setTextColor(Color.WHITE)
                        // Starts the audio of the saved or first slide on each full bind of a
                        // slide question.
                        playAudio(bean, bean.answertype!!, this)

                        itemView.findViewById<ImageView>(R.id.zhibo_play).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                if (mItemClickListener != null) {
                                    mItemClickListener.onItemClick(
                                        position,
                                        bean,
                                        itemView.findViewById<ImageView>(R.id.zhibo_play)!!
                                    )
                                }
                            }
                        })
                    } else{
                        // A slide question with no slides hides both slide areas but keeps the
                        // player row shown above.
                        itemView.findViewById<RelativeLayout>(R.id.topImageLayout).visibility = View.GONE
                        itemView.findViewById<RecyclerView>(R.id.tab_recyclerView).visibility = View.GONE
                    }
                }
            }
            //播放人群展示
            if (bean.knowledgeHeadUrlList != null && bean.knowledgeHeadUrlList!!.size > 0){
                itemView.findViewById<RelativeLayout>(R.id.rl_person).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rl_person).removeAllViews()
                val size = bean.knowledgeHeadUrlList!!.size
                for(index in 0 until size){
                    val imageView = CircleImageView(mContext)
                    val width = DensityUtils.dp2px(mContext, 30F)
                    val height = DensityUtils.dp2px(mContext, 30F)
                    val params = RelativeLayout.LayoutParams(width, height)
                    params.leftMargin = (DensityUtils.dp2px(mContext, 20F) * index)
                    ImageLoader.load(
                        mContext, bean.knowledgeHeadUrlList!![index],
                        R.drawable.user_card_head,
                        imageView
                    )
                    imageView.borderWidth = DensityUtils.dp2px(mContext, 1F)
                    imageView.borderColor = Color.parseColor("#e6e6e6")
                    // Image alpha 100 out of 255 draws the heads partly transparent.
                    imageView.imageAlpha = 100
                    imageView.layoutParams = params
                    itemView.findViewById<RelativeLayout>(R.id.rl_person).addView(imageView)
                }
            }
            else{
                itemView.findViewById<RelativeLayout>(R.id.rl_person).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_person).text = bean.renqi + "人听过"
            //课程来源设置
            if("0" == bean.ifshow){
                itemView.findViewById<BorderLinearLayout>(R.id.ll_knowledge_from).visibility = View.VISIBLE
                val text = "本知识点来自《${bean.title}》"
                itemView.findViewById<TextView>(R.id.tv_knowledge_from).text = text
                ImageLoader.loadRounded(
                    mContext, bean.roomheadpic, R.drawable.team_image_default, DensityUtils.dp2px(
                        mContext, 5F
                    ), DensityUtils.dp2px(
                        mContext, 65F
                    ),  DensityUtils.dp2px(
                        mContext, 87F
                    ),itemView.findViewById(R.id.iv_coursepic)
                )
                itemView.findViewById<TextView>(R.id.tv_coursetitle).text = bean.coursetitle
            }
            else{
                itemView.findViewById<BorderLinearLayout>(R.id.ll_knowledge_from).visibility = View.GONE
            }
            // htmlcontent is passed to loadUrl as it is. An empty value hides the web view.
            if (StringUtils.isEmpty(bean.htmlcontent)) {
                itemView.findViewById<BridgeWebView>(R.id.wb_wengao).visibility = View.GONE
            } else {
                itemView.findViewById<BridgeWebView>(R.id.wb_wengao).visibility = View.VISIBLE
                itemView.findViewById<BridgeWebView>(R.id.wb_wengao).loadUrl(bean.htmlcontent)
            }
            // The next and previous buttons forward taps like the play button, passing the view
            // that was tapped.
            itemView.findViewById<ImageView>(R.id.zhibo_next).setOnClickListener {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(
                        position,
                        bean,
                        itemView.findViewById<ImageView>(R.id.zhibo_next)!!
                    )
                }
            }
            itemView.findViewById<ImageView>(R.id.zhibo_up).setOnClickListener {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(position, bean, itemView.findViewById<ImageView>(R.id.zhibo_up)!!)
            }
        }

    }

    /**
     * A single no-op listener shared by every slide page.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
