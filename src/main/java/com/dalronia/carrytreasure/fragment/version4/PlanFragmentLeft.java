/*
 * Shows a list of recommended products fetched from the HP-02 request, with a fold-out panel of
 * company filters and shortcuts to search and saved plans. initView3 binds the views and registers
 * for EventBus, then initView sets up pull-to-refresh, restores the saved title and company code
 * from MMKV and builds the company grid from a cached JSON string. initData shows the loading
 * indicator and either calls requestRecommend or, when offline, parses the last saved response.
 * requestRecommend stores companyCode, posts it with the user id, caches a non-empty reply and
 * hands it through parseRecommendList to showRecommendList, which binds the adapter and closes the
 * indicator. Company grid callbacks, pull-to-refresh and one EventBus event each lead back to
 * requestRecommend. isSearchExpanded is shared by toggleSearchDialog, hideSearchDialog and
 * onSelectDone and must stay in step with the arrow's rotation.
 */
package com.dalronia.carrytreasure.fragment.version4;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity;
import com.dalronia.carrytreasure.activity.prod.NewSearchProdActivity;
import com.dalronia.carrytreasure.activity.prod.PlanBookListActivity;
import com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.Recommand_list_params;
import com.dalronia.carrytreasure.bean.SearchBean;
import com.dalronia.carrytreasure.bean.team.Team02Bean;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.view.CustomPtrHeader;
import com.dalronia.carrytreasure.view.ObservableScrollView;
import com.dalronia.saleshelper.R;
import com.tencent.mmkv.MMKV;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.IntentFactory;
import unnamed.NetworkUtil;
import unnamed.HttpRequest;
import unnamed.KvStore;
import unnamed.LoadingDialog;
import unnamed.CompanyGridAdapter;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.ListViewUtils;
import unnamed.RecommendListAdapter;
import unnamed.StringUtils;

/**
 * 版本4：左->方案
 */
public class PlanFragmentLeft extends LazyFragment implements View.OnClickListener, CompanyGridAdapter.OnCompanyListener, PtrHandler {

    // ========== 头部区域 ==========
    public TextView titleMoreView;          // 顶部标题文本（显示"推荐产品"或公司名）
    public ImageView titleBtnMoreIcon;      // 下拉箭头图片（点击展开/收起搜索弹窗）
    public RelativeLayout searchLayout;     // 顶部搜索框区域

    // ========== 搜索弹窗区域 ==========
    public RelativeLayout searchDialogLayout; // 搜索弹窗（包含公司列表/搜索按钮/方案按钮）
    public GridView blockGrid;                // 公司列表网格
    public TextView companySearchView;        // 公司搜索按钮（跳转公司搜索页）
    public TextView categorySearchView;       // 分类搜索按钮（跳转分类搜索页）
    public TextView myPlanView;               // 我的方案按钮（跳转方案书列表页）

    // ========== 主内容区域 ==========
    public ObservableScrollView scrollView;   // 可滚动的主容器
    public PtrFrameLayout refreshLayout;      // 下拉刷新容器
    public ListView recommendList;            // 推荐产品列表（HP-02 接口返回）
    public CompanyGridAdapter planAdapter;            // 公司筛选按钮适配器
    public RecommendListAdapter recommendAdapter; // 推荐产品列表适配器
    public CustomPtrHeader refreshHeader;     // 自定义下拉刷新头部

