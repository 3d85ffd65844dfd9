/*
 * Shows one news article with its comments. initDetail fetches the article through XutilsRequest,
 * and the parsed fields drive the bottom-bar counters, the WebView address and the lists that
 * MyAdapter renders. The RecyclerView's row 0 is a header holding the article WebView, recommended
 * items and hot comments; one row per showList entry follows, then a closing footer or end row.
 * Likes, favorites, reports, deletions and new comments each post a JSON request, then patch the
 * static lists or views in place or refetch the hot comments. Static fields such as tempPosition,
 * tempCurrentCommentsList, tempZan and backFromCommentDetail carry state across a trip to
 * CommentDetailActivity, and onResume applies it. The page script calls back through JsRecallJava,
 * whose link, share and user-id calls first check the host of pageUrl, which MyWebViewClient
 * records as each page starts.
 */
package com.dalronia.carrytreasure.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.CommentBean;
import com.dalronia.carrytreasure.bean.News_detail_param;
import com.dalronia.carrytreasure.bean.News_detail_param.Commentlist;
import com.dalronia.carrytreasure.bean.News_detail_param.CurrentCommentsList;
import com.dalronia.carrytreasure.bean.News_detail_param.Recommendlist;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.ShareUtils;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.SmallRoundedRectangle;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves the bottom bar, the back button, the retry page, the input overlay and
 * the tip layer, dispatching on the clicked view's id.
 */
public class NewsDetailActivity extends BaseActivity implements OnClickListener {
	// 详情接口返回数据的Bean类,为其他方法提供获取的数据
	private News_detail_param beanDetail;
	// 资讯ID
	private String inforid;
	//底部固定bar的“评论数”和“赞数”
	private TextView comment_number,zan_number;
	//评论列表
	private static List<News_detail_param.Commentlist> showList;
	/**
	 * Only refreshHot fills this, by replacing it with the response's hotcomments, which may be
	 * null; the header bind checks for null and for empty before drawing the hot block.
	 */
	private static List<News_detail_param.Commentlist> hotList;
	/**
	 * Replaced by initDetail with the response's recommendlist, which may be null; the header bind
	 * hides the recommended block when it is null or empty.
	 */
	private static List<News_detail_param.Recommendlist> recommentList;
	//顶部的返回按钮
	private RelativeLayout btn_back;
	//底部固定bar整体
	private static LinearLayout bottom_bar;
	private static RelativeLayout rl_bottom;
	//“评论”按钮
	private RelativeLayout bottom_comment;
	//“点赞”按钮
	private RelativeLayout bottom_zan;
	//“收藏”按钮
	private RelativeLayout bottom_shoucang;
	//“分享”按钮
	private RelativeLayout bottom_share;
	//标签
	private String typecode;
	private String typename;
	//代表当前用户是否对当前帖子有点赞
	private boolean isZan = false;
	private MySQLiteUtils.MyDataHelper dh;
	/**
	 * Opened writable in initParam; getReadList queries the infor table through it and
	 * onPageFinished inserts a read mark into the same table.
	 */
	private SQLiteDatabase db;
	/**
	 * Used only inside getReadList, which closes it before returning.
	 */
	private Cursor cursor;
	/**
	 * Public and static so another screen can set it. When it is true on return from comment
	 * detail, onResume marks row tempPosition as liked and adds one to its zannum; nothing here
	 * resets it.
	 */
	public static boolean tempZan = false;
	// 是否已经收藏
	private boolean isCollected = false;
	// 加载中/加载失败页面
	private static RelativeLayout loading_page,loading_page_fail;
	private LinearLayoutManager mLinearLayoutManager;
	//网络请求返回数据加工成可识别的Bean类
	private Gson bean_list_responds;
	//底部固定bar快捷输入框
	private RelativeLayout input_comment,input_comment_white;
	//快捷输入框输入文本
	private EditText et_comment;
	//快捷输入框剩余字数显示/表情按钮
	private TextView btn_emoji;
	//快捷输入框发送按钮
	private TextView btn_send;
	//当前用户、评论分页参数
	public String userid;
	/**
	 * Sent as "page" by refreshComment. Only a page with more than 30 comments advances it, and it
	 * starts at 1 because nothing else changes it.
	 */
	public int currentPage=1;
	/**
	 * Set by the scroll listener just before refreshComment and cleared in both of that request's
	 * callbacks, so at most one paging request is pending.
	 */
	public boolean lock = false;
	/**
	 * Refreshed on every scroll event so that the state-change callback can compare it with the
	 * footer row index.
	 */
	private int lastvisibleitem;
	//在这判断是大评论/区域评论
	private boolean isBigComment = false;
	/**
	 * showList index of the comment being replied to, or -1 for a top-level comment or a reply
	 * inside the hot block. sendComment adds the reply to that row, or refetches hot comments when
	 * it is -1.
	 */
	private int locPosition = -1;
	//待发送评论的数据
	public static CommentBean mCommentBean;
	/**
	 * showList index of the comment opened in CommentDetailActivity, or -1 when the comment came
	 * from the hot block; onResume decides from it whether to patch a row or refetch the hot list.
	 */
	public static int tempPosition;
	/**
	 * Replacement reply list that onResume assigns to row tempPosition after returning from
	 * comment detail.
	 */
	public static List<News_detail_param.CurrentCommentsList> tempCurrentCommentsList;
	/**
	 * Set true right after CommentDetailActivity is started; onResume consumes it once and clears
	 * it inside its posted runnable.
	 */
	private static boolean backFromCommentDetail = false;
	//评论是否已全部加载
	private static boolean isEnd;
	//网页原始输出Url
	String desurl = "";
	private String title;
	private String titlepic;
	private String tag;//收藏时需要
	//网页输出最终Url
	private String url;
	//评论列表适配器
	private MyAdapter newAdapter;
	/**
	 * Comment id from the launching intent's "commentid" extra; when it is set, initDetail finds
	 * that comment's row and onPageFinished scrolls to it.
	 */
	private String msgCommentId;
	/**
	 * Adapter row of the comment named by msgCommentId, that is its showList index plus one for
	 * the header; it stays 0 when no entry matches.
	 */
	private int msgCommentPosition;
	//获取保存的登录信息
    public SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    //分享工具
    private ShareUtils shareUtils;
    //记录是否从图片查看页面点击返回
    boolean isCheckPic = false;
    //记录小功能提示是否已显示
    private String firstToND;
    //评论操作弹窗
    private Dialog builder;

	/**
	 * Full-screen view handed to MyChromeClient.onShowCustomView; it is non-null exactly while
	 * such a view is attached to video_fullView.
	 */
	View xCustomView;
	WebChromeClient.CustomViewCallback xCustomViewCallback;
	/**
	 * Rebuilt every time header row 0 binds, so hideCustomView always reaches the client attached
	 * to the current WebView.
	 */
	MyChromeClient xwebchromeclient;
	/**
	 * Assigned in the StartViewHolder constructor, so it is null until the header row has been
	 * created.
	 */
	FrameLayout video_fullView;

