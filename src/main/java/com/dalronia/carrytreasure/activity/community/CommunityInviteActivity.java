/*
 * Shows a paged list of candidate users from the server (command "qar-06"), lets the user toggle
 * invitations on them, and mirrors each selection as an avatar chip in invitedPersonLayout. Every
 * add or remove goes through messageHandler: what=1 adds a chip and what=0 removes a chip and
 * clears the list mark, and each message then recomputes the remaining-invites label. The shared
 * state is invitedUsers (current selections), invitedIds (people the server already lists as
 * invited) and remainingInvites. On confirm, a missing "qpk" extra returns the chosen person ids
 * as the activity result; otherwise the ids are posted with command "qar-36".
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.QaInviteUserInfo;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.ClickUtils;
import unnamed.DataCallback;
import unnamed.DensityUtil;
import unnamed.HttpRequest;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.LogUtil;
import unnamed.StringUtils;

/**
 * Screen for picking people to invite, either for a question identified by questionKey or just to
 * return a selection to the caller.
 */
public class CommunityInviteActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout,invitedLayout,invitedPersonLayout;
    public XRecyclerView listView;
    public RelativeLayout loadingPage;
    public MySwipeRefreshLayout refreshLayout;

    public TextView confirmView,totalInviteText;
    /**
     * allUsers is replaced by each page's list, so it holds only the latest page. invitedUsers
     * holds the selections in the order they were added, which the chip-removal index math depends
     * on.
     */
    public List<QaInviteUserInfo.Qauserinvitelist> allUsers,invitedUsers;
    public MyAdapter adapter;
    public String questionKey = "";
    /**
     * selectedIds is filled only at confirm time. invitedIds holds people from the server's
     * invited list; invite clicks on them are ignored. presetPersonIds comes from the "person"
     * extra and is matched against every loaded page.
     */
    public ArrayList<String> selectedIds,invitedIds,presetPersonIds;
    /**
     * Read from restinvinum on page 0 only; when it stays 0, every invite tap is refused and the
     * label shows 0.
     */
    public int remainingInvites = 0;//今日剩余可邀请人数
    /**
     * Starts at 0 and only ever increases, by one per load-more request.
     */
    public int  pageNum = 0;//页数
    public QaInviteUserInfo inviteInfo;
    /**
     * Set as soon as the submit callback succeeds, before the status is checked; once true,
     * publishData returns at once.
     */
    public boolean submitted = false;//是否已提交成功
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_invite);
        initView();
    }
    /**
     * Lists and the adapter are created before requestData so the response callback can fill them.
     */
    private void initView() {
        backLayout = findViewById(R.id.back_layout);
        confirmView = findViewById(R.id.confirm_tag);
        totalInviteText = findViewById(R.id.total_invite);
        invitedLayout = findViewById(R.id.invited_layout);
        invitedPersonLayout = findViewById(R.id.invited_person);
        listView = findViewById(R.id.list_view);
        loadingPage = findViewById(R.id.loadingpage);
        refreshLayout = findViewById(R.id.new_swipe_refresh);
        backLayout.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        questionKey = getIntent().getStringExtra("qpk");
        presetPersonIds = getIntent().getStringArrayListExtra("person");
        invitedUsers = new ArrayList<QaInviteUserInfo.Qauserinvitelist>();
        invitedIds = new ArrayList<>();
        // The refresh layout stays disabled and serves only as a progress indicator;
        // pull-to-refresh on the list is also turned off.
        refreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.systemcolor));
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        selectedIds = new ArrayList<String>();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        LinearLayoutManager listManager = new LinearLayoutManager(this);
        listView.setLayoutManager(listManager);
        allUsers = new ArrayList<QaInviteUserInfo.Qauserinvitelist>();
        // Until the first page succeeds, only the loading page is shown; the confirm button and
        // list stay hidden.
        loadingPage.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        requestData(pageNum);
        listView.setRefreshing(false);
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreProgressStyle(0);
        // Each load-more asks for the next page; an empty page ends paging through setNoMore.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {// 加载
                pageNum++;
                requestData(pageNum);
            }
        });
        // Re-disables the refresh layout on every scroll state change so it never becomes
        // pullable.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //下拉刷新始终保持禁用
                if (layoutManager instanceof LinearLayoutManager) {
                    layoutManager.getDecoratedTop(recyclerView.getChildAt(0));
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    /**
     * Rapid repeat taps are dropped by ClickUtils.isFastClick before any action runs.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.back_layout:
                // With pending selections, leaving first asks for confirmation; otherwise the
                // screen just closes.
                if (null != invitedUsers && invitedUsers.size()>0){
                    showAlertDialog();
                }else {
                    finish();
                }
                break;
            case R.id.confirm_tag:
                // Without a question key, the screen acts as a picker and hands back the ids under
                // "personlist" with RESULT_OK instead of contacting the server.
                if (StringUtils.isEmptyOrNull(questionKey)) {
                    //返回所选人员
                    Intent intent = new Intent();
                    if (null != invitedUsers && invitedUsers.size()>0) {
                        for (QaInviteUserInfo.Qauserinvitelist user : invitedUsers) {
                            selectedIds.add(user.getPersonid());
                        }
                    }
                    intent.putExtra("personlist", selectedIds);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    publishData();
                }
                break;
        }
    }
    //提交
    public void publishData(){
        if (submitted) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("qpk", questionKey);
            JSONArray inviteArr = new JSONArray();
            if (null != invitedUsers && invitedUsers.size()>0) {
                for (QaInviteUserInfo.Qauserinvitelist user : invitedUsers) {
                    inviteArr.put(user.getPersonid());
                }
            }
            obj.put("personlist", inviteArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postSignedCommand("qar-36",this, obj.toString(), new DataCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    submitted = true;
                    if (!StringUtils.isEmptyOrNull(responseInfo)){
                        JSONObject infoObj = new JSONObject(responseInfo);
                        // Only status "0" closes the screen; any other status is just logged and
                        // the user stays on the page.
                        if ("0".equals(infoObj.getString("status"))){
                            //请求成功
                            LogUtil.info("邀请成功");
                            finish();
                        }else {
                            //请求失败
                            LogUtil.info(infoObj.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    //页面数据请求
    public void requestData(final int page){
        // Later pages use the list's load-more footer, so the top refresh indicator is stopped
        // here.
        if (page != 0) {
            refreshLayout.setRefreshing(false);
        }
        listView.prepareLoading();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", getUserid());
            obj.put("qpk", questionKey);
            obj.put("pagenum", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postSignedCommand("qar-06",this, obj.toString(), new DataCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    if (page == 0){
                        refreshLayout.setRefreshing(false);
                    }
                    listView.loadMoreComplete();
                    if (!StringUtils.isEmptyOrNull(responseInfo)){
                        inviteInfo = JsonParser.parseObject(responseInfo, QaInviteUserInfo.class);
                        if (null != inviteInfo){
                            if ("0".equals(inviteInfo.getStatus())){
                                loadingPage.setVisibility(View.GONE);
                                confirmView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                // The adapter keeps the page-0 list object itself, so later pages
                                // are appended into it and allUsers items are the very objects the
                                // adapter shows.
                                allUsers = inviteInfo.getQauserinvitelist();
                                if (page == 0){
                                    if (!StringUtils.isEmptyOrNull(inviteInfo.getRestinvinum())){
                                        // A non-numeric restinvinum throws here; the outer catch
                                        // then skips the rest of this response, including filling
                                        // the adapter.
                                        remainingInvites = Integer.parseInt(inviteInfo.getRestinvinum());
                                    }
                                    adapter.setUsers(allUsers);
                                    setStringType("今日还可邀请"+remainingInvites+"人");
                                    // Server-invited people get candelete "N" so their chips have
                                    // no delete icon, and their ids go into invitedIds so their
                                    // list buttons can't be toggled. They are posted as add
                                    // messages but not put into invitedUsers, so they don't count
                                    // against the quota.
                                    if (null != inviteInfo.getInvitedlist() && inviteInfo.getInvitedlist().size()>0){
                                        for (int i = 0;i<inviteInfo.getInvitedlist().size();i++){
                                            QaInviteUserInfo.Qauserinvitelist user = inviteInfo.getInvitedlist().get(i);
                                            user.setCandelete("N");
                                            Message message = Message.obtain();
                                            message.obj = user;
                                            message.what = 1;
                                            messageHandler.sendMessage(message);
                                            invitedIds.add(user.getPersonid());
                                        }
                                    }
                                }else{
                                    if (allUsers.size()>0){
                                        adapter.appendUsers(allUsers);
                                    }else{
                                        // An empty later page means the end of the data; the
                                        // footer stops offering more.
                                        listView.setNoMore(true);
                                    }
                                }
                                //将传入的已选人员标记为已邀请
                                if (null != presetPersonIds && presetPersonIds.size()>0){
                                    for (String celebrityId : presetPersonIds){
                                        for (int i=0;i<allUsers.size();i++){
                                            if (celebrityId.equals(allUsers.get(i).getPersonid())){
                                                allUsers.get(i).setIsinvited("Y");
                                                invitedUsers.add(allUsers.get(i));
                                                Message message = Message.obtain();
                                                message.obj = allUsers.get(i);
                                                message.what = 1;
                                                messageHandler.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                            }else{
                                LogUtil.info(inviteInfo.getMsg());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
                // On a page-0 failure the loading page is hidden, but the list and confirm button
                // stay hidden because only success shows them.
                refreshLayout.setRefreshing(false);
                listView.loadMoreComplete();
                if (page == 0) {
                    loadingPage.setVisibility(View.GONE);
                }
                LogUtil.info(error);
            }
        });
    }

    /**
     * Runs on the looper of the thread that built the activity, so chip and label changes happen
     * after the current click or callback returns, in the order the messages were sent.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            QaInviteUserInfo.Qauserinvitelist user = (QaInviteUserInfo.Qauserinvitelist)msg.obj;
            if (0 == msg.what){//需要删除受邀人
                // Chips are inserted at index 0, so the newest chip is first: invitedUsers
                // position i maps to child size-1-i. For example, with invitedUsers [A,B,C] the
                // chips read C,B,A, and removing B (i=1) gives 3-1-1=1. Server-invited chips were
                // added before any of these, so they sit after them and don't shift the mapping.
                for (int i=0;i<invitedUsers.size();i++){
                    QaInviteUserInfo.Qauserinvitelist inviteUser = invitedUsers.get(i);
                    if (inviteUser.getPersonid().equals(user.getPersonid())){
                        int index  = invitedUsers.size() -1 - i;
                        invitedPersonLayout.removeView(invitedPersonLayout.getChildAt(index));
                        invitedUsers.remove(inviteUser);
                    }
                }
                // With no selections left, the chip area stays visible only if server-invited
                // chips are still in it.
                if (invitedUsers.size() == 0){
                    if (invitedIds.size()>0){
                        invitedLayout.setVisibility(View.VISIBLE);
                    }else {
                        invitedLayout.setVisibility(View.GONE);
                    }
                }
                // Removal is the only place invitedUsers shrinks after an adapter deselect; the
                // adapter only flips the flag and sends what=0.
                setBelowData(user);
            }else if (1 == msg.what){//需要添加受邀人
                if (invitedLayout.getVisibility() == View.GONE){
                    invitedLayout.setVisibility(View.VISIBLE);
                }
                addInviteUser(user);
            }
            // Label shows remainingInvites minus current selections, floored at 0; for example, a
            // quota of 5 with 2 selected shows 3.
            if (remainingInvites != 0){
                if (remainingInvites - invitedUsers.size() > 0){
                    setStringType("今日还可邀请"+(remainingInvites - invitedUsers.size())+"人");
                }else {
                    setStringType("今日还可邀请0人");
                }
            }else {
                setStringType("今日还可邀请0人");
            }
            return false;
        }
    });

    //将列表中对应人员标记为未邀请
    public void setBelowData(QaInviteUserInfo.Qauserinvitelist user){
        for (QaInviteUserInfo.Qauserinvitelist user2 : adapter.users){
            if (user2.getPersonid().equals(user.getPersonid())){
                user2.setIsinvited("N");
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    //添加已邀请人员
    public void addInviteUser(final QaInviteUserInfo.Qauserinvitelist user) {
        View addUserView = LayoutInflater.from(this).inflate(R.layout.community_invite_choosed, null);
        CircleImageView imageView = addUserView.findViewById(R.id.user_head);
        ImageView deleteImg = addUserView.findViewById(R.id.img_delete);
        if (!StringUtils.isEmptyOrNull(user.getCandelete()) && "N".equalsIgnoreCase(user.getCandelete())) {
            deleteImg.setVisibility(View.GONE);
        } else {
            deleteImg.setVisibility(View.VISIBLE);
        }
        ImageLoader.displayImage(user.getPersonpic(), R.drawable.user_card_head, imageView);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.obj = user;
                message.what = 0;
                messageHandler.sendMessage(message);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CommunityInviteActivity.this, NewOtherPersonCenterActivity.class);
                intent.putExtra("userid",user.getPersonid());
                startActivity(intent);
            }
        });
        // The LinearLayout params given to addView replace the FrameLayout params set first, so
        // the chip ends up with a 10dp right and 7dp bottom margin.
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addUserView.setLayoutParams(rlp);
        lParam.rightMargin = DensityUtil.dp2px(this, 10);
        lParam.bottomMargin = DensityUtil.dp2px(this, 7);
        // Index 0 puts the newest chip first, which the removal index math in messageHandler
        // relies on.
        invitedPersonLayout.addView(addUserView, 0, lParam);
    }

    /**
     * Adapter over the candidate list; invite taps update the row at once and post a message so
     * the chip area and label follow.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public List<QaInviteUserInfo.Qauserinvitelist> users = new ArrayList<QaInviteUserInfo.Qauserinvitelist>();

        /**
         * Keeps the given list object instead of copying it, so later appendUsers calls add to
         * that same list.
         */
        public void setUsers(List<QaInviteUserInfo.Qauserinvitelist> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        public void appendUsers(List<QaInviteUserInfo.Qauserinvitelist> users) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return null == users ? 0 : users.size();
        }

        /**
         * The item id is just the position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(CommunityInviteActivity.this)
                    .inflate(R.layout.item_community_invite, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Listeners capture the position from bind time and read users.get(position) when tapped.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final QaInviteUserInfo.Qauserinvitelist user = users.get(position);
            if (StringUtils.isEmptyOrNull(user.getPersonmemo())){
                holder.memoView.setVisibility(View.GONE);
            }else {
                holder.memoView.setVisibility(View.VISIBLE);
                holder.memoView.setText(user.getPersonmemo());
            }
            if ("Y".equals(user.getIsinvited())) {
                holder.inviteButton.setBackgroundResource(R.drawable.community_btn_invite);
                holder.inviteText.setTextColor(getResources().getColor(R.color.light_black));
                holder.inviteText.setText("已邀请");
            } else {
                holder.inviteButton.setBackgroundResource(R.drawable.community_btn_noinvite);
                holder.inviteText.setTextColor(getResources().getColor(R.color.textColor));
                holder.inviteText.setText("邀请");
            }
            ImageLoader.displayImage(user.getPersonpic(), R.drawable.user_card_head, holder.avatarView);
            // The certified icon shows unless isrz is empty or "N" in any case.
            if (StringUtils.isEmptyOrNull(user.getIsrz()) || (!StringUtils.isEmptyOrNull(user.getIsrz()) && "N".equalsIgnoreCase(user.getIsrz()))) {
                holder.certifiedIcon.setVisibility(View.GONE);
            } else {
                holder.certifiedIcon.setVisibility(View.VISIBLE);
            }
            int levelWidth=0;
            //设置等级图标
            String dengJiStr = user.getPersonlevelpic();
            if (!StringUtils.isEmptyOrNull(dengJiStr)) {
                holder.levelIcon.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(dengJiStr, holder.levelIcon);
                // Measuring with unspecified specs gives the level icon's natural width so the
                // name can give that space up.
                holder.levelIcon.measure(0, 0);
                levelWidth = holder.levelIcon.getMeasuredWidth();
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }
            holder.nameView.setText(user.getPersonname());
            // The name's maximum width is the screen width minus 145dp minus the level icon. For
            // example, on a 1080px screen where 145dp is 435px and the icon is 60px, the limit is
            // 585px.
            int max = DensityUtil.getScreenWidth(CommunityInviteActivity.this)-DensityUtil.dp2px(CommunityInviteActivity.this,145)-levelWidth;
            holder.nameView.setMaxWidth(max);
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A quota of 0 refuses every tap. Once selections reach the quota, only taps
                    // on already-selected rows still work, so the user can deselect.
                    if (remainingInvites == 0){
                        LogUtil.info("每天只能邀请5人为您解答");
                    }else {
                        if (invitedUsers.size()>=remainingInvites && "N".equals(users.get(position).getIsinvited())){
                            LogUtil.info("每天只能邀请"+5+"人为您解答");
                        }else {
                            // Server-invited people are skipped, so their button never toggles.
                            // Selecting adds to invitedUsers here at once, which makes the next
                            // tap see the new count. Deselecting leaves removal to the what=0
                            // handler.
                            if (!invitedIds.contains(users.get(position).getPersonid())) {
                                Message message = Message.obtain();
                                message.obj = users.get(position);
                                if ("Y".equals(user.getIsinvited())) {
                                    user.setIsinvited("N");
                                    holder.inviteButton.setBackgroundResource(R.drawable.community_btn_noinvite);
                                    holder.inviteText.setTextColor(getResources().getColor(R.color.textColor));
                                    holder.inviteText.setText("邀请");
                                    message.what = 0;
                                    users.get(position).setIsinvited("N");
                                } else {
                                    user.setIsinvited("Y");
                                    holder.inviteButton.setBackgroundResource(R.drawable.community_btn_invite);
                                    holder.inviteText.setTextColor(getResources().getColor(R.color.light_black));
                                    holder.inviteText.setText("已邀请");
                                    message.what = 1;
                                    invitedUsers.add(users.get(position));
                                    users.get(position).setIsinvited("Y");
                                }
                                messageHandler.sendMessage(message);
                            }
                        }
                    }
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(CommunityInviteActivity.this, NewOtherPersonCenterActivity.class);
                    intent.putExtra("userid", users.get(position).getPersonid());
                    startActivity(intent);
                }
            });
            // A tap anywhere else on the row also opens the person's profile.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QaInviteUserInfo.Qauserinvitelist user = users.get(position);
                    Intent intent = new Intent();
                    intent.setClass(CommunityInviteActivity.this, NewOtherPersonCenterActivity.class);
                    intent.putExtra("userid", user.getPersonid());
                    startActivity(intent);
                }
            });
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView, memoView,inviteText;
            public CircleImageView avatarView;
            public LinearLayout inviteButton;
            public ImageView certifiedIcon,levelIcon;
            public MyViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.user_name);
                memoView = itemView.findViewById(R.id.user_subcripe);
                avatarView = (CircleImageView) itemView.findViewById(R.id.user_head);
                inviteButton = itemView.findViewById(R.id.invite_tag);
                inviteText = itemView.findViewById(R.id.tv_invite);
                certifiedIcon = itemView.findViewById(R.id.certified_icon);
                levelIcon = itemView.findViewById(R.id.item_dengji);
            }
        }
    }

    /**
     * Styles part of a spanned text with textColor and the fontsize16 size and no underline, and
     * forwards clicks to the given listener.
     */
    public class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener clickListener;

        public ClickableLinkSpan(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.textColor));
            ds.setTextSize(getResources().getDimension(R.dimen.fontsize16));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }
    }
    /**
     * Styles the number between "请" and "人". For example, "今日还可邀请3人" has "请" at 5 and "人" at 7, so
     * the span covers [6,7), the "3". Each label passed in contains both characters.
     */
    public void setStringType(String result){
        SpannableString spannableString = new SpannableString(result);
        int intPos = result.indexOf("请") +1;
        int intPos1 = result.indexOf("人");
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(clickListener);
        spannableString.setSpan(clickableLinkSpan, intPos, intPos1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalInviteText.setText(spannableString);
    }

    //提示点击返回键的提示框
    public void showAlertDialog(){
        final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle("");
        builder.setMessage("是否放弃本次修改？")
                .setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }
    @Override
    public void onBackPressed() {
        if (null != invitedUsers && invitedUsers.size()>0){
            showAlertDialog();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops chip and label messages still queued so they don't touch views after the activity
        // is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }
}
