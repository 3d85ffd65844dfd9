/*
 * Shows one comment with its replies, and lets the signed-in user like it, reply to it or to a
 * reply, and delete their own replies or report other people's. onCreate runs initParam to read
 * the intent extras and bind views, then initUI to wire the listeners and start getDetail. On
 * success, getDetail fills the header and hands detail.currentcomments to MyAdapter. Replies share
 * one piece of state: pinglun records the reply target in pendingComment and opens the input
 * overlay, the send click adds the trimmed text, and sendComment posts it and reloads. Tapping a
 * reply row opens a bottom dialog offering reply plus delete or report.
 */
package com.dalronia.carrytreasure.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.LayoutManager.MyLinearLayoutManager;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.CommentBean;
import com.dalronia.carrytreasure.bean.News_detail_param;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.ImageLoader;
import unnamed.DataCallback;
import unnamed.KeyboardUtils;
import unnamed.ToastUtils;

/**
 * One onClick serves every header, overlay and send view. Each branch tests the id of the clicked
 * view.
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener{
    public RelativeLayout backLayout;
    public CircleImageView headImage;
    /**
     * wordCountText shows how many of the 100 allowed characters remain. bottomCountText shows the
     * reply total.
     */
    public TextView nameText,compNameText,timeText,zanCountText,zanIcon,commentIcon,commentText,wordCountText,sendButton,bottomCountText;
    public RecyclerView commentsRecycler;
    /**
     * inputLayout is the overlay that holds the reply box. It is visible only while a reply is
     * being written.
     */
    public RelativeLayout zanLayout,loadingLayout,retryLayout,inputLayout,inputCommentLayout,itemMainLayout;
    public EditText commentInput;
    public MyLinearLayoutManager layoutManager;
    public MyAdapter adapter;
    /**
     * These start as intent extras. commentId and tagetUrl are overwritten only when the server
     * returns a non-empty value for them.
     */
    public String userId,infoId,commentId,tagetUrl;
    /**
     * Mirrors the server's iszan flag. It is also set to true locally when the like button is
     * tapped, so a second tap sends nothing until a reload resets it.
     */
    public boolean liked=false;
    /**
     * Reply target written by pinglun and comment text written by the send click. sendComment
     * reads all four fields.
     */
    public CommentBean pendingComment;
    /**
     * Stays null until the first getDetail call that returns a non-empty result.
     */
    public News_detail_param.Commentlist detail;
    /**
     * 当前登录用户id
     */
    public String currentUserId;
    /**
     * 控件
     */
    public SwipeRefreshLayout refreshLayout;
    public XRecyclerView commentsListView;
    /**
     * 来源
     */
    public String from;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentdetail);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        commentsListView=(XRecyclerView) findViewById(R.id.recyclerview);
        currentUserId=getUserid();
        // No other call in this class changes the result, so the caller receives RESULT_OK however
        // this screen is closed.
        setResult(RESULT_OK);
        from=getIntent().getStringExtra("from");
        initParam();
        initUI();
        //有来源时直接打开回复输入框
        if(!StringUtils.isEmptyOrNull(from)){
            // Runs after initParam and initUI because it needs commentId, commentInput and
            // inputLayout. getDetail has not answered yet, so commentId is still the value from
            // the intent.
            pinglun("回复"+getIntent().getStringExtra("reusername")+":",getIntent().getStringExtra("reuserid"),getIntent().getStringExtra("reusername"),commentId);
        }
    }

    /**
     * Reads the extras and binds the views. The TextWatcher can refer to wordCountText before that
     * field is assigned below, because afterTextChanged fires only on a later edit, such as the
     * setText("") in openInput.
     */
    public final void initParam() {
        Intent intent=getIntent();
        tagetUrl="";
        userId=intent.getStringExtra("userid");
        infoId=intent.getStringExtra("inforid");
        commentId=intent.getStringExtra("commentid");
        headImage=(CircleImageView) findViewById(R.id.iv_headImage);
        nameText=(TextView) findViewById(R.id.username);
        compNameText=(TextView) findViewById(R.id.comp_name);
        timeText=(TextView) findViewById(R.id.comment_time);
        zanLayout=(RelativeLayout) findViewById(R.id.btn_zan);
        zanCountText=(TextView)findViewById(R.id.zan_count);
        zanIcon =(TextView)findViewById(R.id.icon_zan);
        commentIcon=(TextView) findViewById(R.id.comment_icon);
        commentText=(TextView) findViewById(R.id.comment);
        commentsRecycler=(RecyclerView) findViewById(R.id.recycler_comments_list);
        loadingLayout=(RelativeLayout) findViewById(R.id.layout_loading);
        retryLayout=(RelativeLayout) findViewById(R.id.btn_retry);
        inputLayout=(RelativeLayout) findViewById(R.id.input_comment_layout);
        inputCommentLayout=(RelativeLayout) findViewById(R.id.input_comment_white);
        commentInput = (EditText) findViewById(R.id.et_news_comment);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is 100 minus the current length. For example, 40 characters show
                // 60 in light_gray, 100 characters show 0 in gray, and 103 characters show -3 in
                // lite_red.
                int count=100-commentInput.getText().length();
                wordCountText.setText(count+"");
                if(commentInput.getText().length()>100){
                    wordCountText.setTextColor(getResources().getColorStateList(R.color.lite_red));
                }else{
                    wordCountText.setTextColor(getResources().getColorStateList(R.color.light_gray));
                }
            }
        });
        wordCountText=(TextView) findViewById(R.id.word_count);
        sendButton=(TextView) findViewById(R.id.send);
        backLayout=(RelativeLayout) findViewById(R.id.back);
        itemMainLayout=(RelativeLayout) findViewById(R.id.item_main);
        bottomCountText=(TextView) findViewById(R.id.bottom_count);
        layoutManager=new MyLinearLayoutManager(this,RecyclerView.VERTICAL,true);
        adapter=new MyAdapter(this);
        // Gives the send branch a non-null object to write into even before pinglun has run.
        pendingComment = new CommentBean();
    }
    /**
     * Attaches the layout manager and adapter and registers every listener. It then starts the
     * first load, which relies on loadingLayout and retryLayout already being bound by initParam.
     */
    public final void initUI() {
        commentsRecycler.setLayoutManager(layoutManager);
        commentsRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A new dialog is built on each tap. Its content is set after show(), which
                // replaces the default alert layout with recomment_dialog.
                final View dialogView= LayoutInflater.from(CommentDetailActivity.this).inflate(R.layout.recomment_dialog,null);
                final Dialog dialog=new AlertDialog.Builder(CommentDetailActivity.this).create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(dialogView);
                //获取Dialog所在的窗体
                Window dialogWindow=dialog.getWindow();
                if(dialogWindow!=null) {
                    //设置Dialog的背景消失
                    dialogWindow.setBackgroundDrawable(null);
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    //获得窗体的属性
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width=WindowManager.LayoutParams.MATCH_PARENT;
                    lp.gravity=Gravity.BOTTOM;
                    //将属性设置给窗体
                    dialogWindow.setAttributes(lp);
                }
                //初始化dialog的内容
                TextView btnCancel= (TextView) dialogView.findViewById(R.id.btn_cacel);
                btnCancel.setOnClickListener(splViews->{
                    dialog.cancel();
                });
                LinearLayout btnPinglun=(LinearLayout) dialogView.findViewById(R.id.btn_pinglun);
                LinearLayout btnJubao=(LinearLayout) dialogView.findViewById(R.id.btn_jubao);
                ImageView ivJubao=(ImageView) dialogView.findViewById(R.id.iv_jubao);
                TextView tvJubao=(TextView) dialogView.findViewById(R.id.tv_jubao);
                // Reads the adapter's live list at tap time. position is the index captured when
                // the row was bound.
                List<News_detail_param.CurrentCommentsList> list=adapter.getData();
                // A reply whose userid equals the cached login id gets a delete action. Any other
                // reply gets a report action instead.
                if(list.get(position).userid.equals(AppCacheStore.getUserId())) {
                    ivJubao.setImageResource(R.drawable.news_comment_click_delete);
                    tvJubao.setText("删除");
                    btnJubao.setOnClickListener(splViews->{
                        // Deleting as a reply sends the id under comreid. Passing the index lets
                        // the success callback drop the row locally instead of reloading.
                        deleteComment(list.get(position).comreid, "",true, position);
                        dialog.cancel();
                    });
                }else{
                    ivJubao.setImageResource(R.drawable.news_comment_click_report);
                    tvJubao.setText("举报");
                    btnJubao.setOnClickListener(splViews->{
                        // Passes the reply's comreid and text. The reuserid argument is an empty
                        // string.
                        reportComment(list.get(position).comreid, "",list.get(position).comment);
                        dialog.cancel();
                    });
                }
                btnPinglun.setOnClickListener(splViews->{
                    dialog.cancel();
                    // Replying to a reply puts the author's name in the hint, targets that author,
                    // and uses that reply's commentid.
                    pinglun("回复"+list.get(position).username+":",list.get(position).userid,list.get(position).username,list.get(position).commentid);
                });
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        //设置点击事件
        headImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        // These views have click listeners but no branch in onClick. Being clickable, they consume
        // taps, so a tap inside the input area does not reach the overlay's close branch.
        inputCommentLayout.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        wordCountText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        itemMainLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        getDetail();
    }
    /**
     * The fast-click guard drops the whole tap before any branch runs. The branches are separate
     * ifs, but no id is tested in more than one of them.
     */
    @Override
    public void onClick(View v) {
        /**
         * 防止快速点击
         */
        if(ClickUtils.isFastClick()){
            return;
        }
        if(v.getId()==R.id.btn_retry){
            getDetail();
        }
        if(v.getId()==R.id.back){
            finish();
        }
        // Tapping the dimmed overlay around the input hides it and dismisses the keyboard.
        if(v.getId()==R.id.input_comment_layout){
            inputLayout.setVisibility(View.GONE);
            closeInput(commentInput);
        }
        if (v.getId() == R.id.iv_headImage && detail != null) {
            Intent intent=new Intent();
            intent.setClass(this, NewOtherPersonCenterActivity.class);
            // detail is only set once getDetail succeeds. A tap before that is ignored.
            intent.putExtra(IntentKeys.USER_ID,detail.userid);
            startActivity(intent);
        }
        if (v.getId() == R.id.username && detail != null) {
            Intent intent=new Intent();
            intent.setClass(this, NewOtherPersonCenterActivity.class);
            intent.putExtra(IntentKeys.USER_ID,detail.userid);
            startActivity(intent);
        }
        // Comments on the main comment itself: empty hint, empty reply target, and the current
        // commentId.
        if (v.getId() == R.id.comment||v.getId() == R.id.comment_icon) {//评论
            pinglun("","","",commentId);
        }
        if (v.getId() == R.id.btn_zan) {//点赞
            // Only an empty userId sends the user to TransitionActivity instead of liking.
            if("".equals(userId)){
                Intent intent=new Intent();
                intent.setClass(this, TransitionActivity.class);
                startActivity(intent);
            }else {
                // Updates the screen before the server answers. An empty count becomes "1", and
                // "5" becomes "6". Once liked, further taps do nothing.
                if (!liked) {
                    liked = true;
                    dianzan(true, true, commentId);
                    String countStr =zanCountText.getText().toString();
                    int count = 1;
                    String out = "";
                    if (!StringUtils.isEmptyOrNull(countStr))
                        out += (Integer.parseInt(countStr) + 1);
                    else
                        out += count;
                    zanCountText.setText(out);
                    zanIcon.setBackgroundResource(R.drawable.news_yizan);
                }
            }
        }
        if (v.getId() == R.id.send) {
            // The text is stored before validation, but sendComment runs only when the trimmed
            // text has 1 to 100 characters. For example, "  ab  " is stored and sent as "ab".
            pendingComment.comment=commentInput.getText().toString().trim();
            if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                ToastUtils.show("评论内容不能为空");
            } else if (commentInput.getText().toString().trim().length() >100) {
                ToastUtils.show("评论最多可输入100字");
            } else {
                // sendComment is asynchronous, so the getDetail below starts before the post
                // returns. The post's success callback reloads again.
                sendComment();
                closeInput(commentInput);
                inputLayout.setVisibility(View.GONE);
                getDetail();
            }
        }
    }
    /**
     * 加载评论详情
     */
    public void getDetail() {
        createLoading();
        try {
            JSONObject reqjson1=new JSONObject();
            reqjson1.put("userid",userId);
            reqjson1.put("inforid",infoId);
            reqjson1.put("commentid",commentId);
            ServerApi.postSignedOption("READS-02-2",  this, reqjson1.toString(), new DataCallback() {
                @Override
                public void onSuccess(String result) {
                    cancelLoading();
                    if(!StringUtils.isEmptyOrNull(result)){
                        // Replaces detail wholesale. Only non-empty tageturl and commentid values
                        // overwrite the current fields, so missing fields keep their earlier
                        // values.
                        detail= JsonParser.fromJson(result, News_detail_param.Commentlist.class);
                        //加载资料
                        ImageLoader.loadImage(detail.headpic,R.drawable.user_card_head,headImage);
                        if(!TextUtils.isEmpty(detail.tageturl))
                            tagetUrl=detail.tageturl;
                        if(!TextUtils.isEmpty(detail.commentid))
                            commentId=detail.commentid;
                        // Resynchronises the like state with the server: "Y" means liked, any
                        // other value means not liked.
                        if("Y".equals(detail.iszan)){
                            liked=true;
                            zanIcon.setBackgroundResource(R.drawable.news_yizan);
                        }else{
                            liked=false;
                            zanIcon.setBackgroundResource(R.drawable.news_zan);
                        }
                        //加载点赞
                        if(!StringUtils.isEmptyOrNull(detail.zannum)){
                            if(Integer.valueOf(detail.zannum)<=99)
                                zanCountText.setText(detail.zannum);
                            else
                                zanCountText.setText("99+");
                        }
                        // The total is the size of the reply list, so three replies show "共3条回复".
                        bottomCountText.setText("共"+detail.currentcomments.size()+"条回复");
                        nameText.setText(detail.username);
                        compNameText.setText(detail.compname);
                        // The time view actually shows ipProvince, and is blanked when that value
                        // is missing.
                        if (StringUtils.isEmptyOrNull(detail.ipProvince)) {
                            timeText.setText("");
                        } else
                            timeText.setText(detail.ipProvince);
                        zanCountText.setText(detail.zannum);
                        commentText.setText(detail.comment);
                        // The adapter keeps this same list object, so removeItem also shrinks
                        // detail.currentcomments.
                        adapter.setData(detail.currentcomments);
                    }
                }
                @Override
                public void onFailure(String code) {
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * 评论
     */
    public void sendComment() {
        try {
            JSONObject reqjson=new JSONObject();
            reqjson.put("inforid",infoId);
            reqjson.put("userid",getSharedPreferences("GetDevice",MODE_PRIVATE).getString("userid",""));
            reqjson.put("comment",pendingComment.comment);
            reqjson.put("reuserid",pendingComment.reuserid);
            reqjson.put("reusername",pendingComment.reusername);
            reqjson.put("commentid",pendingComment.commentid);
            ServerApi.postSignedOption("READS-08",  this, reqjson.toString(), new DataCallback() {
                @Override
                public void onSuccess(String result) {
                    getDetail();
                    ToastUtils.show("评论成功");
                }
                @Override
                public void onFailure(String code) {
                    ToastUtils.show("评论失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 点赞
     */
    public void dianzan(final boolean iszan, boolean clean, final String commentid) {
        Intent intent = new Intent();
        if ("".equals(userId)) {
            intent.setClass(this, TransitionActivity.class);
            startActivity(intent);
        } else {
            try {
                JSONObject reqjson = new JSONObject();
                if (clean) {
                    reqjson.put("userid", userId);
                    reqjson.put("commentid", commentid);
                    if(iszan)
                        reqjson.put("option", "0");
                    ServerApi.postSignedOption("READS-07",  this, reqjson.toString(), new DataCallback() {
                        @Override
                        public void onSuccess(String result) {
                        }
                        @Override
                        public void onFailure(String code) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 举报
     */
    public void reportComment(String commentid, String reuserid,String comment) {
        try {
            JSONObject reqjson=new JSONObject();
            reqjson.put("inforid",infoId);
            reqjson.put("userid",userId);
            reqjson.put("commentid",commentid);
            reqjson.put("comreid",reuserid);
            reqjson.put("comment",comment);
            ServerApi.postSignedOption("READS-10",  this, reqjson.toString(), new DataCallback() {
                @Override
                public void onSuccess(String result) {
                    ToastUtils.show("举报成功");
                }
                @Override
                public void onFailure(String code) {
                    ToastUtils.show("举报失败");
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * 删除评论
     */
    public void deleteComment(String comreid,String commentid,Boolean isRecomment,int index) {
        try {
            JSONObject reqjson=new JSONObject();

            if(isRecomment){
                reqjson.put("comreid",comreid);
                reqjson.put("commentid","");
            }else{
                reqjson.put("commentid",comreid);
                reqjson.put("comreid","");
            }
            reqjson.put("inforid",infoId);
            reqjson.put("userid",userId);
            reqjson.put("comment",commentid);
            ServerApi.postSignedOption("READS-09",  this, reqjson.toString(), new DataCallback() {
                @Override
                public void onSuccess(String result) {
                    adapter.removeItem(index);
                    ToastUtils.show("删除成功");
                }
                @Override
                public void onFailure(String code) {
                    ToastUtils.show("删除失败");
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * 评论
     */
    public void pinglun(String hintName,String reuserid,String reusername,String commentid){
        Intent intent=new Intent();
        if(TextUtils.isEmpty(userId)){
            intent.setClass(this, TransitionActivity.class);
            startActivity(intent);
        }else{
            pendingComment=new CommentBean();
            pendingComment.reuserid=reuserid;
            pendingComment.reusername=reusername;
            pendingComment.commentid=commentid;
            commentInput.setHint(hintName);
            commentInput.setFocusable(true);
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            inputLayout.setVisibility(View.VISIBLE);
            openInput(commentInput);
        }

    }
    /**
     * The EditText argument is not used. The keyboard is hidden for the whole activity.
     */
    public void closeInput(EditText v){
        KeyboardUtils.hideKeyboard(this);
    }
    public void openInput(final EditText v){
        // Clearing the text also fires the TextWatcher, which resets the counter to 100. The
        // keyboard request is posted 50 ms later, after the visibility change just made by
        // pinglun.
        v.setText("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(v);
            }
        }, 50);
    }

    /**
     * 显示loading，隐藏刷新
     */
    public void  createLoading(){
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
    /**
     * 取消loading
     */
    public void cancelLoading(){
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }
    /**
     * Lets a plain OnClickListener act as a text span. The span is drawn in revert_name with no
     * underline.
     */
    public class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener listener;
        public ClickableLinkSpan(View.OnClickListener l) {
            super();
            listener = l;
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(CommentDetailActivity.this.getResources().getColor(R.color.revert_name));
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(@NonNull View widget) {
            listener.onClick(widget);
        }
    }
    /**
     * Holds the reply list for the RecyclerView. Every row is a CommentViewHolder, whatever the
     * viewType.
     */
    public class MyAdapter extends BaseRecyclerAdapter{
        public class FooterViewHolder extends RecyclerView.ViewHolder{
            public RelativeLayout footerView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footerView=(RelativeLayout)itemView.findViewById(R.id.footer_view);
            }
        }
        public class CommentViewHolder extends RecyclerView.ViewHolder{
            public TextView replyText;
            public TextView userNameText;
            public TextView ipText;
            public CommentViewHolder(View itemView) {
                super(itemView);
                replyText=(TextView) itemView.findViewById(R.id.recomment);
                userNameText=(TextView) itemView.findViewById(R.id.recomments_username);
                ipText=(TextView) itemView.findViewById(R.id.tv_ip);
            }
        }
        public static final int TYPE_ITEM = 0;  //普通Item View
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_HEADER = 2;
        public Context context;
        public BaseRecyclerAdapter.OnItemClickListener itemClickListener;
        public List<News_detail_param.CurrentCommentsList> items = null;
        public MyAdapter(Context context){
            this.context=context;
        }
        /**
         * Stores the caller's list itself, not a copy, and redraws every row.
         */
        public void setData(List<News_detail_param.CurrentCommentsList> list) {
            this.items=list;
            this.notifyDataSetChanged();
        }
        /**
         * Removes the row by index, then redraws everything so each remaining row is rebound with
         * its new position.
         */
        public void removeItem(int position){
            items.remove(position);
            this.notifyDataSetChanged();
        }
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(context).inflate(R.layout.item_news_revert,null);
            RecyclerView.ViewHolder vh;
            // Inflating with a null parent leaves the view without layout params, so full width
            // and wrapped height are set here.
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new CommentViewHolder(v);
            return vh;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A reply to someone is rendered as "user回复reuser:comment" with two clickable names.
            // Otherwise it is rendered as "user:comment" with one clickable name.
            final News_detail_param.CurrentCommentsList commentsList=items.get(position);
            if(commentsList.reusername!=null&!TextUtils.isEmpty(commentsList.reusername)) {
                String  currentStr = commentsList.username + "回复" + commentsList.reusername + ":" + commentsList.comment;
                SpannableString spannableString = new SpannableString(currentStr);
                // nameLast is the length of the author name, so userSpan covers exactly that name.
                int nameLast = String.valueOf(commentsList.username).length();
                // Each span opens NewOtherPersonCenterActivity for the name it covers. The lambdas
                // capture this row's item, not the position.
                View.OnClickListener userClick = splView -> {
                    Intent intent = new Intent();
                    intent.setClass(CommentDetailActivity.this, NewOtherPersonCenterActivity.class);
                    intent.putExtra(IntentKeys.USER_ID,commentsList.userid);
                    CommentDetailActivity.this.startActivity(intent);
                };
                View.OnClickListener replyUserClick = splView -> {
                    Intent intent = new Intent();
                    intent.setClass(CommentDetailActivity.this, NewOtherPersonCenterActivity.class);
                    intent.putExtra(IntentKeys.USER_ID,commentsList.reuserid);
                    CommentDetailActivity.this.startActivity(intent);
                };
                ClickableLinkSpan userSpan = new ClickableLinkSpan(userClick);
                spannableString.setSpan(userSpan,
                        0, nameLast, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int replyNameLast = nameLast + 2;
                // replyUserSpan runs from just after "回复" over the length of the reply name. For example,
                // with "A回复B:hi", nameLast is 1, replyNameLast is 3 and replyNameFirst is 4, so "A"
                // and "B" each become clickable.
                int replyNameFirst = replyNameLast + commentsList.reusername.length();
                ClickableLinkSpan replyUserSpan = new ClickableLinkSpan(replyUserClick);
                spannableString.setSpan(replyUserSpan,
                        replyNameLast, replyNameFirst, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((CommentViewHolder)holder).replyText.setText(spannableString);
                ((CommentViewHolder)holder).replyText.setMovementMethod(LinkMovementMethod.getInstance());//不设置不能点击
            }else{
                String  currentStr = commentsList.username +":" + commentsList.comment;
                SpannableString spannableString = new SpannableString(currentStr);
                int nameLast = String.valueOf(commentsList.username).length();
                View.OnClickListener userClick = splView -> {
                    Intent intent = new Intent();
                    intent.setClass(CommentDetailActivity.this, NewOtherPersonCenterActivity.class);
                    intent.putExtra(IntentKeys.USER_ID,commentsList.userid);
                    CommentDetailActivity.this.startActivity(intent);
                };
                ClickableLinkSpan userSpan = new ClickableLinkSpan(userClick);
                spannableString.setSpan(userSpan,
                        0, nameLast, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((CommentViewHolder)holder).replyText.setText(spannableString);
                ((CommentViewHolder)holder).replyText.setMovementMethod(LinkMovementMethod.getInstance());//不设置不能点击
            }
            // Both branches set visibility because a recycled holder may still carry the state of
            // the row it showed before.
            if(StringUtils.isEmptyOrNull(commentsList.ipProvince)){
                ((CommentViewHolder)holder).ipText.setVisibility(View.GONE);
            }else {
                ((CommentViewHolder)holder).ipText.setVisibility(View.VISIBLE);
                ((CommentViewHolder)holder).ipText.setText(commentsList.ipProvince);
            }
            if (itemClickListener != null) {
                // Position is captured at bind time. After removeItem, notifyDataSetChanged
                // rebinds rows, so the captured positions stay current.
                holder.itemView.setOnClickListener(splview->{
                    itemClickListener.onItemClick(holder.itemView, position);
                });
                holder.itemView.setOnLongClickListener(splview->{
                    itemClickListener.onItemLongClick(holder.itemView, position);
                    return false;
                });
            }
        }
        @Override
        public int getItemCount() {
            if(items==null)
                return 0;
            else
                return items.size();
        }
        /**
         * Returns the adapter's live list, which the item-click dialog indexes by position.
         */
        public List<News_detail_param.CurrentCommentsList> getData() {
            return items;
        }
        public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