    private TextView write_comment;
    private ImageView xiangqing_zhidao_1;
    private RelativeLayout xiangqing_float_1;
	/**
	 * Intent extra "home"; the value "backhome", compared ignoring case, makes both back paths
	 * start HomePageActivity.
	 */
	private String home;
	/**
	 * Raw JSON string from JPushInterface.EXTRA_EXTRA, parsed in initParam for DESURL, INFORID and
	 * TITLEPIC.
	 */
	private String extras;
	//WebView当前加载页面的地址
	private volatile String pageUrl;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(NewsDetailActivity.this, true, R.color.titlecolor);
		setContentView(R.layout.activity_newsdetail);
		// -1 is Activity.RESULT_OK, set up front so that the caller sees that result however this
		// screen finishes.
		setResult(-1);
		// initParam must run first: it finds the views and builds the adapter that initUI wires
		// up, and initUI ends by starting the detail request.
		initParam();
		initUI();
	}

	/**
	 * 初始化参数
	 */
	private void initParam() {
		// These static fields persist across instances, so each new screen starts from an empty
		// comment bean, cleared lists and paging not yet ended.
		mCommentBean = new CommentBean();
		isEnd = false;
		showList = new ArrayList<News_detail_param.Commentlist>();
		hotList = new ArrayList<News_detail_param.Commentlist>();
	    recommentList = new ArrayList<Recommendlist>();
		// The "GetDevice" preferences supply userid, ispush and firstToND; an empty userid is
		// treated throughout as not logged in.
		sharedPreferences = getSharedPreferences("GetDevice", BaseActivity.MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");

        firstToND = sharedPreferences.getString("firstToND", "N");

        edit = sharedPreferences.edit();

		// "N" means an in-app launch whose article fields arrive as plain extras. Any other value,
		// including the missing default "", is treated as a JPush launch whose fields sit in
		// EXTRA_EXTRA JSON; in that path title and tag are never read.
		if ("N".equals(sharedPreferences.getString("ispush", ""))){
			inforid = getIntent().getStringExtra("inforid");
			titlepic = getIntent().getStringExtra("titlepic");
			title = getIntent().getStringExtra("title");
			tag = getIntent().getStringExtra("tag");

		} else {
			Bundle bundle = getIntent().getExtras();
			home = getIntent().getStringExtra("home");
			extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject obj;
				obj = new JSONObject(extras);
				// The url is built early here for push launches; initDetail rebuilds it from the
				// server's desurl once the detail arrives.
				url = Constant.getBANNERURL() + obj.getString("DESURL") + "&userid=" + userid + "&isapp=Y";
				inforid = obj.getString("INFORID");
				titlepic = obj.getString("TITLEPIC");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		msgCommentId = getIntent().getStringExtra("commentid");
		// Created before the views are found; initUI attaches it to the RecyclerView.
		newAdapter = new MyAdapter(this);

		shareUtils = new ShareUtils(NewsDetailActivity.this, -2, NewsDetailActivity.this);


		dh = new MySQLiteUtils.MyDataHelper(NewsDetailActivity.this);
		// Opened once per instance; getReadList and onPageFinished both use it.
		db = dh.getWritableDatabase();

		Intent intent = getIntent();
		typecode = intent.getStringExtra("typecode");
		typename = intent.getStringExtra("typename");
		//页头布局
		loading_page = (RelativeLayout) findViewById(R.id.loading_page);
		loading_page_fail = (RelativeLayout) findViewById(R.id.loading_page_fail);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
	
		bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		bottom_comment = (RelativeLayout) findViewById(R.id.bottom_comment);
		comment_number = (TextView) findViewById(R.id.comment_number);
		bottom_zan = (RelativeLayout) findViewById(R.id.bottom_zan);
		zan = (ImageView) findViewById(R.id.zan);
		shoucang = (ImageView) findViewById(R.id.shoucang);
		zan_number = (TextView) findViewById(R.id.zan_number);
		
		bottom_shoucang = (RelativeLayout) findViewById(R.id.bottom_shoucang);
		bottom_share = (RelativeLayout) findViewById(R.id.bottom_share);
		mLinearLayoutManager = new LinearLayoutManager(this);
		recycler_news_detail = (RecyclerView) findViewById(R.id.recycler_news_detail);

        write_comment = (TextView)findViewById(R.id.write_comment);
        input_comment = (RelativeLayout)findViewById(R.id.input_comment);

		input_comment_white = (RelativeLayout)findViewById(R.id.input_comment_white);

		et_comment = (EditText)findViewById(R.id.et_comment);
		btn_emoji = (TextView)findViewById(R.id.btn_emoji);
		btn_send = (TextView)findViewById(R.id.btn_send);

		xiangqing_float_1 = (RelativeLayout)findViewById(R.id.xiangqing_float_1);
		xiangqing_zhidao_1 = (ImageView)findViewById(R.id.xiangqing_zhidao_1);
	}
	
	

	/**
	 * 初始化UI
	 */
	private void initUI() {

		//android4.4+并且为锤子手机才做此操作
		if (TextUtils.isEmpty(firstToND)){
			if (Build.VERSION.SDK_INT >= 19 && "smartisan".equals(Build.MANUFACTURER.toString().trim())){

			}
			// The tip layer is shown whenever firstToND is empty, whatever the manufacturer check
			// above finds.
			xiangqing_float_1.setVisibility(View.VISIBLE);
		}

		// The header row at position 0 exists even with no comments, because getItemCount never
		// returns less than 1.
		recycler_news_detail.setLayoutManager(mLinearLayoutManager);
		recycler_news_detail.setAdapter(newAdapter);

		// The loading overlay stays until cancelLoading runs: from the page script's
		// finishloading, from onPageFinished, or from certain request callbacks.
		createLoading();

        xiangqing_zhidao_1.setOnClickListener(this);

		bottom_comment.setOnClickListener(this);

        write_comment.setOnClickListener(this);

		bottom_zan.setOnClickListener(this);

		bottom_shoucang.setOnClickListener(this);
		bottom_share.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		loading_page_fail.setOnClickListener(this);

		//监听点击空白区域隐藏回复框
		input_comment.setOnClickListener(this);

		input_comment_white.setOnClickListener(this);

		//点击输入框
		et_comment.setOnClickListener(this);

		
		//监听输入框输入字数变化,底部剩余字数变更
		et_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remaining allowance of 100 characters. For example, 97 typed
				// characters show "3" in gray and 103 characters show "-3" in red; btn_send
				// enforces the same limit on the trimmed text.
				btn_emoji.setText(""+(100-et_comment.getText().length()));
				if (et_comment.getText().length()>100) {
					btn_emoji.setTextColor(getResources().getColorStateList(R.color.lite_red));
				} else {
					btn_emoji.setTextColor(getResources().getColorStateList(R.color.light_gray));
				}
			}
		});
		
		//监听RecyclerView滑动到底部加载数据,
		recycler_news_detail.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Cached here because onScrollStateChanged does not receive the layout position
				// itself.
				lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// This fires only when the last visible row is the footer row (showList.size()+1)
				// and paging has not ended. The lock flag keeps a second request from starting
				// while one is still waiting for its response.
				if (lastvisibleitem == showList.size()+1 && isEnd==false && !lock) {
					lock = true;
					refreshComment();
				}
			}
		});

		btn_emoji.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		//请求资讯详情数据
		initDetail();

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Acts only after a return from CommentDetailActivity, and not after the picture viewer.
		// The work is posted so that it runs after onResume has finished.
		if (!isCheckPic && backFromCommentDetail){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					backFromCommentDetail = false;
					// A non-negative tempPosition means a full-list row was opened, and its
					// replies are swapped in directly; -1 means a hot comment was opened, so the
					// whole hot list is fetched again.
					if (tempPosition!=-1) {
						showList.get(tempPosition).currentcomments = tempCurrentCommentsList;
						if (tempZan) {
							showList.get(tempPosition).iszan = "Y";
							// zannum must parse as an integer. For example, "12" becomes "13" and
							// iszan becomes "Y", and notifyDataSetChanged then redraws the row
							// from these values.
							showList.get(tempPosition).zannum = ""+ (Integer.valueOf(showList.get(tempPosition).zannum)+1);
						}
					newAdapter.notifyDataSetChanged();
					}else{
						refreshHot();
					}
				}
			});
		}
		// Clearing the flag here means that the next return from comment detail is handled
		// normally.
		if (isCheckPic){
			isCheckPic = false;
		}
	}	
	
	
	private ImageView zan;

	private ImageView shoucang;

	private RecyclerView recycler_news_detail;
	//分页加载更多评论数据
	public void refreshComment() {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("inforid", inforid);
			objectlist_request.put("typecode", typecode);
			objectlist_request.put("typename", typename);
			objectlist_request.put("page", currentPage);
			XutilsRequest.request(Constant.READS_02_1, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							lock = false;
							// The lock is released before parsing, so a later scroll can start the
							// next page.
							cancelLoading();
							//将评论Json转换成Bean类
							bean_list_responds = new Gson();
							beanDetail = bean_list_responds.fromJson(data, News_detail_param.class);
							// Page-size rule: a null or empty list ends paging; 1 to 30 comments
							// are appended and end paging; more than 30 are appended and advance
							// currentPage. For example, 45 comments on page 1 lead to a request
							// for page 2, and 20 comments stop paging.
							if (beanDetail.commentlist==null||beanDetail.commentlist.size()==0) {
								setBottomTitle();
							} else if (beanDetail.commentlist!=null&&beanDetail.commentlist.size()<=30) {
								setBottomTitle();
								List<Commentlist> netList = beanDetail.commentlist;
								showList.addAll(netList);
							} else {
								currentPage++;
								List<Commentlist> netList = beanDetail.commentlist;
								showList.addAll(netList);
							}
							newAdapter.notifyDataSetChanged();
						}

						@Override
						public void requestFaile(String data) {
							lock = false;
							cancelLoading();
							// Shows the failure page, whose tap in onClick retries the detail
							// request.
							loading_page_fail.setVisibility(View.VISIBLE);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	//清除列表条目数量
	public void deleteNum() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userid);
			obj.put("inforid", inforid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XutilsRequest.request("READS-13", NewsDetailActivity.this,
				obj.toString(), new IRequestable() {

					@Override
					public void requestGetData(String data) {
					}

					@Override
					public void requestFaile(String data) {
					}
				});
	}
	
	/**
	 * Refetches only the hot comments through READS_02_3. notifyDataSetChanged rebinds header row
	 * 0, which rebuilds the hot block and also calls loadUrl on the WebView again.
	 */
	public void refreshHot() {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("inforid", inforid);
			XutilsRequest.request(Constant.READS_02_3, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							//将评论Json转换成Bean类
							cancelLoading();
							bean_list_responds = new Gson();
							beanDetail = bean_list_responds.fromJson(data, News_detail_param.class);
							// Replaces the list wholesale with the response's hotcomments, which
							// may be null; the header bind then hides the hot block.
							hotList = beanDetail.hotcomments;
							newAdapter.notifyDataSetChanged();

						}

						@Override
						public void requestFaile(String data) {
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	//进入页面时执行此方法
	public void initDetail() {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("inforid", inforid);
			objectlist_request.put("typecode", typecode);
			objectlist_request.put("typename", typename);
			XutilsRequest.request(Constant.READS_02, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							//将评论Json转换成Bean类
							bean_list_responds = new Gson();
							beanDetail = bean_list_responds.fromJson(data,News_detail_param.class);
							if (beanDetail.iszan!=null && "Y".equals(beanDetail.iszan)) {
								zanUI();
							}

							//更新帖子信息
							desurl = beanDetail.desurl;
							if (beanDetail.commentnum!=null) {
								// Counts above 999 show "999+", and positive counts show as sent.
								// A count of "0" leaves the label as the layout defines it; for
								// example, "1500" shows "999+" and "42" shows "42".
								if (Integer.valueOf(beanDetail.commentnum)>999) {
									comment_number.setText("999+");
								} else if (Integer.valueOf(beanDetail.commentnum)>0) {
									comment_number.setText(beanDetail.commentnum);
								} 
							}


							// The icons and flags are set from the response in both directions, so
							// a stale local state from an earlier instance cannot stay.
							if ("Y".equals(beanDetail.iszan)) {
								isZan = true;
								zan.setBackgroundResource(R.drawable.news_bottombar_zan_sel);
							}else {
								isZan = false;
								zan.setBackgroundResource(R.drawable.news_bottombar_zan_nor);
							}
							if ("Y".equals(beanDetail.iscollect)) {
								isCollected = true;
								shoucang.setBackgroundResource(R.drawable.news_bottombar_collection_sel);
							} else {
								isCollected = false;
								shoucang.setBackgroundResource(R.drawable.news_bottombar_collection);
							}

							if (beanDetail.zannum!=null) {
								if (Integer.valueOf(beanDetail.zannum)>999) {
									zan_number.setText("999+");
								} else if (Integer.valueOf(beanDetail.zannum)>0) {
									zan_number.setText(beanDetail.zannum);
								} 
							}

							// For an in-app launch the url is the base plus desurl only. Otherwise
							// "&userid=" and "&isapp=Y" are appended, with the literal text "null"
							// when no user is logged in; for example, userid u1 gives base +
							// desurl + "&userid=u1&isapp=Y".
							if ("N".equals(sharedPreferences.getString("ispush", ""))) {
								url = Constant.getBANNERURL() + desurl;
							} else {
								if (TextUtils.isEmpty(userid)){
									url = Constant.getBANNERURL() + desurl + "&userid=null" + "&isapp=Y";
								} else {
									url = Constant.getBANNERURL() + desurl + "&userid=" + userid + "&isapp=Y";
								}
							}

							//刷新推荐新闻这一栏
							recommentList = beanDetail.recommendlist;

							// Comments that come with the detail are appended, so a list emptied
							// in initParam now starts with them.
							if (beanDetail.commentlist!=null && beanDetail.commentlist.size()!=0) {
								List<Commentlist> netList = beanDetail.commentlist;
								showList.addAll(netList);
							}

							newAdapter.notifyDataSetChanged();

							// Scans the whole list, so the last matching entry wins. The stored
							// value is index + 1 because row 0 is the header; for example, a match
							// at index 4 is row 5.
							if (msgCommentId!=null){
								for (int i=0;i<showList.size();i++){
									if (msgCommentId.equals(showList.get(i).commentid)){
										msgCommentPosition =i+1;
									}
								}
							}
						}

						@Override
						public void requestFaile(String data) {
							// The failure page offers the retry handled under loading_page_fail in
							// onClick.
							cancelLoading();
							loading_page_fail.setVisibility(View.VISIBLE);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Reloads the header WebView, if it has been created, before the activity pauses.
		newAdapter.setWebView();
		super.onPause();
	}

	public void zanUI() {
		
	}
	
	//标记评论已全部加载
	public static void setBottomTitle() {
		isEnd = true;
	}
	
///////////////////////////////////////点击事件//////////////////////////////////////////////////////	
	
	//打开输入法，输入框获取焦点
	public void pinglun(String hint, String reuserid, String reusername, String commentid, int position) {
		Intent intent = new Intent();
		if (TextUtils.isEmpty(userid)) {
			intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
			startActivity(intent);
		}else{
			if (TextUtils.isEmpty(hint)) {
				// An empty hint marks a top-level comment, which sendComment inserts at the top of
				// showList; any hint marks a reply.
				isBigComment = true;
			} else { isBigComment = false;
			}
			locPosition = position;
			// A fresh bean drops any comment text from a previous attempt, so onActivityResult
			// only posts text that was set after this call.
			mCommentBean = new CommentBean();
			mCommentBean.reuserid = reuserid;
			mCommentBean.reusername = reusername;
			mCommentBean.commentid = commentid;
			et_comment.setHint(hint);
			et_comment.setFocusable(true);
			et_comment.setFocusableInTouchMode(true);
			et_comment.requestFocus();
			// The inline input opens for rows in the full list and for replies to hot comments. A
			// new top-level comment with position -1 uses the caller's own input, such as
			// SendCommentActivity. The 50 ms delay lets the dialog that called this finish closing
			// first.
			if (position!=-1 || !TextUtils.isEmpty(hint)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						cancelLoading();
						input_comment.setVisibility(View.VISIBLE);
						openInput(et_comment);
					}
				}, 50);
			} 
		}
	}


	//评论举报
	public void reportComment(String commentid, String comreid, String comment) {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("inforid", inforid);
			objectlist_request.put("userid", userid);
			objectlist_request.put("commentid", commentid);
			objectlist_request.put("comreid", comreid);
			objectlist_request.put("comment", comment);
			XutilsRequest.request(Constant.READS_10, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							Toast.makeText(NewsDetailActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void requestFaile(String data) {
							Toast.makeText(NewsDetailActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
		} 
	} 
	
	//评论删除
	public void deleteComment(String commentid, String comment, Boolean isRecomment, final int bigPosition, final int smallPosition) {
		try {
			JSONObject objectlist_request = new JSONObject();
			if (isRecomment) {
				//删除回复
				objectlist_request.put("comreid", commentid);
				objectlist_request.put("commentid", "");
			} else {
				//删除评论
				objectlist_request.put("commentid", commentid);
				objectlist_request.put("comreid", "");
			}
			objectlist_request.put("inforid", inforid);
			objectlist_request.put("userid", userid);
			objectlist_request.put("comment", comment);
			XutilsRequest.request(Constant.READS_09, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							// Both positions set removes reply smallPosition of row bigPosition;
							// only bigPosition set removes the whole row; bigPosition -1 refetches
							// the hot list. For example, (2, 1) removes
							// showList[2].currentcomments[1].
							if (smallPosition!=-1&&bigPosition!=-1) {
								showList.get(bigPosition).currentcomments.remove(smallPosition);
							} else if (smallPosition==-1&&bigPosition!=-1) {
								showList.remove(bigPosition);
							} else if (bigPosition==-1) {
								refreshHot();
							}
							newAdapter.notifyDataSetChanged();
							Toast.makeText(NewsDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void requestFaile(String data) {
							Toast.makeText(NewsDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
		}
	}


	/**
	 * Posts mCommentBean through READS_08 with comreid always empty. On status "0" the new comment
	 * or reply is added locally from the response plus the bean's own fields.
	 */
	public void sendComment() {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("inforid", inforid);
			objectlist_request.put("userid", userid);
			objectlist_request.put("comment", mCommentBean.comment);
			objectlist_request.put("reuserid", mCommentBean.reuserid);
			objectlist_request.put("reusername", mCommentBean.reusername);
			objectlist_request.put("commentid", mCommentBean.commentid);
			objectlist_request.put("comreid", "");

			XutilsRequest.request(Constant.READS_08, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {

						@Override
						public void requestGetData(String data) {
							JSONObject obj;
							try {
								obj = new JSONObject(data);
								// Any other status shows the server's "msg" text, and nothing is
								// added.
								if ("0".equals(obj.getString("status"))) {
									Gson comment_responds = new Gson();
									// userid is read again from preferences in case it was stored
									// after this screen loaded it.
									if (TextUtils.isEmpty(userid)) {
										SharedPreferences getMessage = getSharedPreferences("GetDevice", BaseActivity.MODE_PRIVATE);
										userid = getMessage.getString("userid","");
									}
									// A top-level comment takes its id and headurl from the
									// response. It gets placeholder time, zero likes and an empty
									// reply list, and it goes to index 0, which is row 1.
									if (isBigComment) {
										Commentlist mCommentlist = comment_responds.fromJson(data, Commentlist.class);
										mCommentlist.userid = userid;
										mCommentlist.comment = mCommentBean.comment;
										mCommentlist.createtime = "刚刚";
										mCommentlist.zannum = "0";
										mCommentlist.iszan = "N";
										mCommentlist.headpic = mCommentlist.headurl;
										mCommentlist.currentcomments = new ArrayList<CurrentCommentsList>();
										showList.add(0, mCommentlist);
										newAdapter.notifyDataSetChanged();

										if (showList.size()>1) {
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													recycler_news_detail.scrollToPosition(3);
												}
											}, 50);
										}else {
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													recycler_news_detail.scrollToPosition(2);
												}
											}, 50);
										}

									} else {
										// A reply to a full-list row goes to the front of that
										// row's replies, and the list then scrolls to that row
										// (index + 1). A reply from the hot block has locPosition
										// -1, so the hot list is fetched again instead.
										if (locPosition!=-1) {
											CurrentCommentsList mCommentlist = comment_responds.fromJson(data, CurrentCommentsList.class);
											mCommentlist.commentid = mCommentBean.commentid;
											mCommentlist.userid = userid;
											mCommentlist.reuserid = mCommentBean.reuserid;
											mCommentlist.reusername = mCommentBean.reusername;
											mCommentlist.comment = mCommentBean.comment;
											showList.get(locPosition).currentcomments.add(0, mCommentlist);
											newAdapter.notifyDataSetChanged();

											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													recycler_news_detail.scrollToPosition(locPosition+1);

												}
											}, 50);
										} else {
											refreshHot();
										}
									}
									Toast.makeText(NewsDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();

								}else {
									Toast.makeText(NewsDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void requestFaile(String data) {
							Toast.makeText(NewsDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
		}
	}


    //打开输入法
    public void openInput(EditText et){
        et.setText("");
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }

    //关闭输入法
    public void closeInput(EditText et){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports itself active.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken() , 0);
        }
    }

	//分享
	public void share() {
		try {
			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("inforid", inforid);
			XutilsRequest.request(Constant.STYLE_81, NewsDetailActivity.this,
					objectlist_request.toString(), new IRequestable() {
						@Override
						public void requestFaile(String data) {

						}

						@Override
						public void requestGetData(String data) {
							JSONObject obj;
							try {
								obj = new JSONObject(data);
								cancelLoading();
								if (titlepic!=null &&titlepic.length()==0) {
									shareUtils.setShareContent(title, "文章转载自【随身保典】，专业让签单更容易！", Constant.getBANNERURL()+obj.getString("shareurl"), Constant.getBANNERURL()+"/mingya/mobile/appweb/banner/images/logo.png");
								} else {
									shareUtils.setShareContent(title, "文章转载自【随身保典】，专业让签单更容易！", Constant.getBANNERURL()+obj.getString("shareurl"), Constant.getBANNERURL()+titlepic);
								}
								shareUtils.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		} catch (Exception e) {
		} 
	}
	
	/**
	 * isComment selects the endpoint: READS_07 with commentid for a comment, or READ_03 with iszan
	 * Y/N for the article. The isZan parameter shadows the field, which is written through
	 * NewsDetailActivity.this.isZan.
	 */
	public void dianzan(final boolean isZan, boolean isComment, String commentid, final int position) {
		Intent intent = new Intent();
		if (TextUtils.isEmpty(userid)) {
			intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
			startActivity(intent);
		}else {
			try {
				JSONObject objectlist_request = new JSONObject();
				if (isComment) {
					objectlist_request.put("userid", userid);
					objectlist_request.put("commentid", commentid);
					// option "0" is sent only for a like; every caller in this class passes isZan
					// = true for comments.
					if (isZan) {
						objectlist_request.put("option", "0");
					}
					XutilsRequest.request(Constant.READS_07, NewsDetailActivity.this,
							objectlist_request.toString(), new IRequestable() {

								@Override
								public void requestGetData(String data) {
									// Only full-list callers pass a position, so the model is
									// patched there and a later rebind keeps the like. Hot-comment
									// callers pass -1 and update their views themselves.
									if (position!=-1) {
										showList.get(position).iszan = "Y";
										showList.get(position).zannum = String.valueOf(Integer.valueOf(showList.get(position).zannum)+1);
									}
								}

								@Override
								public void requestFaile(String data) {
									if (data != null) {
										bean_list_responds = new Gson();
										beanDetail = bean_list_responds.fromJson(data,News_detail_param.class);
									}
								}
							});
				} else {
					objectlist_request.put("userid", userid);
					objectlist_request.put("inforid", inforid);
					if (isZan) {
						objectlist_request.put("iszan", "Y");
					} else {
						objectlist_request.put("iszan", "N");
					}
					XutilsRequest.request(Constant.READ_03, NewsDetailActivity.this,
							objectlist_request.toString(), new IRequestable() {

								@Override
								public void requestGetData(String data) {
									// Counter trace for a like: "" becomes a visible "1", "41"
									// becomes "42", and "999" becomes "999+". When the text is
									// already "999+" neither the number nor the icon changes, but
									// the flag is still set.
									if (isZan) { //点赞
										if (!"999+".equals(zan_number.getText().toString())) { //原来不是999+
											if (TextUtils.isEmpty(zan_number.getText().toString())){
												zan_number.setVisibility(View.VISIBLE);
												zan_number.setText("1");
											}else {
												if (Integer.valueOf(zan_number.getText().toString())!=999) { //现在不是999+
													zan_number.setText(String.valueOf(Integer.valueOf(zan_number.getText().toString())+1));
												} else {
													zan_number.setText("999+"); //变成999+
												}
											}
											zan.setBackgroundResource(R.drawable.news_bottombar_zan_sel);
										}
										NewsDetailActivity.this.isZan = true;
									}else {
										// An unlike lowers a numeric counter by one and restores
										// the plain icon; "999+" is left as it is.
										if (!"999+".equals(zan_number.getText().toString())) {
											zan_number.setText(String.valueOf(Integer.valueOf(zan_number.getText().toString())-1));
											zan.setBackgroundResource(R.drawable.news_bottombar_zan_nor);
										}
										NewsDetailActivity.this.isZan = false;
									}
									zanUI();
								}

								@Override
								public void requestFaile(String data) {
									if (data != null) {
										bean_list_responds = new Gson();
										beanDetail = bean_list_responds.fromJson(data,News_detail_param.class);
									}
								}
							});
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	/**
	 * Toggles the favorite through READS_05. inforids turns into an "inforlists" array of
	 * {inforid} objects, which is empty when the list is null. The success handler flips
	 * isCollected whichever option was sent.
	 */
	public void shoucang(String tag, String option, List<String> inforids) {
		try {
			Intent intent = new Intent();
			if (TextUtils.isEmpty(userid)) {
				intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
				startActivity(intent);
			}else {

				JSONArray inforlists = new JSONArray();
				if (inforids != null){
					for (String inforid:inforids){
						JSONObject object = new JSONObject();
						object.put("inforid",inforid);
						inforlists.put(object);
					}

				}

				JSONObject objectlist_request = new JSONObject();
				objectlist_request.put("inforid", inforid);
				objectlist_request.put("userid", userid);
				objectlist_request.put("infortitle", title);
				objectlist_request.put("picurl", titlepic);
				objectlist_request.put("tag", tag);
				objectlist_request.put("option", option);
				objectlist_request.put("inforlists",inforlists);
				XutilsRequest.request(Constant.READS_05, NewsDetailActivity.this,
						objectlist_request.toString(), new IRequestable() {

							@Override
							public void requestGetData(String data) {
								if (isCollected) {
									isCollected = false;
									shoucang.setBackgroundResource(R.drawable.news_bottombar_collection);
									Toast.makeText(NewsDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
								} else {
									isCollected = true;
									shoucang.setBackgroundResource(R.drawable.news_bottombar_collection_sel);
									Toast.makeText(NewsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();

								}
							}

							@Override
							public void requestFaile(String data) {
								Toast.makeText(NewsDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		} catch (Exception e) {
		} 

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: when offline, the failure page and a toast come back 100 ms later. Otherwise
		// STYLE_79 reloads the detail, rebuilds url for in-app launches and rebinds the header so
		// the WebView loads again; the page's finish hides the loader.
		case R.id.loading_page_fail:
			try {
				createLoading();
				loading_page_fail.setVisibility(View.INVISIBLE);
				if (!IsNetConnet.isNetworkAvailable(NewsDetailActivity.this)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							cancelLoading();
							loading_page_fail.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(),R.string.news_network_error, Toast.LENGTH_SHORT).show();
						}
					}, 100);
				}else {
					JSONObject objectlist_request = new JSONObject();
					objectlist_request.put("userid", userid);
					objectlist_request.put("inforid", inforid);
					XutilsRequest.request(Constant.STYLE_79, NewsDetailActivity.this,
							objectlist_request.toString(), new IRequestable() {
								@Override
								public void requestGetData(String data) {
									//将评论Json转换成Bean类
									bean_list_responds = new Gson();
									beanDetail = bean_list_responds.fromJson(data,News_detail_param.class);
									if ("Y".equals(beanDetail.iszan)) {
										zanUI();
									}
									//更新帖子信息
									desurl = beanDetail.desurl;
									if ("N".equals(sharedPreferences.getString("ispush", ""))) {
										url = Constant.getBANNERURL() + desurl;
									}
									loading_page_fail.setVisibility(View.GONE);
									newAdapter.notifyDataSetChanged();
								}
								@Override
								public void requestFaile(String data) {
									cancelLoading();
									loading_page_fail.setVisibility(View.VISIBLE);
									Toast.makeText(getApplicationContext(),R.string.news_network_error, Toast.LENGTH_SHORT).show();
								}
							});
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_back:
			// With home "backhome", HomePageActivity starts and finish is called, and the code
			// still continues through the common steps below.
			if ("backhome".equalsIgnoreCase(home)) {
				Intent i = new Intent(this, HomePageActivity.class);
				startActivity(i);
				finish();
			}
			isLoaded = false;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Storing "Y" means that the next NewsDetailActivity reads a push payload unless an
			// in-app launcher stores "N" first, as the recommended-item click does.
			editor.putString("ispush", "Y");
			editor.commit();
			isCheckPic = false;
			deleteNum();
			finish();
			break;
		// Tapping the dim area around the quick input hides the input and the keyboard.
		case R.id.input_comment:
			input_comment.setVisibility(View.GONE);
			closeInput(et_comment);
			break;
		case R.id.btn_send:
			// The trimmed text is stored before validation, and then it must be non-empty and at
			// most 100 characters; only then are sendComment, keyboard close and hiding done, in
			// that order.
			mCommentBean.comment = et_comment.getText().toString().trim();
			if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
				Toast.makeText(NewsDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else if (et_comment.getText().toString().trim().length()>100) {
				Toast.makeText(NewsDetailActivity.this, "评论最多可输入100字", Toast.LENGTH_SHORT).show();
			}else {
				sendComment();
				closeInput(et_comment);
				input_comment.setVisibility(View.GONE);
			}
			break;
		// pinglun with an empty hint and -1 marks a top-level comment and resets the bean without
		// opening the inline input. SendCommentActivity then starts with request 102, and
		// onActivityResult posts the result.
		case R.id.write_comment:
			isCheckPic = false;
			Intent intents = new Intent();
			if (TextUtils.isEmpty(userid)) {
				intents.setClass(NewsDetailActivity.this, LoginFastActivity.class);
				startActivity(intents);
			}else{
				pinglun("", "", "", "", -1);
				Intent intent = new Intent(NewsDetailActivity.this, SendCommentActivity.class);
				startActivityForResult(intent, 102);
				overridePendingTransition(0,0);
			}
			break;
		case R.id.bottom_comment:
			// With at least one comment loaded the list jumps to the comment area; with none it
			// does nothing.
			if (showList.size()>1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						recycler_news_detail.scrollToPosition(3);

					}
				}, 50);
			} else if (showList.size()==1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						recycler_news_detail.scrollToPosition(2);
					}
				}, 50);
			}
			break;
		case R.id.bottom_zan:

			// The bottom button only likes; once isZan is true, taps are ignored. The animation
			// swaps the icon image when it ends, while dianzan updates the counter when its
			// request succeeds.
			if (!isZan) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.img_scale_card_s2b);
				animation.setFillAfter(false);
				zan.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						zan.setImageResource(R.drawable.news_yizan);
					}
				});

				dianzan(true, false, "", -1);
			}
			break;
		case R.id.bottom_shoucang:
			// Option "1" is sent when the article is already a favorite and "0" when it is not.
			if (isCollected) {
				shoucang(tag, "1",null);
			} else {
				shoucang(tag, "0",null);
			}

			break;
		case R.id.bottom_share:
			isCheckPic = false;
			if (TextUtils.isEmpty(userid)) {
				Intent intent = new Intent();
				intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
				startActivity(intent);
			}else {
				share();
			}
			break;

		case R.id.xiangqing_zhidao_1: //知道了
		{
			// Dismissal is stored as "Y", so initUI keeps the tip hidden on later screens.
			firstToND="Y";
			xiangqing_float_1.setVisibility(View.GONE);
			edit.putString("firstToND", "Y");
			edit.commit();
		}
		break;
		default:
			break;
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored. Any return, from SendCommentActivity (102) or
		// elsewhere, posts mCommentBean when its comment has been filled since pinglun reset it.
		if (!"".equals(mCommentBean.comment) && mCommentBean.comment != null){
			sendComment();
		}
	}

	@Override
	public void onBackPressed() {

		// With home "backhome", a home screen is started and super.onBackPressed is called.
		// Because that branch has just stored ispush "Y", the next check also passes, and the
		// common tail runs after both.
		if ("backhome".equalsIgnoreCase(home)) {
			Intent i = new Intent(this, HomePageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ispush", "Y");
			editor.commit();
			super.onBackPressed();
		}
		// Push launches, or any launch where ispush is not "N", return to a cleared-top
		// HomePageActivity.
		if (!"N".equals(sharedPreferences.getString("ispush", ""))) {

			Intent i = new Intent(this, HomePageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ispush", "Y");
			editor.commit();
			super.onBackPressed();
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("ispush", "Y");
		editor.commit();
		isCheckPic = false;
		isLoaded = false;
		deleteNum();
		// 0 is View.VISIBLE, so an open quick input is closed first and the screen stays;
		// otherwise back proceeds.
		if (input_comment.getVisibility()==0) {input_comment.setVisibility(View.GONE);}
		else {super.onBackPressed();}
	}
	
	//去掉加载动画，刷新承载动画的RelativeLayout
	public void cancelLoading() {
		loading_page.setVisibility(View.GONE);
		loading_page_fail.setVisibility(View.GONE);
	}
	
	//启动RelativeLayout加载动画
	public static void createLoading() {
		loading_page_fail.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
	}
	/**
	 * A parameterized query keeps the id out of the SQL text.
	 */
	public boolean getReadList(String inforid){
		// Returns true when at least one infor row has this inforid; onPageFinished inserts the
		// read mark only when this is false.
		Boolean flag=true;
		cursor=db.rawQuery("select * from infor where inforid=?", new String[]{inforid.toString()});
		if(cursor.moveToNext())
		{
			flag=true;
		}
		else
		{
			flag=false;
		}
		cursor.close();
		return flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// userid is read again on every start, so a login completed on LoginFastActivity takes
		// effect when the user comes back here.
		userid = sharedPreferences.getString("userid", "");
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**根据手机的分辨率从 px(像素) 的单位 转成为 dp**/
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse; for example, 28 px at density 2.75 gives about 10.18 + 0.5,
		// which truncates to 10 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Set when header row 0 binds and cleared on both back paths.
	 */
	boolean isLoaded = false;
	boolean ispause = false;
	boolean isSmallComment = false;

	/**
	 * Posts STYLE_82 with userid and inforid using the application context and ignores the
	 * response.
	 */
	public void markIsRead() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userid);
			obj.put("inforid", inforid);
			XutilsRequest.request(Constant.STYLE_82, getApplicationContext(), obj.toString(), new IRequestable() {
				@Override
				public void requestGetData(String data) {

				}

				@Override
				public void requestFaile(String data) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

///////////////////////////////////////////////Adapter///////////////////////////////////////
	public class MyAdapter extends BaseRecyclerAdapter {
		private static final int TYPE_ITEM = 0;  
		private static final int TYPE_FOOTER = 1;
		private static final int TYPE_END = 2;
		private static final int TYPE_START = 3;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}
		/**
		 * Reloads the header WebView through the last StartViewHolder created; it does nothing
		 * before that holder exists.
		 */
		public void setWebView(){
			if (viewholder!=null) {
				viewholder.mWebView.reload();
			}
		}
		/**
		 * Returns null until the header row has been created.
		 */
		public WebView getWebView(){
			if (viewholder!=null) {
				return  viewholder.mWebView;
			} else {
				return null;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;   
	        View view = null;  
	        if(viewType == TYPE_ITEM) {      
	            // Inflated without a parent, so explicit MATCH_PARENT width params are needed for
	            // the row to span the list.
	            view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detail_comment, null);  
	            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));         
	        }
	        else if (viewType == TYPE_START) {
	            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_detail_header, null);  
	            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
	        } else if(viewType == TYPE_FOOTER) {
	            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer, null);  
	        } else if(viewType == TYPE_END) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detail_bottom, null);
			}
	        if (viewType == TYPE_START) {
				holder = new StartViewHolder(view);
				// The header holder is remembered so that onPause can reach its WebView.
				viewholder = (StartViewHolder)holder;
			} else if(viewType == TYPE_ITEM) {
	            holder = new MyViewHolder(view);  
	        } else if(viewType == TYPE_FOOTER) {
				holder = new FooterViewHolder(view);
			} else if(viewType == TYPE_END) {
				holder = new EndViewHolder(view);
			}
	        return holder;   
		}

		private OnItemClickLitener mOnItemClickLitener;

		public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
			this.mOnItemClickLitener = mOnItemClickLitener;
		}
		
		StartViewHolder viewholder = null;
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			count++;
			// Row 0 configures the WebView on every bind: no cache, the JS bridge under "appobj",
			// JavaScript and DOM storage on, and a new MyChromeClient. It then loads url, so any
			// notifyDataSetChanged that rebinds row 0 reloads the article.
			if(position == 0) { //加载页头Webview布局，Webview展示绑定
				((StartViewHolder)holder).mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				((StartViewHolder)holder).mWebView.setWebViewClient(new MyWebViewClient());
				((StartViewHolder)holder).mWebView.setFocusable(false);
				((StartViewHolder)holder).mWebView.addJavascriptInterface(new JsRecallJava(), "appobj");
				((StartViewHolder)holder).mWebView.getSettings().setJavaScriptEnabled(true);//开启JavaScript
				((StartViewHolder)holder).mWebView.getSettings().setDomStorageEnabled(true);
				xwebchromeclient = new MyChromeClient(((StartViewHolder)holder).mWebView);
				((StartViewHolder)holder).mWebView.setWebChromeClient(xwebchromeclient);
				((StartViewHolder)holder).mWebView.loadUrl(url);
				// Below, the full-comment block shows when showList has entries, and otherwise a
				// blank prompt shows whose tap starts a new top-level comment.
				isLoaded = true;
				//显示两个位置的评论
				if (showList==null || showList.size()==0) {
					((StartViewHolder)holder).all_comment_block.setVisibility(View.GONE);
					((StartViewHolder)holder).all_comment_blank_block.setVisibility(View.VISIBLE);
				} else {
					((StartViewHolder)holder).all_comment_block.setVisibility(View.VISIBLE);
					((StartViewHolder)holder).all_comment_blank_block.setVisibility(View.GONE);
				}
				
				((StartViewHolder)holder).all_comment_blank_block.setOnClickListener(new View.OnClickListener() {
					// Same flow as the write_comment button: reset the bean as a top-level
					// comment, then open SendCommentActivity with request 102.
					@Override
					public void onClick(View v) {
						pinglun("", "", "", "", -1);
						isCheckPic = false;
						Intent intent = new Intent(NewsDetailActivity.this, SendCommentActivity.class);
						startActivityForResult(intent, 102);
						overridePendingTransition(0, 0);
					}
				});
				
				
				//推荐内容
				if (recommentList==null || recommentList.size()==0) {
					((StartViewHolder) holder).recommond_block.setVisibility(View.GONE);
				}else {
					((StartViewHolder) holder).recommond_block.setVisibility(View.VISIBLE);
					((StartViewHolder) holder).recommond_block_zone.removeAllViews();
					// j copies the loop index for the click listener, which reads
					// recommentList.get(j) when tapped.
					for (int i=0;i<recommentList.size();i++) {
						int j = i;
						View view =  LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.list_item_news_recommond, null);
						view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						
						TextView iv_text = (TextView) view.findViewById(R.id.tv_msg_line);
							iv_text.setText(recommentList.get(i).title);
							// Tag colors go through Color.parseColor, so tagcolor must be a color
							// string that it accepts whenever a tag is present.
							if (recommentList.get(i).tag!=null && !TextUtils.isEmpty(recommentList.get(i).tag)) {
								(view.findViewById(R.id.rl_bg)).setVisibility(View.VISIBLE);
								((TextView)view.findViewById(R.id.iv_tag)).setText(recommentList.get(i).tag);
								((TextView)view.findViewById(R.id.iv_tag)).setTextColor(Color.parseColor(recommentList.get(i).tagcolor));
								((SmallRoundedRectangle)view.findViewById(R.id.rr_bg)).setColor(recommentList.get(i).tagcolor);
							}

							ImageView iv_news_list = (ImageView) view.findViewById(R.id.iv_news_list);
							iv_news_list.setAdjustViewBounds(true);
							iv_news_list.setMaxHeight(100);
							iv_news_list.setMaxWidth(100);
							Picasso.with(context).load(Constant.getBANNERURL()+recommentList.get(i).titlepic).placeholder(R.drawable.news_default_img).into(iv_news_list);

						// Opens the chosen article in a new NewsDetailActivity with ispush "N", so
						// it reads plain extras, and then finishes this one. The new instance's
						// initParam replaces the shared static lists.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(NewsDetailActivity.this, NewsDetailActivity.class);
								String inforid = recommentList.get(j).inforid;
								intent.putExtra("inforid", recommentList.get(j).inforid);
								intent.putExtra("titlepic", recommentList.get(j).titlepic);
								intent.putExtra("title", recommentList.get(j).title);
								sharedPreferences.edit();
								SharedPreferences.Editor editors = sharedPreferences.edit();
								editors.putString("ispush", "N");
								editors.commit();
								startActivityForResult(intent,1);
								isCheckPic = false;
								finish();
							}
						});
						((StartViewHolder)holder).recommond_block_zone.addView(view);
					}
					// A divider follows the last recommended item.
					View line =  LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.view_line_horizental, null);
					line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					((StartViewHolder)holder).recommond_block_zone.addView(line);
				}
				
				//热门评论
				if (hotList==null || hotList.size()==0) {
					((StartViewHolder)holder).hot_comment_block.setVisibility(View.GONE);
				} else {
					((StartViewHolder)holder).hot_comment_item.removeAllViews();
					((StartViewHolder)holder).hot_comment_block.setVisibility(View.VISIBLE);
					// Hot comments are plain views added inside the header, not recycler rows, so
					// they are rebuilt from hotList each time row 0 binds.
					for (int i=0;i<hotList.size();i++) {
						int k = i;
						View view_hot = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.list_item_detail_comment, null);
				        view_hot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));   
				        CircleImageView headImg = (CircleImageView) view_hot.findViewById(R.id.headImg);
						TextView username = (TextView) view_hot.findViewById(R.id.username);
						TextView comp_name = (TextView) view_hot.findViewById(R.id.comp_name);
						TextView comment_time = (TextView) view_hot.findViewById(R.id.comment_time);
						TextView zan_number = (TextView) view_hot.findViewById(R.id.zan_number);
						TextView comment = (TextView) view_hot.findViewById(R.id.comment);
						// Both ImageLoader caches are cleared before each avatar load, so every
						// hot-comment avatar is fetched again.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().displayImage(Constant.getBANNERURL()+hotList.get(k).headpic, headImg);
						LinearLayout revert = (LinearLayout) view_hot.findViewById(R.id.revert);
						RelativeLayout btn_zan = (RelativeLayout) view_hot.findViewById(R.id.btn_zan);
						RelativeLayout layout = (RelativeLayout) view_hot.findViewById(R.id.item_main);
						TextView comment_icon = (TextView) view_hot.findViewById(R.id.comment_icon);
						//评论中的回复
						if (hotList.get(i).currentcomments != null && hotList.get(i).currentcomments.size() != 0) {
							// With more than three replies, only the first three show, followed by
							// a "more" row that opens CommentDetailActivity; with three or fewer,
							// all are shown.
							if (hotList.get(i).currentcomments.size()>3) { //超过3条只显示3条
								for (int j=0;j<3;j++) {
									int m = j;
									View revert_view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_news_revert, null);
							        revert_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));   
									TextView recomment = (TextView) revert_view.findViewById(R.id.recomment);
									TextView user_name = (TextView) revert_view.findViewById(R.id.user_name);
									TextView huifu = (TextView) revert_view.findViewById(R.id.huifu);
									TextView reusername = (TextView) revert_view.findViewById(R.id.reusername);
									final CurrentCommentsList revert_bean = hotList.get(i).currentcomments.get(j);
									if (revert_bean.reusername != null & !TextUtils.isEmpty(revert_bean.reusername)) {
										// A reply to someone renders as "name回复target:text", and a
										// plain reply renders as "name:text" with the target views
										// hidden.
										recomment.setText(revert_bean.username+"回复"+revert_bean.reusername+":"+revert_bean.comment);
										user_name.setVisibility(View.VISIBLE);
										huifu.setVisibility(View.VISIBLE);
										reusername.setVisibility(View.VISIBLE);
										user_name.setText(revert_bean.username);
										reusername.setText(revert_bean.reusername);
									} else {
										recomment.setText(revert_bean.username+":"+revert_bean.comment);
										user_name.setVisibility(View.VISIBLE);
										huifu.setVisibility(View.GONE);
										reusername.setVisibility(View.GONE);
										user_name.setText(revert_bean.username);
									}
									user_name.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											isCheckPic = false;
											Intent intent = new Intent();
											intent.putExtra("userid", revert_bean.userid);
											intent.putExtra("desurl", revert_bean.tageturl);
											intent.putExtra("title", "个人名片");
											intent.setClass(NewsDetailActivity.this, PointsActivity.class);
											startActivity(intent);
										}
									});
									reusername.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											isCheckPic = false;
											Intent intent = new Intent();
											intent.putExtra("userid", revert_bean.reuserid);
											intent.putExtra("desurl", revert_bean.retageturl);
											intent.putExtra("title", "个人名片");
											intent.setClass(NewsDetailActivity.this, PointsActivity.class);
											startActivity(intent);
										}
									});
									// Tapping a reply opens an action sheet offering reply,
									// cancel, and delete for the user's own reply or report for
									// anyone else's.
									revert_view.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											View view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.recomment_dialog, null);
											builder = new AlertDialog.Builder(NewsDetailActivity.this).create();
											builder.show();
											builder.setCanceledOnTouchOutside(true);
											builder.setContentView(view);
											Window window = builder.getWindow();
											window.setGravity(Gravity.BOTTOM);
											window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
											WindowManager windowManager = builder.getWindow().getWindowManager(); 										
											DisplayMetrics dm = new DisplayMetrics();
											windowManager.getDefaultDisplay().getMetrics(dm);
											WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
											lp.width = dm.widthPixels; 
											// 80 is the value of Gravity.BOTTOM, matching the
											// window gravity set above; the width is set to the
											// full screen width.
											lp.gravity = 80;
											builder.getWindow().setAttributes(lp);	
											TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
											btn_cacel.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.cancel();
												}
											});
											LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
											LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
											ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
											TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
											if (hotList.get(k).currentcomments.get(m).userid.equals(userid)) {
												iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
												tv_jubao.setText("删除");
												btn_jubao.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
                                                        // Positions (-1, -1) send the success handler to
                                                        // refreshHot, because hot rows have no showList
                                                        // index.
                                                        deleteComment(hotList.get(k).currentcomments.get(m).comreid, "", true, -1, -1);
														builder.cancel();
													}
												});
											} else {
												iv_jubao.setImageResource(R.drawable.news_comment_click_report);
												tv_jubao.setText("举报");
												btn_jubao.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
                                                        reportComment(hotList.get(k).currentcomments.get(m).comreid, "",hotList.get(k).currentcomments.get(m).comment);
														builder.cancel();
													}
												});
											}
											
												
											btn_pinglun.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													builder.cancel();
                                                    // A non-empty hint with position -1 opens the inline
                                                    // input as a reply, and sendComment then refetches
                                                    // the hot list.
                                                    pinglun("回复"+hotList.get(k).currentcomments.get(m).username+":", hotList.get(k).currentcomments.get(m).userid,hotList.get(k).currentcomments.get(m).username, hotList.get(k).currentcomments.get(m).commentid, -1);
												}
											});
										}
									});
									revert.addView(revert_view);
								}
												View item_comment_more = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_comment_more, null);
										        item_comment_more.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
										        item_comment_more.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
														isCheckPic = false;
														Intent intent = new Intent();
														intent.setClass(getApplicationContext(), CommentDetailActivity.class);
														intent.putExtra("userid", hotList.get(k).userid);
														intent.putExtra("inforid", inforid);
														intent.putExtra("commentid", hotList.get(k).commentid);
														// -1 tells onResume that a hot comment was opened,
														// so it refetches the hot list instead of patching a
														// row.
														tempPosition = -1;
														startActivity(intent);
														backFromCommentDetail = true;
													}
										        });
												revert.addView(item_comment_more);
										 
							} else {   //不超过3条
								for (int j=0;j<hotList.get(i).currentcomments.size();j++) {
									int m = j;
									View revert_view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_news_revert, null);
											revert_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));   
											TextView recomment = (TextView) revert_view.findViewById(R.id.recomment);
											TextView user_name = (TextView) revert_view.findViewById(R.id.user_name);
											TextView huifu = (TextView) revert_view.findViewById(R.id.huifu);
											TextView reusername = (TextView) revert_view.findViewById(R.id.reusername);
											final CurrentCommentsList revert_bean = hotList.get(i).currentcomments.get(j);
											if (revert_bean.reusername != null & !TextUtils.isEmpty(revert_bean.reusername)) {
												recomment.setText(revert_bean.username+"回复"+revert_bean.reusername+":"+revert_bean.comment);
												user_name.setVisibility(View.VISIBLE);
												huifu.setVisibility(View.VISIBLE);
												reusername.setVisibility(View.VISIBLE);
												user_name.setText(revert_bean.username);
												reusername.setText(revert_bean.reusername);
											} else {
												recomment.setText(revert_bean.username+":"+revert_bean.comment);
												user_name.setVisibility(View.VISIBLE);
												huifu.setVisibility(View.GONE);
												reusername.setVisibility(View.GONE);
												user_name.setText(revert_bean.username);
											}
											user_name.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													isCheckPic = false;
													Intent intent = new Intent();
													intent.putExtra("userid", revert_bean.userid);
													intent.putExtra("desurl", revert_bean.tageturl);
													intent.putExtra("title", "个人名片");
													intent.setClass(NewsDetailActivity.this, PointsActivity.class);
													startActivity(intent);
												}
											});
											reusername.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													isCheckPic = false;
													Intent intent = new Intent();
													intent.putExtra("userid", revert_bean.reuserid);
													intent.putExtra("desurl", revert_bean.retageturl);
													intent.putExtra("title", "个人名片");
													intent.setClass(NewsDetailActivity.this, PointsActivity.class);
													startActivity(intent);
												}
											});
											revert_view.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													View view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.recomment_dialog, null);
													builder = new AlertDialog.Builder(NewsDetailActivity.this).create();
													builder.show();
													builder.setCanceledOnTouchOutside(true);
													builder.setContentView(view);
													Window window = builder.getWindow();
													window.setGravity(Gravity.BOTTOM);
													window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
													WindowManager windowManager = builder.getWindow().getWindowManager(); 										
													DisplayMetrics dm = new DisplayMetrics();
													windowManager.getDefaultDisplay().getMetrics(dm);
													WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
													lp.width = dm.widthPixels; 
													lp.gravity = 80;
													builder.getWindow().setAttributes(lp);	
													TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
													btn_cacel.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															builder.cancel();
														}
													});
													LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
													LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
													ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
													TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
													if (hotList.get(k).currentcomments.get(m).userid.equals(userid)) {
														iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
														tv_jubao.setText("删除");
														btn_jubao.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
                                                                deleteComment(hotList.get(k).currentcomments.get(m).comreid, "", true, -1,-1);
																builder.cancel();
															}
														});
													} else {
														iv_jubao.setImageResource(R.drawable.news_comment_click_report);
														tv_jubao.setText("举报");
														btn_jubao.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
                                                                reportComment(hotList.get(k).currentcomments.get(m).comreid, "",hotList.get(k).currentcomments.get(m).comment);
																builder.cancel();
															}
														});
													}
													
														
													btn_pinglun.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															builder.cancel();
                                                            pinglun("回复"+hotList.get(k).currentcomments.get(m).username+":", hotList.get(k).currentcomments.get(m).userid,hotList.get(k).currentcomments.get(m).username, hotList.get(k).currentcomments.get(m).commentid, -1);
														}
													});
												}
											});
											revert.addView(revert_view);
										  	}
									 	}									
			                 }  //评论中回复判断结束
						
                         TextView zan_icon = (TextView) view_hot.findViewById(R.id.zan_icon);
                         if (hotList.get(i).iszan!=null && "Y".equals(hotList.get(i).iszan)) {
                        	 zan_icon.setBackgroundResource(R.drawable.news_yizan);
                         }
                         username.setText(hotList.get(i).username);
                         comp_name.setText(hotList.get(i).compname);
                         comment_time.setText(hotList.get(i).createtime);
                        
                         // zannum must parse as an integer; values above 999 show "999+".
                         if (Integer.valueOf(hotList.get(i).zannum.toString())>999) {
                        	 zan_number.setText("999+");
                         } else {
                        	 zan_number.setText(hotList.get(i).zannum);
                         }
                         comment.setText(hotList.get(i).comment);
                         
                         // Hot rows keep the commentid itself in this tag, while full-list rows
                         // keep the showList index, so the two lookups are not interchangeable.
                         zan_number.setTag(hotList.get(i).commentid);
                         // The liked state lives in the button's tag as a Boolean, read back
                         // through String.valueOf and Boolean.valueOf; the dialog and the button
                         // both check and set it.
                         if ("Y".equals(hotList.get(i).iszan)) {
                        	 btn_zan.setTag(true);
                         } else {
                        	 btn_zan.setTag(false);
                         }
                         
                       //添加所有评论的监听！      
                         headImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isCheckPic = false;
									Intent intent = new Intent();
									intent.putExtra("userid", hotList.get(k).userid);
									intent.putExtra("desurl", hotList.get(k).tageturl);
									intent.putExtra("title", "个人名片");
									intent.setClass(NewsDetailActivity.this, PointsActivity.class);
									startActivity(intent);
								}
						 });
                         username.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									isCheckPic = false;
									Intent intent = new Intent();
									intent.putExtra("userid", hotList.get(k).userid);
									intent.putExtra("desurl", hotList.get(k).tageturl);
									intent.putExtra("title", "个人名片");
									intent.setClass(NewsDetailActivity.this, PointsActivity.class);
									startActivity(intent);
								}
						 });               
                         comment.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									View view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.comment_dialog, null);
									builder = new AlertDialog.Builder(NewsDetailActivity.this).create();
									builder.show();
									builder.setCanceledOnTouchOutside(true);
									builder.setContentView(view);
									Window window = builder.getWindow();
									window.setGravity(Gravity.BOTTOM);
									window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
									WindowManager windowManager = builder.getWindow().getWindowManager(); 										
									DisplayMetrics dm = new DisplayMetrics();
									windowManager.getDefaultDisplay().getMetrics(dm);
									WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
									lp.width = dm.widthPixels; 
									lp.gravity = 80;
									builder.getWindow().setAttributes(lp);	
									TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
									btn_cacel.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.cancel();
										}
									});
									LinearLayout btn_dianzan = (LinearLayout) view.findViewById(R.id.btn_dianzan);
									LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
									LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
									ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
									TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
									if (hotList.get(k).userid.equals(userid)) {
										iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
										tv_jubao.setText("删除");
										btn_jubao.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
                                                deleteComment(hotList.get(k).commentid, "", false, -1,-1);
												builder.cancel();
											}
										});
									} else {
										iv_jubao.setImageResource(R.drawable.news_comment_click_report);
										tv_jubao.setText("举报");
										btn_jubao.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
                                                reportComment(hotList.get(k).commentid, "",hotList.get(k).comment);
												builder.cancel();
											}
										});
									}
									TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
				        			 // This dialog's like label reads the hot comment's like tag, and
				        			 // liking through it sets that tag.
				        			 if (Boolean.valueOf(String.valueOf(btn_zan.getTag()))) {
				        				 tv_dianzan.setText("已赞");
				        			 }else {
				        				 tv_dianzan.setText("点赞");
				        			 }
				        			 btn_dianzan.setOnClickListener(new View.OnClickListener() {
				        				 @Override
				        				 public void onClick(View v) {
				        					 if (TextUtils.isEmpty(userid)) {
				        						 isCheckPic = false;
				        						 Intent intent = new Intent();
				        						 intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
				        						 startActivity(intent);
				        					 } else {
				        						 // Likes only when not yet liked. It passes position
				        						 // -1, so showList is left alone and the counter and
				        						 // icon are updated here; for example, "998" becomes
				        						 // "999" and "999" becomes "999+".
				        						 if (!Boolean.valueOf(String.valueOf(btn_zan.getTag()))) {
				        							 tv_dianzan.setText("已赞");
				        							 btn_zan.setTag(true);
				        							 dianzan(true, true, String.valueOf(zan_number.getTag()), -1);
				        							 if (Integer.valueOf(zan_number.getText().toString())<999) {
				        								 zan_number.setText(String.valueOf(Integer.valueOf(zan_number.getText().toString())+1));
				        							 } else {
				        								 zan_number.setText("999+");
				        							 }
				        							 zan_icon.setBackgroundResource(R.drawable.news_yizan);
				        						 } 
												builder.cancel();
				        					 }
				        				 }
				        			 });
									btn_pinglun.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											builder.cancel();
                                            pinglun("回复"+hotList.get(k).username+":", "", "", hotList.get(k).commentid, -1);
										}
									});
								}
						});        
                         //添加赞的监听
                         btn_zan.setOnClickListener(new View.OnClickListener() {
                 			 // This listener keeps its own isZan, reloaded from the view tag on
                 			 // each click, so it shadows the activity field.
                 			 boolean isZan = false;
                        	 @Override
                 			 public void onClick(View v) {
									isZan = Boolean.valueOf(String.valueOf(v.getTag()));
                 					if(TextUtils.isEmpty(userid)){
                 						Intent intent = new Intent();
                 						intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
                 						startActivity(intent);
                 						
                 					}else {
                 						if (!isZan) {            						
                 							v.setTag(true);
                 							dianzan(true, true, String.valueOf(zan_number.getTag()), -1);
                 							if (Integer.valueOf(zan_number.getText().toString())<999) {
                 								zan_number.setText(String.valueOf(Integer.valueOf(zan_number.getText().toString())+1));
                 							} else {
                 								zan_number.setText("999+");
                 							}
                 							zan_icon.setBackgroundResource(R.drawable.news_yizan);
                 						} 
                 					}
                 			 }
                         });
                         
                       //添加评论回复评论监听
                         comment_icon.setOnClickListener(new View.OnClickListener() {
                 			 @Override
                 			 public void onClick(View v) {

                 				 // Replies to a hot comment send empty target user fields, and the
                 				 // hint is non-empty, so the inline input opens.
                 				 pinglun("回复"+hotList.get(k).username+":", "", "", hotList.get(k).commentid, -1);
                 			 }
                         });

                         //添加到视图中
                         ((StartViewHolder)holder).hot_comment_item.addView(view_hot);   
                     }
				}
				
				
			} else if(position<showList.size()+1 && position != 0 && showList.size()>0) { //全部列表页评论数据加载
				((MyViewHolder)holder).revert.removeAllViews();
                 // Full-list row p shows showList.get(p-1). The reply container is cleared first
                 // because recycled holders still hold the previous row's reply views.
                 if (showList.get(position-1).currentcomments != null && showList.get(position-1).currentcomments.size() != 0) {
                	 // Same limit as the hot block: at most three replies plus a "more" row;
                	 // replies deleted here pass (row, reply) indices so that they are removed
                	 // locally.
                	 if (showList.get(position-1).currentcomments.size()>3) {
									for (int j=0;j<3;j++) {
										int m = j;
										View revert_view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_news_revert, null);
												revert_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
												TextView recomment = (TextView) revert_view.findViewById(R.id.recomment);
												TextView user_name = (TextView) revert_view.findViewById(R.id.user_name);
												TextView huifu = (TextView) revert_view.findViewById(R.id.huifu);
												TextView reusername = (TextView) revert_view.findViewById(R.id.reusername);
												final CurrentCommentsList revert_bean = showList.get(position-1).currentcomments.get(j);
												if (revert_bean.reusername != null & !TextUtils.isEmpty(revert_bean.reusername)) {
													recomment.setText(revert_bean.username+"回复"+revert_bean.reusername+":"+revert_bean.comment);
													user_name.setVisibility(View.VISIBLE);
													huifu.setVisibility(View.VISIBLE);
													reusername.setVisibility(View.VISIBLE);
													user_name.setText(revert_bean.username);
													reusername.setText(revert_bean.reusername);
												} else {
													recomment.setText(revert_bean.username+":"+revert_bean.comment);
													recomment.setText(revert_bean.username+":"+revert_bean.comment);
													user_name.setVisibility(View.VISIBLE);
													huifu.setVisibility(View.GONE);
													reusername.setVisibility(View.GONE);
													user_name.setText(revert_bean.username);
												}
												user_name.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														isCheckPic = false;
														Intent intent = new Intent();
														intent.putExtra("userid", revert_bean.userid);
														intent.putExtra("desurl", revert_bean.tageturl);
														intent.putExtra("title", "个人名片");
														intent.setClass(NewsDetailActivity.this, PointsActivity.class);
														startActivity(intent);
													}
												});
									
												reusername.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														isCheckPic = false;
														Intent intent = new Intent();
														intent.putExtra("userid", revert_bean.reuserid);
														intent.putExtra("desurl", revert_bean.retageturl);
														intent.putExtra("title", "个人名片");
														intent.setClass(NewsDetailActivity.this, PointsActivity.class);
														startActivity(intent);
													}
												});
												revert_view.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														View view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.recomment_dialog, null);
														builder = new AlertDialog.Builder(NewsDetailActivity.this).create();
														builder.show();
														builder.setCanceledOnTouchOutside(true);
														builder.setContentView(view);
														Window window = builder.getWindow();
														window.setGravity(Gravity.BOTTOM);
														window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
														WindowManager windowManager = builder.getWindow().getWindowManager(); 										
														DisplayMetrics dm = new DisplayMetrics();
														windowManager.getDefaultDisplay().getMetrics(dm);
														WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
														lp.width = dm.widthPixels; 
														lp.gravity = 80;
														builder.getWindow().setAttributes(lp);	
														TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
														btn_cacel.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																builder.cancel();
															}
														});
														LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
														LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
														ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
														TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
														if (showList.get(position-1).currentcomments.get(m).userid.equals(userid)) {
															iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
															tv_jubao.setText("删除");
															btn_jubao.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View v) {
                                                                    // With both indices set, deleteComment removes this
                                                                    // reply from showList on success without refetching.
                                                                    deleteComment(showList.get(position-1).currentcomments.get(m).comreid, "", true, position-1, m);
																	builder.cancel();
																}
															});
														} else {
															iv_jubao.setImageResource(R.drawable.news_comment_click_report);
															tv_jubao.setText("举报");
															btn_jubao.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View v) {
                                                                    reportComment(showList.get(position-1).currentcomments.get(m).comreid, "",showList.get(position-1).currentcomments.get(m).comment);
																	builder.cancel();
																}
															});
														}
														
															
														btn_pinglun.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																builder.cancel();
                                                                pinglun("回复"+showList.get(position-1).currentcomments.get(m).username+":", showList.get(position-1).currentcomments.get(m).userid,showList.get(position-1).currentcomments.get(m).username, showList.get(position-1).currentcomments.get(m).commentid, position-1);
															}
														});
													}
												});
												((MyViewHolder)holder).revert.addView(revert_view);
											}
										View item_comment_more = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_comment_more, null);
								        item_comment_more.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								        item_comment_more.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													isCheckPic = false;
													Intent intent = new Intent();
													intent.setClass(getApplicationContext(), CommentDetailActivity.class);
													// The row index is recorded before
													// CommentDetailActivity starts, so onResume can put
													// the updated replies back into this row.
													tempPosition = position-1;
													intent.putExtra("userid", showList.get(position-1).userid);
													intent.putExtra("inforid", inforid);
													intent.putExtra("commentid", showList.get(position-1).commentid);
													startActivity(intent);
													backFromCommentDetail = true;
												}
								        });
										((MyViewHolder)holder).revert.addView(item_comment_more);
								           } else{
									
									for (int j=0;j<showList.get(position-1).currentcomments.size();j++) {
										int m = j;
											View revert_view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.item_news_revert, null);
											revert_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
											TextView recomment = (TextView) revert_view.findViewById(R.id.recomment);
											TextView user_name = (TextView) revert_view.findViewById(R.id.user_name);
											TextView huifu = (TextView) revert_view.findViewById(R.id.huifu);
											TextView reusername = (TextView) revert_view.findViewById(R.id.reusername);
											final CurrentCommentsList revert_bean = showList.get(position-1).currentcomments.get(j);
											if (revert_bean.reusername != null & !TextUtils.isEmpty(revert_bean.reusername)) {
												recomment.setText(revert_bean.username+"回复"+revert_bean.reusername+":"+revert_bean.comment);
												user_name.setVisibility(View.VISIBLE);
												huifu.setVisibility(View.VISIBLE);
												reusername.setVisibility(View.VISIBLE);
												user_name.setText(revert_bean.username);
												reusername.setText(revert_bean.reusername);
											} else {
												recomment.setText(revert_bean.username+":"+revert_bean.comment);
												recomment.setText(revert_bean.username+":"+revert_bean.comment);
												user_name.setVisibility(View.VISIBLE);
												huifu.setVisibility(View.GONE);
												reusername.setVisibility(View.GONE);
												user_name.setText(revert_bean.username);
											}
											user_name.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													isCheckPic = false;
													Intent intent = new Intent();
													intent.putExtra("userid", revert_bean.userid);
													intent.putExtra("desurl", revert_bean.tageturl);
													intent.putExtra("title", "个人名片");
													intent.setClass(NewsDetailActivity.this, PointsActivity.class);
													startActivity(intent);
												}
											});
								
											reusername.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													isCheckPic = false;
													Intent intent = new Intent();
													intent.putExtra("userid", revert_bean.reuserid);
													intent.putExtra("desurl", revert_bean.retageturl);
													intent.putExtra("title", "个人名片");
													intent.setClass(NewsDetailActivity.this, PointsActivity.class);
													startActivity(intent);
												}
											});
											revert_view.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													View view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.recomment_dialog, null);
													builder = new AlertDialog.Builder(NewsDetailActivity.this).create();
													builder.show();
													builder.setCanceledOnTouchOutside(true);
													builder.setContentView(view);
													Window window = builder.getWindow();
													window.setGravity(Gravity.BOTTOM);
													window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
													WindowManager windowManager = builder.getWindow().getWindowManager(); 										
													DisplayMetrics dm = new DisplayMetrics();
													windowManager.getDefaultDisplay().getMetrics(dm);
													WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
													lp.width = dm.widthPixels; 
													lp.gravity = 80;
													builder.getWindow().setAttributes(lp);	
													TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
													btn_cacel.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															builder.cancel();
														}
													});
													LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
													LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
													ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
													TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
													if (showList.get(position-1).currentcomments.get(m).userid.equals(userid)) {
														iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
														tv_jubao.setText("删除");
														btn_jubao.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
                                                                deleteComment(showList.get(position-1).currentcomments.get(m).comreid, "", true, position-1, m);
																builder.cancel();
															}
														});
													} else {
														iv_jubao.setImageResource(R.drawable.news_comment_click_report);
														tv_jubao.setText("举报");
														btn_jubao.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
                                                                reportComment(showList.get(position-1).currentcomments.get(m).comreid, "",showList.get(position-1).currentcomments.get(m).comment);
																builder.cancel();
															}
														});
													}
													
														
													btn_pinglun.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															builder.cancel();
                                                            pinglun("回复"+showList.get(position-1).currentcomments.get(m).username+":", showList.get(position-1).currentcomments.get(m).userid,showList.get(position-1).currentcomments.get(m).username, showList.get(position-1).currentcomments.get(m).commentid, position-1);
														}
													});
												}
											});
											((MyViewHolder)holder).revert.addView(revert_view);
										  	 }
									                        }
			                                }
                
                //显示所有评论！！    
                 ((MyViewHolder)holder).zan_icon.setBackgroundResource(R.drawable.news_zan);
                 // The icon is reset first and the holder's isZan is reloaded from the model,
                 // because a recycled holder may still show the previous row's like state.
                 if (showList.get(position-1).iszan!=null && "Y".equals(showList.get(position-1).iszan)) {
                        	 ((MyViewHolder)holder).isZan = true;
                        	 ((MyViewHolder)holder).zan_icon.setBackgroundResource(R.drawable.news_yizan);
                 }else {
                 	((MyViewHolder)holder).isZan=false;
                 }
                 
                 
                 ((MyViewHolder)holder).username.setText(showList.get(position-1).username);
                 // The company line is hidden when it is empty, so recycled rows need both
                 // branches.
                 if (TextUtils.isEmpty(showList.get(position-1).compname)) {
                	 ((MyViewHolder)holder).comp_name.setVisibility(View.GONE);
                 }else {
                	 ((MyViewHolder)holder).comp_name.setVisibility(View.VISIBLE);
                	 ((MyViewHolder)holder).comp_name.setText(showList.get(position-1).compname);
                 }
                 ((MyViewHolder)holder).comment_time.setText(showList.get(position-1).createtime);
                
                 
				// The empty check comes first, so an empty zannum is shown as is instead of being
				// parsed.
				if(!TextUtils.isEmpty(showList.get(position-1).zannum) && Integer.valueOf(showList.get(position-1).zannum)>999) {
                	 ((MyViewHolder)holder).zan_number.setText("999+");
                 } else {
                	 ((MyViewHolder)holder).zan_number.setText(showList.get(position-1).zannum);
                 }
				// As in the hot block, both ImageLoader caches are cleared before every avatar
				// load.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().displayImage(Constant.getBANNERURL()+showList.get(position-1).headpic, ((MyViewHolder)holder).headImg);
				//记录此评论在列表中的位置,点赞时据此取评论ID
                 ((MyViewHolder)holder).zan_number.setTag(position-1+"");
                 
                 ((MyViewHolder)holder).comment.setText(showList.get(position-1).comment);
                          
               //添加所有评论的监听！      
                 ((MyViewHolder)holder).headImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isCheckPic = false;
							Intent intent = new Intent();
							intent.putExtra("userid", showList.get(position-1).userid);
							intent.putExtra("desurl", showList.get(position-1).tageturl);
							intent.putExtra("title", "个人名片");
							intent.setClass(NewsDetailActivity.this, PointsActivity.class);
							startActivity(intent);
						}
				 });
                 ((MyViewHolder)holder).username.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isCheckPic = false;
							Intent intent = new Intent();
							intent.putExtra("userid", showList.get(position-1).userid);
							intent.putExtra("desurl", showList.get(position-1).tageturl);
							intent.putExtra("title", "个人名片");
							intent.setClass(NewsDetailActivity.this, PointsActivity.class);
							startActivity(intent);
						}
				 });              
                 ((MyViewHolder)holder).comment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View view = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.comment_dialog, null);
							builder = new AlertDialog.Builder(NewsDetailActivity.this).create();
							builder.show();
							builder.setCanceledOnTouchOutside(true);
							builder.setContentView(view);
							Window window = builder.getWindow();
							window.setGravity(Gravity.BOTTOM);
							window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							WindowManager windowManager = builder.getWindow().getWindowManager(); 										
							DisplayMetrics dm = new DisplayMetrics();
							windowManager.getDefaultDisplay().getMetrics(dm);
							WindowManager.LayoutParams lp = builder.getWindow().getAttributes();
							lp.width = dm.widthPixels; 
							lp.gravity = 80;
							builder.getWindow().setAttributes(lp);	
							TextView btn_cacel = (TextView) view.findViewById(R.id.btn_cacel);
							btn_cacel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.cancel();
								}
							});
							LinearLayout btn_dianzan = (LinearLayout) view.findViewById(R.id.btn_dianzan);
							LinearLayout btn_pinglun = (LinearLayout) view.findViewById(R.id.btn_pinglun);
							LinearLayout btn_jubao = (LinearLayout) view.findViewById(R.id.btn_jubao);
							ImageView iv_jubao = (ImageView) view.findViewById(R.id.iv_jubao);
							TextView tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
							// The user's own comment can be deleted with (row, -1), which removes
							// the whole row locally; other users' comments can be reported.
							if (showList.get(position-1).userid.equals(userid)) {
								iv_jubao.setImageResource(R.drawable.news_comment_click_delete);
								tv_jubao.setText("删除");
								btn_jubao.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteComment(showList.get(position-1).commentid, "", false, position-1, -1);
										builder.cancel();
									}
								});
							} else {
								iv_jubao.setImageResource(R.drawable.news_comment_click_report);
								tv_jubao.setText("举报");
								btn_jubao.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										reportComment(showList.get(position-1).commentid, "",showList.get(position-1).comment);
										builder.cancel();
									}
								});
							}
							TextView tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
						 	// The dialog label follows the holder's isZan, which came from the
						 	// model's iszan at bind time.
						 	if (((MyViewHolder)holder).isZan) {
						 		tv_dianzan.setText("已赞");
						 	}else {
						 		tv_dianzan.setText("点赞");
						 	}
						 	btn_dianzan.setOnClickListener(new View.OnClickListener() {
						 		@Override
						 		public void onClick(View v) {
						 			if (TextUtils.isEmpty(userid)) {
						 				isCheckPic = false;
						 				Intent intent = new Intent();
						 				intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
						 				startActivity(intent);
						 			} else {
						 				if (!((MyViewHolder)holder).isZan) {
						 					tv_dianzan.setText("已赞");
						 					((MyViewHolder)holder).isZan = true;
						 					// The tag holds the row index as text; for example,
						 					// "4" makes dianzan send showList.get(4).commentid
						 					// and, on success, mark index 4 as liked with one more
						 					// like.
						 					dianzan(true, true,showList.get(Integer.valueOf(String.valueOf(((MyViewHolder)holder).zan_number.getTag()))).commentid, position-1);
						 					if (Integer.valueOf(((MyViewHolder)holder).zan_number.getText().toString())<999) {
						 						((MyViewHolder)holder).zan_number.setText(String.valueOf(Integer.valueOf(((MyViewHolder)holder).zan_number.getText().toString())+1));
						 					} else {
						 						((MyViewHolder)holder).zan_number.setText("999+");
						 					}
						 					((MyViewHolder)holder).zan_icon.setBackgroundResource(R.drawable.news_yizan);
						 				} 
						 				builder.cancel();
						 			}
						 		}
						 	});
							btn_pinglun.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.cancel();
                                    // Passing the row index makes sendComment add the reply to
                                    // this row and scroll back to it.
                                    pinglun("回复"+showList.get(position-1).username+":", showList.get(position-1).userid,showList.get(position-1).username, showList.get(position-1).commentid, position-1);
								}
							});
						}
					});        
                 
                 ((MyViewHolder)holder).comment_icon.setOnClickListener(new View.OnClickListener() {
        			 @Override
        			 public void onClick(View v) {

                         pinglun("回复"+showList.get(position-1).username+":", showList.get(position-1).userid,showList.get(position-1).username, showList.get(position-1).commentid, position-1);
        			 }
                 });
                 
                 ((MyViewHolder)holder).btn_zan.setOnClickListener(new View.OnClickListener() {
        			 @Override
        			 public void onClick(View v) {
        					if(TextUtils.isEmpty(userid)){
        						isCheckPic = false;
        						Intent intent = new Intent();
        						intent.setClass(NewsDetailActivity.this, LoginFastActivity.class);
        						startActivity(intent);
        					}else {
            					// Same steps as the dialog's like: the flag is set before the
            					// request, so repeated taps before a response do not send a second
            					// like.
            					if (!((MyViewHolder)holder).isZan) {
            						((MyViewHolder)holder).isZan = true;
            						dianzan(true, true,showList.get(Integer.valueOf(String.valueOf(((MyViewHolder)holder).zan_number.getTag()))).commentid, position-1);
            						if (Integer.valueOf(((MyViewHolder)holder).zan_number.getText().toString())<999) {
            							((MyViewHolder)holder).zan_number.setText(String.valueOf(Integer.valueOf(((MyViewHolder)holder).zan_number.getText().toString())+1));
            						} else {
            							((MyViewHolder)holder).zan_number.setText("999+");
            						}
            						((MyViewHolder)holder).zan_icon.setBackgroundResource(R.drawable.news_yizan);
            					} 
            				}
        			 }
                });     
                // Click and long-click are forwarded only when a listener has been registered
                // through setOnItemClickLitener.
                if(mOnItemClickLitener != null)  
                {  
                    holder.itemView.setOnClickListener(new View.OnClickListener()  
                    {  
                        @Override  
                        public void onClick(View v)  
                        {  
                            int pos = holder.getPosition();
                            mOnItemClickLitener.onItemClick(holder.itemView, pos);  
                        }  
                    });  
                      
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener()  
                    {  
                          
                        @Override  
                        public boolean onLongClick(View v)  
                        {  
                            int pos = holder.getPosition();
                            mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                            // Returning false leaves the long press unconsumed.
                            return false;  
                        }  
                    });  
                }
            }
		}

		@Override
		public int getItemCount() {
			// With no comments only the header exists; otherwise the comments are followed by one
			// footer or end row. For example, 3 comments give 5 rows. With no comments there is no
			// footer row, so the scroll listener's paging condition cannot match.
			return showList.size()==0? showList.size()+1 : showList.size()+2;
		}
		@Override
		public int getItemViewType(int position) {
			// Row showList.size()+1 becomes TYPE_END once isEnd is set and TYPE_FOOTER before
			// that; row 0 is the header, and every other row is a comment.
			return position == showList.size()+1 && isEnd ? TYPE_END : position == 0 ? TYPE_START : position == showList.size()+1 && !isEnd ? TYPE_FOOTER : TYPE_ITEM;
		}
		
		class StartViewHolder extends RecyclerView.ViewHolder{
				WebView mWebView;
				LinearLayout main_content;
				LinearLayout recommond_block;
				LinearLayout recommond_block_zone;
				LinearLayout hot_comment_block;
				LinearLayout hot_comment_item;
				LinearLayout all_comment_block;
				LinearLayout all_comment_blank_block;

			public StartViewHolder(View view) {
				super(view);
				mWebView = (WebView)view.findViewById(R.id.webview);
				main_content = (LinearLayout)view.findViewById(R.id.main_content);
				recommond_block = (LinearLayout)view.findViewById(R.id.recommond_block);
				recommond_block_zone = (LinearLayout)view.findViewById(R.id.recommond_block_zone);
				hot_comment_block = (LinearLayout)view.findViewById(R.id.hot_comment_block);
				hot_comment_item = (LinearLayout)view.findViewById(R.id.hot_comment_item);
				all_comment_block = (LinearLayout)view.findViewById(R.id.all_comment_block);
				all_comment_blank_block = (LinearLayout)view.findViewById(R.id.all_comment_blank_block);

				// The full-screen video container belongs to the header layout but is stored on
				// the activity for MyChromeClient.
				video_fullView = (FrameLayout) view.findViewById(R.id.video_fullView);

			}
		}
		
		class MyViewHolder extends RecyclerView.ViewHolder{
			CircleImageView headImg;
			TextView username, comp_name, comment_time, zan_number, zan_icon, comment_icon, comment;
			LinearLayout revert;
			RelativeLayout btn_zan,item_main;
			/**
			 * Per-holder like flag. onBindViewHolder reloads it from the model, and the like
			 * handlers set it to true.
			 */
			boolean isZan;
			public MyViewHolder(View view) {
				super(view);
				headImg = (CircleImageView) view.findViewById(R.id.headImg);
				username = (TextView) view.findViewById(R.id.username);
				comp_name = (TextView) view.findViewById(R.id.comp_name);
				comment_time = (TextView) view.findViewById(R.id.comment_time);
				zan_number = (TextView) view.findViewById(R.id.zan_number);
				zan_icon = (TextView) view.findViewById(R.id.zan_icon);
				comment_icon = (TextView) view.findViewById(R.id.comment_icon);
				comment = (TextView) view.findViewById(R.id.comment);
				revert = (LinearLayout) view.findViewById(R.id.revert);
				btn_zan = (RelativeLayout) view.findViewById(R.id.btn_zan);
				item_main = (RelativeLayout) view.findViewById(R.id.item_main);
				isZan = false;
			}
		}
		
		class FooterViewHolder extends RecyclerView.ViewHolder{
			RelativeLayout footer_view;
			public FooterViewHolder(View view) {
				super(view);
				footer_view = (RelativeLayout) view.findViewById(R.id.footer_view);

			}
		}
		
		class EndViewHolder extends RecyclerView.ViewHolder{
			RelativeLayout end_view;
			public EndViewHolder(View view) {
				super(view);
				end_view = (RelativeLayout) view.findViewById(R.id.end_view);
			}
		}
	}
	
	
	
