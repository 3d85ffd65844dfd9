/*
 * Shows a list of entries for the group passed in the launching Intent and pages through it from
 * the server. Each load posts a JSON body with "groupcode" (and a "page" index on later calls)
 * through XutilsRequest, parses the reply with Gson into News_list_detail, and merges its
 * inforlists into the static showList that MyAdapter renders. Reaching the footer row loads the
 * next page, while pull-to-refresh and the retry overlay request page 0. The static isEnd flag
 * stops further paging and swaps the footer's spinner row for an end row. Tapping a row opens
 * NewsDetailActivity for that entry.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.bean.News_list_detail;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MyListUtils;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.RoundedRectangle;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudyActivity extends Activity implements View.OnClickListener{
    LinearLayout back;
    private SwipeRefreshLayout swiper_news_list;
	/**
	 * Static, like the other static fields here, so the value is shared by every instance of this
	 * activity and outlives it.
	 */
	private static RecyclerView lv_list;
	private RelativeLayout loading_page,loading_page_fail;
	private JSONObject objectlist_request;
	private TextView study_title;
	private LinearLayoutManager mLinearLayoutManager;
	private BitmapUtils bitmapUtils;
	private MySQLiteUtils.MyDataHelper dh;
	private SQLiteDatabase db;
	private Cursor cursor;
	private static Context context;
	private static MyAdapter newAdapter;
	/**
	 * Backing data for MyAdapter; it reads this field on every call, so reassigning it (as a
	 * refresh does) changes what the list shows.
	 */
	private static List<News_list_detail.DetailList> showList;
	private static List<News_list_detail.BannerList> bannerList;
	/**
	 * Position of the last visible row, recorded in onScrolled and compared with showList.size()
	 * to detect that the footer row is on screen.
	 */
	private int lastvisibleitem;
	private static Gson bean_list_responds;
	/**
	 * Network availability sampled once in initUI; later end-of-list checks use this snapshot.
	 */
	public static boolean isAvail;
	private static News_list_detail beanDetail;   
	/**
	 * Index of the last page appended by scrolling; getNews(true) pre-increments it before
	 * sending.
	 */
	private static int currentPage = 0;
	/**
	 * When true, the row after the data becomes the end row and scroll paging stops; set by
	 * setBottomTitle and cleared in onResume.
	 */
	private static boolean isEnd=false;
	private String userid;
	private SharedPreferences sharedPreferences;
	private String groupname;
	private String groupcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBar(this,true,R.color.titlecolor);
		setContentView(R.layout.activity_study);
		AppManager.getAppManager().addActivity(this);
		// initUI uses the views, adapter and layout manager created here, so this order must hold.
		initParam();
		initUI();
	}
	/*
	 * 初始化参数
	 */
	private void initParam(){
		try {
			context=this;
			Intent intent=getIntent();
			groupname=intent.getStringExtra("groupname");
			groupcode=intent.getStringExtra("groupcode");
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configThreadPoolSize(2);
			bitmapUtils.configMemoryCacheEnabled(false);
			// The counter is static, so a new instance must reset it or it would continue from the
			// previous screen's page.
			currentPage = 0;
			dh = new MySQLiteUtils.MyDataHelper(context);
			db = dh.getWritableDatabase();
			lv_list=(RecyclerView)findViewById(R.id.recycler_news_list);
			loading_page=(RelativeLayout)findViewById(R.id.loading_page);
			loading_page_fail=(RelativeLayout)findViewById(R.id.loading_page_fail);
			swiper_news_list=(SwipeRefreshLayout)findViewById(R.id.swiper_news_list);
			study_title=(TextView) findViewById(R.id.study_title);
			back=(LinearLayout) findViewById(R.id.back);
			// The same preferences file is written when a row is tapped.
			sharedPreferences=context.getSharedPreferences("GetDevice", context.MODE_PRIVATE);
			userid=sharedPreferences.getString("userid", "");
			// The adapter does not hold a list of its own; it reads the static showList, so
			// creating it before the list is assigned is harmless.
			newAdapter = new MyAdapter(context);
			showList = new ArrayList<News_list_detail.DetailList>();
			bannerList=new ArrayList<News_list_detail.BannerList>();
			objectlist_request = new JSONObject();
			mLinearLayoutManager = new LinearLayoutManager(context);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 初始化内容
	 */
	private void initUI(){
		study_title.setText(groupname);
		swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
		swiper_news_list.setColorSchemeResources(R.color.textColor);
		isAvail = IsNetConnet.isNetworkAvailable(context);
		loading_page_fail.setOnClickListener(this);
		lv_list.setLayoutManager(mLinearLayoutManager);
		lv_list.setAdapter(newAdapter);
        // onScrolled keeps lastvisibleitem current; each scroll-state change then checks it.
        // Example: with 10 entries the footer sits at position 10, so seeing position 10 requests
        // page currentPage+1 unless isEnd is set.
        lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if ((lastvisibleitem == showList.size())&&!isEnd){
                    getNews(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastvisibleitem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudyActivity.this.finish();
			}
		});
		// The overlay and spinner stay up until one of initNews's callbacks hides them.
		startLoading();
		swiper_news_list.setRefreshing(true);
		initNews();
	}
	@Override 
	protected void onResume(){
		super.onResume();
		// Runs after onCreate and on each return to this screen, re-enabling paging after an
		// earlier end-of-list.
		isEnd=false;		
	}
	/*
	 * 首次加载初始新闻列表
	 */
	public void initNews() {
		try {
			objectlist_request.put("groupcode", groupcode);
			XutilsRequest.request(Constant.READS_01_2, context, objectlist_request.toString(),
					new IRequestable() {
						
						@Override
						public void requestGetData(String str) {
							try {
								cancelLoading();
								newAdapter.notifyDataSetChanged();
								bean_list_responds = new Gson();
								beanDetail=bean_list_responds.fromJson(str,
										News_list_detail.class);
								// A status other than 1 is treated as data. A null status makes
								// Integer.valueOf throw, the catch below absorbs it, and the list
								// stays unchanged.
								if(Integer.valueOf(beanDetail.status)!=1){
									//设置轮播图
									if(beanDetail.bannerlist!=null&&beanDetail.bannerlist.size()!=0){
                                        bannerList=beanDetail.bannerlist;
									}
									if(beanDetail.inforlists.size()!=0){
										List<News_list_detail.DetailList> netList =  beanDetail.inforlists;
										// Merge rules by comparing heads: the same first inforid
										// replaces the list, a newer first createtime prepends the
										// page, and a different first inforid appends it. On the
										// first load showList is empty, so only the last branch
										// applies; for example, 10 entries from the server give 10
										// rows.
										if(!showList.isEmpty()&&netList.get(0).inforid.equals(showList.get(0).inforid)){
                                            showList=netList;
                                            newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }else if(!showList.isEmpty()&&Long.valueOf(netList.get(0).createtime)-Long.valueOf(showList.get(0).createtime)>0){
                                            showList.addAll(0, netList);
                                            newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }else if(!showList.isEmpty()&&!netList.get(0).inforid.equals(showList.get(0).inforid)&&!netList.get(0).inforid.equals(showList.get(0).inforid)){
                                            showList.addAll(netList);
                                            newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }else if(currentPage==0||showList.size()==0){
                                            showList.addAll(netList);
                                            newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }
									}
								}else{
										// Status 1 ends paging only past the first page, with rows
										// already shown and the network available at start.
										if(currentPage!=0&&beanDetail.inforlists.size()==0&&showList.size()!=0&&isAvail){
											setBottomTitle();
										}
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Outside the try, so the spinner stops even when parsing throws.
							swiper_news_list.setRefreshing(false);
						}
						
						@Override
						public void requestFaile(String str) {
							cancelLoading();
							// The failure overlay is clickable, and onClick turns a tap into a
							// page-0 retry.
							loading_page_fail.setVisibility(View.VISIBLE);
							swiper_news_list.setRefreshing(false);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 加载新闻列表
	 */
	public void getNews(boolean isUP) {
		try {
			if(isUP){
				// Only the scroll path advances the page counter. Retry and pull-to-refresh ask for
				// page 0 and set the counter back only when that page replaces the list.
				currentPage++;
			}
			objectlist_request.put("groupcode", groupcode);
			// Scrolling sends the incremented counter, and every other caller sends 0. Example:
			// currentPage 2 then getNews(true) sends page 3.
			objectlist_request.put("page", isUP ? currentPage : 0);
			XutilsRequest.request(Constant.READS_01_2, context, objectlist_request.toString(),
					new IRequestable() {
						
						@Override
						public void requestGetData(String str) {
							try {
								cancelLoading();
								newAdapter.notifyDataSetChanged();
								bean_list_responds = new Gson();
								beanDetail=bean_list_responds.fromJson(str,
										News_list_detail.class);
								// The null check comes first, so a missing status skips
								// Integer.valueOf and falls to the end-of-list branch below.
								if(beanDetail.status!=null&&Integer.valueOf(beanDetail.status)!=1){
									if(beanDetail.inforlists.size()!=0){
										List<News_list_detail.DetailList> netList =  beanDetail.inforlists;
										// A page-0 reply whose head matches the list replaces it
										// and resets the counter. Example: 30 rows from three
										// pages, then a refresh returns 10 with the same head,
										// which leaves 10 rows and page 0.
										if(!showList.isEmpty()&&netList.get(0).inforid.equals(showList.get(0).inforid)){
                                            showList=netList;
                                            currentPage=0;
                                            newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }else if(!showList.isEmpty()&&Long.valueOf(netList.get(0).createtime)-Long.valueOf(showList.get(0).createtime)>0){
                                            showList.addAll(0, netList);
                                            newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }else if(!showList.isEmpty()&&!netList.get(0).inforid.equals(showList.get(0).inforid)&&!netList.get(0).inforid.equals(showList.get(0).inforid)){
                                        	showList.addAll(netList);
                                        	newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }else{
                                        	showList.addAll(netList);
                                        	newAdapter.setOnItemClickLitener(new MyOnItemClickListener());
                                            newAdapter.notifyDataSetChanged();
                                        }
									}else{
										if(currentPage!=0&&beanDetail.inforlists.size()==0&&showList.size()!=0&&isAvail){
											setBottomTitle();
										}
									}
								}else if(isAvail){
									setBottomTitle();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							swiper_news_list.setRefreshing(false);
						}
						
						@Override
						public void requestFaile(String str) {
							cancelLoading();
							loading_page_fail.setVisibility(View.VISIBLE);
							swiper_news_list.setRefreshing(false);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 开启加载界面
	 */
	public void startLoading(){
		loading_page_fail.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);	
	}
	/*
	 * 取消加载界面
	 */
	public void cancelLoading(){
		loading_page.setVisibility(View.GONE);
		loading_page_fail.setVisibility(View.GONE);	
	}
	/*
	 * 设置底部title
	 */
	public static void setBottomTitle() {
		isEnd = true;
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.loading_page_fail:
				try {
					startLoading();
					// With no network, the overlay stays for 2000 ms, then is hidden and a toast
					// is shown, without sending a request.
					if(IsNetConnet.isNetworkAvailable(context)){
						swiper_news_list.setRefreshing(true);
						getNews(false);
					}else{
						// Created on the UI thread, so the delayed Runnable also runs there and
						// may touch views.
						new Handler().postDelayed(new Runnable(){
	                        public void run() {
	                        	cancelLoading();
	                        	if(context!=null){
									Toast.makeText(context, R.string.news_network_error, Toast.LENGTH_SHORT).show();
	                        	}
	                        }
							}, 2000
	                    );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		
		}
	}
	public class MyOnItemClickListener implements BaseRecyclerAdapter.OnItemClickLitener {
		
		@Override
		public void onItemLongClick(View view, int position) {
			
		}
		
		@Override
		public void onItemClick(View view, int position) {
			try{
				// The bound check keeps taps on the footer row, or positions that went stale after
				// the list changed, from indexing past showList.
				if(position<showList.size()){
					Intent intent = new Intent();
					intent.setClass(context, NewsDetailActivity.class);
					String inforid = showList.get(position).inforid;
					intent.putExtra("inforid", inforid);
					intent.putExtra("titlepic", showList.get(position).titlepic);
					intent.putExtra("title", showList.get(position).title);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putString("ispush","N");
					// commit writes synchronously, so the flag is stored before the detail screen
					// starts.
					editor.commit();
					startActivity(intent);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh() {
			swiper_news_list.setRefreshing(true);
			// Requests page 0; currentPage returns to 0 only when that page replaces the list.
			getNews(false);
		}
			
    }
	
	public class MyAdapter extends BaseRecyclerAdapter{

		//item类型
		private static final int TYPE_ITEM = 0;
		//判断是否到了最后一条，显示正在加载
		private static final int TYPE_FOOTER = 1;
		//判断是否到了最后一条,显示我是有底线的了
		private static final int TYPE_END = 2;
		/**
		 * Installed after each successful load; onBindViewHolder wires click handlers only once
		 * this is non-null.
		 */
		private BaseRecyclerAdapter.OnItemClickLitener mOnItemClickLitener;
		private Context context;

		public MyAdapter(Context context) {
			this.context=context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder holder = null;
			if (viewType == TYPE_ITEM) {
				// Inflated without a parent, so item rows get explicit full-width layout params,
				// and the footer and end rows do not.
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_report2, null);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
				holder = new MyViewHolder(view);
			} else if (viewType == TYPE_FOOTER) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_footer, null);
				holder = new FooterViewHolder(view);
			} else if (viewType == TYPE_END) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_bottom, null);
				holder = new EndViewHolder(view);
			}
			return holder;
		}

		public void setOnItemClickLitener(BaseRecyclerAdapter.OnItemClickLitener mOnItemClickLitener)
		{
			this.mOnItemClickLitener = mOnItemClickLitener;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// Positions at or past showList.size() are the footer or end row, which have no data
			// to bind.
			if (position<showList.size()){
				MyListUtils.getInforid(showList.get(position));
				((MyViewHolder)holder).tv_title.setText(showList.get(position).title);
				((MyViewHolder)holder).tv_des.setTextColor(Color.parseColor(showList.get(position).tagcolor));
				// Only these four tag colors pick a background drawable; any other color leaves
				// the background the view already had.
				if (showList.get(position).tagcolor.equalsIgnoreCase("#ff6969")){
					((MyViewHolder)holder).tv_des.setBackgroundResource(R.drawable.newstag_hot);
				}else if (showList.get(position).tagcolor.equalsIgnoreCase("#4eb853")){
					((MyViewHolder)holder).tv_des.setBackgroundResource(R.drawable.newstag_green);
				}else if (showList.get(position).tagcolor.equalsIgnoreCase("#5297e7")){
					((MyViewHolder)holder).tv_des.setBackgroundResource(R.drawable.newstag_blue);
				}else if (showList.get(position).tagcolor.equalsIgnoreCase("#ffa613")){
					((MyViewHolder)holder).tv_des.setBackgroundResource(R.drawable.newstag_yellow);
				}
				((MyViewHolder)holder).tv_des.setText(showList.get(position).tag);
				((MyViewHolder)holder).tv_read_line.setText(showList.get(position).readnum);
				((MyViewHolder)holder).tv_comment_line.setText(showList.get(position).commentnum);
				((MyViewHolder)holder).tv_zan_line.setText(showList.get(position).zannum);
				// The image URL is the base URL from Constant followed by the entry's titlepic;
				// the placeholder shows until it loads.
				Picasso.with(context).load(Constant.getBANNERURL() +showList.get(position).titlepic).placeholder(R.drawable.news_default_img).into(((MyViewHolder) holder).iv_report);
				if(mOnItemClickLitener != null) {
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position is read at click time, not captured at bind time, so it
							// stays correct after rows are prepended.
							int pos = holder.getPosition();
							mOnItemClickLitener.onItemClick(holder.itemView, pos);
						}
					});
					holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int pos = holder.getPosition();
							mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
							// Returns false, so the long press is not reported as handled.
							return false;
						}
					});
				}
			}
		}



		@Override
		public int getItemCount() {
			// One extra row after the data always exists for the spinner or end marker; an empty
			// list yields 1 row.
			return showList.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with 10 entries, position 10 is TYPE_END when isEnd is set and TYPE_FOOTER
			// otherwise, and positions 0 to 9 are items.
			if (position == showList.size() && isEnd) {
				return TYPE_END;
			} else if (position == showList.size() && !isEnd) {
				return TYPE_FOOTER;
			} else {
				return TYPE_ITEM;
			}
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			TextView tv_des;
			TextView tv_title;
			TextView tv_read_line;
			TextView tv_comment_line;
			TextView tv_zan_line;
			ImageView iv_report;
			RoundedRectangle rr_bg;
			public MyViewHolder(View view) {
				super(view);
				tv_des=(TextView) view.findViewById(R.id.tv_des);
				tv_title=(TextView) view.findViewById(R.id.tv_title);
				tv_read_line=(TextView) view.findViewById(R.id.tv_read_line);
				tv_comment_line=(TextView) view.findViewById(R.id.tv_comment_line);
				tv_zan_line=(TextView) view.findViewById(R.id.tv_zan_line);
				iv_report=(ImageView) view.findViewById(R.id.iv_report);
				rr_bg=(RoundedRectangle) view.findViewById(R.id.rr_bg);
			}
		}

		class EndViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout end_view;
			public EndViewHolder(View view) {
				super(view);
				end_view = (RelativeLayout) view.findViewById(R.id.end_view);
			}
		}

		class FooterViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout footer_view;
			public FooterViewHolder(View view) {
				super(view);
				footer_view = (RelativeLayout) view.findViewById(R.id.footer_view);
			}
		}
	}
}
