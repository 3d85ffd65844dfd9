/*
 * Shows one tag's page of a community question feed in a paged list, with pull-to-refresh and
 * load-more. The tag name and key come from the fragment arguments. The tag name picks the server
 * endpoint, the sort order, the JSON array to read and which sections each row shows. loadQaList
 * posts a JSON body and parses the reply. A first page replaces the adapter's rows and a later
 * page appends to them. The fields loading and pageNum are shared by the swipe listener, the
 * load-more listener, the EventBus handler and the request callbacks, and the loading flag stops a
 * second first-page request while one is running. MyAdapter binds each QalistInfo into one row
 * layout, showing or hiding the follow header, the bounty title, the countdown, the pictures, the
 * product, the answer preview and the recommended-person strip.
 */
package com.dalronia.carrytreasure.fragment.Community;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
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
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.MoreDakaActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.Community.AListInfo;
import com.dalronia.carrytreasure.bean.Community.PersonList;
import com.dalronia.carrytreasure.bean.Community.QalistInfo;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.MultiStateView;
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

import unnamed.AppCacheStore;
import unnamed.AttentionParamsBuilder;
import unnamed.ClickUtils;
import unnamed.ClickableColorSpan;
import unnamed.DensityUtil;
import unnamed.IconSpan;
import unnamed.ImageGridAdapter;
import unnamed.ImageUtils;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.RefreshEvent2;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

/**
 * Fields are public and shared with the inner MyAdapter, which reads tagName, userId and
 * randomSeed on every bind. The adapter's behaviour therefore depends on initView3 having set them
 * first.
 */
public class HomeRecommondFragment extends LazyFragment {
    /**
     * Argument keys that initView3 reads with getArguments(). newInstance sets no arguments, so
     * whoever creates the fragment must supply both strings before the view is created.
     */
    public static final String TAG_PK_KEY = "tagpk";
    public static final String TAG_NAME_KEY = "tagname";
    public XRecyclerView recyclerView;
    public MyAdapter adapter;
    public MultiStateView stateView;

    /**
     * Holds the list parsed from the latest response. After a first page, adapter.setItems stores
     * this same list object, so the person row inserted into it also becomes part of the adapter's
     * data.
     */
    public List<QalistInfo> qaList;
    public String userId; // 用户id
    public String orderBy;
    /**
     * Zero-based page index. Swipe refresh and refresh events reset it to 0, and onLoadMore
     * increments it before requesting. Inside loadQaList the parameter of the same name hides this
     * field, so the callbacks use the page that was actually requested.
     */
    public int pageNum = 0;
    /**
     * Both tag values are sent in every request. The tag name is also compared against the literal
     * strings "关注", "推荐", "新发布" and "悬赏" to choose the endpoint, the sort order and the row layout
     * branches.
     */
    public String tagPk = "";
    public String tagName = ""; // 标签名称
    /**
     * Is true only while a first-page request is in flight. A first-page call sets it, and both
     * callbacks clear it for page 0. A load-more call sets it to false, so a load-more never
     * blocks a later call.
     */
    public boolean loading;
    /**
     * Set once in initView3 to a double in the range [0, 1000). It is appended as "?v=" to
     * single-picture URLs, so those URLs stay the same for this fragment instance and differ for a
     * new one.
     */
    public double randomSeed;
    /**
     * Survives across loads. Only a "推荐" first-page response that has a "personlist" key replaces
     * it. If that key is missing, the next first page reuses the previous list.
     */
    public List<PersonList> personList;
    public MySwipeRefreshLayout swipeRefreshLayout;
    /**
     * Posted to the swipe layout instead of being run directly, and it checks loading again when
     * it runs. If the first-page response has already cleared loading by then, the spinner is not
     * switched on after the fact.
     */
    public final Runnable showRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Runs on the main thread for each RefreshEvent2. When the event asks for a refresh, it
     * re-reads the cached user id, because that id may differ from the one read in initView3, and
     * then reloads page 0 with the current orderBy. If a first-page load is already running,
     * loadQaList returns early, so the event is dropped. Unlike the swipe listener, this handler
     * does not call recyclerView.reset().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(RefreshEvent2 mRefreshEvent) {
        if (mRefreshEvent.isRefresh()) {
            userId = AppCacheStore.getUserId();
            pageNum = 0;
            loadQaList(userId, pageNum, orderBy);
        }
    }


