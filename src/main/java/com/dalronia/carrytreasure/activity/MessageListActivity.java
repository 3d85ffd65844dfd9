/*
 * Shows one category of the user's notifications in a paged list. The category comes from the
 * "type" extra, "1" to "8", and each row can be opened, marked read, followed or answered.
 * onCreate reads the extras; initParam maps the type to an endpoint code and filter fields;
 * initData fetches a page and passes the parsed MessageAllBean to handleOldData (types 1 and 2) or
 * handleNewData (all others), which replace or extend one of MyAdapter's three lists. MyAdapter
 * picks both the row layout and the list it reads by the same type string. Swipe refresh and
 * load-more share the pageNum field and the loading flag, and a successful markReaded posts a
 * RefreshEvent2 that this activity also handles.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.community.AnswerDetailActivity;
import com.dalronia.carrytreasure.activity.community.AnswerMoreCommentActivity;
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.community.PublishQAndAnswerActivity;
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseRoomDetailActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.bean.MessageAllBean;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttentionParamsBuilder;
import unnamed.ChangeBankEvent;
import unnamed.ClickUtils;
import unnamed.DateUtil;
import unnamed.DensityUtil;
import unnamed.IconSpan;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 功能：消息列表
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener{

    public LinearLayout backView;      //回退按钮
    public TextView titleView;         //标题栏标题
    public TextView markAllView;      //全部已读按钮
    /**
     * Swipe container that reloads page 0. The scroll listener added in initParam enables it only
     * while the first row sits exactly at the top, so a downward drag elsewhere scrolls the list
     * instead of starting a refresh.
     */
    public MySwipeRefreshLayout refreshLayout;
    /**
     * Paged list. Its own pull refresh is switched off in onCreate and it is used only for
     * load-more. initData and the refresh paths drive it with loadMoreComplete, noMoreLoading and
     * reset.
     */
    public XRecyclerView recyclerView;
    /**
     * Made visible, with refreshLayout set to GONE, when the first page comes back with an empty
     * list for the current type.
     */
    public RelativeLayout emptyLayout;
    /**
     * Gets emptyHint for types 3 to 8 when their first page is empty. The type 1 and 2 branch of
     * initData does not write it, so those types keep the text the layout defines.
     */
    public TextView emptyText;
    /**
     * Starts as the "title" extra. For type 7 opened with from = "usercenter", initParam may
     * append a count in parentheses before the title view is set.
     */
    public String pageTitle = "";
    /**
     * Category code from the "type" extra. initParam, MyAdapter, initData, handleNewData and
     * markReaded all compare against the strings "1" to "8", and markReaded also parses it with
     * Integer.parseInt, so it must be a numeric string by the time a row is tapped.
     */
    public String type = "";
    /**
     * Endpoint code chosen in initParam: "sys-04" for types 1 and 2, "qar-27" for 3, 5, 6 and 8,
     * "qar-28" for 4 and "qar-29" for 7. initData passes it as the first argument to ServerApi.
     */
    public String requestCode = "";
    /**
     * Sent as "msgtype" in every page request. Only types 1 and 2 give it a value ("1" or "2");
     * every other type sends the empty default.
     */
    public String msgType = "";
    /**
     * Sent as "memotype" in every page request. Types 3, 5, 6 and 8 set "ansn", "zann", "attenn"
     * and "shangn"; types 1, 2, 4 and 7 send the empty default.
     */
    public String memoType = "";
    /**
     * Zero-based page index shared by the refresh and load-more paths. onRefresh and RefreshEvent
     * reset it to 0 and onLoadMore increments it, each before calling initData. handleNewData and
     * handleOldData read this field, not initData's parameter, to decide between replacing and
     * appending.
     */
    public int pageNum = 0;
    public MyAdapter adapter;
    /**
     * Set only when a page-0 request starts. While it is true, initData returns at once without
     * sending anything. The success and failure callbacks of that page-0 request clear it again,
     * and a load-more call also sets it to false.
     */
    public boolean loading;
    /**
     * Holds the most recent successfully parsed page. Each successful response overwrites it, and
     * it is read only inside the callback that assigned it.
     */
    public MessageAllBean messageBean;

    /**
     * initData posts this to refreshLayout for page 0, so the spinner is switched on from the
     * view's message queue rather than inline. It checks loading again when it runs, because the
     * response may already have arrived and cleared the flag; in that case the spinner is not
     * turned back on.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(loading) {
                if(refreshLayout!=null)
                    refreshLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Origin extra. Only the value "usercenter" is checked, and only for type 7, where it lets the
     * title carry the pending invitation count.
     */
    public String from = "";
    /**
     * Text placed in emptyText when the first page of types 3 to 8 is empty. initParam replaces it
     * for type 7 and type 8 before any request is made.
     */
    public String emptyHint = "暂时没有消息哦~";

    /**
     * Sets up the screen in an order the later steps need. Views are bound first. EventBus
     * registration comes before any request, so the RefreshEvent2 posted by a later markReaded
     * reaches this instance. The extras are read next. initParam must run before the first
     * initData, because it fills requestCode, msgType and memoType, which go into the request
     * body.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        backView = (LinearLayout) findViewById(R.id.msg_back);
        titleView = (TextView) findViewById(R.id.msg_title);
        markAllView = (TextView)findViewById(R.id.msg_read_all);
        refreshLayout = (MySwipeRefreshLayout)findViewById(R.id.swapView);
        recyclerView = (XRecyclerView)findViewById(R.id.rv);
        emptyLayout = (RelativeLayout)findViewById(R.id.ll_null);
        emptyText = (TextView)findViewById(R.id.null_txt);
        //注册EventBus
        EventBus.getDefault().register(this);
        // getStringExtra returns null for an absent extra, so these fields can be null. A null
        // type matches none of the branches in initParam or MyAdapter.
        pageTitle = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        type = getIntent().getStringExtra("type");
        refreshLayout.setColorSchemeResources(R.color.systemcolor);
        refreshLayout.setRefreshing(false);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The list's own pull-to-refresh is disabled because the surrounding MySwipeRefreshLayout
        // handles reloading page 0. Only the list's load-more path stays active.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter is attached before the first request, so handleNewData or handleOldData can
        // fill it as soon as the first response arrives.
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        initParam();

        // Pull-down reload. The list's reset is called, pageNum goes back to 0, and page 0 is
        // requested. Because pageNum is 0 when the response is handled, the adapter's list is
        // replaced rather than extended.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerView.reset();
                pageNum = 0;
                initData(pageNum);
            }
        });

        // Load-more increments pageNum before the request, so the response handlers see the new
        // index and append. initData returns without a request while a page-0 load is still
        // flagged as loading.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                pageNum++;
                initData(pageNum);
            }
        });
        // Mark-all starts hidden. handleNewData shows it on every non-empty page for types 3 to 8;
        // for type 2 the message branch of initData shows it after a non-empty page. Type 1 never
        // shows it.
        markAllView.setVisibility(View.GONE);
        // First request, for page 0. It sets loading, so a swipe refresh fired before this
        // response returns is ignored by initData.
        initData(pageNum);
    }

    /**
     * 根据type初始化参数
     */
    public void initParam()
    {
        // Both views route to this activity's onClick, which tells them apart by view id. The
        // ClickUtils fast-click guard applies to both.
        backView.setOnClickListener(this);
        markAllView.setOnClickListener(this);
        // Each type fixes what initData sends. For example, type "1" sends requestCode "sys-04"
        // with msgtype "1" and an empty memotype, while type "5" sends "qar-27" with memotype
        // "zann" and an empty msgtype. A type outside "1" to "8" leaves requestCode empty.
        if("1".equals(type))    //活动
        {
            requestCode = "sys-04";
            msgType = "1";
        }
        else if("2".equals(type))  //消息
        {
            requestCode = "sys-04";
            msgType = "2";
        }
        else if("3".equals(type))   //评论、回答
        {
            // Types 3, 5, 6 and 8 all use "qar-27" and differ only in memoType, which is what
            // separates their lists in the request.
            requestCode = "qar-27";
            memoType = "ansn";
        }
        else if("4".equals(type))   //回答
        {
            // Type 4 has its own endpoint and sends both msgtype and memotype empty.
            requestCode = "qar-28";
        }
        else if("5".equals(type))   //赞
        {
            requestCode = "qar-27";
            memoType = "zann";
        }else if("6".equals(type))    //关注
        {
            requestCode = "qar-27";
            memoType = "attenn";
        }else if("7".equals(type))       //邀请回答
        {
            // Type 7 gets its own empty hint and, when opened from the user centre, shows the
            // pending count in the title.
            emptyHint = "您还没收到邀请哦~";
            requestCode = "qar-29";
            if("usercenter".equals(from))
            {
                String num = getIntent().getStringExtra("num");
                // The count is appended only when the "num" extra is present and is not "0". For
                // example, a title "Invites" with num "3" becomes "Invites(3)", while num "0" or a
                // missing num leaves the title unchanged.
                if(!StringUtils.isEmptyOrNull(num) && !"0".equalsIgnoreCase(num))
                {
                    pageTitle = pageTitle + "("+ num +")";
                }
            }
        }else if("8".equals(type))     //赏
        {
            emptyHint = "您还没有收到赞赏哦~";
            requestCode = "qar-27";
            memoType = "shangn";
        }
        // The title is set after the branches because the type 7 branch may have extended
        // pageTitle.
        titleView.setText(pageTitle);
        // Keeps the swipe container from taking gestures unless the list is at its very top. It
        // reacts to scroll-state changes, not to every scroll step, so the enabled state is
        // updated when scrolling starts, settles or stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // onCreate installs a LinearLayoutManager on this list, so the instanceof check
                // passes here.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //如果是LinearLayoutManager
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;
                    // For a vertical LinearLayoutManager, child 0 is the topmost attached row. Its
                    // decorated top is 0 only when that row starts exactly at the list's top edge.
                    View lastChildView = recyclerView.getChildAt(0);
                    int lastChildBottom = linearManager.getDecoratedTop(lastChildView);
                    //第一个item顶部坐标=0,说明滚动到了最顶部
                    if(lastChildBottom==0)
                    {
                        //说明滚动到了最顶部
                        refreshLayout.setEnabled(true);
                    }
                    else{
                        // Any offset, even a first row that is only partly scrolled out, disables
                        // the swipe container, so a downward drag scrolls the list instead of
                        // triggering a refresh.
                        refreshLayout.setEnabled(false);
                    }

                }
            }
        });
    }

    /**
     * 消息列表适配器
     */
    public class MyAdapter extends BaseRecyclerAdapter
    {
        /**
         * The adapter holds three lists but uses only one per screen: msgList for types 1 and 2,
         * qaList for types 4 and 7, noticeList for the rest. getItemCount, onBindViewHolder and
         * markReaded all pick the list with the same type tests, which keeps positions consistent
         * between them.
         */
        public List<MessageAllBean.NoticeList> noticeList = new ArrayList<MessageAllBean.NoticeList>();
        public List<MessageAllBean.MsgList> msgList = new ArrayList<>();
        public List<MessageAllBean.QAList> qaList = new ArrayList<>();

        /**
         * The getters return the live lists, not copies, so markReaded's changes to isread flags
         * are what the next bind draws.
         */
        public List<MessageAllBean.NoticeList> getNoticeList() {
            return noticeList;
        }

        public List<MessageAllBean.MsgList> getMsgList() {
            return msgList;
        }

        public List<MessageAllBean.QAList> getQaList() {
            return qaList;
        }

        /**
         * The set methods replace the list reference with the list passed in, then rebind
         * everything. After page 0, the parsed response's own list becomes the adapter's storage,
         * and later appends add into that list.
         */
        public void setNotices(List<MessageAllBean.NoticeList> noticeLists){
            this.noticeList= noticeLists;
            this.notifyDataSetChanged();
        }

        public void setMsgs(List<MessageAllBean.MsgList> msgLists){
            this.msgList= msgLists;
            this.notifyDataSetChanged();
        }

        public void setQas(List<MessageAllBean.QAList> qaLists){
            this.qaList= qaLists;
            this.notifyDataSetChanged();
        }

        /**
         * The append methods add a later page's items to the end of the current list and rebind.
         * handleNewData and handleOldData are reached only after a non-empty-list check, so addAll
         * always receives a real list.
         */
        public void appendNotices(List<MessageAllBean.NoticeList> noticeLists){
            this.noticeList.addAll(noticeLists);
            this.notifyDataSetChanged();
        }

        public void appendMsgs(List<MessageAllBean.MsgList> msgLists){
            this.msgList.addAll(msgLists);
            this.notifyDataSetChanged();
        }

        public void appendQas(List<MessageAllBean.QAList> qaLists){
            this.qaList.addAll(qaLists);
            this.notifyDataSetChanged();
        }

        /**
         * Counts the list that matches the type, using the same grouping as onBindViewHolder, so
         * every position passed to a bind indexes the list counted here. An unknown type falls
         * through to noticeList.
         */
        @Override
        public int getItemCount() {
            if("1".equals(type) || "2".equals(type))       //通知
            {
                return msgList.size();
            }
            else if("7".equals(type) || "4".equals(type))
            {
                return qaList.size();
            }
            else
            {
                return noticeList.size();
            }
        }

        /**
         * Branches on type and casts the holder to the class onCreateViewHolder built for that
         * type: OneViewHoler for 1, TwoViewHoler for 2, ThreeViewHoler for 3, 5, 6 and 8,
         * FiveViewHoler for 4 and 7. Row taps call markReaded for unread items before opening the
         * target screen. They pass the position captured at this bind and do not wait for the
         * mark-read result.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            if("1".equals(type))       //活动
            {
                final MessageAllBean.MsgList msg = msgList.get(position);
                // The cover spans the screen width minus 34dp, with a height of 30% of that width.
                // For example, with a screen width of 1080 px and dp2px(34) = 102, the cover is
                // 978 px wide and (int)(978 * 0.3) = 293 px high.
                int allWidth = DensityUtil.getScreenWidth(MessageListActivity.this)-DensityUtil.dp2px(MessageListActivity.this, 34);
                int hei = (int)(allWidth*0.3);
                OneViewHoler holer = (OneViewHoler)viewholder;
                // The existing layout params are edited in place instead of being replaced. The
                // cast requires the cover's parent in list_item_active to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holer.coverImage.getLayoutParams();
                params.width = allWidth;
                params.height = hei;
                // The same width and height go to the loader, so the rounded image is sized to the
                // box just set, with 5dp corners and news_default_img while loading.
                ImageLoader.loadRoundImage(msg.getActivepic(), R.drawable.news_default_img, DensityUtil.dp2px(MessageListActivity.this, 5), allWidth, hei, holer.coverImage);
                holer.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holer.titleText.setText(msg.getMsgtitle());
                // An ishot value of "Y" (any case) puts the hot icon to the right of the title
                // with 9dp padding. Any other value clears the compound drawables, so a reused
                // holder does not keep a previous row's icon.
                if(!StringUtils.isEmptyOrNull(msg.getIshot())&&"Y".equalsIgnoreCase(msg.getIshot()))
                {
                    Drawable drawable=getResources().getDrawable(R.mipmap.message_hot);
                    // setCompoundDrawables draws nothing without bounds, so the drawable first
                    // gets its minimum width and height as bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holer.titleText.setCompoundDrawables(null,null, drawable,null);
                    holer.titleText.setCompoundDrawablePadding(DensityUtil.dp2px(MessageListActivity.this, 9));
                }
                else
                {
                    holer.titleText.setCompoundDrawables(null,null,null,null);
                }
                holer.publishTime.setText(msg.getSendtime());
                // A tap on a notice whose isread is missing or "N" marks just this position read.
                // It then opens MsgDetialsActivity with the title, description URL and message id.
                // The mark-read request and the screen change run independently.
                holer.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(StringUtils.isEmptyOrNull(msg.getIsread())||"N".equalsIgnoreCase(msg.getIsread()))
                            markReaded(msg.getMsgid(),"","N",position, "", "", "");
                        //跳转详情界面
                        Intent intent = new Intent(MessageListActivity.this, MsgDetialsActivity.class);
                        intent.putExtra("msgtitle", msg.getMsgtitle());
                        intent.putExtra("desurl", msg.getDesurl());
                        intent.putExtra("msgid", msg.getMsgid());
                        startActivity(intent);
                    }
                });
            }
            else if("2".equals(type))  //消息
            {
                // System message rows: an avatar from serviceheadpic, or the default image when
                // there is none, a title coloured by read state, a send time, and a summary line.
                final MessageAllBean.MsgList msg = msgList.get(position);
                if(!StringUtils.isEmptyOrNull(msg.getServiceheadpic()))
                {
                    ImageLoader.loadImage(msg.getServiceheadpic(), R.drawable.mine_news_default, ((TwoViewHoler)viewholder).headerImage);
                }else
                {
                    ((TwoViewHoler)viewholder).headerImage.setImageResource(R.drawable.mine_news_default);
                }
                // Unread titles use defaultText and read ones light_gray. Both cases are set
                // because the holder may still carry the other colour from an earlier row.
                if(StringUtils.isEmptyOrNull(msg.getIsread())||"N".equalsIgnoreCase(msg.getIsread())) {
                    ((TwoViewHoler)viewholder).titleText.setTextColor(getResources().getColor(R.color.defaultText));
                }else{
                    ((TwoViewHoler)viewholder).titleText.setTextColor(getResources().getColor(R.color.light_gray));
                }
                ((TwoViewHoler)viewholder).publishTime.setText(msg.getSendtime());
                ((TwoViewHoler)viewholder).publishTime.measure(0,0);
                // measure(0, 0) measures the time unconstrained, so its width is known before
                // layout. The title may use what is left of the screen after the time and 30dp.
                // For example, a width of 1080 px, a 180 px time and dp2px(30) = 90 give a maximum
                // of 810 px.
                int mw = DensityUtil.getScreenWidth(MessageListActivity.this)-((TwoViewHoler)viewholder).publishTime.getMeasuredWidth()-DensityUtil.dp2px(MessageListActivity.this, 30);
                ((TwoViewHoler)viewholder).titleText.setText(msg.getMsgtitle());
                ((TwoViewHoler)viewholder).titleText.setMaxWidth(mw);
                ((TwoViewHoler)viewholder).summaryText.setText(msg.getContent());
                ((TwoViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                    // Same behaviour as an activity row: mark an unread row read by msgid, then
                    // open the message detail with title, URL and id.
                    @Override
                    public void onClick(View view) {
                        if(StringUtils.isEmptyOrNull(msg.getIsread())||"N".equalsIgnoreCase(msg.getIsread()))
                            markReaded(msg.getMsgid(),"","N",position, "", "", "");
                        //跳转详情界面
                        Intent intent = new Intent(MessageListActivity.this, MsgDetialsActivity.class);
                        intent.putExtra("msgtitle", msg.getMsgtitle());
                        intent.putExtra("desurl", msg.getDesurl());
                        intent.putExtra("msgid", msg.getMsgid());
                        startActivity(intent);
                    }
                });
            }
            else if("3".equals(type) || "5".equals(type))
            {
                // Comment and like notices always use the alternate block of the shared holder.
                // mainLayout is hidden because ThreeViewHoler also serves type 6, whose att-01 and
                // att-03 rows show it.
                final MessageAllBean.NoticeList noticeList = getNoticeList().get(position);
                ((ThreeViewHoler)viewholder).mainLayout.setVisibility(View.GONE);
                ((ThreeViewHoler)viewholder).altLayout.setVisibility(View.VISIBLE);
                String userhea =  noticeList.getUserheadurl();
                // A missing avatar URL sets the user_card_head default directly; a present one
                // goes to the loader with the same default as placeholder.
                if(!StringUtils.isEmptyOrNull(userhea)){
                    ImageLoader.loadImage(userhea, R.drawable.user_card_head, ((ThreeViewHoler)viewholder).altHeader);
                }else{
                    ((ThreeViewHoler)viewholder).altHeader.setImageResource(R.drawable.user_card_head);
                }
                // The verified badge in the alternate block shows for any isauthentication value
                // other than missing or "N".
                if(StringUtils.isEmptyOrNull(noticeList.getIsauthentication())||"N".equalsIgnoreCase(noticeList.getIsauthentication()))
                {
                    ((ThreeViewHoler)viewholder).authBadge2.setVisibility(View.GONE);
                }else{
                    ((ThreeViewHoler)viewholder).authBadge2.setVisibility(View.VISIBLE);
                }
                // levelwidth reserves 25dp for the level image and drops to 0 when there is no
                // level URL, so the name gets that space back in the width sum below.
                int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                String levelstr = noticeList.getUserlevelpic();
                if(!StringUtils.isEmptyOrNull(levelstr)){
                    ((ThreeViewHoler)viewholder).altLevel.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(levelstr, ((ThreeViewHoler)viewholder).altLevel);
                }else{
                    ((ThreeViewHoler)viewholder).altLevel.setVisibility(View.GONE);
                    levelwidth = 0;
                }
                ((ThreeViewHoler)viewholder).altMemo.setText(noticeList.getMemo());
                String creatime = noticeList.getCreatetime();
                // createtime is formatted by StringUtils.formatTimestamp only when it is present;
                // otherwise the time view is not written.
                if(!StringUtils.isEmptyOrNull(creatime)) {
                    ((ThreeViewHoler) viewholder).altTime.setText(StringUtils.formatTimestamp(creatime));
                }
                ((ThreeViewHoler)viewholder).altMemo.measure(0,0);
                ((ThreeViewHoler)viewholder).altTime.measure(0,0);
                // The name's maximum width is the screen minus the level image, the memo, the time
                // and 110dp; memo and time were just measured unconstrained with this row's text.
                // For example, with a width of 1080 px, levelwidth 75, memo 200, time 150 and
                // dp2px(110) = 330, the name gets 1080 - 75 - 200 - 150 - 330 = 325 px.
                int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((ThreeViewHoler)viewholder).altMemo.getMeasuredWidth()-((ThreeViewHoler)viewholder).altTime.getMeasuredWidth()-
                        DensityUtil.dp2px(MessageListActivity.this, 110);
                ((ThreeViewHoler)viewholder).altName.setMaxWidth(lw);
                ((ThreeViewHoler)viewholder).altName.setText(noticeList.getUsername());
                ((ThreeViewHoler)viewholder).contentText.setText(noticeList.getContent());
                // Read rows grey out all four texts. Unread rows use a separate colour for each
                // text, so both branches are needed for recycled holders.
                if(!StringUtils.isEmptyOrNull(noticeList.getIsread())&&"Y".equalsIgnoreCase(noticeList.getIsread()))
                {
                    ((ThreeViewHoler)viewholder).altName.setTextColor(getResources().getColor(R.color.light_gray));
                    ((ThreeViewHoler)viewholder).altMemo.setTextColor(getResources().getColor(R.color.light_gray));
                    ((ThreeViewHoler)viewholder).altTime.setTextColor(getResources().getColor(R.color.light_gray));
                    ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.light_gray));
                }else{
                    ((ThreeViewHoler)viewholder).altName.setTextColor(getResources().getColor(R.color.defaultText));
                    ((ThreeViewHoler)viewholder).altMemo.setTextColor(getResources().getColor(R.color.light_black));
                    ((ThreeViewHoler)viewholder).altTime.setTextColor(getResources().getColor(R.color.light_black));
                    ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.news_number));
                }
                ((ThreeViewHoler)viewholder).altHeader.setOnClickListener(new View.OnClickListener() {
                    // Avatar and name both open the triggering user's profile without marking the
                    // notice read. Only the row tap below marks it.
                    @Override
                    public void onClick(View view) {
                        //跳转
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", noticeList.getTriggeruserid());
                        startActivity(intent);
                    }
                });
                ((ThreeViewHoler)viewholder).altName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", noticeList.getTriggeruserid());
                        startActivity(intent);
                    }
                });
                ((ThreeViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This call alone passes reply id, comment id and triggering user id along
                        // with the notice id. Every other markReaded call in this file sends those
                        // three as empty strings.
                        if(StringUtils.isEmptyOrNull(noticeList.getIsread())||"N".equalsIgnoreCase(noticeList.getIsread()))
                            markReaded("",noticeList.getInformid(),"N",position, noticeList.getInfreplayid(), noticeList.getInfcid(), noticeList.getTriggeruserid());
                        // memotype picks the target screen: pa-01 and zan-01 open the news detail,
                        // pa-02 and zan-02 the answer detail, pa-03 and zan-03 the answer's
                        // comment list, and pa-04 the course room. pa-04 is compared
                        // case-sensitively and the rest ignoring case. Any other memotype only
                        // marks the row read.
                        if("pa-01".equalsIgnoreCase(noticeList.getMemotype())||"zan-01".equalsIgnoreCase(noticeList.getMemotype()))
                        {
                            //资讯评论、赞
                            //打开新闻详情页
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, NewInforDetailsActivity.class);
                            intent.putExtra("inforid", noticeList.getInfid());
                            intent.putExtra("title", noticeList.getSharetitle());
                            intent.putExtra("titlepic", noticeList.getSharepic());
                            intent.putExtra("commentid", noticeList.getInfcid());
                            getSharedPreferences().encode("ispush", "N");
                            startActivity(intent);
                        }
                        else if("pa-02".equalsIgnoreCase(noticeList.getMemotype()))
                        {
                            //跳转问答详情页
                            Intent intent = new Intent();
                            // A comment notice passes the answer comment id as "commentid". The
                            // zan-02 like below opens the same screen with only the answer key.
                            intent.setClass(MessageListActivity.this, AnswerDetailActivity.class);
                            intent.putExtra("apk", noticeList.getApk());
                            intent.putExtra("commentid", noticeList.getAnscid());
                            startActivity(intent);
                        }else if("pa-03".equalsIgnoreCase(noticeList.getMemotype()))
                        {
                            //跳转问答更多评论
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, AnswerMoreCommentActivity.class);
                            intent.putExtra("apk", noticeList.getApk());
                            intent.putExtra("cpk", noticeList.getAnscid());
                            startActivity(intent);
                        }
                        else if("zan-02".equalsIgnoreCase(noticeList.getMemotype()))
                        {
                            //问答点赞
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, AnswerDetailActivity.class);
                            intent.putExtra("apk", noticeList.getApk());
                            startActivity(intent);
                        }
                        else if("zan-03".equalsIgnoreCase(noticeList.getMemotype()))
                        {
                            //问答评论点赞
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, AnswerMoreCommentActivity.class);
                            intent.putExtra("apk", noticeList.getApk());
                            intent.putExtra("cpk", noticeList.getAnscid());
                            startActivity(intent);
                        }else if("pa-04".equals(noticeList.getMemotype()))
                        {
                            //直播间课程评论
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, CourseRoomDetailActivity.class);
                            // The course room screen gets its id under IntentKeys.COURSE_ROOM_ID
                            // and the room comment id under "commentid".
                            intent.putExtra(IntentKeys.COURSE_ROOM_ID, noticeList.getCourseroomid());
                            intent.putExtra("commentid", noticeList.getRoomcommentid());
                            startActivity(intent);
                        }
                    }
                });
            }
            else if("4".equals(type))
            {
                ((FiveViewHoler)viewholder).inviteLayout.setVisibility(View.GONE);
                ((FiveViewHoler)viewholder).answerLayout.setVisibility(View.VISIBLE);
                // Answer notices reuse the invite layout: the invite header and bottom bar are
                // hidden and the answer header block is shown. The question body below is then
                // filled from the same QAList item.
                final MessageAllBean.QAList qa = getQaList().get(position);
                ((FiveViewHoler)viewholder).bottomLayout.setVisibility(View.GONE);
                String userhead = qa.getUserheadpic();
                if(!StringUtils.isEmptyOrNull(userhead))
                {
                    // The avatar is requested at 24dp square. An empty URL sets the default image
                    // directly.
                    ImageLoader.loadAvatar(userhead,R.drawable.user_card_head,DensityUtil.dp2px(MessageListActivity.this, 24),DensityUtil.dp2px(MessageListActivity.this, 24),((FiveViewHoler)viewholder).answerHeader);
                }else{
                    ((FiveViewHoler)viewholder).answerHeader.setImageResource(R.drawable.user_card_head);
                }
                ((FiveViewHoler)viewholder).answerHeader.setOnClickListener(new View.OnClickListener() {
                    // Avatar and name open the answerer's profile only when isopenuser is "Y";
                    // otherwise the tap does nothing.
                    @Override
                    public void onClick(View view) {
                        if(!StringUtils.isEmptyOrNull(qa.getIsopenuser())&&"Y".equalsIgnoreCase(qa.getIsopenuser()))
                        {
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                            intent.putExtra("userid", qa.getUserid());
                            startActivity(intent);
                        }
                    }
                });
                // The answer header's verified badge shows for any isauthentication value other
                // than missing or "N".
                if(StringUtils.isEmptyOrNull(qa.getIsauthentication())||"N".equalsIgnoreCase(qa.getIsauthentication()))
                {
                    ((FiveViewHoler)viewholder).answerAuthBadge.setVisibility(View.GONE);
                }else{
                    ((FiveViewHoler)viewholder).answerAuthBadge.setVisibility(View.VISIBLE);
                }
                //                    设置消息状态:Y已读,N未读
                if(!StringUtils.isEmptyOrNull(qa.getIsread())&&"Y".equalsIgnoreCase(qa.getIsread()))
                {
                    ((FiveViewHoler)viewholder).answerName.setTextColor(getResources().getColor(R.color.light_gray));
                    ((FiveViewHoler)viewholder).answerTime.setTextColor(getResources().getColor(R.color.light_gray));
                    ((FiveViewHoler)viewholder).detailTitle.setTextColor(getResources().getColor(R.color.light_gray));
                }else{
                    ((FiveViewHoler)viewholder).answerName.setTextColor(getResources().getColor(R.color.news_number));
                    ((FiveViewHoler)viewholder).answerTime.setTextColor(getResources().getColor(R.color.defaultText));
                    ((FiveViewHoler)viewholder).detailTitle.setTextColor(getResources().getColor(R.color.defaultText));
                }
                ((FiveViewHoler)viewholder).answerText.setText(qa.getMemo());
                ((FiveViewHoler)viewholder).answerName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!StringUtils.isEmptyOrNull(qa.getIsopenuser())&&"Y".equalsIgnoreCase(qa.getIsopenuser()))
                        {
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                            intent.putExtra("userid", qa.getUserid());
                            startActivity(intent);
                        }
                    }
                });
                // Same level-image width rule as the notice rows: 25dp when a level URL exists, 0
                // otherwise.
                int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                String levelstr = qa.getUserlevelpic();
                if(!StringUtils.isEmptyOrNull(levelstr)){
                    ((FiveViewHoler)viewholder).answerLevel.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(levelstr, ((FiveViewHoler)viewholder).answerLevel);
                }else{
                    ((FiveViewHoler)viewholder).answerLevel.setVisibility(View.GONE);
                    levelwidth = 0;
                }
                String creatime = qa.getCreatetime();
                if(!StringUtils.isEmptyOrNull(creatime)) {
                    String formatTime = StringUtils.formatTimestamp(creatime);
                    ((FiveViewHoler) viewholder).answerTime.setText(formatTime);
                }
                ((FiveViewHoler)viewholder).answerText.measure(0,0);
                ((FiveViewHoler)viewholder).answerTime.measure(0,0);
                // Same width sum as the notice rows, with the answer text taking the place of the
                // memo.
                int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((FiveViewHoler)viewholder).answerText.getMeasuredWidth()-((FiveViewHoler)viewholder).answerTime.getMeasuredWidth()-
                        DensityUtil.dp2px(MessageListActivity.this, 110);
                ((FiveViewHoler)viewholder).answerName.setMaxWidth(lw);
                ((FiveViewHoler)viewholder).answerName.setText(qa.getUsername());
                ((FiveViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An unread row is marked by its informid. If liveuid is set, the tap
                        // opens LiveDetailActivity with the live id and user id; otherwise it
                        // opens AnswerDetailActivity with the answer key.
                        if(StringUtils.isEmptyOrNull(qa.getIsread())||"N".equalsIgnoreCase(qa.getIsread()))
                            markReaded("",qa.getInformid(),"N",position, "", "", "");
                        //跳转问答详情页
                        Intent intent = new Intent();
                        if(StringUtils.isEmptyOrNull(qa.getLiveuid())) {
                            intent.setClass(MessageListActivity.this, AnswerDetailActivity.class);
                            intent.putExtra("apk", qa.getApk());
                        }else{
                            intent.setClass(MessageListActivity.this, LiveDetailActivity.class);
                            intent.putExtra(IntentKeys.LIVE_UID, qa.getLiveuid());
                            intent.putExtra(IntentKeys.LIVE_USER_ID, qa.getUserid());
                        }
                        startActivity(intent);
                    }
                });
                // The question body is built only for answers without a liveuid. A live answer
                // hides the question widgets, puts the answer content in detailTitle and puts the
                // live title in answerCount.
                if(StringUtils.isEmptyOrNull(qa.getLiveuid())) {
                    ((FiveViewHoler) viewholder).detailCenter.setVisibility(View.VISIBLE);
                    // detailTitle's left margin is 4dp when the essence badge precedes it and 12dp
                    // when the badge is hidden; the right margin is 12dp either way.
                    LinearLayout.LayoutParams flayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    String qPic = qa.getQpic();
                    if (!StringUtils.isEmptyOrNull(qPic)) {
                        ((FiveViewHoler) viewholder).essenceBadge.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(qPic, ((FiveViewHoler) viewholder).essenceBadge);
                        flayoutParams.setMargins(DensityUtil.dp2px(MessageListActivity.this, 4), 0, DensityUtil.dp2px(MessageListActivity.this, 12), 0);
                    } else {
                        ((FiveViewHoler) viewholder).essenceBadge.setVisibility(View.GONE);
                        flayoutParams.setMargins(DensityUtil.dp2px(MessageListActivity.this, 12), 0, DensityUtil.dp2px(MessageListActivity.this, 12), 0);
                    }
                    ((FiveViewHoler) viewholder).detailTitle.setLayoutParams(flayoutParams);
                    String temPS = qa.getUsershang();
                    // A usershang of "Y" hides the countdown and builds a reward title. The
                    // 4-character placeholder "icon" carries the IconSpan, then "赏", the points
                    // and the question title follow, with "赏" and the points in red at 16dp. For
                    // example, qpoint "50" gives the span range 0 to 3, covering "赏50".
                    // getQpoint() is read for its length here, so this branch needs a points
                    // value.
                    if (!StringUtils.isEmptyOrNull(temPS) && "Y".equalsIgnoreCase(temPS)) {
                        ((FiveViewHoler) viewholder).countdownLayout.setVisibility(View.GONE);
                        //设置图片
                        IconSpan imageSpan = new IconSpan(MessageListActivity.this, R.mipmap.home_qa_ic_marginon);
                        SpannableString spannableString = new SpannableString("icon");
                        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((FiveViewHoler) viewholder).detailTitle.setText(spannableString);

                        //设置正文
                        String contentStr = "赏" + qa.getQpoint() + qa.getQtitle();
                        SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
                        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        // Both spans use the same range, length + 1, which adds the leading "赏" to
                        // the points digits. The builder is appended after the icon text so both
                        // parts sit in one TextView, limited to 2 lines.
                        builder.setSpan(redSpan, 0, qa.getQpoint().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.dp2px(MessageListActivity.this, 16));
                        builder.setSpan(span, 0, qa.getQpoint().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        ((FiveViewHoler) viewholder).detailTitle.append(builder);
                        ((FiveViewHoler) viewholder).detailTitle.setMaxLines(2);

                    } else {
                        ((FiveViewHoler) viewholder).detailTitle.setText(qa.getQtitle());
                        // Without the reward flag, the countdown shows only when qpoint is
                        // non-empty and not "0" and qlefttime parses to a value above 0. It then
                        // reads "悬赏<points>金币" and starts counting down from that value. qlefttime
                        // must be a decimal integer string for Long.parseLong. Every other case
                        // hides the countdown, so a reused holder does not keep one running.
                        String pointstr = qa.getQpoint();
                        if (!"0".equals(pointstr) && !StringUtils.isEmptyOrNull(pointstr)) {
                            String lefttime = qa.getQlefttime();
                            if (!StringUtils.isEmptyOrNull(lefttime)) {
                                long lefttimeL = Long.parseLong(lefttime);
                                if (!StringUtils.isEmptyOrNull(lefttime) && lefttimeL > 0) {
                                    //显示倒计时和悬赏金额
                                    ((FiveViewHoler) viewholder).countdownLayout.setVisibility(View.VISIBLE);
                                    ((FiveViewHoler) viewholder).pointsText.setText("悬赏" + pointstr + "金币");
                                    ((FiveViewHoler) viewholder).countdownView.start(lefttimeL);
                                } else {
                                    ((FiveViewHoler) viewholder).countdownLayout.setVisibility(View.GONE);
                                }
                            } else {
                                ((FiveViewHoler) viewholder).countdownLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ((FiveViewHoler) viewholder).countdownLayout.setVisibility(View.GONE);
                        }
                    }
                    // Any answernum that StringUtils.isWhitespace does not reject shows the count
                    // line. For example, "12" shows "12回答  ·  ", while "0" shows "暂无回答  ·  ".
                    String answerNum = qa.getAnswernum();
                    if (!StringUtils.isWhitespace(answerNum)) {
                        ((FiveViewHoler) viewholder).answerCount.setVisibility(View.VISIBLE);
                        String displayText;
                        if (!StringUtils.isEmptyOrNull(answerNum) && !"0".equals(answerNum)) {
                            displayText = answerNum + "回答  " + "·  ";
                        } else {
                            displayText = "暂无回答  " + "·  ";
                        }
                        ((FiveViewHoler) viewholder).answerCount.setText(displayText);
                    } else {
                        ((FiveViewHoler) viewholder).answerCount.setVisibility(View.GONE);
                    }
                    // For display, any isattention value other than "N" reads as followed. The
                    // click handler below treats only an exact "Y" as followed.
                    String att = qa.getIsattention();
                    if (!StringUtils.isWhitespace(att)) {
                        ((FiveViewHoler) viewholder).attentionText.setVisibility(View.VISIBLE);
                        String displayText;
                        if (!StringUtils.isEmptyOrNull(att) && !"N".equals(att)) {
                            displayText = "已关注";
                        } else {
                            displayText = "关注问题";
                        }
                        ((FiveViewHoler) viewholder).attentionText.setText(displayText);
                    } else {
                        ((FiveViewHoler) viewholder).attentionText.setVisibility(View.GONE);
                    }
                    ((FiveViewHoler)viewholder).attentionText.setOnClickListener(new View.OnClickListener() {
                        /**
                         * QA-05-开关注
                         */
                        @Override
                        public void onClick(View view) {
                            // The request asks for the opposite of the value captured at bind
                            // time: "Y" becomes "N", and anything else, including "N" or an empty
                            // value, becomes "Y".
                            String isAttention;
                            if ("Y".equals(att)) {
                                isAttention = "N";
                            } else {
                                isAttention = "Y";
                            }
                            String qpk = qa.getQpk();
                            // AttentionParamsBuilder builds the body from the current user id, the
                            // requested state and the question key. It is sent as "qa-05".
                            String params = AttentionParamsBuilder.build(getUserid(), isAttention, qpk);
                            final String finalIsAttention = isAttention;
                            ServerApi.request("qa-05", MessageListActivity.this, params, new ResponseCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    if (!StringUtils.isWhitespace(response)) {
                                        try {
                                            JSONObject jo = new JSONObject(response);
                                            // On status "0", every loaded item with the same
                                            // question key, compared ignoring case, gets the new
                                            // state, so other rows for that question agree. This
                                            // holder's text is set at once, and
                                            // notifyDataSetChanged then rebinds all rows from the
                                            // updated items.
                                            if (jo.getString("status").equals("0")) {
                                                if (finalIsAttention.equals("Y")) {
                                                    for (int i = 0; i < qaList.size(); i++) {
                                                        if (qpk.equalsIgnoreCase(qaList.get(i).getQpk())) {
                                                            qaList.get(i).setIsattention("Y");
                                                        }
                                                    }
                                                    ((FiveViewHoler) viewholder).attentionText.setText("已关注");
                                                } else {
                                                    for (int i = 0; i < qaList.size(); i++) {
                                                        if (qpk.equalsIgnoreCase(qaList.get(i).getQpk())) {
                                                            qaList.get(i).setIsattention("N");
                                                        }
                                                    }
                                                    ((FiveViewHoler) viewholder).attentionText.setText("关注问题");
                                                }
                                                notifyDataSetChanged();
                                            } else {
                                                // A non-"0" status shows the response's msg and
                                                // changes no item. A parse error is only printed,
                                                // and onFailure only shows a network hint.
                                                ToastUtils.show(jo.getString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String response) {
                                    ToastUtils.show("请检查网络");
                                }
                            });
                        }
                    });
                    //问答图片
                    List<String> imgList = qa.getQpiclist();
                    // One image fills the width minus 25dp at a 68:31 ratio. For example, with a
                    // width of 1080 px and dp2px(25) = 75, it is 1005 px wide and 1005 * 31 / 68 =
                    // 458 px high after integer division. Two or more images use the grid.
                    if (imgList != null && imgList.size() != 0) {
                        if (imgList.size() == 1) {
                            ((FiveViewHoler) viewholder).singleImgLayout.setVisibility(View.VISIBLE);
                            int picWidht = DensityUtil.getScreenWidth(MessageListActivity.this) - DensityUtil.dp2px(MessageListActivity.this, 25);
                            int picHeight = picWidht * 31 / 68;
                            // -1 is LayoutParams.MATCH_PARENT, so the single image's width follows
                            // its parent and only the height is fixed.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, picHeight);
                            (((FiveViewHoler) viewholder).singleImg).setLayoutParams(layoutParams);
                            ((FiveViewHoler) viewholder).imageGrid.setVisibility(View.GONE);
                            String imgUrl = imgList.get(0);
                            if (!StringUtils.isWhitespace(imgUrl)) {
                                // The single image is loaded at the computed size only when its
                                // URL passes the isWhitespace check.
                                ImageLoader.loadSizedImage(imgUrl, R.drawable.news_default_img, picWidht, picHeight, (((FiveViewHoler) viewholder).singleImg));
                            }
                            ((FiveViewHoler) viewholder).singleImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setClass(MessageListActivity.this, AnswerDetailActivity.class);
                                    intent.putExtra("apk", qa.getApk());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            ((FiveViewHoler) viewholder).singleImgLayout.setVisibility(View.GONE);
                            ((FiveViewHoler) viewholder).imageGrid.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams;
                            // Exactly four images use a 2-column grid 168dp wide, giving 2 rows of
                            // 2. Any other count above one uses 3 columns in a 256dp-wide grid.
                            if (imgList.size() == 4) {
                                ((FiveViewHoler) viewholder).imageGrid.setNumColumns(2);
                                layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(MessageListActivity.this, 168), LinearLayout.LayoutParams.WRAP_CONTENT);
                            } else {
                                ((FiveViewHoler) viewholder).imageGrid.setNumColumns(3);
                                layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(MessageListActivity.this, 256), LinearLayout.LayoutParams.WRAP_CONTENT);
                            }
                            layoutParams.setMargins(DensityUtil.dp2px(MessageListActivity.this, 15), DensityUtil.dp2px(MessageListActivity.this, 10), 0, DensityUtil.dp2px(MessageListActivity.this, 10));
                            ((FiveViewHoler) viewholder).imageGrid.setLayoutParams(layoutParams);

                            // A new grid adapter is built from this item's image list on every
                            // bind. Tapping any cell opens the answer detail, just as the single
                            // image does.
                            ImageGridAdapter gridAdapter = new ImageGridAdapter(MessageListActivity.this, imgList);
                            ((FiveViewHoler) viewholder).imageGrid.setAdapter(gridAdapter);
                            ((FiveViewHoler) viewholder).imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    intent.setClass(MessageListActivity.this, AnswerDetailActivity.class);
                                    intent.putExtra("apk", qa.getApk());
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        ((FiveViewHoler) viewholder).singleImgLayout.setVisibility(View.GONE);
                        ((FiveViewHoler) viewholder).imageGrid.setVisibility(View.GONE);
                    }
                    //商品
                    List<Qprod> prodList = qa.getQprodlist();
                    // Only the first entry of qprodlist is shown. A null first entry leaves the
                    // product card visible but unfilled.
                    if (prodList != null && prodList.size() != 0) {
                        ((FiveViewHoler) viewholder).productLayout.setVisibility(View.VISIBLE);
                        Qprod prod = prodList.get(0);
                        if (prod != null) {
                            // The product image is requested at 200 by 160 with 3dp corners and
                            // bg1_color as placeholder.
                            ImageLoader.loadRoundImage(prod.getProdpic(), R.color.bg1_color, DensityUtil.dp2px(MessageListActivity.this, 3), 200, 160, ((FiveViewHoler) viewholder).productImg);
                            // markWidth collects the measured width of the badge shown beside the
                            // product title. neBool and hotBool are both true only when the hot
                            // and new marks show together; in that case the hot mark's width is
                            // doubled below to stand for both.
                            int markWidth = 0;
                            boolean hotBool = false;
                            boolean neBool = false;
                            //停售
                            if (!StringUtils.isEmptyOrNull(prod.getIstingshou()) && "Y".equalsIgnoreCase(prod.getIstingshou())) {
                                ((FiveViewHoler) viewholder).stopSaleMark.setVisibility(View.VISIBLE);
                                ((FiveViewHoler) viewholder).newMark.setVisibility(View.GONE);
                                ((FiveViewHoler) viewholder).hotMark.setVisibility(View.GONE);
                                ((FiveViewHoler) viewholder).stopSaleMark.measure(0, 0);
                                markWidth = ((FiveViewHoler) viewholder).stopSaleMark.getMeasuredWidth();
                            } else {
                                ((FiveViewHoler) viewholder).stopSaleMark.setVisibility(View.GONE);
                                //热销
                                if ("Y".equals(prod.getProdishot()) && "Y".equals(prod.getProdisnew())) {
                                    ((FiveViewHoler) viewholder).newMark.setVisibility(View.VISIBLE);
                                    ((FiveViewHoler) viewholder).hotMark.setVisibility(View.VISIBLE);
                                    ((FiveViewHoler) viewholder).hotMark.measure(0, 0);
                                    markWidth = ((FiveViewHoler) viewholder).hotMark.getMeasuredWidth();
                                    neBool = true;
                                    hotBool = true;
                                } else if ("Y".equals(prod.getProdishot())) {
                                    ((FiveViewHoler) viewholder).hotMark.setVisibility(View.VISIBLE);
                                    ((FiveViewHoler) viewholder).newMark.setVisibility(View.GONE);
                                    ((FiveViewHoler) viewholder).hotMark.measure(0, 0);
                                    markWidth = ((FiveViewHoler) viewholder).hotMark.getMeasuredWidth();
                                    neBool = true;
                                } else {
                                    if ("Y".equals(prod.getProdisnew())) {
                                        //新品Y
                                        ((FiveViewHoler) viewholder).hotMark.setVisibility(View.GONE);
                                        ((FiveViewHoler) viewholder).newMark.setVisibility(View.VISIBLE);
                                        ((FiveViewHoler) viewholder).newMark.measure(0, 0);
                                        markWidth = ((FiveViewHoler) viewholder).newMark.getMeasuredWidth();
                                        hotBool = true;
                                    } else {
                                        ((FiveViewHoler) viewholder).hotMark.setVisibility(View.GONE);
                                        ((FiveViewHoler) viewholder).newMark.setVisibility(View.GONE);
                                    }
                                }
                            }
                            if (!StringUtils.isEmptyOrNull(prod.getProdtitle())) {
                                ((FiveViewHoler) viewholder).productTitle.setVisibility(View.VISIBLE);
                                String titStr = prod.getProdtitle();
                                // When both marks show, the hot mark's width is counted twice. For
                                // example, a 90 px hot mark beside a new mark counts as 180 px,
                                // and with a width of 1080 px and dp2px(120) = 360 the title may
                                // use 1080 - 180 - 360 = 540 px.
                                markWidth = (neBool && hotBool) ? (markWidth * 2) : markWidth;
                                int maxWidth = DensityUtil.getScreenWidth(MessageListActivity.this) - markWidth - DensityUtil.dp2px(MessageListActivity.this, 120);
                                ((FiveViewHoler) viewholder).productTitle.setMaxWidth(maxWidth);
                                ((FiveViewHoler) viewholder).productTitle.setText(titStr);
                            } else {
                                ((FiveViewHoler) viewholder).productTitle.setVisibility(View.GONE);
                            }
                            // The subtitle shows only when prodsubtitle is present and is hidden
                            // otherwise.
                            if (!StringUtils.isEmptyOrNull(prod.getProdsubtitle())) {
                                ((FiveViewHoler) viewholder).productSubtitle.setVisibility(View.VISIBLE);
                                ((FiveViewHoler) viewholder).productSubtitle.setText(prod.getProdsubtitle());
                            } else {
                                ((FiveViewHoler) viewholder).productSubtitle.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        ((FiveViewHoler) viewholder).productLayout.setVisibility(View.GONE);
                    }

                    ((FiveViewHoler) viewholder).rewardLayout.setVisibility(View.GONE);
                } else{
                    ((FiveViewHoler) viewholder).detailCenter.setVisibility(View.GONE);
                    ((FiveViewHoler) viewholder).essenceBadge.setVisibility(View.GONE);
                    ((FiveViewHoler) viewholder).countdownLayout.setVisibility(View.GONE);
                    ((FiveViewHoler) viewholder).backLayout.setVisibility(View.GONE);
                    ((FiveViewHoler) viewholder).rewardLayout.setVisibility(View.GONE);
                    ((FiveViewHoler) viewholder).attentionText.setVisibility(View.GONE);
                    ((FiveViewHoler) viewholder).detailTitle.setText(qa.getAnswercontent());
                    ((FiveViewHoler) viewholder).answerCount.setText(qa.getLivetitle());
                }
            }
            else if("6".equals(type))
            {
                // Follow notices pick their block per item by memotype. att-01 shows the main
                // block with a follow button, att-02 the alternate block that opens the question,
                // and att-03 the main block with a date where the button was. Any other memotype
                // leaves the holder as it was.
                final MessageAllBean.NoticeList noticeList = getNoticeList().get(position);
                // This local type shadows the activity's type field for the rest of the branch.
                // The markReaded calls below still read the field.
                String type = noticeList.getMemotype();
                if("att-01".equalsIgnoreCase(type))
                {
                    ((ThreeViewHoler)viewholder).mainLayout.setVisibility(View.VISIBLE);
                    ((ThreeViewHoler)viewholder).altLayout.setVisibility(View.GONE);
                    String userhea =  noticeList.getUserheadurl();
                    ImageLoader.loadImage(userhea, R.drawable.user_card_head, ((ThreeViewHoler)viewholder).headerImage);
                    // The main block's verified badge shows for any isauthentication value other
                    // than missing or "N".
                    if(StringUtils.isEmptyOrNull(noticeList.getIsauthentication())||"N".equalsIgnoreCase(noticeList.getIsauthentication()))
                    {
                        ((ThreeViewHoler)viewholder).authBadge.setVisibility(View.GONE);
                    }else{
                        ((ThreeViewHoler)viewholder).authBadge.setVisibility(View.VISIBLE);
                    }
                    int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                    String levelstr = noticeList.getUserlevelpic();
                    if(!StringUtils.isEmptyOrNull(levelstr)){
                        ((ThreeViewHoler)viewholder).levelImage.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(levelstr, ((ThreeViewHoler)viewholder).levelImage);
                    }else{
                        ((ThreeViewHoler)viewholder).levelImage.setVisibility(View.GONE);
                        levelwidth = 0;
                    }
                    //关注显示已关注，否则显示关注
                    if(StringUtils.isEmptyOrNull(noticeList.getIsattention())||"N".equalsIgnoreCase(noticeList.getIsattention()))
                    {
                        ((ThreeViewHoler)viewholder).followBtn.setText("+关注");
                        ((ThreeViewHoler)viewholder).followBtn.setBackgroundResource(R.drawable.guanzhu_bg);
                    }else{
                        ((ThreeViewHoler)viewholder).followBtn.setText("已关注");
                        ((ThreeViewHoler)viewholder).followBtn.setBackgroundResource(R.drawable.guanzhu_bg2);
                    }
                    ((ThreeViewHoler)viewholder).followBtn.setTextColor(Color.parseColor("#ffffff"));
                    ((ThreeViewHoler)viewholder).followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The item's isattention is flipped before the request, and the
                            // opposite state is sent. guanzhuPerson updates this holder's button
                            // only after a "0" status.
                            if(!StringUtils.isEmptyOrNull(noticeList.getIsattention())&&!"N".equalsIgnoreCase(noticeList.getIsattention()))
                            {
                                noticeList.setIsattention("N");
                                guanzhuPerson("N",noticeList.getTriggeruserid(), (ThreeViewHoler)viewholder);
                            }else{
                                noticeList.setIsattention("Y");
                                guanzhuPerson("Y",noticeList.getTriggeruserid(), (ThreeViewHoler)viewholder);
                            }
                        }
                    });
                    ((ThreeViewHoler)viewholder).memoText.setText(noticeList.getMemo());
                    ((ThreeViewHoler)viewholder).memoText.measure(0,0);
                    ((ThreeViewHoler)viewholder).followBtn.measure(0,0);
                    // In the main block the name's width subtracts the follow button instead of a
                    // time, along with the memo, the level image and 110dp.
                    int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((ThreeViewHoler)viewholder).memoText.getMeasuredWidth()- DensityUtil.dp2px(MessageListActivity.this, 110)-((ThreeViewHoler)viewholder).followBtn.getMeasuredWidth();
                    ((ThreeViewHoler)viewholder).nameText.setMaxWidth(lw);
                    ((ThreeViewHoler)viewholder).nameText.setText(noticeList.getUsername());
                    //                    设置消息状态:Y已读,N未读
                    if(!StringUtils.isEmptyOrNull(noticeList.getIsread())&&"Y".equalsIgnoreCase(noticeList.getIsread()))
                    {
                        ((ThreeViewHoler)viewholder).nameText.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).memoText.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.light_gray));
                    }else{
                        ((ThreeViewHoler)viewholder).nameText.setTextColor(getResources().getColor(R.color.defaultText));
                        ((ThreeViewHoler)viewholder).memoText.setTextColor(getResources().getColor(R.color.light_black));
                    }
                    ((ThreeViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                        // The row tap marks the row read and opens the triggering user's profile
                        // without an isopenuser check, unlike att-03.
                        @Override
                        public void onClick(View view) {
                            if(StringUtils.isEmptyOrNull(noticeList.getIsread())||"N".equalsIgnoreCase(noticeList.getIsread()))
                                markReaded("",noticeList.getInformid(),"N",position, "", "", "");
                            //跳转
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                            intent.putExtra("userid", noticeList.getTriggeruserid());
                            startActivity(intent);
                        }
                    });
                }else if("att-02".equalsIgnoreCase(type))
                {
                    ((ThreeViewHoler)viewholder).mainLayout.setVisibility(View.GONE);
                    ((ThreeViewHoler)viewholder).altLayout.setVisibility(View.VISIBLE);
                    String userhea =  noticeList.getUserheadurl();
                    if(!StringUtils.isEmptyOrNull(userhea)){
                        // A missing avatar URL sets the user_card_head default directly; a present
                        // one goes to the loader.
                        ImageLoader.loadImage(userhea, R.drawable.user_card_head, ((ThreeViewHoler)viewholder).altHeader);
                    }else{
                        ((ThreeViewHoler)viewholder).altHeader.setImageResource(R.drawable.user_card_head);
                    }
                    String levelstr = noticeList.getUserlevelpic();
                    int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                    if(!StringUtils.isEmptyOrNull(levelstr)){
                        ((ThreeViewHoler)viewholder).altLevel.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(levelstr, ((ThreeViewHoler)viewholder).altLevel);
                    }else{
                        ((ThreeViewHoler)viewholder).altLevel.setVisibility(View.GONE);
                        levelwidth = 0;
                    }
                    ((ThreeViewHoler)viewholder).altMemo.setText(noticeList.getMemo());
                    String timeStr = noticeList.getCreatetime();
                    if(!StringUtils.isEmptyOrNull(timeStr)) {
                        ((ThreeViewHoler) viewholder).altTime.setText(StringUtils.formatTimestamp(timeStr));
                    }
                    ((ThreeViewHoler)viewholder).altMemo.measure(0,0);
                    ((ThreeViewHoler)viewholder).altTime.measure(0,0);
                    // Same width sum as the comment and like rows: screen minus level image, memo,
                    // time and 110dp.
                    int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((ThreeViewHoler)viewholder).altMemo.getMeasuredWidth()-((ThreeViewHoler)viewholder).altTime.getMeasuredWidth()-
                            DensityUtil.dp2px(MessageListActivity.this, 110);
                    ((ThreeViewHoler)viewholder).altName.setMaxWidth(lw);
                    ((ThreeViewHoler)viewholder).altName.setText(noticeList.getUsername());
                    ((ThreeViewHoler)viewholder).altName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                            intent.putExtra("userid", noticeList.getTriggeruserid());
                            startActivity(intent);
                        }
                    });
                    ((ThreeViewHoler)viewholder).altHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                            intent.putExtra("userid", noticeList.getTriggeruserid());
                            startActivity(intent);
                        }
                    });
                    ((ThreeViewHoler)viewholder).contentText.setText(noticeList.getContent());
                    //                    设置消息状态:Y已读,N未读
                    if(!StringUtils.isEmptyOrNull(noticeList.getIsread())&&"Y".equalsIgnoreCase(noticeList.getIsread()))
                    {
                        ((ThreeViewHoler)viewholder).altName.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).altMemo.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).altTime.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.light_gray));
                    }else{
                        ((ThreeViewHoler)viewholder).altName.setTextColor(getResources().getColor(R.color.defaultText));
                        ((ThreeViewHoler)viewholder).altMemo.setTextColor(getResources().getColor(R.color.light_black));
                        ((ThreeViewHoler)viewholder).altTime.setTextColor(getResources().getColor(R.color.light_black));
                        ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.news_number));
                    }
                    ((ThreeViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An unread row is marked by its informid, then the question opens in
                            // CommunityDetailActivity by its qpk.
                            if(StringUtils.isEmptyOrNull(noticeList.getIsread())||"N".equalsIgnoreCase(noticeList.getIsread()))
                                markReaded("",noticeList.getInformid(),"N",position, "", "", "");
                            //跳转问答详情页
                            Intent intent = new Intent();
                            intent.setClass(MessageListActivity.this, CommunityDetailActivity.class);
                            intent.putExtra("qpk", noticeList.getQpk());
                            startActivity(intent);
                        }
                    });
                }else if("att-03".equals(type))
                {
                    ((ThreeViewHoler)viewholder).mainLayout.setVisibility(View.VISIBLE);
                    ((ThreeViewHoler)viewholder).altLayout.setVisibility(View.GONE);
                    String userhea =  noticeList.getUserheadurl();
                    ImageLoader.loadImage(userhea, R.drawable.user_card_head, ((ThreeViewHoler)viewholder).headerImage);
                    if(StringUtils.isEmptyOrNull(noticeList.getIsauthentication())||"N".equalsIgnoreCase(noticeList.getIsauthentication()))
                    {
                        ((ThreeViewHoler)viewholder).authBadge.setVisibility(View.GONE);
                    }else{
                        ((ThreeViewHoler)viewholder).authBadge.setVisibility(View.VISIBLE);
                    }
                    // The level image is made visible before the URL check and hidden again when
                    // there is no level URL, with its 25dp reservation removed.
                    int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                    String levelstr = noticeList.getUserlevelpic();
                    ((ThreeViewHoler)viewholder).levelImage.setVisibility(View.VISIBLE);
                    if(!StringUtils.isEmptyOrNull(levelstr)){
                        ImageLoader.displayImage(levelstr, ((ThreeViewHoler)viewholder).levelImage);
                    }else{
                        ((ThreeViewHoler)viewholder).levelImage.setVisibility(View.GONE);
                        levelwidth = 0;
                    }
                    ((ThreeViewHoler)viewholder).followBtn.setOnClickListener(null);
                    ((ThreeViewHoler)viewholder).followBtn.setClickable(false);
                    ((ThreeViewHoler)viewholder).followBtn.setBackgroundResource(0);
                    ((ThreeViewHoler)viewholder).followBtn.setText(StringUtils.isEmptyOrNull(noticeList.getCreatetime()) ? "" : DateUtil.formatTime(Long.parseLong(noticeList.getCreatetime()), "MM-dd"));
                    ((ThreeViewHoler)viewholder).memoText.setText(noticeList.getMemo());
                    ((ThreeViewHoler)viewholder).memoText.measure(0,0);
                    ((ThreeViewHoler)viewholder).followBtn.measure(0,0);
                    // Same width sum as att-01, now subtracting the date label where the button's
                    // width was.
                    int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((ThreeViewHoler)viewholder).memoText.getMeasuredWidth()- DensityUtil.dp2px(MessageListActivity.this, 110)-((ThreeViewHoler)viewholder).followBtn.getMeasuredWidth();
                    ((ThreeViewHoler)viewholder).nameText.setMaxWidth(lw);
                    ((ThreeViewHoler)viewholder).nameText.setText(noticeList.getUsername());
                    // Here the date label is coloured with the name: light_gray when read,
                    // defaultText when unread.
                    if(!StringUtils.isEmptyOrNull(noticeList.getIsread())&&"Y".equalsIgnoreCase(noticeList.getIsread()))
                    {
                        ((ThreeViewHoler)viewholder).nameText.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).memoText.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.light_gray));
                        ((ThreeViewHoler)viewholder).followBtn.setTextColor(getResources().getColor(R.color.light_gray));
                    }else{
                        ((ThreeViewHoler)viewholder).nameText.setTextColor(getResources().getColor(R.color.defaultText));
                        ((ThreeViewHoler)viewholder).followBtn.setTextColor(getResources().getColor(R.color.defaultText));
                        ((ThreeViewHoler)viewholder).memoText.setTextColor(getResources().getColor(R.color.light_black));
                    }
                    ((ThreeViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The mark-read request goes out for unread rows either way. The
                            // profile opens only when isopenuser is "Y".
                            if(StringUtils.isEmptyOrNull(noticeList.getIsread())||"N".equalsIgnoreCase(noticeList.getIsread()))
                                markReaded("",noticeList.getInformid(),"N",position, "", "", "");
                            //跳转
                            if(!StringUtils.isEmptyOrNull(noticeList.getIsopenuser())&&"Y".equalsIgnoreCase(noticeList.getIsopenuser()))
                            {
                                Intent intent = new Intent();
                                intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                                intent.putExtra("userid", noticeList.getTriggeruserid());
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            else if("7".equals(type))
            {
                // Invitation rows show the inviting user's header and an answer button that
                // follows isanswer, above the same question body that type 4 builds. The bottom
                // bar is hidden.
                final MessageAllBean.QAList qa = getQaList().get(position);
                ((FiveViewHoler)viewholder).bottomLayout.setVisibility(View.GONE);
                // Unlike the answer rows, the avatar URL goes to the loader without an emptiness
                // check, with user_card_head as placeholder and a 24dp size.
                ImageLoader.loadAvatar(qa.getUserheadpic(),R.drawable.user_card_head,DensityUtil.dp2px(MessageListActivity.this, 24),DensityUtil.dp2px(MessageListActivity.this, 24),((FiveViewHoler)viewholder).inviteHeader);
                ((FiveViewHoler)viewholder).inviteHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Avatar and name open the inviter's profile without any isopenuser check.
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", qa.getUserid());
                        startActivity(intent);
                    }
                });
                ((FiveViewHoler)viewholder).inviteName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", qa.getUserid());
                        startActivity(intent);
                    }
                });
                // The invite header's verified badge shows for any isauthentication value other
                // than missing or "N".
                if(StringUtils.isEmptyOrNull(qa.getIsauthentication())||"N".equalsIgnoreCase(qa.getIsauthentication()))
                {
                    ((FiveViewHoler)viewholder).authBadge.setVisibility(View.GONE);
                }else{
                    ((FiveViewHoler)viewholder).authBadge.setVisibility(View.VISIBLE);
                }
                String levelstr = qa.getUserlevelpic();
                int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                if(!StringUtils.isEmptyOrNull(levelstr)){
                    ((FiveViewHoler)viewholder).inviteLevel.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(levelstr, ((FiveViewHoler)viewholder).inviteLevel);
                }else{
                    ((FiveViewHoler)viewholder).inviteLevel.setVisibility(View.GONE);
                    levelwidth = 0;
                }
                String creatime = qa.getCreatetime();
                if(!StringUtils.isEmptyOrNull(creatime)) {
                    String formatTime = StringUtils.formatTimestamp(creatime);
                    ((FiveViewHoler) viewholder).inviteTime.setText(formatTime);
                }
                ((FiveViewHoler)viewholder).inviteTime.measure(0,0);
                // This width sum has no memo term: screen minus the level image, the measured time
                // and 110dp.
                int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((FiveViewHoler)viewholder).inviteTime.getMeasuredWidth()-
                        DensityUtil.dp2px(MessageListActivity.this, 110);
                ((FiveViewHoler)viewholder).inviteName.setText(qa.getUsername());
                ((FiveViewHoler)viewholder).inviteName.setMaxWidth(lw);
                //                    设置消息状态:Y已读,N未读
                if(!StringUtils.isEmptyOrNull(qa.getIsread())&&"Y".equalsIgnoreCase(qa.getIsread()))
                {
                    ((FiveViewHoler)viewholder).inviteName.setTextColor(getResources().getColor(R.color.light_gray));
                    ((FiveViewHoler)viewholder).inviteTime.setTextColor(getResources().getColor(R.color.light_gray));
                    ((FiveViewHoler)viewholder).detailTitle.setTextColor(getResources().getColor(R.color.light_gray));
                }else{
                    ((FiveViewHoler)viewholder).inviteName.setTextColor(getResources().getColor(R.color.news_number));
                    ((FiveViewHoler)viewholder).inviteTime.setTextColor(getResources().getColor(R.color.defaultText));
                    ((FiveViewHoler)viewholder).detailTitle.setTextColor(getResources().getColor(R.color.defaultText));
                }
                // isAnswer is assigned exactly once in each branch below, which keeps it
                // effectively final so the row listener can capture it.
                boolean isAnswer;
