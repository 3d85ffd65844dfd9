/*
 * Shows one comment with a paged list of its replies, and lets the user like, reply to, delete or
 * report them. onCreate reads the comment id and the caller's list position from the Intent, then
 * loads report types and page 0. getData posts a signed "qar-09" request, and showComment binds
 * the header on page 0 and feeds replies to the adapter, replacing the list on page 0 and
 * appending on later pages. Taps on the header or on a reply row (through the adapter's callBack)
 * open showDialog, whose buttons lead to updateZan, deleteReply, myDialog/jubao or the input bar;
 * sending from that bar calls huifu. currentComment is set by the page-0 bind and then read and
 * updated by several of these actions, and successful likes, replies and deletions post a
 * LocalRefreshEvent tagged "commenttodetail" that carries lastPosition.
 */
package com.dalronia.carrytreasure.activity.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.adapter.community.AnswerMoreCommentAdapter;
import com.dalronia.carrytreasure.adapter.community.JUBAODialogAdapter;
import com.dalronia.carrytreasure.bean.Community.CommentInfo;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.Qa_sys01;
import com.dalronia.carrytreasure.bean.Community.ReplyInfo;
import com.dalronia.carrytreasure.bean.Community.Reporttype;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.OnItemClickListener;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.KeyboardUtils;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 所有评论列表Activity
 */
public class AnswerMoreCommentActivity extends BaseActivity implements View.OnClickListener, AnswerMoreCommentAdapter.ReplyCallback {
    // 返回按键
    public RelativeLayout backButton = null;
    // 评论的条数
    public TextView replyCountView = null;
    // 评论内容
    public TextView contentView = null;
    // 评论对评论——评论icon
    public TextView commentIconView = null;
    // 评论对评论layout
    public RelativeLayout commentLayout = null;
    /**
     * Outer pull-to-refresh container; the scroll listener in initView enables it only while the
     * list sits at its top.
     */
    public MySwipeRefreshLayout swipeRefresh = null;
    /**
     * Reply list; the XRecyclerView itself does only load-more, while pull-down is left to
     * swipeRefresh.
     */
    public XRecyclerView recyclerView = null;

    public RelativeLayout emptyStateLayout = null;
    // 没网络布局
    public RelativeLayout noNetworkLayout = null;
    /**
     * Bottom reply bar; it is hidden until a reply target is chosen, and is hidden again by
     * sending, tapping it, or pressing back.
     */
    public RelativeLayout inputLayout = null;
    public EditText inputEditText = null;
    //可输入字数
    public TextView remainCountView = null;
    //回复布局的发送按钮
    public TextView sendView = null;
    /**
     * Header row added above the replies; it holds the main comment's avatar, name, time, like
     * state and content.
     */
    public View headerView = null;
    // 头像Layout
    public RelativeLayout headPicLayout = null;
    // 头像
    public ImageView headPicView = null;
    // 实名认证标识
    public ImageView authIconView = null;
    // 昵称
    public TextView usernameView = null;
    // 时间
    public TextView timeView = null;
    // 等级
    public ImageView levelIconView = null;
    // 赞
    public RelativeLayout zanLayout = null;
    // 赞icon
    public TextView zanIconView = null;
    // 赞数量
    public TextView zanCountView = null;

