/*
 * Drives the home screen: a banner carousel, a company filter grid, a recommended-product list, a
 * header that fades in as the page scrolls, and shortcut buttons that open other activities.
 * onCreateView calls initParam to inflate the layout and bind views, then initUI to wire listeners
 * and load data; onStart then re-reads the user id and calls getHot. getHot fetches hot words,
 * banners and message flags, caches the raw reply in preferences and rebuilds the carousel through
 * getImgeViews, while getRecommand fetches a company's products and passes them to
 * setRecommondData. Both replies are mirrored into the SQLite tables hpbannerdata and
 * homepagedata, which initUI reads back when there is no network. Many views and data holders are
 * static, so the static methods work only after initParam has bound them.
 */
package com.dalronia.carrytreasure.fragment;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.carrytreasure.activity.BannerDetialsActivity;
import com.dalronia.carrytreasure.activity.ExactSearchActivity;
import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.activity.HKListActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.LoginFastActivity;
import com.dalronia.carrytreasure.activity.MedicalListActivity;
import com.dalronia.carrytreasure.activity.MessageActivity;
import com.dalronia.carrytreasure.activity.MyCollectionActivity;
import com.dalronia.carrytreasure.activity.PrdsDetailActivity;
import com.dalronia.carrytreasure.activity.RecentVisitActivity;
import com.dalronia.carrytreasure.activity.SearchProdActivity;
import com.dalronia.carrytreasure.adapter.FrontPageSearchFilterAdapter;
import com.dalronia.carrytreasure.adapter.RecommandProductListAdapter;
import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.HotNotBeans;
import com.dalronia.carrytreasure.bean.Recommand_list_params;
import com.dalronia.carrytreasure.bean.Recommand_list_params.RecommandList;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.DeviceUtil;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.ListViewUtils;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.SearchBean;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomPtrHeader;
import com.dalronia.carrytreasure.view.CustomSignDialog;
import com.dalronia.carrytreasure.view.MyScrollView;
import com.dalronia.carrytreasure.viewpager.AutoScrollViewPager;
import com.dalronia.carrytreasure.viewpager.ViewPagerAdapter;
import com.dalronia.saleshelper.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own button clicks and the vertical scroll of product_content; both handlers read and
 * change the shared static header views and flags.
 */
public class ProductFragment extends Fragment implements View.OnClickListener, MyScrollView.OnScrollListener {
    /**
     * True while the company filter panel (search_dialog) is shown; only onClick flips it, and it
     * decides both the arrow's rotation direction and whether the next tap opens or closes the
     * panel.
     */
    public static boolean isOut = false;
    /**
     * Label for the company selector; initParam replaces it with the "recommand_comp" preference,
     * which is empty until something stores a value there.
     */
    public static String title_text = "推荐产品";
    public static String comp_key;
    /**
     * Company key restored from the "recommand_code" preference; initUI passes it to getRecommand,
     * which writes whatever key it receives back to that preference, so the last requested company
     * is used again next time.
     */
    public static String recommand_code = "";
    public static MyScrollView product_content;
    /**
     * Set to true once onScroll has switched the header to its gray style; onClick checks it so
     * that closing the filter panel does not turn the header white while the page is scrolled
     * down; onResume resets it to false.
     */
    public static boolean isTrans = false;
    public static TextView title_more;
    public static RelativeLayout title;
    public static ImageView btn_more;
    public static TextView background_header_filter;
    public static TextView home_title_text;
    public static ImageView search_bar_icon;
    public static TextView background_header;
    /**
     * Writable handle from the MySQLiteUtils helper, opened in initParam and also used by the
     * static getRecommand; it holds the offline copies of banners and recommended products.
     */
    static SQLiteDatabase db;
    /**
     * The hosting activity, stored in initParam; the static methods use it for resources, network
     * requests and starting activities.
     */
    public static Context context;
    private static ListView recommond_list;
    @SuppressWarnings("deprecation")
    public static AutoScrollViewPager banner;
    public static ImageView title_message;
    public static RelativeLayout btn_exact;
    public static RelativeLayout search_dialog;
    public static TextView title_cutline;
    /**
     * Entries for the filter grid, built by getParser from the "Common" preference.
     */
    private List<SearchBean> list;
    private static SharedPreferences sharedPreferencesGetDevice;
    private static Gson mRecommandData;
    /**
     * Last parsed HP_O2 reply; its prodlist feeds both the visible list and the homepagedata
     * cache.
     */
    private static Recommand_list_params mRecommandParams;
    /**
     * One adapter instance that setRecommondData fills and reattaches on every call.
     */
    private static RecommandProductListAdapter mRecommandProductListAdapter;
    /**
     * An empty string means no logged-in user; onClick sends such users to the login screen for
     * the collection and message buttons.
     */
    private static String userid;
    Cursor cursor;
    Cursor cursor2;
    /**
     * Copied from the latest getHot reply and forwarded as extras when the message screen opens;
     * null until a reply has arrived.
     */
    String activemark;
    String sysmark;
    String commark;
    MySQLiteUtils.MyDataHelper dh;
    LinearLayout btn_gd;
    private View view;
    private PtrFrameLayout freshing_head;
    private BitmapUtils bitmapUtils;
    private SharedPreferences.Editor edit;
    private LinearLayout btn_company;
    private LinearLayout btn_category;
    private LinearLayout btn_hk;
    private RelativeLayout btn_shoucang;
    private RelativeLayout btn_liulan;
    /**
     * Raw JSON of the company list, turned into grid entries by getParser.
     */
    private String common;
    private SharedPreferences sp;
    private GridView mGridView;
    private FrontPageSearchFilterAdapter mGridAdapter;
    private Intent intent;
    //轮播
    private List<Advlist> mAdvList;
    /**
     * One page view per banner, built in the same order as mAdvList, so a page's tag indexes both
     * lists.
     */
    private List<ImageView> imageViews;
    /**
     * Holds one indicator dot per banner; getImgeViews empties and refills it each time it builds
     * pages.
     */
    private LinearLayout linear_dot;
    private ViewPagerAdapter pagerAdapter;

