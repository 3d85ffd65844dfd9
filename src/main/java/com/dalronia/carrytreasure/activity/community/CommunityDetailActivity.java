/*
 * Shows one community question with its answers in a paged list, and lets the user follow it,
 * invite others, share it, re-sort answers and post a new answer. onCreate reads the question keys
 * from a deep-link URI or the intent extras, and inflates the header views. If no user id is
 * present it sends the user to TransitionActivity and stops. Otherwise initView wires the list and
 * initData sends "qa-04", whose reply goes through showDetail into the header and adapter.
 * Scrolling down calls "qa-04-1" page by page, and EventBus events from other screens patch the
 * answer counters in place.
 */
package com.dalronia.carrytreasure.activity.community;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iwgang.countdownview.CountdownView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.adapter.community.CommunityDetailAdapter;
import com.dalronia.carrytreasure.bean.Community.Answer;
import com.dalronia.carrytreasure.bean.Community.FileInfo;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.Qa04Info;
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic;
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer;
import com.dalronia.carrytreasure.view.ExpandableTextView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MySwipeRefreshLayout;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityCacheHelper;
import unnamed.ActivityLauncher;
import unnamed.ApiConfig;
import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.IconSpan;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.NetworkUtils;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.TagIconSpan;
import unnamed.ToastUtils;
import unnamed.ViewUtils;

/**
 * 社区--问题详情
 */

public class CommunityDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CommunityDetailAdapter.ShareCallback {

	/**
	 * List with a header view added in initView; its load-more callback drives doQA041 paging.
	 */
	public XRecyclerView recyclerView;
	public MySwipeRefreshLayout refreshLayout;
	public RelativeLayout shareLayout;
	public ShareDialog shareDialog;
	public LinearLayoutManager layoutManager;
	public CommunityDetailAdapter adapter;
	/**
	 * Question key sent with every request; taken from the deep-link "qpk" when present, otherwise
	 * from the "qpk" intent extra.
	 */
	public String qpk;
	public String apk;
	/**
	 * Keys parsed from an ACTION_VIEW URI in onCreate; a non-empty uriQpk overrides the extras and
	 * is handed to ActivityCacheHelper.handleExit on every exit path.
	 */
	public String uriQpk;
	public String uriApk;
	public LinearLayout sortLayout;
	public ImageView emptyImageView;
	public SortPopup sortPopup;//排序弹出框
	/**
	 * Last page requested from "qa-04-1"; onLoadMore increments it before the call, and refresh
	 * and re-sort put it back to 0.
	 */
	public int currentPage = 0;
	/**
	 * Sort order string sent verbatim as "orderby"; the popup switches it between the hot and time
	 * variants.
	 */
	public String orderBy = "按热度倒序";
	/**
	 * Mirror of the answers loaded so far; onClick only opens the sort popup when it is non-empty.
	 */
	public ArrayList<Answer> answerList = new ArrayList<>();
	public TextView sortTextView, authorView, timeView, scoreView;
	public TextView answerTextView, titleView, flagTextView;
	public BridgeWebView webView;
	public ExpandableTextView contentView;
	public RelativeLayout attentionLayout, inviteLayout;
	public ImageView attentionImageView;
	public TextView attentionTextView, inviteTextView, inviteNumView;
	public TextView productTitleView, productContentView, fileTitleView, answerNumView;
	public RelativeLayout productLayout, fileLayout;
	public ImageView productImageView, fileImageView, oneImageView;
	public LinearLayout oneImageLayout, flagLayout;
	public MyGridView picGridView;
	/**
	 * "Y" when the user follows the question; seeded by showDetail and flipped by setAttention
	 * after a successful reply.
	 */
	public String attentionFlag;
	public String from;
	public String firstImageUrl;
	public int currentposition = 0;
	/**
	 * Position passed in by the caller as "lastposition" (default -1) and echoed back in
	 * LocalRefreshEvent posts so the caller can update that row.
	 */
	public int lastPosition;
	public int pos;
	/**
	 * When non-empty it is sent as "informid" and makes the adapter highlight its first answer.
	 */
	public String informId;
	public ImageView newMark, hotMark, favoriteMark;

	public String titleText, contentText;

	public RelativeLayout retryLayout;
	public RelativeLayout commentLayout, sortContainer;
	public RelativeLayout centerLayout;
	public View lineView;
	public LinearLayout countLayout;
	public LinearLayout countdownLayout;
	public CountdownView countdownView;

	public String flag;
	public String personId;
	public Context context;
	public View headerView;
	public ImageView backButton, essenceImageView;

