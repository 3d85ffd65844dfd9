/*
 * Shows one community answer with its comment thread, and lets the signed-in user toggle zan,
 * collect, set concern for the author, report, and send caina, dashang, comment and reply
 * requests. onCreate reads the answer key "apk" from the intent and starts three requests: the
 * header (getHeaderData, then bindAnswer), the first comment page (getComment with an
 * AnswerDetailListCallback), and the report reasons (loadReportTypes, which fills qaSys01 for
 * myDialog). Each server call goes through ServerApi.postSignedCommand with a JSON body carrying
 * getUserid(), and a response "status" of "0" is treated as success. Several fields hold shared
 * state: answer holds the header data that the bottom bar and dialogs read and patch in place;
 * pageNum and orderBy drive paging and sorting; replyMode and the reply* fields hold the target of
 * the next submission. Changes are posted as LocalRefreshEvent with lastPosition, and incoming
 * "commenttodetail" events patch the adapter's comment list.
 */
package com.dalronia.carrytreasure.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.community.AnswerDetailAdapter;
import com.dalronia.carrytreasure.adapter.community.JUBAODialogAdapter;
import com.dalronia.carrytreasure.bean.Community.Answer;
import com.dalronia.carrytreasure.bean.Community.CommentInfo;
import com.dalronia.carrytreasure.bean.Community.FileInfo;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.QAR08Info;
import com.dalronia.carrytreasure.bean.Community.Qa_sys01;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.bean.Community.ReplyInfo;
import com.dalronia.carrytreasure.bean.Community.Reporttype;
import com.dalronia.carrytreasure.bean.Community.ShangInfo;
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic;
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer;
import com.dalronia.carrytreasure.view.ExpandableTextView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ApiConfig;
import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageGridAdapter;
import unnamed.IconSpan;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.KeyboardUtils;
import unnamed.NetworkUtils;
import unnamed.OnItemClickListener;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.ShangAdapter;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * Screen showing one answer: a header view with the answer itself, a paged comment list below it,
 * a bottom bar for like, collect and report, and an input bar for new comments and replies. It
 * registers with the EventBus in onCreate and unregisters in onDestroy, so LocalRefreshEvent
 * updates from other screens reach it only while it exists.
 */
public class AnswerDetailActivity extends BaseActivity implements View.OnClickListener,AnswerDetailAdapter.ReplyCallback {
    public ImageView backButton;
    public TextView answerNumText;
    public RelativeLayout shareButton;
    public MySwipeRefreshLayout swipeRefresh;
    public XRecyclerView recyclerView;
    public LinearLayout commentButton;
    public RelativeLayout zanButton;//菜单的赞小图标布局
    public ImageView zanIcon;//菜单的赞小图标
    public TextView zanCountText;//菜单赞的数量
    public ImageView collectIcon;
    public ImageView reportButton;//菜单的举报小图标
    public RelativeLayout loadingLayout;
    public RelativeLayout errorLayout;
    public AnswerDetailAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ShangAdapter shangAdapter;
    public ShareDialog shareDialog;
    public QAR08Info qar08Info;
    /**
     * Key of the answer on screen, read once from the "apk" intent extra. It is sent as "apk" or
     * "answerid" in every request about this answer, and it is given to the share dialog and to
     * the ShangListActivity intent.
     */
    public String apk;
    /**
     * Position handed in by the opening screen, or -1 when the extra is missing. It is echoed
     * unchanged in every LocalRefreshEvent this screen posts after a successful zan, collect,
     * caina or dashang.
     */
    public int lastPosition;
    /**
     * Optional comment key from the intent. When it is non-empty, getComment adds it as
     * "commentid" to every comment-page request, first page and later pages alike.
     */
    public String commentId;
    public RelativeLayout replyLayout;
    public EditText replyEdit;//键盘输入框
    public TextView wordCountText;//输入字数统计小标签
    public TextView submitButton;//键盘提交按钮
    /**
     * Name stored in preferences at login, or an empty string if none was saved. huifu uses it as
     * the author name of the reply it inserts locally after the server accepts the reply.
     */
    public String loginUsername;
//-------------------------下面是头标--------------------------------
    public View header;
    public LinearLayout countdownLayout;
    public ImageView momeyIcon;
    public TextView jifenText;
    public LinearLayout countLayout;
    public CountdownView countdownView;
    public RelativeLayout topHeaderLayout;//头布局最外围的布局
    public LinearLayout titleLayout;//头布局的包含精子和标题的L，点击到原帖
    public ImageView jingIcon;
    public TextView titleText;
    public ImageView userHeadImg;
    public ImageView authIcon;
    public TextView nameText;
    public ImageView levelIcon;
    public TextView timeText;
    public TextView concernButton;
    public ImageView statusIcon;
    public RelativeLayout editLayout;
    public BridgeWebView webView;
    public ExpandableTextView expandText;
    public TextView contentText;
    public LinearLayout oneImgLayout;
    public ImageView oneImg;
    public MyGridView picGrid;
    public RelativeLayout prodLayout;
    public ImageView prodImg;
    public TextView prodTitleText;
    public ImageView tingshouIcon;
    public ImageView rexiaoIcon;
    public ImageView xinpinIcon;
    public TextView prodSubtitleText;
    public RelativeLayout fileLayout;
    public ImageView fileImg;
    public TextView fileTitleText;
    public ImageView shangBtnImg;
    public LinearLayout shangLayout;
    public TextView sortText;//排序，最新and热门
    public ImageView noCommentImg;//无评论暂无评论的提示小图
    public MyGridView shangGridView;
    public TextView shangNumText;
    public RelativeLayout sortContainer;
    public SortPopupWindow sortPopup;//排序的popupwindow
    public LinearLayout sortLayout;
    /**
     * Zero-based comment page index. Refresh, error retry and both sort choices reset it to 0, and
     * onLoadMore increments it. getComment sends this field as "pagenum", and refreshComments
     * checks it to choose between replacing the list (0) and appending to it.
     */
    public int pageNum=0;
    //-------------------------上面是头标--------------------------------

    public boolean loadingComments;