    private SharedPreferences sharedPreferencesForId;
    private ImageView home_alerm_push;

    private Gson mHotData;
    /**
     * Last parsed HP_O1 reply; showSignView reads its check-in fields, so that dialog can only be
     * built after getHot or parsAdv has set it.
     */
    private HotNotBeans mHotParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        initParam(inflater, container);
        // initParam must run first, because initUI uses every view and preference it binds.
        initUI();
        return view;
    }

    @SuppressWarnings("deprecation")
    public void initParam(LayoutInflater inflater, ViewGroup container) {
        bitmapUtils = new BitmapUtils(getActivity());
        bitmapUtils.configThreadPoolSize(2);
        bitmapUtils.configMemoryCacheEnabled(false);
        context = getActivity();
        dh = new MySQLiteUtils.MyDataHelper(context);
        db = dh.getWritableDatabase();
        sharedPreferencesGetDevice = context.getSharedPreferences("GetDevice",
                Context.MODE_PRIVATE);
        // The "GetDevice" preferences supply the login state and the last chosen company; every
        // read defaults to an empty string, which initUI treats as the first-run case.
        userid = sharedPreferencesGetDevice.getString("userid", "");
        title_text = sharedPreferencesGetDevice.getString("recommand_comp", "");
        recommand_code = sharedPreferencesGetDevice.getString("recommand_code",
                "");
        sp = context.getSharedPreferences("Commonality", Context.MODE_PRIVATE);
        common = sp.getString("Common", "");
        // Views are looked up only after this inflate, and each static view field is overwritten
        // whenever a new view is built, so static callers always act on the most recently created
        // view.
        view = inflater.inflate(R.layout.fragment_product, container, false);
        btn_gd = (LinearLayout) view.findViewById(R.id.btn_gd);
        freshing_head = (PtrFrameLayout) view.findViewById(R.id.freshing_head);
        product_content = (MyScrollView) view.findViewById(R.id.product_content);
        banner = (AutoScrollViewPager) view.findViewById(R.id.banner);
        linear_dot = (LinearLayout) view.findViewById(R.id.linear_dot);
        btn_company = (LinearLayout) view.findViewById(R.id.btn_company);
        btn_category = (LinearLayout) view.findViewById(R.id.btn_category);
        btn_hk = (LinearLayout) view.findViewById(R.id.btn_hk);
        recommond_list = (ListView) view.findViewById(R.id.recommond_list);
        btn_exact = (RelativeLayout) view.findViewById(R.id.btn_exact);
        btn_shoucang = (RelativeLayout) view.findViewById(R.id.btn_shoucang);
        btn_liulan = (RelativeLayout) view.findViewById(R.id.btn_liulan);
        background_header = (TextView) view.findViewById(R.id.background_header);
        background_header_filter = (TextView) view.findViewById(R.id.background_header_filter);
        title = (RelativeLayout) view.findViewById(R.id.title);
        title_more = (TextView) view.findViewById(R.id.title_more);
        btn_more = (ImageView) view.findViewById(R.id.btn_more);
        title_message = (ImageView) view.findViewById(R.id.title_message);
        search_dialog = (RelativeLayout) view.findViewById(R.id.search_dialog);
        mGridView = (GridView) view.findViewById(R.id.block_layout);
        home_alerm_push = (ImageView) view.findViewById(R.id.home_alerm_push);
        home_title_text = (TextView) view.findViewById(R.id.home_title_text);
        search_bar_icon = (ImageView) view.findViewById(R.id.search_bar_icon);
        title_cutline = (TextView) view.findViewById(R.id.title_cutline);
        mGridAdapter = new FrontPageSearchFilterAdapter(context);
        // Created with an empty second argument; setRecommondData reuses this instance instead of
        // making a new one.
        mRecommandProductListAdapter = new RecommandProductListAdapter(context, "");
        list = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read because the user may have logged in from another activity while the fragment was
        // stopped; getHot sends this id.
        userid = sharedPreferencesGetDevice.getString("userid", "");
        //进行数据请求
        getHot();
    }

    public void initUI() {
        // Three cases for the label: with no stored label and firstToHp "Y", the default "推荐产品 "
        // and an empty code are only written to preferences, leaving title_more with its inflated
        // text; with no label and no firstToHp flag the same default text is shown; otherwise the
        // stored label is shown. The trailing space is trimmed away by the check in
        // setRecommondData.
        if (TextUtils.isEmpty(title_text) && "Y".equalsIgnoreCase(sharedPreferencesGetDevice.getString("firstToHp", ""))) {
            edit = sharedPreferencesGetDevice.edit();
            edit.putString("recommand_comp", "推荐产品 ");
            edit.putString("recommand_code", "");
            edit.commit();
        } else if (TextUtils.isEmpty(title_text) && TextUtils.isEmpty(sharedPreferencesGetDevice.getString("firstToHp", ""))) {
            title_more.setText("推荐产品 ");
        } else {
            title_more.setText(title_text);
        }
        banner.requestFocus();
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);

        // With no app-wide banner list yet, getImgeViews falls back to the cached "hotNadv" reply,
        // so the carousel can show something before getHot answers.
        if (AppApplication.mAdvlist == null || AppApplication.mAdvlist.size() == 0) {
            getImgeViews();
            pagerAdapter = new ViewPagerAdapter(imageViews);
            banner.setAdapter(pagerAdapter);
            banner.startAutoScroll();
            banner.setInterval(4000);
        }

        // Pull-to-refresh is configured before any data arrives, so its pull check is in place
        // from the first touch.
        setRefreshing();

        btn_company.setOnClickListener(this);
        btn_category.setOnClickListener(this);
        btn_hk.setOnClickListener(this);
        btn_exact.setOnClickListener(this);
        btn_shoucang.setOnClickListener(this);
        btn_liulan.setOnClickListener(this);
        title_more.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        title_message.setOnClickListener(this);
        search_dialog.setOnClickListener(this);
        btn_gd.setOnClickListener(this);

        //本地筛选数据
        list = getParser(common);
        mGridAdapter.setList(list);

        //产品系列选择，根据公司的id获取到推荐的产品数据
        getRecommand(recommand_code);


        mGridView.setAdapter(mGridAdapter);


        //监听纵向滑动，设置头部的渐变效果
        product_content.setOnScrollListener(this);

        //每次进行前台页面需要重置的数据
        if ("Y".equals(AppApplication.msgmark))
            home_alerm_push.setVisibility(View.VISIBLE);

        // Offline path: banners and products are rebuilt from the SQLite copies written by
        // getImgeViews and getRecommand; with a network getHot fetches fresh data instead.
        if (!IsNetConnet.isNetworkAvailable(getActivity())) {
            // Columns are read by position as bannercode, title, picurl, desurl, so this order
            // must match the hpbannerdata table, which getImgeViews fills as bannercode, title,
            // bannerpic, desurl.
            cursor = db.query("hpbannerdata", null, null, null, null, null, null);
            List<Advlist> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                String bannercode = cursor.getString(0);
                String title = cursor.getString(1);
                String picurl = cursor.getString(2);
                String desurl = cursor.getString(3);
                Advlist adv = new Advlist();
                adv.setAdvcode(bannercode);
                adv.setAdvname(title);
                adv.setPicurl(picurl);
                adv.setDesurl(desurl);
                data.add(adv);
            }
            mAdvList = new ArrayList<>();
            mAdvList.clear();
            mAdvList.addAll(data);
            getImgeViews();
            pagerAdapter = new ViewPagerAdapter(imageViews);
            banner.setAdapter(pagerAdapter);
            banner.startAutoScroll();
            banner.setInterval(4000);
            cursor.close();
            // Columns are read by position as prodkey, prodname, prodtag, picurl, isnew, ishot,
            // the same order getRecommand uses when it inserts rows.
            cursor2 = db.query("homepagedata", null, null, null, null, null, null);
            List<RecommandList> data2 = new ArrayList<>();
            while (cursor2.moveToNext()) {
                String prodkey = cursor2.getString(0);
                String prodname = cursor2.getString(1);
                String prodtag = cursor2.getString(2);
                String picurl = cursor2.getString(3);
                String isnew = cursor2.getString(4);
                String ishot = cursor2.getString(5);
                RecommandList aa = new RecommandList();
                aa.prodkey = prodkey;
                aa.prodname = prodname;
                aa.picurl = picurl;
                aa.prodtags = prodtag;
                aa.isnew = isnew;
                aa.ishot = ishot;
                data2.add(aa);
            }
            // setRecommondData may append an END entry to data2 before it is shown.
            setRecommondData(data2);
            cursor2.close();
        } else {
            getHot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return the header counts as transparent again, so closing the filter panel restores
        // the white style.
        isTrans = false;
        banner.requestFocus();
        banner.setFocusable(true);
        banner.setFocusableInTouchMode(true);
    }

    /**
     * 根据公司的id获取到推荐的产品数据
     */
    public static void getRecommand(String pk_comp) {
        try {
            // The key is saved before the request is sent, so the remembered company changes even
            // when the request later fails.
            SharedPreferences.Editor editor = sharedPreferencesGetDevice.edit();
            editor.putString("recommand_code", pk_comp);
            editor.commit();

            //让轮播图获取焦点
            banner.requestFocus();
            banner.setFocusable(true);
            banner.setFocusableInTouchMode(true);
            // Makes the header background fully transparent, the same value onScroll gives at
            // scroll offset 0.
            background_header.setAlpha(0);

            // JSONObject.put can throw JSONException; the catch below logs it and sends no
            // request.
            final JSONObject object = new JSONObject();
            object.put("userid", userid);
            object.put("pk_comp", pk_comp);

            // The callback runs when XutilsRequest delivers the reply; requestFaile is empty, so
            // on failure the list and the cache keep their previous contents.
            XutilsRequest.request(Constant.HP_O2, context, object.toString(), new IRequestable() {

                @Override
                public void requestGetData(String data) {
                    mRecommandData = new Gson();
                    mRecommandParams = mRecommandData.fromJson(data, Recommand_list_params.class);
                    // With a product list, the list is shown first and homepagedata is then
                    // replaced whole (delete, then one insert per item), so the offline cache
                    // mirrors the last successful reply; because the loop runs after
                    // setRecommondData, any END entry it appended is stored as well.
                    if (mRecommandParams.prodlist != null) {
                        setRecommondData(mRecommandParams.prodlist);
                        String sql = "delete from homepagedata";
                        db.execSQL(sql);
                        for (RecommandList list : mRecommandParams.prodlist) {
                            ContentValues values = new ContentValues();
                            values.put("prodkey", list.prodkey);
                            values.put("prodname", list.prodname);
                            values.put("prodtag", list.prodtags);
                            values.put("picurl", list.picurl);
                            values.put("isnew", list.isnew);
                            values.put("ishot", list.ishot);
                            db.insert("homepagedata", null, values);
                        }
                    } else {
                        // Without a product list, a new adapter with no list replaces the one
                        // shown.
                        recommond_list.setAdapter(new RecommandProductListAdapter(context, ""));
                        mRecommandProductListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void requestFaile(String data) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with a "全部" entry whose empty key_code stands for no company filter, then adds one
     * entry per "prodcomp" element, using "" for a missing compkey or compname. Example:
     * {"prodcomp":[{"compkey":"A1"}]} gives "全部"/"" and ""/"A1". A parse error stops the loop but
     * still returns the entries built so far.
     */
    public static List<SearchBean> getParser(String json) {
        List<SearchBean> list = new ArrayList<>();
        SearchBean sb = new SearchBean();
        sb.name = "全部";
        sb.key_code = "";
        list.add(sb);
        try {
            JSONObject o = new JSONObject(json);
            JSONArray array = o.getJSONArray("prodcomp");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                SearchBean sb1 = new SearchBean();
                if (obj.has("compkey")) {
                    sb1.key_code = obj.getString("compkey");
                } else {
                    sb1.key_code = "";
                }
                if (obj.has("compname")) {
                    sb1.name = obj.getString("compname");
                } else {
                    sb1.name = "";
                }
                list.add(sb1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns true only when the content sits at its top, the condition for starting a pull.
     * Content that is not a ViewGroup, or a group with no children, always allows it; a list whose
     * first visible row is past 0 never does. Below SDK 14 the check compares scrollY, or the
     * first child's top with padding plus margin; from 14 on it uses canScrollVertically(-1). The
     * static title is hidden on the allowing paths of the first two cases and the pre-14 checks,
     * and is left alone on SDK 14 and later.
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {

        if (!(content instanceof ViewGroup)) {
            title.setVisibility(View.GONE);
            return true;
        } else {
            ViewGroup viewGroup = (ViewGroup) content;
            if (viewGroup.getChildCount() == 0) {
                title.setVisibility(View.GONE);
                return true;
            } else {
                //列表没有显示第一项时不允许下拉刷新
                if (viewGroup instanceof AbsListView) {
                    AbsListView listView = (AbsListView) viewGroup;
                    // Any row above the first visible one means the list is not at its top,
                    // whatever its scroll offset.
                    if (listView.getFirstVisiblePosition() > 0) {
                        return false;
                    }
                }
                //判断viewgroup是否可以向上滑动，如果小于0则不能下啦刷新
                if (Build.VERSION.SDK_INT < 14) {
                    if (viewGroup instanceof ScrollView || viewGroup instanceof AbsListView) {
                        if (viewGroup.getScrollY() == 0) {
                            title.setVisibility(View.GONE);
                        }
                        return viewGroup.getScrollY() == 0;
                    } else {
                        View child = viewGroup.getChildAt(0);
                        ViewGroup.LayoutParams glp = child.getLayoutParams();
                        int top = child.getTop();
                        if (glp instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) glp;
                            // Example: paddingTop 8 and topMargin 4 mean the first child is at the
                            // top only when its top equals 12.
                            if (top == viewGroup.getPaddingTop() + mlp.topMargin) {
                                title.setVisibility(View.GONE);
                            }
                            return top == viewGroup.getPaddingTop() + mlp.topMargin;
                        } else {
                            if (top == viewGroup.getPaddingTop()) {
                                title.setVisibility(View.GONE);
                            }
                            return top == viewGroup.getPaddingTop();
                        }
                    }
                } else {
                    if (!content.canScrollVertically(-1)) ;
                    // canScrollVertically(-1) is true while there is still content above, so its
                    // negation means the content is at its top.
                    return !content.canScrollVertically(-1);
                }
            }
        }
    }

    // 设置下拉刷新
    public void setRefreshing() {
        // The same header is set as the header view and registered as a UI handler, so it both
        // draws and follows the pull progress.
        final CustomPtrHeader header = new CustomPtrHeader(context);
        header.onUIReset(freshing_head);
        // Horizontal drags do not start a pull, so swiping the banner does not trigger the refresh
        // header.
        freshing_head.disableWhenHorizontalMove(true);
        freshing_head.setDurationToCloseHeader(300);
        freshing_head.setHeaderView(header);
        freshing_head.addPtrUIHandler(header);
        freshing_head.setPtrHandler(new PtrHandler() {
            // No data is reloaded: the refresh is ended as soon as it begins, so the pull is only
            // visual.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //直接结束刷新
                freshing_head.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // refreshComplete runs on every check, before the pull decision is made.
                freshing_head.refreshComplete();
                return checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    //获取推荐轮播
    public void getImgeViews() {
        // Banner source order: the app-wide list from the last getHot reply, otherwise the cached
        // "hotNadv" reply parsed by parsAdv. If neither yields banners, nothing changes: dots,
        // cache and imageViews stay as they were.
        if (AppApplication.mAdvlist != null && AppApplication.mAdvlist.size() != 0)
            mAdvList = AppApplication.mAdvlist;
        else {
            String str = sharedPreferencesGetDevice.getString("hotNadv", "");
            mAdvList = parsAdv(str);
        }
        if (mAdvList != null && mAdvList.size() > 0) {
            int imageCount = mAdvList.size();
            linear_dot.removeAllViews();
            // 实现动态创建
            final ImageView[] icons = new ImageView[imageCount];
            // One dot per banner; if the fragment is detached, getActivity is null and the slots
            // stay null.
            for (int i = 0; i < imageCount; i++) {
                //声明圆点的视图
                if (getActivity() != null) {
                    icons[i] = new ImageView(getActivity());
                    icons[i].setImageResource(R.drawable.icon_slide);
                    //创建布局参数
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    icons[i].setLayoutParams(params);
                    icons[i].setAdjustViewBounds(true);
                    //添加圆点
                    linear_dot.addView(icons[i]);
                }
            }
            // The first dot is highlighted because the carousel starts on page 0.
            if (icons[0] != null)
                icons[0].setImageResource(R.drawable.icon_slide_p);
            imageViews = new ArrayList<>();
            for (int i = 0; i < imageCount; i++) {
                if (getActivity() != null) {
                    ImageView imageView = new ImageView(getActivity());
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Full image URL is the banner base prefix plus the relative picurl; the
                    // placeholder shows until the image loads.
                    String url = Constant.getBANNERURL() + mAdvList.get(i).getPicurl();
                    Picasso.with(context).load(url)
                            .placeholder(R.drawable.home_banner_default_10).into(imageView);
                    // The tag holds the banner index, which the click reads to pick desurl and
                    // advname from mAdvList.
                    imageView.setTag(i);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            int position = (Integer) view.getTag();
                            Intent intent = new Intent(getActivity(), BannerDetialsActivity.class);
                            intent.putExtra("url", mAdvList.get(position).getDesurl());
                            intent.putExtra("title", mAdvList.get(position).getAdvname());
                            startActivity(intent);
                        }
                    });
                    imageViews.add(imageView);
                }
            }


            // Each page change resets every dot and highlights the selected one, which relies on
            // having one dot per page. Example: with 3 banners, selecting page 2 leaves dots 0 and
            // 1 plain and highlights dot 2.
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < icons.length; i++) {
                        icons[i].setImageResource(R.drawable.icon_slide);
                    }
                    icons[position].setImageResource(R.drawable.icon_slide_p);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The banner cache is rewritten whenever pages are built, so offline mode sees the
            // last set of banners that was shown.
            String sql = "delete from hpbannerdata";
            db.execSQL(sql);
            for (Advlist list : mAdvList) {
                ContentValues values = new ContentValues();
                values.put("bannercode", list.getAdvcode());
                values.put("title", list.getAdvname());
                values.put("bannerpic", list.getPicurl());
                values.put("desurl", list.getDesurl());
                db.insert("hpbannerdata", null, values);
            }
        }
    }

    //解析广告
    public List<Advlist> parsAdv(String data) {
        // Returns null for empty input or for a reply without advlist; getImgeViews checks for
        // null. It also overwrites mHotData and mHotParams with the parsed cached reply.
        List<Advlist> ad = null;
        if (TextUtils.isEmpty(data)) {
            ad = null;
        } else {
            mHotData = new Gson();
            mHotParams = mHotData.fromJson(data, HotNotBeans.class);
            if (mHotParams.advlist != null) {
                ad = mHotParams.advlist;
            } else
                ad = null;
        }
        return ad;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_more and title_more share one toggle. Opening rotates the arrow from 360 to 180,
            // shows the panel and its dimming overlay, and switches to the gray header; closing
            // rotates from 180 to 360, hides both, and restores the white header only when isTrans
            // is false.
            case R.id.btn_more:
                if (isOut) {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation", 180
                            , 360);
                    oa.start();
                    search_dialog.setVisibility(View.GONE);
                    background_header_filter.setVisibility(View.GONE);
                    if (!isTrans) {
                        setTitleColor(true);
                    }
                    isOut = false;
                } else {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation", 360
                            , 180);
                    oa.start();
                    search_dialog.setVisibility(View.VISIBLE);
                    background_header_filter.setVisibility(View.VISIBLE);
                    setTitleColor(false);
                    isOut = true;
                }
                break;
            case R.id.title_more:
                if (isOut) {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation", 180
                            , 360);
                    oa.start();
                    search_dialog.setVisibility(View.GONE);
                    background_header_filter.setVisibility(View.GONE);
                    if (!isTrans) {
                        setTitleColor(true);
                    }
                    isOut = false;
                } else {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation", 360
                            , 180);
                    oa.start();
                    search_dialog.setVisibility(View.VISIBLE);
                    background_header_filter.setVisibility(View.VISIBLE);
                    setTitleColor(false);
                    isOut = true;
                }
                break;
            // Tapping the panel area always closes it, with the same steps as the closing branch,
            // whatever isOut was.
            case R.id.search_dialog:
                ObjectAnimator oa = ObjectAnimator.ofFloat(btn_more, "rotation", 180
                        , 360);
                oa.start();
                search_dialog.setVisibility(View.GONE);
                background_header_filter.setVisibility(View.GONE);
                if (!isTrans) {
                    setTitleColor(true);
                }
                isOut = false;
                break;
            case R.id.btn_company:
                intent = new Intent();
                intent.setClass(context, SearchProdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_category:
                intent = new Intent();
                intent.setClass(context, GreetingCardsActivity.class);
                intent.putExtra("from", "homepage");
                startActivity(intent);
                break;
            case R.id.btn_hk:
                intent = new Intent();
                intent.setClass(context, HKListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_gd:
                intent = new Intent();
                intent.setClass(context, MedicalListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_shoucang:
                intent = new Intent();
                // The collection screen needs a user; with an empty userid the login screen opens
                // instead.
                if ("".equals(userid)) {
                    intent.setClass(context, LoginFastActivity.class);
                } else {
                    intent.setClass(context, MyCollectionActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.btn_liulan:
                intent = new Intent();
                intent.setClass(context, RecentVisitActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_exact:
                intent = new Intent();
                intent.setClass(context, ExactSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.title_message:
                home_alerm_push.setVisibility(View.GONE);
                intent = new Intent();
                // userid is re-read from preferences here, so a login completed elsewhere is
                // picked up before deciding.
                sharedPreferencesForId = context.getSharedPreferences("GetDevice",
                        Context.MODE_PRIVATE);
                userid = sharedPreferencesForId.getString("userid", "");
                if ("".equals(userid)) {
                    intent.setClass(context, LoginFastActivity.class);
                    // The "toNext" extra tells the login screen the user was heading for the
                    // message screen.
                    intent.putExtra("toNext", "message");
                } else {
                    intent.setClass(context, MessageActivity.class);
                }
                // These marks come from the last getHot reply and are null if none has arrived
                // yet.
                intent.putExtra("activemark", activemark);
                intent.putExtra("sysmark", sysmark);
                intent.putExtra("commark", commark);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // The header background is made visible on the first downward scroll and is not hidden
        // again here.
        if (scrollY > 0) {
            background_header.setVisibility(View.VISIBLE);
        }
        // Opacity rises in steps of 0.1 over the first 140 dp; integer division truncates. Example
        // at density 2: scrollZone is 280, and scrollY 100 gives 1000/280 = 3, so the opacity is
        // 0.3.
        int scrollZone = dp2Px(context, 140);

        //按0.1为步长计算透明度
        float scrollAfterProcess = ((scrollY * 10) / scrollZone) / 10f;

        // Above 0.9 only the opacity is capped and the colour and isTrans keep their last values;
        // from just over 0.2 up to 0.9 the header turns gray; below 0.2 it turns white; exactly
        // 0.2 changes neither. Example: scrollY 300 with zone 280 gives 3000/280 = 10, which is
        // 1.0 and is capped to 0.9.
        if (scrollAfterProcess > 0.9f) {
            scrollAfterProcess = 0.9f;
        } else if (scrollAfterProcess > 0.2f) {
            isTrans = true;
            setTitleColor(false);
        } else if (scrollAfterProcess < 0.2f) {
            isTrans = false;
            setTitleColor(true);
        }
        background_header.setAlpha(scrollAfterProcess);
    }

    /**
     * Two fixed styles: false gives gray text, darker icons and a visible divider, for when the
     * header background has faded in; true gives white text, light icons and no divider, for when
     * it is transparent over the banner. Needs context and the static views bound by initParam.
     */
    public static void setTitleColor(boolean isWhite) {
        if (!isWhite) {
            home_title_text.setTextColor(context.getResources().getColor(R.color.lite_gray));
            search_bar_icon.setBackground(context.getResources().getDrawable(R.drawable.home_exact_search_icon));
            btn_more.setBackground(context.getResources().getDrawable(R.drawable.home_company_more_02));
            title_more.setTextColor(context.getResources().getColor(R.color.search_title));
            title_message.setBackground(context.getResources().getDrawable(R.drawable.home_message_02));
            btn_exact.setBackground(context.getResources().getDrawable(R.drawable.home_top_search_bg_02));
            title_cutline.setVisibility(View.VISIBLE);
        } else {
            home_title_text.setTextColor(context.getResources().getColor(R.color.white));
            search_bar_icon.setBackground(context.getResources().getDrawable(R.drawable.home_search_icon));
            btn_more.setBackground(context.getResources().getDrawable(R.drawable.home_company_more));
            title_more.setTextColor(context.getResources().getColor(R.color.white));
            title_message.setBackground(context.getResources().getDrawable(R.drawable.home_top_message));
            btn_exact.setBackground(context.getResources().getDrawable(R.drawable.home_top_search_bg));
            title_cutline.setVisibility(View.GONE);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 140 dp at density 2.0 is 280.5,
     * which becomes 280; at 1.5 it is 210.5, which becomes 210.
     */
    public int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Inverse of dp2Px with the same rounding: 280 px at density 2.0 is 140.5, which becomes 140.
     */
    public int px2Dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 获取热词，快捷搜索
     **/
    public void getHot() {
        try {
            // The preferences and editor are fetched again and the editor is kept in a field so
            // the reply callback can write to it.
            sharedPreferencesGetDevice = context.getSharedPreferences("GetDevice",
                    Context.MODE_PRIVATE);
            edit = sharedPreferencesGetDevice.edit();
            JSONObject object = new JSONObject();
            object.put("userid", userid);
            // The request body carries the user id, device id, platform name and app version name.
            object.put("equipcode", DeviceUtil.getDeviceId(getActivity()));
            object.put("platform", "android");
            object.put("version", DeviceUtil.getVersionName(context));
            XutilsRequest.request(Constant.HP_O1, getActivity(), object.toString(), new IRequestable() {

                @Override
                public void requestGetData(String data) {
                    List<String> hotwords = new ArrayList<>();
                    // The raw reply is stored before parsing, so getImgeViews can rebuild banners
                    // from it later without a fresh reply.
                    edit.putString("hotNadv", data);
                    edit.commit();
                    mHotData = new Gson();
                    mHotParams = mHotData.fromJson(data, HotNotBeans.class);
                    // Hot words are flattened into a list of strings; AppApplication.hotList is
                    // replaced only when the reply contains them.
                    if (mHotParams.hotwords != null) {
                        for (int i = 0; i < mHotParams.hotwords.size(); i++) {
                            hotwords.add(mHotParams.hotwords.get(i).hotword);
                        }
                        AppApplication.hotList = hotwords;
                    }
                    // The banners are published app-wide before getImgeViews runs, so it takes
                    // them in preference to the cached copy.
                    if (mHotParams.advlist != null) {
                        AppApplication.mAdvlist = mHotParams.advlist;
                        getImgeViews();
                        pagerAdapter = new ViewPagerAdapter(imageViews);
                        banner.setAdapter(pagerAdapter);
                        banner.startAutoScroll();
                        banner.setInterval(4000);

                    }
                    // The unread dot is shown only when msgmark is "Y"; this code never hides it.
                    if (mHotParams.msgmark != null) {
                        AppApplication.msgmark = mHotParams.msgmark;
                        if ("Y".equals(mHotParams.msgmark))
                            home_alerm_push.setVisibility(View.VISIBLE);
                    }
                    //首次进入主页的签到内容
                    if (!"".equals(mHotParams.showcheckin)) {
                        // The check-in dialog appears only when the server sends "Y" and the
                        // firstToHp flag is "Y"; a user without an id gets the sign-in layout, a
                        // logged-in user the checked-in layout.
                        if ("Y".equalsIgnoreCase(mHotParams.showcheckin) && "Y".equalsIgnoreCase(sharedPreferencesGetDevice.getString("firstToHp", ""))) {
                            if ("".equals(userid)) {
                                showSignView(R.layout.custome_sign_layout);
                            } else {
                                showSignView(R.layout.custome_signed_layout);
                            }
                        }
                    }
                    // Stored for onClick, which forwards them to the message screen.
                    activemark = mHotParams.activemark;
                    sysmark = mHotParams.sysmark;
                    commark = mHotParams.commark;
                }

                @Override
                public void requestFaile(String data) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //签到Dialog
    public void showSignView(int resId) {
        // Skipped when the fragment has no activity or the activity is finishing. The builder gets
        // the check-in figures from mHotParams; the positive button opens login and the negative
        // button only dismisses, and both are given empty labels.
        if (getActivity() != null && !getActivity().isFinishing()) {
            CustomSignDialog.Builder builder = new CustomSignDialog.Builder(context, resId, mHotParams.lastingdays,
                    mHotParams.sumpoints, mHotParams.weekcheck, mHotParams.exchangeurl, mHotParams.mypointsurl, mHotParams.addpoints);
            builder.setPositiveButton("",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(context, LoginFastActivity.class);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton("",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }


    /**
     * Appends an "END" entry to the caller's own list unless the label, trimmed, equals "推荐产品".
     * Example: the stored default "推荐产品 " trims to a match, so no END is added; an empty label
     * does not match, so END is appended.
     */
    public static void setRecommondData(List<RecommandList> list) {
        if (!"推荐产品".equals(title_more.getText().toString().trim())) {
            //添加最后一项为推荐结束
            RecommandList end = new RecommandList();
            end.prodkey = "END";
            list.add(end);
        }
        // The same adapter is reattached on every call, and the height helper runs after the
        // adapter is set.
        mRecommandProductListAdapter.setList(list);
        recommond_list.setAdapter(mRecommandProductListAdapter);
        ListViewUtils.setListViewHeightBasedOnChildren(context, recommond_list, true);
        mRecommandProductListAdapter.notifyDataSetChanged();

        //ListView每个ITEM的点击事件
        recommond_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes the list directly, so tapping the END row passes "END" as the
            // prodkey.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(context, PrdsDetailActivity.class);
                intent.putExtra("prodkey", list.get(position).prodkey);
                intent.putExtra("prodname", list.get(position).prodname);
                context.startActivity(intent);
            }
        });
        //产品数量超过三个时拦截列表的滑动事件
        if (list.size() > 3) {
            // With more than three entries (END included), ACTION_MOVE is consumed so the list
            // does not scroll by itself and vertical drags do not reach it.
            recommond_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            // With three or fewer entries, every touch passes through; this listener also replaces
            // any consuming listener left by an earlier call.
            recommond_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
