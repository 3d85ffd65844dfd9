/*
 * Shows type "5" search results for a keyword that arrives in a SearchEvent over EventBus, one
 * page per "livenew-09" request. loadResults sends the keyword, user id, type and pageNum, and a
 * SearchRequestCallback writes the answer back into this fragment's public fields: it clears
 * loading, replaces the adapter list on page 0 and appends on later pages. pageNum, loading and
 * keywordCleared are shared with that callback, which reads them when the response arrives, not
 * when the request was sent. Rows are either "infor" titles or author rows with a follow toggle
 * that sends "reads-23" and updates the row in place.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.informations.NewInforDetailsActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.zhibo.LIVENEW49;
import com.dalronia.carrytreasure.bean.zhibo.LiveNew09Info;
import com.dalronia.carrytreasure.view.MultiStateView;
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

import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.KvStore;
import unnamed.ParamKeys;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.SearchEvent;
import unnamed.SearchStatusEvent;
import unnamed.StringHighlighter;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

/**
 * 搜索---咨询
 */

public class SearchNewsFragment extends Fragment implements View.OnClickListener{
    public MySwipeRefreshLayout refreshLayout;
    public XRecyclerView recyclerView;
    public MyAdapter adapter;
    /**
     * Starts empty; RefreshEventBus compares new keywords against it to skip repeats, and the
     * adapter uses it to pick the highlighting for each row.
     */
    public String keyword = "";
    /**
     * Zero means the first page; the callback checks it at response time to choose between
     * replacing and appending, and to choose which progress indicator to clear.
     */
    public int pageNum = 0;
    /**
     * Set true only for first-page requests and cleared by the callback or by a new search, so it
     * blocks both a second first-page load and load-more paging while one is in flight.
     */
    public boolean loading;
    public MultiStateView stateView;
    public LiveNew09Info searchResult;
    public List<LiveNew09Info.Inforlist> resultList;
    public TextView goToCommunityText;
    public RelativeLayout emptyLayout;
    /**
     * Posted rather than called directly, and re-checks loading, so the swipe spinner is not
     * turned on if the response already arrived before the post ran.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading)
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(true);
        }
    };
    /******************************EventBus开始普通刷新接收*********************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(SearchEvent event) {
        // Only type "5" events apply here; the same keyword again returns early, so a repeated
        // event does not reset the list or send another request.
        if (event.isValid() && "5".equals(event.getType())) {
            if (keyword.equals(event.getKeyword()))
                return;
            keyword = event.getKeyword();
            if (!keyword.isEmpty()) {
                // A new non-empty keyword starts a fresh search; loading is cleared first so a
                // still-pending request for the old keyword does not make loadResults return
                // early.
                keywordCleared = false;
                pageNum = 0;
                loading = false;
                recyclerView.reset();
                emptyLayout.setVisibility(View.GONE);
                loadResults(keyword);
            } else {
                // An empty keyword hides both the list and the empty view, and the flag makes the
                // callback drop any response still in flight.
                keywordCleared = true;
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Written by RefreshEventBus and read by SearchRequestCallback, which stops after parsing when
     * it is true.
     */
    public boolean keywordCleared = false;
    /**
     *
     * 加载搜索结果
     * */
    public void loadResults(String searchKey){
        // The loading guard covers only first-page requests, because later pages set loading to
        // false here; onLoadMore is skipped while a first page is still loading.
        if (searchKey.isEmpty())
            return;
        if (loading)
            return;

        // For example, pageNum 0 sets loading and schedules the swipe spinner, while pageNum 2
        // turns the swipe spinner off and leaves progress to the list's load-more footer.
        if (pageNum == 0) {
            loading = true;
            refreshLayout.post(refreshRunnable);
        } else {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        recyclerView.prepareLoading();
        // Keys are literals, so the catch only matters if put rejects a value; the body is sent as
        // a JSON string.
        JSONObject parbody = new JSONObject();
        try {
            parbody.put("search", searchKey);
            parbody.put("userid",UserUtil.getUserId(getActivity()));
            parbody.put("type", "5");
            parbody.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback keeps searchKey, so a retry from the error view repeats this exact search
        // even if keyword has changed since.
        HttpRequest.request("livenew-09", getActivity(), parbody.toString(), new SearchRequestCallback(this, searchKey));
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_userlivenews, container, false);
        // onCreateView can run again for the same fragment when its view is rebuilt, and EventBus
        // refuses a second registration of the same subscriber; registration lasts until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshLayout = rootView.findViewById(R.id.myfreshlayout);
        recyclerView = rootView.findViewById(R.id.myrecySearchLive);
        stateView=rootView.findViewById(R.id.multiSearch);
        goToCommunityText = rootView.findViewById(R.id.goToCommunity);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        refreshLayout.setColorSchemeResources(R.color.textColor);
        refreshLayout.setRefreshing(false);
        LinearLayoutManager hmanager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(hmanager);
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreProgressStyle(0);
        // Pull-to-refresh is left to the surrounding swipe layout, so the list only drives
        // load-more paging.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onLoadMore() {
                // While a first page is loading, the footer is closed at once and no page is
                // requested, so results from two requests cannot mix.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                // After page 0 has loaded, the first scroll to the end requests page 1, the next
                // page 2, and so on.
                pageNum=pageNum+1;
                loadResults(keyword);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh restarts paging from page 0 so the response replaces the list.
                recyclerView.reset();
                pageNum=0;
                loadResults(keyword);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // The swipe layout is enabled only while the first attached row's top is at 0,
                    // so a downward drag at the top refreshes and elsewhere scrolls the list.
                    if (manager.getDecoratedTop(recyclerView.getChildAt(0)) == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
                // Any change of scroll state hides the soft keyboard left open from typing the
                // search.
                KeyboardUtils.hide(getActivity());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /******************************EventBus开始相关接收*********************************/
    /******关注的人发生变化 start******/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshGuanzhu(RefreshEvent event){
        if (event == null)return;
        // Only the "authorConcern" action triggers a reload; other refresh events are ignored.
        if (event.isValid() && "authorConcern".equals(event.getAction())) {
            // Reloads from page 0 so the response replaces the list instead of appending to it.
            pageNum = 0;
            recyclerView.reset();
            loadResults(keyword);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleEventBus(LIVENEW49 livenew49) {

    }
    /******************************EventBus开始相关接收*********************************/

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds the rows shown; replaceItems adopts the given list object itself, so later addItems
     * calls append into that same list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
        public List<LiveNew09Info.Inforlist> items = new ArrayList<>();

        public void addItems(List<LiveNew09Info.Inforlist> items) {
            // Appends a later page and redraws the whole list.
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void replaceItems(List<LiveNew09Info.Inforlist> items) {
            this.items = items;
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_searchnews,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final LiveNew09Info.Inforlist item = items.get(position);
            final String type = item.getType();

            // "infor" rows show only the title; every other type is shown as an author row with
            // head image, name and follow button.
            if ("infor".equals(type)) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.authorLayout.setVisibility(View.GONE);
                // The title goes through highlightKeyword when it contains the current keyword,
                // and through highlight otherwise.
                if (item.getInfortitle().contains(keyword)) {
                    SpannableStringBuilder builder = StringHighlighter.highlightKeyword(item.getInfortitle(), keyword);
                    holder.titleView.setText(builder);
                } else {
                    SpannableStringBuilder builder = StringHighlighter.highlight(item.getInfortitle());
                    holder.titleView.setText(builder);
                }
            } else {
                holder.titleView.setVisibility(View.GONE);
                holder.authorLayout.setVisibility(View.VISIBLE);

                String headUrl = item.getHeadurl();
                // The head image is loaded at 44dp by 44dp converted to pixels, with the default
                // head drawable as placeholder.
                ImageLoader.load(getActivity(), headUrl, R.drawable.user_card_head, DensityUtils.dp2px(getActivity(), 44), DensityUtils.dp2px(getActivity(), 44), holder.headImage);
                holder.badgeImage.setVisibility(View.GONE);
                if (item.getUsername().contains(keyword)) {
                    final SpannableStringBuilder builder = StringHighlighter.highlightKeyword(item.getUsername(), keyword);
                    holder.nameText.setText(builder);
                } else {
                    final SpannableStringBuilder builder = StringHighlighter.highlight(item.getUsername());
                    holder.nameText.setText(builder);
                }
                holder.extraText.setVisibility(View.GONE);
                final Boolean isGuanzhu;
                // An empty value or "N" in any case counts as not followed; any other value, such
                // as "Y", counts as followed and greys the button.
                if (StringUtils.isEmpty(item.getIsattention()) || "N".equalsIgnoreCase(item.getIsattention())) {
                    holder.followButton.setText("+关注");
                    holder.followButton.setTextColor(Color.parseColor("#5d53b6"));
                    isGuanzhu = false;
                } else {
                    holder.followButton.setText("已关注");
                    holder.followButton.setTextColor(Color.parseColor("#999999"));
                    isGuanzhu = true;
                }
                // isGuanzhu is captured at bind time; after a successful toggle followAuthor
                // changes the item and redraws, so the row is rebound with the new value.
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followAuthor(item, isGuanzhu);
                    }
                });
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "ok" status event is posted for both row types, before navigation,
                    // carrying the row's title, type "5" and id.
                    SearchStatusEvent event = new SearchStatusEvent("ok");
                    event.setTitle(item.getInfortitle());
                    event.setType("5");
                    event.setId(item.getInforid());
                    EventBus.getDefault().post(event);
                    Intent intent = new Intent();
                    if ("infor".equals(type)) {
                        intent.setClass(getActivity(), NewInforDetailsActivity.class);
                        intent.putExtra("inforid",item.getInforid());
                        // Before opening the details screen, "ispush" in the "GetDevice" store is
                        // set to "N".
                        KvStore.store.open("GetDevice").encode("ispush", "N");
                        startActivity(intent);
                    } else {
                        String userId = UserUtil.getUserId(getActivity());
                        // Opening another user's page needs a login; without a user id the login
                        // screen opens instead.
                        if (StringUtils.isEmpty(userId)) {
                            intent.setClass(getActivity(), ELoginActivity.class);
                            startActivity(intent);
                            return;
                        }
                        intent.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                        intent.putExtra(ParamKeys.USER_ID,item.getUserid());
                        intent.putExtra("position",1);
                        startActivity(intent);
                    }

                }
            });
        }
        public class MyViewHolder extends RecyclerView.ViewHolder{

