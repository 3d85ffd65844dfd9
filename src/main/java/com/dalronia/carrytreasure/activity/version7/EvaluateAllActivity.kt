/*
 * Shows one course evaluation as a list header with its replies listed below, and lets the user
 * reply, like it, open the author's profile or jump to the course. onCreate inflates the header,
 * binds its widgets to fields and picks one of two data sources: an EvaluateModel passed in the
 * intent, or a "coursenew-06" request when an "evaluateid" extra is present. Both paths end in
 * initData, which fills the header and hands the replies to the adapter. reply and zan post to the
 * server, change the shared `info` and the header on success, then post `info` on EventBus. The
 * header fields stay null until onCreate inflates the header, so initData and the click handlers
 * rely on it having run.
 */
package com.dalronia.carrytreasure.activity.version7

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalronia.carrytreasure.activity.BaseListActivity
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity
import com.dalronia.carrytreasure.adapter.version7.CourseReplyAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.EvaluateModel
import com.dalronia.carrytreasure.bean.version7.EvaluateReplyModel
import com.dalronia.carrytreasure.bean.zhibo.Course03Info
import com.dalronia.carrytreasure.view.BorderLinearLayout
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout
import com.dalronia.carrytreasure.view.StarBarView
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView
import com.dalronia.saleshelper.R

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.AppCacheStore
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.IntentKeys
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.MmkvHelper
import unnamed.OnItemClickListener
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.TagIconSpan
import unnamed.ToastUtils

/**
 * 描述：课程评价详情页
 */
class EvaluateAllActivity :BaseListActivity() {
    /**
     * Header widgets are looked up in the inflated header view in onCreate, not in the activity
     * layout, and are null before that.
     */
    var headImage: CircleImageView? = null
    var iv_comment_vip: ImageView? = null
    var name: TextView? = null
    var sv_comment: StarBarView? = null
    var tv_comment_from: TextView? = null
    var tv_comment_content: TextView? = null
    var tv_comment_time: TextView? = null
    var iv_zan:ImageView?=null
    var tv_zan_num:TextView?=null
    var tv_reply_num:TextView?=null
    var cl_zan_layout: ConstraintLayout?=null
    var cl_reply_layout: ConstraintLayout?=null
    var evaluate_belong: BorderLinearLayout? =null
    var tv_evaluate_course: TextView? = null
    var tv_evaluate_tocourse: TextView? = null

    /**
     * The evaluation on screen; set from the intent or from request, changed in place by reply and
     * zan, and posted to EventBus after each change.
     */
    var info: EvaluateModel?=null
    var adapter: CourseReplyAdapter?=null
    /**
     * Read only in initData; on the request path it keeps its default of false, so the course line
     * stays hidden there.
     */
    var showCourse:Boolean?=false
    /**
     * Set only by request; stays "" on the intent path, where the course card that uses it is
     * never made visible.
     */
    var courseRoomId: String?=""