    /**
     * Position passed by the opening screen, or -1 when absent; it is only forwarded unchanged
     * inside each LocalRefreshEvent.
     */
    public int lastPosition;
    //总评论的id
    public String commentCpk = null;
    /**
     * Page last requested; pull-to-refresh resets it to 0 and load-more increments it before
     * requesting.
     */
    public int pageNum = 0;
    //判断是否正在刷新
    public boolean loading;
    /**
     * Cached nickname from shared preferences, used as the author name of replies built locally in
     * huifu.
     */
    public String currentUsername;
    /**
     * Target of the next reply sent from the input bar; set by callBack, replyToComment or the
     * commentlayout click, and read by the send button.
     */
    public String replyToUserId, replyToUserName;
    /**
     * Kept in fields so button lambdas and cancelReportDialog can close the dialog that opened
     * them.
     */
    public Dialog reportDialog, commentDialog;
    public AnswerMoreCommentAdapter adapter;
    /**
     * Report types from "qa-sys01"; stays null until that request succeeds, and myDialog shows
     * nothing while it is null.
     */
    public Qa_sys01 qaInfo;
    /**
     * The main comment from the page-0 response; it is the same object the header lambdas capture,
     * so changes made through it are seen by later header taps.
     */
    public CommentInfo currentComment;
    /**
     * getData posts this for page 0 so the spinner starts later on the UI thread; it rechecks
     * loading, so a response that already arrived leaves the spinner off. onDestroy removes it.
     */
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (loading)
                swipeRefresh.setRefreshing(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_more_comment);
        // Empty string when no username is stored.
        currentUsername = getSharedPreferences().getString("username", "");
        commentCpk = getIntent().getStringExtra("cpk");
        // -1 when the caller supplies no position.
        lastPosition= getIntent().getIntExtra("lastposition",-1);
        initView();
        // While connected, the list is kept hidden here and made visible by the page-0 success in
        // getData; while offline, only the no-network layout is shown and tapping it retries.
        if (NetworkUtils.isConnected(this)) {
            loadReportTypes();
            getData(commentCpk, pageNum);
            recyclerView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件和数据
     */
    public final void initView() {
        // 返回按钮
        backButton = (RelativeLayout) findViewById(R.id.btn_back);
        replyCountView = (TextView) findViewById(R.id.answer_comment_number);
        commentLayout= (RelativeLayout) findViewById(R.id.commentlayout);
        swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe_refresh_answerquestionnews);
        recyclerView = (XRecyclerView) findViewById(R.id.xrecycleview_answerquestionnews);
        emptyStateLayout = (RelativeLayout) findViewById(R.id.org_emptystate);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.org_layout_nonet);
        inputLayout = (RelativeLayout) findViewById(R.id.inputlayout);
        inputEditText = (EditText) findViewById(R.id.et_sendmessage);
        remainCountView = (TextView) findViewById(R.id.btn_textcount);
        sendView = (TextView) findViewById(R.id.btn_sendmsg);
        // Inflated with no parent and added to the XRecyclerView below; its child views are looked
        // up on headerView rather than on the activity.
        headerView = View.inflate(this, R.layout.item_answermore_header, null);
        headPicLayout = (RelativeLayout) headerView.findViewById(R.id.item_headpic_layout);
        headPicView = (ImageView) headerView.findViewById(R.id.slide_headpic);
        authIconView = (ImageView) headerView.findViewById(R.id.iv_zhenshi);
        usernameView = (TextView) headerView.findViewById(R.id.tv_nickname);
        levelIconView = (ImageView) headerView.findViewById(R.id.item_dengji);
        timeView = (TextView) headerView.findViewById(R.id.answer_item_title_time);
        zanLayout = (RelativeLayout) headerView.findViewById(R.id.btn_zan);
        zanIconView = (TextView) headerView.findViewById(R.id.zan_icon);
        zanCountView = (TextView) headerView.findViewById(R.id.zan_number);
        commentIconView = (TextView) headerView.findViewById(R.id.comment_icon);
        contentView = (TextView) headerView.findViewById(R.id.comment);
        // 下拉刷新支持
        swipeRefresh.setColorSchemeResources(R.color.systemcolor);
        // Pushes the spinner down by the offheight dimension so it appears below the top of the
        // layout.
        swipeRefresh.setProgressViewOffset(false, 0, (int) getResources().getDimension(R.dimen.offheight));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts at page 0, so showComment rebinds the header and replaces the
                // reply list instead of appending.
                pageNum = 0;
                getData(commentCpk, pageNum);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnswerMoreCommentAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addHeaderView(headerView);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-down in the list itself is turned off, which leaves refreshing to the surrounding
        // swipeRefresh.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // Increments first, so the request asks for the next page and showComment appends
                // its replies.
                pageNum = pageNum + 1;
                getData(commentCpk, pageNum);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Looks at the first attached child; a decorated top of 0 means the list is
                    // scrolled fully up, and only then may the outer layout start a
                    // pull-to-refresh.
                    View viewitem = recyclerView.getChildAt(0);
                    int top = layoutManager.getDecoratedTop(viewitem);
                    if (top == 0) {
                        swipeRefresh.setEnabled(true);
                    } else {
                        swipeRefresh.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the remaining allowance out of 100 characters; at 104 characters it shows
                // "-4" in red. Sending is still blocked separately in onClick.
                remainCountView.setText("" + (100 - inputEditText.getText().length()));
                if (inputEditText.getText().length() > 100) {

                    remainCountView.setTextColor(getResources().getColorStateList(R.color.lite_red));
                } else {
                    remainCountView.setTextColor(getResources().getColorStateList(R.color.light_gray));
                }
            }
        });
        backButton.setOnClickListener(this);
        noNetworkLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        sendView.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }


    /**
     * 获取举报类型
     */
    public final void loadReportTypes() {
        // The request carries only the user id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // qaInfo is stored only when the response status is "0"; failures are ignored, which
        // leaves any earlier value in place.
        ServerApi.postSignedCommand("qa-sys01", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                if (!StringUtils.isEmptyOrNull(resp)) {
                    try {
                        if (!StringUtils.isEmptyOrNull(resp)) {
                            JSONObject jsonObject = new JSONObject(resp);
                            if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {
                                qaInfo = JsonParser.fromJson(resp, Qa_sys01.class);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String content) {

            }
        });
    }

    /**
     * Static forwarder to updateZan, used by the like button in showDialog.
     */
    public static void zanCommentFor(AnswerMoreCommentActivity answerMoreCommentActivity, String commentId, String iszan, String czannum) {
        answerMoreCommentActivity.updateZan(commentId, iszan, czannum);
    }

    /**
     * Static forwarder to showComment, used from the getData callback.
     */
    public static void bindComment(AnswerMoreCommentActivity answerMoreCommentActivity, CommentInfo commentInfo, int i) {
        answerMoreCommentActivity.showComment(commentInfo, i);
    }

    /**
     * 弹出窗口
     */
    public void showDialog(final int type, final CommentInfo commentInfo, final int position) {
        // type 2 means a reply row, at position in commentInfo's rlist; any other type acts on the
        // comment itself (onCommentClick passes 1 with position -1).
        View view = LayoutInflater.from(this).inflate(R.layout.answerdetail_comment_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        commentDialog = alertDialog;
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setContentView(view);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable((Drawable) null);
            window.setGravity(Gravity.BOTTOM);
            window.addFlags(2);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = -1;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }
        TextView tv = (TextView) view.findViewById(R.id.btn_cacel);
        // Cancels through the commentDialog field, which points to this dialog while it is the
        // most recent one.
        tv.setOnClickListener(cView -> {
            commentDialog.cancel();
        });
        LinearLayout zanLayout = (LinearLayout) view.findViewById(R.id.btn_dianzan);
        LinearLayout commentLayout = (LinearLayout) view.findViewById(R.id.btn_pinglun);
        LinearLayout reportLayout = (LinearLayout) view.findViewById(R.id.btn_jubao);
        ImageView reportIcon = (ImageView) view.findViewById(R.id.iv_jubao);
        TextView reportTv = (TextView) view.findViewById(R.id.tv_jubao);
        String userid;
        // The like option is hidden for replies because updateZan only sends a comment id. The
        // owner id compared below comes from the reply or from the comment, depending on type.
        if (type == 2) {
            zanLayout.setVisibility(View.GONE);
            userid = commentInfo.getRlist().get(position).getRuserid();
        } else {
            zanLayout.setVisibility(View.VISIBLE);
            userid = commentInfo.getCuserid();
        }

        // The third button becomes delete when the current user owns the item, and report
        // otherwise.
        if (getUserid().equals(userid)) {
            reportIcon.setImageResource(R.drawable.news_comment_click_delete);
            reportTv.setText("删除");
            reportLayout.setOnClickListener(bView -> {
                if (type == 2) {
                    // A reply deletion sends the reply id and its row position; a comment deletion
                    // sends an empty reply id, which makes deleteReply take the finish path.
                    deleteReplyFor(AnswerMoreCommentActivity.this, commentInfo.getCpk(), commentInfo.getRlist().get(position).getReplyid(), position);
                } else {
                    deleteReplyFor(AnswerMoreCommentActivity.this, commentInfo.getCpk(), "", position);
                }
                commentDialog.cancel();
            });
        } else {
            reportIcon.setImageResource(R.drawable.news_comment_click_report);
            reportTv.setText("举报");
            reportLayout.setOnClickListener(bView -> {
                if (type == 2) {
                    // Reports on a reply pass an empty comment id with the reply id in the
                    // dilogType slot; reports on the comment pass its cpk with an empty reply id.
                    myDialog("", "", commentInfo.getRlist().get(position).getReplyid(), "fragment");
                } else {
                    myDialog("", commentInfo.getCpk(), "", "fragment");
                }
                commentDialog.cancel();
            });
        }

        TextView zanTv = (TextView) view.findViewById(R.id.tv_dianzan);
        // The label follows the comment's own like flag, compared without regard to case.
        if ("Y".equalsIgnoreCase(commentInfo.getCiszan())) {
            zanTv.setText("已赞");
        } else {
            zanTv.setText("点赞");
        }
        zanLayout.setOnClickListener(bView -> {
            // With no user id (not logged in), the tap opens TransitionActivity and leaves the
            // dialog open.
            if (TextUtils.isEmpty(getUserid())) {
                Intent intent = new Intent();
                intent.setClass(AnswerMoreCommentActivity.this, TransitionActivity.class);
                startActivity(intent);
            } else {
                String iszan = "";
                // Sends the opposite of the current flag, so "Y" becomes "N" and anything else
                // becomes "Y".
                if ("Y".equalsIgnoreCase(commentInfo.getCiszan())) {
                    iszan = "N";
                } else {
                    iszan = "Y";
                }
                zanCommentFor(AnswerMoreCommentActivity.this, commentInfo.getCpk(), iszan, commentInfo.getCzannum());
                commentDialog.cancel();
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bView) {
                commentDialog.cancel();
                inputLayout.setVisibility(View.VISIBLE);
                // Uses the replyToUserName stored last; for a reply row, callBack has just set it
                // to that reply's author.
                inputEditText.setHint("回复" + replyToUserName + ":");
                inputEditText.requestFocus();
                KeyboardUtils.showKeyboard(inputEditText, AnswerMoreCommentActivity.this);
            }
        });

    }

    /**
     * 删除评论
     *
     * @param commentId
     * @param replyId
     * @param position  普通评论传-1  评论对评论传评论对评论的adapter中的位置
     */
    public final void deleteReply(String commentId, String replyId, int position) {
        // Sends the comment id and reply id. On status "0", a non-empty replyId removes that reply
        // locally; an empty one treats it as a comment deletion and closes the screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("commentid", commentId);
            jsonObject.put("replyid", replyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-33", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                if (!StringUtils.isEmptyOrNull(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            if ("0".equals(status)) {
                                ToastUtils.show("删除成功");
                                // Reply deletion path; the comment itself stays.
                                if (!StringUtils.isEmptyOrNull(replyId)) {
                                    List<ReplyInfo> rList = adapter.getReplyList();
                                    // Returns when the adapter holds no replies, so neither the
                                    // count nor events are updated.
                                    if (rList == null || rList.size() == 0) {
                                        return;
                                    }
                                    // position indexes the adapter's list; callBack put that same
                                    // list on currentComment before the dialog opened, so the
                                    // index matches the tapped row.
                                    rList.remove(position);
                                    String reply = currentComment.getReplynum();
                                    if (!StringUtils.isEmptyOrNull(reply)) {
                                        try {
                                            // Example: replynum "5" becomes "4" and the header
                                            // shows "4个回复"; "1" becomes "0" and shows the no-reply
                                            // text. A non-numeric replynum is caught and leaves
                                            // the count as it was.
                                            currentComment.setReplynum(Integer.parseInt(reply) - 1 + "");
                                            if (StringUtils.isEmptyOrNull(Integer.parseInt(reply) - 1 + "") || "0".equalsIgnoreCase(Integer.parseInt(reply) - 1 + "")) {
                                                replyCountView.setText("暂无回复");
                                            } else {
                                                replyCountView.setText((Integer.parseInt(reply) - 1) + "个回复");
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                    // Posts event type "7" with "add~" or "reduce~" plus the reply
                                    // id, depending on whether more than 3 replies remain after
                                    // the removal.
                                    if (rList.size() > 3)
                                        EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","7",lastPosition, "add~" + replyId));
                                     else
                                        EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","7",lastPosition, "reduce~" + replyId));

                                    // Hands the shortened list back to the adapter so the rows
                                    // redraw.
                                    adapter.setReplyList(rList);
                                } else {
                                    // Comment deletion: posts event type "11" and closes the
                                    // screen, since the comment shown here is gone.
                                    if (!StringUtils.isEmptyOrNull(commentId)) {
                                        EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","11",lastPosition, "add"));
                                        finish();
                                    }
                                }
                            } else {
                                // A non-zero status shows the server's msg, when there is one.
                                if (jsonObject.has("msg")) {
                                    ToastUtils.show(jsonObject.getString("msg"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failure bodies are parsed as JSON only to show their msg.
                if (!StringUtils.isEmptyOrNull(errorMessage)) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorMessage);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public static void deleteReplyFor(AnswerMoreCommentActivity answerMoreCommentActivity, String commentId, String replyId, int position) {
        answerMoreCommentActivity.deleteReply(commentId, replyId, position);
    }

    /**
     * 评论列表
     *
     * @param commentCpk 总评论id
     * @param pageNum    分页参数
     */
    public void getData(final String commentCpk, final int pageNum) {
        // Drops the call while a page-0 load is in flight; later pages clear the flag right away,
        // so they are not blocked.
        if (loading)
            return;
        // Page 0 shows the spinner through refreshRunnable; later pages clear loading and stop any
        // spinner, because load-more has its own footer.
        if (pageNum == 0) {
            loading = true;
            swipeRefresh.post(refreshRunnable);
        } else {
            loading = false;
            swipeRefresh.setRefreshing(false);
        }
        // Resets the XRecyclerView before each request.
        recyclerView.reset();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("cpk", commentCpk);
            jsonObject.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-09", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                // Only the page-0 response ends the spinner and reveals the list that onCreate
                // hid.
                if (pageNum == 0) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Ends the load-more footer on every success, including page 0.
                recyclerView.loadMoreComplete();
                try {
                    if (!StringUtils.isEmptyOrNull(resp)) {
                        // A body that parses to null closes the screen; a non-"0" status only
                        // shows the server's msg.
                        CommentInfo commentInfo = JsonParser.fromJson(resp, CommentInfo.class);
                        if (commentInfo != null) {
                            if ("0".equalsIgnoreCase(commentInfo.getStatus())) {
                                // pageNum is passed as showComment's position, so 0 means replace
                                // and anything else means append.
                                bindComment(AnswerMoreCommentActivity.this, commentInfo, pageNum);
                            } else {
                                ToastUtils.show(commentInfo.getMsg());
                            }
                        } else {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resp) {
                // Failure mirrors the success bookkeeping: page 0 stops the spinner, later pages
                // end the load-more footer.
                if (pageNum == 0) {
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                try {
                    if (!StringUtils.isEmptyOrNull(resp)) {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * position is the page number; only page 0 rebinds the header and sets currentComment, and
     * every page passes its replies to the adapter.
     */
    public final void showComment(CommentInfo commentInfo, int position) {
        if (position == 0) {
            currentComment = commentInfo;
            final CommentInfo commentInfo1 = commentInfo;
            String title = commentInfo.getReplynum();
            // Empty or "0" shows the no-reply text; "12" shows "12个回复".
            if (StringUtils.isEmptyOrNull(title) || "0".equalsIgnoreCase(title)) {
                replyCountView.setText("暂无回复");
            } else {
                replyCountView.setText(title + "个回复");
            }
            // Loads the avatar resized to 27dp square, with a default icon as the placeholder.
            ImageLoader.loadResized(commentInfo.getCuserheadpic(), R.drawable.user_head_icon_default, DensityUtil.dp2px(this, 27f), DensityUtil.dp2px(this, 27f), headPicView);
            headPicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jump(commentInfo1.getCuserid());
                }
            });
            // The verified badge is shown only for an exact "Y".
            if (commentInfo.getCisauthentication() != null && "Y".equals(commentInfo.getCisauthentication())) {
                authIconView.setVisibility(View.VISIBLE);
            } else {
                authIconView.setVisibility(View.GONE);
            }
            final String UserName = commentInfo.getCusername();
            usernameView.setText(UserName);
            // A VIP flag of "Y" adds a small badge to the right of the name; other values remove
            // any badge left from an earlier bind.
            if (!StringUtils.isEmptyOrNull(commentInfo.getIsVip()) && "Y".equals(commentInfo.getIsVip())) {
                Drawable mDrawable = ContextCompat.getDrawable(AnswerMoreCommentActivity.this, R.mipmap.wode_vip_small);
                if (mDrawable != null) {
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    usernameView.setCompoundDrawables(null, null, mDrawable, null);
                }
            } else {
                usernameView.setCompoundDrawables(null, null, null, null);
            }
            // Caps the name width at the screen width minus 150dp so the name leaves room for the
            // rest of the header row.
            usernameView.setMaxWidth(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 150f));
            usernameView.setOnClickListener(view -> onUserClick(commentInfo1, view));
            final String levelUrl = commentInfo.getCuserlevelpic();
            // The level icon is hidden when no URL is given.
            if (!StringUtils.isEmptyOrNull(levelUrl)) {
                levelIconView.setVisibility(View.VISIBLE);
                ImageLoader.load(levelUrl, levelIconView);
            } else {
                levelIconView.setVisibility(View.GONE);
            }
            timeView.setText(StringUtils.formatTimestamp(commentInfo.getCcreatetime()));
            // The comment icon targets the comment's author for the next reply, as replyToComment
            // shows.
            commentIconView.setOnClickListener(view -> replyToComment(commentInfo1, view));
            // Only an exact "Y" shows the liked icon.
            if (commentInfo.getCiszan() != null && "Y".equals(commentInfo.getCiszan())) {
                zanIconView.setBackgroundResource(R.drawable.news_yizan);
            } else {
                zanIconView.setBackgroundResource(R.drawable.news_zan);
            }
            String czannum = commentInfo.getCzannum();
            if (!StringUtils.isEmptyOrNull(czannum)) {
                // Example: "1200" shows "999+" and "57" shows "57"; an empty count leaves the
                // previous text.
                if (Integer.parseInt(czannum) > 999) {
                    zanCountView.setText("999+");
                } else {
                    zanCountView.setText("" + czannum);
                }
            }
            // Replaces the onClick listener set in initView, so after the first bind header likes
            // go through toggleZan.
            zanLayout.setOnClickListener(view -> toggleZan(commentInfo1, view));
            contentView.setText(commentInfo.getCcontent());
            contentView.setOnClickListener(view -> onCommentClick(commentInfo1, view));
        }
        List<ReplyInfo> replyInfos = commentInfo.getRlist();
        // A null or empty page marks the list as having no more to load; the existing rows stay.
        if (replyInfos == null) {
            recyclerView.noMoreLoading();
        } else if (replyInfos.size() == 0) {
            recyclerView.noMoreLoading();
        } else {
            if (position == 0) {
                // Page 0 replaces the adapter's rows, and later pages append to them.
                adapter.setReplyList(replyInfos);
            } else {
                adapter.appendReplies(replyInfos);
            }
        }

    }

    /**
     * Opens the action dialog for the main comment; -1 marks "no reply row".
     */
    private void onCommentClick(CommentInfo commentInfo, View view) {
        showDialog(1, commentInfo, -1);
    }

    /**
     * "赞的操作"
     *
     * @param commentId 总评论id
     * @param iszan     Y赞  N取消赞
     */
    public final void updateZan(String commentId, String iszan, String czannum) {
        // Sends the new like state for commentId; on status "0" it moves the shown count by one,
        // updates currentComment, posts an event and plays the icon animation.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("commentid", commentId);
            jsonObject.put("iszan", iszan);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-12", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                if (!StringUtils.isEmptyOrNull(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            if ("0".equals(status)) {
                                // num stays -1 when no count was given, and the count view is then
                                // left as it is.
                                int num = -1;
                                if (!StringUtils.isEmptyOrNull(czannum)) {
                                    num = Integer.parseInt(czannum);
                                }
                                if ("Y".equals(iszan)) {
                                    if (num != -1) {
                                        // Example: czannum "12" with iszan "Y" shows "13" in the
                                        // liked colour; with "N" it shows "11" in grey.
                                        num = (num + 1);
                                        zanCountView.setTextColor(Color.parseColor("#8c83e1"));
                                        zanCountView.setText("" + num);
                                    }
                                    // Setting the flag on currentComment flips what the next
                                    // header tap sends, because toggleZan and the btn_zan case
                                    // read it from this object.
                                    currentComment.setCiszan("Y");
                                    currentComment.setCzannum(num + "");
                                    // commenttodetail这个标签不只是点赞用，还会做评论对评论新增和删除的通知，所以逻辑这样来
                                    EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","3",lastPosition, "add"));
                                    // The same scale animation runs in both directions, and the
                                    // icon background is set both when it starts and when it ends.
                                    Animation animation = AnimationUtils.loadAnimation(AnswerMoreCommentActivity.this,
                                            R.anim.img_scale_card_s2b);
                                    animation.setFillAfter(false);
                                    zanIconView.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            zanIconView.setBackgroundResource(R.mipmap.community_praise_sel);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            zanIconView.setBackgroundResource(R.mipmap.community_praise_sel);
                                        }
                                    });
                                } else {
                                    if (num != -1) {
                                        num = (num - 1);
                                        zanCountView.setTextColor(Color.parseColor("#929292"));
                                        zanCountView.setText("" + num);
                                    }
                                    currentComment.setCiszan("N");
                                    currentComment.setCzannum(num + "");
                                    // Event type "3" with "reduce" reports the unlike to whatever
                                    // receives "commenttodetail" events.
                                    EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","3",lastPosition, "reduce"));
                                    Animation animation = AnimationUtils.loadAnimation(AnswerMoreCommentActivity.this,
                                            R.anim.img_scale_card_s2b);
                                    animation.setFillAfter(false);
                                    zanIconView.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            zanIconView.setBackgroundResource(R.mipmap.community_praise);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            zanIconView.setBackgroundResource(R.mipmap.community_praise);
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
            public void onFailure(String resp) {
                if (!StringUtils.isEmptyOrNull(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 评论对评论
     *
     * @param replyList
     * @param position  评论对评论的位置
     */
    @Override
    public void callBack(List<ReplyInfo> replyList, int position) {
        // Called by the adapter when a reply row is tapped; it makes that reply's author the reply
        // target, then opens the reply-row dialog.
        ReplyInfo info = replyList.get(position);
        replyToUserId = info.getRuserid();
        replyToUserName = info.getRusername();
        inputEditText.setHint("回复" + replyToUserName + ":");
        inputEditText.requestFocus();
        // Gives currentComment the adapter's list so showDialog and deleteReply index the same
        // rows as position.
        currentComment.setRlist(replyList);
        showDialog(2, currentComment, position);
    }

    // 评论对评论
    public void huifu(final String commentId, final String content, final String targetUserId, final String targetUserName, final int position) {
        // Posts the reply for commentId to targetUserId; on success it adds the reply to the top
        // of the list locally instead of reloading.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("cpk", commentId);
            jsonObject.put("rcontent", content);
            jsonObject.put("reuserid", targetUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-14", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                try {
                    // An empty body, or one with no status, ends silently; a non-"0" status shows
                    // the server's msg.
                    if (StringUtils.isEmptyOrNull(resp))
                        return;
                    JSONObject jsonObject = new JSONObject(resp);
                    if (!jsonObject.has("status"))
                        return;
                    String status = (String) jsonObject.get("status");
                    if (!"0".equalsIgnoreCase(status)) {
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                        return;
                    }
                    ToastUtils.show("回复成功");
                    // Clears the input only after the server accepts the reply, so a rejected
                    // reply keeps the typed text.
                    inputEditText.setText("");
                    // Built from the request values plus the replyid from the response, when
                    // present.
                    ReplyInfo info = new ReplyInfo();
                    if (jsonObject.has("replyid")) {
                        info.setReplyid((String) jsonObject.get("replyid"));
                    }
                    info.setRuserid(getUserid());
                    info.setRusername(currentUsername);
                    info.setRpeopleid(targetUserId);
                    info.setRpeoplename(targetUserName);
                    info.setRcontent(content);
                    adapter.addReplyAtTop(info);
                    String reply = currentComment.getReplynum();

                    // With no stored count, the header shows one reply; otherwise the count is
                    // incremented, e.g. "4" becomes "5个回复".
                    if (StringUtils.isEmptyOrNull(reply)) {
                        replyCountView.setText("1" + "个回复");
                    } else {
                        try {
                            currentComment.setReplynum(Integer.parseInt(reply) + 1 + "");
                            if (StringUtils.isEmptyOrNull(Integer.parseInt(reply) + 1 + "") || "0".equalsIgnoreCase(Integer.parseInt(reply) + 1 + "")) {
                                replyCountView.setText("暂无回复");
                            } else {
                                replyCountView.setText((Integer.parseInt(reply) + 1) + "个回复");
                            }
                        } catch (Exception ex) {

                        }
                    }
                    // Scrolls to adapter position 1 so the newly added reply comes into view.
                    recyclerView.scrollToPosition(1);
                    if (adapter.getItemCount() != 0) {
                        // Event type "7" with "add" when the adapter holds more than 3 items, and
                        // "reduce" otherwise; no event is posted when it holds none.
                        if (adapter.getItemCount() > 3) {
                            EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","7",lastPosition, "add"));
                        } else {
                            EventBus.getDefault().post(new LocalRefreshEvent("commenttodetail","7",lastPosition, "reduce"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String content) {
                try {
                    if (!StringUtils.isEmptyOrNull(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 举报
     *
     * @param commentId      总评论id
     * @param replyId        评论对评论id
     * @param reportTypePk   举报类型主键
     * @param reportTypeName 举报类型主键的Name
     * @param content        举报内容
     */
    public void jubao(String commentId, String replyId, String reportTypePk, String reportTypeName, String content) {
        // Sends one report with the chosen type and free text. A success shows a toast only, and
        // nothing in the list changes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("commentid", commentId);
            jsonObject.put("replyid", replyId);
            jsonObject.put("reporttypepk", reportTypePk);
            jsonObject.put("reporttypetitle", reportTypeName);
            jsonObject.put("reportcontent", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-32", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resp) {
                try {
                    if (!StringUtils.isEmptyOrNull(resp)) {
                        JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has("status")) {
                            String status = (String) jsonObject.get("status");
                            if ("0".equalsIgnoreCase(status)) {
                                ToastUtils.show("举报成功");
                            } else {
                                if (jsonObject.has("msg")) {
                                    ToastUtils.show(jsonObject.getString("msg"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String content) {
                try {
                    if (!StringUtils.isEmptyOrNull(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("msg")) {
                            ToastUtils.show(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 举报弹出框
     *
     * @param dilogType 评论对评论的id
     * @param source    评论列表或者评论对评论列表    activity或fragment
     */
    public void myDialog(final String answerId, final String commentId, final String dilogType, final String source) {
        // 举报类型尚未加载成功时不弹出
        final List<Reporttype> reportlist = qaInfo == null ? null : qaInfo.getReportlist();
        // An empty type list also returns without showing a dialog.
        if (reportlist == null || reportlist.size() == 0) {
            return;
        }
        List<String> answerDilog = new ArrayList<>();
        // The names keep the order of reportlist, so the clicked index p maps back to the same
        // Reporttype.
        for (int i = 0; i < reportlist.size(); i++) {
            answerDilog.add(reportlist.get(i).getReportname());
        }
        reportDialog = new Dialog(this, R.style.time_dialog);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.item_jubaolayout, null);
        reportDialog.setContentView(view);
        RecyclerView dialoglv = (RecyclerView) view.findViewById(R.id.item_dialoglv);
        TextView dialogbtn = (TextView) view.findViewById(R.id.item_dialogbtn);
        dialoglv.setLayoutManager(new LinearLayoutManager(this));
        Window dialogWindow = reportDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            // Removes the decor padding so the sheet can use the full screen width at the bottom.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        reportDialog.show();
        JUBAODialogAdapter adapter = new JUBAODialogAdapter(answerDilog, this, new OnItemClickListener() {
            @Override
            public void onItemClick(int p, @NonNull Object data) {
                if (reportDialog != null) {
                    reportDialog.cancel();
                }
                Reporttype bean = reportlist.get(p);
                // The type named "其他" opens PublishReportActivity for a written report; any other
                // type is reported at once with empty content.
                if ("其他".equals(bean.getReportname())) {
                    Intent intent = new Intent(AnswerMoreCommentActivity.this, PublishReportActivity.class);
                    intent.putExtra("reporttypepk", bean.getReportpk());
                    intent.putExtra("reporttypetitle", bean.getReportname());
                    // source selects which ids are passed on; showDialog always passes "fragment",
                    // which sends the comment and reply ids.
                    if ("activity".equalsIgnoreCase(source)) {
                        intent.putExtra("upstep", "communitydetailactivity");
                        intent.putExtra("answerid", answerId);
                    } else if ("fragment".equalsIgnoreCase(source)) {
                        intent.putExtra("upstep", "answerdetail");
                        intent.putExtra("commentid", commentId);
                        intent.putExtra("replyid", dilogType);
                    }

                    startActivity(intent);
                } else {
                    // dilogType holds the reply id and is passed to jubao as replyId.
                    jubao(commentId, dilogType, bean.getReportpk(), bean.getReportname(), "");
                }
            }
        });
        dialoglv.setAdapter(adapter);
        // The bottom button only closes the dialog.
        dialogbtn.setOnClickListener(this::cancelReportDialog);
    }

    private void cancelReportDialog(View view) {
        if (reportDialog != null) {
            reportDialog.cancel();
        }

    }

    /**
     * 评论对评论
     */
    private void replyToComment(CommentInfo commentInfo, View view) {
        // Targets the main comment's author, then opens the input bar with the keyboard.
        replyToUserId = commentInfo.getCuserid();
        replyToUserName = commentInfo.getCusername();
        inputLayout.setVisibility(View.VISIBLE);
        inputEditText.setHint("回复" + replyToUserName + ":");
        inputEditText.requestFocus();
        KeyboardUtils.showKeyboard(inputEditText, this);
    }

    //赞的操作
    private void toggleZan(CommentInfo commentInfo, View view) {
        // Flips the flag read from commentInfo, which is the currentComment object, so repeated
        // taps alternate.
        String iszan = "Y".equalsIgnoreCase(commentInfo.getCiszan()) ? "N" : "Y";
        updateZan(commentInfo.getCpk(), iszan, commentInfo.getCzannum());
    }

    // 跳转到用户主页
    private void onUserClick(CommentInfo commentInfo, View view) {
        jump(commentInfo.getCuserid());
    }

    /**
     * Opens the profile screen for the given user id.
     */
    public void jump(String jumpUserid) {
        Intent intent = new Intent();
        intent.setClass(this, NewOtherPersonCenterActivity.class);
        intent.putExtra("userid", jumpUserid);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open reply bar, and only a second press leaves the screen.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are ignored for every view routed here.
        if (ClickUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_sendmsg:
                // The text is trimmed, so only-whitespace input counts as empty, and the
                // 100-character limit applies after trimming.
                String msg = inputEditText.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show("评论内容不能为空");
                    return;
                }
                if (msg.length() > 100) {
                    ToastUtils.show("评论最多可输入100字");
                    return;
                }
                KeyboardUtils.hideKeyboard(inputEditText, this);
                // Replies always go to the loaded comment's cpk, aimed at the target stored by the
                // last reply-target choice.
                huifu(currentComment.getCpk(), msg, replyToUserId, replyToUserName, -1);
                inputLayout.setVisibility(View.GONE);
                break;
            // Reached only while this activity is still the zanLayout listener, since showComment
            // replaces it with toggleZan.
            case R.id.btn_zan: {
                String iszan = "Y".equalsIgnoreCase(currentComment.getCiszan()) ? "N" : "Y";
                updateZan(currentComment.getCpk(), iszan, currentComment.getCzannum());
                break;
            }
            case R.id.commentlayout:
                // Does nothing until page 0 has set currentComment.
                if (currentComment == null)
                    break;
                replyToUserId = currentComment.getCuserid();
                replyToUserName = currentComment.getCusername();
                inputEditText.setHint("回复" + replyToUserName + ":");
                inputEditText.requestFocus();
                inputLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(inputEditText, this);
                break;
            case R.id.inputlayout:
                // Tapping the bar's own background closes it and hides the keyboard.
                inputLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(inputEditText, this);
                break;

            case R.id.org_layout_nonet: // 无网络时点击重试
                if (NetworkUtils.isConnected(this)) {
                    // Retries with the current pageNum, which is 0 unless pages were loaded
                    // earlier.
                    getData(commentCpk, pageNum);
                    recyclerView.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending refreshRunnable so it cannot touch swipeRefresh after the activity is
        // destroyed.
        swipeRefresh.removeCallbacks(refreshRunnable);
        reportDialog = null;
    }
}
