/*
 * Shows study news as a list of groups, each group holding several articles, in a RecyclerView
 * with pull-to-refresh and paging on scroll. When the view is created, initNews asks for page 0 if
 * the network is up. Otherwise initCanchData loads groups cached through SettingsHelper and
 * switches to offline mode, where isLoadMore blocks refresh and paging. Replies are parsed with
 * Gson into News_list_detail and merged into the static showList, which MyAdapter draws with one
 * extra footer or end row after the groups. Tapping an article stores its inforid in the local
 * infor table and opens NewsDetailActivity.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.NewsDetailActivity;
import com.dalronia.carrytreasure.activity.StudyActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.News_list_detail;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.RoundedRectangle;
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyInnerFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Cursor cursor;
	private SQLiteDatabase db;
	private RelativeLayout loading_page,loading_page_fail;
	/**
	 * Group list from the most recent server reply, read straight from the parsed grouplist.
	 */
	private static List<News_list_detail.GroupList> groupList;
	private LinearLayoutManager mLinearLayoutManager;
	private JSONObject objectlist_request;
	/**
	 * Last page index asked for by scroll paging. It is static, so initParam resets it, and so
	 * does a refresh reply that replaces the list.
	 */
	private static int currentPage=0;
	/**
	 * When true, the adapter's last row is the end view instead of the loading footer, and
	 * scrolling stops asking for pages. setBottomTitle sets it and onResume clears it.
	 */
	private static boolean isEnd=false;
	private String userid;
	/**
	 * True only in offline mode, set by initCanchData. Pull-to-refresh then stops at once, and
	 * reaching the bottom shows a network toast instead of loading a page.
	 */
	private boolean isLoadMore=false;
	public static int position=0;
	private ViewPagerAdapter pagerAdapter;
	private List<ImageView> imageViews;
	private BitmapUtils bitmapUtils;
	private static Gson bean_list_responds;
	private static News_list_detail beanDetail;
	/**
	 * Groups the adapter draws. The adapter's item count is its size plus one.
	 */
	private static List<News_list_detail.GroupList> showList;
	private MySQLiteUtils.MyDataHelper dh;
	private SharedPreferences sharedPreferences;
	/**
	 * Updated in onScrolled and compared with showList.size(), so paging starts only once the
	 * footer row at that index is visible.
	 */
	private int lastvisibleitem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initParam must run first, because initUI uses the views, layout manager and adapter it
		// creates.
		initParam(inflater, container);
		initUI();
		//初始化新闻数据
		if(IsNetConnet.isNetworkAvailable(getContext())){
			isLoadMore=false;
			initNews();
		}else{
			initCanchData();
		}

		return view;
	}

	private void initCanchData() {
		// Offline mode: the cached groups are the ones initNews stored after a successful merge.
		isLoadMore=true;
		swiper_news_list.setRefreshing(false);
		showList=SettingsHelper.getStudyInnerData(getContext());
	}

	private void initParam(LayoutInflater inflater, ViewGroup container) {
		// Any exception stops the rest of the setup and is only printed, so fields after the
		// failing line stay unset.
		try {
			context=getActivity();
			mLinearLayoutManager=new LinearLayoutManager(context);
			bitmapUtils = new BitmapUtils(context);
			// Bitmap loading uses two threads and no memory cache.
			bitmapUtils.configThreadPoolSize(2);
			bitmapUtils.configMemoryCacheEnabled(false);
			// currentPage and flag are static, so they are reset here; otherwise values from an
			// earlier fragment instance would carry over.
			currentPage=0;
			flag=false;
			dh=new MySQLiteUtils.MyDataHelper(context);
			db=dh.getWritableDatabase();
			view=inflater.inflate(R.layout.fragment_news_inner, container,false);
			lv_list=(RecyclerView)view.findViewById(R.id.recycler_news_list);
			loading_page=(RelativeLayout)view.findViewById(R.id.loading_page);
			loading_page_fail=(RelativeLayout)view.findViewById(R.id.loading_page_fail);
			swiper_news_list=(SwipeRefreshLayout)view.findViewById(R.id.swiper_news_list);
			sharedPreferences = context.getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
			// userid comes from the GetDevice preferences, with an empty string when missing, and
			// is sent with every request.
			userid=sharedPreferences.getString("userid", "");
			newAdapter = new MyAdapter(context);
			showList=new ArrayList<>();
			groupList=new ArrayList<>();
			// One JSONObject is reused for every request; each put overwrites the previous value
			// of userid, page and type.
			objectlist_request=new JSONObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	//初始化控件，注册监听器
	private void initUI() {
		swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
		swiper_news_list.setColorSchemeResources(R.color.textColor);
		// isAvail is taken only once, when the view is built. Every later check that sets the end
		// marker uses this value.
		isAvail=IsNetConnet.isNetworkAvailable(context);
		loading_page_fail.setOnClickListener(this);
		lv_list.setLayoutManager(mLinearLayoutManager);
		lv_list.setAdapter(newAdapter);
		lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Example: with 5 groups the footer is at index 5. When scrolling stops with item
				// 5 last visible and isEnd false, a new page is loaded, or a toast shows in
				// offline mode.
				if(lastvisibleitem==showList.size()){
					if(!isEnd){
						if(isLoadMore){
							Toast.makeText(getContext(),"请检查网络", Toast.LENGTH_SHORT).show();
						}else if(!flag){
							flag=true;
							getNews(true);
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastvisibleitem=mLinearLayoutManager.findLastVisibleItemPosition();
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// Clearing isEnd brings the loading footer back, so paging can try again after the
		// fragment resumes.
		isEnd=false;
	}


	//第一次访问数据的函数
	public void initNews() {
		// First load: asks for page 0 of type 3 from READS_01 and shows the loading page and the
		// spinner until the reply arrives.
		startLoading();
		swiper_news_list.setRefreshing(true);
		try {
			objectlist_request.put("userid", userid);
			objectlist_request.put("page", 0);
			objectlist_request.put("type",3);
			XutilsRequest.request(Constant.READS_01, context,objectlist_request.toString(), new IRequestable() {
				@Override
				public void requestGetData(String data) {
					try {
						cancelLoading();
						newAdapter.notifyDataSetChanged();
						bean_list_responds=new Gson();
						beanDetail=bean_list_responds.fromJson(data, News_list_detail.class);
						groupList=beanDetail.grouplist;
						// A status of 1 means no data. Integer.valueOf throws on a null or
						// non-numeric status, and the catch below absorbs that.
						if(Integer.valueOf(beanDetail.status)==1){
							// The end marker is set here only when paging has gone past page 0,
							// the reply has no inforlists, something is already shown and isAvail
							// was true.
							if(currentPage!=0 && beanDetail.inforlists.size()==0 && showList.size()!=0 && isAvail){
								setBottomTitle();
							}
						}else {
							// The merge compares the first article of the first group on each
							// side. Same inforid: the reply replaces the list. Newer createtime,
							// e.g. 200 against 150: the reply is put in front. Otherwise it is
							// appended. On a first load showList is empty, so the last branch
							// appends.
							if(beanDetail.grouplist!=null && beanDetail.grouplist.size()!=0){
								List<News_list_detail.GroupList> netList=groupList;
								if(!showList.isEmpty() && netList.get(0).inforlists.get(0).inforid.equals(showList.get(0).inforlists.get(0).inforid)){
									showList=netList;
									newAdapter.notifyDataSetChanged();
								}else if(!showList.isEmpty() && Long.valueOf(netList.get(0).inforlists.get(0).createtime)-Long.valueOf(showList.get(0).inforlists.get(0).createtime)>0){
									showList.addAll(0,netList);
									newAdapter.notifyDataSetChanged();
								}else if(!showList.isEmpty() &&!netList.get(0).inforlists.get(0).inforid.equals(showList.get(0).inforlists.get(0).inforid) && !netList.get(0).inforlists.get(0).inforid.equals(showList.get(0).inforlists.get(0).inforid)){
									showList.addAll(netList);
									newAdapter.notifyDataSetChanged();
								}else{
									showList.addAll(netList);
									newAdapter.notifyDataSetChanged();
								}
								// The merged list is cached so that initCanchData can show it when
								// the device is offline.
								SettingsHelper.setStudyInnerData(getContext(),showList);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					swiper_news_list.setRefreshing(false);
				}

				@Override
				public void requestFaile(String data) {
					// On failure the retry page is shown; tapping it goes to onClick.
					cancelLoading();
					loading_page_fail.setVisibility(View.VISIBLE);
					swiper_news_list.setRefreshing(false);
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//访问网络获取新闻数据的函数
	public void getNews(boolean isUP) {
		// A pull-to-refresh (isUP false) always asks for page 0 and resets currentPage when its
		// reply replaces the list. Scroll paging moves currentPage forward before the request is
		// sent and back again when the request fails.
		int newpage=0;
		// paging is final so the callbacks can tell a scroll page from a refresh. Example:
		// currentPage 2 becomes 3, and page 3 is requested.
		final boolean paging=isUP;
		try {
			if (isUP) {
				currentPage = currentPage + 1;
				newpage=currentPage;
			}
			objectlist_request.put("userid", userid);
			objectlist_request.put("page",newpage);
			objectlist_request.put("type",3);
			XutilsRequest.request(Constant.READS_01_1, context,objectlist_request.toString(), new IRequestable() {

				@Override
				public void requestGetData(String data) {
					try {
						cancelLoading();
						newAdapter.notifyDataSetChanged();
						bean_list_responds=new Gson();
						beanDetail=bean_list_responds.fromJson(data, News_list_detail.class);
						groupList=beanDetail.grouplist;
						// Here a missing status also counts as the end of the data.
						if(beanDetail.status==null || Integer.valueOf(beanDetail.status)==1){
							if(isAvail){
								setBottomTitle();
							}
						}else{
							if(beanDetail.grouplist!=null && beanDetail.grouplist.size()!=0){
								List<News_list_detail.GroupList> netList=groupList;
								// When the reply starts with the article already at the top, it
								// replaces the whole list and paging starts again from page 0.
								if(!showList.isEmpty() && netList.get(0).inforlists.get(0).inforid.equals(showList.get(0).inforlists.get(0).inforid)){
									showList=netList;
									currentPage=0;
									newAdapter.notifyDataSetChanged();
								}else if(!showList.isEmpty() && Long.valueOf(netList.get(0).inforlists.get(0).createtime)-Long.valueOf(showList.get(0).inforlists.get(0).createtime)>0){
									// Before the reply is put in front, shown groups whose
									// groupcode matches any incoming group are removed, so each
									// group appears once. Example: shown A,B,C and reply A,D give
									// A,D,B,C. String.valueOf lets a null code compare as "null".
									for(News_list_detail.GroupList g:netList){
										for(int i=showList.size()-1;i>=0;i--){
											if(String.valueOf(showList.get(i).groupcode).equals(String.valueOf(g.groupcode))){
												showList.remove(i);
											}
										}
									}
									showList.addAll(0,netList);
									newAdapter.notifyDataSetChanged();
								}else if(!showList.isEmpty() &&!netList.get(0).inforlists.get(0).inforid.equals(showList.get(0).inforlists.get(0).inforid) && !netList.get(0).inforlists.get(0).inforid.equals(showList.get(0).inforlists.get(0).inforid)){
									showList.addAll(netList);
									newAdapter.notifyDataSetChanged();
								}else{
									showList.addAll(netList);
									newAdapter.notifyDataSetChanged();
								}
							}else if(currentPage!=0 && beanDetail.inforlists.size()==0 && showList.size()!=0){
								if(isAvail){
									setBottomTitle();
								}
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Only scroll paging set flag, so only scroll paging clears it.
					if(paging){
						flag=false;
					}
					swiper_news_list.setRefreshing(false);
				}

				@Override
				public void requestFaile(String data) {
					cancelLoading();
					loading_page_fail.setVisibility(View.VISIBLE);
					swiper_news_list.setRefreshing(false);
					if(paging){
						// The page counter goes back one, so the next scroll asks for the same
						// page again.
						currentPage=currentPage-1;
						flag=false;
					}
				}


			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取已读表格中是否存入当前新闻id
	 * @param id
	 * @return
	 */
	public boolean getReadList(String id){
		// Returns true if the infor table already has a row for this inforid; the cursor is kept
		// in the field.
		cursor=db.rawQuery("select * from infor where inforid=?", new String[]{id.toString()});
		if(cursor.moveToNext()){
			return true;
		}else{
			cursor.close();
			return false;
		}
	}

	/**
	 * 将当前新闻id存入已读表格
	 * @param id
	 */
	public void setReadList(String id){
		// Inserts a row only when none exists, so repeated taps on one article store its id once
		// through this method.
		if(!getReadList(id)){
			String sql="insert into infor(inforid,isread) values (?,'Y')";
			db.execSQL(sql, new Object[]{id});
		}
	}

	private SwipeRefreshLayout swiper_news_list;
	/**
	 * Static, so setBottomTitle and the static merge state refer to the same adapter the list
	 * uses.
	 */
	private static MyAdapter newAdapter;
	private static Context context;
	/**
	 * 自己适配器
	 *
	 */
	public class MyAdapter extends BaseRecyclerAdapter{
		private Context context;
		/**
		 * The view type picks the layout: a group row, the loading footer, or the end marker.
		 */
		private static final int TYPE_ITEM = 0;  //普通Item View
		private static final int TYPE_FOOTER = 1;  //底部加载FootView
		private static final int TYPE_END = 2;//底部View
		public MyAdapter(Context context){
			this.context=context;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			LinearLayout ll_study_list;
			public MyViewHolder(View view) {
				super(view);
				rl_more=(RelativeLayout)view.findViewById(R.id.rl_more);
				tv_groupname=(TextView)view.findViewById(R.id.tv_groupname);
				ll_study_list=(LinearLayout)view.findViewById(R.id.ll_study_list);
			}
			RelativeLayout rl_more;
			TextView tv_groupname;
		}

		class FooterViewHolder extends RecyclerView.ViewHolder {
			public FooterViewHolder(View view) {
				super(view);
				footer_view=(RelativeLayout)view.findViewById(R.id.footer_view);
			}
			RelativeLayout footer_view;
		}

		class EndViewHolder extends RecyclerView.ViewHolder {
			public EndViewHolder(View view) {
				super(view);
				end_view=(RelativeLayout)view.findViewById(R.id.end_view);

			}
			RelativeLayout end_view;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
								  int viewType) {
			// Stays null for any view type not listed here.
			RecyclerView.ViewHolder holder = null;
			if(viewType == TYPE_ITEM){
				// Inflated without a parent, so the layout params are set here to fill the width.
				View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_study,null);
				view.setLayoutParams(new RecyclerView.LayoutParams(
						RecyclerView.LayoutParams.MATCH_PARENT,
						RecyclerView.LayoutParams.WRAP_CONTENT));
				holder=new MyViewHolder(view);
			}else if(viewType == TYPE_FOOTER){
				View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_footer,null);
				holder=new FooterViewHolder(view);
			}else if(viewType ==TYPE_END){
				View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bottom,null);
				holder=new EndViewHolder(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
								final int position) {
			// Only positions below showList.size() are groups; the footer or end row at that index
			// has nothing to bind.
			if(position < showList.size()){
				((MyViewHolder) viewHolder).tv_groupname.setText(showList.get(position).groupname);
				((MyViewHolder) viewHolder).rl_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent();
						intent.setClass(context, StudyActivity.class);
						intent.putExtra("groupname",showList.get(position).groupname);
						intent.putExtra("groupcode",showList.get(position).groupcode);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("ispush", "N");
						editor.commit();
						startActivity(intent);
					}
				});
				((MyViewHolder) viewHolder).ll_study_list.removeAllViews();
				for(int x=0;x<showList.get(position).inforlists.size();x++){
					final News_list_detail.DetailList dl=showList.get(position).inforlists.get(x);
					View view= LayoutInflater.from(context).inflate(R.layout.list_item_report2,null);
					view.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT,
							RecyclerView.LayoutParams.WRAP_CONTENT));
					TextView tv_des=(TextView)view.findViewById(R.id.tv_des);
					TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
					TextView tv_read_line=(TextView)view.findViewById(R.id.tv_read_line);
					TextView tv_comment_line=(TextView)view.findViewById(R.id.tv_comment_line);
					TextView tv_zan_line=(TextView)view.findViewById(R.id.tv_zan_line);
					ImageView iv_report=(ImageView)view.findViewById(R.id.iv_report);
					RoundedRectangle rectangle=(RoundedRectangle)view.findViewById(R.id.rr_bg);
					//标签背景
					String tagcolor=dl.tagcolor;
					// The four known tag colors each map to a background drawable; any other color
					// keeps the layout's own background. The text is still colored with
					// parseColor.
					if("#ff6969".equalsIgnoreCase(tagcolor)){
						tv_des.setBackgroundResource(R.drawable.newstag_hot);
					}else if("#4eb853".equalsIgnoreCase(tagcolor)){
						tv_des.setBackgroundResource(R.drawable.newstag_green);
					}else if("#5297e7".equalsIgnoreCase(tagcolor)){
						tv_des.setBackgroundResource(R.drawable.newstag_blue);
					}else if("#ffa613".equalsIgnoreCase(tagcolor)){
						tv_des.setBackgroundResource(R.drawable.newstag_yellow);
					}
					tv_title.setText(dl.title);
					tv_des.setTextColor(Color.parseColor(tagcolor));
					tv_des.setText(dl.tag);
					// Counts are capped for display: a readnum of 12000 shows "9999+", and 500
					// shows as "500". Comments and likes are capped at 999. Each count must be a
					// numeric string.
					if(Integer.valueOf(dl.readnum)>9999){
						tv_read_line.setText("9999+");
					}else{
						tv_read_line.setText(dl.readnum);
					}
					if(Integer.valueOf(dl.commentnum)>999){
						tv_comment_line.setText("999+");
					}else{
						tv_comment_line.setText(dl.commentnum);
					}
					if(Integer.valueOf(dl.zannum)>999){
						tv_zan_line.setText("999+");
					}else{
						tv_zan_line.setText(dl.zannum);
					}
					// The image URL is the banner base URL with the article's titlepic path
					// appended.
					String titlepic= Constant.getBANNERURL()+dl.titlepic;
					Picasso.with(context)
							.load(titlepic)
							.placeholder(R.drawable.news_default_img)
							.into(iv_report);
					//为item布局添加响应监听
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent();
							intent.setClass(context, NewsDetailActivity.class);
							String inforid=dl.inforid;
							intent.putExtra("inforid", inforid);
							// The article is marked as read before the detail screen opens.
							setReadList(inforid);
							intent.putExtra("titlepic",dl.titlepic);
							intent.putExtra("title", dl.title);
							// ispush is set to "N" before every screen this adapter opens.
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("ispush", "N");
							editor.commit();
							startActivity(intent);
						}
					});

					((MyViewHolder) viewHolder).ll_study_list.addView(view);
				}
			}
		}

		@Override
		public int getItemCount() {
			// One row more than the groups for the footer or end row, so an empty list still shows
			// one row.
			return showList.size()+1;
		}

		@Override
		public int getItemViewType(int position) {
			// With 3 groups, position 3 is the end row once isEnd is set, and the loading footer
			// before that.
			if(position == showList.size() && isEnd){
				return TYPE_END;
			}else if(position == showList.size() && !isEnd){
				return TYPE_FOOTER;
			}
			return TYPE_ITEM;
		}
	}


	/**
	 * Handles a click on a group position: it grays tv_msg_line and starts an activity for a
	 * result with request code 1. Footer positions are ignored.
	 */
	public class MyOnItemClickListener implements  BaseRecyclerAdapter.OnItemClickLitener {		
		@Override
		public void onItemClick(View view,  int position) {
			try {
				if(position<showList.size()){
					TextView tv_msg_line=(TextView)view.findViewById(R.id.tv_msg_line);
					tv_msg_line.setTextColor(getResources().getColor(R.color.light_gray));
					Intent intent=new Intent();
					startActivityForResult(intent,1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}

		@Override
		public void onItemLongClick(View view, int position) {
		}
	}
	/**
	 * In offline mode the spinner stops at once. Online, page 0 is fetched through getNews(false);
	 * with no network the spinner just stops.
	 */
	public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh() {
			swiper_news_list.setRefreshing(true);
			if(isLoadMore){
				swiper_news_list.setRefreshing(false);
			}else{
				if(IsNetConnet.isNetworkAvailable(getActivity())){
					getNews(false);
				}else{
					swiper_news_list.setRefreshing(false);
				}
			}
		}
	}

	public void startLoading(){
		loading_page_fail.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
	}

	public void cancelLoading(){
		loading_page.setVisibility(View.GONE);
		loading_page_fail.setVisibility(View.GONE);
	}

	public static boolean isAvail=false;

	/**
	 * Only sets isEnd; the adapter shows the end row the next time the footer position is bound.
	 */
	public static void setBottomTitle(){
		isEnd=true;
	}

	/**
	 * Retry from the failure page. Online, it refreshes page 0. Offline, after 2000 ms it hides
	 * the loading page and shows a network error toast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.loading_page_fail:
				try {
					startLoading();
					if(IsNetConnet.isNetworkAvailable(context)){
						swiper_news_list.setRefreshing(true);
						getNews(false);
					}else{

						// A Handler made here posts to the looper of the thread running onClick,
						// so the delayed code also runs on the UI thread.
						Handler handler=new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								cancelLoading();
								if(context!=null){
									Toast.makeText(context,R.string.news_network_error, Toast.LENGTH_SHORT).show();
								}
							}
						}, 2000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private static RecyclerView lv_list;
	/**
	 * Static guard against overlapping page requests; set in the scroll listener and cleared when
	 * the paging reply or failure arrives.
	 */
	private static boolean flag=false;
}
