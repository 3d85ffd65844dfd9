/*
 * Shows the signed-in user's customers as a list grouped by letter, with an index side bar,
 * search, add and per-row delete and star actions. When the network is available, onCreateView
 * fetches the list from the server through getCST_01_1 and setData, which also rewrites the local
 * SQLite "custom" table. Offline, initSql fills the list from that table instead. Delete and star
 * calls go to the server first and change the adapter and cache only on status "0". Every lookup
 * of the current user reads "userid" from the "GetDevice" preferences, and an empty value there
 * skips the refresh in onResume and onHiddenChanged.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.ContactsActivity;
import com.dalronia.carrytreasure.activity.CusSearchActivity;
import com.dalronia.carrytreasure.activity.CustomerDataEditActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.CustomManageInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.contactview.ContactAdapter;
import com.dalronia.carrytreasure.contactview.DividerDecoration;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.contactview.TouchableRecyclerView;
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration;
import com.dalronia.carrytreasure.sortlistview.CharacterParser;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.PinyinComparator;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.IsNetConnet;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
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

/**
 * Title:客户管理
 * Description: 客户管理
 */
public class CusManageFragment extends Fragment implements View.OnClickListener {

    /**
     * Side bar, letter bubble and list are looked up in initView; the side bar writes the touched
     * letter into mUserDialog.
     */
    SideBar mSideBar;
    TextView mUserDialog;
    TouchableRecyclerView mRecyclerView;

    ContactAdapter mAdapter;

    /**
     * Result of the last list load: 0 before any response, 1 customers found, 2 server returned no
     * customers, 3 request failed. getCusSize reports it.
     */
    int isSuccess=0;
    LinearLayout data_dont_null;
    RelativeLayout data_is_null;

    LinearLayout contacts_book_add_layout;
    LinearLayout transmisssion_add_layout;

    /**
     * Reused by every setData call: it is cleared, refilled, written to the cache and then handed
     * to the adapter as its list.
     */
    List<SortModel> SourceDateListtotal = new ArrayList<SortModel>();

    TextView search_et_input;

    LinearLayout layout_bottom;
    PopupWindow pop;
    View viewPop;

    // 本地缓存数据库
    SQLiteDatabase db;
    /**
     * Opened once in onCreateView on the current user's "custom" rows. initSql and setCacheData
     * both advance it, so whatever one consumes the other no longer sees.
     */
    Cursor cursor;

    //加载
    RelativeLayout loading_page;

    /**
     * 汉字转换成拼音的类
     */
    CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    PinyinComparator pinyinComparator;

    /**
     * Kept as a field so the observer registered in setData can invalidate the sticky letter
     * headers when the adapter data changes.
     */
    StickyRecyclerHeadersDecoration headersDecor;
    View view;
    Context mContext;