    // ========== 状态 ==========
    public LoadingDialog progressDialog;         // 加载圈
    /**
     * Opened under the name GetDevice. In the shown code it holds recommand_comp, recommand_code,
     * firstToHp and userid.
     */
    public MMKV deviceStore;               // MMKV 本地存储
    /**
     * True means the panel is shown and the arrow sits at 180 degrees. False means the panel is
     * hidden and the arrow is back at 360.
     */
    public boolean isSearchExpanded = false;  // 搜索弹窗展开状态标记
    public String recommendTitle = "推荐产品"; // 当前推荐标题
    /**
     * Restored from recommand_code in initView and set by onCodeSelected. requestRecommend writes
     * it back to MMKV and sends it as pk_comp.
     */
    public String companyCode = "";           // 当前选中的公司编码
    /**
     * Reassigned from UserUtil on every requestRecommend call and on each tap of the plan button.
     * Item clicks read it through getUserId.
     */
    public String userId;                     // 用户ID（请求参数及网页跳转时使用）

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_plan_left;
    }

    // ==================== 视图绑定 ====================

    /**
     * 绑定所有控件的ID到成员变量
     * 并调用 initView() 完成初始化
     */
    @Override
    public void initView3(View view) {
        // 调用父类的 bindViews
        super.initView3(view);
        // 绑定所有特定控件
        titleMoreView = (TextView) view.findViewById(R.id.title_more);
        titleBtnMoreIcon = (ImageView) view.findViewById(R.id.title_btn_more);
        searchLayout = view.findViewById(R.id.serch_layout);
        searchDialogLayout = view.findViewById(R.id.search_dialog);
        blockGrid = view.findViewById(R.id.block_layout);
        companySearchView = view.findViewById(R.id.search_company);
        categorySearchView = view.findViewById(R.id.search_category);
        myPlanView = view.findViewById(R.id.myplan);
        recommendList = view.findViewById(R.id.recommond_list);
        scrollView = (ObservableScrollView) view.findViewById(R.id.refresh_view);
        refreshLayout = view.findViewById(R.id.ptr_refresh_layout);
        // This is paired with EventBus.getDefault().unregister(this) in onDestroyView. A second
        // bindViews without onDestroyView in between would repeat the call.
        EventBus.getDefault().register(this);
        // Runs after all the findViewById calls because initView dereferences every bound view.
        initView();
    }

    // ==================== 初始化 ====================

    /**
     * 初始化所有控件和数据
     */
    private void initView() {
        // 1. 初始化自定义下拉刷新头部
        refreshHeader = new CustomPtrHeader(getActivity(), true);
        // The header is attached to the frame and configures it before the frame takes it as
        // header view and UI handler. The fragment itself becomes the PtrHandler, so
        // onRefreshBegin and checkCanDoRefresh are called on it.
        refreshHeader.attachFrame(refreshLayout);
        refreshHeader.configureFrame(refreshLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(this);

        // 2. 从 MMKV 读取本地缓存
        deviceStore = KvStore.Companion.getMmkv("GetDevice");
        MMKV cache = KvStore.Companion.getMmkv("Commonality");
        // The Commonality store's Common entry is expected to be a JSON object with a prodcomp
        // array. buildCompanyList reads it that way.
        String companyCache = cache.decodeString("Common", "");

        // 3. 推荐列表不获取焦点
        recommendList.setFocusable(false);
        // Keeping the list from taking focus stops it from pulling focus away from the scroll view
        // that contains it.
        recommendList.setFocusableInTouchMode(false);

        // 4. 读取上次推荐的公司和标题
        recommendTitle = deviceStore.decodeString("recommand_comp", "");
        companyCode = deviceStore.decodeString("recommand_code", "");

        // 5. 构建公司搜索列表（从缓存的 companyCache 解析）
        List<SearchBean> mList = buildCompanyList(companyCache);

        // 6. 设置标题显示文本
        if (TextUtils.isEmpty(recommendTitle) && "Y".equalsIgnoreCase(deviceStore.decodeString("firstToHp", ""))) {
            // 未保存标题且 firstToHp 为 Y：写入默认标题和空公司编码
            deviceStore.encode("recommand_comp", "推荐产品 ");
            deviceStore.encode("recommand_code", "");
        } else if (TextUtils.isEmpty(recommendTitle) && TextUtils.isEmpty(deviceStore.decodeString("firstToHp", ""))) {
            // 未设置标题，使用默认文字
            titleMoreView.setText("推荐产品 ");
        } else {
            // 显示保存的标题
            titleMoreView.setText(recommendTitle);
        }

        // 7. 绑定点击事件
        titleMoreView.setOnClickListener(this);
        companySearchView.setOnClickListener(this);
        categorySearchView.setOnClickListener(this);
        myPlanView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        // 8. 初始化公司筛选按钮适配器
        planAdapter = new CompanyGridAdapter(getActivity());
        planAdapter.setListener(this);
        planAdapter.setData(mList);  // 传入公司列表
        // This reads the title text set just above, so it must stay after step 6. The adapter gets
        // the displayed text, not recommendTitle.
        planAdapter.setSelectedTitle(titleMoreView.getText().toString());

        // 9. 初始化推荐产品列表适配器
        recommendAdapter = new RecommendListAdapter(getActivity(), "");

        // 10. 设置公司网格的适配器
        blockGrid.setAdapter(planAdapter);

        // 11. 设置滚动监听（无回调）
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            }
        });
    }

    // ==================== 生命周期 ====================

    /**
     * 懒加载数据
     * 1. 显示加载圈
     * 2. 尝试请求推荐产品接口
     * 3. 网络不可用时读取缓存
     */
    @Override
    public void initData() {
        super.initData();
        // 显示加载圈（列表显示后或接口无数据时关闭）
        showLoading();

        if (NetworkUtil.isAvailable(getActivity())) {
            // 有网络：直接请求接口
            requestRecommend();
        } else {
            // 无网络：读取本地缓存的推荐产品数据
            String cachedData = UserUtil.getRecommendData(getActivity());
            if (StringUtils.isEmpty(cachedData)) {
                dismissLoading();
                ToastUtil.Toast2.show("请检查网络");
            } else {
                parseRecommendList(cachedData);
            }
        }
    }

    // ==================== 下拉刷新 ====================

    /**
     * 重新加载推荐产品数据
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A new request is started at once. The refresh indicators are closed separately, on a
        // fixed timer.
        requestRecommend();
        // The refresh completes 1000 ms after the pull no matter when HP-02 answers. The Handler
        // uses the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both the header and the frame are told the refresh is complete.
                getHeaderView(PlanFragmentLeft.this).refreshComplete();
                getRefreshLayout(PlanFragmentLeft.this).refreshComplete();
            }
        }, 1000);
    }

    /**
     * 判断是否允许下拉刷新（使用工具类默认判断）
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Whether a pull may start is decided entirely by PtrDefaultHandler.checkContentCanBePulledDown.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    // ==================== EventBus ====================

    /**
     * 接收本地刷新事件，刷新推荐产品
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleeventbus(LocalRefreshEvent localRefreshEvent) {
        String which = localRefreshEvent.getWhich();
        // Only an event whose which is atteste, in any letter case, and whose type is 13 causes a
        // reload. Any other event returns without effect.
        if (StringUtils.isEmpty(which)) return;
        if (!"atteste".equalsIgnoreCase(which)) return;

        String typeEvent = localRefreshEvent.getType();
        if (StringUtils.isEmpty(typeEvent)) return;

        switch (typeEvent) {
            case "13":
                // 从 MMKV 重新读取用户ID后刷新推荐
                userId = deviceStore.getString("userid", "");
                requestRecommend();
                break;
        }
    }

    // ==================== 点击事件 ====================

    /**
     * 按钮点击事件分发
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_more:
                // 顶部标题区域点击：切换搜索弹窗展开/收起
                planAdapter.setSelectedTitle(titleMoreView.getText().toString().trim());
                toggleSearchDialog();
                break;
            case R.id.serch_layout:
                // 搜索框区域点击：标记来源后跳转搜索结果页
                UserUtil.markSource(getActivity(), "home_search");
                startActivity(new Intent(getActivity(), CommonSearchResultActivity.class).putExtra("type","1"));
                break;
            case R.id.search_company:
                // 公司搜索按钮：跳转公司搜索页
                Intent companyIntent = new Intent(getActivity(), NewSearchProdActivity.class);
                // The company and category buttons open the same activity. They differ only in the
                // type extra, company or category, and both pass upStep fromHome.
                companyIntent.putExtra("type","company");
                companyIntent.putExtra("upStep","fromHome");
                startActivity(companyIntent);
                break;
            case R.id.search_category:
                // 分类搜索按钮：跳转分类搜索页
                Intent categoryIntent = new Intent(getActivity(), NewSearchProdActivity.class);
                categoryIntent.putExtra("type","category");
                categoryIntent.putExtra("upStep","fromHome");
                startActivity(categoryIntent);
                break;
            case R.id.myplan:
                // 我的方案按钮：未登录跳转登录页，已登录跳转方案书列表
                userId = UserUtil.getUserId(getActivity());
                if (StringUtils.isEmpty(userId)) {
                    Intent loginIntent = new Intent(getActivity(), ELoginActivity.class);
                    LoginData loginData = new LoginData();
                    loginData.setToNext("pl");
                    loginIntent.putExtra("loginData", loginData);
                    startActivity(loginIntent);
                } else {
                    startActivity(new Intent(getActivity(), PlanBookListActivity.class));
                }
                break;
        }
    }

    // ==================== 搜索弹窗控制 ====================

    /**
     * 切换搜索弹窗展开/收起状态
     * 1. 图标执行旋转动画（180→360 或 360→180）
     * 2. 弹窗显示/隐藏
     * 3. 更新展开状态标记
     */
    private void toggleSearchDialog() {
        if (isSearchExpanded) {
            // 当前展开 → 收起弹窗
            ObjectAnimator.ofFloat(titleBtnMoreIcon, "rotation", 180, 360).start();
            searchDialogLayout.setVisibility(View.GONE);
            isSearchExpanded = false;
        } else {
            // 当前收起 → 展开弹窗
            ObjectAnimator.ofFloat(titleBtnMoreIcon, "rotation", 360, 180).start();
            searchDialogLayout.setVisibility(View.VISIBLE);
            isSearchExpanded = true;
        }
    }

    // ==================== 弹窗状态查询 ====================

    /**
     * 判断搜索弹窗是否可见
     */
    public boolean isSearchDialogVisible() {
        // The null check lets callers use this before initView3 has bound the views.
        return searchDialogLayout != null && searchDialogLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 强制隐藏搜索弹窗并重置展开状态
     */
    public void hideSearchDialog() {
        // The view is hidden and the arrow is animated from 180 to 360 whatever the current state.
        // The flag is then reset.
        searchDialogLayout.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(titleBtnMoreIcon, "rotation", 180, 360).start();
        isSearchExpanded = false;
    }

    // ==================== 数据处理 ====================

    /**
     * 解析推荐产品列表
     *
     * @param result 后端返回的 JSON 字符串
     */
    private void parseRecommendList(String result) {
        // The text is parsed with fastjson into Recommand_list_params. Only a non-null prodlist
        // reaches showRecommendList, and showRecommendList is where the loading indicator is
        // closed on this path.
        Recommand_list_params rlp = JSON.parseObject(result, Recommand_list_params.class);
        List<Recommand_list_params.RecommandList> recomendList = rlp.prodlist;
        if (recomendList != null) {
            showRecommendList(recomendList, getActivity());
        }
    }

    /**
     * 请求推荐产品列表
     * HP-02 接口，传入 userId 和 companyCode 两个参数
     */
    public void requestRecommend() {
        // The id is refreshed before every request so a login or logout since the last call is
        // picked up.
        userId = UserUtil.getUserId(getActivity());

        JSONObject jsonStr = new JSONObject();
        try {
            // 保存当前选中的公司编码到 MMKV
            deviceStore.encode("recommand_code", companyCode);
            jsonStr.put("userid", userId);
            jsonStr.put("pk_comp", companyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is the JSON text of userid and pk_comp, for example
        // {"userid":"u1","pk_comp":"c9"}. Either callback ends with the loading indicator closed
        // or with the list shown.
        HttpRequest.post("HP-02", getActivity(), jsonStr.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw reply is saved before parsing. That saved text is what initData parses
                // when the device is offline.
                if (!StringUtils.isEmpty(result)) {
                    // 缓存到本地供离线使用
                    UserUtil.saveRecommendData(getActivity(), result);
                    // 解析并显示推荐列表
                    showRecommend(PlanFragmentLeft.this,result);
                } else {
                    // 关闭加载圈
                    finishLoading(PlanFragmentLeft.this);
                    // The loading indicator is also closed in showRecommendList, in onError and
                    // when no offline copy exists.
                    ToastUtil.Toast2.show("无数据");
                }
            }

            @Override
            public void onError(String error) {
                finishLoading(PlanFragmentLeft.this);
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    // ==================== UI更新 ====================

    /**
     * 显示推荐产品列表
     * <p>
     * 如果当前不是默认"推荐产品"标题，追加一个 END 标记项
     *
     * @param mList    推荐产品列表
     * @param context  上下文
     */
    public void showRecommendList(final List<Recommand_list_params.RecommandList> mList, final Context context) {
        // The title is compared after trimming, so the default "推荐产品 " with its trailing space
        // still counts as the default. Any company name adds one END row. For example, 3 products
        // under a company become 4 rows.
        if (!"推荐产品".equals(titleMoreView.getText().toString().trim())) {
            // 非默认标题时，追加 END 标记
            Recommand_list_params.RecommandList endList = new Recommand_list_params.RecommandList();
            endList.prodkey = "END";
            // This adds to the caller's list itself. The same list backs the adapter and the click
            // handler below, so positions line up with the rows shown.
            mList.add(endList);
        }
        // 绑定适配器数据
        recommendAdapter.setData(mList, titleMoreView.getText().toString().trim());
        recommendList.setAdapter(recommendAdapter);
        // 设置ListView实际高度
        ListViewUtils.setListViewHeight(context, recommendList);

        // 列表项点击事件
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is made per row. An empty weburl opens the native detail screen with
                // prodkey and prodname. Otherwise a Team02Bean with type 1 and needlogin Y is
                // passed to IntentFactory with the fragment's userId.
                if (StringUtils.isEmpty(mList.get(position).weburl)) {
                    // 无 weburl：跳转本地产品详情页
                    Intent intent = new Intent(context, PrdsDetailNewActivity.class);
                    intent.putExtra("prodkey", mList.get(position).prodkey);
                    intent.putExtra("prodname", mList.get(position).prodname);
                    context.startActivity(intent);
                } else {
                    // 有 weburl：按网页地址打开
                    Team02Bean bean = new Team02Bean();
                    bean.setType("1");
                    bean.setDesurl(mList.get(position).weburl);
                    bean.setNeedlogin("Y");
                    IntentFactory.startPage(context, getUserId(PlanFragmentLeft.this), bean, "", "", "", "");
                }
            }
        });

        // 列表触摸控制
        if (mList.size() > 3) {
            // 超过3项：消费滑动事件，其他事件放行
            recommendList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // 滑动事件：消费
                        return true;
                    }
                    // 其他事件：放行
                    return false;
                }
            });
        } else {
            // 3项及以下：放行所有事件
            recommendList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;  // 放行所有事件
                }
            });
        }
        // The indicator is closed only once the adapter, height, click and touch handling are all
        // in place.
        dismissLoading();
    }

    // ==================== 加载圈 ====================

    /**
     * 显示加载圈
     */
    private void showLoading() {
        // A dialog created here is kept in the field, so later loads reuse it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        // The same LoadingDialog is reused across loads. It is created only on first use.
        progressDialog.show(getActivity());
    }

    /**
     * 关闭加载圈
     */
    private void dismissLoading() {
        // The null check covers a dismiss call before showLoading has ever run.
        if (progressDialog != null) {
            progressDialog.dismiss(getActivity());
        }
    }

    /**
     * 关闭加载圈（接口无数据时调用）
     */
    public static void finishLoading(PlanFragmentLeft planFragmentLeft) {
        // Used by the HP-02 callbacks when the reply is empty or the request fails. It only
        // forwards to dismissLoading.
        planFragmentLeft.dismissLoading();
    }

    // ==================== 静态辅助方法 ====================

    /**
     * 解析并显示推荐产品
     */
    public static void showRecommend(PlanFragmentLeft planFragmentLeft, String result) {
        // The success callback goes through this to reach parseRecommendList.
        planFragmentLeft.parseRecommendList(result);
    }

    /**
     * 获取标题箭头图标
     */
    public static ImageView getTitleBtnMoreIcon(PlanFragmentLeft planFragmentLeft) {
        // rotateArrowDelayed's Runnable reads the arrow through this.
        return planFragmentLeft.titleBtnMoreIcon;
    }

    /**
     * 获取用户ID
     */
    public static String getUserId(PlanFragmentLeft planFragmentLeft) {
        // The item-click handler reads the field at click time, so it sees the latest value
        // assigned to userId.
        return planFragmentLeft.userId;
    }

    /**
     * 获取下拉刷新头部
     */
    public static CustomPtrHeader getHeaderView(PlanFragmentLeft planFragmentLeft) {
        // This accessor and getRefreshLayout are used only by the delayed Runnable in
        // onRefreshBegin.
        return planFragmentLeft.refreshHeader;
    }

    /**
     * 获取下拉刷新容器
     */
    public static PtrFrameLayout getRefreshLayout(PlanFragmentLeft planFragmentLeft) {
        return planFragmentLeft.refreshLayout;
    }

    /**
     * 构建公司搜索列表
     * <p>
     * 从缓存的 companyCache JSON 字符串解析 prodcomp 数组
     * 第一个固定为"全部"（key_code 为空）
     *
     * @param cache  缓存的产品公司列表 JSON
     * @return 公司搜索结果列表
     */
    public static List<SearchBean> buildCompanyList(String cache) {
        // The 全部 entry with an empty key_code is always at index 0, even when parsing fails.
        List<SearchBean> companyList = new ArrayList<>();
        // 添加"全部"选项
        SearchBean all = new SearchBean();
        all.name = "全部";
        all.key_code = "";
        companyList.add(all);
        // If cache is not a JSON object with a prodcomp array, the catch leaves the list as just
        // 全部. A failure partway through keeps the entries already added.
        try {
            JSONObject jsonObject = new JSONObject(cache);
            JSONArray jsonArray = jsonObject.getJSONArray("prodcomp");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                SearchBean bean = new SearchBean();
                // A missing compkey or compname becomes an empty string rather than failing the
                // entry. For example,
                // {"prodcomp":[{"compkey":"A","compname":"X"},{"compname":"Y"}]} gives 全部, X with
                // key A, and Y with an empty key.
                if (object.has("compkey")) {
                    bean.key_code = object.getString("compkey");
                } else {
                    bean.key_code = "";
                }
                if (object.has("compname")) {
                    bean.name = object.getString("compname");
                } else {
                    bean.name = "";
                }
                companyList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return companyList;
    }

    // ==================== CompanyGridAdapter.OnCompanyListener 回调实现 ====================

    /**
     * 隐藏搜索弹窗
     */
    @Override
    public void onHideDialog() {
        // Only the panel is hidden here. The flag and the arrow are handled in onSelectDone.
        searchDialogLayout.setVisibility(View.GONE);
    }

    /**
     * 选择结束：重置展开状态并延迟收起箭头
     */
    @Override
    public void onSelectDone() {
        // The flag is cleared at once. The arrow turns back to 360 degrees only after the 200 ms
        // delay.
        isSearchExpanded = false;
        rotateArrowDelayed();
    }

    /**
     * 公司标签点击
     *
     * @param name 公司名称
     * @param code 公司编码
     */
    @Override
    public void onTitleSelected(String name, String code) {
        // 更新标题为选中的公司名
        titleMoreView.setText(name);
        recommendTitle = name;
    }

    /**
     * 公司选中状态变化回调
     *
     * @param compKey 新选中的公司编码
     */
    @Override
    public void onCodeSelected(String compKey) {
        // The new code is set before requestRecommend, so the request both stores it and sends it
        // as pk_comp.
        companyCode = compKey;
        requestRecommend();
    }

    /**
     * 延迟 200ms 执行箭头旋转动画
     */
    public void rotateArrowDelayed() {
        // The no-argument Handler posts to the calling thread's looper. The Runnable then turns
        // the arrow from 180 to 360, the closed position.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(getTitleBtnMoreIcon(PlanFragmentLeft.this), "rotation", 180, 360)
                        .start();
            }
        }, 200);
    }

    // ==================== 生命周期清理 ====================

    @Override
    public void onDestroyView() {
        // The view's lifetime ends here, so the subscription is dropped before the next initView3
        // can register again.
        super.onDestroyView();
        // This pairs with the EventBus.getDefault().register(this) call in bindViews, so both stay
        // tied to the view's lifetime.
        EventBus.getDefault().unregister(this);
    }

}
