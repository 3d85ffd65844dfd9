/*
 * Lets the user pick phone contacts and upload them to the server as new customers. onCreate asks
 * for contact permission. When it is granted, requestCustomerList runs on a single-thread
 * executor: getData reads the contacts, then the server's existing customers are fetched, and
 * contacts with no valid number or sharing a number with one of them are dropped. The rest get a
 * sort letter, are sorted and appended to sortedList, which setData hands to a SortAdapter.
 * bindListeners wires the select-all checkbox, the side bar jump and the pinned section header.
 * Tapping the import row runs commit, which sends the selected contacts through uploadCustomers.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.ContactInfo;
import com.dalronia.carrytreasure.bean.ContactResult;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.HttpRequest;
import unnamed.LoadStateEvent;
import unnamed.PermissionUtil;
import unnamed.CharacterParser;
import unnamed.PinyinComparator;
import unnamed.ResponseCallback;
import unnamed.SortAdapter;
import unnamed.StringUtils;
import unnamed.ToastUtil;

/**
 * 通讯录导入页面
 *
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {


    public SideBar sideBar;
    public TextView overlayText;
    public ListView sortListView;
    public CheckBox checkBox;
    public TextView countView;
    public LinearLayout headerLayout;
    public CharacterParser pinyinHelper;
    public Context context;
    public LoadingView loadingView;
    public LinearLayout backLayout;
    public ExecutorService executor;
    public TextView titleView;
    public RelativeLayout emptyLayout;
    public String userId;
    public LinearLayout leadingLayout;
    public LinearLayout listLayout;
    /**
     * Holds the adapter's all-selected state, read just before the checkbox listener flips it.
     */
    public boolean allSelected;
    public PinyinComparator pinyinComparator;
    public SortAdapter adapter;
    /**
     * Starts at -1 so the first onScroll call always counts as a row change and resets the header.
     */
    public int lastScrollPosition = -1;
    /**
     * Filled on the worker thread by getData, then pruned in place by requestCustomerList.
     */
    public List<SortModel> contactList; // 通讯录中的客户
    /**
     * Only appended to in the code shown; setData passes this same list to the adapter, and the
     * checkbox and scroll listeners read it.
     */
    public List<SortModel> sortedList = new ArrayList<>();// 处理之后的通讯录
    /**
     * Set to the number of contacts left after filtering; while it is 0 the select-all checkbox
     * ignores taps.
     */
    public int contactCount = 0;// 可以添加的通讯录中的客户总数
    public static void actionStart(Context activity) {
        Intent intent = new Intent(activity, ContactsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 导入通讯录客户到服务器
     */
    private void commit() {
        // The loading view is shown before the selection is checked; it is hidden again in the
        // else branch below or in uploadCustomers' callbacks.
        loadingView.setVisibility(View.VISIBLE);
        List<SortModel> list = adapter.getSelectedList();
        if (list.size() != 0 && list != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Builds a payload shaped like
                // {"userid":"u1","custlist":[{"custname":"Li","mobilelist":[{"mobile":"13800000000"}]}]}.
                JSONArray custlist = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject map = new JSONObject();
                    map.put("custname", list.get(i).getName());
                    JSONArray mobilelist = new JSONArray();
                    // A contact with a null mobile list is still sent, with an empty "mobilelist"
                    // array.
                    if (list.get(i).getMobilelist() != null) {
                        List<MobilelistInfo> mInfoList = list.get(i).getMobilelist();
                        for (int j = 0; j < mInfoList.size(); j++) {
                            JSONObject mobileInfo = new JSONObject();
                            mobileInfo.put("mobile", mInfoList.get(j).getMobile());
                            mobilelist.put(mobileInfo);
                        }

                    }
                    map.put("mobilelist", mobilelist);
                    custlist.put(map);
                }
                jsonObject.put("userid", userId);
                jsonObject.put("custlist", custlist);
            } catch (JSONException e) {
                // If a put fails, the exception is only printed and whatever was built so far is
                // still uploaded.
                e.printStackTrace();
            }
            uploadCustomers(jsonObject.toString());
        } else {
            loadingView.setVisibility(View.GONE);
            ToastUtil.toast.show("请选择要添加的客户");
        }

    }

    /**
     * Reads every contact, keeps those flagged as having a phone number and a name that passes the
     * pattern, and attaches their valid numbers. Returns an empty list when the cursor is null or
     * empty.
     */
    private List<SortModel> getData() {
        List<SortModel> list = new ArrayList<>();
        Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (phones != null && phones.getCount() != 0) {// 获取手机联系人
            if (phones.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int idIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int displayNameIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);//获取联系人的姓名
                do {
                    int phoneCount = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));//获取当前联系人是否有电话号码
                    if (phoneCount > 0) {
                        SortModel sortModel = new SortModel();
                        String contactId = phones.getString(idIndex);
                        sortModel.setCustid(contactId);
                        String displayName = phones.getString(displayNameIndex);
                        // The whole name must be made of CJK characters, ASCII letters or digits,
                        // slashes, asterisks and whitespace. "张三 Li" passes; "Anna-Maria" fails on
                        // the hyphen and the contact is skipped.
                        String nameReg = "^([\u4E00-\u9FA5]+|[a-zA-Z0-9]+|[/*]+|[\\s*])+$";
                        if (Pattern.compile(nameReg).matcher(displayName).matches()) {
                            sortModel.setName(displayName);
                        } else {// 如果姓名中存在其他字符，就过滤该人
                            // continue in a do-while jumps to the while test, so moveToNext still
                            // runs and the loop advances.
                            continue;
                        }
                        List<MobilelistInfo> mlist = new ArrayList<>();
                        // phoneCount is only a flag. Every matching phone row is read below, so all
                        // of a contact's numbers are taken.
                        {
                            // Selects the phone rows of this contact by its id.
                            Cursor phones2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);// 根据联系人的ID号，查该联系人的电话号码
                            while (phones2 != null && phones2.moveToNext()) {
                                MobilelistInfo mobilelistInfo = new MobilelistInfo();
                                String phoneNumber = phones2.getString(phones2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 获取联系人电话
                                // Spaces are removed before the prefix check, so "+86 138 0000
                                // 0000" becomes "+8613800000000" and then "13800000000".
                                phoneNumber = phoneNumber.replaceAll(" ", "");
                                if (phoneNumber.startsWith("+86")) {
                                    phoneNumber = phoneNumber.substring(3, phoneNumber.length());
                                }

                                // Numbers that fail isPhone are dropped silently; the contact
                                // itself is kept.
                                if (isPhone(phoneNumber)) {
                                    mobilelistInfo.setMobile(phoneNumber);
                                    mlist.add(mobilelistInfo);
                                }

                                // setMobilelist is only called inside the loop. A contact with no
                                // phone rows keeps the model's default list, while one whose
                                // numbers all fail isPhone gets an empty list, which
                                // requestCustomerList later removes.
                                sortModel.setMobilelist(mlist);
                            }
                            phones2.close();
                        }
                        // Added even when none of its numbers passed isPhone.
                        list.add(sortModel);
                    }
                } while (phones.moveToNext());

            }
            phones.close();
        } else {
            // This method runs on a worker thread; ToastUtil posts the toast to the main thread,
            // and the empty list is returned so the server request still runs.
            ToastUtil.toast.show("您还没有联系人或您已经禁止读取通讯录的权限");
        }
        return list;

    }

    /**
     * Binds the views and hides the loading view; requestCustomerList shows it once permission is
     * granted.
     */
    private void initView() {
        loadingView = (LoadingView) findViewById(R.id.loadingview_layout);
        backLayout = (LinearLayout) findViewById(R.id.fastlogin_back);
        sortListView = (ListView) findViewById(R.id.sortlist);
        pinyinHelper = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.leading_count);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        listLayout = (LinearLayout) findViewById(R.id.listview_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rel);
        checkBox = (CheckBox) findViewById(R.id.check_buttom);
        leadingLayout = (LinearLayout) findViewById(R.id.leading_layout);
        leadingLayout.setOnClickListener(this);
        overlayText = (TextView) findViewById(R.id.catalog_dialog);
        // Gives the side bar the overlay text view it uses while a letter is touched.
        sideBar.setTextView(overlayText);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Removes hyphens and spaces, then requires 11 digits: a leading 1, a second digit from 3 to
     * 9, then 9 more. For example, "138-0000-0000" matches, while "12000000000" does not.
     */
    public static boolean isPhone(String phone) {
        if (phone.contains("-")) {
            phone = phone.replaceAll("-", "").trim();
        }
        if (phone.contains(" ")) {
            phone = phone.replaceAll(" ", "").trim();
        }
        String checkPhone = "^[1][3-9]\\d{9}$";
        if (Pattern.compile(checkPhone).matcher(phone).matches()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Only the import row uses this listener; the checkbox and back row get their own listeners in
     * bindListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leading_layout:// 导入
                commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        this.context = this;
        // Created before the permission request because requestCustomerList, run from its
        // callback, submits work to it.
        executor = Executors.newSingleThreadExecutor();
        // Views must be bound first; both branches of the permission callback touch them.
        initView();
        // 1）申请权限
        // 2）权限通过，则显示客户并绑定监听器
        PermissionUtil.contactPermissionHelper.requestPermission(this,
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // 获取用户手机中的通讯录
                            requestCustomerList(); // 异步调用
                            bindListeners();
                        } else {
                            // Permission denied: the screen closes and no contacts are read.
                            ContactsActivity.this.finish();
                            ToastUtil.toast.show("您已关闭通讯录权限");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (executor != null && !executor.isShutdown()) {
            // shutdown lets a task already running finish and rejects new ones; a network callback
            // from that task can still arrive after this.
            executor.shutdown();
        }
        pinyinComparator = null;
    }

    /**
     * 设置监听
     */
    private void bindListeners() {

        // The adapter's state is read before toggling. If everything was selected, all become
        // unselected and the count shows 0; otherwise all are selected and the count shows
        // sortedList's size.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactCount != 0) {
                    allSelected = adapter.isAllSelected();
                    adapter.setAllSelected(!allSelected);
                    if (allSelected) {
                        countView.setText("0");
                        checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                    } else {
                        countView.setText("" + sortedList.size());
                        checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                    }
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null && s != null) {
                    // Maps the touched letter to the first adapter position of that section; -1
                    // means no row has that letter, so the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }

            }
        });
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null) {
                    return;
                }
                // Finds the section of the top row and the position the adapter returns for that
                // section; the header is pushed only when that position is the row right after the
                // top one.
                int section = adapter.getSectionForPosition(firstVisibleItem);

                int nextSecPosition = adapter.getPositionForSection(section);


                // When the top row changes, the header margin is reset and the title shows that
                // row's sort letter.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    headerLayout.setLayoutParams(params);
                    if (sortedList != null && sortedList.size() != 0) {
                        titleView.setText(sortedList.get(firstVisibleItem).getSortLetters());
                    }
                }
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        // Slides the header up as the top row scrolls out. With a header height of
                        // 60 and a child bottom of 45, topMargin becomes -15, moving the header 15
                        // pixels up.
                        int titleHeight = headerLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            headerLayout.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                headerLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Stored so the next callback can tell whether the top row changed.
                lastScrollPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Builds the adapter over the given list; an empty sortedList means every contact was filtered
     * out or is already a customer, so the "all added" dialog is shown.
     */
    private void setData(final List<SortModel> customers) {
        adapter = new SortAdapter(context, customers);
        if(sortedList.size()==0){
            showAllAddedDialog();
        }


        adapter.setFirst(SortAdapter.DEFAULT_FIRST);
        adapter.setSecond(SortAdapter.DEFAULT_SECOND);
        adapter.setThird(SortAdapter.DEFAULT_THIRD);
        sortListView.setAdapter(adapter);
        // Both callbacks post their UI work through the inherited handler before updating the
        // count, the checkbox image and the list.
        adapter.setCallback(new SortAdapter.Callback() {
            @Override
            public void onAllSelectionChanged(boolean isAllSelected, List<SortModel> select) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countView.setText("" + select.size());
                        if (isAllSelected)// 全选时显示全不选，全不选时显示全选
                            checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                        else
                            checkBox.setBackgroundResource(R.drawable.customer_edit_sel);

                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onItemsChanged(List<SortModel> select) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countView.setText("" + select.size());
                        // A full selection is detected by comparing the selected count with the
                        // size of the list given to setData.
                        if (select.size() == customers.size())
                            checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                        else
                            checkBox.setBackgroundResource(R.drawable.customer_edit_nor);

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    /**
     * Its only button closes this activity; the dialog is not shown if the activity is already
     * finishing.
     */
    private void showAllAddedDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_addcustom_empty,null);
        builder.setView(view);
        TextView textView = view.findViewById(R.id.message);
        textView.setText("客户已全部添加");
        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsActivity.this.finish();
            }
        });
        if (!ContactsActivity.this.isFinishing()) {
            builder.create().show();
        }
    }

    private void requestCustomerList() {
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Read on the calling thread before the task is queued; commit later sends the same value.
        userId = getUserid();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Contacts are read on the executor thread before the server request starts.
                contactList = getData();
                JSONObject param = new JSONObject();
                try {
                    param.put("userid", userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpRequest.send("CST-01-2", context, param.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // An empty response returns early and leaves the loading view visible.
                            if (StringUtils.isEmpty(json)) return;
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            listLayout.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(json);
                            if ("0".equals(jsonObject.getString("status"))) {
                                // The same response is parsed again with fastjson to get the
                                // server's customer list.
                                List<ContactResult> custlist = JSON.parseObject(json.toString(), ContactInfo.class).getCustlist();
                                if (contactList == null) return;
                                // Removes contacts whose mobile list is non-null but empty. The
                                // i-- makes the loop re-check index i, which now holds the next
                                // element: with [A(empty), B], A is removed, i goes to -1 and then
                                // 0, and B is checked.
                                for (int i = 0; i < contactList.size(); i++) {
                                    if (contactList.get(i).getMobilelist() != null && contactList.get(i).getMobilelist().size() == 0) {
                                        contactList.remove(i);
                                        i--;
                                    }
                                }
                                if (contactList.size() != 0) {
                                    for (int i = 0; i < contactList.size(); i++) {
                                        SortModel model = contactList.get(i);
                                        // Any contact sharing even one number with a server
                                        // customer is removed, using the same i-- step.
                                        boolean haveMobile = hasMatchingMobile(model, custlist);
                                        if (haveMobile) {
                                            contactList.remove(i);
                                            i--;
                                        }
                                    }
                                    List<SortModel> mSortList = new ArrayList<>();
                                    for (int i = 0; i < contactList.size(); i++) {
                                        SortModel model = contactList.get(i);
                                        // The first character of the converted name is
                                        // upper-cased. A letter A-Z becomes the sort letter;
                                        // anything else, such as a leading '7', becomes "#".
                                        String pinyin = pinyinHelper.convert(model.getName());
                                        String sortString = pinyin.substring(0, 1).toUpperCase();
                                        // 正则表达式，判断首字母是否是英文字母
                                        if (sortString.matches("[A-Z]")) {
                                            model.setSortLetters(sortString.toUpperCase());
                                        } else {
                                            model.setSortLetters("#");
                                        }
                                        mSortList.add(model);
                                    }

                                    contactCount = mSortList.size();
                                    Collections.sort(mSortList, pinyinComparator);// 根据a-z进行排序源数据
                                    // Appended into the shared field, so the scroll and checkbox
                                    // listeners see the same rows as the adapter.
                                    sortedList.addAll(mSortList);
                                }

                                // Runs even when no contacts remain, so the "all added" dialog
                                // appears; it does not run if contactList is null.
                                setData(sortedList);
                            } else {
                                // A non-zero status shows the server's message. The list and empty
                                // views have already been made visible above.
                                ToastUtil.toast.show(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        ToastUtil.toast.show("请检查网络");
                        loadingView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }

    /**
     * Returns true on the first number that is equal as a string to a number of any server
     * customer. Server entries with a null mobile list are skipped, and comparison is exact, so
     * "138 0000 0000" and "13800000000" do not match.
     */
    private boolean hasMatchingMobile(SortModel model, List<ContactResult> custInfoList) {
        boolean found = false;
        for (int i = 0; i < custInfoList.size(); i++) {
            if (custInfoList.get(i).getMobilelist() != null) {
                List<MobilelistInfo> mlist = custInfoList.get(i).getMobilelist();
                for (int j = 0; j < mlist.size(); j++) {
                    for (int k = 0; k < model.getMobilelist().size(); k++) {
                        if (mlist.get(j).getMobile().equals(model.getMobilelist().get(k).getMobile())) {
                            found = true;
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * 上传客户到后台
     *
     * @param param 客户数据
     */
    private void uploadCustomers(String param) {
        // A status of "0" shows a success toast, posts a LoadStateEvent on the default EventBus
        // and closes the page. Any other status shows the server's message and keeps the
        // selection.
        HttpRequest.send("CST-01-3", context, param, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // An empty result returns before the loading view is hidden.
                    if (StringUtils.isEmpty(result)) return;
                    JSONObject jsonObject = new JSONObject(result);
                    loadingView.setVisibility(View.GONE);
                    if ("0".equals(jsonObject.getString("status"))) {
                        ToastUtil.toast.show("导入成功");
                        EventBus.getDefault().post(new LoadStateEvent(false,100));
                        finish();
                    } else {
                        ToastUtil.toast.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                ToastUtil.toast.show("请检查网络");
                // On failure the page stays open, so the user can tap import again.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

}
