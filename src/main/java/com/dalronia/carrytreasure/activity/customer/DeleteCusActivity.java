/*
 * Shows the user's customers as a letter-indexed, multi-select list and deletes the chosen ones on
 * the server. onCreate binds the views, requests the customer list, then wires the listeners; the
 * reply fills sortModels and a SortAdapter, with key customers first under their own header. A
 * side bar jumps to a letter's section, and the scroll listener keeps a sticky header naming the
 * current section. The delete button reads the selected ids from the adapter, asks for
 * confirmation, posts them, and on success broadcasts a refresh and closes the screen.
 */
package com.dalronia.carrytreasure.activity.customer;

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

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.CharacterParser;
import unnamed.CustomerParams;
import unnamed.HttpRequest;
import unnamed.PinyinComparator;
import unnamed.ResponseCallback;
import unnamed.SortAdapter;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UrlConfig;

public class DeleteCusActivity extends BaseActivity implements View.OnClickListener{
    public SideBar sideBar;
    public TextView letterHint;
    public ListView listView;
    /**
     * Backing list for the adapter: key customers first in server order, then regular customers
     * sorted by pinyinComparator; setData only ever appends to it.
     */
    public List<SortModel> sortModels = new ArrayList<>();
    public CharacterParser characterParser;
    public PinyinComparator pinyinComparator;
    public SortAdapter sortAdapter;
    public TextView titleText;
    public LinearLayout backButton, headerLayout;
    public TextView cancelButton,deleteButton;
    public Context context;
    public LoadingView loadingView;
    public RelativeLayout listLayout;
    public LinearLayout contentLayout;

    /**
     * Starts this screen from any Context with no extras, since onCreate reads nothing from the
     * Intent.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context,DeleteCusActivity.class);
        context.startActivity(intent);
    }


    /**
     * Used when a list reply or error arrives, so the list replaces the spinner even if nothing
     * was loaded.
     */
    private void showContentLayout()
    {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list while the customer request is in flight so stale or empty content is not
     * shown.
     */
    private void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
    }

