/*
 * Shows one customer's follow-up records as a list of date groups and lets the user add, edit,
 * delete and replay them. User id, customer id and customer name come from the fragment arguments.
 * loadRecords posts them with pageNum and replaces itemList with the parsed groups. MyAdapter then
 * draws each group as a row, filled with one inflated view per content item, plus an audio list
 * and a picture grid. A reload starts from a swipe, a retry tap, a RefreshEvent posted on
 * EventBus, or onResume after the editor saved. Deletes go from DeleteClickListener through a
 * dialog to deleteItemContent, which trims itemList in place once the server accepts.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.Player;
import com.dalronia.carrytreasure.activity.customer.FollowEditActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.AudioListAdapter;
import unnamed.AudioPlayer;
import unnamed.HttpRequest;
import unnamed.ImageLoader;
import unnamed.NetworkUtil;
import unnamed.PicPreviewEvent;
import unnamed.RefreshEvent;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UrlConfig;
import unnamed.UserUtil;

/**
 * Setup runs through LazyFragment's hooks: initView3 binds the views and ends in initViews, which
 * issues a load, and initData issues another load after it.
 */
public class FollowRecordFragment extends LazyFragment implements View.OnClickListener{
    public XRecyclerView recyclerView = null;
    public RelativeLayout retryLayout;
    public RelativeLayout loadingLayout;
    public MySwipeRefreshLayout swipeRefresh;
    public boolean isLoading;
    /**
     * Page number sent with each request; the load-more listener raises it. Only a page-0 response
     * replaces the data, and a later page only marks the list as having no more.
     */
    public int pageNum = 0;
    public boolean isNetworkAvailable;
    public String custId; //客户ID
    public LinearLayoutManager layoutManager;
    public String custName,userId;
    public RelativeLayout addRecordButton;
    /**
     * Date groups the adapter reads directly. A page-0 load replaces the whole list, and
     * deleteItemContent removes entries from it in place.
     */
    public List<Follow_Record_Params.ItemList> itemList;
    public MyAdapter adapter;
    /**
     * Icon whose background shows the playing animation. One field shared by all rows, so starting
     * a clip resets whichever icon it held before.
     */
    public View recorderAnim;
    public AudioPlayer audioPlayer;
    public RelativeLayout emptyView;
    /**
     * Set just before the editor is launched; onResume reloads only when this is set and the
     * editor reports a save.
     */
    public boolean pendingRefresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow_record;
    }

    @Override
    public void initData() {
        super.initData();
        loadRecords();
    }

    @Override
    public void initView3(View rootView) {
        super.initView3(rootView);
        pendingRefresh = false;
        // Player kept for the fragment's life and stopped and released in onDetach.
        audioPlayer = AudioPlayer.getInstance(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        // Needed for refreshData to receive RefreshEvent; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.recycler_news_list);
        loadingLayout = rootView.findViewById(R.id.follow_loading_layout);
        retryLayout = rootView.findViewById(R.id.follow_retry_layout);
        swipeRefresh = rootView.findViewById(R.id.swiper_news_list);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        addRecordButton = rootView.findViewById(R.id.add_record);
        emptyView = rootView.findViewById(R.id.follow_empty);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The list's own pull refresh is off, so pull-down gestures go to the surrounding
        // swipeRefresh.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        Bundle arguments = getArguments();
        // Without arguments the ids fall back to empty strings, so request bodies and editor
        // intents carry "" rather than null.
        if (arguments != null) {
            userId = arguments.getString("userid");
            custId = arguments.getString("custid");
            custName = arguments.getString("custname");
        } else {
            userId = "";
            custId = "";
            custName = "";
        }
        adapter = new MyAdapter();
        itemList = new ArrayList<>();
        // Lets the swipe-to-refresh gesture work only while the list sits at its top, so dragging
        // down mid-list scrolls instead of reloading.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager llManager = recyclerView.getLayoutManager();
                if (llManager instanceof LinearLayoutManager) {

                    // getChildAt(0) returns null when the list has no children; an empty list
                    // counts as sitting at the top.
                    View child = recyclerView.getChildAt(0);
                    int t = child == null ? 0 : llManager.getDecoratedTop(child);

                    // Example: after scrolling, the first attached child's top is -40 px, so
                    // refresh is disabled; once scrolled back so its top is 0, refresh is enabled
                    // again.
                    if(t == 0){
                        swipeRefresh.setEnabled(true);
                    }else{
                        swipeRefresh.setEnabled(false);
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               if (NetworkUtil.isNetworkAvailable(getActivity())) {
                   recyclerView.reset();
                   loadRecords();

               }
            }
        });
        recyclerView.setLoadingMoreEnabled(false);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Both the add button and the empty placeholder open the editor with the same extras; the
        // retry panel reloads or reports a network error.
        switch (v.getId()) {
            case R.id.add_record:
                Intent intent = new Intent();
                intent.setClass(getActivity(), FollowEditActivity.class);
                intent.putExtra("userid",userId);
                intent.putExtra("custid",custId);
                intent.putExtra("custname",custName);
                intent.putExtra("from","edit");
                // Marked before startActivity so onResume, which runs on return, knows the editor
                // was opened from here.
                pendingRefresh = true;
                startActivity(intent);
                break;
            case R.id.follow_empty:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), FollowEditActivity.class);
                intent1.putExtra("userid",userId);
                intent1.putExtra("custid",custId);
                intent1.putExtra("custname",custName);
                intent1.putExtra("from","edit");
                pendingRefresh = true;
                startActivity(intent1);
                break;
            case R.id.follow_retry_layout:
                try {
                    // The loading panel replaces the retry panel before the network check. When
                    // offline, the loading panel stays up for 2000 ms, then both panels are hidden
                    // and a toast is shown.
                    showLoading();
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        swipeRefresh.setRefreshing(true);
                        loadRecords();
                    } else {
                        // A Handler created here binds to the main looper, since click callbacks
                        // run on the main thread, so the delayed runnable can touch views.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingAndRetry();
                                ToastUtil.Companion.show(R.string.network_error);
                            }
                        },2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }



    private void initViews() {
        swipeRefresh.setOnRefreshListener(new MyOnRefreshListener());
        // 设置下拉加载刷新的颜色
        swipeRefresh.setColorSchemeResources(R.color.textColor);
        // Network state is read once at setup; nothing shown here updates it later.
        isNetworkAvailable = NetworkUtil.isNetworkAvailable(getActivity());
        retryLayout.setOnClickListener(this);
        addRecordButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request so that it asks for the next page.
                pageNum++;
                loadRecords();
            }
        });
        // The first load, run once every listener and the adapter are attached.
        loadRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop comes before release so playback ends before the player frees its resources.
        audioPlayer.stop();
        audioPlayer.release();
    }

    /**
     * Delivered on the main thread, so loadRecords can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(RefreshEvent event) {
        if (event.isRefresh()) {
            loadRecords();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isSave is a static flag on FollowEditActivity, so it reflects the editor's last run.
        if (pendingRefresh && FollowEditActivity.isSave) {
            loadRecords();
        }
    }

    /**
     * 删除跟进记录
     */
    public void deleteItemContent(final String itemId,final int groupIndex,final int contentIndex) {
        // groupIndex and contentIndex are positions in itemList as of the last bind, and the
        // server request identifies the item only by itemId.
        try {
            JSONObject object = new JSONObject();
            object.put("userid", userId);
            object.put("custid", custId);
            object.put("itemid",itemId);
            HttpRequest.post("CST-04-3", getActivity(), object.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    // Example: groups [A with 2 items, B with 1]; deleting group 1, content 0
                    // empties B, which is removed, leaving [A]; deleting A's items afterwards
                    // shows emptyView.
                    Follow_Record_Params.ItemList params = itemList.get(groupIndex);
                    params.contentlist.remove(contentIndex);
                    if(params.contentlist.size()==0){
                        itemList.remove(groupIndex);
                    }
                    if(itemList.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Rebinding every row gives each delete button fresh positions, because the
                    // positions of later items shift after a removal.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String s) {
                    ToastUtil.Companion.show("删除失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /**
     * 获取记录列表
     */
    public void loadRecords() {
        // Skips the request while isLoading is set; the page-0 success path clears it.
        if (isLoading) {
            return;
        }
        swipeRefresh.setRefreshing(false);
        recyclerView.prepareLoading();
        try {
            JSONObject object = new JSONObject();
            object.put("userid", userId);
            object.put("custid",custId);
            object.put("pagenum", pageNum);

            // Request body holds userid, custid and pagenum; the callback updates the views
            // directly.
            HttpRequest.post("CST-04-4", getActivity(), object.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    hideLoadingAndRetry();
                    // Only page 0 fills the list; any later page just tells the list there is no
                    // more to load.
                    if (pageNum == 0) {
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);
                        recyclerView.loadMoreComplete();
                        // An empty response string leaves the current list and the empty view
                        // untouched.
                        if (!StringUtils.isEmpty(s)) {
                            Follow_Record_Params params = JSON.parseObject(s, Follow_Record_Params.class);
                            if (params.itemlist != null && params.itemlist.size() != 0) {
                                emptyView.setVisibility(View.GONE);
                                // The field is swapped rather than copied into, so the adapter,
                                // which reads itemList on each call, sees the new groups after
                                // notifyDataSetChanged.
                                itemList = params.itemlist;
                                adapter.notifyDataSetChanged();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }

                @Override
                public void onFailure(String s) {
                    // Only the retry panel is shown; the loading panel is not hidden on this path.
                    retryLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载中
     */
    public void showLoading() {
        // Shows the loading panel in place of the retry panel.
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载
     */
    public void hideLoadingAndRetry() {
        // Hides both the loading and the retry panel.
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }


    /**
     * Installed on swipeRefresh by initViews; it shows the spinner, then reloads.
     */
    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            swipeRefresh.setRefreshing(true);
            loadRecords();
        }

    }

    /**
     * Every row is one date group, and its inner views are rebuilt from that group's content list
     * on each bind.
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        public static final int VIEW_TYPE_RECORD = 0;
        public static final int VIEW_TYPE_HEADER = 1;
        public static final int VIEW_TYPE_FOOTER = 2;


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_RECORD) {
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_follow_record, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(view);
            }

            // Not reached from this adapter, since getItemViewType returns VIEW_TYPE_RECORD for
            // every position.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // The cast holds because onCreateViewHolder only builds ItemViewHolder.
            ItemViewHolder newHolder = (ItemViewHolder) holder;
            newHolder.dateText.setText(itemList.get(position).date);
            // A recycled holder still has the inner views of its last group, so the container is
            // emptied before refilling.
            newHolder.contentContainer.removeAllViews();
            // Example with 3 items: inner, cut, inner, cut, inner_end; the separator inflated on
            // the last pass is not added.
            for(int i =0;i<itemList.get(position).contentlist.size();i++){
                final Follow_Record_Params.ItemList params = itemList.get(position);
                final Follow_Record_Params.ContentList contentItem = itemList.get(position).contentlist.get(i);
                View view;
                if (i == itemList.get(position).contentlist.size()-1) {
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.list_item_follow_inner_end, null);
                }else{
                    view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.list_item_follow_inner, null);
                }
                View cut = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_follow_inner_cut, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                TextView contentText = view.findViewById(R.id.tv_follow_content);
                MyListView audioEntersListView = view.findViewById(R.id.voiceNotesListView);
                // Each bind also points the shared recorderAnim at this item's icon, so the next
                // clip start resets that icon.
                recorderAnim = view.findViewById(R.id.recorder_anim);

                MyGridView picGridView = view.findViewById(R.id.gridview);
                TextView locationTxt = view.findViewById(R.id.locationTxt);
                RelativeLayout locationlayout = view.findViewById(R.id.locationlayout);
                View emptyview = view.findViewById(R.id.emptyview);
                view.findViewById(R.id.contentlayout);
                TextView timeText = view.findViewById(R.id.tv_follow_time);
                TextView deleteBtn = view.findViewById(R.id.btn_delete);
                TextView editBtn = view.findViewById(R.id.btn_edit);
                // Reminder entries ("Y") hide the edit button and its divider; the delete button
                // is visible in both cases.
                if("Y".equals(contentItem.isremind)){
                    deleteBtn.setVisibility(View.VISIBLE);
                    editBtn.setVisibility(View.GONE);
                    view.findViewById(R.id.item_cut).setVisibility(View.GONE);
                }else{
                    deleteBtn.setVisibility(View.VISIBLE);
                    editBtn.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.item_cut).setVisibility(View.VISIBLE);
                }
                // 文本
                if (contentItem.content == null || "".equals(contentItem.content)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setText(contentItem.content);
                    contentText.setVisibility(View.VISIBLE);
                }
                timeText.setText(contentItem.time);
                // a missing list or grid view counts as not empty
                boolean audioIsEmpty = false;
                boolean picIsEmpty = false;
                if (audioEntersListView != null) {
                    if (contentItem.audiolist != null && contentItem.audiolist.size() > 0) {
                        audioEntersListView.setVisibility(View.VISIBLE);
                        AudioListAdapter audioadapter = new AudioListAdapter(getActivity());
                        audioadapter.setEditable(false);
                        audioadapter.setData(contentItem.audiolist);
                        audioEntersListView.setAdapter(audioadapter);
                        // Tapping a clip resets the previous icon, animates this one, pauses
                        // PlayService and plays the clip's URL.
                        audioEntersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (recorderAnim != null) {
                                    recorderAnim.setBackgroundResource(R.drawable.voice_right);
                                    recorderAnim = null;
                                }
                                recorderAnim = view.findViewById(R.id.recorder_anim);
                                recorderAnim.setBackgroundResource(R.drawable.audio_play_anim);
                                AnimationDrawable animationDrawable = (AnimationDrawable) recorderAnim.getBackground();
                                animationDrawable.start();
                                String url = contentItem.audiolist.get(i).audiourl;
                                // Relative audio paths get the configured base URL prepended;
                                // absolute http(s) URLs are used as given.
                                if (!url.startsWith("http") && !url.startsWith("https")) {
                                    url = UrlConfig.getBaseUrl() + url;
                                }
                                Bundle xData = new Bundle();
                                xData.putString("liveuid",UserUtil.getUserId(getActivity()));
                                // PlayService is paused before local playback starts, so the two
                                // do not sound at once.
                                PlayService.sendAction(getActivity(), PlayService.ACTION_PAUSE, xData);
                                audioPlayer.play(url);
                                // When playback ends, whichever icon recorderAnim then holds goes
                                // back to the still image.
                                audioPlayer.setListener(new Player.EventListener (){
                                    @Override
                                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                        if (playbackState == Player.STATE_ENDED) {
                                            recorderAnim.setBackgroundResource(R.drawable.voice_right);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        audioEntersListView.setVisibility(View.GONE);
                        audioIsEmpty = true;
                    }
                }

                // Each picture grid gets its own PicAdapter over this item's piclist.
                if (picGridView != null) {
                    if (contentItem.piclist != null && contentItem.piclist.size() > 0) {
                        picGridView.setVisibility(View.VISIBLE);
                        PicAdapter adapter = new PicAdapter();
                        adapter.setPics(contentItem.piclist);
                        picGridView.setAdapter(adapter);
                        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Preview is shown by posting an event carrying the full list and
                                // the tapped index, rather than by opening a screen here.
                                PicPreviewEvent event = new PicPreviewEvent();
                                event.setShow(true);
                                event.setOriginalList(contentItem.piclist);
                                event.setPosition(i);
                                event.setPicList(contentItem.piclist);
                                EventBus.getDefault().post(event);
                            }
                        });
                    } else {
                        picGridView.setVisibility(View.GONE);
                        picIsEmpty = true;
                    }
                }
                // The placeholder is shown only when both the audio list and the picture grid
                // exist and both are empty.
                if (audioIsEmpty && picIsEmpty) {
                    if (emptyview != null) {
                        emptyview.setVisibility(View.VISIBLE);
                    } else {
                        emptyview.setVisibility(View.GONE);
                    }
                }

                // 地址信息
                if (locationlayout != null) {
                    if (contentItem.location == null || "".equals(contentItem.location)) {
                        locationlayout.setVisibility(View.GONE);
                    } else {
                        locationlayout.setVisibility(View.VISIBLE);
                        locationTxt.setText(contentItem.location);
                    }
                }
                // Positions are captured now; after a delete, notifyDataSetChanged rebinds and
                // replaces this listener.
                deleteBtn.setOnClickListener(new DeleteClickListener(FollowRecordFragment.this,contentItem,position,i));
                // Opens the editor on this item, passing the group date under "data", the item
                // itself as "model" and form_where 2.
                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FollowEditActivity.class);
                        intent.putExtra("content",contentItem.content);
                        intent.putExtra("userid",userId);
                        intent.putExtra("custid",custId);
                        intent.putExtra("itemid",contentItem.itemid);
                        intent.putExtra("custname",custName);
                        intent.putExtra("from","edit");
                        intent.putExtra("data",params.date);
                        intent.putExtra("model",contentItem);
                        intent.putExtra("form_where",2);
                        pendingRefresh = true;
                        startActivity(intent);
                    }
                });
                newHolder.contentContainer.addView(view);
                // Separators go only between items, never after the last one.
                if(i != itemList.get(position).contentlist.size()-1) {
                    newHolder.contentContainer.addView(cut);
                }
            }
        }



        @Override
        public int getItemViewType(int position) {
            // Single view type for every position.
            return VIEW_TYPE_RECORD;
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        /**
         * Row holder; dateText comes from the row layout, not from an inner item view.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout moreLayout;
            public LinearLayout contentContainer;
            public TextView dateText;

            public ItemViewHolder(View v) {
                super(v);
                moreLayout = v.findViewById(R.id.rl_more);
                dateText = v.findViewById(R.id.tv_follow_time);
                contentContainer = v.findViewById(R.id.ll_follow_list);
            }
        }
    }



    /**
     * RecyclerView的Item点击事件
     */
    public class ItemClickListener implements BaseRecyclerAdapter.OnItemClickListener {
        /**
         * Positions past the end of itemList are ignored. For others, the message line is greyed
         * and an activity is started for result with request code 1.
         */
        @Override
        public void onItemClick(View v, int itemPosition) {
            try {
                if (itemPosition < itemList.size()) {

                    TextView tvMsLine = v.findViewById(R.id.tv_msg_line);
                    tvMsLine.setTextColor(getResources().getColor(R.color.light_gray));
                    Intent intent = new Intent();
                    startActivityForResult(intent, 1);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View view, int i) {

        }
    }

    public class PicAdapter extends BaseAdapter {

        public List<Follow_Record_Params.Piclist> pics = new ArrayList<>();

        /**
         * Takes the caller's list as is and redraws the grid.
         */
        public void setPics(List<Follow_Record_Params.Piclist> pics) {
            this.pics = pics;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.pics.size();
        }

        @Override
        public Object getItem(int i) {
            return this.pics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            PicViewHolder holder;
            // The holder is stored as the view's tag so reused views skip the findViewById
            // lookups.
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.customer_pic_delete, null);
                holder.picImage = convertView.findViewById(R.id.pic_img);
                holder.deleteIcon = convertView.findViewById(R.id.icon_delete);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            // The grid is display-only, so the delete icon is hidden on every bind.
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIcon.setImageResource(R.drawable.customer_follow_pic_delete_btn);
            // The random query suffix, between 0 and 1000, gives each load a different URL, so
            // caches keyed by URL do not match; for example, "a.jpg" becomes "a.jpg?v=417.3…".
            String iconurl = pics.get(i).picurl+"?v="+Math.random()*1000;
            ImageLoader.loadImage(getActivity(), iconurl, R.color.background, 100, 100, holder.picImage);
            return convertView;
        }

        public List<Follow_Record_Params.Piclist> getPics() {
            return this.pics;
        }

        public class PicViewHolder {
            public ImageView deleteIcon;
            public ImageView picImage;
        }
    }

}
