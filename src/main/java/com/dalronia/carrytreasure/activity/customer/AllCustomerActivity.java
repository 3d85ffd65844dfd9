/*
 * Shows the signed-in user's customers as one list grouped under A–Z and "#" letter headers, with
 * header counts and a side bar that jumps to a letter. From that list the user can delete a
 * customer, flip a customer's VIP flag, or copy phone contacts into the customer list. On create,
 * the views and adapter are built first, then listeners are attached to them, then the list is
 * requested with "CST-01-1"; setData turns the regular and VIP customers into sort models and
 * hands the sorted result to the adapter. A sync runs on a single background thread: it reads the
 * device contacts, drops those without valid numbers or already present, uploads the rest with
 * "CST-01-3", and replaces the list with the customers the server returns. Delete and VIP changes
 * edit the adapter's list in place after the server confirms, then post a LoadStateEvent; refresh
 * events received over EventBus reload the header and the list.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.customer.AllContactAdapter;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.contactview.TouchableRecyclerView2;
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.ApiRequest;
import unnamed.CustomerParams;
import unnamed.LoadStateEvent;
import unnamed.PermissionUtil;
import unnamed.PinyinComparator;
import unnamed.PinyinHelper;
import unnamed.ResponseCallback;
import unnamed.TextUtil;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class AllCustomerActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and passed to requests, the adapter, the dialog builder and
     * animation loading.
     */
    public Context context;

    /**
     * Created in initView and used for every sort of the displayed list; onDestroy sets it to
     * null.
     */
    public PinyinComparator pinyinComparator;
    public TouchableRecyclerView2 recyclerView;
    public SideBar sideBar;
    public TextView letterOverlay;
    /**
     * Holds the displayed list; positions passed by the delete and star callbacks index into
     * adapter.getSortModels().
     */
    public AllContactAdapter adapter;
    /**
     * Shows the sync state: "同步通讯录" when idle, "正在同步中…" while a sync runs, and a result message
     * afterwards.
     */
    public TextView syncText;
    public RelativeLayout tipUpdateLayout;
    public ImageView syncIcon;
    public LinearLayout loadingLayout;
    /**
     * Text has the form "客户人数:<n>"; postContacts reads the number back by splitting on ':' and
     * taking the second part.
     */
    public TextView customerCountText;
    public TextView policyCountText;
    public TextView planCountText;
    public TextView recordCountText;
    /**
     * Switched between four states here: 3 before the list request, 0 once data is shown or the
     * server reports a non-zero status, 2 when there are no customers, and 1 on network failure,
     * whose view holds the refresh button.
     */
    public MultiStateView stateView;

    // 后台同步通讯录用的线程池
    public ExecutorService executor;
    /**
     * Draws the sticky letter headers from the adapter; the observer added in setData calls
     * invalidateHeaders so that the cached headers follow data changes.
     */
    public StickyRecyclerHeadersDecoration headerDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_cus);
        context = this;
        // A single worker thread runs contact syncs in submission order, away from the main
        // thread; the sync button is also disabled while one runs.
        executor = Executors.newSingleThreadExecutor();
        // 注册 EventBus
        EventBus.getDefault().register(this);

        // initView must run before setListeners, because the listeners are attached to sideBar,
        // tipUpdateLayout and adapter, which initView creates.
        initView();
        setListeners();
        loadCustomers();
        // Passing null skips the four count texts and only resets the sync label to its idle text;
        // the counts come from the list response instead.
        showHeaderInfo(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so that no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        // 关闭线程池
        if (executor != null && !executor.isShutdown()) {
            // shutdown lets a sync that is already running finish but refuses new tasks.
            executor.shutdown();
        }
        // 释放资源
        pinyinComparator = null;
        headerDecoration = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* ================= 事件监听 ================= */

    private void setListeners() {
        // 搜索
        findViewById(R.id.cus_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CusSearchActivity.actionStart(context);
            }
        });
        // 返回
        findViewById(R.id.all_back_white_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 侧边栏字母点击
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Any row swiped open is closed first, so the jump does not leave an open row
                // behind.
                if (adapter != null) {
                    adapter.closeOpenedLayouts();
                }
                int position = adapter.findPositionForLetter(s.charAt(0));
                // findPositionForLetter returns -1 when no row carries that letter; in that case
                // the list stays where it is.
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }
        });

        // 同步按钮
        tipUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.ContactPermissionHelper.requestPermission(
                        AllCustomerActivity.this,
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onResult(boolean granted) {
                                // When granted, the button is disabled until a sync outcome
                                // re-enables it, in syncLocalContacts or postContacts, so repeated
                                // taps cannot queue extra syncs.
                                if (granted) {
                                    startAnim();
                                    tipUpdateLayout.setEnabled(false);
                                    syncText.setText("正在同步中…");
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The adapter's current list is the set of existing
                                            // customers that local contacts are checked against
                                            // for duplicate numbers.
                                            uploadLocalContacts(AllCustomerActivity.this, adapter.getSortModels());
                                        }
                                    });
                                } else {
                                    // On refusal only a toast is shown; the button, label and
                                    // animation are left unchanged.
                                    ToastUtil.Toast2.show("请允许读取通讯录联系人");
                                }
                            }
                        }
                );
            }
        });

        // 条目的删除和 VIP 操作回调
        adapter.setListener(new AllContactAdapter.ItemActionListener() {
            @Override
            public void onDeleteClick(int position) {
                // A delete needs confirmation in a dialog first, while a star tap sends the VIP
                // change at once.
                showAlertDialog(position);
            }

            @Override
            public void onStarClick(int position) {
                toggleVipOf(AllCustomerActivity.this, position);
            }
        });
    }

    private void initView() {
        pinyinComparator = new PinyinComparator();
        recyclerView = findViewById(R.id.rv);
        stateView = findViewById(R.id.state_view);
        sideBar = findViewById(R.id.sidrbar);
        letterOverlay = findViewById(R.id.dialog);
        syncText = findViewById(R.id.tongbu_text);
        customerCountText = findViewById(R.id.cum_count_tv);
        policyCountText = findViewById(R.id.policy_count_tv);
        planCountText = findViewById(R.id.plan_count_tv);
        recordCountText = findViewById(R.id.recordcount_tv);
        syncIcon = findViewById(R.id.customer_tongbu_icon);
        tipUpdateLayout = findViewById(R.id.tip_updata_layout);
        loadingLayout = findViewById(R.id.loading_layout);

        // 布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        sideBar.setTextView(letterOverlay);

        // Adapter
        adapter = new AllContactAdapter(context);
        recyclerView.setAdapter(adapter);

        // StickyHeader
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);
    }

    public static boolean isPhone(String phone) {
        if (phone.contains("-")) {
            phone = phone.replaceAll("-", "").trim();
        }
        if (phone.contains(" ")) {
            phone = phone.replaceAll(" ", "").trim();
        }
        // Accepts exactly 11 digits starting with 1 and then 3 to 9 once dashes and spaces are
        // removed; for example "138-1234 5678" becomes "13812345678" and matches. A null phone
        // throws on contains.
        Pattern pattern = Pattern.compile("^[1][3-9]\\d{9}$");
        // Only dashes and spaces are stripped, so a number such as "+8613812345678" or one with
        // parentheses fails; getData removes a leading "+86" before calling this.
        return pattern.matcher(phone).matches() ? true : false;
    }

    /**
     * Delivered on the main thread; only events whose isRefresh() is true trigger a reload of both
     * the header counts and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(LoadStateEvent state) {
        if (state.isRefresh()) {
            loadHeaderInfo();
            loadCustomers();
        }
    }

    /* ================= 数据加载 ================= */

    private void loadCustomers() {
        // Shows state 3 while the request is in flight; each outcome below replaces it.
        stateView.setViewState(3);
        String json = CustomerParams.build(getUserid(),"");
        ApiRequest.post("CST-01-1", context, json, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body is ignored, so no state or text changes.
                if (TextUtil.isEmpty(result)) {
                    return;
                }
                // Parsed with fastjson into CustomManageInfo; status "0" takes the data path, and
                // any other status shows the server's msg.
                CustomManageInfo info = JSON.parseObject(result, CustomManageInfo.class);
                if (info.getStatus().equals("0")) {
                    List<CustomListInfo> apiList = info.getCustlist();
                    List<VipListInfo> list = info.getViplist();

                    // The customer count is the regular list size plus the VIP list size: 5
                    // regular and 2 VIP give "客户人数:7". The other three values are read from the
                    // raw JSON, and a missing key throws. The exception is swallowed, so any text
                    // set before the missing key keeps its new value and later texts keep their
                    // old ones.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        customerCountText.setText("客户人数:" + (apiList.size()+ list.size()));
                        policyCountText.setText("保单:" + jsonObject.getString("policycount"));
                        planCountText.setText("计划书:" + jsonObject.getString("plancount"));
                        recordCountText.setText("跟进记录:" + jsonObject.getString("recordcount"));
                    } catch (Exception e) {
                    }

                    // When both lists are empty, state 2 is shown and setData is skipped, so the
                    // adapter keeps whatever it held before.
                    if (apiList.size() == 0 && list.size() == 0) {
                        stateView.setViewState(2);
                    } else {
                        setData(apiList, list);
                    }
                } else {
                    stateView.setViewState(0);
                    ToastUtil.Toast2.show(info.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                stateView.setViewState(1);
                // The refresh button in the error view gets a new listener on each failure;
                // tapping it runs loadCustomers again through the static wrapper.
                stateView.getView(1).findViewById(R.id.refresh_contact_list).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadCustomers(AllCustomerActivity.this);
                    }
                });
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * Merges both server lists into one list of sort models and gives it to the adapter. Each
     * model keeps only the first server number, or "" when there is none, as a single-entry
     * mobilelist. Each model gets a one-letter group from the first character of its name, is
     * sorted, and the kept count is saved.
     */
    public void setData(List<CustomListInfo> customList, List<VipListInfo> vipList) {
        List<SortModel> sortModels = new ArrayList<>();
        List<SortModel> sortModelsV = new ArrayList<>();

        if (customList.size() != 0) {
            for (int i = 0; i < customList.size(); i++) {
                // 把CustomListInfo转换成SortModel
                CustomListInfo cust = customList.get(i);
                SortModel sortModel = new SortModel();
                sortModel.setIsvip(cust.getIsvip());
                sortModel.setCustid(cust.getCustid());
                sortModel.setCustname(cust.getCustname());
                sortModel.setFirstname(cust.getFirstname());
                sortModel.setMobile(cust.getMobile());
                List<MobilelistInfo> MobilelistInfos = new ArrayList<>();
                MobilelistInfo MobilelistInfo = new MobilelistInfo();
                // Only element 0 of the server's mobile list is kept, so later numbers of a
                // customer are not used for the duplicate checks during sync.
                if (cust.getMobilelist() != null && cust.getMobilelist().size() > 0) {
                    MobilelistInfo.setMobile(cust.getMobilelist().get(0));
                } else {
                    MobilelistInfo.setMobile("");
                }
                MobilelistInfos.add(MobilelistInfo);
                sortModel.setMobilelist(MobilelistInfos);
                sortModels.add(sortModel);
            }
        }
        // VIP entries are appended after regular ones; the relative order does not matter because
        // the merged list is sorted below.
        if (vipList.size() != 0) {
            for (int j = 0; j < vipList.size(); j++) {
                // 把vipList转换成SortModel
                VipListInfo cust = vipList.get(j);
                SortModel sortModel = new SortModel();
                sortModel.setIsvip(cust.getIsvip());
                sortModel.setCustid(cust.getCustid());
                sortModel.setCustname(cust.getCustname());
                sortModel.setFirstname(cust.getFirstname());
                sortModel.setMobile(cust.getMobile());
                List<MobilelistInfo> MobilelistInfos = new ArrayList<>();
                MobilelistInfo MobilelistInfo = new MobilelistInfo();
                if (cust.getMobilelist() != null && cust.getMobilelist().size() > 0) {
                    MobilelistInfo.setMobile(cust.getMobilelist().get(0));
                } else {
                    MobilelistInfo.setMobile("");
                }
                MobilelistInfos.add(MobilelistInfo);
                sortModel.setMobilelist(MobilelistInfos);
                sortModels.add(sortModel);
            }
        }

        // 根据a-z进行排序源数据
        if (sortModels.size() > 0) {
            for (int i = 0; i < sortModels.size(); i++) {
                // A model is kept only when custname is not "" and getName() is not empty; any
                // other model is left out of the displayed list.
                if (!"".equals(sortModels.get(i).getCustname())) {
                    SortModel model = sortModels.get(i);
                    // 汉字转换成拼音
                    if (!TextUtil.isEmpty(model.getName())) {
                        // Only the first character of the name is converted. When toPinyin
                        // returns, for example, "wang", the sort string is "W".
                        String pinyin = PinyinHelper.toPinyin(model.getName().charAt(0));
                        String sortString = "";
                        // This character is forced under Z regardless of what PinyinHelper
                        // returns for it, so it always sorts into the Z group.
                        if (model.getName().substring(0, 1).equals("翟")) {
                            sortString = "Z";
                        } else {
                            sortString = pinyin.substring(0, 1).toUpperCase();
                        }
                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            model.setSortLetters(sortString.toUpperCase());
                        } else {
                            model.setSortLetters("#");
                        }
                        sortModelsV.add(model);
                    }
                }
            }
            // Sorting is done with pinyinComparator before the list reaches the adapter, and the
            // adapter keeps this order.
            Collections.sort(sortModelsV, pinyinComparator);
        }

        adapter.updateSortModels(sortModelsV);
        // The saved count is the number of models kept after filtering. It can be lower than the
        // header's "客户人数", which counts every entry from both server lists.
        int allCount = adapter.getSortModels().size();
        UserUtil.saveCustomerCount(context, allCount);
        // 数据变化时刷新粘性头部
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headerDecoration.invalidateHeaders();
            }
        });
        stateView.setViewState(0);
    }

    /* ================= Dialog ================= */

    public void showAlertDialog(int position) {
        // The position is captured when the dialog opens, and the delete uses that same row index
        // once confirmed.
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
        builder.setTitle("");
        builder.setMessage("确定删除该用户？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling also closes the swiped row that exposed the delete action.
                adapter.closeOpenedLayouts();
                dialog.cancel();
            }
        });
        builder.setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                deleteCustomerOf(AllCustomerActivity.this, position);
            }
        });
        builder.create().show();
    }

    /* ================= 动画 ================= */

    public void startAnim() {
        // Starts the spinning sync icon; stopAnim clears it on every finishing path of a sync.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        syncIcon.startAnimation(animation); // 需要开启动画的控件
    }

    public void stopAnim() {
        syncIcon.clearAnimation();
    }

    /* ================= 网络上传 ================= */

    private void syncLocalContacts(List<SortModel> sortModels) {
        // 获取到本地的联系人集合
        List<SortModel> localList = getData();
        // Runs on the executor thread. Contacts with no kept numbers are removed, and i is
        // decremented after each removal so that the element shifted into index i is still
        // checked. For example, with [A(0 numbers), B(0 numbers)], A is removed at i=0, i becomes
        // -1, the loop brings it back to 0, and B is checked and removed.
        for (int i = 0; i < localList.size(); i++) {
            // 获取到每一个联系人，如果此联系人有电话号码，则为联系人，否则就从所有的遍历列表中删除
            int mobileNumCount = localList.get(i).getMobilelist().size();
            if (mobileNumCount == 0) {
                localList.remove(i);
                i--;
            }
        }
        if (localList.size() == 0) {
            // UI updates from this background thread go through handler; this path restores the
            // idle label, re-enables the button and hides the loading view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopAnim();
                    tipUpdateLayout.setEnabled(true);
                    syncText.setText("同步通讯录");
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            // 去掉与已有客户手机号重复的联系人
            for (int i = 0; i < localList.size(); i++) {
                boolean isDuplicate = hasDuplicatePhone(localList.get(i), sortModels);
                if (isDuplicate) {
                    localList.remove(i);
                    i--;
                }
            }
            if (localList.size() == 0) {
                // 通讯录联系人均已是客户，无需再提交
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnim();
                        tipUpdateLayout.setEnabled(true);
                        syncText.setText("已同步所有通讯录客户");
                        loadingLayout.setVisibility(View.GONE);
                        adapter.closeOpenedLayouts();
                    }
                }, 2000);
            } else {
                // 提交，通讯录上传，然后刷新
                uploadContacts(localList);
            }
        }
    }

    /**
     * Builds {"userid":…, "custlist":[{"custname":…, "mobilelist":[{"mobile":…}, …]}, …]} from the
     * contacts' names and numbers; a null mobilelist becomes an empty array. A JSONException is
     * only printed, and whatever was built so far is still posted.
     */
    private void uploadContacts(List<SortModel> list) {
        String userId = getUserid();
        // 将用户的ID 和 通讯录名字电话 转换成Json数据
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("custname", list.get(i).getName());
                JSONArray mobileArray = new JSONArray();
                if (list.get(i).getMobilelist() != null) {
                    List<MobilelistInfo> mobList = list.get(i).getMobilelist();
                    for (int j = 0; j < mobList.size(); j++) {
                        JSONObject mobObj = new JSONObject();
                        mobObj.put("mobile", mobList.get(j).getMobile());
                        mobileArray.put(mobObj);
                    }
                }
                jsonObject1.put("mobilelist", mobileArray);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("userid", userId);
            jsonObject.put("custlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postContacts(list, jsonObject.toString());
    }

    /**
     * Returns true as soon as any non-empty number of model equals any non-empty number of any
     * entry in list, using exact string equality. The "" placeholder that setData stores for
     * customers without numbers therefore never matches. The contact's own mobilelist is read
     * without a null check.
     */
    private boolean hasDuplicatePhone(SortModel model, List<SortModel> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMobilelist() != null) {
                List<MobilelistInfo> mobList = list.get(i).getMobilelist();
                for (int m = 0; m < mobList.size(); m++) {
                    for (int v = 0; v < model.getMobilelist().size(); v++) {
                        String mnum = mobList.get(m).getMobile();
                        String vnum = model.getMobilelist().get(v).getMobile();
                        if (!TextUtil.isEmpty(mnum) && !TextUtil.isEmpty(vnum)) {
                            if (mnum.equals(vnum)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private void postContacts(List<SortModel> unUploadList, String json) {
        ApiRequest.post("CST-01-3", context, json, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // Any non-blank reply re-enables the button, whatever the status, before the
                // status is checked.
                if (!TextUtil.isBlank(result)) {
                    tipUpdateLayout.setEnabled(true);
                    CustomManageInfo info = JSON.parseObject(result, CustomManageInfo.class);
                    if ("0".equals(info.getStatus())) {
                        syncText.setText("已同步" + unUploadList.size() + "位客户");
                        // The new count is the number after ':' in the current text plus the
                        // uploaded count: "客户人数:7" with 3 uploads gives 10.
                        int cumCount = Integer
                                .parseInt(customerCountText.getText().toString().split(":")[1])
                                + unUploadList.size();
                        customerCountText.setText("客户人数:" + cumCount);
                        // The displayed list is replaced by the customer list the server returns,
                        // not by the uploaded contacts.
                        handleData2(AllCustomerActivity.this, info.getCustlist());
                        adapter.closeOpenedLayouts();
                    } else {
                        ToastUtil.Toast2.show(info.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the animation stops, the loading view hides and the button is
                // re-enabled, but the label keeps "正在同步中…".
                stopAnim();
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.Toast2.show("请检查网络");
                tipUpdateLayout.setEnabled(true);
            }
        });
    }

    // 用上传后返回的客户替换列表数据
    private void handleData(List<CustomListInfo> customList) {
        // Converts only the returned customer list the same way setData does: models with custname
        // "" or an empty name are dropped, and the same letter rule applies, including forcing "翟"
        // to "Z". No VIP list is merged here.
        List<SortModel> sortModels = new ArrayList<>();
        for (int i = 0; i < customList.size(); i++) {
            if (!"".equals(customList.get(i).getCustname())) {
                SortModel sortModel = new SortModel();
                sortModel.setMobile(customList.get(i).getMobile());
                sortModel.setIsvip(customList.get(i).getIsvip());
                sortModel.setCustid(customList.get(i).getCustid());
                sortModel.setCustname(customList.get(i).getCustname());
                sortModel.setFirstname(customList.get(i).getFirstname());
                List<MobilelistInfo> mobilelistInfos = new ArrayList<>();
                MobilelistInfo mobilelistInfo = new MobilelistInfo();
                if (customList.get(i).getMobilelist() != null && customList.get(i).getMobilelist().size() > 0) {
                    mobilelistInfo.setMobile(customList.get(i).getMobilelist().get(0));
                } else {
                    mobilelistInfo.setMobile("");
                }
                mobilelistInfos.add(mobilelistInfo);
                sortModel.setMobilelist(mobilelistInfos);
                // 汉字转换成拼音
                if (!TextUtil.isEmpty(sortModel.getName())) {
                    String pinyin = PinyinHelper.toPinyin(sortModel.getName().charAt(0));
                    String sortString;
                    if (sortModel.getName().substring(0, 1).equals("翟")) {
                        sortString = "Z";
                    } else {
                        sortString = pinyin.substring(0, 1).toUpperCase();
                    }
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }
                    sortModels.add(sortModel);
                }
            }
        }
        Collections.sort(sortModels, pinyinComparator);
        // An existing list is cleared before the new one is given to the adapter.
        if (adapter.getSortModels().size() != 0) {
            adapter.clear();
        }
        adapter.updateSortModels(sortModels);
        // The animation and loading view are kept for 1500 ms after the list is replaced, so the
        // result label shows before they disappear.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAnim();
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1500);
        // Tells other subscribers that the customer data changed; this activity's own subscriber
        // reloads only for events whose isRefresh() is true.
        EventBus.getDefault().post(new LoadStateEvent(false, 100));
    }

    // 更新顶部统计信息
    private void showHeaderInfo(MeituanTopHeaderBean bean) {
        if (bean != null) {
            customerCountText.setText("客户人数:" + bean.getCustnum());
            policyCountText.setText("保单:" + bean.getPolicynum());
            planCountText.setText("计划书:" + bean.getPlancount());
            recordCountText.setText("跟进记录:" + bean.getRecordcount());
        }
        // Runs whether or not a bean is given, so every header update also resets the sync label
        // to its idle text.
        syncText.setText("同步通讯录");
    }

    /**
     * This and the static methods below each forward to the matching instance method of the given
     * activity; the callbacks call them with AllCustomerActivity.this.
     */
    public static void refreshHeader(AllCustomerActivity aty) {
        aty.loadHeaderInfo();
    }

    /**
     * Sends {"userid":…, "custlist":[{"custid":…}]} for the row at position; the ids list holds
     * that single id and is also used to filter the list after success.
     */
    private void deleteCustomer(int position) {
        final List<String> ids = new ArrayList<>();
        ids.add(adapter.getSortModels().get(position).getCustid());
        // 将用户的ID和id 字符串转换成json数组
        String userId = getUserid();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("custid", ids.get(i));
                array.put(object);
            }
            jsonObject.put("userid", userId);
            jsonObject.put("custlist", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.VISIBLE);
        ApiRequest.post("CST-01-4", context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (!TextUtil.isBlank(result)) {
                        JSONObject object = new JSONObject(result);
                        if ("0".equals(object.getString("status"))) {
                            ToastUtil.Toast2.show("已删除");
                            // 过滤掉已删除的客户
                            List<SortModel> list = adapter.getSortModels();
                            List<SortModel> custList = new ArrayList<>();
                            // Rebuilds the list without any model whose custid is in ids, so every
                            // row sharing the deleted id disappears, not only the one tapped.
                            for (SortModel sortModel : list) {
                                boolean isVC = false;
                                for (String custid : ids) {
                                    if (sortModel.getCustid().equals(custid)) {
                                        isVC = true;
                                        break;
                                    }
                                }
                                if (!isVC) {
                                    custList.add(sortModel);
                                }
                            }
                            // 刷新显示数据
                            adapter.updateSortModels(custList);
                            adapter.notifyDataSetChanged();
                            // When the last customer has been deleted, the empty state 2 replaces
                            // the list view.
                            if (custList.size() == 0) {
                                stateView.setViewState(2);
                            } else {
                                stateView.setViewState(0);
                            }
                            EventBus.getDefault().post(new LoadStateEvent(false, 100));
                            // 刷新小标题
                            refreshHeader(AllCustomerActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLayout.setVisibility(View.GONE);
                adapter.closeOpenedLayouts();
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * Requests the header counts with "CST-01". Status "0" hides the loading view and shows the
     * four counts; any other status only shows the server's msg.
     */
    private void loadHeaderInfo() {
        String json = CustomerParams.build(getUserid(),"");
        ApiRequest.post("CST-01", context, json, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (TextUtil.isEmpty(result)) {
                    return;
                }
                MeituanTopHeaderBean bean = JSON.parseObject(result, MeituanTopHeaderBean.class);
                if (bean.getStatus().equals("0")) {
                    loadingLayout.setVisibility(View.GONE);
                    updateHeader(AllCustomerActivity.this, bean);
                } else {
                    ToastUtil.Toast2.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLayout.setVisibility(View.GONE);
                adapter.closeOpenedLayouts();
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * Sends the opposite of the row's current flag: "N" sends "Y" and "Y" sends "N". Any other
     * value sends no isvip key at all.
     */
    private void toggleVip(int position) {
        final String userId = getUserid();
        // 构造切换 VIP 状态的请求参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("custid", adapter.getSortModels().get(position).getCustid());
            jsonObject.put("userid", userId);
            if ("N".equals(adapter.getSortModels().get(position).getIsvip())) {
                jsonObject.put("isvip", "Y");
            } else if ("Y".equals(adapter.getSortModels().get(position).getIsvip())) {
                jsonObject.put("isvip", "N");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingLayout.setVisibility(View.VISIBLE);
        ApiRequest.post("CST-02-4", context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (!TextUtil.isBlank(result)) {
                        JSONObject object = new JSONObject(result);
                        List<SortModel> sortModels = new ArrayList<>();
                        if ("0".equals(object.getString("status"))) {
                            List<SortModel> list = adapter.getSortModels();
                            for (int i = 0; i < list.size(); i++) {
                                // The local flip differs from the request: only "Y" becomes "N",
                                // and any other value, including null-free values other than "N",
                                // becomes "Y". All other rows are copied unchanged.
                                if (i == position) {
                                    SortModel sortModel = list.get(position);
                                    if (sortModel.getIsvip().equals("Y")) {
                                        sortModel.setIsvip("N");
                                    } else {
                                        sortModel.setIsvip("Y");
                                    }
                                    sortModels.add(sortModel);
                                } else {
                                    sortModels.add(list.get(i));
                                }
                            }
                            // The copied list is sorted again before the adapter is updated, so
                            // the order follows the comparator after the flag change.
                            Collections.sort(sortModels, pinyinComparator);
                            // 刷新显示数据
                            adapter.updateSortModels(sortModels);
                            adapter.notifyDataSetChanged();
                            adapter.closeOpenedLayouts();
                            loadingLayout.setVisibility(View.GONE);
                            EventBus.getDefault().post(new LoadStateEvent(false, 100));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLayout.setVisibility(View.GONE);
                adapter.closeOpenedLayouts();
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    public static void reloadCustomers(AllCustomerActivity aty) {
        aty.loadCustomers();
    }

    public static void uploadLocalContacts(AllCustomerActivity aty, List<SortModel> sortModels) {
        aty.syncLocalContacts(sortModels);
    }

    public static void deleteCustomerOf(AllCustomerActivity aty, int position) {
        aty.deleteCustomer(position);
    }

    public static void toggleVipOf(AllCustomerActivity aty, int position) {
        aty.toggleVip(position);
    }

    public static void handleData2(AllCustomerActivity aty, List<CustomListInfo> customList) {
        aty.handleData(customList);
    }

    public static void updateHeader(AllCustomerActivity aty, MeituanTopHeaderBean headerBean) {
        aty.showHeaderInfo(headerBean);
    }

    /**
     * Reads the device contacts into sort models whose custid is the local contact row id, not a
     * server id. An empty or missing contacts result shows a toast and returns an empty list.
     */
    private List<SortModel> getData() {

        List<SortModel> localContacts = new ArrayList<>();
        //得到cursor
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            ToastUtil.Toast2.show("您的通讯录还没有联系人");
            return localContacts;
        }
        //移动到第一个反回布尔值
        if (cursor.moveToFirst()) {
            //取得联系人id
            int idColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            //取得联系人名字
            int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            do {
                //取得电话号码(可能存在多个号码)
                int numberCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (numberCount > 0) {
                    SortModel sort = new SortModel();
                    String contactId = cursor.getString(idColumnIndex);
                    sort.setCustid(contactId);
                    String name = cursor.getString(nameColumnIndex);
                    String number = "";

                    // The name must consist of Chinese characters in the range shown, ASCII
                    // letters and digits, '/', '*' or whitespace. "abc 12" passes, while "a-b" or
                    // a name with an apostrophe is skipped entirely.
                    Pattern p = Pattern.compile("^([\u4e00-\u9fa5]+|[a-zA-Z0-9]+|[/*]+|[\\s*])+$");
                    Matcher m = p.matcher(name);
                    if (m.matches()) {
                        sort.setName(name);
                        List<MobilelistInfo> list = new ArrayList<>();
                        for (int j = 1; j <= numberCount; j++) {
                            Cursor numberCursor = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                            null,
                                            null);
                            // Each pass queries the phone rows for this contact and reads every
                            // row.
                            while (numberCursor != null && numberCursor.moveToNext()) {
                                MobilelistInfo mobilelistInfo = new MobilelistInfo();
                                number = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // 去除空格
                                number = number.replaceAll(" ", "");
                                // 如果此电话号码是以+86开头的，则去除
                                if (number.startsWith("+86")) {
                                    // Removes the three characters "+86", leaving the national
                                    // number for isPhone.
                                    number = number.substring(3, number.length());
                                }
                                // 判断此联系人的电话号码是否合法，合法就添加到本地上传联系人的通讯录列表
                                if (isPhone(number)) {
                                    mobilelistInfo.setMobile(number);
                                    list.add(mobilelistInfo);
                                }
                                // The same list object is set on every row, so the model ends up
                                // holding all numbers that passed isPhone.
                                sort.setMobilelist(list);
                            }
                            numberCursor.close();
                        }
                        // A contact is added even when none of its numbers passed;
                        // syncLocalContacts removes those with an empty list afterwards.
                        localContacts.add(sort);
                    }
                }
            } while (cursor.moveToNext());
        }
        // Reached only after the cursor is non-null and non-empty; the early return above exits
        // before this close.
        cursor.close();
        return localContacts;
    }
}
