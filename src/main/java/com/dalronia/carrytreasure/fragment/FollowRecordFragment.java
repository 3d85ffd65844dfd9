/*
 * Shows one customer's follow-up records, grouped by date, in a pull-to-refresh RecyclerView.
 * initData posts the customer's ids, parses the reply with Gson into Follow_Record_Params and
 * swaps the static showList that MyAdapter reads. Each date group is bound as a row whose entries
 * are inflated by hand with audio, picture, location, edit and delete controls. Pictures open a
 * full-screen pager whose views are borrowed from CustomerActivity statics, so that activity must
 * set them first. Launching FollowEditActivity sets fromEdit, so onResume reloads only after a
 * return and only when FollowEditActivity.isSave is true.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.dalronia.carrytreasure.activity.CustomerActivity;
import com.dalronia.carrytreasure.activity.FollowEditActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.adapter.AudioRecorderAdapter;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MediaPlayUtil;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomDialog2;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager;
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 跟进记录列表
 */
public class FollowRecordFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root layout inflated in initParam and returned by onCreateView.
	 */
	private View view;
	public static int position = 0;
	/**
	 * Set true just before FollowEditActivity is started and reset in initParam; onResume reads
	 * it.
	 */
	private boolean fromEdit = false; // 防止每次手动点击刷新 onreasm执行
	/**
	 * Adapter position of the last visible row, refreshed on every scroll event.
	 */
	private int lastvisibleitem;
	/**
	 * These are static, so they are shared by every instance; MyAdapter reads showList at bind
	 * time, so swapping the reference and notifying is enough to redraw.
	 */
	private static RecyclerView lv_list;
	private BitmapUtils bitmapUtils;
	private LinearLayoutManager mLinearLayoutManager;
	private static MyAdapter newAdapter;
	private static List<Follow_Record_Params.ItemList> showList;

	private static boolean flag;
	/**
	 * The hosting activity, captured in initParam and used for requests, toasts, inflation and
	 * Picasso.
	 */
	private static Context context;
	private RelativeLayout loading_page, loading_page_fail, add_record,
			follow_empty;
	private SwipeRefreshLayout swiper_news_list;
	/**
	 * Network availability sampled once in initUI.
	 */
	public static boolean isAvail;
	/**
	 * Both ids are copied from CustomerActivity statics and sent with every request and edit
	 * intent.
	 */
	private String userid;
	private String custid;

	// 点击查看大图
	public static RelativeLayout photo;
	/**
	 * Pager inside the full-screen picture overlay; its adapter is replaced on each picture tap.
	 */
	AutoScrollViewPager photo_collect;
	LinearLayout linear_dot;
	/**
	 * Rebuilt by getImgeViews on every picture tap and handed to a new ViewPagerAdapter.
	 */
	List<ImageView> imageViews;
	/**
	 * Overwritten for each bound entry that has pictures; each grid keeps its own adapter through
	 * setAdapter.
	 */
	PicGridViewAdapter gridViewAdapter;
	/**
	 * Icon currently showing the play animation; it is set back to the static voice icon when
	 * another clip starts or playback completes.
	 */
	View mAnimView;
	AudioRecorderAdapter mAudioRecorderAdapter;//语音记录适配器

	/**
	 * Shared singleton; paused and released in onDetach.
	 */
	MediaPlayUtil mMediaPlayUtil;//音乐播放器

	/**
	 * initParam must run first: it inflates the layout and looks up the views that initUI wires.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initParam(inflater, container);
		initUI();
		return view;
	}

	/*** 初始化参数变量 */
	private void initParam(LayoutInflater inflater, ViewGroup container) {
		// Any setup exception is printed and swallowed, so onCreateView still returns whatever
		// view was inflated.
		try {
			context = this.getActivity();
			fromEdit = false;
			//音乐播放器
			mMediaPlayUtil = MediaPlayUtil.getInstance();
			mLinearLayoutManager = new LinearLayoutManager(context);
			bitmapUtils = new BitmapUtils(context);
			// Two loader threads and no memory cache.
			bitmapUtils.configThreadPoolSize(2);
			bitmapUtils.configMemoryCacheEnabled(false);
			// 刷新标识
			flag = false;
			// 设置view
			view = inflater.inflate(R.layout.fragment_follow_record, container,
					false);
			lv_list = (RecyclerView) view.findViewById(R.id.recycler_news_list);
			loading_page = (RelativeLayout) view
					.findViewById(R.id.loading_page);
			loading_page_fail = (RelativeLayout) view
					.findViewById(R.id.loading_page_fail);
			swiper_news_list = (SwipeRefreshLayout) view
					.findViewById(R.id.swiper_news_list);
			add_record = (RelativeLayout) view.findViewById(R.id.add_record);
			follow_empty = (RelativeLayout) view.findViewById(R.id.follow_empty);
			userid= CustomerActivity.userid;
			custid= CustomerActivity.custid;

			 // The adapter holds no list of its own; it reads the static showList, which is
			 // assigned on the next line.
			 newAdapter = new MyAdapter(context);
			showList = new ArrayList<Follow_Record_Params.ItemList>();

			// Tapping the overlay itself reaches the R.id.photo case of onClick.
			photo = CustomerActivity.photo;
			photo_collect = CustomerActivity.photo_collect;
			linear_dot = CustomerActivity.linear_dot;
			photo.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 初始化UI */
	private void initUI() {
		// 加入刷新监听
		swiper_news_list.setOnRefreshListener(new MyOnRefreshListener());
		swiper_news_list.setColorSchemeResources(R.color.textColor);// 设置刷新控件显示颜色
		// Only stored here; the retry button checks the network again itself.
		isAvail = IsNetConnet.isNetworkAvailable(context);
		loading_page_fail.setOnClickListener(this);
		add_record.setOnClickListener(this);
		follow_empty.setOnClickListener(this);

		lv_list.setLayoutManager(mLinearLayoutManager);
		lv_list.setAdapter(newAdapter);

		// Only onScrolled does work, keeping lastvisibleitem current.
		lv_list.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (lastvisibleitem == showList.size()) {
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastvisibleitem = mLinearLayoutManager
						.findLastVisibleItemPosition();
			}
		});
		// 第一次进入数据初始化
		startLoading();
		// The loading page and spinner stay up until a request callback hides them.
		swiper_news_list.setRefreshing(true);
		initData();
	}

	/**
	 * On the first resume fromEdit is false, so nothing reloads; initUI already loaded. fromEdit
	 * is not cleared here, so later resumes keep checking isSave.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (fromEdit) { // 跳转过达到第二次刷新
			if (FollowEditActivity.isSave) { // 当保存成功后才刷新
				initData();
			}
		}
	}

	/**
	 * Sends {"userid","custid"} to Constant.CST_04_4 through XutilsRequest; the callbacks drive
	 * the empty view, the loading page and the spinner.
	 */
	public void initData() {
		try {

			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("custid", custid);
			XutilsRequest.request(Constant.CST_04_4, context,
					objectlist_request.toString(), new IRequestable() {
						@Override
						public void requestGetData(String data) {
							Gson bean_list_responds = new Gson();
							Follow_Record_Params beanDetail;
								// The whole reply is mapped onto Follow_Record_Params; each
								// itemlist element is one date group with its own contentlist.
								beanDetail = bean_list_responds.fromJson(data,Follow_Record_Params.class);
								// A null or empty itemlist shows the empty view and leaves the
								// previous showList in place.
								if(beanDetail.itemlist!=null&&beanDetail.itemlist.size()!=0){
									follow_empty.setVisibility(View.GONE);
									// The parsed list replaces the reference outright; no copy or
									// merge is done.
									showList = beanDetail.itemlist;
									newAdapter .notifyDataSetChanged();
								}else{
									follow_empty.setVisibility(View.VISIBLE);
								}

							// Runs on both success paths, so the loading page and spinner go away
							// whether or not records came back.
							cancelLoading();
							swiper_news_list.setRefreshing(false);
						}
						@Override
						public void requestFaile(String data) {
							// The failure page is shown so that a tap on it can retry through
							// onClick.
							loading_page_fail.setVisibility(View.VISIBLE);
							swiper_news_list.setRefreshing(false);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * location is the date-group index in showList and itemPosition the entry index in its
	 * contentlist. The list is changed only after the server succeeds. Example: deleting the
	 * single entry of the only group empties its contentlist, removes the group, and the empty
	 * view appears.
	 */
	public void deleteItem(String itemid,final int location,final int itemPosition) {
		try {

			JSONObject objectlist_request = new JSONObject();
			objectlist_request.put("userid", userid);
			objectlist_request.put("custid", custid);
			objectlist_request.put("itemid", itemid);
			XutilsRequest.request(Constant.CST_04_3, context,
					objectlist_request.toString(), new IRequestable() {
						@Override
						public void requestGetData(String data) {
							showList.get(location).contentlist.remove(itemPosition);
							if(showList.get(location).contentlist.size()==0){
								showList.remove(location);
							}
							if(showList.size()==0){
								follow_empty.setVisibility(View.VISIBLE);
							}
							newAdapter.notifyDataSetChanged();
						}
						@Override
						public void requestFaile(String data) {
							Toast.makeText(context,"删除失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading page and hides the failure page; cancelLoading hides both.
	 */
	public void startLoading() {
		loading_page_fail.setVisibility(View.GONE);
		loading_page.setVisibility(View.VISIBLE);
	}

	public void cancelLoading() {
		loading_page.setVisibility(View.GONE);
		loading_page_fail.setVisibility(View.GONE);
	}

	/**
	 * Builds one ImageView per picture for the full-screen pager. It loads Constant.getBANNERURL()
	 * plus picurl with Picasso, and a tap on any image hides the overlay. A null or empty list
	 * leaves imageViews and the page listener unchanged.
	 */
	public void getImgeViews(List<Follow_Record_Params.Piclist> picurllist) {

		if (picurllist != null && picurllist.size() > 0) {
			// 图片数量
			final int imageCount = picurllist.size();
			ImageView[] imageViewss = new ImageView[imageCount];
			imageViews=new ArrayList<ImageView>();
			// 循环载入view数组
			for (int i = 0; i < imageCount; i++) {
				// Views are created only while a context is held, so imageViews can come out
				// shorter than the list.
				if (context != null) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
					String url = Constant.getBANNERURL() + picurllist.get(i).picurl;
					  Picasso.with(context)
							.load(url)
					  		.into(imageView);
					// The tag records the picture's index in the list.
					imageView.setTag(i);
					// 添加点击效果
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							photo.setVisibility(View.GONE);
						}
					});
					imageViews.add(imageView);
				}
			}
			photo_collect.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int page, float offset, int offsetPixels) {
				}

				@Override
				public void onPageSelected(int page) {
					photo_collect.setCurrentItem(page);
					// page + 1 is added as numbers before the string is joined, so page 2 shows
					// "3".
					CustomerActivity.current_pic.setText(page + 1 + "");
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}

	}

	/**
	 * A pull simply re-runs initData; the callbacks stop the spinner.
	 */
	public class MyOnRefreshListener implements
			SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			swiper_news_list.setRefreshing(true);
			initData();
		}
	}

	/**
	 * Only for positions inside showList, it greys the row's tv_msg_line text and starts an
	 * activity for result with request code 1.
	 */
	public class MyOnItemClickListener implements
			BaseRecyclerAdapter.OnItemClickLitener {

		@Override
		public void onItemClick(View view, int position) {

			try {
				if (position < showList.size()) {
					TextView title = (TextView) view
							.findViewById(R.id.tv_msg_line);
					title.setTextColor(getResources().getColor(
							R.color.light_gray));
					Intent intent = new Intent();

					startActivityForResult(intent, 1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onItemLongClick(View view, int position) {

		}

	}

	/**
	 * Single click handler for the retry page, the picture overlay, the add button and the empty
	 * view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.loading_page_fail:// 刷新失败按钮
			try {
				startLoading();
				// When offline, the loading page stays up for two seconds, then it is hidden and a
				// network-error toast is shown.
				if (IsNetConnet.isNetworkAvailable(context)) {
					swiper_news_list.setRefreshing(true);
					initData();
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							cancelLoading();
							// The context can be gone by the time the delayed task runs.
							if (context != null)
								Toast.makeText(context,
										R.string.news_network_error,
										Toast.LENGTH_SHORT).show();
						}
					}, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.photo: // 全屏图片可以滑动
			photo.setVisibility(View.VISIBLE);

			break;
		// Opens FollowEditActivity with from = "edit" and no itemid. fromEdit lets onResume reload
		// after a save.
		case R.id.add_record:

			Intent intent1 = new Intent();
			intent1.setClass(context, FollowEditActivity.class);
			intent1.putExtra("userid", userid);
			intent1.putExtra("custid", custid);
			intent1.putExtra("custname", CustomerActivity.custname);
			intent1.putExtra("from", "edit");
			fromEdit = true;
			startActivity(intent1);


			break;
		// The empty view starts the same add flow as the add button.
		case R.id.follow_empty:

			Intent intent = new Intent();
			intent.setClass(context, FollowEditActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("custid", custid);
			intent.putExtra("custname", CustomerActivity.custname);
			intent.putExtra("from", "edit");
			fromEdit = true;
			startActivity(intent);


			break;
		default:
			break;
		}

	}

	/**
	 * One RecyclerView row per date group; the entries of a group are inflated inside that row.
	 */
	public class MyAdapter extends BaseRecyclerAdapter {

		private Context context;
		/**
		 * getItemViewType always returns TYPE_ITEM, so only the TYPE_ITEM branch of
		 * onCreateViewHolder runs.
		 */
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_FOOTER = 1;//上啦加载更多
		private static final int TYPE_END = 2;//到底啦

		// 重写getItemViewType方法，进行类型判断
		public int getItemViewType(int position) {
			return TYPE_ITEM;

		}

		public MyAdapter(Context context) {
			this.context = context;
		}

		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			RecyclerView.ViewHolder holder = null;
				if (viewType == TYPE_ITEM) {
					View item = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.list_item_follow_record, null);
					item.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT,
							RecyclerView.LayoutParams.WRAP_CONTENT));// 设置item布局的参数
					holder = new MyViewHolder(item);
				}

			return holder;
		}

		// 注入数据
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Holders are recycled, so ll_follow_list is cleared and every entry view is rebuilt
			// on each bind; without removeAllViews the rows would pile up.
			if (getItemViewType(position) == TYPE_ITEM) {
				((MyViewHolder) holder).tv_follow_time.setText(showList.get(position).date);
				((MyViewHolder) holder).ll_follow_list.removeAllViews();
				for(int i=0;i<showList.get(position).contentlist.size();i++) {
					final Follow_Record_Params.ItemList itemList = showList.get(position);
					final Follow_Record_Params.ContentList dl = showList.get(position).contentlist.get(i);
					final int j=i;
					View view;
					// The last entry uses the end layout. For three entries the row holds entry,
					// cut, entry, cut, end entry.
					if(i == showList.get(position).contentlist.size()-1){
						view = LayoutInflater.from(context).inflate(R.layout.list_item_follow_inner_end, null);
					}else{
						view = LayoutInflater.from(context).inflate(R.layout.list_item_follow_inner, null);
					}
					// A divider is inflated on every pass but is added only after entries that are
					// not last.
					View v_cut = LayoutInflater.from(context).inflate(R.layout.list_item_follow_inner_cut, null);
					view.setLayoutParams(new RecyclerView.LayoutParams(
							RecyclerView.LayoutParams.MATCH_PARENT,
							RecyclerView.LayoutParams.WRAP_CONTENT));// 设置item布局的参数
					// 跟进具体内容
					TextView tv_follow_content = (TextView) view.findViewById(R.id.tv_follow_content);
					//音频适配
					MyListView voiceNotesListView = (MyListView) view.findViewById(R.id.voiceNotesListView);
					// Points at this entry's icon, so after a bind it holds the icon of the last
					// entry bound.
					mAnimView = view.findViewById(R.id.recorder_anim);
					MyGridView gridview=(MyGridView)view.findViewById(R.id.gridview);
					TextView locationTxt=(TextView)view.findViewById(R.id.locationTxt);
					RelativeLayout locationlayout=(RelativeLayout)view.findViewById(R.id.locationlayout);
					View emptyview=view.findViewById(R.id.emptyview);
					View empty_view=view.findViewById(R.id.empty_view);
					TextView tv_follow_time = (TextView) view.findViewById(R.id.tv_follow_time);
					TextView btn_delete=(TextView)view.findViewById(R.id.btn_delete);
					TextView btn_edit=(TextView)view.findViewById(R.id.btn_edit);
					// Delete is always visible; a reminder entry ("Y") hides edit and its divider.
					if("Y".equals(dl.isremind)){
						btn_delete.setVisibility(View.VISIBLE);
						btn_edit.setVisibility(View.GONE);
						view.findViewById(R.id.item_cut).setVisibility(View.GONE);
					}else{
						btn_delete.setVisibility(View.VISIBLE);
						btn_edit.setVisibility(View.VISIBLE);
						view.findViewById(R.id.item_cut).setVisibility(View.VISIBLE);
					}
					if(dl.content!=null&&!"".equals(dl.content)){
						tv_follow_content.setText(dl.content);
						tv_follow_content.setVisibility(View.VISIBLE);
					}else{
						tv_follow_content.setVisibility(View.GONE);
					}
					tv_follow_time.setText(dl.time);
					// Both flags start true and turn false only when the matching view exists and
					// its list is null or empty.
					boolean hasAudio=true;
					boolean hasPic=true;
					if(voiceNotesListView!=null){
						if(dl.audiolist!=null&&dl.audiolist.size()>0){
							voiceNotesListView.setVisibility(View.VISIBLE);
							// Each entry gets its own audio adapter; setShow(false) is passed
							// before the list is set.
							mAudioRecorderAdapter = new AudioRecorderAdapter(context);
							mAudioRecorderAdapter.setShow(false);
							mAudioRecorderAdapter.setList(dl.audiolist);
							voiceNotesListView.setAdapter(mAudioRecorderAdapter);
							voiceNotesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Resets the icon of the clip played before, so only one icon
									// animates at a time.
									if (mAnimView != null) {
										mAnimView.setBackgroundResource(R.drawable.voice_right);
										mAnimView = null;
									}
									mAnimView = view.findViewById(R.id.recorder_anim);
									mAnimView.setBackgroundResource(R.drawable.audio_play_anim);
									AnimationDrawable anim = (AnimationDrawable) mAnimView
											.getBackground();
									anim.start();
									// Plays Constant.getBANNERURL() plus the clip's audiourl; the
									// completion listener resets whichever icon is current at that
									// moment.
									mMediaPlayUtil.play(Constant.getBANNERURL()+dl.audiolist.get(position).audiourl);
									mMediaPlayUtil
											.setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mediaPlayer) {
													mAnimView.setBackgroundResource(R.drawable.voice_right);
												}
											});
								}
							});
						}else{
							hasAudio=false;
							voiceNotesListView.setVisibility(View.GONE);
						}
					}
					if(gridview!=null){
						if(dl.piclist!=null&&dl.piclist.size()>0){
							gridview.setVisibility(View.VISIBLE);
							gridViewAdapter=new PicGridViewAdapter();
							gridViewAdapter.setSpicurllist(dl.piclist);
							gridview.setAdapter(gridViewAdapter);
							gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
														View view, int position, long id) {
									// The order matters: the overlay is shown, its image views are
									// rebuilt, the counters are set, and the new adapter is
									// installed. setCurrentItem runs again after setAdapter so
									// that the new pager opens on the tapped picture. Example:
									// tapping the second of four shows "2" and "/4".
									photo.setVisibility(View.VISIBLE);
									getImgeViews(dl.piclist);
									photo_collect.setCurrentItem(position);
									CustomerActivity.total_pic.setText("/" + dl.piclist.size());
									CustomerActivity.current_pic.setText(position + 1 + "");
									pagerAdapter = new ViewPagerAdapter(imageViews);
									photo_collect.setAdapter(pagerAdapter);
									photo_collect.setCycle(false);
									photo_collect.setCurrentItem(position);
								}
							});
						}else{
							hasPic=false;
							gridview.setVisibility(View.GONE);
						}
					}
					// The empty placeholder appears only when the entry has neither audio nor
					// pictures.
					if(!hasAudio&&!hasPic){
						if(emptyview!=null){
							emptyview.setVisibility(View.VISIBLE);
						}
					}
					// The location row is shown only for a non-empty location string.
					if(locationlayout!=null){
						if(dl.location!=null&&!"".equals(dl.location)){
							locationlayout.setVisibility(View.VISIBLE);
							locationTxt.setText(dl.location);
						}else{
							locationlayout.setVisibility(View.GONE);
						}
					}
					// Asks for confirmation first; the positive button calls deleteItem with the
					// group position and entry index captured at bind time.
					btn_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomDialog2.Builder builder = new CustomDialog2.Builder(context);
							builder.setMessage("确定要删除吗？")
									.setNegativeButton("取消",
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																	int id) {
													dialog.cancel();
												}
											})
									.setPositiveButton("确定",
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																	int id) {
													deleteItem(dl.itemid,position,j);
													dialog.cancel();
												}
											});
							builder.create().show();
						}
					});
					// Opens the editor for this entry. The group date goes in as "data" and the
					// entry as "model", which putExtra accepts only as Serializable or Parcelable.
					// form_where is 2.
					btn_edit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, FollowEditActivity.class);
							intent.putExtra("content",dl.content);
							intent.putExtra("userid",userid);
							intent.putExtra("custid",custid);
							intent.putExtra("itemid",dl.itemid);
							intent.putExtra("custname", CustomerActivity.custname);
							intent.putExtra("from", "edit");
							intent.putExtra("data",itemList.date);
							intent.putExtra("model",dl);
							intent.putExtra("form_where",2);
							fromEdit = true;
							startActivity(intent);
						}
					});
					((MyViewHolder) holder).ll_follow_list.addView(view);
					// No divider after the last entry, which already uses the end layout.
					if(i != showList.get(position).contentlist.size()-1){
						//分割线
						((MyViewHolder) holder).ll_follow_list.addView(v_cut);
					}
				}
		}
		}

		/**
		 * One row per date group.
		 */
		public int getItemCount() {
			return showList.size();
		}

		/**
		 * The row's tv_follow_time gets the group date, and ll_follow_list receives the entry
		 * views built in onBindViewHolder.
		 */
		class MyViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout rl_more;
			TextView tv_follow_time;
			LinearLayout ll_follow_list;

			public MyViewHolder(View view) {
				super(view);
				rl_more = (RelativeLayout) view.findViewById(R.id.rl_more);
				tv_follow_time = (TextView) view.findViewById(R.id.tv_follow_time);
				ll_follow_list = (LinearLayout) view.findViewById(R.id.ll_follow_list);
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, then inSampleSize doubles until both
	 * sides fit within Cache limits. Example: 1200x2000 tests 2000/2 = 1000 > 800, then 2000/4 =
	 * 500 ≤ 800 and 1200/4 = 300 ≤ 480, so it decodes at 4 (about 300x500). A null array throws on
	 * bytes.length.
	 */
	public static Bitmap getBitmapByBytes(byte[] bytes) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
		int height = option.outHeight;
		int width = option.outWidth;
		int inSampleSize = 1;
		while (height / inSampleSize > Cache.IMAGE_MAX_HEIGH
				|| width / inSampleSize > Cache.IMAGE_MAX_WIDTH) {
			inSampleSize *= 2;
		}
		option.inJustDecodeBounds = false;

		option.inSampleSize = inSampleSize;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
	}
	/**
	 * Upper bounds used by getBitmapByBytes: 800 high and 480 wide.
	 */
	class Cache {
		public static final int IMAGE_MAX_HEIGH = 800;
		public static final int IMAGE_MAX_WIDTH = 480;
	}

	/**
	 * Backs each entry's picture grid. setSpicurllist keeps the given list reference and notifies,
	 * and getView loads every cell with Picasso.
	 */
	public class PicGridViewAdapter extends BaseAdapter {
		List<Follow_Record_Params.Piclist> spicurllist = new ArrayList<Follow_Record_Params.Piclist>();
		public void setSpicurllist(List<Follow_Record_Params.Piclist> spicurllist) {
			this.spicurllist = spicurllist;
			notifyDataSetChanged();
		}
		public int getCount() {
			return spicurllist.size();
		}

		public Object getItem(int position) {
			return spicurllist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public List<Follow_Record_Params.Piclist> getList(){
			return spicurllist;
		}

		/**
		 * Reuses convertView through its tagged holder; the delete icon is always hidden here.
		 */
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.customer_pic_delete, null);
				holder.iv = ((ImageView) convertView.findViewById(R.id.pic_item));
				holder.delete_iv =(ImageView)convertView.findViewById(R.id.icon_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.delete_iv.setVisibility(View.GONE);
			holder.delete_iv.setImageResource(R.drawable.customer_follow_pic_delete_btn);
			Picasso.with(context)
					.load(Constant.getBANNERURL()+spicurllist.get(position).picurl)
					.into(holder.iv);
			return convertView;
		}

		public class ViewHolder {
			ImageView iv;
			ImageView delete_iv;
		}
	}
	ViewPagerAdapter pagerAdapter;
	/**
	 * Stops and releases the shared player when the fragment leaves its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mMediaPlayUtil.pause();
		mMediaPlayUtil.release();
	}

	/**
	 * Scales both sides to 0.2, so 1000x500 becomes 200x100. The source is recycled because a new
	 * bitmap is returned, and key() names the transformation in Picasso's cache key.
	 */
	public class HalfTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			Matrix matrix = new Matrix();
            matrix.postScale(0.2f, 0.2f);
			Bitmap newBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);
			source.recycle();
			return newBitmap;
		}

		@Override
		public String key() {
			return "HalfTransformation";
		}
	}
}