//////////////////////////////////////////////////JS接口///////////////////////////////////////////////////////	
	int count = 0;
	/**
	 * Methods exposed to page script under the name "appobj". WebView invokes them on its own
	 * thread, which is why getWebImgs posts its work to mHandler.
	 */
	private class JsRecallJava {

		@JavascriptInterface
		public void finishloading() {
			cancelLoading();
		}
		

		
		@JavascriptInterface
		public void getWebHeight(final String height) {
			if (Integer.valueOf(height) < 670) {
			}
		}

		/**
		 * Posts to mHandler so the picture viewer starts on the main thread; isCheckPic makes the
		 * following onResume skip the comment-detail refresh.
		 */
		@JavascriptInterface
		public void getWebImgs(final String[] imgs, final int position) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					isCheckPic = true;
					Intent intent = new Intent();
					intent.setClass(NewsDetailActivity.this, CheckBigPicActivity.class);
					intent.putExtra("imgs", imgs);
					intent.putExtra("position", position);
					startActivity(intent);
					NewsDetailActivity.this.overridePendingTransition(R.anim.fade,R.anim.hold);
				}
			});
		}
		
		@JavascriptInterface
		// 跳转到指定url
		public void openurl(String url) {
			// Acts only while the current page is on the banner host; relative paths are prefixed
			// with Constant.getBANNERURL(), and absolute http(s) addresses are used as given.
			if (!isBannerPage()) {
				return;
			}
			String openurls;
			if (url.startsWith("http")) {
				openurls = url;
			} else {
				openurls = Constant.getBANNERURL() + url;
			}

			Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(openurls));
			startActivity(intent);
		}

		// 跳转到指定产品
		@JavascriptInterface
		public void openprod(String prodkey) {

			// An empty product key is ignored; any other key opens PrdsDetailActivity.
			if ("".equals(prodkey)) {

			} else {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), PrdsDetailActivity.class);
				intent.putExtra("prodkey", prodkey);
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void shareto(String picurl,String title,String detail,String desurl,String needlogin){
			if (!isBannerPage()) {
				return;
			}
			Intent intent = new Intent();
			// needlogin "y", in any case, sends the user to login with toNext "banner" instead of
			// sharing; otherwise relative link and picture paths get the banner base before the
			// share panel opens.
			if ("y".equalsIgnoreCase(needlogin)) {
					intent.setClass(getApplicationContext(), LoginFastActivity.class);
					intent.putExtra("toNext", "banner");
					startActivity(intent);
			}else {
				String des;
				if (desurl.startsWith("http")) {
					des = desurl;
				}else {
					des = Constant.getBANNERURL()+desurl;
				}
				String pic;
				if (picurl.startsWith("http")) {
					pic = picurl;
				}else {
					pic = Constant.getBANNERURL()+picurl;
				}
				shareUtils.setShareContent(title, detail, des, pic);
				shareUtils.show();
			}
		}
		
		
		@JavascriptInterface
		public String setuserid(){
			// Returns "" instead of the user id when the current page is not on the banner host.
			if (!isBannerPage()) {
				return "";
			}
			return userid;
		}

	

		@JavascriptInterface
		public String setplatform() {
			return "android";
		}
		
		@JavascriptInterface
		public int getqrurl() {
			return 0;
		}
		
	}
	
	/**
	 * Keeps the WebView it was built for so it can hide that WebView while a full-screen view is
	 * shown.
	 */
	public class MyChromeClient extends WebChromeClient {
		public MyChromeClient(WebView webView) {
			super();
			this.webView = webView;
		}

		WebView webView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Switches to full-screen landscape. If a custom view is already shown, the new one is
			// refused at once through its callback; otherwise it is attached to video_fullView and
			// remembered.
			super.onShowCustomView(view, callback);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.INVISIBLE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				video_fullView.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);
			}
		}
        
		@Override
		// 视频播放退出全屏会被调用的
		public void onHideCustomView() {
			// Undoes onShowCustomView only when a custom view is present: portrait, no full-screen
			// flag, view removed, callback told, WebView shown again.
			super.onHideCustomView();
			if (xCustomView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				xCustomView.setVisibility(View.GONE);
				video_fullView.removeView(xCustomView);
				xCustomView = null;
				video_fullView.setVisibility(View.GONE);
				xCustomViewCallback.onCustomViewHidden();
				webView.setVisibility(View.VISIBLE);
			}
		}
	}
	public boolean inCustomView() {
		// True while a full-screen custom view is attached.
		return (xCustomView != null);
	}

	private boolean isBannerPage() {
		// Reads the volatile field once, so the checks below all see the same value. An empty
		// pageUrl or a base without a host gives false; otherwise the hosts must match ignoring
		// case and the page scheme must be http or https.
		String current = pageUrl;
		if (TextUtils.isEmpty(current)) {
			return false;
		}
		Uri page = Uri.parse(current);
		Uri base = Uri.parse(Constant.getBANNERURL());
		String scheme = page.getScheme();
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}
	public void hideCustomView() {
		// Needs header row 0 to have been bound, because that bind creates xwebchromeclient.
		xwebchromeclient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the address before the new page's script can call the bridge, so
			// isBannerPage judges the page that is actually loading.
			pageUrl = url;
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				// For a launch aimed at one comment, the list scrolls 50 ms after each page load
				// to msgCommentPosition, or to the header when no entry matched.
				if (!TextUtils.isEmpty(msgCommentId)){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							recycler_news_detail.scrollToPosition( msgCommentPosition);
						}
					}, 50);
				}

				cancelLoading();
				//向本地数据库加载“已读”数据
				if (getReadList(inforid)!=true) {
					String sql = "insert into infor(inforid,isread) values(?,'1')";
					db.execSQL(sql, new Object[]{inforid});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created during construction on the activity's main thread, so runnables posted to it from
	 * the script thread run on the main thread.
	 */
	Handler mHandler = new Handler();

}