    /**
     * Must run after initView, because it attaches to mAdapter, which initView creates;
     * onCreateView keeps that order.
     */
    private void iniListener(){
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null)
                    mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no row has that letter, so the list stays
                // where it is.
                if (position != -1) {
                    mRecyclerView.scrollToPosition(position);
                }
            }
        });

        //操作
        mAdapter.setItemActionListener(new ContactAdapter.ItemActionListener() {
            @Override
            public void onDeleteClick(final int pos) {
                // The delete is only offered online, because deleteItem changes nothing locally
                // until the server confirms.
                if (IsNetConnet.isNetworkAvailable(mContext)) {
                    showAlertDialog(pos);
                }else{
                    Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStarClick(final int pos) {
                // Starring also needs the server; saveToStart updates the row only on a status "0"
                // reply.
                if (IsNetConnet.isNetworkAvailable(mContext)) {
                    saveToStart(pos);
                }else{
                    Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //确定删除客户的 对话框
    public void showAlertDialog(final int pos) {
        // Cancelling only closes the open swipe row. Confirming closes the dialog, then starts the
        // server delete for the row at pos.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("确定删除该用户？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                        dialog.cancel();
                    }
                })
                .setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // pos is the adapter index captured at swipe time; deleteItem reads the
                        // custid at that index right away and again when the reply arrives.
                        deleteItem(pos);
                    }
                });
        builder.create().show();
    }

    /**
     * Binds the views, click targets and adapter. The sticky-header decoration is added before the
     * divider decoration.
     */
    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mSideBar = (SideBar) view.findViewById(R.id.contact_sidebar); //index sidebar
        mUserDialog = (TextView) view.findViewById(R.id.contact_dialog); //user choose letter display
        mRecyclerView = (TouchableRecyclerView) view.findViewById(R.id.contact_member); //list member

        data_dont_null = (LinearLayout)view.findViewById(R.id.data_dont_null);
        data_is_null = (RelativeLayout)view.findViewById(R.id.data_is_null);
        contacts_book_add_layout = (LinearLayout)view.findViewById(R.id.contacts_book_add_layout);
        transmisssion_add_layout = (LinearLayout)view.findViewById(R.id.transmisssion_add_layout);
        search_et_input = (TextView)view.findViewById(R.id.search_et_input);

        layout_bottom = (LinearLayout)view.findViewById(R.id.layout_bottom);
        loading_page = (RelativeLayout)view.findViewById(R.id.loading_page);

        //点击搜索
        view.findViewById(R.id.fragment_search_layout).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mSideBar.setTextView(mUserDialog);
        contacts_book_add_layout.setOnClickListener(this);
        transmisssion_add_layout.setOnClickListener(this);
        layout_bottom.setOnClickListener(this);


        mAdapter = new ContactAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.addItemDecoration(new DividerDecoration(mContext));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as mContext and is used by every later call, including callbacks
        // that may run after the view is gone.
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_custlist_manage, container, false);

        Context mContext = this.mContext;
        SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
        String userid = share.getString("userid", "");
        MySQLiteUtils.MyDataHelper dh = new MySQLiteUtils.MyDataHelper(mContext);
        db = dh.getWritableDatabase();
        // The cursor opens whether or not the network is up, so setCacheData can use it later even
        // after an online start.
        cursor = db.query("custom", null, "userid=?",
                new String[]{userid}, null, null, null);

        initView();

        // Online start: the server fetch fills both the list and the cache. Offline start: the
        // list comes only from rows cached by an earlier fetch.
        if (IsNetConnet.isNetworkAvailable(mContext)) {
            getCST_01_1();
        }else{
            initSql();
        }

        iniListener();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches only when another screen has set the SettingsHelper request flag. The flag is
        // cleared afterwards, so one flag gives one refresh.
        if (!hidden) {
            Context mContext = this.mContext;
            SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
            String userid = share.getString("userid", "");
            if (SettingsHelper.getIsResquest(mContext) && !userid.equals("")) {
                getCST_01_1();
                mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                SettingsHelper.setIsResquest(mContext, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same refresh rule as onHiddenChanged, applied when the fragment comes back to the
        // foreground while visible.
        if (!isHidden()) {
            Context mContext = this.mContext;
            SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
            String userid = share.getString("userid", "");
            if (SettingsHelper.getIsResquest(mContext) && !userid.equals("")) {
                getCST_01_1();
                mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                SettingsHelper.setIsResquest(mContext, false);
            }
        }
    }

    /**
     * Turns each cached row into a SortModel with a single mobile entry. It keeps the order and
     * sort letters that setCacheData stored and does not sort again.
     */
    private void initSql() {
        List<SortModel> cacheData=new ArrayList<SortModel>();
        // Columns are read by position: 0 name, 1 sort letter, 2 VIP flag, 3 customer id, 5
        // mobile. Column 4 is read and discarded.
        while (cursor.moveToNext()) {
            String cusName = cursor.getString(0);
            String sortLetters = cursor.getString(1);
            String isvip = cursor.getString(2);
            String custid = cursor.getString(3);
            cursor.getString(4);
            String mobile = cursor.getString(5);
            SortModel model = new SortModel();
            model.setName(cusName);
            model.setCustid(custid);
            model.setIsvip(isvip);
            model.setSortLetters(sortLetters);
            List<MobilelistInfo> mobileList = new ArrayList<>();
            MobilelistInfo m = new MobilelistInfo();
            m.setMobile(mobile);
            mobileList.add(m);
            model.setMobilelist(mobileList);
            cacheData.add(model);
        }

        // The search hint shows the count, for example "搜索12位客户" for 12 cached customers.
        search_et_input.setText("搜索" + cacheData.size()+"位客户");
        mAdapter.setList(cacheData);
    }

    @Override
    public void onClick(View v) {
        // The two shouye_float cases only close the popup built by initPop.
        switch (v.getId()) {
            case R.id.contacts_book_add_layout: {
                ContactsActivity.actionStart(mContext);
                break;
            }
            case R.id.transmisssion_add_layout: {
                Context mContext = this.mContext;
                SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
                String userid = share.getString("userid", "");
                // Opens the edit screen in create mode: custid and data are empty strings and
                // "create" is true.
                Intent intent = new Intent();
                intent.setClass(mContext, CustomerDataEditActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("custid", "");
                intent.putExtra("data", "");
                intent.putExtra("create", true);
                startActivity(intent);
                break;
            }
            case R.id.fragment_search_layout: {
                CusSearchActivity.actionStart(mContext);
                break;
            }

            case R.id.shouye_float_3:
                pop.dismiss();
                break;

            case R.id.shouye_float_4:
                pop.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 获取自己客户列表
     **/
    private void getCST_01_1() {
        // LoadingShow hides both content layouts. Each branch below must make one of them visible
        // again, or the screen stays blank once loading hides.
        LoadingShow();
        Context mContext = this.mContext;
        SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
        String Userid = share.getString("userid", "");
        String params = NetworkPackageUtils.generateCST_01_1(Userid);
        XutilsRequest.request(Constant.CST_01_1, mContext, params, new IRequestable() {
            @Override
            public void requestGetData(String data) {
                if (!StringUtils.isNullOrEmpty(data)) {
                    CustomManageInfo info = JSON.parseObject(data, CustomManageInfo.class);
                    // Status "0" is success. Any other status shows the list layout with the
                    // server's msg as a toast and leaves the adapter unchanged.
                    if (info.getStatus().equals("0")) {
                        List<CustomListInfo> custlist = info.getCustlist();
                        List<VipListInfo> viplist = info.getViplist();
                        // Both lists empty means no customers: this sends CHANGE_NO and shows the
                        // empty layout. If either list has entries, setData builds the list and
                        // CHANGE_YES is sent.
                        if (custlist.size() == 0 && viplist.size() == 0) {
                            sendBroadCast(CustFragment.CHANGE_NO);
                            isSuccess = 2;
                            data_dont_null.setVisibility(View.GONE);
                            data_is_null.setVisibility(View.VISIBLE);
                        } else {
                            setData(custlist, viplist);
                            isSuccess = 1;
                            data_dont_null.setVisibility(View.VISIBLE);
                            data_is_null.setVisibility(View.GONE);
                            sendBroadCast(CustFragment.CHANGE_YES);
                        }
                    }
                    else {
                        data_is_null.setVisibility(View.GONE);
                        data_dont_null.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, info.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached for empty data as well. In that case only the loading page hides and
                // both content layouts stay gone.
                LoadingHide();
            }

            @Override
            public void requestFaile(String data) {
                // On failure isSuccess becomes 3 and the content layouts stay hidden, as
                // LoadingShow left them.
                LoadingHide();
                isSuccess = 3;
                Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds a full-screen, focusable popup from layout. type 1 wires shouye_float_3 and type 2
     * wires shouye_float_4 to onClick, which dismisses it.
     */
    private void initPop(int layout, int type) {
        viewPop = LayoutInflater.from(mContext).inflate(layout,
                null);
        pop = new PopupWindow(viewPop, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        if (type == 1) {
            viewPop.findViewById(R.id.shouye_float_3).setOnClickListener(this);
        }
        if (type == 2) {
            viewPop.findViewById(R.id.shouye_float_4).setOnClickListener(this);
        }
        // The background drawable is translucent black; outside touches can close the popup.
        pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
        pop.showAtLocation(data_dont_null, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.update();
    }

    /**
     * Builds the display list with VIP customers first, then the other customers sorted by pinyin.
     * It caches that list, shows it and updates the search count. Both argument lists are emptied
     * in the process.
     */
    public void setData(List<CustomListInfo> custlist, List<VipListInfo> viplist) {
        List<SortModel> cus = new ArrayList<SortModel>();
        // Clears the previous load, so results from repeated fetches do not pile up.
        if (SourceDateListtotal.size() != 0) {
            SourceDateListtotal.clear();
        }
        if (viplist.size() > 0) {
            // Always reads index 0, because remove then i-- brings i back to 0. The loop ends once
            // viplist is drained. VIP rows get sort letter "%" and flag "Y".
            for (int i = 0; viplist.size() > 0; i++) {
                SortModel model = new SortModel();
                model.setName(viplist.get(i).getCustname());
                model.setCustid(viplist.get(i).getCustid());
                model.setIsvip("Y");
                model.setSortLetters("%");
                List<MobilelistInfo> mobileList = new ArrayList<>();
                MobilelistInfo m = new MobilelistInfo();
                m.setMobile(viplist.get(i).getMobile());
                mobileList.add(m);
                model.setMobilelist(mobileList);
                //添加到集合，同时移除原数据
                SourceDateListtotal.add(model);
                viplist.remove(i);
                i--;
            }
        }

        if (custlist.size() > 0) {
            for (int i = 0; i < custlist.size(); i++) {
                //判断custname是否为空
                if (!"".equals(custlist.get(i).getCustname())) {
                    SortModel model = new SortModel();
                    model.setName(custlist.get(i).getCustname());
                    model.setCustid(custlist.get(i).getCustid());
                    model.setIsvip("N");

                    List<MobilelistInfo> mobileList = new ArrayList<>();
                    MobilelistInfo m = new MobilelistInfo();
                    m.setMobile(custlist.get(i).getMobile());
                    mobileList.add(m);
                    model.setMobilelist(mobileList);

                    // Removing at i and stepping back keeps i on the next unread item. For
                    // example, with names [A, "", B], A is taken, "" is kept at index 0, and B is
                    // taken from index 1.
                    custlist.remove(i);
                    i--;
                    // The sort letter is the first pinyin letter of the name, upper-cased. A name
                    // whose pinyin starts with "z" gets "Z"; a first character outside A-Z gets
                    // "#".
                    String sortString = characterParser.getSelling(model.getName()).substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        model.setSortLetters(sortString.toUpperCase());
                    } else {
                        model.setSortLetters("#");
                    }
                    //添加到集合
                    cus.add(model);
                }
            }

            // 根据a-z进行排序源数据
            Collections.sort(cus, pinyinComparator);

            SourceDateListtotal.addAll(cus);
        }
        // The cache is written before the adapter gets the list, so an offline start later shows
        // this same order.
        setCacheData(SourceDateListtotal);

        // The adapter now shares SourceDateListtotal itself, so the next setData clear also
        // empties what the adapter holds until setList runs again.
        mAdapter.setList(SourceDateListtotal);
        final int searchsize = mAdapter.getList().size();
        search_et_input.setText("搜索" + searchsize+"位客户");
        SettingsHelper.setSearchSize(mContext, searchsize);

        // Each call registers another observer. On any full data change the sticky letter headers
        // are rebuilt, so they match the new rows.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

    }

    //插入数据库
    private void setCacheData(List<SortModel> sourceDate) {
        // Replaces the user's cached rows with sourceDate and stores only the first mobile of each
        // model. Models with an empty mobile list would fail at get(0).
        Context mContext = this.mContext;
        SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
        final String userid = share.getString("userid", "");
        // All of this user's rows are removed first, so customers deleted on the server do not
        // linger in the cache.
        db.delete("custom", "userid=?", new String[]{userid});
        for (int i = 0; i < sourceDate.size(); i++) {
            SortModel model = sourceDate.get(i);
            ContentValues values = new ContentValues();
            values.put("custname", model.getName());
            values.put("sortLetters", model.getSortLetters());
            values.put("isvip", model.getIsvip());
            values.put("custid", model.getCustid());
            values.put("userid", userid);
            values.put("mobile", model.getMobilelist().get(0).getMobile());
            // While the shared cursor still has rows, it tries an update on userid and custid and
            // inserts when no row matched. Once the cursor is exhausted, it inserts directly.
            if (cursor.moveToNext()) {
                if (db.update("custom", values, "userid=? and custid=?",
                        new String[]{userid, model.getCustid()}) == 0) {
                    db.insert("custom", null, values);
                }
            } else {
                db.insert("custom", null, values);
            }
        }
    }

    //接口删除客户
    private void deleteItem(final int position) {
        // The id is taken from the adapter list at click time and kept in cusIds; the reply
        // handler filters on it.
        List<String> cusIds = new ArrayList<String>();
        cusIds.add(mAdapter.getList().get(position).getCustid());

        Context mContext = this.mContext;
        SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
        final String userid = share.getString("userid", "");

        // Request body: {"userid": ..., "custlist": [{"custid": ...}]}. A JSONException only
        // prints, and the request still goes out.
        JSONObject obj = new JSONObject();
        try {
            //json
            JSONArray arr = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("custid", cusIds.get(0));
            arr.put(object);

            obj.put("userid", userid);
            obj.put("custlist", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_01_4, mContext, obj.toString(), new IRequestable() {

            @Override
            public void requestGetData(String data) {
                try {
                    // Empty replies and non-"0" statuses change nothing. JSON errors from the
                    // reply are caught and printed.
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        String status = json.getString("status");
                        if ("0".equals(status)) {
                            //删除数据库item
                            db.delete("custom", "userid=? and custid=?", new String[]
                                    {userid,mAdapter.getList().get(position).getCustid()});
                            Toast.makeText(mContext, "已删除", Toast.LENGTH_SHORT).show();
                            List<SortModel> list = mAdapter.getList();
                            //移除。
                            List<SortModel> newList = new ArrayList<>();
                            for (SortModel model : list) {
                                //用标志位，找到要删除的项
                                boolean isNeed = false;
                                for (String uid : cusIds) {
                                    if (model.getCustid().equals(uid)) {
                                        isNeed = true;
                                        break;
                                    }
                                }
                                if (!isNeed) {
                                    newList.add(model);
                                }
                            }
                            //刷新提醒
                            SettingsHelper.setFreshEventList(mContext, true);

                            mAdapter.setList(newList);
                            mAdapter.notifyDataSetChanged();

                            // After the last customer is removed, the empty layout is shown and
                            // CHANGE_NO sent. Otherwise the stored search size and hint are
                            // updated and CHANGE_YES sent.
                            if (newList.size() == 0) {
                                data_dont_null.setVisibility(View.GONE);
                                data_is_null.setVisibility(View.VISIBLE);
                                sendBroadCast(CustFragment.CHANGE_NO);
                            } else {
                                final int searchsize = mAdapter.getList().size();
                                SettingsHelper.setSearchSize(mContext, searchsize);
                                search_et_input.setText("搜索" + searchsize+"位客户");
                                sendBroadCast(CustFragment.CHANGE_YES);
                                data_dont_null.setVisibility(View.VISIBLE);
                                data_is_null.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //标记或取消重要客户
    private void saveToStart(final int position) {
        // Holds the adapter's list as it is now; the reply handler edits the model at position
        // inside it.
        final List<SortModel> list = mAdapter.getList();
        List<String> cusIds = new ArrayList<String>();
        cusIds.add(mAdapter.getList().get(position).getCustid());

        Context mContext = this.mContext;
        SharedPreferences share = mContext.getSharedPreferences("GetDevice", mContext.MODE_PRIVATE);
        final String userid = share.getString("userid", "");

        JSONObject obj = new JSONObject();
        try {
            //json
            obj.put("custid", list.get(position).getCustid());
            obj.put("userid", userid);
            // The request asks for the flag opposite to the current one. A flag that is neither
            // "N" nor "Y" sends no isvip key.
            if ("N".equals(list.get(position).getIsvip())) {
                obj.put("isvip", "Y");
            }
            else if ("Y".equals(list.get(position).getIsvip())) {
                obj.put("isvip", "N");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_02_4, mContext, obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    if (!StringUtils.isEmpty(data)){
                        JSONObject json = new JSONObject(data);
                        List<SortModel> newList = new ArrayList<>();
                        String status = json.getString("status");
                        if ("0".equals(status)) {
                            // The flag is flipped only after the server replies "0". Becoming VIP
                            // sets sort letter "%"; leaving VIP recomputes the pinyin letter, or
                            // "#".
                            if ("N".equals(list.get(position).getIsvip())) {
                                list.get(position).setIsvip("Y");
                                list.get(position).setSortLetters("%");
                                Toast.makeText(mContext,"已标记为重要客户",Toast.LENGTH_SHORT).show();
                            }
                            else if ("Y".equals(list.get(position).getIsvip())) {
                                list.get(position).setIsvip("N");
                                // Same letter rule as setData, recomputed from the name because
                                // "%" no longer applies.
                                String sortString = characterParser.getSelling(list.get(position).getName()).substring(0, 1).toUpperCase();
                                if (sortString.matches("[A-Z]")) {
                                    list.get(position).setSortLetters(sortString.toUpperCase());
                                } else {
                                    list.get(position).setSortLetters("#");
                                }
                                Toast.makeText(mContext,"已标记为普通客户",Toast.LENGTH_SHORT).show();
                            }
                            // The changed model goes in first. The loop then adds every other
                            // model and skips all with its custid, so each customer appears once
                            // before sorting.
                            newList.add(list.get(position));
                            for (SortModel model : list) {
                                //标志位还是用来标记是否移除
                                boolean isNeed = false;
                                for (String uid : cusIds) {
                                    if (model.getCustid().equals(uid)) {
                                        isNeed = true;
                                        break;
                                    }
                                }
                                if (!isNeed) {
                                    newList.add(model);
                                }
                            }

                            // Sorting with pinyinComparator places the changed row again, so it
                            // moves between the VIP group and its letter group.
                            Collections.sort(newList, pinyinComparator);

                            SettingsHelper.setFreshEventList(mContext, true);

                            mAdapter.setList(newList);
                            mAdapter.notifyDataSetChanged();
                            mAdapter.closeOpenedSwipeItemLayoutWithAnim();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {
                Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the load state as the "type" extra under Constant.UPDATE_TITLE_BTN, with
     * CustFragment.CHANGE_YES or CHANGE_NO as the value.
     */
    public void sendBroadCast(int type){
        Intent intent = new Intent();
        // 发送广播
        intent.setAction(Constant.UPDATE_TITLE_BTN);
        intent.putExtra("type", type);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView. The cursor from the same call is not closed
        // here.
        db.close();
    }

    /**
     * Returns 1 or 2 as stored. Both 3 and the initial 0 give 3, so the result is also 3 before
     * any reply arrives.
     */
    public int getCusSize(){
        int result = 3;
        switch (isSuccess){
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Hides both content layouts while a request runs. Callers decide which one to show
     * afterwards.
     */
    public void LoadingShow(){
        loading_page.setVisibility(View.VISIBLE);
        data_is_null.setVisibility(View.GONE);
        data_dont_null.setVisibility(View.GONE);
    }

    /**
     * Hides only the loading page and leaves the content layouts as the caller set them.
     */
    public void LoadingHide(){
        loading_page.setVisibility(View.GONE);
    }
}
