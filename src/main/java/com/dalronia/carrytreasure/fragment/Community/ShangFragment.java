/*
 * Shows a paged list of users tied to appreciation records for one user, fetched with the signed
 * command "qar-18" when the "type" argument is 0 and with "qar-19" otherwise. initView3 wires up
 * the views, the header and the listeners, and lazyLoad then asks for page 0. Pull-to-refresh
 * restarts at page 0 and load-more advances pageNum. loadData posts the request, and its callback
 * fills the header totals on page 0, passes the users to showUsers, or shows the empty prompt. The
 * loading flag and pageNum are shared by the listeners and the callback, and MyAdapter draws each
 * row from the invite item layout.
 */
package com.dalronia.carrytreasure.fragment.Community;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.Community.ShangBean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

/**
 * 赞赏
 * A simple {@link LazyFragment} subclass.
 *
 */
public class ShangFragment extends LazyFragment {
    public MySwipeRefreshLayout swipeRefreshLayout;
    public XRecyclerView recyclerView;
    public MyAdapter adapter;
    public RelativeLayout nullLayout;
    public TextView nullTxt;
    public TextView frontTxt;
    public TextView behindTxt;
    /**
     * Chosen once in initView3 from type and sent with every request, so it decides which list the
     * server returns.
     */
    public String apiCode;

    /**
     * The most recent parsed response, replaced on every successful call.
     */
    public ShangBean bean;
    public List<ShangBean.UserList>userList;
    /**
     * Header row that holds the totals, added to the list once in initView3.
     */
    public View headerView;

    public int type;//0表示收到赞赏，默认值，1表示发出的赞赏
    public String txt;//用在空提示上
    /**
     * Sent as "userid" in every request and read from the "userid" argument.
     */
    public String userId;

    /**
     * True only while a page-0 request is in flight. loadData returns early while it is set, and
     * load-more requests never set it, so only first-page loads block further calls.
     */
    public boolean loading = false;
    /**
     * Posted rather than called directly, so setRefreshing runs on a later pass of the message
     * queue. It checks loading again when it runs, so if the page-0 response has already arrived
     * and cleared the flag, the spinner is not turned on afterwards.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shang;
    }


    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData(pageNum);
    }

    /**
     * The page most recently requested. 0 is the first page, and it makes showUsers replace the
     * list instead of appending to it.
     */
    public int pageNum = 0;

