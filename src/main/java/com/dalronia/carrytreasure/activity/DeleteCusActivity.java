/*
 * Shows the signed-in user's VIP and regular customers in a checkable, letter-indexed list, and
 * deletes the checked ones on the server after the user confirms. onCreate binds the views, starts
 * the list request and then attaches listeners; the request callback passes both customer lists to
 * setData, which fills listData and creates the adapter. The side-bar and scroll listeners check
 * that adapter is not null, so they do nothing until the list has loaded. A confirmed deletion
 * posts the selected ids, sets two SettingsHelper flags, broadcasts CHANGE_FRAGMENT with
 * CHANGE_YES and finishes the screen.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.fragment.CustFragment;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.sortlistview.CharacterParser;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.PinyinComparator;
import com.dalronia.carrytreasure.sortlistview.SortAdapter;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.NetworkPackageUtils;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity; it is used for preferences, toasts, requests and broadcasts.
     */
    Context mContext;
    LinearLayout mBackLayout;
    ListView mListView;

    CharacterParser characterParser;
    /**
     * Filled only by setData: VIP rows first, then sorted regular rows; the adapter is built over
     * this same list.
     */
    List<SortModel> listData = new ArrayList<>();
    PinyinComparator pinyinComparator;
    TextView mTvCancel;
    TextView mTvDelete;
    SortAdapter adapter;
    TextView title;
    LinearLayout titleLayout;
    /**
     * Starts at -1, which no list position equals, so the first onScroll call always resets the
     * header and sets its text.
     */
    int lastFirstVisibleItem = -1;
    TextView mUserDialog;

    LinearLayout layout_bottom;
    SideBar sideBar;
    LoadingView loading_view;
    RelativeLayout list_layout;

    /**
     * Starts the screen with no extras; the screen reads the user id from preferences itself.
     */
    public static void actionStart(Context context) {
        Intent i = new Intent(context, DeleteCusActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detele_cus);
        mContext = this;
        // initView must run before getCST_01_1, because showLoading uses loading_view,
        // layout_bottom and list_layout.
        initView();
        getCST_01_1();
        initListener();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.fastlogin_back);
        mListView = (ListView) findViewById(R.id.listview);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        title = (TextView) findViewById(R.id.title);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        mUserDialog = (TextView) findViewById(R.id.contact_dialog);
        list_layout = (RelativeLayout) findViewById(R.id.list_layout);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        sideBar.setTextView(mUserDialog);
        // The loading view starts hidden, but getCST_01_1 shows it again right away through
        // showLoading.
        loading_view.setVisibility(View.GONE);
    }

    private void initListener() {
        mBackLayout.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        // Touching a letter scrolls the list to the first row of that section, using the letter's
        // char value as the section key.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null && s != null) {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    // -1 means no row carries that letter, so the list is left where it is.
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }
            }
        });
        // Keeps a pinned section header (titleLayout/title) over the list that matches the top
        // visible row.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    //一级索引
                    int nextSecPosition = adapter.getSectionForPosition(firstVisibleItem);
                    //二级索引
                    nextSecPosition = adapter.getPositionForSection(nextSecPosition);
                    // The margin and header text are reset only when the top row changes, not on
                    // every pixel of scrolling.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        if (adapter.getList() != null && adapter.getList().size() != 0) {
                            // "%" is the sort letter setData gives VIP rows, so those rows show a
                            // fixed header label instead of the symbol.
                            if (adapter.getList().get(firstVisibleItem).getSortLetters().equals("%")) {
                                title.setText("重要客户");
                            } else {
                                title.setText(adapter.getList().get(firstVisibleItem).getSortLetters());
                            }
                        }
                        if (adapter.getList() != null && adapter.getList().size() != 0) {
                            if (adapter.getList().get(firstVisibleItem).getSortLetters().equals("%")) {
                                title.setText("重要客户");
                            } else {
                                title.setText(adapter.getList().get(firstVisibleItem).getSortLetters());
                            }
                        }
                    }
                    // The next section starts on the second visible row, so its header pushes the
                    // pinned one up. Example: titleHeight 60 and child bottom 40 give topMargin
                    // -20, so the header slides up 20 pixels.
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                    .getLayoutParams();
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                titleLayout.setLayoutParams(params);
                            } else {
                                // The margin is restored only when it was shifted, which avoids a
                                // needless layout pass.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    /**
     * 获取通讯录列表，列表VIP + 普通客户
     */
    private void getCST_01_1() {
        // Hides the list and the bottom bar until the response arrives; both success and failure
        // call hideLoading.
        showLoading();
        // The user id comes from the "GetDevice" preferences and defaults to an empty string.
        String Userid = mContext.getSharedPreferences("GetDevice", Context.MODE_PRIVATE).getString("userid","");
        String params = NetworkPackageUtils.generateCST_01_1(Userid);
        XutilsRequest.request(Constant.CST_01_1, mContext, params, new IRequestable() {
            @Override
            public void requestGetData(String data) {
                hideLoading();
                // Empty response data only hides the loading view, so no list and no message are
                // shown.
                if (!StringUtils.isNullOrEmpty(data)) {
                    CustomManageInfo info = JSON.parseObject(data, CustomManageInfo.class);
                    // A status of "0" means success; any other status shows the server's msg as a
                    // toast.
                    if (info.getStatus().equals("0")) {
                        List<CustomListInfo> custlist = info.getCustlist();
                        List<VipListInfo> viplist = info.getViplist();
                        setData(custlist, viplist);
                    } else {
                        Toast.makeText(mContext, info.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void requestFaile(String data) {
                hideLoading();
                Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 组装获取过来的通讯录数据和VIP数据
     */
    public void setData(List<CustomListInfo> custlist, List<VipListInfo> viplist) {
        List<SortModel> cus = new ArrayList<>();
        // VIP rows get sort letter "%" and isvip "Y" and go straight into listData in server
        // order, unsorted, so they stay at the top.
        if (viplist.size() > 0) {
            for (int i = 0; i < viplist.size(); i++) {
                SortModel model = new SortModel();
                model.setName(viplist.get(i).getCustname());
                model.setCustid(viplist.get(i).getCustid());
                model.setSortLetters("%");
                model.setIsvip("Y");

                List<MobilelistInfo> mobileList = new ArrayList<>();
                MobilelistInfo m = new MobilelistInfo();

                m.setMobile(viplist.get(i).getMobile());
                mobileList.add(m);
                model.setMobilelist(mobileList);

                listData.add(model);
            }
        }
        if (custlist.size() > 0) {
            for (int i = 0; i < custlist.size(); i++) {
                SortModel model = new SortModel();
                model.setName(custlist.get(i).getCustname());
                model.setCustid(custlist.get(i).getCustid());
                // Regular rows are marked "N" and collected in cus so they can be sorted apart
                // from the VIP rows.
                model.setIsvip("N");

                List<MobilelistInfo> mobileList = new ArrayList<>();
                MobilelistInfo m = new MobilelistInfo();

                m.setMobile(custlist.get(i).getMobile());
                mobileList.add(m);
                model.setMobilelist(mobileList);
                //拿拼音的首字母
                String pinyin = characterParser.getSelling(model.getName());
                // A name whose pinyin is empty is never added to cus, so that customer is not
                // shown.
                if (!"".equals(pinyin)) {
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        model.setSortLetters(sortString.toUpperCase());
                    } else {
                        model.setSortLetters("#");
                    }
                    cus.add(model);
                }
            }
            // Only the regular rows are sorted; they are then appended after the VIP rows.
            Collections.sort(cus, pinyinComparator);
            listData.addAll(cus);
        }
        // A new adapter is created on every call, over the shared listData.
        adapter = new SortAdapter(mContext, listData);
        adapter.setHideView(false);
        mListView.setAdapter(adapter);
        adapter.setShowPhone(SortAdapter.PHONE_SHOW);
        adapter.setCharTextHide(SortAdapter.CHAR_TEXT_SHOW);
        adapter.setFromType(SortAdapter.CHECKBOX_SHOW);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fastlogin_back:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_delete:
                // If the list never loaded, adapter is null and this counts as no selection, so
                // the toast asks the user to pick customers.
                final List<String> cusIds = adapter == null ? null : adapter.getAllSelectUserId();
                if (cusIds == null || cusIds.size() == 0) {
                    Toast.makeText(mContext, "选择您要删除的客户^.^", Toast.LENGTH_SHORT).show();
                } else {
                    showRemindDialog(cusIds);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation: the negative button passes the current selection to cancelDeleteItem,
     * and the positive button sends cusIds to deleteItem.
     */
    private void showRemindDialog(final List<String> cusIds) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定删除所选用户吗？").setNegativeButton(
                "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelDeleteItem();
                        dialog.cancel();
                    }
                }).setPositiveButton("狠心删除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteItem(cusIds);
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Hands the currently checked models to adapter.getChangeItem and does nothing when none are
     * checked.
     */
    private void cancelDeleteItem() {
        List<SortModel> select = adapter.getAllSelect();
        if (select.size() != 0) {
            adapter.getChangeItem(select);
        }
    }

    /**
     * Builds a body such as {"userid":"u1","custlist":[{"custid":"a"},{"custid":"b"}]} from the
     * selected ids and posts it to CST_01_4.
     */
    private void deleteItem(List<String> cusIds) {
        loading_view.setVisibility(View.VISIBLE);
        String userid = mContext.getSharedPreferences("GetDevice", Context.MODE_PRIVATE).getString("userid","");

        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < cusIds.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("custid", cusIds.get(i));
                // Putting each object at index i keeps the array in the same order as cusIds.
                arr.put(i, jsonObject);
            }
            obj.put("userid", userid);
            obj.put("custlist", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_01_4,
                mContext, obj.toString(),
                new IRequestable() {

                    @Override
                    public void requestGetData(String data) {
                        try {
                            if (!StringUtils.isEmpty(data)) {
                                JSONObject object = new JSONObject(data);
                                loading_view.setVisibility(View.GONE);
                                // On success the two SettingsHelper flags are set before the
                                // broadcast, so that other screens reading them see the change.
                                if ("0".equals(object.getString("status"))) {
                                    SettingsHelper.setIsResquest(mContext, true);
                                    SettingsHelper.setFreshEventList(mContext, true);
                                    Toast.makeText(mContext, "已删除", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    intent.setAction(Constant.CHANGE_FRAGMENT);
                                    intent.putExtra("type", CustFragment.CHANGE_YES);
                                    // The broadcast carries CHANGE_YES in the "type" extra for
                                    // CustFragment.
                                    mContext.sendBroadcast(intent);
                                    // The screen closes only on success; on other statuses the
                                    // user stays on this screen with the server message.
                                    finish();
                                } else {
                                    Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestFaile(String data) {
                        // On request failure the loading view is hidden and the selection stays,
                        // so the user can try again.
                        loading_view.setVisibility(View.GONE);
                        Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * While loading, only the loading view is visible; the list area and the bottom buttons are
     * hidden.
     */
    private void showLoading() {
        loading_view.setVisibility(View.VISIBLE);
        layout_bottom.setVisibility(View.GONE);
        list_layout.setVisibility(View.GONE);
    }

    /**
     * Reverses showLoading; it is called on both success and failure of the list request.
     */
    private void hideLoading() {
        loading_view.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.VISIBLE);
        list_layout.setVisibility(View.VISIBLE);
    }
}