    /**
     * Holds only the most recent page. refreshComments clears it and copies in just the new page,
     * while the adapter keeps the accumulated list that other code indexes into.
     */
    public ArrayList<CommentInfo> commentList=new ArrayList<CommentInfo>();
    public String orderBy="1";//排序状态status1,1为热门，0按最新
    /**
     * Selection flags for the three amount tiles in the showJifenDialog dialog. The tile listeners
     * keep at most one flag set, and the dialog's submit button turns the first set flag into
     * "200", "500" or "1000".
     */
    public boolean selected200=false;
    public boolean selected500=false;
    public boolean selected1000=false;
    /**
     * Report reasons parsed by loadReportTypes. The field stays null until that request succeeds,
     * and myDialog shows nothing while it is null or its list is empty.
     */
    public Qa_sys01 qaSys01;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        backButton=findViewById(R.id.back_button);
        answerNumText=findViewById(R.id.detail_answernum);
        shareButton=findViewById(R.id.detail_share);
        swipeRefresh=findViewById(R.id.swiperefresh);
        recyclerView=findViewById(R.id.recyclerview);
        commentButton=findViewById(R.id.answer_comment);
        zanButton=findViewById(R.id.bottom_zan);
        zanIcon=findViewById(R.id.zan);
        zanCountText=findViewById(R.id.zan_count);
        collectIcon=findViewById(R.id.shoucang);
        reportButton=findViewById(R.id.jubao);
        loadingLayout=findViewById(R.id.loading);
        errorLayout=findViewById(R.id.errorlayout);
        replyLayout=findViewById(R.id.reply_layout);
        replyEdit=findViewById(R.id.edit_reply);
        wordCountText=findViewById(R.id.txt_count);
        submitButton=findViewById(R.id.btnSubmit);
        // Read before any request is sent, so later reply callbacks can fill in the author name
        // without another preference lookup.
        loginUsername=getSharedPreferences().decodeString("loginusername","");
        apk=getIntent().getStringExtra("apk");
        lastPosition=getIntent().getIntExtra("lastposition",-1);
        commentId=getIntent().getStringExtra("commentid");
        // Registered before the first request so events posted while responses are pending are
        // delivered. onDestroy removes this registration.
        EventBus.getDefault().register(this);
        // initParam must run before the loading calls. It creates the adapter, the header views
        // and sortPopup, which the response callbacks and click handlers use without null checks.
        initParam();
        createLoading();
        // The list starts hidden while the loading layout covers the screen. The header inside it
        // also stays GONE until bindAnswer succeeds.
        recyclerView.setVisibility(View.GONE);
        // These are three independent requests: answer header, page 0 with the default orderBy
        // "1", and report reasons. Their responses may arrive in any order, so each callback
        // writes only its own fields.
        getHeaderData(apk);
        getComment(pageNum,orderBy,apk);
        loadReportTypes();
    }

    /**
     * Wires every click listener to onClick, sets up the swipe layout and the list, and inflates
     * the answer header into the list. It then adds scroll and text listeners and builds the sort
     * popup. The header is inflated here but kept GONE, so a failed load shows no empty
     * placeholders.
     */
    public void initParam(){
        shareDialog=new ShareDialog(this, -3,this);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        zanButton.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The spinner is switched on only by refreshRunnable during first-page loads. The
        // dimension moves the spinner's resting position down by that many pixels.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        swipeRefresh.setProgressViewOffset(false,0,(int)(getResources().getDimension(R.dimen.offheight)));
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new AnswerDetailAdapter(this);
        recyclerView.setAdapter(adapter);

        //----下面是头布局的控件--------
        header=View.inflate(this, R.layout.item_answerdeatil_header,null);
        countdownLayout=header.findViewById(R.id.item_daojishi_layout);
        momeyIcon=header.findViewById(R.id.item_momey);
        jifenText=header.findViewById(R.id.item_jifen);
        countLayout=header.findViewById(R.id.count_layout);
        countdownView=header.findViewById(R.id.downtime);
        topHeaderLayout=header.findViewById(R.id.item_top_header_layout);
        titleLayout=header.findViewById(R.id.item_title_layout);
        jingIcon=header.findViewById(R.id.detail_jing);
        titleText=header.findViewById(R.id.detail_title);
        userHeadImg=header.findViewById(R.id.head_img);
        authIcon=header.findViewById(R.id.auth_icon);
        nameText=header.findViewById(R.id.user_name);
        levelIcon=header.findViewById(R.id.item_dengji);
        timeText=header.findViewById(R.id.time_text);
        concernButton=header.findViewById(R.id.detail_concern);
        // Concern and the no-comment image live in the header, so their listeners are set here and
        // not with the bottom-bar controls.
        concernButton.setOnClickListener(this);
        statusIcon=header.findViewById(R.id.detail_shang_img);
        editLayout=header.findViewById(R.id.item_edit_layout);
        webView=header.findViewById(R.id.fwbWebView);
        expandText=header.findViewById(R.id.expandText);
        contentText=header.findViewById(R.id.item_answerText);
        oneImgLayout=header.findViewById(R.id.oneimglayout);
        oneImg=header.findViewById(R.id.item_oneImg);
        picGrid=header.findViewById(R.id.gridview);
        prodLayout=header.findViewById(R.id.product_layout);
        prodImg=header.findViewById(R.id.item_productImg);
        prodTitleText=header.findViewById(R.id.item_product_title);
        tingshouIcon=header.findViewById(R.id.mark_tingshou);
        rexiaoIcon=header.findViewById(R.id.mark_rexiao);
        xinpinIcon=header.findViewById(R.id.mark_xinpin);
        prodSubtitleText=header.findViewById(R.id.item_product_content);
        fileLayout=header.findViewById(R.id.file_layout);
        fileImg=header.findViewById(R.id.item_fileImg);
        fileTitleText=header.findViewById(R.id.item_file_title);
        shangBtnImg=header.findViewById(R.id.item_shangimg);
        shangLayout=header.findViewById(R.id.item_shanglayout);
        sortText=header.findViewById(R.id.dashangpaixu);

        noCommentImg=header.findViewById(R.id.nocommen_img);
        noCommentImg.setOnClickListener(this);

        shangGridView=header.findViewById(R.id.dashanggridview);
        shangNumText=header.findViewById(R.id.item_shangnum);
        sortContainer=header.findViewById(R.id.item_paixu_contain);
        sortLayout=header.findViewById(R.id.one_layout);
        sortLayout.setOnClickListener(this);
        //----上面是头布局的控件--------
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // The header is added as a list header so it scrolls together with the comment rows. Its
        // views are looked up above, before this call, from the inflated view itself.
        recyclerView.addHeaderView(header);
        header.setVisibility(View.GONE);

        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-down refresh belongs to the outer MySwipeRefreshLayout, so the XRecyclerView's own
        // refresh stays off and it only provides load-more.
        recyclerView.setPullRefreshEnabled(false);//关闭下拉刷新
        recyclerView.setRefreshing(false);
        // Both listeners point to private methods. A swipe down reloads everything from page 0,
        // and reaching the end asks for the next page.
        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        recyclerView.setLoadingListener(() -> onLoadMore());
        //recyclerview设置滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * @param recyclerView the RecyclerView instance
             * @param newState     The new scroll state for RecyclerView
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The swipe layout is enabled only when the first visible child's decorated top is
                // exactly 0. A swipe that starts mid-list then scrolls the list instead of
                // starting a refresh. The check runs only on scroll state changes.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {//0说明顶端到顶了
                        //当控件滚动到顶端时
                        swipeRefresh.setEnabled(true);
                    } else {
                        swipeRefresh.setEnabled(false);
                    }
                }
            }

            /**
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        /**
         * 输入框剩余字数提示
         */
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of the 100 allowed characters remain, using the raw untrimmed
                // length. For example, 103 typed characters show "-3" in lite_red, and exactly 100
                // shows "0" in light_gray. Submitting checks the trimmed text against the same
                // limit.
                wordCountText.setText(""+(100-replyEdit.getText().length()));
                if(replyEdit.getText().length() >100){
                    wordCountText.setTextColor(getResources().getColorStateList(R.color.lite_red));
                }else{
                    wordCountText.setTextColor(getResources().getColorStateList(R.color.light_gray));
                }
            }
        });
        // Built only after the header views exist, because its option handlers write sortText and
        // reload comments.
        sortPopup=new SortPopupWindow();
    }

    /**
     * Posted by getComment for page 0. It turns the spinner on only if loadingComments is still
     * true when it runs, so a load already marked finished never shows it. onDestroy removes any
     * pending post.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(loadingComments){
                swipeRefresh.setRefreshing(true);
            }
        }
    };
    /*下拉刷新监听
     */
    private void onRefresh() {
        // Offline pulls send no request. Online pulls clear the list's load-more state first so
        // paging can continue from page 1 again.
        if(NetworkUtils.isConnected(this)) {
            recyclerView.resetLoadMore();
            // Going back to page 0 makes refreshComments replace the adapter's data instead of
            // appending. The header is reloaded as well so counts and flags match the server.
            pageNum = 0;
            getHeaderData(apk);
            getComment(pageNum, orderBy, apk);
        }
    }

    /*上拉加载监听
     */
    private void onLoadMore(){
        // While a first-page load is marked running, the load-more indicator is closed and pageNum
        // is not advanced, so the page is not skipped.
        if(loadingComments){
            recyclerView.loadMoreComplete();
            return;
        }
        // Each next page also re-requests the header, which runs bindAnswer again with fresh
        // counts. getComment then treats page > 0 as not a first-page load.
        pageNum=pageNum+1;
        getHeaderData(apk);
        getComment(pageNum, orderBy,apk);
    }
    /*-----------------------------------------------------------adapter的回调-------------------------------------------------------------
    */
    @Override
    public void shanchu(String which) {
        // Adapter callback after a deletion. For "pinglun" it shows the stored header count minus
        // one, for example "5" becomes "4个评论". A stored "1" shows "0个评论" and reveals the
        // no-comment image. The stored count in answer is not changed, non-numeric text is
        // swallowed by the empty catch, and answer must already be loaded.
        if("pinglun".equalsIgnoreCase(which)) {
            String answernum = answer.getCommentnum();
            if (!StringUtils.isEmptyOrNull(answernum)) {
                try {
                    answerNumText.setText(Integer.parseInt(answernum) - 1 + "个评论");
                    if (Integer.parseInt(answernum) - 1 == 0) {
                        noCommentImg.setVisibility(View.VISIBLE);
                    } else {
                        noCommentImg.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Target of the next reply, filled by huifuBack and read when btnSubmit is pressed in "huifu"
     * mode: the comment key, the adapter position of the comment, the reply row (-1 for the
     * comment itself) and the user to address.
     */
    public String replyCpk;
    public int replyGroupPos;
    public int replyPos;
    public String replyToUserId;
    public String replyToUserName;
    /**
     * Set to "pinglun" by the comment button or no-comment image and to "huifu" by huifuBack. It
     * decides which request btnSubmit sends; any other value, including the initial null, sends
     * nothing.
     */
    public String replyMode;
    /**
     * Called by the adapter when a comment or one of its replies is tapped. With childposition -1
     * the reply addresses the comment's author; otherwise it addresses the author of rlist entry
     * childposition. If rlist is null or empty, the previous target user stays in the fields. The
     * input bar then opens with that name as its hint.
     */
    @Override
    public void huifuBack(int groupposition, int childposition, CommentInfo commentInfo) {
        replyGroupPos=groupposition;
        replyPos=childposition;
        replyCpk=commentInfo.getCpk();
        if(childposition==-1) {
            replyToUserId=commentInfo.getCuserid();
            replyToUserName=commentInfo.getCusername();
        }else{
            List<ReplyInfo> rlist=commentInfo.getRlist();
            if(rlist!=null && rlist.size()!=0){
                replyToUserId=rlist.get(childposition).getRuserid();
                replyToUserName=rlist.get(childposition).getRusername();
            }
        }
        replyMode="huifu";
        replyLayout.setVisibility(View.VISIBLE);
        replyEdit.setHint("回复"+replyToUserName+":");
        KeyboardUtils.showKeyboard(replyEdit,this);
    }

    /*------------------------------------------------------------------------eventbus的监听------------------------------------------------
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleeventbus(LocalRefreshEvent localRefreshEvent) {
        // Only "commenttodetail" events are handled here, on the main thread. The event position
        // indexes the adapter's full list. Type "3" adjusts a comment's zan count and flag, "7"
        // sets the more-replies flag and removes one reply by id, and "11" removes the comment.
        // The list is redrawn afterwards for any type.
        String which = localRefreshEvent.getWhich();
        if(!StringUtils.isEmptyOrNull(which)) {
            if ("commenttodetail".equalsIgnoreCase(which)) {
                String type = localRefreshEvent.getType();
                int position = localRefreshEvent.getPosition();
                if(StringUtils.isEmptyOrNull(""+position)){
                    return;
                }
                String addorreduce = localRefreshEvent.getAddorreduce();
                ArrayList<CommentInfo> list=adapter.getComments();

                if(!StringUtils.isEmptyOrNull(type)) {
                    switch (type) {
                        case "3":
                            // The count is kept as a string. With "add", "7" becomes "8" and the
                            // flag "Y"; with "reduce", "7" becomes "6" and the flag "N". An empty
                            // count handles only "add", which starts the count at "1".
                            String num=list.get(position).getCzannum();
                            if(!StringUtils.isEmptyOrNull(num)){
                                int count=Integer.parseInt(num);
                                if ("add".equalsIgnoreCase(addorreduce)) {
                                    list.get(position).setCzannum(""+(count+1));
                                    list.get(position).setCiszan("Y");
                                } else if ("reduce".equalsIgnoreCase(addorreduce)) {
                                    list.get(position).setCzannum(""+(count-1));
                                    list.get(position).setCiszan("N");
                                }
                            }else {
                                if ("add".equalsIgnoreCase(addorreduce)) {
                                    list.get(position).setCzannum(""+1);
                                    list.get(position).setCiszan("Y");
                                }
                            }
                            break;
                        case "7":
                            if(!StringUtils.isEmptyOrNull(addorreduce)){
                                // addorreduce carries the direction and a reply id joined by "~".
                                // For example, "reduce~r42" sets the flag to "N" and gives replyid
                                // "r42". A value that does not split into exactly two parts leaves
                                // replyid empty, and nothing is removed.
                                if(addorreduce.startsWith("add~")){
                                    list.get(position).setCismorereply("Y");
                                }else if(addorreduce.startsWith("reduce~")){
                                    list.get(position).setCismorereply("N");
                                }
                                String[] midler=addorreduce.split("~");
                                String replyid="";
                                if(midler.length==2){
                                    replyid=midler[1];
                                }
                                if(!StringUtils.isEmptyOrNull(replyid)){
                                    List<CommentInfo> comments=adapter.getComments();
                                    if(comments!=null && comments.size()!=0){
                                        List<ReplyInfo> rlists=comments.get(position).getRlist();
                                        if(rlists !=null && rlists.size()!=0){
                                            // The id match ignores case. The loop stops at the
                                            // first match, so removing from the list it is
                                            // iterating over does no harm.
                                            for(int i=0;i<rlists.size();i++){
                                                if(rlists.get(i).getReplyid().equalsIgnoreCase(replyid)){
                                                    rlists.remove(i);
                                                    list.get(position).setRlist(rlists);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "11":
                            List<CommentInfo> comments=adapter.getComments();
                            if(comments!=null && comments.size()!=0){
                                // Removes the comment at the event position from the adapter's
                                // list; an empty list is left as it is.
                                comments.remove(position);
                            }
                            break;
                    }
                }
                // A full redraw is needed because the changes above mutate the adapter's list in
                // place without any item-level notification.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped for every view routed here, including submit. Header
        // views set up in bindAnswer use their own listeners.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()){
            case R.id.one_layout:
                // Toggles the sort popup. It is anchored under sortContainer with an x offset
                // equal to the screen width in pixels.
                if(sortPopup.isShowing()){
                    sortPopup.dismiss();    //影藏弹窗
                }else{
                    int margin= DensityUtil.getScreenWidth(this);
                    sortPopup.showAsDropDown(sortContainer, margin, 0);  //显示弹框
                }
                break;
            case R.id.detail_concern:
                // Sends the opposite of the answer's current concern flag. The label and the flag
                // change only after the server reports success, in guanzhu.
                if(answer !=null){
                    String isconcern="N";
                    if(!"Y".equalsIgnoreCase(answer.getIsattentionuser())){
                        isconcern="Y";
                    }
                    guanzhu(answer.getAuserid(),isconcern);
                }
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.detail_share:
                // Sharing needs the question key from loaded header data, so taps before the
                // header arrives do nothing.
                if(answer ==null || StringUtils.isEmptyOrNull(answer.getQpk())){
                    return;
                }
                shareDialog.setUserInfo(getUserid(),apk,answer.getQpk());
                shareDialog.showShare();
                break;
            case R.id.jubao:
                // Reports the answer itself. The empty comment and reply keys, with source
                // "activity", make myDialog call reportAnswer or open the report form for this
                // apk.
                myDialog(apk, "", "", "activity");
                break;
            case R.id.errorlayout:
                try {
                    // The retry shows the loading layout first. When offline, the error layout and
                    // the network toast come back after a 100 ms delay.
                    createLoading();
                    errorLayout.setVisibility(View.GONE);
                    if (NetworkUtils.isConnected(this)) {
                        // The retry reloads the header and the comment list.
                        pageNum = 0;
                        getHeaderData(apk);
                        getComment(pageNum, orderBy,apk);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                cancelLoading();
                                errorLayout.setVisibility(View.VISIBLE);
                                ToastUtils.showRes(R.string.network_error);
                            }
                        }, 100);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.answer_comment:
            case R.id.nocommen_img:
                // Switches the input bar to commenting on the answer itself. The hint uses the
                // author's name only once header data exists, and focus is requested before the
                // keyboard opens.
                replyMode="pinglun";
                replyLayout.setVisibility(View.VISIBLE);
                if(answer!=null) {
                    replyEdit.setHint("回复" + answer.getAusername() + ":");
                }
                replyEdit.requestFocus();
                KeyboardUtils.showKeyboard(replyEdit,this);
                break;
            case R.id.bottom_zan:
                if(answer!=null) {
                    // Asks for the opposite of the current zan flag and passes the count known
                    // now, so toggleZan can adjust it locally after success.
                    String iszan = "N";
                    if (!"Y".equalsIgnoreCase(answer.getAiszan())) {
                        iszan = "Y";
                    }
                    toggleZan(apk,iszan, answer.getAzannum());
                }
                break;
            case R.id.shoucang:
                // Collect asks for "Y" when no header data exists yet; otherwise it sends the
                // opposite of the current flag.
                String iscollect="Y";
                if(answer!=null){
                    if("Y".equalsIgnoreCase(answer.getAiscollection())){
                        iscollect="N";
                    }
                }
                toggleCollect(apk,iscollect);
                break;

            case R.id.reply_layout:
                // Tapping the bar's layout closes the keyboard and hides the bar; the typed text
                // is kept for the next time it opens.
                KeyboardUtils.hideKeyboard(replyEdit,this);
                replyLayout.setVisibility(View.GONE);
                break;
            case R.id.btnSubmit:
                // The text is trimmed before both checks, so whitespace-only input counts as empty
                // and surrounding spaces do not count toward the 100-character limit.
                String content=replyEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtils.show("评论内容不能为空");
                    return;
                }
                if(content.length()>100){
                    ToastUtils.show("评论最多可输入100字");
                    return;
                }
                KeyboardUtils.hideKeyboard(replyEdit,this);
                // The mode chosen when the bar was opened decides the request. The bar is hidden
                // right away, before any response arrives.
                if("pinglun".equalsIgnoreCase(replyMode)){
                    pinglun(apk,content);
                }else if("huifu".equalsIgnoreCase(replyMode)){
                    huifu(replyCpk,content,replyToUserId,replyToUserName,replyGroupPos,replyPos);
                }
                replyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the zan change for the answer ("qa-06"). On status "0" it patches the count, the flag
     * and the icon without reloading. num is the count before the tap: "12" with iszan "Y" shows
     * 13 in the highlight color, and with "N" shows 11 in gray. An empty num leaves the label
     * untouched and stores "-1" in answer. Success also posts an "answertocommunity" event of type
     * "3".
     */
    public final void toggleZan(String apk, String iszan ,String num) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            obj.put("iszan", iszan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qa-06", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(!StringUtils.isEmptyOrNull(result)) {
                    try {
                       JSONObject object = new JSONObject(result);
                       if(object.has("status")){
                               String status = object.getString("status");
                               if ("0".equals(status)) {
                                   // -1 marks "count unknown", so the label is left alone rather
                                   // than showing a computed value.
                                   int zannum=-1;
                                   if(!StringUtils.isEmptyOrNull(num)){
                                       zannum=Integer.parseInt(num);
                                   }
                                   if("Y".equals(iszan)) {
                                       if (zannum != -1) {
                                           zannum=zannum+1;
                                           zanCountText.setTextColor(Color.parseColor("#8c83e1"));
                                           zanCountText.setText(""+zannum);
                                       }
                                       if (answer != null) {
                                           answer.setAiszan("Y");
                                           answer.setAzannum(""+zannum);
                                       }
                                       EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "3", lastPosition, "add"));
                                       // The scale animation has fillAfter false, so the icon
                                       // returns to its size afterwards. The listener sets the
                                       // selected image at both start and end so that image stays
                                       // once the animation finishes.
                                       Animation localAnimation = AnimationUtils
                                               .loadAnimation(AnswerDetailActivity.this,
                                                       R.anim.img_scale_card_s2b);
                                       localAnimation.setFillAfter(false);
                                       zanIcon.startAnimation(localAnimation);
                                       localAnimation
                                               .setAnimationListener(new Animation.AnimationListener() {
                                                   @Override
                                                   public void onAnimationStart(Animation arg0) {
                                                       zanIcon.setImageResource(R.drawable.news_bottombar_zan_sel);
                                                   }

                                                   @Override
                                                   public void onAnimationRepeat(Animation animation) {

                                                   }

                                                   @Override
                                                   public void onAnimationEnd(Animation arg0) {
                                                       zanIcon.setImageResource(R.drawable.news_bottombar_zan_sel);
                                                   }
                                               });
                                   }else{
                                       if(zannum!=-1){
                                           zannum=zannum-1;
                                           zanCountText.setTextColor(Color.parseColor("#929292"));
                                           zanCountText.setText(""+zannum);
                                       }
                                       if (answer != null) {
                                           answer.setAiszan("N");
                                           answer.setAzannum(""+zannum);
                                       }
                                       EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "3", lastPosition, "reduce"));
                                       Animation localAnimation = AnimationUtils
                                               .loadAnimation(AnswerDetailActivity.this,
                                                       R.anim.img_scale_card_s2b);
                                       localAnimation.setFillAfter(false);
                                       zanIcon.startAnimation(localAnimation);
                                       localAnimation
                                               .setAnimationListener(new Animation.AnimationListener() {
                                                   @Override
                                                   public void onAnimationStart(Animation arg0) {
                                                       zanIcon.setImageResource(R.drawable.news_bottombar_zan_nor);
                                                   }

                                                   @Override
                                                   public void onAnimationRepeat(Animation animation) {

                                                   }

                                                   @Override
                                                   public void onAnimationEnd(Animation arg0) {
                                                       zanIcon.setImageResource(R.drawable.news_bottombar_zan_nor);
                                                   }
                                               });
                                   }
                               }
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode) {
                if(!StringUtils.isEmptyOrNull(errorCode)) {
                    try {
                        JSONObject object = new JSONObject(errorCode);
                        if (object.has("msg")) {
                            String msg = object.getString("msg");
                            ToastUtils.show(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the collect change ("qa-07"). On status "0" it updates answer's flag and the bottom
     * icon, shows a toast, and posts an "answertocommunity" event of type "2" with "add" or
     * "reduce". Non-zero statuses change nothing and show nothing.
     */
    public final void toggleCollect(String apk,String iscollect) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            obj.put("iscollection", iscollect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qa-07", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(!StringUtils.isEmptyOrNull(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.has("status")){
                            String status = object.getString("status");
                            if ("0".equals(status)) {
                                if("Y".equals(iscollect)) {
                                    if(answer!=null){
                                        answer.setAiscollection("Y");
                                    }
                                    EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "2", lastPosition, "add"));
                                    collectIcon.setImageResource(R.mipmap.news_bottombar_collection_sel);
                                    ToastUtils.show("收藏成功");
                                }else{
                                    if(answer!=null){
                                        answer.setAiscollection("N");
                                    }
                                    EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "2", lastPosition, "reduce"));
                                    collectIcon.setImageResource(R.mipmap.news_bottombar_collection);
                                    ToastUtils.show("已取消收藏");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode) {
                if(!StringUtils.isEmptyOrNull(errorCode)) {
                    try {
                        JSONObject object = new JSONObject(errorCode);
                        if (object.has("msg")) {
                            String msg = object.getString("msg");
                            ToastUtils.show(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the report reasons once at startup and keeps the parsed Qa_sys01. Failures are
     * ignored, and the report dialog then stays closed because myDialog needs a non-empty list.
     */
    public final void loadReportTypes() {
        JSONObject object=new JSONObject();
        try {
            object.put("userid",getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qa-sys01", this, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(!StringUtils.isEmptyOrNull(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.has("status")){
                            String status = object.getString("status");
                            if ("0".equals(status)) {
                                qaSys01 = JsonParser.fromJson(result, Qa_sys01.class);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode) {

            }
        });
    }
    /*----------------------------------------------------------------------------------loading数据回填---------------------------------------
     */
    public final void refreshComments(final ArrayList<CommentInfo> info) {
        // Whether to replace or append is decided by the current pageNum field. The adapter
        // receives info as passed, while commentList gets only a copy of this page and stays empty
        // when info is null or empty.
        commentList.clear();
        if(info!=null && info.size()!=0){
            commentList.addAll(info);
        }
        if(pageNum==0){
            adapter.setComments(info);
        }else{
            adapter.addComments(info);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Header data from the last getHeaderData response, null until then. Zan, collect and concern
     * patch its flags in place so the next tap sends the right direction, and every reload
     * replaces it.
     */
    public Answer answer;

    public Answer getAnswer() {
        return answer;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public QAR08Info getQar08Info() {
        return qar08Info;
    }

    public void setQar08Info(QAR08Info qar08Info) {
        this.qar08Info = qar08Info;
    }

    /** Shows a loaded comment page (see refreshComments). */
    public void setCommentList(ArrayList<CommentInfo> commentList) {
        refreshComments(commentList);
    }
    /**
     * 绑定基础数据
     * @param answer
     */
    public final void bindAnswer(final Answer answer) {

        //评论数
        String answernum=answer.getCommentnum();
        // A non-empty count other than "0" shows text like "12个评论" and hides the no-comment image.
        // An empty count or "0" shows the placeholder text and the image.
        if(!(StringUtils.isEmptyOrNull(answernum)) && !("0".equalsIgnoreCase(answernum))){
            answerNumText.setText(answernum+"个评论");
            noCommentImg.setVisibility(View.GONE);
        }else{
            answerNumText.setText("暂无评论");
            noCommentImg.setVisibility(View.VISIBLE);
        }
        //--------------------------------------------底部菜单绑定数据
        //赞
        String zan=answer.getAiszan();
        // Any value other than "Y" (case-insensitive), including empty, shows the unselected zan
        // icon.
        if(StringUtils.isEmptyOrNull(zan) ||!"Y".equalsIgnoreCase(zan)){
            zanIcon.setImageResource(R.drawable.news_bottombar_zan_nor);
        }else{
            zanIcon.setImageResource(R.drawable.news_bottombar_zan_sel);
        }
        //赞的数量
        String count=answer.getAzannum();
        // Counts above 999 show "999+", counts from 1 to 999 show the number as given, and 0 or
        // less leaves the label as it was.
        if(!StringUtils.isEmptyOrNull(count)){
            if(Integer.parseInt(count)>999){
                zanCountText.setText(""+999+"+");
            }else{
                if (Integer.parseInt(count) > 0) {
                    zanCountText.setText(count);
                }
            }
        }
        //收藏
        String collect=answer.getAiscollection();
        if(StringUtils.isEmptyOrNull(collect) ||!"Y".equalsIgnoreCase(collect)){
            collectIcon.setImageResource(R.mipmap.news_bottombar_collection);
        }else{
            collectIcon.setImageResource(R.mipmap.news_bottombar_collection_sel);
        }
        //--------------------------------------------END底部菜单绑定数据

//-------------------------------------------------标题的精华标志及标题边距
        String qpic=answer.getQpic();
        // With a qpic badge, the URL is made absolute by prefixing the base URL when it does not
        // start with "http", and the title gets 2dp left and 10dp right margins. Without a badge,
        // both branches use 15dp left and 10dp right.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        if(!StringUtils.isEmptyOrNull(qpic)){
            jingIcon.setVisibility(View.VISIBLE);
            if(!qpic.startsWith("http"))
                qpic= ApiConfig.getBaseUrl()+qpic;
            ImageLoader.load(qpic,jingIcon);
            layoutParams.setMargins(DensityUtil.dp2px(AnswerDetailActivity.this,2),0,DensityUtil.dp2px(AnswerDetailActivity.this,10),0);
        }else{
            if("Y".equalsIgnoreCase(answer.getUsershang())){
                layoutParams.setMargins(DensityUtil.dp2px(AnswerDetailActivity.this,15),0,DensityUtil.dp2px(AnswerDetailActivity.this,10),0);
            }else{
                layoutParams.setMargins(DensityUtil.dp2px(this,15),0,DensityUtil.dp2px(this,10),0);
            }
            jingIcon.setVisibility(View.GONE);
        }
        titleText.setLayoutParams(layoutParams);
        //-----------------------------------------END标题的精华标志及标题边距
        //---------------------------------------------绑定创建用户和id的标题和样式
        //1,赏标志绑定
        if(!StringUtils.isEmptyOrNull(answer.getUsershang())) {
            // With usershang "Y" and a non-zero qpoint, the title becomes an IconSpan image
            // followed by "赏", the points and the question title. The first qpoint.length()+1
            // characters are red at 16dp, so qpoint "50" colors the three characters "赏50".
            if("Y".equalsIgnoreCase(answer.getUsershang())){
                countdownLayout.setVisibility(View.GONE);
                if(!StringUtils.isEmptyOrNull(answer.getQpoint()) && !"0".equals(answer.getQpoint())){
                    IconSpan iconSpan=new IconSpan(this,R.mipmap.home_qa_ic_marginon);
                    SpannableString spannableString=new SpannableString("icon");
                    // IconSpan covers all four characters of the placeholder text. The styled
                    // builder is then appended after it.
                    spannableString.setSpan(iconSpan,0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(spannableString);
                    String dash="赏"+answer.getQpoint()+answer.getQtitle();
                    //android.text.SpannableStringBuilder将字符串实例化成可变字符串
                    SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(dash);
                    //对赞赏字数进行颜色和字号设置
                    ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.RED);
                    //设置绝对字号
                    AbsoluteSizeSpan absoluteSizeSpan=new AbsoluteSizeSpan(DensityUtil.dp2px(AnswerDetailActivity.this,16)) ;
                    spannableStringBuilder.setSpan(foregroundColorSpan,0,answer.getQpoint().length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(absoluteSizeSpan,0,answer.getQpoint().length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    titleText.append(spannableStringBuilder);
                }else{
                    titleText.setText(answer.getQtitle());
                }
            }else if("N".equalsIgnoreCase(answer.getUsershang())) {
                // With usershang "N", a non-zero point value and a positive qlefttime, the
                // countdown block shows "悬赏" plus the points plus "金币", and the CountdownView
                // starts from the raw qlefttime value. Any other case hides the block, and the
                // title is plain text.
                String point=answer.getQpoint();
                if("0".equals(point) || StringUtils.isEmptyOrNull(point)) {
                    countdownLayout.setVisibility(View.GONE);
                }else{
                    String lefttime = answer.getQlefttime();
                    final long secondlefttime=StringUtils.isEmptyOrNull(lefttime) ? 0 : Long.parseLong(lefttime);
                    if(!StringUtils.isEmptyOrNull(lefttime) && secondlefttime>0) {
                        countdownLayout.setVisibility(View.VISIBLE);
                        jifenText.setText("悬赏"+point+"金币");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                countdownView.start(secondlefttime);
                            }
                        });
                    }else{
                        countdownLayout.setVisibility(View.GONE);
                    }
                }
                titleText.setText(answer.getQtitle());
            }else{
                countdownLayout.setVisibility(View.GONE);
                titleText.setText(answer.getQtitle());
            }
        }else {
            countdownLayout.setVisibility(View.GONE);
            titleText.setText(answer.getQtitle());
        }
        // Re-created on each bind, so the listener always holds the answer passed to the latest
        // bind. A tap opens the question detail for its qpk.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent intent=new Intent();
                intent.putExtra("qpk",answer.getQpk());
                intent.setClass(AnswerDetailActivity.this,CommunityDetailActivity.class);
                startActivity(intent);
            }
        });

        //创建用户头像以及头像功能绑定
        String headurl=answer.getAuserheadpic();
        // The avatar is requested at 27dp by 27dp, with user_card_head shown as the placeholder.
        ImageLoader.loadWithPlaceholder(headurl,R.drawable.user_card_head, DensityUtil.dp2px(AnswerDetailActivity.this,27),DensityUtil.dp2px(this,27),userHeadImg);
        userHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The profile opens only when isopenuser is "Y" and the author id is non-empty;
                // otherwise the tap does nothing. The name label below follows the same rule.
                if(answer.getIsopenuser()!=null && "Y".equalsIgnoreCase(answer.getIsopenuser()) && !StringUtils.isEmptyOrNull(answer.getAuserid())){
                    Intent profileIntent=new Intent(AnswerDetailActivity.this,NewOtherPersonCenterActivity.class);
                    profileIntent.putExtra("userid",answer.getAuserid());
                    startActivity(profileIntent);
                }
            }
        });
        //创建人昵称以及昵称功能绑定
        nameText.setText(answer.getAusername());
        // The VIP badge is set as the right compound drawable only for isVip "Y". The else branch
        // clears it, because the same view is rebound on every header reload.
        if (!StringUtils.isEmptyOrNull(answer.getIsVip()) && "Y".equals(answer.getIsVip())) {
            Drawable drawable = ContextCompat.getDrawable(AnswerDetailActivity.this, R.mipmap.wode_vip_small);
            if (drawable != null) {
                //此为必须代码，缺少的情况下，图片有可能不会显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, drawable,null);//只放右边
                nameText.setCompoundDrawablePadding(DensityUtil.dp2px(AnswerDetailActivity.this, 5));
            }
        } else {
            nameText.setCompoundDrawables(null, null, null, null);
        }
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if(answer.getIsopenuser()!=null && "Y".equalsIgnoreCase(answer.getIsopenuser()) && !StringUtils.isEmptyOrNull(answer.getAuserid()) ){
                    Intent profileIntent=new Intent(AnswerDetailActivity.this,NewOtherPersonCenterActivity.class);
                    profileIntent.putExtra("userid",answer.getAuserid());
                    startActivity(profileIntent);
                }
            }
        });
        //是否认证
        if(answer.getIsauthentication()!=null && "Y".equals(answer.getIsauthentication())){
            authIcon.setVisibility(View.VISIBLE);
        }else{
            authIcon.setVisibility(View.GONE);
        }
        //等级小图标
        String levelurl=answer.getAuserlevelpic();
        if(!StringUtils.isEmptyOrNull(levelurl)){
            levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(levelurl,levelIcon);
        }else{
            levelIcon.setVisibility(View.GONE);
        }
        //	创建时间
        if(!StringUtils.isEmptyOrNull(answer.getAcreatetime())) {
            timeText.setText(StringUtils.formatTime(answer.getAcreatetime()));
        }
        //	是否可编辑、是否可关注
        if(getUserid().equalsIgnoreCase(answer.getAuserid())){
            concernButton.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            if("Y".equalsIgnoreCase(answer.getAiscaina()) || "Y".equalsIgnoreCase(answer.getAisshang())){
                editLayout.setVisibility(View.GONE);
            }
        }else{
            editLayout.setVisibility(View.GONE);
            if(StringUtils.isEmptyOrNull(answer.getIsopenuser()) || "N".equalsIgnoreCase(answer.getIsopenuser())){
                concernButton.setVisibility(View.INVISIBLE);
            }else{
                //是否已关注
                if("Y".equalsIgnoreCase(answer.getIsattentionuser())){
                    concernButton.setVisibility(View.VISIBLE);
                    concernButton.setText("已关注");
                }else{
                    concernButton.setText("关注 ta");
                }
            }
        }
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(AnswerDetailActivity.this, PublishQAndAnswerActivity.class);
                intent.putExtra("upstep", "a");
                intent.putExtra("qpk", answer.getQpk());
                intent.putExtra("answer", answer);
                // Edit opens the publish screen with step "a", the question key and the answer. A
                // RESULT_OK result that carries data reloads the header so the edited content is
                // bound again.
                ActivityLauncher.launchForResult(AnswerDetailActivity.this, intent, result -> handleResult(result));
            }
            /**
             * 编辑回答返回后刷新顶部数据
             *
             * @param result
             */
            private void handleResult(ActivityResult result) {
                if (RESULT_OK == result.getResultCode()) {
                    if (result.getData() != null) {
                        getHeaderData(apk);
                    }
                }
            }
        });
        //采纳或打赏标志
        if(StringUtils.isEmptyOrNull(answer.getUsershang())) {
            statusIcon.setVisibility(View.GONE);
        }else{
            if ("Y".equalsIgnoreCase(answer.getAiscaina())) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.community_list_caina_icon);
            } else if ("Y".equalsIgnoreCase(answer.getAisshang())){
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.community_list_shang_new);
            }else{
                statusIcon.setVisibility(View.GONE);
            }
        }
        //		昵称最大宽度

        levelIcon.measure(0,0);
        int levelwidth=0;
        if(levelIcon.getVisibility()== View.VISIBLE) {
            levelwidth = levelIcon.getMeasuredWidth();
        }
        timeText.measure(0,0);
        int timewidth=0;
        if(timeText.getVisibility()== View.VISIBLE) {
            timewidth = timeText.getMeasuredWidth();
        }
        int titleWidth=DensityUtil.getScreenWidth(this)-DensityUtil.dp2px(this,186)-timewidth-levelwidth;
        nameText.setMaxWidth(titleWidth);

        //------------------------------------------------------------END绑定创建用户和id的标题和样式