    @Override
    public void initView3(View view) {
        super.initView3(view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.new_inter_recylerview);
        nullLayout = view.findViewById(R.id.null_layout);
        nullTxt = view.findViewById(R.id.null_txt);

        // getArguments() must be non-null here, or these reads throw. A missing "type" falls back
        // to 0.
        type = getArguments().getInt("type", 0);
        txt = getArguments().getString("txt");
        userId = getArguments().getString("userid");
        if (type == 0){
            apiCode = "qar-18";
        }else{
            apiCode = "qar-19";
        }

        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.systemcolor));
        recyclerView.setLoadingMoreProgressStyle(0);
        // The list's own pull refresh is off, because the surrounding swipe layout handles
        // refreshing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        //头View
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_shang_header, null);
        frontTxt = headerView.findViewById(R.id.front_txt);
        behindTxt = headerView.findViewById(R.id.behind_txt);
        // Stays hidden until the first successful page fills in the totals, so an empty or failed
        // first page shows no header.
        headerView.setVisibility(View.GONE);
        // Given explicit layout params because it was inflated without a parent and so has none to
        // size against.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(headerView);

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts over from the first page. pageNum must be reset before loadData so that
                // showUsers replaces the list.
                recyclerView.reset();
                pageNum = 0;
                loadData(pageNum);
            }
        });

        //加载更多
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // A page-0 load is running, so loadData would return at once. Completing here
                // stops the load-more footer from staying on with no request behind it.
                if (loading){
                    recyclerView.loadMoreComplete();
                    return;
                }
                // Advanced before the request, because showUsers reads the field later to choose
                // append.
                pageNum++;
                loadData(pageNum);
            }
        });

        //swipeRefreshLayout在顶部可以刷新，其他时候禁止使用
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Top edge of the first attached child, decorations included. It is 0 only
                    // when the list rests at its very top. For example, after scrolling 40 px down
                    // it reads -40 and the swipe gesture is switched off, so pulling down
                    // refreshes only from the top.
                    int firstItem = linearLayoutManager.getDecoratedTop(recyclerView.getChildAt(0)); // 可以为负数
                    if (firstItem == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //将数据展示出来
    public void showUsers(List<ShangBean.UserList> users){
        if (pageNum == 0){
            adapter.setUsers(users);
        }else{
            adapter.appendUsers(users);
        }
    }

    //加载数据
    public void loadData(int pageNumber){
        // Only a page-0 request can hold loading, so a second refresh or load-more made during it
        // is dropped.
        if (loading){
            return;
        }
        if (pageNumber == 0){
            loading = true;
            swipeRefreshLayout.post(refreshRunnable);
        }else{
            // Load-more pages leave loading false and stop any swipe spinner, so the refresh
            // gesture stays usable while a page is being fetched.
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("userid", userId);
            paramsObj.put("pagenum", pageNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks capture pageNumber, so each response is handled as the page it asked for
        // even if pageNum has moved on.
        ServerApi.postSignedCommand(apiCode, this.getActivity(), paramsObj.toString(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Ends the indicator that was started for this page: the swipe spinner for
                        // page 0, the footer for later pages.
                        if (pageNumber == 0){
                            loading = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }else{
                            recyclerView.loadMoreComplete();
                        }
                        if (!StringUtils.isEmptyOrNull(response)) {
                            bean = JsonParser.parse(response, ShangBean.class);
                            // A body that cannot be parsed leaves the list as it is, with
                            // indicators already reset above.
                            if (bean == null){
                                return;
                            }
                            if (bean.isSuccess()){
                                if(pageNumber == 0){
                                    //展示头
                                    headerView.setVisibility(View.VISIBLE);
                                    // For example, a total of "120" gives "累计：120金币".
                                    String pointstr = "累计：" + bean.getShangpointsnum() + "金币";
                                    // The search starts at index 3, just after the three-character
                                    // prefix "累计：", so it finds the number itself. For "120" this
                                    // gives 3.
                                    int startindex = pointstr.indexOf(bean.getShangpointsnum(), 3);
                                    if (type == 0){
                                        frontTxt.setText("收到：" + bean.getShangnum() + "次赞赏" );
                                    }else{
                                        frontTxt.setText("发出：" + bean.getShangnum() + "次赞赏" );
                                    }
                                    SpannableStringBuilder sp = new SpannableStringBuilder(pointstr);
                                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(255, 105, 105));
                                    // In the example this colours characters 3 to 6, which is just
                                    // the number. The exclusive-inclusive flag also extends the
                                    // colour to any text inserted at the span's end.
                                    sp.setSpan(redSpan, startindex, startindex + bean.getShangpointsnum().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    behindTxt.setText(sp);
                                }
                                userList = bean.getUserList();
                                // A non-empty page is shown. An empty one means either no more
                                // pages or, on page 0, no records at all.
                                if (userList != null && userList.size() > 0){
                                    showUsers(userList);
                                }else{
                                    //最后一页，没有更多
                                    if (pageNumber != 0){
                                        recyclerView.noMoreLoading();
                                    }else{
                                        //空提示
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                        nullLayout.setVisibility(View.VISIBLE);
                                        if (type == 0){
                                            nullTxt.setText(txt + "还没有收到赞赏哦~");
                                        }else{
                                            nullTxt.setText(txt + "还没有发出赞赏哦~");
                                        }
                                    }
                                }
                            }else{
                                // The server reported failure. Only its message is shown, since
                                // the indicators were already cleared.
                                ToastUtils.show(bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Resets the same indicators as the success path, with no message and no
                        // empty prompt.
                        if (pageNumber == 0){
                            loading = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }else{
                            recyclerView.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Holds the rows of the list. The header is added to the XRecyclerView separately and never
     * enters users.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public List<ShangBean.UserList> users = new ArrayList<>();

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View holder = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_invite, viewGroup, false);
            return new MyViewHolder(holder);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            final ShangBean.UserList detet = users.get(position);
            // The last row drops its divider. Every other row sets it visible again, because
            // holders are reused.
            if (position == users.size()-1){
                holder.bottomLine.setVisibility(View.GONE);
            }else{
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            // The shared invite layout has a counter area and a points area, and this list shows
            // only the points area.
            holder.containerLayout.setVisibility(View.GONE);
            holder.pointsLayout.setVisibility(View.VISIBLE);
            //*用户头像
            ImageLoader.loadWithPlaceholder(detet.getUserheadurl(), R.drawable.user_card_head, holder.headImage);
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()){
                        return;
                    }
                    //跳转个人主页
                    if (StringUtils.isEmptyOrNull(detet.getIsanonymous()) || "N".equalsIgnoreCase(detet.getIsanonymous())){
                        Intent mIntent = new Intent();
                        mIntent.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                        mIntent.putExtra("userid", detet.getUserid());
                        startActivity(mIntent);
                    }
                }
            });
            //*用户认证
            if (!StringUtils.isEmptyOrNull(detet.getIsauthentication()) && !"N".equalsIgnoreCase(detet.getIsauthentication())){
                holder.authIcon.setVisibility(View.VISIBLE);
            }else{
                holder.authIcon.setVisibility(View.GONE);
            }
            //*用户昵称
            holder.nameText.setText(detet.getUsername());
            //*用户等级
            int usrLevelWidth = 0;
            String levelPicPath = detet.getUserlevelpic();
            if (StringUtils.isEmptyOrNull(levelPicPath)){
                holder.levelIcon.setVisibility(View.GONE);
            }else{
                holder.levelIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(levelPicPath, holder.levelIcon);
                // Measured without limits to get the icon's natural width, which is subtracted
                // below from the space left for name and sign.
                holder.levelIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                usrLevelWidth = holder.levelIcon.getMeasuredWidth();
            }
            //*用户签名
            if (StringUtils.isEmptyOrNull(detet.getUsersign())){
                holder.signText.setVisibility(View.GONE);
            }else{
                holder.signText.setVisibility(View.VISIBLE);
                holder.signText.setText(detet.getUsersign());
            }
            //*赞赏点数及时间
            if (type == 0){
                // Received records show a plus and sent records a minus, each in its own colour.
                holder.pointsText.setText("+" + detet.getShangpoints());
                holder.pointsText.setTextColor(getResources().getColor(R.color.planbook_default));
            }else{
                holder.pointsText.setText("-" + detet.getShangpoints());
                holder.pointsText.setTextColor(getResources().getColor(R.color.light_gray));
            }
            if (!StringUtils.isEmptyOrNull(detet.getShangtime())){
                holder.timeText.setText(StringUtils.formatTimestamp(detet.getShangtime()));
            }
            // Width left for name and sign is the screen width minus the points area's last
            // measured width, 70 dp and the level icon. For example, a 1080 px screen, a 200 px
            // points area, 70 dp at density 3 (210 px) and a 60 px icon give 610 px.
            int namewidth = DensityUtil.getScreenWidth(getActivity())
                    - holder.pointsLayout.getMeasuredWidth()
                    - DensityUtil.dp2px(getActivity(), 70f)
                    - usrLevelWidth;
            holder.nameText.setMaxWidth(namewidth);
            holder.signText.setMaxWidth(namewidth);

            // Same rule as the avatar click, so tapping anywhere on the row also opens the
            // profile.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()){
                        return;
                    }
                    //跳转个人主页
                    if (StringUtils.isEmptyOrNull(detet.getIsanonymous()) || "N".equalsIgnoreCase(detet.getIsanonymous())){
                        Intent mIntent = new Intent();
                        mIntent.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                        mIntent.putExtra("userid", detet.getUserid());
                        startActivity(mIntent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Keeps the given list itself rather than a copy, so later appendUsers calls add into that
         * same list.
         */
        public void setUsers(List<ShangBean.UserList> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        /**
         * Adds after the existing rows and then redraws the whole list.
         */
        public void appendUsers(List<ShangBean.UserList> users){
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView headImage;
            public TextView nameText;
            public TextView signText;
            public ImageView levelIcon;
            public ImageView authIcon;
            public LinearLayout containerLayout;
            public TextView pointsText;
            public TextView timeText;
            public LinearLayout pointsLayout;
            public TextView bottomLine;

            /**
             * The ids come from the item_community_invite layout inflated in onCreateViewHolder.
             */
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.user_name);
                signText = itemView.findViewById(R.id.user_subcripe);
                headImage = itemView.findViewById(R.id.user_headImage);
                containerLayout = itemView.findViewById(R.id.zhizhao_addnum);
                pointsText = itemView.findViewById(R.id.jifen);
                timeText = itemView.findViewById(R.id.time);
                bottomLine = itemView.findViewById(R.id.bottomline);
                pointsLayout = itemView.findViewById(R.id.jifenlayout);
                authIcon = itemView.findViewById(R.id.auth_icon);
                levelIcon = itemView.findViewById(R.id.item_dengji);
            }
        }
    }
}