            public TextView titleView;

            public View authorLayout;
            public ImageView headImage;
            public ImageView badgeImage;
            public TextView nameText;
            public TextView extraText;
            public TextView followButton;

            public MyViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.titleView);
                authorLayout = itemView.findViewById(R.id.authorLayout);
                headImage = itemView.findViewById(R.id.headImage);
                badgeImage = itemView.findViewById(R.id.badgeView);
                nameText = itemView.findViewById(R.id.nameView);
                extraText = itemView.findViewById(R.id.tagView);
                followButton = itemView.findViewById(R.id.followView);
            }
        }
    }

    /**
     * Toggles following the row's author: checks login and self-follow, sends the wished state,
     * and on success flips the item's flag and redraws instead of reloading the search.
     */
    private void followAuthor(final LiveNew09Info.Inforlist item, final Boolean isGuanzhu){
        // Returns when the fragment is detached, since the user id and intents need the activity.
        if (getActivity()==null) return;
        String userId = UserUtil.getUserId(getActivity());
        if (StringUtils.isEmpty(userId)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ELoginActivity.class);
            startActivity(intent);
            return;
        }
        // A user cannot follow themself; this is caught here with a toast and nothing is sent.
        if (userId.equals(item.getUserid())) {
            ToastUtil.INSTANCE.toast("您不能关注自己");
            return;
        }
        final String parid;
        // isatt is the state asked for, so a followed author sends "N" (unfollow) and an
        // unfollowed one sends "Y".
        if (isGuanzhu) {
            parid = "N";
        } else {
            parid = "Y";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userId);
            object.put("authorid", item.getUserid());
            object.put("isatt", parid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.requestAsync("reads-23", getActivity(), object.toString() , new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (StringUtils.isEmpty(response)) {
                    ToastUtil.INSTANCE.toast("关注失败");
                    return;
                }
                BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                // Status "0" means success; only then is the local flag flipped, so a failed
                // request leaves the button as it was.
                if ("0".equals(baseInfo.getStatus())) {
                    if (isGuanzhu) {
                        item.setIsattention("N");
                        ToastUtil.INSTANCE.toast("已取消关注");
                    } else {
                        item.setIsattention("Y");
                        ToastUtil.INSTANCE.toast("关注成功");
                    }
                    // Redrawing rebinds every row, which refreshes the button text, colour and the
                    // captured isGuanzhu.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.INSTANCE.toast("关注失败");
                    return;
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
