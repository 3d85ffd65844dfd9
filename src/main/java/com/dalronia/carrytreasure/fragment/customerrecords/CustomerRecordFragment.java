/*
 * Shows one customer's basic record (name, sex, birthday, mobiles, income, remark, tags and
 * pictures) and lets the user edit, delete, dial or open a related screen. The record arrives as
 * JSON, either in the arguments under "data" or from a server request. fillCustomerData parses it
 * into Customer_data_param, fills the views and stores the tag and picture lists that the two
 * inner adapters read. EventBus carries the loaded JSON, picture-preview requests and a load-state
 * event after a delete. A local SQLite database is opened when the views are set up and closed in
 * onDestroy.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.customer.CustomerDataNewEditActivity;
import com.dalronia.carrytreasure.activity.customer.TabCusActivity;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.ToastUtil;
import unnamed.ImageLoader;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.LoadStateEvent;
import unnamed.CustomerDataEvent;
import unnamed.PicPreviewEvent;
import unnamed.StringUtils;

public class CustomerRecordFragment extends LazyFragment implements View.OnClickListener {
    //客户基本信息页
    public boolean needsReload = false;//不需要进入后台重新加载
    public RelativeLayout noDataLayout;
    public RelativeLayout dataLayout;
    /**
     * Both ids are empty strings when the fragment has no arguments, and are sent as they are in
     * every request.
     */
    public String userId;
    public String custId;
    public TextView nameText;
    public TextView sexText;
    public TextView birthdayText;
    public RelativeLayout mobileButton;
    public TextView mobileText;
    public TextView presentInseButton;
    public LinearLayout moreMobileLayout;
    public TextView incomeText;
    public TextView tagLineText;
    public MyGridView tagGrid;
    public TextView remarkText;
    public TextView bottomCutText;
    public MyGridView picGrid;
    public LinearLayout editButton;
    public LinearLayout deleteButton;
    public TextView remarkCutline;

    /**
     * Four tag backgrounds; TagAdapter picks one with nextInt(4), so that bound must match the
     * length of this array.
     */
    public int[] colors = {R.drawable.mainprod01, R.drawable.mainprod02, R.drawable.mainprod03, R.drawable.mainprod04};
    /**
     * Raw JSON of the record, from the "data" argument or the last successful response;
     * editCustomer does nothing while it is empty.
     */
    public String dataJson;
    /**
     * Writable handle opened in initView3; used only to remove the local "custom" row after a
     * successful server delete.
     */
    public SQLiteDatabase database;
    /**
     * Set by fillCustomerData; editCustomer reads custname from it.
     */
    public Customer_data_param customerData;
    public List<Customer_data_param.Taglist> tagList;
    /**
     * picList comes from picurllist and smallPicList from spicurllist; the grid shows smallPicList
     * and the preview event carries both.
     */
    public List<Follow_Record_Params.Piclist> picList;
    public List<Follow_Record_Params.Piclist> smallPicList;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_customer_record;
    }

    /**
     * Reads the ids, opens the database and chooses the data source, then finds every view before
     * setupListeners fills and wires them.
     */
    @Override
    public void initView3(View view) {
        super.initView3(view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userid");
            custId = bundle.getString("custid");
        } else {
            userId = "";
            custId = "";
        }
        MySQLiteUtils.MyDataHelper dbHelper = new MySQLiteUtils.MyDataHelper(getActivity());
        database = dbHelper.getWritableDatabase();
        //数据
        if (null != bundle && !TextUtils.isEmpty(bundle.getString("data"))) {
            dataJson = bundle.getString("data");
        } else {//缓存没数据的话，就去获取服务器数据
            loadCustomerData();
        }
        dataLayout = (RelativeLayout) view.findViewById(R.id.data_layout);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        sexText = (TextView) view.findViewById(R.id.tv_sex);
        birthdayText = (TextView) view.findViewById(R.id.tv_birthday);
        mobileButton = (RelativeLayout) view.findViewById(R.id.btn_mobile);
        mobileText = (TextView) view.findViewById(R.id.tv_mobile);
        moreMobileLayout = (LinearLayout) view.findViewById(R.id.more_mobile);
        incomeText = (TextView) view.findViewById(R.id.tv_income);
        tagLineText = (TextView) view.findViewById(R.id.customerTagLine);
        tagGrid = (MyGridView) view.findViewById(R.id.customerTag);
        remarkText = (TextView) view.findViewById(R.id.tv_remark);
        bottomCutText = (TextView) view.findViewById(R.id.bottom_cut);
        picGrid = (MyGridView) view.findViewById(R.id.customerPic);
        editButton = (LinearLayout) view.findViewById(R.id.btn_edit_customer);
        deleteButton = (LinearLayout) view.findViewById(R.id.btn_delete_customer);
        remarkCutline = (TextView) view.findViewById(R.id.remark_cutline);
        presentInseButton = (TextView) view.findViewById(R.id.presentinse);
        // Must run after the views above are found, because it fills them from dataJson when data
        // was passed in.
        setupListeners();
    }


    /**
     * 隐藏缺省页面和数据页面
     */
    public void hideLayouts() {
        noDataLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏缺省页面和显示数据页面
     */
    public void showDataLayout() {
        noDataLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the views when dataJson already has content and attaches all click handlers;
     * loadCustomerData calls it again after each successful response.
     */
    private void setupListeners() {
        if (!TextUtils.isEmpty(dataJson)) {
            fillCustomerData(dataJson);
        }
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        mobileButton.setOnClickListener(this);
        presentInseButton.setOnClickListener(this);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until thumbnails exist. The tapped position is sent unchanged;
                // it matches the thumbnail index because PictureAdapter lists smallPicList in
                // order.
                if (smallPicList != null && smallPicList.size() != 0) {
                    // The event gets new Piclist objects holding only picurl, not the parsed
                    // objects themselves.
                    List<Follow_Record_Params.Piclist> toSmallList = new ArrayList<>();
                    List<Follow_Record_Params.Piclist> toBigList = new ArrayList<>();
                    for (int i = 0; i < smallPicList.size(); i++) {
                        Follow_Record_Params.Piclist Piclist = new Follow_Record_Params.Piclist();
                        Piclist.picurl = smallPicList.get(i).picurl;
                        toSmallList.add(Piclist);
                    }
                    for (int j = 0; j < picList.size(); j++) {
                        Follow_Record_Params.Piclist Piclist = new Follow_Record_Params.Piclist();
                        Piclist.picurl = picList.get(j).picurl;
                        toBigList.add(Piclist);
                    }
                    // Posted on the default EventBus; this fragment does not show the preview
                    // itself.
                    PicPreviewEvent picPreviewEvent = new PicPreviewEvent();
                    picPreviewEvent.setPreview(true);
                    picPreviewEvent.setSmallList(toSmallList);
                    picPreviewEvent.setPosition(position);
                    picPreviewEvent.setBigList(toBigList);
                    EventBus.getDefault().post(picPreviewEvent);
                }
            }
        });
    }


    @Override
    public void initData() {
        // Requests the server copy whether or not the arguments carried data.
        super.initData();
        loadCustomerData();
    }


    /**
     * 加载客户数据
     */
    private void loadCustomerData() {
        // The body is {"userid":…, "custid":…}, sent as a string with the method name "CST-02-1".
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            String method = "CST-02-1";
            HttpRequest.request(method, getActivity(), jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String responseinfo) {
                    // The raw response is posted before the views are filled, then kept in
                    // dataJson so that editing and later refills use it.
                    CustomerDataEvent customerDataEvent = new CustomerDataEvent();
                    customerDataEvent.setData(responseinfo);
                    EventBus.getDefault().post(customerDataEvent);
                    dataJson = responseinfo;
                    fillCustomerData(responseinfo);
                    // setupListeners refills from dataJson and attaches the listeners again.
                    setupListeners();
                }

                @Override
                public void onFailure(String responseinfo) {
                    // On failure only the no-data layout is made visible; dataLayout keeps
                    // whatever visibility it had.
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.presentinse:
                Intent presentinse = new Intent();
                presentinse.setClass(getActivity(), TabCusActivity.class);
                presentinse.putExtra("custid", custId);
                // The vip flag is read from UserUtil at click time and passed along with custid.
                presentinse.putExtra("isvip", UserUtil.getVip(getActivity()));
                startActivity(presentinse);
                break;
            case R.id.btn_edit_customer:
                editCustomer();
                break;
            case R.id.btn_mobile:
                callMobile();
                break;
            case R.id.btn_delete_customer:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until a record is loaded. The edit screen gets the same JSON it was filled
     * from, and needsReload makes onResume fetch the record again on return.
     */
    private void editCustomer() {
        if (!TextUtils.isEmpty(dataJson)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CustomerDataNewEditActivity.class);
            intent.putExtra("userid", userId);
            intent.putExtra("custid", custId);
            intent.putExtra("data", dataJson);
            intent.putExtra("custname", customerData.custname);
            startActivity(intent);
            needsReload = true;
        }
    }

    /**
     * Dials only the first number shown in mobileText; further numbers get their own handlers in
     * fillCustomerData. ACTION_DIAL opens the dialer with the number filled in and does not place
     * the call.
     */
    private void callMobile() {
        if (!TextUtils.isEmpty(mobileText.getText().toString().trim())) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + mobileText.getText().toString().trim()));
            startActivity(intent);
        }
    }

    /**
     * 显示删除客户的对话框
     */
    public void showDeleteDialog() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage("确定删除该用户？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the delete request is sent.
                        dialog.cancel();
                        deleteCustomer();
                    }
                });
        builder.create().show();
    }

    /**
     * 删除客户数据
     */
    public void deleteCustomer() {
        // Builds {"userid":…, "custlist":[{"custid":…}]}, a list holding this one customer.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("custid", custId);
            jsonArray.put(jsonObject2);
            jsonObject.put("custlist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "CST-01-4";
        HttpRequest.request(method, getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String responseinfo) {
                try {
                    if (!StringUtils.isEmpty(responseinfo)) {
                        JSONObject jsonObject = new JSONObject(responseinfo);
                        // Status "0" counts as success: the local row matching both ids is
                        // deleted, a toast is shown and LoadStateEvent(true) is posted. Any other
                        // status shows the server's msg when present, else a default failure text.
                        // An empty response does nothing.
                        if ("0".equals(jsonObject.getString("status"))) {
                            database.delete("custom", "userid=? and custid=?", new String[]{userId, custId});
                            ToastUtil.Toast2.show("删除成功");
                            LoadStateEvent loadStateEvent = new LoadStateEvent(true);
                            EventBus.getDefault().post(loadStateEvent);
                        } else {
                            String message = "删除失败";
                            if (jsonObject.has("msg")) {
                                message = jsonObject.getString("msg");
                            }
                            ToastUtil.Toast2.show(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String responseinfo) {

            }
        });
    }

    /**
     * 解析数据并显示
     */
    public void fillCustomerData(String result) {
        // Parsed with fastjson. The views are set section by section, and the tag and picture
        // lists are stored for the adapters that are attached at the end.
        customerData = JSON.parseObject(result, Customer_data_param.class);
        nameText.setText(customerData.custname);
        sexText.setText(customerData.sex);
        birthdayText.setText(customerData.birthday);
        // The first mobile goes in mobileText and each further one gets an inflated row in
        // moreMobileLayout; removeAllViews first keeps rows from piling up on a refill. Example:
        // three numbers give mobileText = number 0 and two rows for numbers 1 and 2.
        if (customerData.mobilelist != null && customerData.mobilelist.size() > 0) {
            moreMobileLayout.removeAllViews();
            mobileText.setText(customerData.mobilelist.get(0).mobile);
            if (customerData.mobilelist.size() > 1) {
                for (int i = 1; i < customerData.mobilelist.size(); i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_customer_more_mobile, null);
                    TextView more_mobile = (TextView) view.findViewById(R.id.tv_mobile);
                    more_mobile.setText(customerData.mobilelist.get(i).mobile);
                    // A final copy of i for the click handler, which reads the number from
                    // customerData only when tapped.
                    final int index = i;

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(customerData.mobilelist.get(index).mobile)) {
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + customerData.mobilelist.get(index).mobile));
                                startActivity(intent);
                            }
                        }
                    });
                    moreMobileLayout.addView(view);
                }
            }
        } else {
            mobileText.setText("");
            moreMobileLayout.removeAllViews();
        }
        incomeText.setText(customerData.salary);
        if (TextUtils.isEmpty(customerData.memo)) {
            remarkText.setVisibility(View.GONE);
        } else {
            // Brings the remark back when a later fill has a memo after an earlier fill hid it.
            if (View.GONE == remarkText.getVisibility()) {
                remarkText.setVisibility(View.VISIBLE);
            }
            remarkText.setText(customerData.memo);
        }
        tagList = customerData.taglist;
        if (tagList != null && tagList.size() > 0) {
            tagLineText.setVisibility(View.VISIBLE);
            tagGrid.setVisibility(View.VISIBLE);
        } else {
            tagLineText.setVisibility(View.GONE);
            tagGrid.setVisibility(View.GONE);
        }
        picList = customerData.picurllist;
        smallPicList = customerData.spicurllist;
        // The grid shows when thumbnails exist. With no thumbnails but a memo, the bottom divider
        // is shown; with neither, both dividers are hidden just below.
        if (smallPicList != null && smallPicList.size() > 0) {
            picGrid.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(customerData.memo)) {
                bottomCutText.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils.isEmpty(customerData.memo)) {
            if (smallPicList == null || smallPicList.size() == 0) {
                //没有备注并且没有图片时隐藏分割线
                remarkCutline.setVisibility(View.GONE);
                bottomCutText.setVisibility(View.GONE);
            }
        }
        // New adapters are set on every fill, so the grids read the lists just stored.
        tagGrid.setAdapter(new TagAdapter());
        picGrid.setAdapter(new PictureAdapter());
    }

    /**
     * 标签数据适配器
     */
    public class TagAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero when taglist was absent from the JSON, so the grid stays empty instead of
            // failing.
            return tagList == null ? 0 : tagList.size();
        }

        @Override
        public Object getItem(int position) {
            return tagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.channel_item_other, parent, false);
                holder.tagText = (TextView) convertView.findViewById(R.id.text_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A new index from 0 to 3 is drawn each time a view is bound, so a tag's colour can
            // change when the grid redraws.
            Random r = new Random();
            int color = r.nextInt(4);
            holder.tagText.setBackgroundResource(colors[color]);
            holder.tagText.setText(tagList.get(position).tag);
            return convertView;
        }

        public class ViewHolder {
            public TextView tagText;
        }
    }

    /**
     * 图片集数据适配器
     */
    public class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts thumbnails only; picList's size plays no part in the grid.
            return smallPicList == null ? 0 : smallPicList.size();
        }

        @Override
        public Object getItem(int position) {
            return smallPicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder;
            if (convertView == null) {
                holder = new PictureViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.customer_pic_other, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.picImg);
                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }
            // A random number from 0 up to 1000 is appended as a "v" query value, so the URL
            // differs on each bind, e.g. picurl + "?v=512.3…".
            String picUrl = smallPicList.get(position).picurl + "?v=" + Math.random() * 1000;
            ImageLoader.loadImage(getActivity(), picUrl, R.color.background, 100, 100, holder.imageView);
            return convertView;
        }

        public class PictureViewHolder {
            public ImageView imageView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handle is null when initView3 never ran, and close is skipped if it is already
        // closed.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request, so each return from editing triggers one reload.
        if (needsReload) {
            needsReload = false;
            loadCustomerData();
        }
    }
}
