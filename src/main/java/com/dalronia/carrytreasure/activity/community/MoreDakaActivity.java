/*
 * Shows a paged list of users from the "qar-34" command, each row with avatar, badges, name, memo
 * and a follow toggle. onCreate wires the back button, load-more, swipe refresh and the inner
 * adapter, and initData requests a page whose callback replaces the items for page 0 or appends
 * them for later pages. Tapping a row opens NewOtherPersonCenterActivity with that person's id.
 * Tapping the follow button calls guanzhu, which on status "0" posts a MessageEvent to the default
 * EventBus, updates the matching items through setAttention and redraws the list. pageNum and
 * isLoading are shared by the load-more, refresh and request code.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.QAR34Info;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.ResponseCallback;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.ToastUtils;
import unnamed.MessageEvent;

/**
 * 用户列表，可关注或取消关注
 */

public class MoreDakaActivity extends BaseActivity implements View.OnClickListener {
    public XRecyclerView recyclerView;
    public MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Index of the last requested page; load-more increments it and swipe refresh resets it to 0.
     */
    public int pageNum = 0;//默认是0
    public QAR34Info dakaInfo;
    public LinearLayout backLayout;
    /**
     * 加载第一页时显示刷新圈
     */
    public Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoading) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        }
    };
    /**
     * Set only while a page-0 request is in flight; while true, initData and load-more return
     * early.
     */
    public boolean isLoading;
    /**
     * Holds the last page received. For page 0 this same list object is handed to setItems, so
     * later addItems calls append into it until a new first page replaces it.
     */
    public List<QAR34Info.Personlist> personList;
    public MyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moredaka);
        recyclerView = (XRecyclerView) findViewById(R.id.mallRecycleView);
        swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        backLayout = (LinearLayout)findViewById(R.id.back);
        backLayout.setOnClickListener(this);
        initData(pageNum);
        adapter = new MyAdapter();
        // 下划加载
        recyclerView.setLoadingMoreProgressStyle(0);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // A load-more during a first-page load ends the footer without advancing pageNum.
                if (isLoading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                pageNum++;
                initData(pageNum);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list's footer state and restarts from page 0; unlike the offline
                // layout on other screens, no network check is made here.
                recyclerView.reset();
                pageNum = 0;
                initData(pageNum);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //可以看到第一个item表明下拉刷新
                    if (layoutManager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        // Swipe refresh is enabled only when the first attached child's decorated
                        // top is exactly 0, so pulling down in the middle of the list scrolls it
                        // instead.
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });
        // The layout manager and adapter are attached last, after the listeners are set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Page 0 marks loading and posts the spinner runnable, while later pages clear both. The
     * footer is reset and the current user's id and page number are sent as the "qar-34" command.
     */
    public void initData(final int pageNum) {
        if (isLoading) {
            return;
        }
        if (pageNum == 0) {
            isLoading = true;
            swipeRefreshLayout.post(showRefreshRunnable);
        } else {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        }

        recyclerView.resetLoadMore();
        JSONObject jj = new JSONObject();
        try {
            jj.put("userid", getUserid());
            jj.put("pagenum", pageNum);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-34", this, jj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Page 0 clears the loading flag and spinner; later pages end the load-more
                    // footer.
                    if (pageNum == 0) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    if (!StringUtils.isEmptyOrNull(response)) {
                        // Any exception raised while parsing or applying the response, including
                        // from a null parse result, is caught by the surrounding try and only
                        // logged.
                        dakaInfo = JsonParser.parseObject(response, QAR34Info.class);
                        // Only status "0" updates the list; any other status is ignored without a
                        // message.
                        if ("0".equals(dakaInfo.getStatus())) {
                            personList = dakaInfo.getPersonlist();
                            // A non-empty page replaces (page 0) or extends the items; an empty
                            // later page shows the no-more footer, and an empty first page leaves
                            // the current items in place.
                            if (personList != null && personList.size() > 0) {
                                if (pageNum == 0) {
                                    adapter.setItems(personList);
                                } else {
                                    adapter.addItems(personList);
                                }
                            } else {
                                if (pageNum != 0) {
                                    recyclerView.showNoMore();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                // Failure only clears the first-page loading state and shows no message.
                if (pageNum == 0) {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * setItems keeps the caller's list rather than copying it, addItems appends into whichever
     * list is held, and both redraw every row.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public List<QAR34Info.Personlist> items = new ArrayList<>();

        public void setItems(List<QAR34Info.Personlist> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<QAR34Info.Personlist> getItems() {
            return items;
        }

        public void addItems(List<QAR34Info.Personlist> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(MoreDakaActivity.this).inflate(R.layout.item_guanzhulist, null);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final QAR34Info.Personlist person = items.get(position);
            // The avatar is loaded at 44dp square, with the default head drawable while it loads
            // or if it fails.
            ImageLoader.loadSized(person.getPersonpic(), R.drawable.user_card_head, DensityUtil.dip2px(MoreDakaActivity.this, 44.0F), DensityUtil.dip2px(MoreDakaActivity.this, 44.0F), holder.avatarImage);
            // The verified icon is hidden when the flag is empty or "N" (any case) and shown for
            // any other value.
            if (StringUtils.isEmptyOrNull(person.getIsauthentication()) || "N".equalsIgnoreCase(person.getIsauthentication())) {
                holder.authIcon.setVisibility(View.GONE);
            } else {
                holder.authIcon.setVisibility(View.VISIBLE);
            }
            //是否有等级图标
            int levlewidth = 0;
            if (!StringUtils.isEmptyOrNull(person.getPersonlevelpic())) {
                holder.levelIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(person.getPersonlevelpic(), holder.levelIcon);
                // measure(0, 0) uses an unspecified size spec to get the icon's width right after
                // its load is requested, so the name width below can leave room for it.
                holder.levelIcon.measure(0, 0);
                levlewidth = holder.levelIcon.getMeasuredWidth();
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }
            holder.nameText.setText(person.getPersonname());
            // The name is capped at screen width minus 155dp minus the level icon width; for
            // example, on a 1080px screen where 155dp converts to 465px, a 60px icon leaves 555px.
            holder.nameText.setMaxWidth(DensityUtil.getScreenWidth(MoreDakaActivity.this) - DensityUtil.dip2px(MoreDakaActivity.this, 155.0F) - levlewidth);
            holder.memoText.setText(person.getPersonmemo());
            // The value to send is the opposite of the current state: a person not followed (empty
            // or "N") gets "Y" to follow, and a followed one gets "N" to unfollow.
            final String followState;
            if (StringUtils.isEmptyOrNull(person.getIsattention()) || "N".equalsIgnoreCase(person.getIsattention())) {
                holder.followButton.setText("");
                holder.followButton.setBackgroundResource(R.mipmap.shousuo_yonghu_jiaguanzhu);
                followState = "Y";
            } else {
                holder.followButton.setText("");
                holder.followButton.setBackgroundResource(R.mipmap.zhibo_geren_yiguanzhu);
                followState = "N";
            }
            // The divider is hidden only under the last row.
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current user's id is compared with the row's id ignoring case; a match
                    // only shows a toast and sends nothing.
                    if (getUserid().equalsIgnoreCase(person.getPersonid())) {
                        ToastUtils.show("您不能关注自己哦");
                    } else {
                        // The callback finds the item by its person id, so the list may change
                        // before the response arrives.
                        guanzhu(person.getPersonid(), followState, position);
                    }
                }
            });
            // Tapping anywhere else on the row opens that person's page with their id as the
            // "userid" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.setClass(MoreDakaActivity.this, NewOtherPersonCenterActivity.class);
                    i.putExtra("userid", person.getPersonid());
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up every child view of the shared row layout once per holder, so binding does not
         * search the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatarImage, authIcon, levelIcon;
            public TextView nameText, memoText, followButton;
            public View divider;

            public MyViewHolder(View itemView) {
                super(itemView);
                avatarImage = (ImageView) itemView.findViewById(R.id.item_touxiang);
                authIcon = (ImageView) itemView.findViewById(R.id.item_ren);
                nameText = (TextView) itemView.findViewById(R.id.item_name);
                memoText = (TextView) itemView.findViewById(R.id.item_memo);
                followButton = (TextView) itemView.findViewById(R.id.item_zhuanfa);
                divider = itemView.findViewById(R.id.fengexian);
                levelIcon = (ImageView) itemView.findViewById(R.id.item_dengji);
            }
        }
    }

    /**
     * 关注或取消关注用户
     */
    public void guanzhu(final String uid, final String followState, final int position) {
        // Sends the current user, the target user and the wanted state ("Y" or "N") as the
        // "qar-17" command; the list is updated only after the server confirms.
        JSONObject jj = new JSONObject();
        try {
            jj.put("userid", getUserid());
            jj.put("careuserid", uid);
            jj.put("isattention", followState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.postSignedCommand("qar-17", this, jj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject jj = new JSONObject(response);
                        // The status field is cast to String, and only "0" counts as success.
                        if (jj.has("status")) {
                            String status = (String) jj.get("status");
                            if ("0".equalsIgnoreCase(status)) {
                                /**
                                 * 发送关注状态变化事件
                                 */
                                EventBus.getDefault().post(new MessageEvent("0"));
                                // setAttention is followed by a full redraw, so onBindViewHolder
                                // recomputes each row's button image and the next state to send.
                                if ("Y".equalsIgnoreCase(followState)) {
                                    setAttention(uid, "Y");
                                    ToastUtils.show("关注成功");
                                } else {
                                    setAttention(uid, "N");
                                    ToastUtils.show("已取消关注");
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // A status other than "0" shows the server's "msg" field if
                                // present.
                                if (jj.has("msg")) {
                                    ToastUtils.show(jj.getString("msg"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                try {
                    // The failure body is parsed as JSON only to show its "msg" field as a toast.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("msg")) {
                        ToastUtils.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setAttention(String uid, String state) {
        // Every held item with a matching id is updated, using case-sensitive equals, so duplicate
        // entries all change; a null uid matches nothing.
        for (QAR34Info.Personlist p : adapter.getItems()) {
            if (uid != null && uid.equals(p.getPersonid())) {
                p.setIsattention(state);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a still-pending spinner runnable so it cannot run after the activity is destroyed.
        swipeRefreshLayout.removeCallbacks(showRefreshRunnable);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as fast repeats are ignored.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:break;
        }
    }
}