//                设置回答
                ((FiveViewHoler)viewholder).inviteAnswerBtn.setTextColor(Color.parseColor("#ffffff"));
                // The answer button gets a click handler only while the question is unanswered. An
                // answered question clears the handler.
                if(!StringUtils.isEmptyOrNull(qa.getIsanswer())&&"Y".equalsIgnoreCase(qa.getIsanswer()))
                {
                    isAnswer=true;
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setOnClickListener(null);
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setClickable(false);
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setText("已回答");
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setBackgroundResource(R.drawable.guanzhu_bg2);
                }else{
                    isAnswer=false;
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setBackgroundResource(R.drawable.guanzhu_bg);
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setText("回答");
//                    点击回答跳转回答界面
                    ((FiveViewHoler)viewholder).inviteAnswerBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转问答回答页
                            Intent answerIntent = new Intent();
                            answerIntent.setClass(MessageListActivity.this, PublishQAndAnswerActivity.class);
                            answerIntent.putExtra("upstep", "a");
                            answerIntent.putExtra("qpk", qa.getQpk());
                            startActivity(answerIntent);
                        }
                    });
                }
                ((FiveViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                    // An unread row is marked by informid. An answered invitation opens the
                    // community detail with both the answer key and the question key; an
                    // unanswered one passes only the question key.
                    @Override
                    public void onClick(View view) {
                        if(StringUtils.isEmptyOrNull(qa.getIsread())||"N".equalsIgnoreCase(qa.getIsread()))
                            markReaded("",qa.getInformid(),"N",position, "", "", "");
                        //跳转问答详情页
                        Intent detailIntent = new Intent();
                        detailIntent.setClass(MessageListActivity.this, CommunityDetailActivity.class);
                        if(isAnswer)
                        {
                            detailIntent.putExtra("apk", qa.getApk());
                        }
                        detailIntent.putExtra("qpk", qa.getQpk());
                        startActivity(detailIntent);
                    }
                });
                // From here to the product card, the body repeats the type 4 non-live layout. The
                // differences: image taps here mark the row read and open CommunityDetailActivity,
                // and attentionText gets no click handler.
                LinearLayout.LayoutParams flayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                String qPic = qa.getQpic();
                if(!StringUtils.isEmptyOrNull(qPic)){
                    ((FiveViewHoler)viewholder).essenceBadge.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(qPic, ((FiveViewHoler)viewholder).essenceBadge);
                    flayoutParams.setMargins(DensityUtil.dp2px(MessageListActivity.this, 4), 0, DensityUtil.dp2px(MessageListActivity.this, 12), 0);
                }else{
                    ((FiveViewHoler)viewholder).essenceBadge.setVisibility(View.GONE);
                    flayoutParams.setMargins(DensityUtil.dp2px(MessageListActivity.this, 12), 0, DensityUtil.dp2px(MessageListActivity.this, 12), 0);
                }
                ((FiveViewHoler)viewholder).detailTitle.setLayoutParams(flayoutParams);
                String temPS = qa.getUsershang();
                // Same reward title as type 4: the icon placeholder, then red 16dp "赏" plus
                // points, then the question title. qpoint must be present, because its length sets
                // the span end.
                if(!StringUtils.isEmptyOrNull(temPS)&&"Y".equalsIgnoreCase(temPS))
                {
                    ((FiveViewHoler)viewholder).countdownLayout.setVisibility(View.GONE);
                    //设置图片
                    IconSpan imageSpan = new IconSpan(MessageListActivity.this, R.mipmap.home_qa_ic_marginon);
                    SpannableString spannableString = new SpannableString("icon");
                    spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((FiveViewHoler)viewholder).detailTitle.setText( spannableString);

                    //设置正文
                    String contentStr = "赏"+qa.getQpoint()+qa.getQtitle();
                    SpannableStringBuilder builder = new SpannableStringBuilder(contentStr);
                    //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(redSpan, 0, qa.getQpoint().length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.dp2px(MessageListActivity.this, 16));
                    builder.setSpan(span,  0, qa.getQpoint().length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((FiveViewHoler)viewholder).detailTitle.append(builder);
                    ((FiveViewHoler)viewholder).detailTitle.setMaxLines(2);

                }else{
                    ((FiveViewHoler)viewholder).detailTitle.setText(qa.getQtitle());
                    String pointstr = qa.getQpoint();
                    // The countdown shows only for a non-zero points value with a positive parsed
                    // qlefttime. All other cases hide it so a reused holder is cleared.
                    if(!"0".equals(pointstr)&&!StringUtils.isEmptyOrNull(pointstr)){
                        String lefttime = qa.getQlefttime();
                        if(!StringUtils.isEmptyOrNull(lefttime))
                        {
                            long lefttimeL = Long.parseLong(lefttime);
                            if(!StringUtils.isEmptyOrNull(lefttime)&&lefttimeL>0){
                                //显示倒计时和悬赏金额
                                ((FiveViewHoler)viewholder).countdownLayout.setVisibility(View.VISIBLE);
                                ((FiveViewHoler)viewholder).pointsText.setText("悬赏"+pointstr+"金币");
                                ((FiveViewHoler)viewholder).countdownView.start(lefttimeL);
                            }else{
                                ((FiveViewHoler)viewholder).countdownLayout.setVisibility(View.GONE);
                            }
                        }else{
                            ((FiveViewHoler)viewholder).countdownLayout.setVisibility(View.GONE);
                        }
                    }else{
                        ((FiveViewHoler)viewholder).countdownLayout.setVisibility(View.GONE);
                    }
                }

                String answerNum = qa.getAnswernum();
                // Same answer-count text as type 4. For example, "3" shows "3回答  ·  " and "0"
                // shows "暂无回答  ·  ".
                if(!StringUtils.isWhitespace(answerNum))
                {
                    ((FiveViewHoler)viewholder).answerCount.setVisibility(View.VISIBLE);
                    String displayText;
                    if(!StringUtils.isEmptyOrNull(answerNum)&&!"0".equals(answerNum))
                    {
                        displayText=answerNum+"回答  "+"·  ";
                    }else{
                        displayText="暂无回答  "+"·  ";
                    }
                    ((FiveViewHoler)viewholder).answerCount.setText(displayText);
                }else{
                    ((FiveViewHoler)viewholder).answerCount.setVisibility(View.GONE);
                }
                String att = qa.getIsattention();
                // Display only: any value other than "N" shows "已关注", and missing or "N" shows
                // "关注问题".
                if(!StringUtils.isWhitespace(att))
                {
                    ((FiveViewHoler)viewholder).attentionText.setVisibility(View.VISIBLE);
                    String displayText;
                    if(!StringUtils.isEmptyOrNull(att)&&!"N".equals(att))
                    {
                        displayText="已关注";
                    }else{
                        displayText="关注问题";
                    }
                    ((FiveViewHoler)viewholder).attentionText.setText(displayText);
                }else{
                    ((FiveViewHoler)viewholder).attentionText.setVisibility(View.GONE);
                }
                //问答图片
                List<String> imgList = qa.getQpiclist();
                if(imgList != null && imgList.size() != 0)
                {
                    // A single image uses the same 68:31 box at the screen width minus 25dp as in
                    // type 4.
                    if(imgList.size() == 1)
                    {
                        ((FiveViewHoler)viewholder).singleImgLayout.setVisibility(View.VISIBLE);
                        int picWidht = DensityUtil.getScreenWidth(MessageListActivity.this)-DensityUtil.dp2px(MessageListActivity.this, 25);
                        int picHeight = picWidht*31/68;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, picHeight);
                        (((FiveViewHoler)viewholder).singleImg).setLayoutParams(layoutParams);
                        ((FiveViewHoler)viewholder).imageGrid.setVisibility(View.GONE);
                        String imgUrl = imgList.get(0);
                        if(!StringUtils.isWhitespace(imgUrl)) {
                            ImageLoader.loadSizedImage(imgUrl,R.drawable.news_default_img,picWidht,picHeight,(((FiveViewHoler)viewholder).singleImg));
                        }
                        ((FiveViewHoler)viewholder).singleImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Image taps apply the same unread check as the row tap and pass
                                // the row's bind position, not an image index.
                                if(StringUtils.isEmptyOrNull(qa.getIsread())||"N".equalsIgnoreCase(qa.getIsread()))
                                    markReaded("",qa.getInformid(),"N",position, "", "", "");
                                //跳转问答详情页
                                Intent detailIntent = new Intent();
                                detailIntent.setClass(MessageListActivity.this, CommunityDetailActivity.class);
                                detailIntent.putExtra("qpk", qa.getQpk());
                                startActivity(detailIntent);
                            }
                        });
                    }else
                    {
                        ((FiveViewHoler)viewholder).singleImgLayout.setVisibility(View.GONE);
                        ((FiveViewHoler)viewholder).imageGrid.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams;
                        // Four images use 2 columns at 168dp; other counts above one use 3 columns
                        // at 256dp, with 15dp left and 10dp top and bottom margins.
                        if(imgList.size() == 4)
                        {
                            ((FiveViewHoler)viewholder).imageGrid.setNumColumns(2);
                            layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(MessageListActivity.this, 168), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }else {
                            ((FiveViewHoler)viewholder).imageGrid.setNumColumns(3);
                            layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(MessageListActivity.this, 256), LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        layoutParams.setMargins(DensityUtil.dp2px(MessageListActivity.this, 15), DensityUtil.dp2px(MessageListActivity.this, 10), 0, DensityUtil.dp2px(MessageListActivity.this,10));
                        ((FiveViewHoler)viewholder).imageGrid.setLayoutParams(layoutParams);

                        ImageGridAdapter gridAdapter = new ImageGridAdapter(MessageListActivity.this, imgList);
                        ((FiveViewHoler)viewholder).imageGrid.setAdapter(gridAdapter);
                        ((FiveViewHoler)viewholder).imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            // The grid's own itemPosition is ignored. markReaded receives the
                            // outer bind position, and the screen opens by question key.
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                                if(StringUtils.isEmptyOrNull(qa.getIsread())||"N".equalsIgnoreCase(qa.getIsread()))
                                    markReaded("",qa.getInformid(),"N",position, "", "", "");
                                //跳转问答详情页
                                Intent detailIntent = new Intent();
                                detailIntent.setClass(MessageListActivity.this, CommunityDetailActivity.class);
                                detailIntent.putExtra("qpk", qa.getQpk());
                                startActivity(detailIntent);
                            }
                        });
                    }
                }else
                {
                    ((FiveViewHoler)viewholder).singleImgLayout.setVisibility(View.GONE);
                    ((FiveViewHoler)viewholder).imageGrid.setVisibility(View.GONE);
                }
                //商品
                List<Qprod> prodList = qa.getQprodlist();
                if(prodList != null && prodList.size() != 0)
                {
                    ((FiveViewHoler)viewholder).productLayout.setVisibility(View.VISIBLE);
                    // Only the first product entry is shown. The badge and title-width rules match
                    // type 4, including doubling the hot mark's width when the new mark shows too.
                    Qprod prod = prodList.get(0);
                    if(prod != null) {
                        ImageLoader.loadRoundImage(prod.getProdpic(), R.color.bg1_color, DensityUtil.dp2px(MessageListActivity.this, 3), 200, 160, ((FiveViewHoler)viewholder).productImg);
                        int markWidth = 0;
                        boolean hotBool = false;
                        boolean neBool = false;
                        //停售
                        if(!StringUtils.isEmptyOrNull(prod.getIstingshou())&&"Y".equalsIgnoreCase(prod.getIstingshou()))
                        {
                            ((FiveViewHoler)viewholder).stopSaleMark.setVisibility(View.VISIBLE);
                            ((FiveViewHoler)viewholder).newMark.setVisibility(View.GONE);
                            ((FiveViewHoler)viewholder).hotMark.setVisibility(View.GONE);
                            ((FiveViewHoler)viewholder).stopSaleMark.measure(0,0);
                            markWidth=((FiveViewHoler)viewholder).stopSaleMark.getMeasuredWidth();
                        }else{
                            ((FiveViewHoler)viewholder).stopSaleMark.setVisibility(View.GONE);
                            //热销
                            if("Y".equals(prod.getProdishot())&&"Y".equals(prod.getProdisnew()))
                            {
                                ((FiveViewHoler)viewholder).newMark.setVisibility(View.VISIBLE);
                                ((FiveViewHoler)viewholder).hotMark.setVisibility(View.VISIBLE);
                                ((FiveViewHoler)viewholder).hotMark.measure(0,0);
                                markWidth=((FiveViewHoler)viewholder).hotMark.getMeasuredWidth();
                                neBool = true;
                                hotBool = true;
                            }else if("Y".equals(prod.getProdishot()))
                            {
                                ((FiveViewHoler)viewholder).hotMark.setVisibility(View.VISIBLE);
                                ((FiveViewHoler)viewholder).newMark.setVisibility(View.GONE);
                                ((FiveViewHoler)viewholder).hotMark.measure(0,0);
                                markWidth=((FiveViewHoler)viewholder).hotMark.getMeasuredWidth();
                                neBool = true;
                            }else {
                                if("Y".equals(prod.getProdisnew()))
                                {
                                    //新品Y
                                    ((FiveViewHoler)viewholder).hotMark.setVisibility(View.GONE);
                                    ((FiveViewHoler)viewholder).newMark.setVisibility(View.VISIBLE);
                                    ((FiveViewHoler)viewholder).newMark.measure(0,0);
                                    markWidth=((FiveViewHoler)viewholder).newMark.getMeasuredWidth();
                                    hotBool = true;
                                }else{
                                    ((FiveViewHoler)viewholder).hotMark.setVisibility(View.GONE);
                                    ((FiveViewHoler)viewholder).newMark.setVisibility(View.GONE);
                                }
                            }
                        }
                        if(!StringUtils.isEmptyOrNull(prod.getProdtitle()))
                        {
                            ((FiveViewHoler)viewholder).productTitle.setVisibility(View.VISIBLE);
                            String titStr = prod.getProdtitle();
                            // With both marks shown, the width counts twice. For example, a 90 px
                            // mark gives 180 px, and a 1080 px screen with dp2px(120) = 360 leaves
                            // 540 px for the title.
                            markWidth = (neBool&&hotBool)?(markWidth*2):markWidth;
                            int maxWidth = DensityUtil.getScreenWidth(MessageListActivity.this)-markWidth-DensityUtil.dp2px(MessageListActivity.this, 120);
                            ((FiveViewHoler)viewholder).productTitle.setMaxWidth(maxWidth);
                            ((FiveViewHoler)viewholder).productTitle.setText(titStr);
                        }else {
                            ((FiveViewHoler)viewholder).productTitle.setVisibility(View.GONE);
                        }
                        if(!StringUtils.isEmptyOrNull(prod.getProdsubtitle()))
                        {
                            ((FiveViewHoler)viewholder).productSubtitle.setVisibility(View.VISIBLE);
                            ((FiveViewHoler)viewholder).productSubtitle.setText(prod.getProdsubtitle());
                        }else {
                            ((FiveViewHoler)viewholder).productSubtitle.setVisibility(View.GONE);
                        }
                    }
                }else {
                    ((FiveViewHoler)viewholder).productLayout.setVisibility(View.GONE);
                }

                ((FiveViewHoler)viewholder).rewardLayout.setVisibility(View.GONE);
            }
            else if("8".equals(type))
            {
                ((ThreeViewHoler)viewholder).mainLayout.setVisibility(View.GONE);
                ((ThreeViewHoler)viewholder).altLayout.setVisibility(View.VISIBLE);
                // Reward notices always use the alternate block. The memo is followed by the
                // reward points and "金币", and the points part is coloured.
                final MessageAllBean.NoticeList noticeList = getNoticeList().get(position);
                final String userHandler =  noticeList.getUserheadurl();
                // The avatar URL goes to the loader without an emptiness check, with
                // user_card_head as placeholder.
                ImageLoader.loadImage(userHandler, R.drawable.user_card_head, ((ThreeViewHoler)viewholder).altHeader);
                int levelwidth = DensityUtil.dp2px(MessageListActivity.this, 25);
                String levelstr = noticeList.getUserlevelpic();
                if(!StringUtils.isEmptyOrNull(levelstr)){
                    ((ThreeViewHoler)viewholder).altLevel.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(levelstr, ((ThreeViewHoler)viewholder).altLevel);
                }else{
                    ((ThreeViewHoler)viewholder).altLevel.setVisibility(View.GONE);
                    levelwidth = 0;
                }
                String memoStr = noticeList.getMemo();
                String shangPS = noticeList.getShangpoint();
                // A missing shangpoint becomes "", so the concatenation below never inserts the
                // text "null" and the span length stays correct.
                if(StringUtils.isEmptyOrNull(shangPS)) shangPS="";
                String allMemo = memoStr+shangPS+"金币";
                // indexOf starts searching at the memo's length, where the points were just
                // placed, so a match cannot land inside the memo. For example, memo "赞赏了你" and
                // points "10" give "赞赏了你10金币" with indexP = 4, and the span runs from 4 to 4 + 2 +
                // 2 = 8, covering "10金币". With empty points it covers only "金币".
                int indexP = allMemo.indexOf(shangPS,memoStr.length());
                SpannableStringBuilder builder = new SpannableStringBuilder(allMemo);
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                ForegroundColorSpan pointsColor = new ForegroundColorSpan(Color.rgb(255,105,105));
                // The +2 extends the colour over the two characters of "金币" that follow the
                // points.
                builder.setSpan(pointsColor, indexP, indexP+shangPS.length()+2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((ThreeViewHoler)viewholder).altMemo.setText(builder);
                String creatime = noticeList.getCreatetime();
                if(!StringUtils.isEmptyOrNull(creatime)) {
                    ((ThreeViewHoler)viewholder).altTime.setText(StringUtils.formatTimestamp(creatime));
                }
                ((ThreeViewHoler)viewholder).altMemo.measure(0,0);
                ((ThreeViewHoler)viewholder).altTime.measure(0,0);
                // Same width sum as the other alternate-block rows; the measured memo now includes
                // the points and "金币".
                int lw = DensityUtil.getScreenWidth(MessageListActivity.this) - levelwidth- ((ThreeViewHoler)viewholder).altMemo.getMeasuredWidth()-((ThreeViewHoler)viewholder).altTime.getMeasuredWidth()-
                        DensityUtil.dp2px(MessageListActivity.this, 110);
                ((ThreeViewHoler)viewholder).altName.setMaxWidth(lw);
                ((ThreeViewHoler)viewholder).altName.setText(noticeList.getUsername());
                ((ThreeViewHoler)viewholder).contentText.setText(noticeList.getContent());
                if(!StringUtils.isEmptyOrNull(noticeList.getIsread())&&"Y".equalsIgnoreCase(noticeList.getIsread()))
                {
                    ((ThreeViewHoler)viewholder).altName.setTextColor(getResources().getColor(R.color.light_gray));
                    ((ThreeViewHoler)viewholder).altMemo.setTextColor(getResources().getColor(R.color.light_gray));
                    ((ThreeViewHoler)viewholder).altTime.setTextColor(getResources().getColor(R.color.light_gray));
                    ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.light_gray));
                }else{
                    ((ThreeViewHoler)viewholder).altName.setTextColor(getResources().getColor(R.color.defaultText));
                    ((ThreeViewHoler)viewholder).altMemo.setTextColor(getResources().getColor(R.color.light_black));
                    ((ThreeViewHoler)viewholder).altTime.setTextColor(getResources().getColor(R.color.light_black));
                    ((ThreeViewHoler)viewholder).contentText.setTextColor(getResources().getColor(R.color.news_number));
                }
                ((ThreeViewHoler)viewholder).altHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", noticeList.getTriggeruserid());
                        startActivity(intent);
                    }
                });
                ((ThreeViewHoler)viewholder).altName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", noticeList.getTriggeruserid());
                        startActivity(intent);
                    }
                });
                ((ThreeViewHoler)viewholder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An unread row is marked by informid. The answer detail then opens with
                        // the answer key and the answer comment id.
                        if(StringUtils.isEmptyOrNull(noticeList.getIsread())||"N".equalsIgnoreCase(noticeList.getIsread()))
                            markReaded("",noticeList.getInformid(),"N",position, "", "", "");
                        //跳转问答详情页
                        Intent intent = new Intent();
                        intent.setClass(MessageListActivity.this, AnswerDetailActivity.class);
                        intent.putExtra("apk", noticeList.getApk());
                        intent.putExtra("commentid", noticeList.getAnscid());
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * The view type argument is ignored, since one screen shows one category: the layout comes
         * from the activity's type alone. Types 3, 5, 6 and 8 share list_item_gz_zan_shang, types
         * 4 and 7 share list_item_invite, and any other type returns null.
         */
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            if("1".equals(type))       //活动
            {
                View layout = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.list_item_active, parent,false);
                return new OneViewHoler(layout);
            }
            else if("2".equals(type)) //消息
            {
                View layout = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.list_item_system, parent, false);
                return new TwoViewHoler(layout);
            }
            else if("3".equals(type) || "5".equals(type) || "6".equals(type) || "8".equals(type))   //评论、点赞
            {
                View layout = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.list_item_gz_zan_shang, parent, false);
                return new ThreeViewHoler(layout);
            }
            else if("4".equals(type))       //回答
            {
                View layout = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.list_item_invite, parent, false);
                return new FiveViewHoler(layout);
            }
            else if("7".equals(type))       //邀请回答
            {
                View layout = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.list_item_invite, parent, false);
                return new FiveViewHoler(layout);
            }
            return null;
        }

        /**
         * Holder for activity rows in list_item_active: cover image, publish time and title.
         */
        public class OneViewHoler extends RecyclerView.ViewHolder {
            public ImageView coverImage;
            public TextView publishTime;
            public TextView titleText;
            public LinearLayout itemLayout;

            public OneViewHoler(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.msg_actimg);            //活动图片
                publishTime = (TextView) itemView.findViewById(R.id.publishtime);           //消息发布时间
                titleText = (TextView) itemView.findViewById(R.id.msg_title);               //消息标题
            }
        }

        /**
         * Holder for system message rows in list_item_system: round avatar, title, time and
         * summary.
         */
        public class TwoViewHoler extends RecyclerView.ViewHolder {
            public CircleImageView headerImage;
            public TextView titleText;
            public TextView publishTime;
            public TextView summaryText;

            public TwoViewHoler(View itemView) {
                super(itemView);
                headerImage = (CircleImageView) itemView.findViewById(R.id.ssbd_img);   //消息图标
                publishTime = (TextView) itemView.findViewById(R.id.publishtime);       //发布时间
                titleText = (TextView) itemView.findViewById(R.id.msg_title);           //消息标题
                summaryText = (TextView) itemView.findViewById(R.id.msg_summary);       //消息摘要
            }
        }

        /**
         * Holder for types 3, 5, 6 and 8. The layout has two alternative blocks: mainLayout with a
         * follow button and altLayout with a time and content line. Types 3, 5 and 8 show
         * altLayout, and type 6 chooses by memotype.
         */
        public class ThreeViewHoler extends RecyclerView.ViewHolder {
            public RelativeLayout mainLayout;
            public LinearLayout altLayout;
            public CircleImageView headerImage;
            public TextView nameText;
            public ImageView levelImage;
            public TextView memoText;
            public TextView followBtn;
            public CircleImageView altHeader;
            public TextView altName;
            public ImageView altLevel;
            public TextView altMemo;
            public TextView altTime;
            public TextView contentText;
            /**
             * authBadge is set by main-block rows (att-01 and att-03). authBadge2 is set by the
             * alternate-block rows of types 3 and 5.
             */
            public ImageView authBadge;
            public ImageView authBadge2;

            public ThreeViewHoler(View itemView) {
                super(itemView);
                mainLayout = (RelativeLayout)itemView.findViewById(R.id.baseLayout);
                headerImage = (CircleImageView)itemView.findViewById(R.id.gz_headerpic);        //用户头像
                nameText = (TextView)itemView.findViewById(R.id.name);      //用户姓名
                memoText = (TextView)itemView.findViewById(R.id.content);                     //消息内容
                levelImage = (ImageView)itemView.findViewById(R.id.userlevelpic);              //用户等级图片
                followBtn = (TextView)itemView.findViewById(R.id.gz_isattention);

                altLayout = (LinearLayout)itemView.findViewById(R.id.altLayout);
                altHeader = (CircleImageView)itemView.findViewById(R.id.userheadpic);
                altName = (TextView)itemView.findViewById(R.id.username);
                altMemo = (TextView)itemView.findViewById(R.id.alt_memo);
                altLevel = (ImageView)itemView.findViewById(R.id.altlevelpic);
                altTime = (TextView)itemView.findViewById(R.id.gz_time);
                contentText = (TextView)itemView.findViewById(R.id.gz_text);
                authBadge = (ImageView) itemView.findViewById(R.id.item_renzheng);
                authBadge2 = (ImageView) itemView.findViewById(R.id.item_renzheng2);

            }
        }

        /**
         * Holder for types 4 and 7 in list_item_invite. It holds an invite header block, an answer
         * header block, and a shared question body with countdown, image area, product card and
         * reward area.
         */
        public class FiveViewHoler extends RecyclerView.ViewHolder {
//            回答邀请


            public RelativeLayout inviteLayout;
            public ImageView inviteHeader;
            public ImageView authBadge;
            public ImageView inviteLevel;
            public TextView inviteName;
            public TextView inviteTime;
            public TextView inviteAnswerBtn;

//                回答
            public RelativeLayout answerLayout;
            public ImageView answerHeader;
            public ImageView answerAuthBadge;
            public ImageView answerLevel;
            public TextView answerName;
            public TextView answerTime;
            public TextView answerText;

            /**
             * The fields from here down belong to the question body that the type 4 non-live rows
             * and all type 7 rows fill.
             */
            public ImageView essenceBadge;
            public TextView detailTitle;
            public LinearLayout countdownLayout;
            public CountdownView countdownView;
            public TextView pointsText;
            public TextView answerCount;
            public TextView attentionText;
            public LinearLayout singleImgLayout;
            public ImageView singleImg;
            public MyGridView imageGrid;
            public RelativeLayout productLayout;            //商品布局
            public ImageView productImg;                        //商品图片
            public ImageView newMark;                              //新品标签
            public ImageView hotMark;                              //热销标签
            public ImageView stopSaleMark;
            public TextView productTitle;                       //商品标题
            public TextView productSubtitle;                    //商品副标题
            public RelativeLayout rewardLayout;
            public ImageView rewardIcon;
            public TextView rewardText;
            public LinearLayout bottomLayout;
            public LinearLayout backLayout;
            public RelativeLayout detailCenter;


            public FiveViewHoler(View itemView) {
                super(itemView);
                authBadge = (ImageView)itemView.findViewById(R.id.item_renzheng);              //用户认证图标
                answerAuthBadge = (ImageView)itemView.findViewById(R.id.ans_renzheng);              //用户认证图标
                inviteHeader = (ImageView)itemView.findViewById(R.id.yq_headerpic);          //邀请用户头像
                inviteName = (TextView)itemView.findViewById(R.id.yq_name);          //邀请用户姓名
                inviteLevel = (ImageView)itemView.findViewById(R.id.userlevelpic);          //邀请用户等级
                inviteTime = (TextView)itemView.findViewById(R.id.yq_text);         //邀请时间
                inviteAnswerBtn = (TextView)itemView.findViewById(R.id.yq_isanswer);         //回答按钮

                inviteLayout = (RelativeLayout)itemView.findViewById(R.id.yq_layout);
                answerLayout = (RelativeLayout)itemView.findViewById(R.id.ans_layout);
                answerHeader = (ImageView)itemView.findViewById(R.id.ans_headerpic);          //回答用户头像
                answerName = (TextView)itemView.findViewById(R.id.ans_name);          //回答用户姓名
                answerLevel = (ImageView)itemView.findViewById(R.id.anslevelpic);          //回答用户等级
                answerText = (TextView)itemView.findViewById(R.id.ans_text);            //回答内容
                answerTime = (TextView)itemView.findViewById(R.id.ans_time);            //回答内容时间

                essenceBadge = (ImageView)itemView.findViewById(R.id.detail_jing);             //精华
                detailTitle = (TextView)itemView.findViewById(R.id.detail_title);      //标题
                countdownLayout = (LinearLayout)itemView.findViewById(R.id.item_daojishi_layout);  //倒计时布局
                pointsText = (TextView)itemView.findViewById(R.id.item_jifen);      //悬赏N分
                countdownView =  (CountdownView)itemView.findViewById(R.id.item_countdownView);   //倒计时
                answerCount = (TextView)itemView.findViewById(R.id.detail_answer);             //回答数量
                attentionText = (TextView)itemView.findViewById(R.id.detail_attention);               //关注
                singleImgLayout = (LinearLayout)itemView.findViewById(R.id.oneimglayout);   //单张照片布局
                singleImg = (ImageView)itemView.findViewById(R.id.item_oneImg);             //一张照片
                imageGrid = (MyGridView)itemView.findViewById(R.id.gridview);               //照片墙
                productLayout = (RelativeLayout)itemView.findViewById(R.id.product_layout); //商品布局
                productImg = (ImageView)itemView.findViewById(R.id.item_productImg);        //商品图片
                productTitle = (TextView)itemView.findViewById(R.id.item_product_title);    //商品标题
                hotMark = (ImageView)itemView.findViewById(R.id.mark_rexiao);                                //热销标签
                newMark = (ImageView)itemView.findViewById(R.id.mark_xinpin);                               //新品标签
                productSubtitle = (TextView)itemView.findViewById(R.id.item_product_content);   //商品副标题
                rewardLayout = (RelativeLayout)itemView.findViewById(R.id.is_shang_layout);          //赏金所占用布局
                rewardText = (TextView)itemView.findViewById(R.id.shang_tv);                         //赏金
                rewardIcon = (ImageView)itemView.findViewById(R.id.jifen_img);              //金币
                inviteLayout = (RelativeLayout)itemView.findViewById(R.id.yq_layout);
                stopSaleMark = (ImageView)itemView.findViewById(R.id.mark_tingshou);                                //停售
                bottomLayout = (LinearLayout)itemView.findViewById(R.id.bottomLayout);
                backLayout = (LinearLayout)itemView.findViewById(R.id.back_layout);
                detailCenter = (RelativeLayout)itemView.findViewById(R.id.detail_center);
            }
        }
    }

    /**
     * 关注/取消关注
     * @param isAttention   关注与否标志
     * @param userid        用户id
     * @param holer         item
     */
    public void guanzhuPerson(final String isAttention, String userid, final MyAdapter.ThreeViewHoler holer)
    {
        // Sends the follow change as "qar-17" with the current user id, the requested state and
        // the target user id. On status "0" it shows a toast and sets the given holder's button
        // text and background to the new state; the caller has already changed the item's
        // isattention. Any other status shows the response msg, and a failed request changes
        // nothing here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("isattention", isAttention);
            jsonObject.put("careuserid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.request("qar-17", MessageListActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject jo = new JSONObject(response);
                        // The holder passed in is the one bound when the button was tapped. Its
                        // button is updated directly, without a rebind.
                        if ("0".equals(jo.getString("status"))) {
                            if ("Y".equals(isAttention)) {
                                ToastUtils.show("关注成功");
                                holer.followBtn.setText("已关注");
                                holer.followBtn.setBackgroundResource(R.drawable.guanzhu_bg2);
                            } else {
                                ToastUtils.show("已取消关注");
                                holer.followBtn.setText("+关注");
                                holer.followBtn.setBackgroundResource(R.drawable.guanzhu_bg);
                            }
                        } else {
                            ToastUtils.show(jo.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {

            }
        });
    }

    /**
     * Loads one page for the current type. Page 0 sets loading and shows the spinner through
     * refreshRunnable. Later pages clear loading and stop the spinner instead, so only a
     * first-page request blocks further calls. Types 1 and 2 go through ServerApi.requestMessage
     * and all others through ServerApi.request, each with requestCode.
     */
    public void initData(final int pageNum)
    {
        // The parameter shadows the pageNum field. The callbacks below use the parameter, while
        // handleNewData and handleOldData read the field; every caller in this file sets the field
        // to the value it passes before calling.
        if(loading) return;     //是否正在加载
        if(pageNum == 0)
        {
            loading = true;
            refreshLayout.post(refreshRunnable);
        }else
        {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        // The body always carries userid, pagenum, msgtype and memotype; the type decides which of
        // the last two hold values.
        JSONObject  jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("pagenum", pageNum);
            jsonObject.put("msgtype", msgType);
            jsonObject.put("memotype", memoType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if("1".equals(type)||"2".equals(type))      //活动和消息
        {
            // Types 1 and 2 read msglist from the parsed bean. A non-empty list goes to
            // handleOldData and, for type 2, reveals mark-all.
            ServerApi.requestMessage(requestCode, MessageListActivity.this, jsonObject.toString(),new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The loading state is cleared before the response is parsed, so a JSON
                        // error still leaves the screen usable. A request that fails through
                        // onFailure clears it there.
                        if (pageNum == 0) {
                            loading = false;
                            refreshLayout.setRefreshing(false);
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                        // An empty response string ends the callback once the loading state is
                        // cleared, with no change to the list.
                        if (!StringUtils.isEmptyOrNull(response)) {
                            JSONObject jo = new JSONObject(response);
                            if ("0".equals(jo.getString("status"))) {
                                messageBean = JsonParser.fromJson(response, MessageAllBean.class);
                                if(messageBean.getMsglist() != null && messageBean.getMsglist().size()>0){
                                    handleOldData(messageBean.getMsglist());
                                    if("2".equals(type))
                                    {
                                        markAllView.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    // An empty first page hides the swipe container and shows the
                                    // empty layout. An empty later page calls noMoreLoading on the
                                    // list.
                                    if (pageNum == 0) {
                                        refreshLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.noMoreLoading();
                                    }
                                }
                            }else{
                                // A non-"0" status shows the response's msg and leaves the list as
                                // it was.
                                ToastUtils.show(jo.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(String response) {
                    // A failed request only resets the loading state or the load-more indicator.
                    // The list keeps its rows and no message is shown.
                    if (pageNum == 0) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            });
        }else{
            ServerApi.request(requestCode, MessageListActivity.this, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // As in the message branch, the loading state is cleared before parsing,
                        // so a JSONException still leaves the screen able to refresh.
                        if(pageNum == 0) {
                            loading = false;
                            refreshLayout.setRefreshing(false);
                        }else
                            recyclerView.loadMoreComplete();
                        if(!StringUtils.isEmptyOrNull(response)) {
                            JSONObject jo = new JSONObject(response);
                            if ("0".equals(jo.getString("status")))
                            {
                                messageBean = JsonParser.fromJson(response, MessageAllBean.class);
                                // Types 4 and 7 read qlist and the others noticeList. A non-empty
                                // list goes to handleNewData with the other argument null.
                                if("7".equals(type) || "4".equals(type))
                                {
                                    if (messageBean.getQlist() != null && messageBean.getQlist().size() > 0) {
                                        handleNewData(null, messageBean.getQlist());
                                    } else {
                                        if (pageNum == 0) {
                                            refreshLayout.setVisibility(View.GONE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            // Only this branch writes emptyHint into the empty
                                            // view, so types 7 and 8 show the hint initParam chose
                                            // for them.
                                            emptyText.setText(emptyHint);
                                        } else {
                                            recyclerView.noMoreLoading();
                                        }
                                    }
                                }else {
                                    if (messageBean.getNoticeList() != null && messageBean.getNoticeList().size() > 0) {
                                        handleNewData(messageBean.getNoticeList(), null);
                                    } else {
                                        if (pageNum == 0) {
                                            refreshLayout.setVisibility(View.GONE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            emptyText.setText(emptyHint);
                                        } else {
                                            recyclerView.noMoreLoading();
                                        }
                                    }
                                }
                            }else{
                                ToastUtils.show(jo.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String response) {
                    // Same failure handling as the message branch: clear loading or end load-more,
                    // and keep the list.
                    if (pageNum == 0) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            });
        }
    }

    //    处理新通知数据
    public void handleNewData(List<MessageAllBean.NoticeList> notilist, List<MessageAllBean.QAList> qalist)
    {
        // Shows mark-all on every non-empty page, then replaces the adapter's list on page 0 or
        // appends on later pages. The argument that does not match the type is null and is never
        // read.
        markAllView.setVisibility(View.VISIBLE);
        if("7".equals(type) || "4".equals(type))
        {

            if(pageNum == 0){
                adapter.setQas(qalist);
            }else  {
                adapter.appendQas(qalist);
            }
        }else{
            if (pageNum == 0) {
                adapter.setNotices(notilist);
            } else {
                adapter.appendNotices(notilist);
            }
        }
    }

    //    处理活动和消息数据
    public void handleOldData(List<MessageAllBean.MsgList> dhlist)
    {
        // Same replace-or-append rule for the message lists of types 1 and 2, decided by the
        // pageNum field.
        if(pageNum == 0) {
            adapter.setMsgs(dhlist);
        }else {
            adapter.appendMsgs(dhlist);
        }
    }

    /**
     * 标记消息已读
     * @param msgid         消息id
     * @param informid      资讯或问答通知id
     * @param isall         是否标记全部已读
     * @param position      指定条目位置
     */
    public void markReaded(String msgid, String informid, String isall, final int position, String replayId, String commentId, String otherId)
    {
        // Marks either one row (isall "N", position indexing the current list) or every loaded row
        // (isall "Y"). Ids that do not apply are sent as empty strings; msgid is filled for types
        // 1 and 2, and informid for the others.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("isall",isall);
            // The type sent is not the screen type. Types above 2 are shifted down by 2, type 2
            // maps to 8 and type 1 to 7. For example, "5" sends "3", "8" sends "6", "2" sends "8"
            // and "1" sends "7". type must be a numeric string here for Integer.parseInt.
            int temType = Integer.parseInt(type);
            if(temType>2)
            {
                temType = temType-2;
            }else if(temType==2)
            {
                temType = 8;
            }else
            {
                temType=7;
            }
            jsonObject.put("type", ""+temType);
            jsonObject.put("informid", informid);
            jsonObject.put("msgid", msgid);
            jsonObject.put("comreid", replayId);
            jsonObject.put("commentid", commentId);
            jsonObject.put("zanuserid", otherId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a successful mark, a RefreshEvent2 is broadcast. This activity also subscribes to
        // that event, so it reloads from the first page.
        ServerApi.request("qar-30", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if(!StringUtils.isEmptyOrNull(response)) {
                        JSONObject jo = new JSONObject(response);
                        if("0".equals(jo.getString("status"))) {
                            // The refresh event is posted before the local flags are changed. Its
                            // handler runs on the main thread and reloads page 0 through initData.
                            EventBus.getDefault().post(new RefreshEvent2(true, "markall"));
                            // With isall "Y", every loaded item in this type's list whose isread
                            // is missing or "N" is set to "Y", followed by one full rebind.
                            if("Y".equalsIgnoreCase(isall))
                            {
                                ToastUtils.show("标记成功");
                                if(adapter != null) {
                                    if("1".equals(type) || "2".equals(type))       //通知
                                    {
                                        for (MessageAllBean.MsgList list : adapter.getMsgList()) {
                                            if(StringUtils.isEmptyOrNull(list.getIsread())||"N".equalsIgnoreCase(list.getIsread()))
                                            {
                                                list.setIsread("Y");
                                            }
                                        }
                                    }
                                    else if("7".equals(type) || "4".equals(type))
                                    {
                                        for (MessageAllBean.QAList list : adapter.getQaList()) {
                                            if(StringUtils.isEmptyOrNull(list.getIsread())||"N".equalsIgnoreCase(list.getIsread()))
                                                list.setIsread("Y");
                                        }
                                    }
                                    else {
                                        for (MessageAllBean.NoticeList list : adapter.getNoticeList()) {
                                            if(StringUtils.isEmptyOrNull(list.getIsread())||"N".equalsIgnoreCase(list.getIsread()))
                                                list.setIsread("Y");
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                // Otherwise only the item at the position captured when the row
                                // was bound is set to "Y". That index refers to the list as it is
                                // when the response arrives.
                                if(adapter != null) {
                                    if("1".equals(type) || "2".equals(type))       //通知
                                    {
                                        adapter.getMsgList().get(position).setIsread("Y");
                                    }else if("7".equals(type) || "4".equals(type))
                                    {
                                        adapter.getQaList().get(position).setIsread("Y");
                                    }
                                    else {
                                        adapter.getNoticeList().get(position).setIsread("Y");
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            ToastUtils.show(jo.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed mark-read request is ignored: the item keeps its unread state and no
            // message is shown.
            @Override
            public void onFailure(String response) {

            }
        });
    }

    /**
     * Handles the back and mark-all views registered in initParam. A tap for which
     * ClickUtils.isFastClick returns true is dropped before the id is checked. Mark-all passes
     * position 0, which the "Y" path of markReaded does not use.
     */
    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick())
        {
            return;
        }
        if(v.getId() == R.id.msg_back)
        {
            finish();
        }else if(v.getId() == R.id.msg_read_all)
        {
            //标记全部消息已读
            markReaded("", "", "Y", 0, "", "", "");
        }
    }

    /**
     * Finishes this screen when a ChangeBankEvent with message "OK" is posted. getMessage is
     * dereferenced directly, so it must not be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CloseEvent(ChangeBankEvent loginEvent) {
        if (loginEvent.getMessage().equals("OK")) {
            this.finish();
        }
    }

    /**
     * Runs on the main thread. Any RefreshEvent2 whose isRefresh is true triggers it, including
     * the one markReaded posts after each successful mark. initData still returns early if a
     * page-0 load is in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEvent(RefreshEvent2 loginEvent) {
        // The reload starts again from page 0, which replaces the list instead of appending.
        if (loginEvent.isRefresh()) {
            recyclerView.reset();
            pageNum = 0;
            initData(pageNum);
        }
    }

    /**
     * Unregistering pairs with the registration in onCreate, so EventBus stops delivering refresh
     * and close events to this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除EventBus的注册
        EventBus.getDefault().unregister(this);
    }
}