//-----------------------------------------------------------------------------绑定内容区域的数据

        expandText.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(answer.getAcontent());

        //-------------------------绑定商品--------------------------
        final List<Qprod> prodList=answer.getAprodlist();
        // Only the first product in the list is shown.
        if (prodList != null && prodList.size() != 0) {
            prodLayout.setVisibility(View.VISIBLE);
            final Qprod prod=prodList.get(0);
            ImageLoader.loadRounded(prod.getProdpic(), R.color.bg1_color, DensityUtil.dp2px(AnswerDetailActivity.this, 3), 200, 160, prodImg);
            int markwidth=0;
            // counttwo records that both the rexiao and xinpin marks are visible. The title width
            // then subtracts the measured xinpin width twice, standing in for both marks.
            // istingshou "Y" hides both of them.
            boolean counttwo=false;
            if(!StringUtils.isEmptyOrNull(prod.getIstingshou()) && "Y".equalsIgnoreCase(prod.getIstingshou())){
                tingshouIcon.setVisibility(View.VISIBLE);
                rexiaoIcon.setVisibility(View.GONE);
                xinpinIcon.setVisibility(View.GONE);
                tingshouIcon.measure(0,0);
                markwidth=tingshouIcon.getMeasuredWidth();
            }else{
                tingshouIcon.setVisibility(View.GONE);
                if ("Y".equals(prod.getProdishot()) && "Y".equals(prod.getProdisnew())) {
                    counttwo=true;
                    xinpinIcon.setVisibility(View.VISIBLE);
                    rexiaoIcon.setVisibility(View.VISIBLE);
                    xinpinIcon.measure(0,0);
                    markwidth=xinpinIcon.getMeasuredWidth();
                } else if ("Y".equals(prod.getProdishot())) {
                    rexiaoIcon.setVisibility(View.VISIBLE);
                    xinpinIcon.setVisibility(View.GONE);
                    rexiaoIcon.measure(0,0);
                    markwidth=rexiaoIcon.getMeasuredWidth();
                } else if ("Y".equals(prod.getProdisnew())) {
                    rexiaoIcon.setVisibility(View.GONE);
                    xinpinIcon.setVisibility(View.VISIBLE);
                    xinpinIcon.measure(0,0);
                    markwidth=xinpinIcon.getMeasuredWidth();
                } else {
                    rexiaoIcon.setVisibility(View.GONE);
                    xinpinIcon.setVisibility(View.GONE);
                }
            }
            if (StringUtils.isEmptyOrNull(prod.getProdtitle())) {
                prodTitleText.setVisibility(View.GONE);
            } else {
                prodTitleText.setVisibility(View.VISIBLE);
                String prodTitle = prod.getProdtitle();
                // For example, on a 1080px screen at density 3 (67dp = 201px, taken twice) with
                // one 90px mark, 1080 - 201 - 90 - 201 leaves 588px for the product title.
                int textwidth=DensityUtil.getScreenWidth(AnswerDetailActivity.this)-DensityUtil.dp2px(AnswerDetailActivity.this,67)-(counttwo?markwidth*2:markwidth)-DensityUtil.dp2px(AnswerDetailActivity.this,67);
                prodTitleText.setMaxWidth(textwidth);
                prodTitleText.setText(prodTitle);
            }
            if (StringUtils.isEmptyOrNull(prod.getProdsubtitle())) {
                prodSubtitleText.setVisibility(View.GONE);
            } else {
                prodSubtitleText.setVisibility(View.VISIBLE);
                prodSubtitleText.setText(prod.getProdsubtitle());
            }
        }else{
            prodLayout.setVisibility(View.GONE);
        }

        //-------绑定多图---------------------------------
        List<String> picture=answer.getApiclist();
        // Exactly four pictures use 2 columns in a 168dp-wide grid; any other count uses 3 columns
        // at 256dp. Both get 15dp left and 10dp top margins, and the single-image layout is hidden
        // in both cases.
        if (picture != null && picture.size() != 0) {
            LinearLayout.LayoutParams laypams=null;
            if(picture.size()==4){
                picGrid.setNumColumns(2);
                laypams=new LinearLayout.LayoutParams(DensityUtil.dp2px(this,168),LinearLayout.LayoutParams.WRAP_CONTENT);
            }else{
                picGrid.setNumColumns(3);
                laypams=new LinearLayout.LayoutParams(DensityUtil.dp2px(this,256),LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            laypams.setMargins(DensityUtil.dp2px(this,15),DensityUtil.dp2px(this,10),0,0);
            picGrid.setLayoutParams(laypams);
            oneImgLayout.setVisibility(View.GONE);
            picGrid.setVisibility(View.VISIBLE);

            ImageGridAdapter adater = new ImageGridAdapter(AnswerDetailActivity.this, picture);
            picGrid.setAdapter(adater);
            picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap rebuilds the GroupPic list from every URL and opens the viewer at
                    // the tapped index, passing the tapped cell view.
                    List<GroupPic> list = new ArrayList<GroupPic>();
                    for (String urlpic : picture) {
                        GroupPic groupPic = new GroupPic();
                        groupPic.setPicurl(urlpic);
                        list.add(groupPic);
                    }
                    //新开大图展示
                    DragImageViewer.startWithElement(AnswerDetailActivity.this, list, position, view);
                }
            });
        }else{
            oneImgLayout.setVisibility(View.GONE);
            picGrid.setVisibility(View.GONE);
        }
        //--------------------绑定文件
        List<FileInfo> flist=answer.getAppendixlist();
        if(flist!=null && flist.size()!=0){
            fileLayout.setVisibility(View.VISIBLE);
            // Only the first attachment is shown. A URL without "http" gets the base URL prefix
            // before it is opened with an ACTION_VIEW intent, and an empty URL does nothing.
            final FileInfo info=flist.get(0);
            ImageLoader.load(info.getFpic(),fileImg);
            fileTitleText.setText(info.getFname());
            fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    String furl=info.getFurl();
                    if(!StringUtils.isEmptyOrNull(furl)) {
                        if(!furl.startsWith("http"))
                            furl= ApiConfig.getBaseUrl()+furl;
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(furl);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }
            });
        }else{
            fileLayout.setVisibility(View.GONE);
        }
        //----------------绑定打赏-------------------
        if(!StringUtils.isEmptyOrNull(answer.getUsershang())) {
            if (!StringUtils.isEmptyOrNull(getUserid())) {
                shangBtnImg.setVisibility(View.VISIBLE);
                if (!getUserid().equalsIgnoreCase(answer.getAuserid())) {
                    if (getUserid().equalsIgnoreCase(answer.getQuserid())) {
                        if ("Y".equalsIgnoreCase(answer.getAiscaina())) {
                            shangBtnImg.setImageResource(R.mipmap.community_yicaina_btn);
                            // A null listener makes the finished states inert, since the same view
                            // may still carry a listener from an earlier bind.
                            shangBtnImg.setOnClickListener(null);
                        } else {
                            if ("Y".equalsIgnoreCase(answer.getIssolved())) {
                                if ("Y".equalsIgnoreCase(answer.getAdashang())) {
                                    shangBtnImg.setImageResource(R.mipmap.community_yishang_btn);
                                    shangBtnImg.setOnClickListener(null);
                                } else {
                                    shangBtnImg.setImageResource(R.mipmap.community_shang_btn);
                                    shangBtnImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            jifen();
                                        }
                                    });
                                }
                            } else {
                                if("Y".equalsIgnoreCase(answer.getUsershang())) {
                                    shangBtnImg.setImageResource(R.mipmap.community_caina_btn);
                                    shangBtnImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (ClickUtils.isFastClick()) {
                                                return;
                                            }
                                            caina(answer.getQpk(),apk);
                                        }
                                    });
                                }else{
                                    if ("Y".equalsIgnoreCase(answer.getAdashang())) {
                                        shangBtnImg.setImageResource(R.mipmap.community_yishang_btn);
                                        shangBtnImg.setOnClickListener(null);
                                    } else {
                                        shangBtnImg.setImageResource(R.mipmap.community_shang_btn);
                                        shangBtnImg.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                jifen();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } else {
                        if ("Y".equalsIgnoreCase(answer.getAdashang())) {
                            shangBtnImg.setImageResource(R.mipmap.community_yishang_btn);
                            shangBtnImg.setOnClickListener(null);
                        } else {
                            shangBtnImg.setImageResource(R.mipmap.community_shang_btn);
                            shangBtnImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    jifen();
                                }
                            });
                        }
                    }
                }else{
                    shangBtnImg.setVisibility(View.GONE);
                }
            }else{
                shangBtnImg.setVisibility(View.GONE);
            }
        }else{
            shangBtnImg.setVisibility(View.GONE);
        }
        //------------------绑定赞赏---------------
        if(answer.getShanglist()!=null && answer.getShanglist().size()!=0){
            int shangCount=answer.getShanglist().size();
            shangLayout.setVisibility(View.VISIBLE);
            shangGridView.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmptyOrNull(answer.getShangnum())){
                if(Integer.parseInt(answer.getShangnum())>5){
                    shangNumText.setText("等"+answer.getShangnum()+"人赞赏过 >");
                }else{
                    shangNumText.setText(answer.getShangnum()+"人赞赏过 >");
                }
            }
            shangNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full list with "from" set to "shang", the author id and this
                    // answer key.
                    Intent intent=new Intent(AnswerDetailActivity.this,ShangListActivity.class);
                    intent.putExtra("from","shang");
                    intent.putExtra("id",answer.getAuserid());
                    intent.putExtra("apk",apk);
                    startActivity(intent);
                }
            });
            shangAdapter = new ShangAdapter(AnswerDetailActivity.this, answer.getShanglist());
            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this,40) * shangCount, DensityUtil.dp2px(this,32));
            shangGridView.setLayoutParams(gridParams);
            shangGridView.setNumColumns(answer.getShanglist().size());
            shangGridView.setAdapter(shangAdapter);
        }else{
            shangLayout.setVisibility(View.GONE);
        }
        // Set on every bind, even when the list is empty and the layout is hidden. A tap opens the
        // profile of the shanglist entry at that position of the answer passed to this bind.
        shangGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShangInfo shangInfo=answer.getShanglist().get(position);
                Intent intents=new Intent(AnswerDetailActivity.this, NewOtherPersonCenterActivity.class);
                intents.putExtra("userid",shangInfo.getUserid());
                startActivity(intents);
            }
        });
    }

    /**
     * 举报弹窗
     */
    public Dialog reportDialog;
    /**
     * Bottom sheet of report reasons from qaSys01; nothing opens until loadReportTypes has
     * delivered a non-empty list. The reason named "其他" opens PublishReportActivity for a
     * free-text report, and any other reason is sent at once. from picks the target: "activity"
     * reports the answer by apk, and "fragment" reports cpk and replyId through jubao.
     */
    public void myDialog(final String apk,final String cpk,final String replyId,final String from) {
        final List<Reporttype> reportlist=qaSys01 != null ? qaSys01.getReportlist() : null;
        if(reportlist!=null && reportlist.size()!=0){
            List<String> stringList=new ArrayList<String>();
            for(int i=0;i<reportlist.size();i++){
                stringList.add(reportlist.get(i).getReportname());
            }
            reportDialog = new Dialog(this, R.style.time_dialog);// 创建自定义样式dialog
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题
            View dialog = View.inflate(this, R.layout.item_jubaolayout, null);
            reportDialog.setContentView(dialog);
            RecyclerView lv =  dialog.findViewById(R.id.item_dialoglv);// 获得自定义布局中的控件
            TextView cancel = (TextView) dialog.findViewById(R.id.item_dialogbtn);

            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
            lv.setLayoutManager(linearLayoutManager);

            Window window = reportDialog.getWindow();// 获得dialog的window窗口
            // 设置window属性
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);// 设置窗口的重心
                WindowManager.LayoutParams params = window.getAttributes(); // 获得窗口的属性
                // Zero decor padding together with MATCH_PARENT width lets the sheet span the full
                // width at the bottom edge.
                window.getDecorView().setPadding(0, 0, 0, 0);
                params.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置窗口宽度
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置窗口的高度
                window.setAttributes(params);// 设置窗口属性让其生效
            }
            reportDialog.show();
            final JUBAODialogAdapter madapter = new JUBAODialogAdapter(stringList, AnswerDetailActivity.this, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, @NonNull Object datas) {
                    if (reportDialog != null) {
                        // The dialog closes before the choice is acted on, so a new screen or
                        // toast appears with no sheet in front of it.
                        reportDialog.cancel(); // 取消自定义dialog
                    }
                    final Reporttype resons = reportlist.get(position);
                    if ("其他".equals(resons.getReportname())) {
                        Intent intent = new Intent(AnswerDetailActivity.this, PublishReportActivity.class);
                        intent.putExtra("reporttypepk", resons.getReportpk());
                        intent.putExtra("reporttypetitle", resons.getReportname());
                        if ("activity".equalsIgnoreCase(from)) {
                            intent.putExtra("upstep", "communitydetailactivity");
                            intent.putExtra("answerid", apk);
                        } else if ("fragment".equalsIgnoreCase(from)) {
                            intent.putExtra("upstep", "answerdetail");
                            intent.putExtra("commentid", cpk);
                            intent.putExtra("replyid", replyId);
                        }
                        startActivity(intent);
                    } else {
                        if ("activity".equalsIgnoreCase(from)) {
                            reportAnswer(resons.getReportpk(), resons.getReportname(), "");
                        } else if ("fragment".equalsIgnoreCase(from)) {
                            jubao(cpk, replyId, resons.getReportpk(), resons.getReportname(), "");
                        }
                    }
                }
            });
            lv.setAdapter(madapter);

            // Cancel only closes the sheet. The reportDialog field keeps the reference until the
            // next dialog or onDestroy.
            cancel.setOnClickListener(v -> dismissReportDialog(v));
        }
    }

    private void dismissReportDialog(android.view.View view) {
        if (reportDialog != null) {
            reportDialog.cancel(); // 取消自定义dialog
        }
    }
    /**
     * Reports the current answer ("qa-10") using the apk field rather than a parameter. Status "0"
     * shows a success toast, and any other status shows the server's msg. Request failures show
     * nothing.
     */
    public final void reportAnswer(String reporttypePk,String reporttypeTitle,String reportcontent) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("reporttypepk", reporttypePk);
            obj.put("reporttypetitle", reporttypeTitle);
            obj.put("reportcontent", reportcontent);
            obj.put("answerid", apk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qa-10", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(!StringUtils.isEmptyOrNull(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.has("status")){
                            String status = object.getString("status");
                            if ("0".equals(status)) {
                                ToastUtils.show("举报成功");
                            }else{
                                ToastUtils.show(object.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode) {

            }
        });
    }

    /**
     * Dialog built by showJifenDialog. dashang dismisses it after a successful request, and
     * onDestroy drops the reference.
     */
    public Dialog shangDialog;

    /**
     * Sends caina for this answer and question ("qar-11"). On status "0" it shows a toast, posts
     * an "answertocommunity" event of type "6" and swaps shangBtnImg to community_yicaina_btn. A
     * non-zero status or a failure shows msg when it is present.
     */
    public void caina(final String qpk, final String apk) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            obj.put("qpk", qpk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-11", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object=new JSONObject(result);
                        if(object.has("status")) {
                            String status = (String) object.get("status");
                            if("0".equalsIgnoreCase(status)){
                                ToastUtils.show("采纳成功");
                                EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "6", lastPosition, "add"));
                                shangBtnImg.setImageResource(R.mipmap.community_yicaina_btn);
                            }else {
                                if(object.has("msg"))
                                    ToastUtils.show(object.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                try {
                    if(!StringUtils.isEmptyOrNull(errorCode)) {
                        JSONObject object=new JSONObject(errorCode);
                        if(object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The dialog's submit button is disabled for the length of the request and re-enabled in both
     * callbacks, so a second tap cannot send a duplicate. On status "0" it closes the dialog,
     * posts type "5" and reloads the header so shanglist and adashang are bound again.
     */
    public void dashang(final String apk, final String jifen, final TextView button) {
        JSONObject obj=new JSONObject();
        try {
            button.setEnabled(false);
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            obj.put("apoints", jifen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-23", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    button.setEnabled(true);
                    if(!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object=new JSONObject(result);
                        if(object.has("status")) {
                            String status = (String) object.get("status");
                            if("0".equalsIgnoreCase(status)){
                                if(shangDialog!=null){
                                    shangDialog.dismiss();
                                }
                                ToastUtils.show("赞赏成功");
                                EventBus.getDefault().post(new LocalRefreshEvent("answertocommunity", "5", lastPosition, "add"));
                                getHeaderData(apk);
                            }else {
                                if(object.has("msg"))
                                    ToastUtils.show(object.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                try {
                    button.setEnabled(true);
                    if(!StringUtils.isEmptyOrNull(errorCode)) {
                        JSONObject object=new JSONObject(errorCode);
                        if(object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fetches the viewer's balance ("qar-sys01") and opens the amount dialog with it. An empty
     * "points" value opens the dialog with "0", and a response without "points" opens nothing.
     */
    public void jifen()
    {
        if (ClickUtils.isFastClick()) {
            return;
        }
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-sys01", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object=new JSONObject(result);
                        if(object.has("status")) {
                            String status = (String) object.get("status");
                            if("0".equalsIgnoreCase(status)){
                                if(object.has("points")){
                                    String jifen=object.getString("points");
                                    if(!StringUtils.isEmptyOrNull(jifen)){
                                        showJifenDialog(jifen);
                                    }else{
                                        showJifenDialog("0");
                                    }
                                }
                            }else {
                                if(object.has("msg"))
                                    ToastUtils.show(object.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                try {
                    if(!StringUtils.isEmptyOrNull(errorCode)) {
                        JSONObject object=new JSONObject(errorCode);
                        if(object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the bottom amount dialog for balance jinbi. The thresholds are the numbers printed in
     * the three tiles' count views, checked from the third tile down, so jinbi and those texts
     * must parse as integers. When the first tile is reachable, it is preselected and submit is
     * enabled; unreachable tiles only show a toast.
     */
    public void showJifenDialog(String jinbi) {
        shangDialog = new Dialog(this, R.style.time_dialog);// 创建自定义样式dialog
        shangDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题
        View view = View.inflate(this, R.layout.answer_detail_dialog, null);
        shangDialog.setContentView(view);
        TextView cancel = view.findViewById(R.id.canclebtn);
        ImageView headImg=view.findViewById(R.id.answer_header_img);
        TextView nameText = view.findViewById(R.id.answer_header_name);
        final TextView jifenText = view.findViewById(R.id.answer_header_jifen);
        final LinearLayout oneLayout = view.findViewById(R.id.one_container);
        final ImageView oneImg = view.findViewById(R.id.one_img);
        final TextView oneCount = view.findViewById(R.id.one_count);
        final TextView oneTitle = view.findViewById(R.id.one_title);
        final LinearLayout twoLayout = view.findViewById(R.id.two_container);
        final ImageView twoImg = view.findViewById(R.id.two_img);
        final TextView twoCount = view.findViewById(R.id.two_count);
        final TextView twoTitle = view.findViewById(R.id.two_title);
        final LinearLayout threeLayout = view.findViewById(R.id.threelayout);
        final ImageView threeImg = view.findViewById(R.id.src_img);
        final TextView threeCount = view.findViewById(R.id.src_count);
        final TextView threeTitle = view.findViewById(R.id.src_title);
        final TextView shangBtn=view.findViewById(R.id.answer_shang_btn);
        Window window = shangDialog.getWindow();// 获得dialog的window窗口
        // 设置window属性
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);// 设置窗口的重心
            WindowManager.LayoutParams params = window.getAttributes(); // 获得窗口的属性
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置窗口宽度
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置窗口的高度
            window.setAttributes(params);// 设置窗口属性让其生效
        }
        shangDialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shangDialog.dismiss();
            }
        });

        // The dialog shows the author's avatar at 43dp and the author's name, both taken from the
        // loaded answer, with an empty URL when no answer exists.
        String headurl=answer !=null ? answer.getAuserheadpic() : "";
        ImageLoader.loadWithPlaceholder(headurl,R.drawable.user_card_head, DensityUtil.dp2px(this,43),DensityUtil.dp2px(this,43),headImg);
        // This sets a new listener on the header's userHeadImg, not on the dialog's headImg. It
        // replaces the bindAnswer listener with one that checks answer for null.
        userHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if(answer!=null && answer.getIsopenuser()!=null && "Y".equalsIgnoreCase(answer.getIsopenuser()) && !StringUtils.isEmptyOrNull(answer.getAuserid())){
                    Intent profileIntent=new Intent();
                    profileIntent.setClass(AnswerDetailActivity.this,NewOtherPersonCenterActivity.class);
                    profileIntent.putExtra("userid",answer.getAuserid());
                    startActivity(profileIntent);
                }
            }
        });
        //创建人昵称以及昵称功能绑定
        if(answer!=null) {
            nameText.setText(answer.getAusername());
        }
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if(answer!=null && answer.getIsopenuser()!=null && "Y".equalsIgnoreCase(answer.getIsopenuser())){
                    Intent profileIntent=new Intent();
                    profileIntent.setClass(AnswerDetailActivity.this,NewOtherPersonCenterActivity.class);
                    profileIntent.putExtra("userid",answer.getAuserid());
                    startActivity(profileIntent);
                }
            }
        });
        // Every tile is reset to the unselected look and all three flags are cleared, because a
        // dialog opened earlier may have left them set.
        oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
        oneImg.setImageResource(R.mipmap.give_gold_icon01);
        oneCount.setTextColor(getResources().getColor(R.color.light_gray));
        oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
        twoLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
        twoImg.setImageResource(R.mipmap.give_gold_icon01);
        twoCount.setTextColor(getResources().getColor(R.color.light_gray));
        twoTitle.setTextColor(getResources().getColor(R.color.light_gray));
        threeLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
        threeImg.setImageResource(R.mipmap.give_gold_icon01);
        threeCount.setTextColor(getResources().getColor(R.color.light_gray));
        threeTitle.setTextColor(getResources().getColor(R.color.light_gray));
        jifenText.setText(jinbi);
        selected200=false;
        selected500=false;
        selected1000=false;

        int jinbiCount=Integer.parseInt(jinbi);
        int oneAmount=Integer.parseInt(oneCount.getText().toString());
        int twoAmount=Integer.parseInt(twoCount.getText().toString());
        // The balance reaches the third tile's amount, so all three tiles toggle and exclude each
        // other. For example, tapping the second tile clears the preselected first tile and
        // selects the second, and tapping it again clears it, leaving nothing selected.
        if (jinbiCount >= Integer.parseInt(threeCount.getText().toString())) {
            shangBtn.setEnabled(true);
            selected200=true;
            oneLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
            oneImg.setImageResource(R.drawable.sign_gold_icon);
            oneCount.setTextColor(Color.parseColor("#e73e03"));
            oneTitle.setTextColor(Color.parseColor("#e73e03"));

            oneLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected500){
                                selected500=false;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                twoImg.setImageResource(R.mipmap.give_gold_icon01);
                                twoCount.setTextColor(getResources().getColor(R.color.light_gray));
                                twoTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected1000){
                                selected1000=false;
                                threeLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                threeImg.setImageResource(R.mipmap.give_gold_icon01);
                                threeCount.setTextColor(getResources().getColor(R.color.light_gray));
                                threeTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected200){
                                selected200=false;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                oneImg.setImageResource(R.mipmap.give_gold_icon01);
                                oneCount.setTextColor(getResources().getColor(R.color.light_gray));
                                oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                selected200=true;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
                                oneImg.setImageResource(R.drawable.sign_gold_icon);
                                oneCount.setTextColor(Color.parseColor("#e73e03"));
                                oneTitle.setTextColor(Color.parseColor("#e73e03"));
                            }
                        }
                    });
            twoLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected200){
                                selected200=false;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                oneImg.setImageResource(R.mipmap.give_gold_icon01);
                                oneCount.setTextColor(getResources().getColor(R.color.light_gray));
                                oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected1000){
                                selected1000=false;
                                threeLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                threeImg.setImageResource(R.mipmap.give_gold_icon01);
                                threeCount.setTextColor(getResources().getColor(R.color.light_gray));
                                threeTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected500){
                                selected500=false;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                twoImg.setImageResource(R.mipmap.give_gold_icon01);
                                twoCount.setTextColor(getResources().getColor(R.color.light_gray));
                                twoTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                selected500=true;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
                                twoImg.setImageResource(R.drawable.sign_gold_icon);
                                twoCount.setTextColor(Color.parseColor("#e73e03"));
                                twoTitle.setTextColor(Color.parseColor("#e73e03"));
                            }
                        }
                    });
            threeLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected200){
                                selected200=false;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                oneImg.setImageResource(R.mipmap.give_gold_icon01);
                                oneCount.setTextColor(getResources().getColor(R.color.light_gray));
                                oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected500){
                                selected500=false;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                twoImg.setImageResource(R.mipmap.give_gold_icon01);
                                twoCount.setTextColor(getResources().getColor(R.color.light_gray));
                                twoTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected1000){
                                selected1000=false;
                                threeLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                threeImg.setImageResource(R.mipmap.give_gold_icon01);
                                threeCount.setTextColor(getResources().getColor(R.color.light_gray));
                                threeTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                selected1000=true;
                                threeLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
                                threeImg.setImageResource(R.drawable.sign_gold_icon);
                                threeCount.setTextColor(Color.parseColor("#e73e03"));
                                threeTitle.setTextColor(Color.parseColor("#e73e03"));
                            }
                        }
                    });
        } else if (jinbiCount >= twoAmount) {
            shangBtn.setEnabled(true);
            selected200=true;
            oneLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
            oneImg.setImageResource(R.drawable.sign_gold_icon);
            oneCount.setTextColor(Color.parseColor("#e73e03"));
            oneTitle.setTextColor(Color.parseColor("#e73e03"));

            oneLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected500){
                                selected500=false;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                twoImg.setImageResource(R.mipmap.give_gold_icon01);
                                twoCount.setTextColor(getResources().getColor(R.color.light_gray));
                                twoTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected200){
                                selected200=false;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                oneImg.setImageResource(R.mipmap.give_gold_icon01);
                                oneCount.setTextColor(getResources().getColor(R.color.light_gray));
                                oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                selected200=true;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
                                oneImg.setImageResource(R.drawable.sign_gold_icon);
                                oneCount.setTextColor(Color.parseColor("#e73e03"));
                                oneTitle.setTextColor(Color.parseColor("#e73e03"));
                            }
                        }
                    });
            twoLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected200){
                                selected200=false;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                oneImg.setImageResource(R.mipmap.give_gold_icon01);
                                oneCount.setTextColor(getResources().getColor(R.color.light_gray));
                                oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }
                            if(selected500){
                                selected500=false;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                twoImg.setImageResource(R.mipmap.give_gold_icon01);
                                twoCount.setTextColor(getResources().getColor(R.color.light_gray));
                                twoTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                selected500=true;
                                twoLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
                                twoImg.setImageResource(R.drawable.sign_gold_icon);
                                twoCount.setTextColor(Color.parseColor("#e73e03"));
                                twoTitle.setTextColor(Color.parseColor("#e73e03"));
                            }
                        }
                    });
            threeLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.show("您的金币不足哦");
                        }
                    });
        } else if (jinbiCount >= oneAmount) {
            shangBtn.setEnabled(true);
            selected200=true;
            oneLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
            oneImg.setImageResource(R.drawable.sign_gold_icon);
            oneCount.setTextColor(Color.parseColor("#e73e03"));
            oneTitle.setTextColor(Color.parseColor("#e73e03"));

            oneLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selected200){
                                selected200=false;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_noselect_jifen);
                                oneImg.setImageResource(R.mipmap.give_gold_icon01);
                                oneCount.setTextColor(getResources().getColor(R.color.light_gray));
                                oneTitle.setTextColor(getResources().getColor(R.color.light_gray));
                            }else{
                                selected200=true;
                                oneLayout.setBackgroundResource(R.drawable.community_ask_select_jifen);
                                oneImg.setImageResource(R.drawable.sign_gold_icon);
                                oneCount.setTextColor(Color.parseColor("#e73e03"));
                                oneTitle.setTextColor(Color.parseColor("#e73e03"));
                            }

                        }
                    });
            twoLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.show("您的金币不足哦");
                        }
                    });
            threeLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.show("您的金币分不足哦");
                        }
                    });
        } else {
            // The balance is below the first tile's amount. Submit is disabled, every tile shows a
            // toast, and no flag is set.
            shangBtn.setEnabled(false);
            oneLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.show("您的金币不足哦");
                        }
                    });
            twoLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.show("您的金币不足哦");
                        }
                    });
            threeLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.show("您的金币不足哦");
                        }
                    });
        }

        // The first set flag decides the amount: the first tile sends "200", the second "500" and
        // the third "1000". With no tile selected, nothing is sent.
        shangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String jifen="0";
                if (selected200) {
                    jifen = "200";
                } else if (selected500) {
                    jifen = "500";
                } else if (selected1000) {
                    jifen = "1000";
                }
                if(!"0".equalsIgnoreCase(jifen)) {
                    dashang(apk, jifen,shangBtn);
                }
            }
        });
    }
    /**
     * Sends a new comment on the answer ("qar-13"). The response goes to an
     * AnswerDetailCommentCallback built with this activity and apk.
     */
    public void pinglun(String apk,String content) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            obj.put("mcontent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-13", this, obj.toString(), new AnswerDetailCommentCallback(this,apk));
    }
    /**
     * Sends a reply to comment cpk addressed to replyUserid ("qar-14"). On status "0" it clears
     * the input and puts a locally built ReplyInfo first in that comment's reply list, using the
     * returned replyid when present. Once the list holds more than 3 entries, the more-replies
     * flag becomes "Y".
     */
    public void huifu(String cpk,final String content, String replyUserid, String replyptName,int groupposition,int childposition) {
        JSONObject obj=new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("cpk", cpk);
            obj.put("rcontent", content);
            obj.put("reuserid", replyUserid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-14", this, obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object=new JSONObject(result);
                        if(object.has("status")) {
                            String status = (String) object.get("status");
                            if("0".equalsIgnoreCase(status)){
                                ToastUtils.show("回复成功");
                                replyEdit.setText("");
                                ReplyInfo replyInfo=new ReplyInfo();
                                if(object.has("replyid")){
                                    replyInfo.setReplyid((String)object.get("replyid"));
                                }
                                replyInfo.setRuserid(getUserid());
                                replyInfo.setRusername(loginUsername);
                                replyInfo.setRpeopleid(replyUserid);
                                replyInfo.setRpeoplename(replyptName);
                                replyInfo.setRcontent(content);

                                // groupposition is the adapter index captured in huifuBack and
                                // must still point to the same comment when the response arrives.
                                ArrayList<CommentInfo> list = adapter.getComments();
                                List<ReplyInfo> rlist = list.get(groupposition).getRlist();
                                // A comment whose rlist is null gets no local insert and no
                                // redraw. The reply appears only after the next reload.
                                if (rlist != null ) {
                                    rlist.add(0,replyInfo);
                                    if (rlist.size() > 3) {
                                        list.get(groupposition).setCismorereply("Y");
                                    }
                                    adapter.setComments(list);
                                }
                            }else {
                                if(object.has("msg"))
                                    ToastUtils.show(object.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                try {
                    if(!StringUtils.isEmptyOrNull(errorCode)) {
                        JSONObject object=new JSONObject(errorCode);
                        if(object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Back first closes an open input bar and consumes the key. Only a later press reaches normal
     * back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //返回键先收起回复输入框
            if(replyLayout.getVisibility()==View.VISIBLE){
                replyLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }
    @Override
    public void onDestroy() {
        // The web view is destroyed and released before super.onDestroy. The EventBus registration
        // from onCreate is removed so no event reaches a destroyed screen, a pending
        // refreshRunnable is dropped, and the popup and dialog references are cleared.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        swipeRefresh.removeCallbacks(refreshRunnable);
        sortPopup = null;
        shareDialog=null;
        reportDialog=null;
        shangDialog=null;
    }
    /*---------------------------------------------------------------------------------------------数据获取---------------------------------------------------------
    */
    public void getComment(int page, String orderby2, String apk) {
        // While a first-page load is marked running, every new request is dropped, including
        // refreshes and sort changes. Page 0 sets the flag and posts refreshRunnable; later pages
        // clear it and stop the spinner. The body takes "pagenum" from the pageNum field, while
        // the callback receives the page argument.
        if(loadingComments){
            return;
        }
        if(page==0){
            loadingComments=true;
            swipeRefresh.post(refreshRunnable);
        }else{
            loadingComments=false;
            swipeRefresh.setRefreshing(false);
        }
        // Any load-more indicator is closed at once, before the response arrives.
        recyclerView.loadMoreComplete();
        try {
            JSONObject obj=new JSONObject();
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            obj.put("pagenum", pageNum);
            obj.put("orderby", orderby2);
            if(!StringUtils.isEmptyOrNull(commentId)) {
                obj.put("commentid", commentId);
            }
            // Exceptions from building the body or posting it are only logged, and loadingComments
            // then stays as set above.
            ServerApi.postSignedCommand("qar-08", this, obj.toString(), new AnswerDetailListCallback(this,page,apk));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取顶部数据
     */
    public void getHeaderData(String apk) {
        // Loads the answer ("qar-26") and replaces the answer field with the parsed result even
        // when its status is not "0". Status "0" shows the header and binds it; any other status
        // shows msg. Loading is hidden on every success response, even an empty one, and a request
        // failure shows the error layout.
        try {
            JSONObject obj=new JSONObject();
            obj.put("userid", getUserid());
            obj.put("apk", apk);
            ServerApi.postSignedCommand("qar-26", this, obj.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    //			在绑定数据前隐藏loading
                    cancelLoading();
                    if(!StringUtils.isEmptyOrNull(result)){
                        answer= JsonParser.fromJson(result,Answer.class);
                        if(answer !=null){
                            if("0".equalsIgnoreCase(answer.getStatus())){
                                header.setVisibility(View.VISIBLE);
                                bindAnswer(answer);
                            }else{
                                ToastUtils.show(answer.getMsg());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errorCode) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelLoading() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    public void createLoading() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Sets the viewer's concern for careuserid ("qar-17"). On status "0" it updates answer's flag
     * and the header button label, and a failure shows the server's msg.
     */
    public void guanzhu(final String careuserid, final String isConcern) {
        JSONObject object=new JSONObject();
        try {
            object.put("userid", getUserid());
            object.put("careuserid",careuserid);
            object.put("isattention",isConcern);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-17", this, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object=new JSONObject(result);
                        if(object.has("status")) {
                            String status = (String) object.get("status");
                            if("0".equalsIgnoreCase(status)){
                                if("Y".equalsIgnoreCase(isConcern)) {
                                    if(answer != null){
                                        answer.setIsattentionuser("Y");
                                    }
                                    concernButton.setText("已关注");
                                    ToastUtils.show("关注成功");
                                }else{
                                    if(answer != null){
                                        answer.setIsattentionuser("N");
                                    }
                                    concernButton.setText("关注 ta");
                                    ToastUtils.show("已取消关注");
                                }
                            }else {
                                if(object.has("msg"))
                                    ToastUtils.show(object.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                try {
                    if(!StringUtils.isEmptyOrNull(errorCode)) {
                        JSONObject object=new JSONObject(errorCode);
                        if(object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports a comment or a reply ("qar-32") with the chosen reason and optional text. It shows a
     * success toast on status "0" and otherwise shows the server's msg.
     */
    public void jubao(String commentid,String replyid,String reporttypePk,String reporttypeTitle,String reportcontent) {
        JSONObject object=new JSONObject();
        try {
            object.put("userid", getUserid());
            object.put("commentid",commentid);
            object.put("replyid", replyid);
            object.put("reporttypepk", reporttypePk);
            object.put("reporttypetitle", reporttypeTitle);
            object.put("reportcontent", reportcontent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedCommand("qar-32", this, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if(!StringUtils.isEmptyOrNull(result)) {
                        JSONObject object=new JSONObject(result);
                        if(object.has("status")) {
                            String status = (String) object.get("status");
                            if("0".equalsIgnoreCase(status)){
                                ToastUtils.show("举报成功");
                            }else {
                                if(object.has("msg"))
                                    ToastUtils.show(object.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                try {
                    if(!StringUtils.isEmptyOrNull(errorCode)) {
                        JSONObject object=new JSONObject(errorCode);
                        if(object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drop-down with two sort choices. Each one sets orderBy, goes back to page 0 and reloads
     * comments. Because of the guard in getComment, it has no effect while a first-page load is
     * still running.
     */
    public class SortPopupWindow extends PopupWindow {
        public View contentView;
        /**
         * Inflates the two-option layout. If no inflater is available, it returns early and leaves
         * the popup without content.
         */
        public SortPopupWindow() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null)
                return;

            contentView = inflater.inflate(R.layout.item_answerdetail_pop, null);

            AnswerDetailActivity.this.getWindowManager().getDefaultDisplay().getHeight();
            AnswerDetailActivity.this.getWindowManager().getDefaultDisplay().getWidth();

            // 设置弹出窗体的View
            this.setContentView(contentView);
            // 设置弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);
            //点击外面的控件也可以使得PopUpWindow dimiss
            this.setOutsideTouchable(true);
            // 刷新状态
            this.update();
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // The transparent background and outside touch let a tap outside close the popup.
            this.setAnimationStyle(R.style.AnimationPreview);

            contentView.findViewById(R.id.redupaixu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label changes before the request. Hot ordering sends orderby "1" from
                    // page 0, and the header is not reloaded.
                    sortText.setText("按热度排序");
                    dismiss();
                    orderBy="1";
                    pageNum=0;
                    getComment(pageNum,orderBy,apk);
                }
            });

            contentView.findViewById(R.id.shijianpaixu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Time ordering sends orderby "0" from page 0. As with the other option, the
                    // label changes even if getComment drops the request.
                    sortText.setText("按时间排序");
                    dismiss();
                    orderBy="0";
                    pageNum=0;
                    getComment(pageNum,orderBy,apk);
                }
            });
        }
    }
}