	/**
	 * 问题详情
	 */
	public void doQA04(final String sortOrder) {
		// Builds the first-page request; a null informId is sent as an empty string so the key is
		// always present.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", getUserid());
			jsonObject.put("qpk", qpk);
			jsonObject.put("apk", apk);
			jsonObject.put("informid", informId == null ? "" : informId);
			jsonObject.put("orderby", sortOrder);
			// "flag" is sent as "1" only when a flag extra came in and no personid extra did.
			if (!StringUtils.isEmptyOrNull(flag) && StringUtils.isEmptyOrNull(personId)) {
				jsonObject.put("flag", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The spinner is turned off in both callbacks, so it stays visible only while the request
		// is in flight.
		refreshLayout.setRefreshing(true);
		ServerApi.postSignedCommand("qa-04", this, jsonObject.toString(), new ResponseCallback() {
			@Override
			public void onSuccess(String bodyresult) {
				// The header starts GONE in onCreate and becomes visible only after the first
				// reply arrives, whatever its content.
				headerView.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(false);
				if (!StringUtils.isEmptyOrNull(bodyresult)) {
					qaInfo = JsonParser.fromJson(bodyresult, Qa04Info.class);
					if (qaInfo != null) {
						// Status "0" fills the screen; any other status shows the server message
						// and closes the activity 500 ms later, so the toast appears before the
						// screen goes away.
						if ("0".equals(qaInfo.getStatus())) {
							showDetail(qaInfo);
						} else {
							ToastUtils.show(qaInfo.getMsg());
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 500L);
						}
					} else {
						// A body that does not parse into Qa04Info closes the screen at once,
						// after the same exit bookkeeping as the back button.
						ActivityCacheHelper.handleExit(CommunityDetailActivity.this, uriQpk);
						finish();
					}
				}
			}

			@Override
			public void onError(String bodyerror) {
				refreshLayout.setRefreshing(false);
				if (!StringUtils.isEmptyOrNull(bodyerror)) {
					try {
						JSONObject jsonObject = new JSONObject(bodyerror);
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
	 * 问题详情分页
	 */
	public void doQA041(final int pageNum, String sortOrder) {
		// Builds the same body as doQA04 plus "pagenum"; for example, the third scroll-to-bottom
		// sends pagenum 3.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", getUserid());
			jsonObject.put("qpk", qpk);
			jsonObject.put("apk", apk);
			jsonObject.put("informid", informId == null ? "" : informId);
			jsonObject.put("orderby", sortOrder);
			if (!StringUtils.isEmptyOrNull(flag) && StringUtils.isEmptyOrNull(personId)) {
				jsonObject.put("flag", "1");
			}
			jsonObject.put("pagenum", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServerApi.postSignedCommand("qa-04-1", this, jsonObject.toString(), new ResponseCallback() {
			@Override
			public void onSuccess(String bodyresult) {
				// Ends the load-more spinner before the body is checked, so the footer is released
				// even when the reply is empty.
				recyclerView.loadMoreComplete();
				if (!StringUtils.isEmptyOrNull(bodyresult)) {
					// Each page reply replaces qaInfo, so later reads of qaInfo (setTitleNum,
					// onAnswerResult) see the fields of the most recent page.
					qaInfo = JsonParser.fromJson(bodyresult, Qa04Info.class);
					if (qaInfo != null) {
						if ("0".equals(qaInfo.getStatus())) {
							ArrayList<Answer> list = qaInfo.getAlist();
							// A missing or empty answer list marks the end of paging, and no
							// further load-more callbacks are requested.
							if (list == null) {
								recyclerView.noMoreLoading();
							} else {
								if (list.size() == 0) {
									recyclerView.noMoreLoading();
									return;
								}
								// Page 0 (after a re-sort) replaces the adapter contents; later
								// pages are appended to it.
								if (pageNum == 0) {
									adapter.setAnswers(list);
								} else {
									adapter.appendAnswers(list);
								}
								// answerList is appended on every page, including page 0.
								answerList.addAll(list);
							}
						} else {
							ToastUtils.show(qaInfo.getMsg());
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 500L);
						}
					} else {
						// Unlike doQA04, an unparsable page reply closes the screen without
						// calling ActivityCacheHelper.handleExit.
						finish();
						return;
					}
				}
			}

			@Override
			public void onError(String bodyerror) {
				recyclerView.loadMoreComplete();
				if (!StringUtils.isEmptyOrNull(bodyerror)) {
					try {
						JSONObject jsonObject = new JSONObject(bodyerror);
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
	 * 关注/取消关注问题
	 */
	public final void setAttention(final String attention) {
		// Sends "Y" to follow or "N" to unfollow; onClick picks the value opposite to the current
		// attentionFlag.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", getUserid());
			jsonObject.put("qpk", qpk);
			jsonObject.put("isattention", attention);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		refreshLayout.setRefreshing(true);
		ServerApi.postSignedCommand("qa-05", this, jsonObject.toString(), new ResponseCallback() {
			@Override
			public void onSuccess(String bodyresult) {
				refreshLayout.setRefreshing(false);
				if (!StringUtils.isEmptyOrNull(bodyresult)) {
					try {
						JSONObject jsonObject = new JSONObject(bodyresult);
						// UI and flag change only when the reply carries status "0"; any other
						// status leaves the button as it was and shows nothing.
						if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {
							if ("Y".equals(attention)) {
								attentionFlag = "Y";
								attentionTextView.setText("已关注");
								attentionImageView.setImageResource(R.mipmap.community_yiguanzhu_btn_icon01);
								ToastUtils.show("关注成功");
								// Type "9" events tell the list screen at lastPosition to add or
								// subtract one follower.
								EventBus.getDefault().post(
										new LocalRefreshEvent("communitydetail", "9", lastPosition, "add"));
							} else {
								attentionFlag = "N";
								attentionTextView.setText("关注问题");
								attentionImageView.setImageResource(R.mipmap.community_guanzhu_btn_icon01);
								ToastUtils.show("已取消关注");
								EventBus.getDefault().post(new LocalRefreshEvent("communitydetail", "9", lastPosition, "reduce"));
							}
							// A type "13" event with position -1 is posted after both follow and
							// unfollow.
							EventBus.getDefault().post(new LocalRefreshEvent("communitydetail", "13", -1, ""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String bodyerror) {
				refreshLayout.setRefreshing(false);
				if (!StringUtils.isEmptyOrNull(bodyerror)) {
					try {
						JSONObject jsonObject = new JSONObject(bodyerror);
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
	 * 发布回答后的结果处理
	 */
	private void onAnswerResult(ActivityResult result) {
		// -1 is Activity.RESULT_OK; the publish screen must return the new Answer as a
		// Serializable extra named "result".
		if (-1 == result.getResultCode() && result.getData() != null) {
			Answer answer = (Answer) result.getData().getSerializableExtra("result");
			if (answer == null) {
				return;
			}

			// With no rows yet the whole question is reloaded, so header, counters and empty state
			// come back from the server instead of being patched locally.
			if (adapter.getItemCount() == 0) {
				doQA04(orderBy);
			} else {
				answerList.add(answer);
				adapter.addAnswer(answer);
				if (adapter.getItemCount() == 0) {
					emptyImageView.setVisibility(View.VISIBLE);
				} else {
					emptyImageView.setVisibility(View.GONE);
				}
				// Shows the old answer count plus one, e.g. a count of "4" becomes "5个回答"; a null
				// count shows "1个回答". Integer.parseInt requires the count to be numeric.
				answerNumView.setText(qaInfo.getQanswernum() == null ? 1 + "个回答" :
						Integer.parseInt(qaInfo.getQanswernum()) + 1 + "个回答");
				sortLayout.setVisibility(View.VISIBLE);
				recyclerView.postInvalidate();
				//定位到addheader下
				recyclerView.scrollToPosition(2);
			}
			// When the question was opened from an invitation, a type "10" event carrying
			// "finish*" plus the qpk is posted.
			if ("invite".equalsIgnoreCase(from)) {
				EventBus.getDefault().post(new LocalRefreshEvent("communitydetail", "10", lastPosition, "finish*" + qpk));
			}
			EventBus.getDefault().post(new LocalRefreshEvent("communitydetail", "13", -1, ""));
		}
	}

	public Qa04Info qaInfo;
	public String toNext;

	/**
	 * Runs on the main thread for every LocalRefreshEvent, but acts only on which
	 * "answertocommunity". The event position indexes adapter.getAnswers() directly. Type selects
	 * the counter: 1 share, 2 collect, 3 like, 4 comment, 5 reward, 6 accept.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleeventbus(LocalRefreshEvent event) {
		String which = event.getWhich();
		if (!StringUtils.isEmptyOrNull(which)) {
			if ("answertocommunity".equalsIgnoreCase(which)) {//回答数量
				String type = event.getType();
				int position = event.getPosition();
				String addorreduce = event.getAddorreduce();
				ArrayList<Answer> answers = adapter.getAnswers();
				if (!StringUtils.isEmptyOrNull(type)) {
					switch (type) {
						case "1":
							//分享
							String sharenum = answers.get(position).getSharenum();
							if (!StringUtils.isEmptyOrNull(sharenum)) {
								int shareint = Integer.parseInt(sharenum);
								if ("add".equalsIgnoreCase(addorreduce)) {
									shareint++;
									answers.get(position).setSharenum(shareint + "");
								} else if ("reduce".equalsIgnoreCase(addorreduce)) {
									shareint--;
									answers.get(position).setSharenum(shareint + "");
								}
							} else {
								if ("add".equalsIgnoreCase(addorreduce)) {
									answers.get(position).setSharenum(1 + "");
								}
							}
							break;
						case "2":
							//收藏
							String collectionnum = answers.get(position).getCollectionnum();
							if (!StringUtils.isEmptyOrNull(collectionnum)) {
								int collectionnumint = Integer.parseInt(collectionnum);
								if ("add".equalsIgnoreCase(addorreduce)) {
									collectionnumint++;
									answers.get(position).setCollectionnum(collectionnumint + "");
									answers.get(position).setAiscollection("Y");
								} else if ("reduce".equalsIgnoreCase(addorreduce)) {
									collectionnumint--;
									answers.get(position).setCollectionnum(collectionnumint + "");
									answers.get(position).setAiscollection("N");
								}
							} else {
								if ("add".equalsIgnoreCase(addorreduce)) {
									answers.get(position).setCollectionnum(1 + "");
									answers.get(position).setAiscollection("Y");
								}
							}
							break;
						case "3":
							//点赞
							String azannum = answers.get(position).getAzannum();
							if (!StringUtils.isEmptyOrNull(azannum)) {
								int azannumint = Integer.parseInt(azannum);
								if ("add".equalsIgnoreCase(addorreduce)) {
									azannumint++;
									answers.get(position).setAzannum(azannumint + "");
									answers.get(position).setAiszan("Y");
								} else if ("reduce".equalsIgnoreCase(addorreduce)) {
									azannumint--;
									answers.get(position).setAzannum(azannumint + "");
									answers.get(position).setAiszan("N");
								}
							} else {
								if ("add".equalsIgnoreCase(addorreduce)) {
									answers.get(position).setAzannum(1 + "");
									answers.get(position).setAiszan("Y");
								}
							}
							break;
						case "4":
							//评论
							String commentnum = answers.get(position).getCommentnum();
							if (!StringUtils.isEmptyOrNull(commentnum)) {
								int commentnumint = Integer.parseInt(commentnum);
								if ("add".equalsIgnoreCase(addorreduce)) {
									commentnumint++;
									answers.get(position).setCommentnum(commentnumint + "");
								} else if ("reduce".equalsIgnoreCase(addorreduce)) {
									commentnumint--;
									answers.get(position).setCommentnum(commentnumint + "");
								}
							} else {
								if ("add".equalsIgnoreCase(addorreduce)) {
									answers.get(position).setCommentnum(1 + "");
								}
							}
							break;
						case "5":
							//打赏
							String shangnum = answers.get(position).getShangnum();
							if (!StringUtils.isEmptyOrNull(shangnum)) {
								int shangnumint = Integer.parseInt(shangnum);
								if ("add".equalsIgnoreCase(addorreduce)) {
									shangnumint++;
									answers.get(position).setShangnum(shangnumint + "");
								} else if ("reduce".equalsIgnoreCase(addorreduce)) {
									shangnumint--;
									answers.get(position).setShangnum(shangnumint + "");
								}
							} else {
								if ("add".equalsIgnoreCase(addorreduce)) {
									answers.get(position).setShangnum(1 + "");
								}
							}
							break;
						case "6":
							//采纳
							if ("add".equalsIgnoreCase(addorreduce)) {
								answers.get(position).setAiscaina("Y");
							} else if ("reduce".equalsIgnoreCase(addorreduce)) {
								answers.get(position).setAiscaina("N");
							}
							break;
					}
					// One full rebind after any recognised type, since the adapter holds the same
					// Answer objects that were just changed.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Without a connection only the retry panel is shown; tapping it runs the same check again in
	 * onClick.
	 */
	public final void initData() {
		if (NetworkUtils.isConnected(this)) {
			retryLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			centerLayout.setVisibility(View.VISIBLE);
			doQA04(orderBy);
		} else {
			retryLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			centerLayout.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	@SuppressLint("SetJavaScriptEnabled")
	public final void initView() {
		// Both clients are set on the header's web view, which onCreate must have looked up before
		// this call.
		ViewUtils.setupWebView(this, webView);
		webView.setWebViewClient(new DetailWebViewClient(webView));
		webView.setWebChromeClient(new MyWebChromeClient());

		// The header fields used below (sortLayout, attentionLayout, inviteLayout, emptyImageView)
		// were assigned in onCreate, so initView must run after that inflation.
		backButton = findViewById(R.id.backbutton);
		shareLayout = this.findViewById(R.id.detail_share);
		backButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		emptyImageView.setOnClickListener(this);
		answerNumView = findViewById(R.id.detail_answernum);
		answerNumView.setOnClickListener(this);
		retryLayout = findViewById(R.id.retrylayout);
		retryLayout.setOnClickListener(this);
		commentLayout = findViewById(R.id.commentlayout);
		commentLayout.setOnClickListener(this);
		centerLayout = findViewById(R.id.centerlayout);
		refreshLayout = findViewById(R.id.refreshlayout);
		recyclerView = findViewById(R.id.xrecyclerview);
		// The share dialog gets this activity as its callback target; sharecall later reuses the
		// same dialog for single answers.
		shareDialog = new ShareDialog(this, -3, this);
		refreshLayout.setColorSchemeResources(R.color.systemcolor);
		refreshLayout.setProgressViewOffset(false, 0, (int) this.getResources().getDimension(R.dimen.offheight));
		refreshLayout.setOnRefreshListener(this);
		adapter = new CommunityDetailAdapter(this);
		// With an informid present the first answer is highlighted, until the user re-sorts.
		if (!StringUtils.isEmptyOrNull(informId)) {
			adapter.setHighlightFirst(true);
		} else {
			adapter.setHighlightFirst(false);
		}
		// Collapses the expanded text of a visible row when the adapter reports an action on it.
		adapter.setOnItemActionListener(new CommunityDetailAdapter.ItemActionListener() {
			@Override
			public void onItemAction(String action, int position) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
					int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
					int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
					// Maps the answer index to the list position, e.g. answer 3 sits at position
					// 5. Rows outside the visible range are skipped, because findViewByPosition
					// has no view for them.
					int index = position + 2;//包括头部多出两个view
					if (index >= firstVisibleItem && index <= lastVisibleItem) {
						View childView = linearLayoutManager.findViewByPosition(index);
						ExpandableTextView expandableTextView = childView.findViewById(R.id.item_content);
						//直接将即将折叠的position传入
						expandableTextView.setCloseBeforText(position);
					}
				}
			}
		});
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addHeaderView(headerView);
		recyclerView.setLoadingMoreProgressStyle(0);
		// The list's own pull-to-refresh is disabled; refreshing goes through the surrounding
		// MySwipeRefreshLayout and onRefresh.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setRefreshing(false);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onLoadMore() {
				// The page number is incremented before the request, so the first load-more asks
				// for page 1; page 0 came with qa-04.
				currentPage++;
				doQA041(currentPage, orderBy);
			}
		});

		// 仅在列表滑到顶部时允许下拉刷新
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
					// The swipe layout is enabled only when the first attached child's top edge is
					// at 0, so an upward swipe in mid-list scrolls instead of refreshing.
					int topRowVerticalPosition =
							linearLayoutManager.getDecoratedTop(recyclerView.getChildAt(0));
					if (topRowVerticalPosition == 0) {
						refreshLayout.setEnabled(true);
					} else {
						refreshLayout.setEnabled(false);
					}
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * The empty-state image sits inside the header, so it shows when the adapter reports zero
	 * items.
	 */
	public void isShowEmpty() {
		if (adapter.getItemCount() == 0) {
			emptyImageView.setVisibility(View.VISIBLE);
		} else {
			emptyImageView.setVisibility(View.GONE);
		}
	}


	@Override
	public void onBackPressed() {
		// Exit bookkeeping keyed by the deep-link qpk runs before the default back handling; the
		// back button and answer-count views do the same in onClick.
		ActivityCacheHelper.handleExit(this, uriQpk);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Taps arriving too soon after a previous one are dropped.
		if (ClickUtils.isFastClick()) return;
		switch (v.getId()) {
			case R.id.backbutton://返回
			case R.id.detail_answernum:
				ActivityCacheHelper.handleExit(this, uriQpk);
				finish();
				break;
			case R.id.detail_share://分享
				// Sharing needs a loaded question for its title and a non-empty qpk for the share
				// parameters; otherwise the tap does nothing.
				if (qaInfo == null) return;
				shareDialog.setShareContent(qaInfo.getQtitle(), "", "", "");
				if (StringUtils.isEmptyOrNull(qpk)) return;
				shareDialog.setShareParams(this.getUserid(), apk, qpk);
				shareDialog.showShare();
				break;
			case R.id.header_attention_layout://关注
				if ("Y".equals(attentionFlag)) {
					setAttention("N");
				} else {
					setAttention("Y");
				}
				break;
			case R.id.header_invite_layout://邀请
				Intent intent = new Intent(this, CommunityInviteActivity.class);
				intent.putExtra("qpk", qpk);
				startActivity(intent);
				break;
			case R.id.nocommen_img://无回答
			case R.id.commentlayout://添加回答
				// Answering needs the loaded question's key; the new answer comes back through
				// onAnswerResult.
				if (qaInfo == null) return;
				Intent intent11 = new Intent(this, PublishQAndAnswerActivity.class);
				intent11.putExtra("upstep", "a");
				intent11.putExtra("qpk", qaInfo.getQpk());
				ActivityLauncher.launchForResult(this, intent11, this::onAnswerResult);
				break;
			case R.id.ll_paixu://排序
				// The sort popup opens only once answers exist; a second tap on the sort bar
				// closes it.
				if (answerList == null || answerList.size() == 0) return;
				if (sortPopup.isShowing()) {
					sortPopup.dismiss();
				} else {
					// The popup is anchored to the sort container, with the screen width passed as
					// the x offset.
					int xoffinpixInt = DensityUtil.getScreenWidth(this);
					sortPopup.showAsDropDown(sortContainer, xoffinpixInt, 0);
				}
				break;
			case R.id.retrylayout:// 重连
				if (NetworkUtils.isConnected(this)) {
					retryLayout.setVisibility(View.GONE);
					commentLayout.setVisibility(View.VISIBLE);
					centerLayout.setVisibility(View.VISIBLE);
					// Retry repeats the request that was pending: the current page if paging had
					// started, otherwise the full first load.
					if (currentPage != 0) {
						doQA041(currentPage, orderBy);
					} else {
						doQA04(orderBy);
					}
				} else {
					retryLayout.setVisibility(View.VISIBLE);
					commentLayout.setVisibility(View.GONE);
					centerLayout.setVisibility(View.GONE);
				}
				break;
		}
	}

	//排序的弹出框
	public class SortPopup extends PopupWindow {
		public View contentView;

		public SortPopup() {
			LayoutInflater layoutInflater =
					(LayoutInflater) CommunityDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

			// Without an inflater the constructor returns early and the popup has no content view.
			if (layoutInflater == null) {
				return;
			}

			contentView = layoutInflater.inflate(R.layout.item_answerdetail_pop, null);

			CommunityDetailActivity.this.getWindowManager().getDefaultDisplay().getHeight();
			CommunityDetailActivity.this.getWindowManager().getDefaultDisplay().getWidth();

			//设置弹出窗体的View
			this.setContentView(contentView);
			//设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置弹出窗体可点击
			this.setFocusable(true);
			// 点击外部可关闭
			this.setOutsideTouchable(true);
			// 刷新状态
			this.update();
			//实例化一个ColorDrawable颜色为透明
			ColorDrawable dw = new ColorDrawable(0);
			//设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			this.setAnimationStyle(R.style.AnimationPreview);
			//按热度排序
			contentView.findViewById(R.id.redupaixu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					sortTextView.setText("按热度排序");
					// orderBy holds the server's sort keyword, which differs from the label shown
					// to the user.
					orderBy = "按热度倒序";
					recyclerView.reset();
					currentPage = 0;
					doQA041(currentPage, orderBy);
					adapter.setHighlightFirst(false);
				}
			});
			//按时间排序
			contentView.findViewById(R.id.shijianpaixu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					sortTextView.setText("按时间排序");
					orderBy = "按时间倒序";
					recyclerView.reset();
					currentPage = 0;
					doQA041(currentPage, orderBy);
					adapter.setHighlightFirst(false);
				}
			});
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail);
		// Registered before the possible early finish below; onDestroy unregisters in every case.
		EventBus.getDefault().register(this);
		// Defaults to -1 when the caller passed no list position.
		lastPosition = getIntent().getIntExtra("lastposition", -1);
		if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			if (!StringUtils.isEmptyOrNull(getIntent().getDataString())) {
				Uri uri;
				uri = Uri.parse(getIntent().getDataString());
				if (uri != null) {
					uriQpk = uri.getQueryParameter("qpk");
					uriApk = uri.getQueryParameter("apk");
				}
			}
		}

		// The header is inflated detached (null parent) and later given to the list via
		// addHeaderView in initView.
		headerView = View.inflate(this, R.layout.community_detail_header, null);
		flagLayout = headerView.findViewById(R.id.flag_layout);
		flagTextView = headerView.findViewById(R.id.flag_tv);
		lineView = headerView.findViewById(R.id.item_line);
		essenceImageView = headerView.findViewById(R.id.detail_jing);
		titleView = headerView.findViewById(R.id.detail_title);
		scoreView = headerView.findViewById(R.id.item_jifen);
		countdownLayout = headerView.findViewById(R.id.item_daojishi_layout);
		countLayout = headerView.findViewById(R.id.count_layout);
		authorView = headerView.findViewById(R.id.detail_author);
		timeView = headerView.findViewById(R.id.detail_time);
		contentView = headerView.findViewById(R.id.item_content);
		answerTextView = headerView.findViewById(R.id.item_answerText);
		webView = headerView.findViewById(R.id.fwbWebView);
		favoriteMark = headerView.findViewById(R.id.mark_tingshou);
		newMark = headerView.findViewById(R.id.mark_xinpin);
		hotMark = headerView.findViewById(R.id.mark_rexiao);
		productLayout = headerView.findViewById(R.id.product_layout);
		oneImageLayout = headerView.findViewById(R.id.oneimglayout);
		oneImageView = headerView.findViewById(R.id.item_oneImg);
		productImageView = headerView.findViewById(R.id.item_productImg);
		productTitleView = headerView.findViewById(R.id.item_product_title);
		productContentView = headerView.findViewById(R.id.item_product_content);
		fileLayout = headerView.findViewById(R.id.file_layout);
		fileImageView = headerView.findViewById(R.id.item_fileImg);
		fileTitleView = headerView.findViewById(R.id.item_file_title);
		picGridView = headerView.findViewById(R.id.gridview);
		attentionLayout = headerView.findViewById(R.id.header_attention_layout);
		attentionImageView = headerView.findViewById(R.id.header_attention_img);
		attentionTextView = headerView.findViewById(R.id.header_attention_txt);
		inviteLayout = headerView.findViewById(R.id.header_invite_layout);
		inviteTextView = headerView.findViewById(R.id.header_invite_txt);
		inviteNumView = headerView.findViewById(R.id.header_invite_num);
		sortLayout = headerView.findViewById(R.id.ll_paixu);
		emptyImageView = headerView.findViewById(R.id.nocommen_img);
		sortContainer = headerView.findViewById(R.id.item_paixu_contain);
		countdownView = headerView.findViewById(R.id.item_countdownview);
		sortTextView = headerView.findViewById(R.id.item_paixu);
		//进入详情先隐藏
		headerView.setVisibility(View.GONE);
		context = this;

		// A key from the deep link takes priority over the intent extra; each key is resolved on
		// its own.
		if (StringUtils.isEmptyOrNull(uriQpk)) {
			qpk = this.getIntent().getStringExtra("qpk");
		} else {
			qpk = uriQpk;
		}
		if (StringUtils.isEmptyOrNull(uriApk)) {
			apk = this.getIntent().getStringExtra("apk");
		} else {
			apk = uriApk;
		}

		// Without a user id the screen hands off to TransitionActivity and finishes. LoginData
		// carries "communitydetail" and both keys so the question can be reopened after login.
		if (StringUtils.isEmptyOrNull(getUserid())) {// 如果userid == null
			Intent intent = new Intent(this, TransitionActivity.class);
			LoginData loginData = new LoginData();
			loginData.setToNext("communitydetail");
			loginData.setApk(apk);
			loginData.setQpk(qpk);
			intent.putExtra("loginData", loginData);
			startActivity(intent);
			finish();
			return;
		}
		pos = this.getIntent().getIntExtra("POS", 0);
		informId = getIntent().getStringExtra("informid");
		flag = getIntent().getStringExtra("flag");
		personId = getIntent().getStringExtra("personid");
		from = getIntent().getStringExtra("from");
		// Deep-link entries always get toNext "open_ho"; normal entries take the caller's extra.
		if (StringUtils.isEmptyOrNull(uriQpk)) {
			toNext = getIntent().getStringExtra("toNext");
		} else {
			toNext = "open_ho";
		}

		initView();
		initData();

		// setOnScrollListener is a separate registration from the addOnScrollListener in initView,
		// so the top-edge check there still runs.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

		});

		//下拉框
		sortPopup = new SortPopup();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		sortPopup = null;
	}

	@Override
	public void onRefresh() {
		recyclerView.reset();
		currentPage = 0;
		doQA04(orderBy);
	}

	@Override
	public void sharecall(final int position, String answerApk, String answerQpk) {
		if (StringUtils.isEmptyOrNull(answerQpk)) return;
		shareDialog.setShareParams(CommunityDetailActivity.this.getUserid(), answerApk, answerQpk);
		shareDialog.showShare();

		// The callback is registered after showShare and replaces any earlier one. On success it
		// bumps that answer's share count locally: empty or "0" becomes "1", "7" becomes "8".
		shareDialog.setShareCallback(new ShareDialog.ShareCallback() {
			@Override
			public void callback() {
				ArrayList<Answer> answers = adapter.getAnswers();
				if (answers == null || answers.size() == 0) return;
				String sharenum = answers.get(position).getSharenum();
				int shareint;
				if (!StringUtils.isEmptyOrNull(sharenum) && !"0".equalsIgnoreCase(sharenum)) {
					shareint = Integer.parseInt(sharenum);
				} else {
					shareint = 0;
				}
				shareint++;
				answers.get(position).setSharenum(shareint + "");
				adapter.setAnswers(answers);
			}
		});
	}

	/**
	 * 0 shows the no-answers text; any other value shows qaInfo's current answer count.
	 */
	public void setTitleNum(int setType) {
		if (answerNumView != null) {
			answerNumView.setText(setType == 0 ? "暂无回答" : qaInfo.getQanswernum() + "个回答");
		}
	}

	/**
	 * Tags are joined with "、" and the trailing separator is cut, e.g. ["a","b"] builds "a、b、" and
	 * shows "a、b". The 4-character placeholder "icon" is fully covered by a tag image span and
	 * followed by a space.
	 */
	public final void showTags(List<QaTagListInfo> tagListInfos) {
		if (tagListInfos != null && tagListInfos.size() > 0) {
			lineView.setVisibility(View.VISIBLE);
			flagLayout.setVisibility(View.VISIBLE);
			StringBuilder tagName = new StringBuilder();
			for (int i = 0; i < tagListInfos.size(); i++) {
				tagName.append(tagListInfos.get(i).getTagname()).append("、");
			}
			String tagNameStr = tagName.toString();
			if (!StringUtils.isEmptyOrNull(tagNameStr)) {
				tagNameStr = tagNameStr.substring(0, tagNameStr.length() - 1);
			}
			TagIconSpan iconSpan = new TagIconSpan(this, R.mipmap.zhibo_pingjia_chakan_tag2);
			iconSpan.setSpacing(DensityUtil.dp2px(this, 1));
			SpannableString str = new SpannableString("icon");
			str.setSpan(iconSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			flagTextView.setText(str);
			flagTextView.append(" " + tagNameStr);
		} else {
			lineView.setVisibility(View.GONE);
			flagLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the header from one qa-04 reply: answers, count, tags, title with reward or countdown,
	 * author and time, content, product, attachment and images. It then hands the answers and
	 * share keys to the adapter. The header is reused, so each section sets visibility on both
	 * branches and a refresh cannot leave stale parts showing.
	 */
	public final void showDetail(final Qa04Info info) {
		adapter.setQuestionInfo(info);
		answerList.clear();
		ArrayList<Answer> answers = info.getAlist();
		if (answers != null && answers.size() != 0) {
			answerList.addAll(answers);
			centerLayout.setBackgroundColor(getResources().getColor(R.color.color_f1f3f6));
		} else {
			centerLayout.setBackgroundColor(getResources().getColor(com.dalronia.saleshelper.R.color.white));
		}
		// An empty or "0" count shows the no-answers text, e.g. "3" shows "3个回答".
		answerNumView.setText(StringUtils.isEmptyOrNull(info.getQanswernum()) ||
				"0".equals(info.getQanswernum()) ? "暂无回答" : (info.getQanswernum() + "个回答"));
		showTags(info.getTaglist());
		// 有图片时标题前显示小图片
		String pic = info.getQpic();
		LinearLayout.LayoutParams contentParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a question picture the title gets a 2 dp left margin next to it; without one it
		// gets 15 dp, whatever the reward state.
		if (!StringUtils.isEmptyOrNull(pic)) {
			essenceImageView.setVisibility(View.VISIBLE);
			ImageLoader.load(pic, essenceImageView);
			contentParams1.setMargins(DensityUtil.dp2px(this, 2),
					0, DensityUtil.dp2px(this, 10), 0);
		} else {
			if ("Y".equalsIgnoreCase(info.getUsershang())) {// 被打赏
				contentParams1.setMargins(DensityUtil.dp2px(this, 15),
						0, DensityUtil.dp2px(this, 10), 0);
			} else {
				contentParams1.setMargins(DensityUtil.dp2px(this, 15),
						0, DensityUtil.dp2px(this, 10), 0);
			}
			essenceImageView.setVisibility(View.GONE);
		}
		titleView.setLayoutParams(contentParams1);


		// 1,如果被打赏，直接显示被打赏的金币数    2,未打赏时判断金币是否为0（为0不显示金币），不为0且剩余时间大于0时显示悬赏金币和倒计时
		if (!StringUtils.isEmptyOrNull(info.getUsershang())) {
			if ("Y".equalsIgnoreCase(info.getUsershang())) {// 被打赏
				countdownLayout.setVisibility(View.GONE);
				if (StringUtils.isEmptyOrNull(info.getQpoint()) || "0".equals(info.getQpoint())) {
					titleView.setText(info.getQtitle());
				} else {
					IconSpan iconSpan = new IconSpan(this, R.mipmap.home_qa_ic_marginon);
					SpannableString str = new SpannableString("icon");
					str.setSpan(iconSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleView.setText(str);
					String rewardcontent = "赏" + info.getQpoint() + info.getQtitle();
					SpannableStringBuilder spannableString = new SpannableStringBuilder(rewardcontent);
					// Red and 16 dp size cover "赏" plus the points, i.e. points length + 1
					// characters; for points "50" the span covers indices 0 to 3 ("赏50").
					spannableString.setSpan(
							new ForegroundColorSpan(Color.RED), 0,
							info.getQpoint().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 16)),
							0, info.getQpoint().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					titleView.append(spannableString);
				}
			} else if ("N".equalsIgnoreCase(info.getUsershang())) {// 未打赏
				String moneyinfo = info.getQpoint();
				if (StringUtils.isEmptyOrNull(moneyinfo) || "0".equals(moneyinfo)) {// 无金币 不显示金币和倒计时
					countdownLayout.setVisibility(View.GONE);
				} else {
					String lefttime = info.getQlefttime();
					// The remaining time must be a numeric string, since Long.parseLong would
					// throw otherwise; an empty value counts as 0 and hides the countdown.
					final long leftTime = StringUtils.isEmptyOrNull(lefttime) ? 0L : Long.parseLong(lefttime);
					if (StringUtils.isEmptyOrNull(lefttime) || leftTime <= 0L) {
						countdownLayout.setVisibility(View.GONE);
					} else {
						countdownLayout.setVisibility(View.VISIBLE);
						scoreView.setText("悬赏" + moneyinfo + "金币");
						// The countdown is started from a message posted to the handler, not
						// inline.
						handler.post(new Runnable() {
							@Override
							public void run() {
								countdownView.start(leftTime);
							}
						});
					}
				}
				titleView.setText(info.getQtitle());
			} else {// 未悬赏
				countdownLayout.setVisibility(View.GONE);
				titleView.setText(info.getQtitle());
			}
		} else {// 未悬赏
			countdownLayout.setVisibility(View.GONE);
			titleView.setText(info.getQtitle());
		}
		titleView.setLayoutParams(contentParams1);

		titleText = info.getQtitle();
		contentText = info.getQcontent();
		//跳转到用户主页
		authorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The author name opens a profile only when the question allows it ("Y") and
				// carries a user id.
				if (info.getIsopenuser() != null && "Y".equalsIgnoreCase(info.getIsopenuser())
						&& !StringUtils.isEmptyOrNull(info.getQuserid())) {
					Intent intent = new Intent();
					intent.setClass(CommunityDetailActivity.this, NewOtherPersonCenterActivity.class);
					intent.putExtra("userid", info.getQuserid());
					startActivity(intent);
				}
			}
		});
		if (info.getQcreatetime() != null) {
			timeView.setText(" 创建于 " + StringUtils.formatTimestamp(info.getQcreatetime()));
		}
		this.attentionFlag = info.getQisattention();
		attentionTextView.setText("Y".equals(attentionFlag) ? "已关注" : "关注问题");
		attentionImageView.setImageResource("Y".equals(attentionFlag) ?
				R.mipmap.community_yiguanzhu_btn_icon01 : R.mipmap.community_guanzhu_btn_icon01);
		/*
		  设置作者的最大长度以保证整行的效果
		 */
		//获取时间的长度
		timeView.measure(0, 0);
		int timeWidth = timeView.getMeasuredWidth();
		int phoneWidth = DensityUtil.getScreenWidth(this);
		//总长度减去左右pad的长度，再减去时间的长度
		int authorMaxWidth = phoneWidth - DensityUtil.dp2px(this, 126) - timeWidth;
		authorView.setMaxWidth(authorMaxWidth);
		authorView.setText(info.getQusername());

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 8), DensityUtil.dp2px(this, 10), 0);
		contentView.setLayoutParams(contentParams);

		// 当内容为空的时候隐藏内容模块
		if (StringUtils.isEmptyOrNull(info.getQcontent())) {
			contentView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else {
			if (!StringUtils.isEmptyOrNull(info.getRichtext())) {// 有富文本标记
				if ("Y".equalsIgnoreCase(info.getRichtext())) {
					webView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
					webView.loadDataWithBaseURL(null, info.getQcontent(), "text/html", "UTF-8", null);
				} else {
					webView.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(info.getQcontent());
				}
			} else {// 没有富文本
				webView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(info.getQcontent());
			}
		}

		//问题产品的设置
		answerTextView.setVisibility(View.GONE);
		final List<Qprod> qprodList = info.getQprodlist();
		if (qprodList == null || qprodList.size() == 0) {
			productLayout.setVisibility(View.GONE);
		} else {
			productLayout.setVisibility(View.VISIBLE);
			if (info.getQpiclist() != null && info.getQpiclist().size() != 0) {
				// The first question picture is stored as firstImageUrl and passed to the
				// adapter's share keys; this is set only when a product is attached.
				firstImageUrl = info.getQpiclist().get(0);
			}
			// Only the first product is shown.
			Qprod qprod = qprodList.get(0);
			if (qprod != null) {
				ImageLoader.loadRounded(qprod.getProdpic(), R.color.bg1_color,
						DensityUtil.dp2px(this, 3), 200, 160, productImageView);
				int markWidth = 0;
				//是否停售
				boolean isnew = false;
				boolean ishot = false;
				// A discontinued product shows only that mark; otherwise the hot and new marks
				// follow their own flags. markWidth keeps the measured width of the shown mark, or
				// 0 when none is shown.
				if (!StringUtils.isEmptyOrNull(qprod.getIstingshou()) && "Y".equalsIgnoreCase(qprod.getIstingshou())) {// 停售
					favoriteMark.setVisibility(View.VISIBLE);
					hotMark.setVisibility(View.GONE);
					newMark.setVisibility(View.GONE);
					favoriteMark.measure(0, 0);
					markWidth = favoriteMark.getMeasuredWidth();
				} else {// 未停售
					favoriteMark.setVisibility(View.GONE);
					if ("Y".equals(qprod.getProdishot()) && "Y".equals(qprod.getProdisnew())) {
						newMark.setVisibility(View.VISIBLE);
						hotMark.setVisibility(View.VISIBLE);
						newMark.measure(0, 0);
						markWidth = newMark.getMeasuredWidth();
						isnew = true;
						ishot = true;
					} else if ("Y".equals(qprod.getProdishot())) {// 热销
						hotMark.setVisibility(View.VISIBLE);
						newMark.setVisibility(View.GONE);
						hotMark.measure(0, 0);
						markWidth = hotMark.getMeasuredWidth();
						ishot = true;
					} else if ("Y".equals(qprod.getProdisnew())) {// 新品
						hotMark.setVisibility(View.GONE);
						newMark.setVisibility(View.VISIBLE);
						newMark.measure(0, 0);
						markWidth = newMark.getMeasuredWidth();
						isnew = true;
					} else {
						hotMark.setVisibility(View.GONE);
						newMark.setVisibility(View.GONE);
					}
				}
				if (!StringUtils.isEmptyOrNull(qprod.getProdtitle())) {
					productTitleView.setVisibility(View.VISIBLE);
					String prodtitle = qprod.getProdtitle();
					// Title width is screen minus 60 dp and 67 dp of fixed space, minus the mark
					// width, counted twice when both marks show. At density 3 on 1080 px with 60
					// px marks both shown: 1080 - 180 - 201 - 120 = 579 px.
					int realsize = DensityUtil.getScreenWidth(this) -
							DensityUtil.dp2px(this, 60) - (ishot && isnew ? markWidth * 2 : markWidth)
							- DensityUtil.dp2px(this, 44 + 23);
					productTitleView.setMaxWidth(realsize);
					productTitleView.setText(prodtitle);
				} else {
					productTitleView.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmptyOrNull(qprod.getProdsubtitle())) {
					productContentView.setVisibility(View.VISIBLE);
					productContentView.setText(qprod.getProdsubtitle());
				} else {
					productContentView.setVisibility(View.GONE);
				}
			}
		}
		//问题附件的设置
		List<FileInfo> appendixlist = info.getAppendixlist();
		if (appendixlist == null || appendixlist.size() == 0) {
			fileLayout.setVisibility(View.GONE);
		} else {
			fileLayout.setVisibility(View.VISIBLE);
			//默认只显示第一个文件
			final FileInfo file = appendixlist.get(0);
			String fpic = file.getFpic();
			if (!StringUtils.isEmptyOrNull(fpic))
				ImageLoader.load(fpic, fileImageView);
			fileTitleView.setText(file.getFname());
			fileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String furl = file.getFurl();
					if (StringUtils.isEmptyOrNull(furl)) {
						return;
					}
					// Relative attachment paths are prefixed with ApiConfig.getBaseUrl(); the
					// result is opened with ACTION_VIEW in whatever app handles it.
					if (!furl.startsWith("http")) {
						furl = ApiConfig.getBaseUrl() + furl;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(furl));
					startActivity(intent);
				}
			});
		}
		//问题大图的设置
		final List<String> picList = info.getQpiclist();
		if (picList == null || picList.size() == 0) {
			oneImageLayout.setVisibility(View.GONE);
			picGridView.setVisibility(View.GONE);
		} else {
			if (picList.size() == 1) {
				oneImageLayout.setVisibility(View.VISIBLE);
				//图片宽度
				int sWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 25);
				int scalHeight = 31 * sWidth / 68;
				//设置固定宽高
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scalHeight);
				oneImageView.setLayoutParams(params);
				picGridView.setVisibility(View.GONE);
				// A random "?v=" query is appended so each load requests a different URL; the
				// viewer opened on tap uses the bare URL.
				ImageLoader.loadSized(picList.get(0) + "?v=" + Math.random() * 1000, R.drawable.news_default_img
						, sWidth, scalHeight, oneImageView);
				oneImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						List<GroupPic> groupPicList = new ArrayList<>();
						GroupPic groupPic = new GroupPic();
						groupPic.setPicurl(picList.get(0));
						groupPicList.add(groupPic);
						DragImageViewer.startWithElement(CommunityDetailActivity.this, groupPicList, 0, view);
					}
				});

			} else {
				oneImageLayout.setVisibility(View.GONE);
				picGridView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams picGridParams;
				// Four pictures are laid out 2 × 2 in a 168 dp box; any other count of two or more
				// uses 3 columns in 256 dp.
				if (picList.size() == 4) {
					picGridView.setNumColumns(2);
					picGridParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 168),
							ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					picGridView.setNumColumns(3);
					picGridParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 256),
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				picGridParams.setMargins(DensityUtil.dp2px(this, 15), DensityUtil.dp2px(this, 10), 0, 0);
				picGridView.setLayoutParams(picGridParams);
				ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this, picList);
				picGridView.setAdapter(imageGridAdapter);
				picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						List<GroupPic> groupPics = new ArrayList<>();
						for (String string : picList) {
							GroupPic groupPic = new GroupPic();
							groupPic.setPicurl(string);
							groupPics.add(groupPic);
						}
						DragImageViewer.startWithElement(CommunityDetailActivity.this, groupPics, i, view);
					}
				});
			}
		}
		//问题回答的设置
		if (answers == null || answers.size() == 0) {
			// INVISIBLE, not GONE, so the sort bar keeps its space in the header when there are no
			// answers.
			sortLayout.setVisibility(View.INVISIBLE);
		} else {
			sortLayout.setVisibility(View.VISIBLE);
			adapter.setAnswers(answers);
		}
		// Title, content and first picture feed the adapter's per-answer sharing.
		adapter.setPageKeys(titleText, contentText, firstImageUrl);
		isShowEmpty();
	}

	public static class MyWebChromeClient extends WebChromeClient {// 处理javascript的对话框
		@Override
		public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(com.tencent.smtt.sdk.WebView view, String url, String message, com.tencent.smtt.export.external.interfaces.JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
	}

	public static class DetailWebViewClient extends BridgeWebViewClient {
		public DetailWebViewClient(BridgeWebView bridgeWebView) {
			super(bridgeWebView);
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// 证书校验失败时不继续加载
			sslErrorHandler.cancel();
		}
	}

	public static final OkHttpClient httpClient = new OkHttpClient.Builder()
			.connectTimeout(2000, TimeUnit.MINUTES)
			.readTimeout(2000, TimeUnit.MINUTES)
			.writeTimeout(2000, TimeUnit.MINUTES).build();

	/**
	 * 从输入的html中获取所有src属性中的URL（去重）
	 *
	 * @param html
	 *            输入html
	 * @return 返回图片列表
	 */
	public List<String> checkUrl(String html)
	{
		List<String> result = new ArrayList<String>();
		// 匹配所有 src= 后面的内容
		String regex = "src=\"?(.*?)(\"|>|\\s+)";
		Matcher matcher = Pattern.compile(regex).matcher(html);
		while (matcher.find())
		{
			if (!result.contains(matcher.group(1)))
			{
				result.add(matcher.group(1));
			}
		}
		return result;
	}
}