    /**
     * Needs initView to have run first, because every listener is attached to a view found there.
     */
    private void initListener()
    {
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (sortAdapter != null && s != null) {
                    // Finds the first row whose section matches the touched letter; -1 means no
                    // customer has that letter, so the list is left where it is.
                    int position = sortAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }

            }
        });

        //ListView滑动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int section;
                int nextSection;
                int position;
                View childView;
                // Scrolling can happen before the customer reply has created the adapter, and
                // every step below depends on it.
                if (sortAdapter == null) {
                    return;
                }
                //获取字母索引位置
                section = sortAdapter.getSectionForPosition(firstVisibleItem);
                //获取该字母首次出现的位置
                nextSection = sortAdapter.getPositionForSection(section);
                // Only when the top row changes is the header reset to its resting position and
                // relabelled; lastPosition starting at -1 makes the first call always do this.
                if (firstVisibleItem != lastPosition) {
                    LinearLayout.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
                    params.topMargin = 0;
                    headerLayout.setLayoutParams(params);
                    if(sortAdapter.getList() == null || sortAdapter.getList().size() == 0)
                    {

                    }else{
                        // Key customers carry the sort letter "%", so their header shows the
                        // key-customer label instead of the raw letter.
                        if(sortAdapter.getList().get(firstVisibleItem).getSortLetters().equals("%")) {
                            titleText.setText("重要客户");
                        }else{
                            titleText.setText(sortAdapter.getList().get(firstVisibleItem).getSortLetters());
                        }
                    }
                    if(sortAdapter.getList() == null || sortAdapter.getList().size() == 0)
                    {

                    }else{
                        if(sortAdapter.getList().get(firstVisibleItem).getSortLetters().equals("%")) {
                            titleText.setText("重要客户");
                        }else{
                            titleText.setText(sortAdapter.getList().get(firstVisibleItem).getSortLetters());
                        }
                    }
                }

                position = nextSection;
                // The header is pushed only when the next section starts at the row directly below
                // the top row, i.e. the next section header is about to reach the top.
                if (position == firstVisibleItem + 1) {
                    childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = headerLayout.getHeight();
                        int bottom = childView.getBottom();
                        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) headerLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            // Example: header height 40 and first child bottom 25 give a top
                            // margin of -15, sliding the header up by the part the next section
                            // already covers; once bottom reaches 40 the margin returns to 0.
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            headerLayout.setLayoutParams(layoutParams);
                        } else {
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                headerLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }

                // Remembered so the next onScroll can tell whether the top row changed.
                lastPosition = firstVisibleItem;
            }
        });
    }

    private void initView() {
        backButton = (LinearLayout)findViewById(R.id.fastlogin_back);
        listView = (ListView) findViewById(R.id.listview);
        // characterParser and pinyinComparator are set up here because setData needs both to sort
        // the regular customers.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        titleText = (TextView) findViewById(R.id.title);
        cancelButton = (TextView) findViewById(R.id.right_text);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        headerLayout = (LinearLayout) findViewById(R.id.title_layout_sp2);
        contentLayout = (LinearLayout)findViewById(R.id.mainlayout);
        letterHint = (TextView) findViewById(R.id.title_layout_catalog);
        listLayout = (RelativeLayout) findViewById(R.id.list_layout);
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        // The side bar shows the touched letter in this text view while the finger is down.
        sideBar.setTextView(letterHint);

        // Starts hidden; loadCustomers shows it right after this when the request begins.
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Index of the top visible row from the previous onScroll call; -1 means no scroll has been
     * handled yet.
     */
    public int lastPosition = -1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fastlogin_back:
                finish();
                break;
            case R.id.right_text:
                finish();
                break;
            case R.id.tv_delete:
                // Before the reply has built the adapter there is nothing to select, so an empty
                // list stands in and leads to the prompt below.
                List<String> selectModel = sortAdapter == null ? new ArrayList<String>() : sortAdapter.getAllSelectUserId();
                if (selectModel.size() == 0) {
                    ToastUtil.Toast2.show("选择您要删除的客户");
                } else {
                    confirmDelete(selectModel);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detele_cus);
        context = this;
        // Views must be bound before loadCustomers, which toggles the loading view and layouts at
        // once.
        initView();
        loadCustomers();
        initListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling this field also tells the list callback in loadCustomers that the screen is
        // gone.
        pinyinComparator = null;
    }

    /**
     * 为ListView填充数据
     */
    public void setData(List<CustomListInfo> customList,List<VipListInfo> vipList) {
        // Both lists must be non-null, since size() is called on each. Regular customers go
        // through tempList so they can be sorted on their own and stay after the key customers.
        List<SortModel> tempList = new ArrayList<>();
        //填充重点客户
        if (vipList.size() > 0) {

            for (int i = 0; i < vipList.size(); i++) {
                SortModel sortModel = new SortModel();
                sortModel.setName(vipList.get(i).getCustname());
                sortModel.setCustid(vipList.get(i).getCustid());
                // The "%" letter keeps key customers in one section, which the scroll listener
                // labels as key customers.
                sortModel.setSortLetters("%");
                sortModel.setIsvip("Y");
                List<MobilelistInfo> mobilelistInfoList = new ArrayList<>();
                MobilelistInfo mobilelistInfo = new MobilelistInfo();
                mobilelistInfo.setMobile(vipList.get(i).getMobile());
                mobilelistInfoList.add(mobilelistInfo);
                sortModel.setMobilelist(mobilelistInfoList);
                sortModels.add(sortModel);
            }

        }

        if(customList.size() > 0)
        {

            for (int i = 0; i < customList.size(); i++) {
                SortModel sortModel = new SortModel();
                sortModel.setName(customList.get(i).getCustname());
                sortModel.setCustid(customList.get(i).getCustid());
                sortModel.setIsvip("N");
                List<MobilelistInfo> mobilelistInfoList = new ArrayList<>();
                MobilelistInfo mobilelistInfo = new MobilelistInfo();
                mobilelistInfo.setMobile(customList.get(i).getMobile());
                mobilelistInfoList.add(mobilelistInfo);
                sortModel.setMobilelist(mobilelistInfoList);
                // A regular customer whose pinyin comes back empty is never added to tempList and
                // so does not appear in the list.
                String pinyin = characterParser.getSelling(sortModel.getName());
                if (!"".equals(pinyin)) {
                    // The first pinyin character picks the section: a name starting with "zhang"
                    // goes under "Z", while one whose pinyin starts with a digit or symbol goes
                    // under "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }
                    tempList.add(sortModel);
                }

            }
            // Only tempList is sorted, so key customers keep their server order at the top.
            Collections.sort(tempList, pinyinComparator);
            sortModels.addAll(tempList);
        }

        // A new adapter is built on each call over the shared sortModels, and the list view is
        // switched to it.
        sortAdapter = new SortAdapter(context, sortModels);
        sortAdapter.setHideView(false);
        listView.setAdapter(sortAdapter);
        sortAdapter.setShowPhone(SortAdapter.DEFAULT_FIRST);
        sortAdapter.setCharTextHide(SortAdapter.DEFAULT_SECOND);
        sortAdapter.setFromType(SortAdapter.DEFAULT_THIRD);

    }

    /**
     * Called when the user cancels the confirmation. If any rows are selected, they are handed
     * back to the adapter through getChangeItem; with none selected it does nothing.
     */
    private void syncAdapterSelection() {
        List<SortModel> modelList = sortAdapter.getAllSelect();
        if (modelList.size() == 0) {
            return;
        } else {
            sortAdapter.getChangeItem(modelList);
        }
    }

    private void loadCustomers()
    {
        showLoading();
        // The stored user id defaults to "" when absent, and it is sent as-is in the list request.
        String userid =getSharedPreferences().decodeString("userid","");
        String params = CustomerParams.build(userid,"");
        HttpRequest.request("CST-01-1", context, params, new ResponseCallback() {
            @Override
            public void onResponse(String responseInfo) {
                // pinyinComparator is null only after onDestroy, so a late reply is ignored.
                if (pinyinComparator == null) {
                    return;
                }
                // The content is shown before the reply is parsed, so an empty or failed reply
                // still leaves the list area visible, possibly empty.
                showContentLayout();
                if(!StringUtils.isEmptyOrNull(responseInfo))
                {
                    CustomManageInfo customManageInfo = JSON.parseObject(responseInfo, CustomManageInfo.class);
                    // Status "0" means success; any other status shows the server's msg text and
                    // leaves the list unfilled.
                    if(customManageInfo.getStatus().equals("0")){
                        List<CustomListInfo> customListInfoList = customManageInfo.getCustlist();
                        List<VipListInfo> vipListInfoList = customManageInfo.getViplist();
                        setData(customListInfoList,vipListInfoList);
                    }else{
                        ToastUtil.Toast2.show(customManageInfo.getMsg());
                    }
                }
            }

            @Override
            public void onError(String error) {
                // On a transport error the empty content is shown along with a network-check
                // toast, and there is no retry.
                showContentLayout();
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * Posts the selected customer ids for deletion under the current user. The spinner is shown
     * over the current content, which stays visible.
     */
    private void deleteCustomers(List<String> lists)
    {
        loadingView.setVisibility(View.VISIBLE);
        String userid =getSharedPreferences().decodeString("userid","");
        JSONObject jsonObject = new JSONObject();

        try{
            JSONArray custlist = new JSONArray();
            JSONObject object;
            // Builds custlist as one object per id, e.g. ids "a" and "b" give
            // [{"custid":"a"},{"custid":"b"}], placed next to userid in the body.
            for(int i=0;i<lists.size();i++)
            {
                object = new JSONObject();
                object.put("custid",lists.get(i));
                custlist.put(i,object);
            }
            jsonObject.put("userid",userid);
            jsonObject.put("custlist",custlist);

        }catch (org.json.JSONException e)
        {
            // On a JSON error the stack trace is printed and the request below is still sent with
            // whatever fields were added.
            e.printStackTrace();
        }

        HttpRequest.request("CST-01-4", context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onResponse(String responseInfo) {
                try{
                    if(!StringUtils.isEmptyOrNull(responseInfo))
                    {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        loadingView.setVisibility(View.GONE);
                        // Only status "0" counts as success; any other value keeps the screen open
                        // with the selection intact and shows the server's msg.
                        if("0".equals(jsonObject.getString("status")))
                        {
                            ToastUtil.Toast2.show("已删除");
                            // Before the screen closes, a broadcast with type 0 is sent on the
                            // UrlConfig.CUSTOMER_REFRESH_ACTION action so other screens can react to the deletion.
                            Intent broadcast = new Intent();
                            broadcast.setAction(UrlConfig.CUSTOMER_REFRESH_ACTION);
                            broadcast.putExtra("type",0);
                            context.sendBroadcast(broadcast);
                            finish();
                        }else{
                            ToastUtil.Toast2.show(jsonObject.getString("msg"));
                        }
                    }

                }catch (Exception e){
                    // A malformed reply or a missing status or msg key lands here and is only
                    // printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On a network error the spinner is removed and the selection is kept, so the user
                // can try deleting again.
                loadingView.setVisibility(View.GONE);
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }
    /**
     * 删除确认
     *
     * @param selectModel
     */
    private void confirmDelete(final List<String> selectModel) {
        // The ids are captured as a final parameter so the positive button deletes exactly the
        // selection made when the dialog opened.
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle("");
        builder.setMessage("您确定删除所选用户吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling passes the current selection back to the adapter before the
                        // dialog closes.
                        syncAdapterSelection();

                        dialog.cancel();
                    }
                })
                .setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes right away, while the request result is handled later
                        // by the callback in deleteCustomers.
                        deleteCustomers(selectModel);

                        dialog.cancel();
                    }
                });

        builder.create().show();
    }


}
