/*
 * Lists the phone's contacts that are not yet customers on the server, so the user can pick some
 * and import them. onCreate binds views in initView, starts the CST_01_2 request for the user's
 * existing customers, then wires listeners in initUi; initView must run first because the other
 * two use the view fields it fills. When the response arrives, getData reads the device contacts,
 * and any contact without a usable mobile number or sharing a number with a server customer is
 * dropped. The rest get a section letter, are sorted, are appended to listData and are bound to a
 * SortAdapter in setData. Tapping the bottom leading layout runs commit, which posts the selected
 * names and numbers to CST_01_3 and, on success, sends a broadcast and closes the screen.
 */
package com.dalronia.carrytreasure.activity;

import android.content.ContentResolver;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.ContactInfo;
import com.dalronia.carrytreasure.bean.ContactResult;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.fragment.CustFragment;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.sortlistview.CharacterParser;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.PinyinComparator;
import com.dalronia.carrytreasure.sortlistview.SortAdapter;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts this screen with no extras, because the user id is read from preferences when the
     * request is built.
     */
    public static void actionStart(Context context) {
        Intent i = new Intent(context, ContactsActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contacts);
        mContext = this;
        initView();

        // The request is started before initUi attaches listeners; the scroll and side-bar
        // listeners check adapter for null because it only exists once a successful response has
        // been handled.
        getCST_01_2();
        initUi();
    }

    Context mContext;
    ListView mListView;
    LinearLayout mBackLayout;
    String userid;
    boolean allselect;

    SideBar sideBar;
    TextView title;
    TextView mUserDialog;

    LinearLayout titleLayout;
    /**
     * Starts at -1 so the first onScroll call, with first visible item 0, differs from it and sets
     * the pinned header text.
     */
    int lastFirstVisibleItem = -1;
    PinyinComparator pinyinComparator;
    SortAdapter adapter;
    CharacterParser characterParser;
    /**
     * Number of importable contacts found in the successful response; the select-all checkbox does
     * nothing while it is 0.
     */
    int newListSize = 0;

    TextView mLeadCount;
    CheckBox mCheckBox;
    LinearLayout mLeadLayout, listview_layout;
    RelativeLayout layout_bottom;
    LoadingView loading_view;

    /**
     * Hides the list and bottom bar and shows the loading view until the server answers.
     */
    private void getCST_01_2() {
        listview_layout.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.GONE);
        loading_view.setVisibility(View.VISIBLE);
        // Falls back to an empty string when no user id is stored under "GetDevice", and the
        // request is still sent with that value.
        userid = mContext.getSharedPreferences("GetDevice",
                mContext.getApplicationContext().MODE_PRIVATE).getString("userid",
                "");
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Constant.CST_01_2;
        XutilsRequest.request(url, mContext, object.toString(), new IRequestable() {
            @Override
            public void requestGetData(String str) {
                try {
                    // An empty response leaves the loading view showing and the list hidden, since
                    // none of the visibility changes below run.
                    if (!StringUtils.isEmpty(str)) {
                        layout_bottom.setVisibility(View.VISIBLE);
                        loading_view.setVisibility(View.GONE);
                        listview_layout.setVisibility(View.VISIBLE);
                        JSONObject obj = new JSONObject(str);
                        String status = obj.getString("status");
                        // Status "0" means success; any other status shows the server's msg text.
                        // A response without a status key throws JSONException, which is caught
                        // and only printed.
                        if ("0".equals(status)) {
                            ContactInfo contactInfo = JSON.parseObject(str.toString(), ContactInfo.class);
                            List<ContactResult> custlist = contactInfo.getCustlist();

                            List<SortModel> list = getData();
                            // Removing while iterating needs i to step back by one, so the element
                            // that shifted into slot i is not skipped. Contacts left with an empty
                            // number list have nothing to match or import.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getMobilelist().size() == 0) {
                                    list.remove(i);
                                    i = i - 1;
                                }
                            }
                            // 比较网络数据与本地数据
                            if (list.size() != 0) {

                                // Same back-step removal: each remaining contact is dropped when
                                // checkForDuplication finds one of its numbers among any server
                                // customer's numbers.
                                for (int i = 0; i < list.size(); i++) {
                                    SortModel model = list.get(i);
                                    if (checkForDuplication(model, custlist)) {
                                        list.remove(i);
                                        i = i - 1;
                                    }
                                }
                                List<SortModel> newlist = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    SortModel model = list.get(i);
                                    String pinyin = characterParser.getSelling(model.getName());

                                    // The section letter is the first character of the string
                                    // returned by getSelling, uppercased. For example "zhang"
                                    // gives "Z", while a result starting with a digit or symbol
                                    // fails the [A-Z] test and gets "#".
                                    String sortString = pinyin.substring(0, 1).toUpperCase();
                                    if (sortString.matches("[A-Z]")) {
                                        model.setSortLetters(sortString.toUpperCase());
                                    } else {
                                        model.setSortLetters("#");
                                    }
                                    newlist.add(model);
                                }
                                newListSize = newlist.size();
                                // 根据a-z进行排序源数据
                                Collections.sort(newlist, pinyinComparator);
                                // listData is appended to, not replaced, and it is the list that
                                // the adapter, the select-all count and the header text all read.
                                listData.addAll(newlist);
                            }

                            // setData runs even when no contacts survived, so the empty case
                            // reaches the reminder dialog.
                            setData(listData);
                        } else {
                            Toast.makeText(mContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String str) {
                Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
                // On network failure the list area is shown empty and the bottom bar stays hidden,
                // so there is nothing to import.
                loading_view.setVisibility(View.GONE);
                layout_bottom.setVisibility(View.GONE);
                listview_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The adapter receives listData itself, so its positions match the listData indexes used by
     * the scroll listener.
     */
    private void setData(List<SortModel> list) {
        adapter = new SortAdapter(mContext, list);
        // An empty list means every local contact is already a customer or none had a valid mobile
        // number; the dialog's only button closes this screen.
        if(listData.size()==0){
            showRemindDialog();
        }
        // These flags make each row show its phone numbers, its section letter and a selection
        // checkbox.
        adapter.setShowPhone(SortAdapter.PHONE_SHOW);
        adapter.setCharTextHide(SortAdapter.CHAR_TEXT_SHOW);
        adapter.setFromType(SortAdapter.CHECKBOX_SHOW);
        mListView.setAdapter(adapter);

        adapter.setOnChangeItemClickListener(new SortAdapter.OnChangeItemClickListener() {
            @Override
            public void onNorSelectListener(final boolean itemIsAllSelect, final List<SortModel> allSelect) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLeadCount.setText(allSelect.size() + "");
                        // Here true sets the nor background and false sets sel, the reverse of the
                        // mapping used in onSelectAllListener below.
                        if (itemIsAllSelect) {
                            mCheckBox.setBackgroundResource(R.drawable.customer_edit_nor);
                        } else {
                            mCheckBox.setBackgroundResource(R.drawable.customer_edit_sel);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSelectAllListener(final List<SortModel> allSelectList) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLeadCount.setText(allSelectList.size() + "");
                        // The checkbox shows the selected background only when the selected count
                        // equals the whole list, e.g. 5 of 5; with 4 of 5 it shows the unselected
                        // one.
                        if (allSelectList.size() == listData.size()) {
                            mCheckBox.setBackgroundResource(R.drawable.customer_edit_sel);
                        } else {
                            mCheckBox.setBackgroundResource(R.drawable.customer_edit_nor);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }


    // 如果全部已添加，提醒框
    private void showRemindDialog() {
        // The dialog content is inflated from its own layout, and the positive button is wired
        // directly on that view rather than through the builder.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_addcustom_empty, null);
        builder.setContentView(contentView);
        TextView message = (TextView) contentView.findViewById(R.id.message);
        message.setText("客户已全部添加");
        contentView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }

    // 检测手机通信录与网络获取的数据重复部分
    private boolean checkForDuplication(SortModel model, List<ContactResult> mobileInternetNumber) {

        for (int k = 0; k < mobileInternetNumber.size(); k++) {
            if(mobileInternetNumber.get(k).getMobilelist() != null) {
                //得到报备客户所有号码
                List<MobilelistInfo> mobileInternet = mobileInternetNumber.get(k).getMobilelist();
                for (int h = 0; h < mobileInternet.size(); h++) {
                    for (int i = 0; i < model.getMobilelist().size(); i++) {
                        //报备用户的号码
                        String phone1 = mobileInternet.get(h).getMobile();
                        String phone2 = model.getMobilelist().get(i).getMobile();
                        if (phone1.equals(phone2)) {
                            return true;
                        }
                    }

                }
            }

        }
        return false;
    }

    /**
     * Rows shown in the list, in pinyin order; filled only by the CST_01_2 response handler.
     */
    List<SortModel> listData = new ArrayList<>();


    /**
     * Only looks up views and creates the pinyin helpers; the loading view stays hidden until
     * getCST_01_2 shows it.
     */
    private void initView() {
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        mBackLayout = (LinearLayout) findViewById(R.id.fastlogin_back);

        mListView = (ListView) findViewById(R.id.sortlist);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        title = (TextView) findViewById(R.id.title);
        mLeadCount = (TextView) findViewById(R.id.leading_count);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        listview_layout = (LinearLayout) findViewById(R.id.listview_layout);
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mCheckBox = (CheckBox) findViewById(R.id.check_buttom);
        mLeadLayout = (LinearLayout) findViewById(R.id.leading_layout);
        mLeadLayout.setOnClickListener(this);

        mUserDialog = (TextView) findViewById(R.id.contact_dialog);
        // The side bar shows the touched letter in this overlay text view.
        sideBar.setTextView(mUserDialog);


        loading_view.setVisibility(View.GONE);
    }


    /**
     * @get_通信录_姓名_手机号
     */

    private List<SortModel> getData() {
        List<SortModel> list = new ArrayList<>();
        //获得通讯录信息 ，URI是ContactsContract.Contacts.CONTENT_URI
        ContentResolver resolver = getContentResolver();
        // Queries every contact with all columns; a null or empty cursor shows a toast and an
        // empty list is returned.
        Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (phoneCursor == null || phoneCursor.getCount() == 0) {
            Toast.makeText(this, "您的通讯录还没有联系人", Toast.LENGTH_SHORT).show();
        } else {
            //得到手机通讯录联系人信息
            if (phoneCursor.moveToFirst()) {
                int contactIdIndex = 0;
                int nameIndex = 0;

                // Column indexes are looked up once and reused for each row.
                contactIdIndex = phoneCursor.getColumnIndex(ContactsContract.Contacts._ID);
                nameIndex = phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                do {
                    // This column is only a flag. Every matching phone row is read below, so all of
                    // a contact's numbers are taken.
                    int hasPhone = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // Contacts whose flag is zero are left out entirely, so they never reach the
                    // list; flagged ones get a second query on the phone data table, filtered by
                    // their contact id.
                    if (hasPhone > 0) {
                        SortModel phoneInfo = new SortModel();
                        String contactId = phoneCursor.getString(contactIdIndex);
                        phoneInfo.setCustid(contactId);
                        String name = phoneCursor.getString(nameIndex);
                        phoneInfo.setName(name);

                        List<MobilelistInfo> mobileList = new ArrayList<>();
                        {
                            //通过contact_id查询出对应人的手机——影子在contact.db中
                            Cursor phones = this.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, "contact_id=" + contactId, null, null);
                            while (phones != null && phones.moveToNext()) {
                                // A new holder is made for each phone row, but it is added only if
                                // its number passes the checks below.
                                MobilelistInfo mobile = new MobilelistInfo();
                                //得到对应的每一个号码
                                String MobileNumber
                                        = phones.getString(phones
                                        .getColumnIndex(
                                                ContactsContract
                                                        .CommonDataKinds
                                                        .Phone.NUMBER))
                                        .replaceAll(" ", "");
                                // Spaces are removed first, then a leading "+86" is cut: "+86 138
                                // 0013 8000" becomes "+8613800138000" and then "13800138000",
                                // which passes isPhone.
                                if (MobileNumber.startsWith("+86")) {
                                    MobileNumber = MobileNumber.substring(3, MobileNumber.length());
                                }
                                // Numbers that fail isPhone, such as landlines, are not kept, but
                                // the contact is still added with whatever numbers passed.
                                if (isPhone(MobileNumber)) {
                                    mobile.setMobile(MobileNumber);
                                    mobileList.add(mobile);
                                }
                                // The list is set inside the loop, so it is attached only when the
                                // contact has at least one phone row.
                                phoneInfo.setMobilelist(mobileList);
                            }
                            phones.close();
                        }
                        // Every flagged contact is added here; the caller removes those whose
                        // number list is empty.
                        list.add(phoneInfo);
                    }
                } while (phoneCursor.moveToNext());
            }
            phoneCursor.close();
            return list;

        }
        return list;
    }

    /**
     * 判断是否是手机号
     *
     * @param phone
     */
    public static boolean isPhone(String phone) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
        // matches() requires the whole string to fit, so a twelve-digit "138001380001" is
        // rejected.
        Matcher m = p.matcher(phone);
        return m.matches();
    }


    private void initUi() {
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no importable contacts the click is ignored, so no adapter method is
                // called.
                if(newListSize==0){

                }else{
                    // Reads the current state before flipping it. If everything was selected, all
                    // rows are cleared and the count shows 0; otherwise all rows are selected and
                    // the count becomes the size of listData.
                    allselect = adapter.isAllSelect();
                    adapter.setAllSelete(!allselect);
                    if (allselect) {
                        mLeadCount.setText("0");
                        mCheckBox.setBackgroundResource(R.drawable.customer_edit_nor);
                    } else {
                        mLeadCount.setText(listData.size() + "");
                        mCheckBox.setBackgroundResource(R.drawable.customer_edit_sel);
                    }
                }

            }
        });


        mBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (adapter != null && s != null) {
                    // Jumps to the first row whose section is the touched letter; -1 means no row
                    // has that letter, and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }

            }
        });

        //ListView的滚动监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (adapter != null) {
                    //当前滚动到的位置
                    int section = adapter.getSectionForPosition(firstVisibleItem);
                    //下一个字母首次出现的位置
                    int nextSecPosition = adapter.getPositionForSection(section);
                    // The header is reset to its resting margin and relabelled only when the top
                    // row changes, using that row's letter from listData.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        //没有滚过头
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        if (listData != null && listData.size() != 0) {
                            title.setText(listData.get(firstVisibleItem).getSortLetters());
                        }

                    }
                    // The header is pushed up by how far the top row's bottom sits above the
                    // header's height. A 60px header with the top row ending at 40px gets a
                    // topMargin of -20, and the margin returns to 0 once the bottom reaches 60.
                    if (nextSecPosition == firstVisibleItem + 1){
                        View childView = view.getChildAt(0);
                        if (childView != null){

                            int titleHeight = titleLayout.getHeight();
                            int bottom = childView.getBottom();

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                            if (bottom < titleHeight){
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                titleLayout.setLayoutParams(params);
                            }else {
                                if(params.topMargin != 0){
                                    params.topMargin = 0;
                                    titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    // Remembered so the next call can tell whether the top row changed.
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }


    private void commit() {
        loading_view.setVisibility(View.VISIBLE);
        // Shows loading first; with nothing selected it is hidden again and a toast asks the user
        // to choose.
        List<SortModel> select = adapter.getAllSelect();
        if (select.size() == 0 || select == null) {
            loading_view.setVisibility(View.GONE);
            Toast.makeText(mContext, "请选择要添加的客户", Toast.LENGTH_SHORT).show();
        } else {
            // Builds a body like {"userid":..., "custlist":[{"custname":...,
            // "mobilelist":[{"mobile":...}]}]}, with one custlist entry per selected contact; a
            // null number list becomes an empty array.
            JSONObject obj = new JSONObject();
            try {
                JSONArray arr=new JSONArray();
                for(int i=0;i<select.size();i++){
                    JSONObject object=new JSONObject();
                    object.put("custname", select.get(i).getName());
                    JSONArray array = new JSONArray();
                    if(select.get(i).getMobilelist()!=null) {
                        List<MobilelistInfo> mobilelist = select.get(i).getMobilelist();
                        for (int j = 0; j < mobilelist.size(); j++) {
                            JSONObject object2 = new JSONObject();
                            object2.put("mobile", mobilelist.get(j).getMobile());
                            array.put(object2);
                        }
                    }
                    object.put("mobilelist", array);
                    arr.put(object);
                }

                obj.put("userid", userid);
                obj.put("custlist", arr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The body is sent even if building the JSON threw, in which case it holds only what
            // was added before the exception.
            RequestLeadParmas(obj.toString());
        }
    }

    private void RequestLeadParmas(String string) {
            XutilsRequest.request(Constant.CST_01_3, mContext, string, new IRequestable() {
                @Override
                public void requestGetData(String str) {
                    try {
                        if (!StringUtils.isEmpty(str)) {
                            JSONObject obj = new JSONObject(str);
                            loading_view.setVisibility(View.GONE);
                            String status = obj.getString("status");
                            // On success the flag is set through SettingsHelper, a CHANGE_FRAGMENT
                            // broadcast with type CustFragment.CHANGE_YES is sent, and this screen
                            // closes.
                            if ("0".equals(status)) {
                                Toast.makeText(mContext, "导入成功", Toast.LENGTH_SHORT).show();
                                SettingsHelper.setIsResquest(mContext,true);
                                Intent intent = new Intent();
                                intent.setAction(Constant.CHANGE_FRAGMENT);
                                intent.putExtra("type", CustFragment.CHANGE_YES);
                                mContext.sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(mContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void requestFaile(String str) {
                    // Only a toast is shown on failure; the selection stays, so the user can tap
                    // import again.
                    Toast.makeText(mContext, "导入失败，请检查网络！", Toast.LENGTH_SHORT).show();

                }
            });
    }

    @Override
    public void onClick(View view) {
        // Only the import layout is routed here; the other click listeners are set up separately
        // in initUi.
        switch (view.getId()) {
            case R.id.leading_layout:
                commit();
                break;

            default:
                break;
        }
    }

}