    /**
     * Starts the first load with the values initView3 set. pageNum is still 0 here, so this is a
     * first-page request that sets loading and shows the spinner.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadQaList(userId, pageNum, orderBy);
    }

    /**
     * Maps the tag to an endpoint code and, for three tags, to a fixed sort. For example, "新发布"
     * gives "qar-07" with orderby "4" whatever orderBy is passed in, while "关注" gives "qar-05"
     * with the caller's orderBy, and any other tag gives "qar-31". userId and pageNum are final
     * because the anonymous callbacks capture them.
     */
    public void loadQaList(final String userId, final int pageNum, String orderBy) {
        String mqar;
        if ("关注".equals(tagName)) {
            //关注
            mqar = "qar-05";
        } else if ("推荐".equals(tagName)) {
            orderBy = "1";
            mqar = "qar-07";
        } else if ("新发布".equals(tagName)) {
            orderBy = "4";
            mqar = "qar-07";
        } else if ("悬赏".equals(tagName)) {
            mqar = "qar-10";
            orderBy = "0";
        } else {
            mqar = "qar-31";
        }
        // Checked after the tag mapping but before any UI change, so an early return touches
        // nothing. Only a running first-page load can make it true.
        if (loading) {
            return;
        }
        // A first page marks loading and shows the swipe spinner through the posted runnable. A
        // later page clears loading and hides the spinner, because a load-more shows its own
        // footer progress instead.
        if (pageNum == 0) {
            loading = true;
            swipeRefreshLayout.post(showRefreshRunnable);
        } else {
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
        }
        // The callbacks below end a load-more by calling loadMoreComplete() on the list view. On an empty page
        // they call setNoMore(true).
        recyclerView.prepareLoading();
        // If userId is null, the "userid" key is left out, since org.json's put with a null value
        // removes the mapping instead of storing it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("pagenum", pageNum);
            jsonObject.put("orderby", orderBy);
            jsonObject.put("tagpk", tagPk);
            jsonObject.put("tagname", tagName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Response handling follows. A first page replaces the rows and a later page appends them,
        // while an empty page or an error sets the state view.
        ServerApi.post(mqar, getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    // The loading state is ended before the body is parsed. A JSONException
                    // further down therefore still leaves the spinner or load-more footer
                    // finished, and only the list stays unchanged.
                    if (pageNum == 0) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    // A null or empty body ends loading but changes neither the rows nor the state
                    // view.
                    if (!StringUtils.isEmptyOrNull(resultString)) {
                        JSONObject jsonObject = new JSONObject(resultString);
                        String status = jsonObject.getString("status");
                        // Only status "0" counts as success. Any other status shows the server's
                        // "msg", or "接口异常" when there is none, and then the error view with a
                        // retry action.
                        if ("0".equals(status)) {
                            stateView.setViewState(0);
                            // The "悬赏" tag reads the array "awardlist" and every other tag reads
                            // "qalist". If the expected array is missing, getJSONArray throws, the
                            // exception is caught and printed below, and the rows stay as they
                            // were.
                            if ("悬赏".equals(tagName)) {
                                qaList = JsonUtils.parseArray(jsonObject.getJSONArray("awardlist").toString(), QalistInfo.class);
                            } else {
                                qaList = JsonUtils.parseArray(jsonObject.getJSONArray("qalist").toString(), QalistInfo.class);
                                // Only a "推荐" first page reads "personlist". When the key is
                                // absent, the personList kept from an earlier load is used below.
                                if ("推荐".equals(tagName) && pageNum == 0) {
                                    if (jsonObject.has("personlist")) {
                                        personList = JsonUtils.parseArray(jsonObject.getJSONArray("personlist").toString(), PersonList.class);
                                    }
                                }
                            }
                            if (qaList != null && qaList.size() > 0) {
                                if (pageNum == 0) {
                                    if (personList != null && personList.size() > 0) {
                                        if ("推荐".equals(tagName)) {
                                            // Adds a synthetic row that carries only the person
                                            // list. onBindViewHolder sees its non-empty personlist
                                            // and draws the person strip instead of a question.
                                            // The insert index is min(7, size): with 12 questions
                                            // the strip becomes the 8th row at index 7, and with 3
                                            // questions it goes to index 3, after the last one. It
                                            // happens only on a first page, so each refresh adds
                                            // at most one strip.
                                            QalistInfo oneInfo = new QalistInfo();
                                            oneInfo.setPersonlist(personList);
                                            qaList.add(Math.min(7, qaList.size()), oneInfo);
                                        } else {
                                            // For tags other than "推荐", the kept list is emptied
                                            // instead of being inserted.
                                            personList.clear();
                                        }
                                    }
                                    adapter.setItems(qaList);
                                } else {
                                    adapter.addItems(qaList);
                                }
                            } else {
                                // An empty first page puts the state view into state 2. An empty
                                // later page keeps the existing rows and marks the list as having
                                // no more pages.
                                if (pageNum == 0) {
                                    stateView.setViewState(2);
                                } else {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            ToastUtils.show(jsonObject.has("msg") ? jsonObject.getString("msg") : "接口异常");
                            // The retry action sets state 3 and then reloads the current value of
                            // the field pageNum, not the captured parameter. It passes an empty
                            // orderBy, which the tag mapping overwrites for "推荐", "新发布" and "悬赏",
                            // so only the other tags send an empty sort.
                            ViewUtils.showErrorView(stateView, v -> {
                                stateView.setViewState(3);
                                loadQaList(userId, HomeRecommondFragment.this.pageNum, "");
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // Ends loading the same way the success path does. Then it shows the error view
                // with the same retry action, using the field pageNum, which onLoadMore has
                // already incremented for a failed later page.
                if (pageNum == 0) {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    recyclerView.loadMoreComplete();
                }
                ViewUtils.showErrorView(stateView, v -> {
                    stateView.setViewState(3);
                    loadQaList(userId, HomeRecommondFragment.this.pageNum, "");
                });
            }
        });
    }


    /**
     * Every row uses the single layout item_community_recommend. Holders are recycled, so each
     * bind must set every visibility, text and listener in every branch. Any view a branch leaves
     * untouched keeps whatever the row previously bound into that holder set.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        public List<QalistInfo> items = new ArrayList<>();

        /**
         * Caches the view lookups once per inflated row, so binding does not call findViewById
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            // 顶部空白区域
            public TextView topView;
            // 悬赏、提问、回答区域
            public RelativeLayout centerLayout;
            //问题标题
            public TextView detailTitle;
            //精华标识
            public ImageView detailJingIcon;
            //回答数量
            public TextView answerCountText;
            //关注按钮
            public TextView attentionText;
            //是否采纳回答
            public ImageView solvedImage;
            //倒计时区域
            public LinearLayout countdownLayout;
            //积分
            public TextView pointsText;
            //倒计时
            public CountdownView countdownView;
            //关注人、关注主题区域、分割线
            public LinearLayout followLayout;
            //人物头像
            public ImageView headImage;
            //名称
            public TextView userNameText;
            //加V标识
            public ImageView vipIcon;
            //认证标识
            public ImageView certifiedIcon;
            //关注内容
            public TextView contentText;
            //时间
            public TextView timeText;
            //人+内容的分割线
            public View personArea;

            //人物列表区域
            public LinearLayout dakaLayout;
            //打赏奖励
            public ImageView rewardIcon;
            //打赏内容
            public TextView rewardText;
            //单张配图区域
            public LinearLayout oneImageLayout;
            //多张配图区域
            public MyGridView imageGrid;
            //单张配图
            public ImageView oneImage;
            //标记（热销、新品）
            public ImageView newMark;
            public ImageView hotMark;
            //标记（听售）
            public ImageView listenMark;


            // 产品区域
            public RelativeLayout productLayout;
            public ImageView productImage;
            public TextView productTitle;
            public TextView productContent;
            public RelativeLayout inviteLayout;
            public RelativeLayout rewardLayout;
            //人物区域
            public LinearLayout dakaContainer;
            public ImageView rewardMark;
            //答案content下方分割线
            public LinearLayout bottomLayout;

            /**
             * Every id must exist in item_community_recommend. A missing one leaves its field
             * null, and the first bind that touches it fails.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                //item最顶部空白区域
                topView = itemView.findViewById(R.id.top_view);
                //问题类型、倒计时、产品内容等父区域
                centerLayout = itemView.findViewById(R.id.detail_center);
                //问题标题
                detailTitle = itemView.findViewById(R.id.detail_title);
                detailJingIcon = itemView.findViewById(R.id.detail_jing);
                //回答数量
                answerCountText = itemView.findViewById(R.id.detail_answer);
                //关注按钮
                attentionText = itemView.findViewById(R.id.detail_attention);
                //是否采纳回答
                solvedImage = itemView.findViewById(R.id.issolvedimg);
                //倒计时区域
                countdownLayout = itemView.findViewById(R.id.item_daojishi_layout);
                //积分
                pointsText = itemView.findViewById(R.id.item_jifen);
                //倒计时
                countdownView = itemView.findViewById(R.id.rtv);
                //关注人、关注主题区域、分割线
                followLayout = itemView.findViewById(R.id.guanzhu_layout);
                //人物头像
                headImage = itemView.findViewById(R.id.img_head_user);
                //名称
                userNameText = itemView.findViewById(R.id.user_name);
                //加V标识
                vipIcon = itemView.findViewById(R.id.img_vip);
                //认证标识
                certifiedIcon = itemView.findViewById(R.id.is_renzheng);
                //关注内容
                contentText = itemView.findViewById(R.id.content_txt);
                //时间
                timeText = itemView.findViewById(R.id.time);
                //人+内容的分割线
                personArea = itemView.findViewById(R.id.line_item_choiceness);

                //人物列表区域
                dakaLayout = itemView.findViewById(R.id.daka_layout);
                //单张配图区域
                oneImageLayout = itemView.findViewById(R.id.oneimglayout);
                //单张配图
                oneImage = itemView.findViewById(R.id.item_oneImg);
                //多张配图区域
                imageGrid = itemView.findViewById(R.id.gridview);
                //标记（热销、新品）
                hotMark = itemView.findViewById(R.id.mark_rexiao);
                newMark = itemView.findViewById(R.id.mark_xinpin);
                //标记（听售）
                listenMark = itemView.findViewById(R.id.mark_tingshou);
                //底部区域
                bottomLayout = itemView.findViewById(R.id.bottomLayout);




                // 产品区域
                productLayout = itemView.findViewById(R.id.product_layout);
                productImage = itemView.findViewById(R.id.item_productImg);
                productTitle = itemView.findViewById(R.id.item_product_title);
                productContent = itemView.findViewById(R.id.item_product_content);
                rewardLayout = itemView.findViewById(R.id.is_shang_layout);
                //打赏内容
                rewardText = itemView.findViewById(R.id.shang_tv);
                //打赏奖励
                rewardIcon = itemView.findViewById(R.id.content_shang_icon);
                inviteLayout = itemView.findViewById(R.id.yq_layout);
                //打赏标记
                rewardMark = itemView.findViewById(R.id.mshang_img);
                //人物列表
                dakaContainer = itemView.findViewById(R.id.community_daka_layout);
            }
        }

        /**
         * Stores the given list itself, without copying it, so the fragment's qaList and the
         * adapter share one object until qaList is reassigned by the next response.
         */
        public void setItems(List<QalistInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Appends into the list stored by setItems. It calls notifyDataSetChanged rather than a
         * range insert, so the previous last row is rebound and its bottom divider, hidden while
         * it was last, becomes visible again.
         */
        public void addItems(List<QalistInfo> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the RecyclerView can lay out before the first response
            // arrives.
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the parent but without attaching, so the RecyclerView can apply the
            // parent's layout params and attach the view itself.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_recommend, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            // The top spacer appears only on position 0, and the bottom divider is hidden only on
            // the last position.
            QalistInfo info = items.get(position);
            if (position == 0) {
                holder.topView.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setVisibility(View.GONE);
            }
            if (position == items.size() - 1) {
                holder.bottomLayout.setVisibility(View.GONE);
            } else {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
            // Sets the default row click, which opens the question detail with an empty apk.
            // Further down, follow-feed answer rows replace this click, and person-strip rows
            // remove it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    Intent intent1 = new Intent(getActivity(), CommunityDetailActivity.class);
                    intent1.putExtra("qpk", info.getQpk());
                    intent1.putExtra("apk", "");
                    getActivity().startActivity(intent1);
                }
            });
            // Only the "关注" tag shows the follow header with the avatar, name, badges, memo and
            // time. All other tags hide it.
            if ("关注".equals(tagName)) {
                holder.followLayout.setVisibility(View.VISIBLE);
                //头像
                String useerhead = info.getGuserheadpic();
                //认证标识
                String isauth = info.getIsauthentication();
                //加V标识
                String uservip = info.getGuserlevelpic();
                //头像
                ImageLoader.loadAvatar(useerhead, R.drawable.user_card_head, DensityUtil.dip2px(getActivity(), 26f), DensityUtil.dip2px(getActivity(), 26f), holder.headImage);
                // measure(0, 0) measures with unspecified size, giving the badge's natural width
                // before the image loads. vipW stays 0 when the badge is hidden, so the name gets
                // that room back.
                int vipW = 0;
                if (!StringUtils.isWhitespace(uservip)) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.measure(0, 0);
                    vipW = holder.vipIcon.getMeasuredWidth();
                    //加V标识
                    ImageLoader.load(uservip, holder.vipIcon);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
                //认证标识
                if (!StringUtils.isWhitespace(isauth)) {
                    if (isauth.equals("Y")) {
                        holder.certifiedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.certifiedIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.certifiedIcon.setVisibility(View.VISIBLE);
                }
                //关注内容
                holder.contentText.setText(info.getMemo());
                //名称
                String name = info.getGusername();
                // Name width is the screen width minus the badge, a fixed 115dp and the memo's
                // natural width. For example, on a 1080px screen at density 3 with a 60px badge
                // and a 200px memo, this gives 1080 − 60 − 345 − 200 = 475px.
                int maxNameWidth = DensityUtil.getScreenWidth(getActivity()) - vipW - DensityUtil.dip2px(getActivity(), 115f);
                holder.contentText.measure(0, 0);
                maxNameWidth = maxNameWidth - holder.contentText.getMeasuredWidth();
                if (!StringUtils.isWhitespace(name)) {
                    holder.userNameText.setText(name);
                    holder.userNameText.setMaxWidth(maxNameWidth);
                }
                //时间
                String time = info.getCreatetime();
                if (!StringUtils.isEmptyOrNull(time)) {
                    holder.timeText.setText(StringUtils.formatTimestamp(time));
                }
                //名称点击
                holder.userNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                        intent1.putExtra("userid", info.getGuserid());
                        getActivity().startActivity(intent1);
                    }
                });
                //头像点击
                holder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                        intent1.putExtra("userid", info.getGuserid());
                        getActivity().startActivity(intent1);
                    }
                });
                //如果是关注主题点赞
                if ("zan".equals(info.getType()) || "answer".equals(info.getType())) {
                    holder.centerLayout.setVisibility(View.GONE);
                    holder.countdownLayout.setVisibility(View.GONE);
                    holder.detailJingIcon.setVisibility(View.GONE);
                    List<AListInfo> alistInfoList = info.getAlist();
                    if (alistInfoList != null && alistInfoList.size() > 0) {
                        AListInfo aListInfo = alistInfoList.get(0);
                        //AIscaina  回答采纳   Y 显示采纳icon   N	隐藏
                        if (!StringUtils.isEmptyOrNull(aListInfo.getAiscaina())) {
                            if ("Y".equalsIgnoreCase(aListInfo.getAiscaina())) {
                                holder.rewardMark.setVisibility(View.VISIBLE);
                                holder.rewardMark.setImageResource(R.mipmap.community_list_caina_icon);
                            } else {
                                if (!StringUtils.isEmptyOrNull(aListInfo.getAisshang()) && "Y".equalsIgnoreCase(aListInfo.getAisshang())) {
                                    holder.rewardMark.setImageResource(R.mipmap.community_list_shang_new);
                                    holder.rewardMark.setVisibility(View.VISIBLE);
                                } else {
                                    holder.rewardMark.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (!StringUtils.isEmptyOrNull(aListInfo.getAisshang())) {
                                if ("Y".equalsIgnoreCase(aListInfo.getAiscaina())) {
                                    holder.rewardMark.setVisibility(View.VISIBLE);
                                    holder.rewardMark.setImageResource(R.mipmap.community_list_shang_new);
                                } else {
                                    holder.rewardMark.setVisibility(View.GONE);
                                }
                            } else {
                                holder.rewardMark.setVisibility(View.GONE);
                            }
                        }
                        // Replaces the default click set above. Tapping opens AnswerDetailActivity
                        // for the first answer, passing both the question key and the answer key.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                //问题详情
                                Intent intent1 = new Intent(getActivity(), AnswerDetailActivity.class);
                                intent1.putExtra("qpk", info.getQpk());
                                intent1.putExtra("apk", aListInfo.getApk());
                                getActivity().startActivity(intent1);
                            }
                        });
                    }
                } else if ("question".equals(info.getType())
                        || "attention".equals(info.getType())) {
                    // Question and attention rows restore the center block, which a recycled
                    // answer row may have hidden, and drop the answer mark.
                    holder.centerLayout.setVisibility(View.VISIBLE);
                    holder.rewardMark.setVisibility(View.GONE);
                }
            } else {
                holder.followLayout.setVisibility(View.GONE);
            }
            // The invite block is hidden on every bind.
            holder.inviteLayout.setVisibility(View.GONE);

            // The title's left margin depends on what precedes it. It is 2dp after the essence
            // logo, 10dp when usershang is set and not "N", and 12dp otherwise. The right margin
            // is always 12dp.
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //问题标题
            String qpiclist = info.getQpic();
            if (!StringUtils.isEmptyOrNull(qpiclist)) {
                //Qpic	精华问题的图片logo
                holder.detailJingIcon.setVisibility(View.VISIBLE);
                //精华问题的图片logo
                ImageLoader.load(qpiclist, holder.detailJingIcon);
                pp.setMargins(DensityUtil.dip2px(getActivity(), 2f), 0, DensityUtil.dip2px(getActivity(), 12f), 0);
            } else {
                holder.detailJingIcon.setVisibility(View.GONE);
                if (!StringUtils.isEmptyOrNull(info.getUsershang())) {
                    if (!"N".equalsIgnoreCase(info.getUsershang())) {
                        pp.setMargins(DensityUtil.dip2px(getActivity(), 10f), 0, DensityUtil.dip2px(getActivity(), 12f), 0);
                    } else {
                        pp.setMargins(DensityUtil.dip2px(getActivity(), 12f), 0, DensityUtil.dip2px(getActivity(), 12f), 0);
                    }
                } else {
                    pp.setMargins(DensityUtil.dip2px(getActivity(), 12f), 0, DensityUtil.dip2px(getActivity(), 12f), 0);
                }
            }
            holder.detailTitle.setLayoutParams(pp);

            // Bounty rows build the title from an icon span followed by "赏", the points, a space
            // and the title. For qpoint "50" the text is "赏50 …", and the red 16dp spans cover
            // indices 0 to 2, which is "赏50", because the end is length + 1 = 3. The countdown is
            // hidden for these rows.
            if (!StringUtils.isEmptyOrNull(info.getUsershang()) && "Y".equalsIgnoreCase(info.getUsershang())) {
                holder.countdownLayout.setVisibility(View.GONE);
                IconSpan span = new IconSpan(getActivity(), R.mipmap.home_qa_ic_marginon);
                SpannableString ss = new SpannableString("icon");
                // The four-character placeholder "icon" is fully covered by the IconSpan, so only
                // the image shows. The titled text is then appended after it.
                ss.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.detailTitle.setText(ss);
                String strTmpTitle = "赏" + info.getQpoint() + " " + info.getQtitle();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strTmpTitle);
                //前景色
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        info.getQpoint().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dip2px(getActivity(), 16f));
                spannableStringBuilder.setSpan(absoluteSizeSpan, 0, info.getQpoint().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.detailTitle.append(spannableStringBuilder);
                holder.detailTitle.setMaxLines(2);
            } else {
                //设置title
                if (!StringUtils.isEmptyOrNull(info.getQtitle())) {
                    holder.detailTitle.setText(info.getQtitle());
                }
                // A countdown shows only when qpoint is non-empty and not "0", and qlefttime
                // parses to a positive long. qlefttime must be a decimal integer string, because
                // Long.parseLong throws NumberFormatException otherwise and this method does not
                // catch it.
                String point = info.getQpoint();
                //设置倒计时区域
                if (!"0".equals(point) && !StringUtils.isEmptyOrNull(point)) {
                    String lefttime = info.getQlefttime();
                    if (!StringUtils.isEmptyOrNull(lefttime)) {
                        long lefttime1 = Long.parseLong(lefttime);
                        if (!StringUtils.isEmptyOrNull(lefttime) && lefttime1 > 0) {
                            holder.countdownLayout.setVisibility(View.VISIBLE);
                            holder.pointsText.setText("悬赏" + point + "金币");
                            holder.countdownView.start(lefttime1);
                        } else {
                            holder.countdownLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.countdownLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.countdownLayout.setVisibility(View.GONE);
                }
            }
            // Follow-feed answer rows replace whatever title was set above with the first answer's
            // content.
            if ("关注".equals(tagName)
                    && ("zan".equals(info.getType())
                    || "answer".equals(info.getType()))) {
                List<AListInfo> alistInfoList = info.getAlist();
                if (alistInfoList != null && alistInfoList.size() > 0) {
                    AListInfo mAListInfo = alistInfoList.get(0);
                    holder.detailTitle.setText(mAListInfo.getAcontent());
                }
            }
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //IsSolved=Y显示solved标签
            if (!StringUtils.isEmptyOrNull(info.getIssolved())) {
                if ("Y".equalsIgnoreCase(info.getIssolved())) {
                    holder.solvedImage.setVisibility(View.VISIBLE);
                } else {
                    holder.solvedImage.setVisibility(View.GONE);
                }
            } else {
                holder.solvedImage.setVisibility(View.GONE);
            }

            //设置回答数量
            String count;
            // The "关注" feed reads answernum and the other tags read qanswernum. A blank value
            // hides the label, "0" shows "暂无回答", and any other count n shows "n回答  ·  ".
            if ("关注".equals(tagName)) {
                count = info.getAnswernum();
            } else {
                count = info.getQanswernum();
            }
            if (!StringUtils.isWhitespace(count)) {
                holder.answerCountText.setVisibility(View.VISIBLE);
                holder.answerCountText.setText(StringUtils.isEmptyOrNull(count) || "0".equals(count) ? "暂无回答  ·  " : count + "回答  ·  ");
            } else {
                holder.answerCountText.setVisibility(View.GONE);
            }
            //  关注用户 qisAttention =Y 设置为已关注
            String qisattention = info.getQisattention();
            // A blank qisattention hides the button. "N" shows "关注问题" and any other value shows
            // "已关注".
            if (!StringUtils.isWhitespace(qisattention)) {
                holder.attentionText.setVisibility(View.VISIBLE);
                holder.attentionText.setText(StringUtils.isEmptyOrNull(qisattention) || "N".equals(qisattention) ? "关注问题" : "已关注");
            } else {
                holder.attentionText.setVisibility(View.GONE);
            }
            // The click reads qisattention as captured at bind time. "Y" sends "N" to unfollow,
            // and any other value sends "Y" to follow.
            holder.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    //Y 关注；N 取消关注
                    String str = "Y";
                    if ("Y".equals(qisattention)) {
                        str = "N";
                    }
                    String qpk = info.getQpk();
                    String data = AttentionParamsBuilder.build(userId, str, qpk);
                    final String finalStr = str;
                    ServerApi.post("qa-05", getActivity(), data, new ResponseCallback() {
                        @Override
                        public void onSuccess(String resultString) {
                            if (!StringUtils.isWhitespace(resultString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultString);
                                    String status = jsonObject.getString("status");
                                    if (status.equals("0")) {
                                        if (finalStr.equals("Y")) {
                                            info.setQisattention("Y");
                                            holder.attentionText.setText("已关注");
                                            ToastUtils.show("关注成功");
                                        } else {
                                            info.setQisattention("N");
                                            holder.attentionText.setText("关注问题");
                                            ToastUtils.show("已取消关注");
                                        }
                                        // Updates the model and label first, then rebinds every
                                        // row. The rebind gives this row a listener that captures
                                        // the new qisattention, so the next tap toggles back.
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtils.show(jsonObject.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            ToastUtils.show("请检查网络");
                        }
                    });


                }
            });
            // hasPic records whether pictures were laid out, and it feeds the solved badge's top
            // margin below. hasProduct is assigned in both product branches.
            boolean hasPic = false;
            boolean hasProduct;
            //问题配图
            List<String> qpiclistx = info.getQpiclist();
            if (qpiclistx != null && qpiclistx.size() != 0) {
                //1张
                if (qpiclistx.size() == 1) {
                    hasPic = true;
                    holder.oneImageLayout.setVisibility(View.VISIBLE);
                    // Sizes a single picture at a 68:31 ratio across the screen minus 25dp. For
                    // example, on a 1080px screen at density 3, picW = 1080 − 75 = 1005 and picH =
                    // 1005 × 31 / 68 = 458 with integer division.
                    int picW = DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 25f);
                    int picH = picW * 31 / 68;
                    LinearLayout.LayoutParams llpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, picH);
                    holder.oneImage.setLayoutParams(llpp);
                    holder.imageGrid.setVisibility(View.GONE);
                    ImageLoader.loadSized(qpiclistx.get(0) + "?v=" + randomSeed, R.drawable.newbanner_default, picW, picH, holder.oneImage);
                    holder.oneImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            Intent intent1 = new Intent(getActivity(), CommunityDetailActivity.class);
                            intent1.putExtra("qpk", info.getQpk());
                            intent1.putExtra("apk", "");
                            getActivity().startActivity(intent1);
                        }
                    });
                } else {
                    hasPic = true;
                    holder.oneImageLayout.setVisibility(View.GONE);
                    holder.imageGrid.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams pp2;
                    //多张图片（四张图片显示两列，非四张图片显示三列）
                    if (qpiclistx.size() == 4) {
                        holder.imageGrid.setNumColumns(2);
                        pp2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 168f),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        holder.imageGrid.setNumColumns(3);
                        pp2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 256f),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    pp2.setMargins(DensityUtil.dip2px(getActivity(), 15f),
                            DensityUtil.dip2px(getActivity(), 10f), 0, DensityUtil.dip2px(getActivity(), 10f));
                    holder.imageGrid.setLayoutParams(pp2);
                    // A new grid adapter is built on each bind from this row's picture list, so a
                    // recycled grid never shows another row's images.
                    ImageGridAdapter adapter1 = new ImageGridAdapter(getActivity(), qpiclistx);
                    holder.imageGrid.setAdapter(adapter1);

                    holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent1 = new Intent(getActivity(), CommunityDetailActivity.class);
                            intent1.putExtra("qpk", info.getQpk());
                            intent1.putExtra("apk", "");
                            getActivity().startActivity(intent1);
                        }
                    });
                }
            } else {
                hasPic = false;
                holder.oneImageLayout.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.GONE);
            }


            //单独设置产品
            List<Qprod> qprodlist = info.getQprodlist();
            // Only the first product in qprodlist is drawn. A null first entry leaves the product
            // block visible with whatever the holder last showed.
            if (qprodlist != null && qprodlist.size() != 0) {
                hasProduct = true;
                holder.productLayout.setVisibility(View.VISIBLE);
                Qprod qprod = qprodlist.get(0);
                if (qprod != null) {
                    ImageLoader.loadRounded(qprod.getProdpic(), R.color.bg1_color, DensityUtil.dip2px(getActivity(), 3f), 200, 160, holder.productImage);
                    //产品标记
                    int length = 0;
                    boolean reshou = false, newpin = false;
                    // The "listen" mark takes precedence and hides the hot and new marks.
                    // Otherwise the hot and new marks show independently. length keeps one
                    // measured mark width for the title width below.
                    if (!StringUtils.isEmptyOrNull(qprod.getIstingshou()) && "Y".equalsIgnoreCase(qprod.getIstingshou())) {
                        //听售
                        holder.listenMark.setVisibility(View.VISIBLE);
                        holder.newMark.setVisibility(View.GONE);
                        holder.hotMark.setVisibility(View.GONE);
                        holder.listenMark.measure(0, 0);
                        length = holder.listenMark.getMeasuredWidth();
                    } else {
                        holder.listenMark.setVisibility(View.GONE);
                        if ("Y".equals(qprod.getProdishot()) && "Y".equals(qprod.getProdisnew())) {
                            reshou = true;
                            newpin = true;
                            //热销、新品同时显示
                            holder.newMark.setVisibility(View.VISIBLE);
                            holder.hotMark.setVisibility(View.VISIBLE);
                            holder.hotMark.measure(0, 0);
                            length = holder.hotMark.getMeasuredWidth();
                        } else if ("Y".equals(qprod.getProdishot())) {
                            reshou = true;
                            holder.hotMark.setVisibility(View.VISIBLE);
                            holder.newMark.setVisibility(View.GONE);
                            holder.hotMark.measure(0, 0);
                            length = holder.hotMark.getMeasuredWidth();
                        } else if ("Y".equals(qprod.getProdisnew())) {
                            newpin = true;
                            holder.hotMark.setVisibility(View.GONE);
                            holder.newMark.setVisibility(View.VISIBLE);
                            holder.newMark.measure(0, 0);
                            length = holder.newMark.getMeasuredWidth();
                        } else {
                            holder.hotMark.setVisibility(View.GONE);
                            holder.newMark.setVisibility(View.GONE);
                        }
                    }
                    // title
                    if (!StringUtils.isEmptyOrNull(qprod.getProdtitle())) {
                        holder.productTitle.setVisibility(View.VISIBLE);
                        String title = qprod.getProdtitle();
                        // When both hot and new marks show, length counts two mark widths. For
                        // example, with 1080px, one 90px mark doubled to 180px and a 120dp offset
                        // of 360px at density 3, the title gets 1080 − 180 − 360 = 540px.
                        if (reshou && newpin) {
                            length = 2 * length;
                        }
                        int titleWidth = DensityUtil.getScreenWidth(getActivity()) - length - DensityUtil.dip2px(getActivity(), 120f);
                        holder.productTitle.setMaxWidth(titleWidth);
                        holder.productTitle.setText(title);
                    } else {
                        holder.productTitle.setVisibility(View.GONE);
                    }
                    //产品简介
                    if (!StringUtils.isEmptyOrNull(qprod.getProdsubtitle())) {
                        holder.productContent.setVisibility(View.VISIBLE);
                        holder.productContent.setText(qprod.getProdsubtitle());
                    } else {
                        holder.productContent.setVisibility(View.GONE);
                    }
                }
            } else {
                hasProduct = false;
                holder.productLayout.setVisibility(View.GONE);
            }
            // On the "关注" and "悬赏" tags the product replaces the pictures. hasPic keeps the value
            // set above, so the badge margin still follows it.
            if (("关注".equals(tagName) || "悬赏".equals(tagName)) && hasProduct) {
                holder.oneImageLayout.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.GONE);
            }
            //打赏信息
            if (StringUtils.isEmptyOrNull(info.getApk())) {
                holder.rewardLayout.setVisibility(View.GONE);
            } else {
                holder.rewardLayout.setVisibility(View.VISIBLE);
                if (StringUtils.isEmptyOrNull(info.getAtype())) {
                    holder.rewardLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    holder.rewardIcon.setVisibility(View.GONE);
                    holder.rewardText.setPadding(0, 0, 0, 0);
                } else {
                    holder.rewardLayout.setBackgroundResource(R.drawable.bg_comm_background);
                    holder.rewardIcon.setVisibility(View.VISIBLE);
                    if ("1".equals(info.getAtype())) {
                        holder.rewardIcon.setImageResource(R.mipmap.community_list_shang_new);
                    } else {
                        holder.rewardIcon.setImageResource(R.mipmap.community_list_caina_icon);
                    }
                    holder.rewardText.setPadding(DensityUtil.dip2px(getActivity(), 10f), 0, 0, 0);
                }
                String aname = info.getAusername();
                String shang = aname + "：" + info.getAcontent();
                SpannableString spannableString = new SpannableString(shang);
                // index is the position of the colon appended after the name, which equals
                // aname.length(). The clickable span covers the name and the colon. For example,
                // "abc：text" gives index 3 and a span over 0 to 4, which is "abc：".
                int index = (aname + "：").lastIndexOf("：");
                View.OnClickListener clickableSpan = new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        // Tapping the name opens that user's profile only when aisopenuser is "Y".
                        // Otherwise the tap does nothing.
                        if (!StringUtils.isEmptyOrNull(info.getAisopenuser()) && "Y".equalsIgnoreCase(info.getAisopenuser())) {
                            Intent intent1 = new Intent();
                            intent1.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                            intent1.putExtra("userid", info.getAuserid());
                            getActivity().startActivity(intent1);
                        }
                    }
                };
                ClickableColorSpan clickableSpan2 = new ClickableColorSpan(clickableSpan);
                spannableString.setSpan(clickableSpan2, 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rewardText.setText(spannableString);
                // LinkMovementMethod routes touches to the ClickableColorSpan. Without it, the
                // name span would not receive taps.
                holder.rewardText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Tapping the preview text outside the name span opens the answer detail for this
            // row's question and answer. This listener is set on every bind, even when the block
            // is hidden.
            holder.rewardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    Intent intent1 = new Intent(getActivity(), AnswerDetailActivity.class);
                    intent1.putExtra("qpk", info.getQpk());
                    intent1.putExtra("apk", info.getApk());
                    getActivity().startActivity(intent1);
                }
            });
            // p2 places the solved badge against the right edge with a 14dp right margin. Its top
            // margin is chosen below.
            p2.rightMargin = DensityUtil.dip2px(getActivity(), 14f);

            final boolean[] isMorethanOneLine = {false};
            holder.detailTitle.post(new Runnable() {
                @Override
                public void run() {
                    //大于1行
                    if (holder.detailTitle.getLineCount() == 2) {
                        isMorethanOneLine[0] = true;
                    }
                }
            });
            p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Rows with pictures give the badge a 35dp top margin. Otherwise the title line flag
            // chooses between 25dp and 10dp.
            if (hasPic || isMorethanOneLine[0]) {
                p2.topMargin = DensityUtil.dip2px(getActivity(), 35f);
                holder.solvedImage.setLayoutParams(p2);
            } else {
                if (hasPic && !isMorethanOneLine[0]) {
                    p2.topMargin = DensityUtil.dip2px(getActivity(), 25f);
                    holder.solvedImage.setLayoutParams(p2);
                } else {
                    if (!hasPic && isMorethanOneLine[0]) {
                        p2.topMargin = DensityUtil.dip2px(getActivity(), 25f);
                        holder.solvedImage.setLayoutParams(p2);
                    } else {
                        if (!hasPic && !isMorethanOneLine[0]) {
                            p2.topMargin = DensityUtil.dip2px(getActivity(), 10f);
                            holder.solvedImage.setLayoutParams(p2);
                        }
                    }
                }
            }

            //人物信息
            List<PersonList> personList = info.getPersonlist();
            if (personList == null || personList.size() <= 0) {
                holder.personArea.setVisibility(View.VISIBLE);
                if ("关注".equals(tagName)) {
                    holder.followLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.followLayout.setVisibility(View.GONE);
                }
                holder.dakaLayout.setVisibility(View.GONE);
            } else {
                holder.personArea.setVisibility(View.GONE);
                holder.followLayout.setVisibility(View.GONE);
                holder.dakaLayout.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);

                // Clears the entries left by a previous bind of this recycled holder. Without it,
                // people would pile up on each rebind.
                holder.dakaContainer.removeAllViews();
                // Skips inflating entries when the activity reports itself destroyed, and hides
                // the strip instead.
                if (!ViewUtils.isDestroyed(getActivity())) {
                    holder.dakaLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < personList.size(); i++) {
                        final PersonList tmpPerList = personList.get(i);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.a_community_daka, null);
                        CircleImageView userHeader = view.findViewById(R.id.user_header);
                        TextView dakaName = view.findViewById(R.id.dakaname);
                        TextView dakaDescripe = view.findViewById(R.id.dakadescripe);
                        TextView right = view.findViewById(R.id.right);
                        right.setVisibility(View.GONE);
                        ImageLoader.loadWithPlaceholder(tmpPerList.getPersonpic(), R.drawable.user_card_head, userHeader);
                        dakaName.setText(tmpPerList.getPersonname());
                        dakaDescripe.setText(tmpPerList.getPersonmemo());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                Intent intent1 = new Intent();
                                intent1.setClass(getActivity(), NewOtherPersonCenterActivity.class);
                                intent1.putExtra("userid", tmpPerList.getPersonid());
                                getActivity().startActivity(intent1);
                            }
                        });
                        holder.dakaContainer.addView(view);
                    }
                    // Adds one last "查看全部" entry after the people. It shows the arrow and the
                    // "more" icon, and opens MoreDakaActivity.
                    View viewmore = LayoutInflater.from(getActivity()).inflate(R.layout.a_community_daka, null);
                    CircleImageView userHeader = viewmore.findViewById(R.id.user_header);
                    TextView dakaName = viewmore.findViewById(R.id.dakaname);
                    TextView dakaDescripe = viewmore.findViewById(R.id.dakadescripe);
                    TextView right = viewmore.findViewById(R.id.right);
                    right.setVisibility(View.VISIBLE);
                    userHeader.setImageResource(R.mipmap.community_daka_more_icon);
                    //name
                    dakaName.setText("查看全部");
                    dakaDescripe.setText("");
                    viewmore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            Intent intent1 = new Intent();
                            intent1.setClass(getActivity(), MoreDakaActivity.class);
                            getActivity().startActivity(intent1);
                        }
                    });
                    holder.dakaContainer.addView(viewmore);
                } else {
                    holder.dakaLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Returns a fragment with no arguments. The caller must still set the TAG_PK_KEY and
     * TAG_NAME_KEY strings in its arguments, because initView3 reads them without a null check.
     */
    public static HomeRecommondFragment newInstance() {
        return new HomeRecommondFragment();
    }

    /**
     * The layout must contain the ids state_grid_view, pullfresh and state_view that initView3
     * looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_community_recommond;
    }

    /**
     * Runs in order: it finds the views, registers for refresh events, reads the tag arguments and
     * user id, and then configures the list. The arguments must be present, or getArguments()
     * returns null and the reads fail.
     */
    @Override
    public void initView3(View view) {
        super.initView3(view);
        recyclerView = view.findViewById(R.id.state_grid_view);
        swipeRefreshLayout = view.findViewById(R.id.pullfresh);
        stateView = view.findViewById(R.id.state_view);
        // EventBus throws if a subscriber registers twice, so the check lets this method run again
        // on the same instance. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //获取tagname
        tagPk = getArguments().getString(TAG_PK_KEY);
        tagName = getArguments().getString(TAG_NAME_KEY);
        //获取userid
        userId = AppCacheStore.getUserId();
        // Default sort, used for tags whose mapping in loadQaList does not fix one.
        orderBy = "1";
        randomSeed = Math.random() * 1000;
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(manager);
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        recyclerView.setLoadingMoreProgressStyle(0);
        // The list's own pull refresh is turned off, so the outer swipe layout handles refresh
        // while XRecyclerView supplies only load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setRefreshing(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the list view's load-more state before reloading page 0. While loading is
                // still true, loadQaList ignores this refresh.
                recyclerView.reset();
                pageNum = 0;
                loadQaList(HomeRecommondFragment.this.userId, pageNum, orderBy);
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // A first-page load still running ends this load-more without moving the page.
                if (loading) {
                    recyclerView.loadMoreComplete();
                    return;
                }
                ++pageNum;
                loadQaList(userId, pageNum, orderBy);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Runs only when the scroll state changes. It enables the swipe layout only when
                // the first attached child's decorated top is exactly 0, so a pull while the list
                // is scrolled scrolls instead of refreshing.
                RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //layoutManager.getDecoratedTop 第一个完全展示出来的item的top值，负数表示已经被滑出去了一部分，0只有一种情况即第一个item完全展示出来了
                    if (layoutManager.getDecoratedTop(rv.getChildAt(0)) == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
        });
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * Unregisters from the EventBus registration made in initView3, so no refresh events reach a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