    @SuppressLint("SetTextI18n")
    fun initData(info: EvaluateModel?){
        // A null or empty province becomes "", and it is shown in the time TextView further down.
        val ipProvince = if (StringUtils.isEmptyOrNull(info?.ipProvince)) {
            ""
        } else {
            info?.ipProvince
        }
        setItTitle("全部回复(" + info?.replylist?.size + ")")
        ImageLoader.loadImage(info?.headurl, R.drawable.user_card_head, headImage)
        iv_comment_vip?.visibility = if("Y" == info?.isvip) View.VISIBLE else View.GONE
        name?.text = info?.username
        val starValue = info?.score?.toFloat()
        // A score of exactly 0 hides the star bar; any other score shows it.
        sv_comment?.visibility = if(starValue ==0F)View.GONE else View.VISIBLE
        sv_comment?.setIntegerMark(true)
        sv_comment?.setStarMark(starValue!!)
        // The course line appears only when coursetitle is non-empty and showCourse is true.
        if (StringUtils.isEmptyOrNull(info!!.coursetitle) || !showCourse!!) {
            tv_comment_from?.visibility = View.GONE
        } else {
            tv_comment_from?.visibility = View.VISIBLE
            tv_comment_from?.text = "课程：${info.coursetitle}"
        }
        // Featured evaluations get an icon: the span covers the whole four-character placeholder
        // "icon" (indices 0 to 4), and the content is appended after a space.
        if("Y" == info.isjing) {
            //加Icon
            val tagIconSpan = TagIconSpan(this, R.mipmap.iv_comment_jingxuan)
            val content = SpannableString("icon")
            content.setSpan(tagIconSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_comment_content?.text =  content
            val spannedString3 = SpannableStringBuilder(" ${info.content}")
            tv_comment_content?.append(spannedString3)
        }else{
            tv_comment_content?.text = info.content
        }
        tv_comment_time?.text = ipProvince

        // The like icon depends on iszan being exactly "Y".
        iv_zan?.setImageResource(if("Y" == info.iszan) R.mipmap.iv_course_yizan else R.mipmap.iv_course_zan)
        tv_reply_num?.text = info.replylist?.size?.toString()
        val zannum = info.zannum
        // A null, empty or "0" count shows a single space, so "0" shows as " " and "12" shows as
        // "12".
        if(!StringUtils.isEmptyOrNull(zannum)&&"0"!=zannum){
            tv_zan_num?.text = zannum
        }else{
            tv_zan_num?.text = " "
        }
        // The adapter gets a new mutable copy of replylist, so inserts go into that copy; reply
        // later writes adapter.getData() back into info.replylist.
        adapter?.setData(info.replylist?.toMutableList())
    }

    /**
     * Handles the header clicks that onCreate registers, after the base class has handled the
     * click.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.headImage->{
                startActivity<NewOtherPersonCenterActivity>("userid" to info?.userid)
            }
            // Tapping the reply area or the content opens the comment dialog addressed to the
            // author; the empty reply-target fields make this a reply to the evaluation itself,
            // and only non-empty input is sent.
            R.id.cl_reply_layout ,R.id.tv_comment_content ->{
                //回复
                val manager = DialogManager.getInstance()
                manager.showCommentDialog(this, "回复${info?.username}", 1000, "")
                manager.setDialogListener(object : DialogManager.OnDialogResultListener {
                    override fun onConfirm(dialog: Dialog?, inputMessage: String?) {
                        if (!StringUtils.isEmptyOrNull(inputMessage)) {
                            reply(info?.evaluateid,"","","","",inputMessage!!)
                        }
                        dialog?.dismiss()
                    }
                    override fun onCancel(dialog: Dialog?) {
                    }
                })
            }
            R.id.cl_zan_layout ->{
                //点赞
                zan()
            }
            // Opens the course room with courseRoomId and closes this screen.
            R.id.tv_evaluate_tocourse->{
                //进入课程
                startActivity<CourseRoomDetailActivity>(IntentKeys.COURSE_ROOM_ID to courseRoomId)
                finish()
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        setLayoutManager()
        // Refresh and load-more are turned off because the list has no paging: all replies arrive
        // with the evaluation.
        val swipeRefreshLayout = findViewById<MySwipeRefreshLayout>(R.id.swipelayout)
        //设置不可刷新
        swipeRefreshLayout?.isEnabled = false
        //设置不可加载
        findViewById<XRecyclerView>(R.id.recycleview)?.setBackgroundColor(Color.parseColor("#ffffff"))
        findViewById<XRecyclerView>(R.id.recycleview)?.setLoadingMoreEnabled(false)
        val evaluateId = intent?.getStringExtra("evaluateid")
        // 初始化适配器
        adapter = CourseReplyAdapter(this,object :OnItemClickListener{
            override fun onItemClick(position: Int, data: Any) {
                val replyInfo = data as EvaluateReplyModel
                val manager = DialogManager.getInstance()
                manager.showCommentDialog(this@EvaluateAllActivity, "回复${replyInfo.username}", 1000, "")
                manager.setDialogListener(object : DialogManager.OnDialogResultListener {
                    override fun onConfirm(dialog: Dialog?, inputMessage: String?) {
                        if (!StringUtils.isEmptyOrNull(inputMessage)) {
                            reply(info?.evaluateid,replyInfo.replyid,replyInfo.userid,replyInfo.headurl,replyInfo.username,inputMessage!!)
                        }
                        dialog?.dismiss()
                    }
                    override fun onCancel(dialog: Dialog?) {
                    }
                })
            }
        })
        findViewById<XRecyclerView>(R.id.recycleview)?.adapter = adapter
        //设置列表头部
        val commentHead = LayoutInflater.from(this).inflate(R.layout.item_course_comment, null)
        commentHead.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<XRecyclerView>(R.id.recycleview)?.addHeaderView(commentHead)
        headImage = commentHead.findViewById(R.id.headImage)
        iv_comment_vip = commentHead.findViewById(R.id.iv_comment_vip)
        name = commentHead.findViewById(R.id.name)
        sv_comment = commentHead.findViewById(R.id.sv_comment)
        tv_comment_from = commentHead.findViewById(R.id.tv_comment_from)
        tv_comment_content = commentHead.findViewById(R.id.tv_comment_content)
        tv_comment_time = commentHead.findViewById(R.id.tv_comment_time)
        tv_reply_num = commentHead.findViewById(R.id.tv_reply_num)
        cl_zan_layout = commentHead.findViewById(R.id.cl_zan_layout)
        cl_reply_layout = commentHead.findViewById(R.id.cl_reply_layout)
        iv_zan = commentHead.findViewById(R.id.iv_zan)
        tv_zan_num = commentHead.findViewById(R.id.tv_zan_num)

        evaluate_belong = commentHead.findViewById(R.id.evaluate_belong)
        tv_evaluate_course = commentHead.findViewById(R.id.tv_evaluate_course)
        tv_evaluate_tocourse = commentHead.findViewById(R.id.tv_evaluate_tocourse)

        // The separator line in this layout is hidden when it is used as the page header.
        commentHead.findViewById<View>(R.id.comment_line).visibility = View.GONE
        cl_zan_layout?.setOnClickListener(this)
        tv_comment_content?.setOnClickListener(this)
        cl_reply_layout?.setOnClickListener(this)
        tv_evaluate_tocourse?.setOnClickListener(this)
        headImage?.setOnClickListener(this)
        //分隔条
        val textView = TextView(this)
        textView.setBackgroundColor(Color.parseColor("#f5f5f5"))
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 13F))
        params.topMargin = DensityUtil.dip2px(this, 20F)
        textView.layoutParams = params
        findViewById<XRecyclerView>(R.id.recycleview).addDividerView(textView)

        // Without "evaluateid" the full model comes in the intent; with it, the header is loaded
        // from the server and the course card is shown.
        if(StringUtils.isEmptyOrNull(evaluateId)){
            info = intent?.getSerializableExtra("info") as EvaluateModel
            showCourse = intent?.getBooleanExtra("showCourse",false)
            initData(info)
        }else{
            //展示跳转课程卡片
            evaluate_belong?.visibility = View.VISIBLE
            // 头部加载
            request(evaluateId)
        }
    }

    /**
     * Sends userid, evaluateid, replyid, replyuserid and content. replyHeadurl and replyUserName
     * are not sent; they only fill the local model that is built on success, so the list is not
     * reloaded.
     */
    fun reply(evaluateId: String?,replyId:String?,replyUserId:String?,replyHeadurl:String?,replyUserName:String?,content:String){
        val params = JSONObject()
        params.put("userid", AppCacheStore.getUserId())
        params.put("evaluateid", evaluateId)
        params.put("replyid", replyId)
        params.put("replyuserid", replyUserId)
        params.put("content", content)
        ServerApi.postSignedData("coursenew-05",this, params.toString(), object : ResponseCallback {
            override fun onSuccess(successInfo: String?) {
                if (!StringUtils.isEmptyOrNull(successInfo)) {
                    val jsonObject = JSONObject(successInfo!!)
                    // Status "0" means success; any other status shows "msg", or an empty toast if
                    // there is none.
                    if (jsonObject.has("status") && "0" == jsonObject.getString("status")) {
                        val replyId = if (jsonObject.has("replyid")) {
                            jsonObject.getString("replyid")
                        } else {
                            ""
                        }
                        val ipProvince = if (jsonObject.has("ipProvince")) {
                            jsonObject.getString("ipProvince")
                        } else {
                            ""
                        }
                        //设置展示
                        val replyModel = EvaluateReplyModel()
                        // The author fields come from the "GetDevice" MMKV store and default to
                        // "".
                        val mmkv = MmkvHelper.getMmkv("GetDevice")
                        replyModel.headurl = mmkv?.decodeString("headurl","")
                        replyModel.username = mmkv?.decodeString("username","")
                        replyModel.userid = mmkv?.decodeString("userid","")
                        replyModel.replyid = replyId
                        replyModel.replyuserid = replyUserId
                        replyModel.replyusername = replyUserName
                        replyModel.replyheadurl = replyHeadurl
                        replyModel.isauthor = ""
                        // The timestamp comes from the local clock, not from the server.
                        replyModel.createtime = DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")
                        replyModel.content = content
                        replyModel.ipProvince = ipProvince
                        // Inserting at index 0 puts the newest reply at the top.
                        adapter?.insertReply(0,replyModel)
                        //数据设置进入列表
                        info?.replylist = adapter?.getData()
                        //刷新评论数量
                        setItTitle("全部回复(" + adapter?.itemCount + ")")
                        tv_reply_num?.text = adapter?.itemCount?.toString()
                        //数据同步
                        EventBus.getDefault().post(info)
                    } else {
                        val msg = if (jsonObject.has("msg")) {
                            jsonObject.getString("msg")
                        } else {
                            ""
                        }
                        ToastUtils.showToast(msg)
                    }
                }

            }

            override fun onError(errorInfo: String?) {
                ToastUtils.showToast("评论失败")
            }
        })
    }

    /**
     * Loads the evaluation by id through the base class's handleRequest, using the first entry of
     * evaluatelist. If the list is empty, nothing is shown.
     */
    fun request(evaluateId: String?){
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("evaluateid", evaluateId)
        handleRequest("coursenew-06", params, object : BaseListActivity.DataCallBack {
            override fun onSuccess(response: String?, page: Int) {
                val itemInfo: Course03Info? = JsonParser.parse(response, Course03Info::class.java)
                itemInfo?.evaluatelist!!.let {
                    if (it.size > 0 ) {
                        it[0].let { evaluateModel ->
                            info = evaluateModel
                            // The course card title and courseRoomId are filled before initData,
                            // so the "to course" link has its id.
                            tv_evaluate_course?.text = "课程：${itemInfo?.courseroomtitle}"
                            courseRoomId = itemInfo?.courseroomid
                            initData(info)
                        }
                    }
                }
            }
        })
    }

    /**
     * Toggles the like. isZan is the new state: for example, iszan "y" or "Y" (case ignored) gives
     * isZan false, so "N" is sent. The icon and count change only after the server answers.
     */
    fun zan(){
        val isZan = if("Y".equals(info?.iszan, true)) false else true
        val params = JSONObject()
        params.put("userid", AppCacheStore.getUserId())
        params.put("evaluateid", info?.evaluateid)
        params.put("iszan", if (isZan) "Y" else "N")
        ServerApi.postSignedData("coursenew-07",this, params.toString(), object : ResponseCallback {
            override fun onSuccess(s: String?) {
                if(StringUtils.isEmptyOrNull(s)){
                    ToastUtils.showToast("点赞出错")
                }else{
                    val info1 = JsonParser.parse(s, BaseInfo::class.java)
                    if("0" == info1?.status){
                        // A missing count counts as "0".
                        val num = if(StringUtils.isEmptyOrNull(info?.zannum)){
                            "0"
                        }else{
                            info?.zannum
                        }
                        // This test is true exactly when isZan is true.
                        if("Y" == if( isZan)"Y" else "N"){
                            info?.iszan = "Y"
                            iv_zan?.setImageResource(R.mipmap.iv_course_yizan)
                            // The count is updated locally: for example, "5" becomes "6" on like
                            // and "4" on unlike.
                            info?.zannum = num?.toInt()?.plus(1).toString()
                        }else{
                            info?.iszan = "N"
                            iv_zan?.setImageResource(R.mipmap.iv_course_zan)
                            info?.zannum = num?.toInt()?.minus(1).toString()
                        }
                        val numNew = info?.zannum
                        // The same display rule as in initData, where "0" or empty shows a single
                        // space.
                        if(!StringUtils.isEmptyOrNull(numNew)&&"0"!=numNew){
                            tv_zan_num?.text = numNew
                        }else{
                            tv_zan_num?.text = " "
                        }
                        //数据同步
                        EventBus.getDefault().post(info)
                    }else{
                        // A failure status shows the server message only when one is present.
                        info1?.msg?.let { ToastUtils.showToast(it) }
                    }
                }
            }

            override fun onError(s: String?) {
                // Network errors show the same toast as an empty response.
                ToastUtils.showToast("点赞出错")
            }

        })
    }

}
