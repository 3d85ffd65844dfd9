/*
 * Lets the user create or edit one customer's record (name, sex, birthday, income band, phone
 * numbers, tags, a memo and up to five pictures) and saves it in two server steps. initParam binds
 * the views, then fills the form through parseData, either from a JSON string passed in the intent
 * or, on the merge path, from a CST-02-1 reply. save posts the form fields to CST-02-2. If any
 * picture is a local file, getToken fetches one upload token per generated storage key and
 * uploadPicToQiNiu sends each file to Qiniu, while picHandler counts finished URLs until savePic
 * posts the full picture list to CST-02-5 and closes the screen. The saving flag, switched
 * together with clearForcus and the loading overlay, locks the form, the back key and the
 * adapters' click handlers while this chain runs. Network and upload failures clear it again.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.bean.Follow_Record_Params;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.saleshelper.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlConfig;
import unnamed.ToastUtil;
import unnamed.ImageCompressor;
import unnamed.OptionPopupWindow;
import unnamed.BirthdayPopWindow;
import unnamed.ImageLoader;
import unnamed.NetworkUtil;
import unnamed.HintPopup;
import unnamed.HttpRequest;
import unnamed.CryptoUtil;
import unnamed.ResponseCallback;
import unnamed.DialogHelper;
import unnamed.BottomDialog;
import unnamed.KeyboardUtils;
import unnamed.LoadStateEvent;
import unnamed.Constants;
import org.greenrobot.eventbus.EventBus;
import unnamed.StringUtils;

public class CustomerDataNewEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared instance from getInstance. The add-phone and edit-phone paths each set a new input
     * listener on it right after showing their dialog.
     */
    public DialogHelper dialogHelper;
    public Context context;
    /**
     * Sent as userid in every request body this screen builds, and handed to the picture chooser.
     */
    public String userId;
    /**
     * Server id of the customer. It stays empty for a new record until initUI or a creating save
     * fills it from a reply, and it is passed to savePic so the pictures attach to the same
     * record.
     */
    public String custId;
    /**
     * Trimmed name. The name watcher only updates it for non-empty text, so clearing the field
     * keeps the last non-empty value, and save refuses to run while it is empty.
     */
    public String custName;
    /**
     * Name loaded with the record. It is put back into the name field when that field loses focus
     * while empty.
     */
    public String defaultName;
    public String sex;
    /**
     * Static, so one value is shared by every instance of this screen and outlives each of them.
     * parseData sets it to the loaded birthday or to an empty string, and the birthday pickers
     * read it as dash-separated year, month and day.
     */
    public static String birthday;
    /**
     * Chosen income option. save sends incomeView's text rather than this field.
     */
    public String salary;
    /**
     * Phone rows backing MobileAdapter. Rows whose number is empty stay in the list but are left
     * out of the save request.
     */
    public List<Customer_data_param.Moblelist> mobilelist;
    /**
     * Tags backing NewTagAdapter. A tag result replaces the contents in place, so the adapter
     * keeps reading the same list object.
     */
    public List<Customer_data_param.Taglist> taglist;
    public String memo;
    /**
     * Kept in step with spicurllist for server pictures: deletePic removes the same position from
     * both.
     */
    public List<Follow_Record_Params.Piclist> picurllist;
    /**
     * Every picture shown in the grid, remote URLs and local file paths alike. Its size is the
     * count picHandler waits for before savePic runs.
     */
    public List<Follow_Record_Params.Piclist> spicurllist;
    public TextView sexView;
    public EditText birthdayEdit;
    public TextView incomeView;
    public EditText nameEdit;
    public EditText remarkEdit;
    public MyGridView customerTag;
    public MyGridView picGrid;
    public RelativeLayout nameLayout;
    public RelativeLayout sexLayout;
    public RelativeLayout birthdayLayout;
    public RelativeLayout incomeLayout;
    public LinearLayout tagAreaLayout;
    public TextView customerTagLine;
    public RelativeLayout addMobileLayout;
    public LinearLayout backLayout;
    public TextView saveButton;
    public BottomDialog picSelector;
    public HintPopup hintPopup;
    /**
     * Set only after CST-02-5 succeeds. It lets the back button close the screen without the
     * discard prompt.
     */
    public boolean saved = false;
    /**
     * Set by any text change and as soon as a picker or the tag screen is opened, even if nothing
     * is chosen. While it is false, the back button closes the screen without asking.
     */
    public boolean modified = false;
    /**
     * Taken from the create extra. When true, initUI is skipped, custId comes from the save reply,
     * and the add toast is shown instead of the modify toast.
     */
    public boolean creating = false;
    public ImageLoader imageLoader;
    public MobileAdapter mobileAdapter;
    public MyListView moreMobileList;
    public NewTagAdapter newTagAdapter;
    public NewPicAdapter newPicAdapter;
    public Dialog mobileDialog;
    public ImageView nameWiper;
    /**
     * JSON of the current customer data, handed to the tag screen. It is rebuilt after each tag
     * result so the next visit starts from the latest tags.
     */
    public String intentData;
    /**
     * Holds the megerTo extra. Only that exact value makes initParam load the record from the
     * server instead of parsing the data extra.
     */
    public String mergeTo = "";
    public RelativeLayout uploadLoading;
    /**
     * Remote picture URLs that savePic sends. save seeds it with the already-remote entries and
     * each finished upload appends one, so its size tracks upload progress.
     */
    public ArrayList<String> picUrlList;
    /**
     * Sized to spicurllist when save starts uploads, and filled at each upload's index.
     */
    public String[] uploadedPicUrls;
    /**
     * Holds one true entry per already-remote picture when a save starts. It is cleared when an
     * upload fails or the network is gone.
     */
    public ArrayList<Boolean> uploadFlags;
    /**
     * Set by an upload failure or a lost network. The upload loop in getToken checks it before
     * each file, resets it and stops.
     */
    public boolean uploadCancelled = false;
    /**
     * Filled on the main looper from the uptoken reply. The uploads in this class use the per-key
     * tokens in keyTokenMap instead.
     */
    public String uploadToken = "";
    /**
     * True from the moment save passes its name check until the chain succeeds or fails. While
     * true, back presses, a second save and adding phones are refused, and newly bound picture
     * cells get no click listeners.
     */
    public boolean saving = false;

    /**
     * 上传图片handler
     */
    public Handler picHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Each finished upload sends the new size of picUrlList as what, and savePic runs once
            // that value equals spicurllist.size(). Example: with three pictures, one already
            // remote, picUrlList starts at 1; the two uploads send 2, then 3, and only the message
            // with 3 starts savePic. Returning false lets the Handler go on to its own
            // handleMessage.
            if (msg.what == spicurllist.size()) {
                savePic(custId);
            }
            return false;
        }
    });

    //region 七牛需要使用的属性
    public List<String> uploadKeys = new ArrayList<>();
    /**
     * Filled from the key-token reply for every key in uploadKeys. uploadPicToQiNiu looks up its
     * token by key, so a key missing here would have no token.
     */
    public HashMap<String, String> keyTokenMap = new HashMap<>();

    //endregion

    public int[] tagBackgrounds = {R.drawable.mainprod01, R.drawable.mainprod02, R.drawable.mainprod03, R.drawable.mainprod04};

    /**
     * @方法说明：初始化参数
     * @方法名称：initParam
     */
    public void initParam() {
        // Order matters: the views and picUrlList must exist before parseData runs, because it
        // writes into both.
        dialogHelper = DialogHelper.getInstance();
        customerData = new Customer_data_param();
        context = this;

        Intent intent = getIntent();
        imageLoader = new ImageLoader(this);
        // userid, custid, create, megerTo and data are the intent extras this screen reads.
        userId = intent.getStringExtra("userid");
        custId = intent.getStringExtra("custid");
        creating = intent.getBooleanExtra("create", false);
        nameEdit = (EditText) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayEdit = (EditText) findViewById(R.id.tv_birthday);
        // Made unfocusable so that a tap reaches onClick and opens the date picker rather than a
        // keyboard.
        birthdayEdit.setFocusable(false);

        moreMobileList = (MyListView) findViewById(R.id.more_mobile);
        addMobileLayout = (RelativeLayout) findViewById(R.id.btn_add_mobile);
        incomeView = (TextView) findViewById(R.id.tv_income);
        tagAreaLayout = (LinearLayout) findViewById(R.id.tagArea);
        customerTagLine = (TextView) findViewById(R.id.customerTagLine);
        customerTag = (MyGridView) findViewById(R.id.customerTag);
        remarkEdit = (EditText) findViewById(R.id.tv_remark);
        picGrid = (MyGridView) findViewById(R.id.customerPic);

        nameLayout = (RelativeLayout) findViewById(R.id.btn_name);
        sexLayout = (RelativeLayout) findViewById(R.id.btn_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.btn_birthday);
        incomeLayout = (RelativeLayout) findViewById(R.id.btn_income);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        saveButton = (TextView) findViewById(R.id.customer_save);
        uploadLoading = (RelativeLayout) findViewById(R.id.upload_loading);
        nameWiper = (ImageView) findViewById(R.id.name_wiper);
        newTagAdapter = new NewTagAdapter();
        newPicAdapter = new NewPicAdapter();
        mobileAdapter = new MobileAdapter();
        // Created before parseData, which adds the already-remote picture URLs to it.
        picUrlList = new ArrayList<>();

        // Merge path: only an extra equal to megerTo loads the record by custid from CST-02-1.
        // Otherwise the data extra is parsed at once, and a null or empty extra gives an empty
        // form.
        mergeTo = intent.getStringExtra("megerTo");
        if (mergeTo != null && mergeTo.equals("megerTo")) {
            loadCustomerData();
        } else {
            intentData = intent.getStringExtra("data");
            parseData(intentData);
        }

        // Editing runs initUI, which only posts when custId is still empty. Creating skips it, and
        // the id then comes from the save reply.
        if (!creating) {
            initUI();
        }
    }

    /**
     * Passing true locks the form for a save: both text fields lose focus and are disabled, and
     * the row listeners are removed. Passing false reverses this. The save button keeps its
     * listener and relies on the saving check in onClick instead.
     */
    public void clearForcus(boolean saving) {
        if (saving) {
            nameEdit.clearFocus();
            nameEdit.setEnabled(false);
            remarkEdit.clearFocus();
            remarkEdit.setEnabled(false);
            sexLayout.setOnClickListener(null);
            birthdayLayout.setOnClickListener(null);
            incomeLayout.setOnClickListener(null);
            nameWiper.setOnClickListener(null);
            tagAreaLayout.setOnClickListener(null);
            addMobileLayout.setOnClickListener(null);
            backLayout.setOnClickListener(null);
            nameLayout.setOnClickListener(null);
        } else {
            nameEdit.requestFocus();
            nameEdit.setEnabled(true);
            remarkEdit.requestFocus();
            remarkEdit.setEnabled(true);
            sexLayout.setOnClickListener(this);
            birthdayLayout.setOnClickListener(this);
            incomeLayout.setOnClickListener(this);
            nameWiper.setOnClickListener(this);
            tagAreaLayout.setOnClickListener(this);
            addMobileLayout.setOnClickListener(this);
            backLayout.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
        }
    }

    /**
     * @方法说明：删除网络图片
     * @方法名称：deletePic
     */
    public void deletePic(final int position) {
        // Asks CST-02-3 to delete the picture at position. The local lists change only when the
        // reply status is 0, so a refused or failed request leaves the grid unchanged. position
        // must still point to the same entry in spicurllist and picurllist when the reply arrives.
        try {
            /**
             "picurllistdel":[
             {
             "picurl":"图片地址"
             }
             ]*/
            final JSONArray pjsonArray = new JSONArray();
            JSONObject pjsonObject = new JSONObject();
            pjsonObject.put("picurl", spicurllist.get(position).picurl);
            pjsonArray.put(pjsonObject);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            jsonObject.put("picurllistdel", pjsonArray);
            HttpRequest.post("CST-02-3", context, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject jsonObj = new JSONObject(str);
                        if ("0".equals(jsonObj.getString("status"))) {
                            // Remote URLs are also dropped from picUrlList, so a later savePic
                            // does not send them again.
                            if (spicurllist.get(position).picurl.contains("http") || spicurllist.get(position).picurl.contains("https")) {
                                picUrlList.remove(spicurllist.get(position).picurl);
                            }
                            // Removing the same index from both lists keeps them aligned.
                            // picurllist must be at least as long as spicurllist at this point, or
                            // this remove throws.
                            spicurllist.remove(position);
                            picurllist.remove(position);
                            newPicAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String str) {
                    ToastUtil.Companion.show("请检查网络");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @方法说明：获取网络是否可用
     * @方法名称：getAvailable
     */
    public boolean getAvailable() {
        // Returns true while the device has a network. When it does not, the pending upload state
        // is reset and uploadCancelled is set, so the loop in getToken stops before the next file.
        if (!NetworkUtil.isAvailable(this)) {
            picUrlList.clear();
            uploadFlags.clear();
            saving = false;
            uploadCancelled = true;
            // Called from the OkHttp worker thread, so the views are changed on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearForcus(saving);
                    uploadLoading.setVisibility(View.GONE);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * @方法说明：获取token
     * @方法名称：getToken
     */
    public void getToken() {
        // 3-second connect, write and read timeouts; when the key tokens cannot be fetched the
        // form is unlocked on the main thread, while a failed upToken request does nothing.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .build();
        // Two requests go out: one for per-key upload tokens, sent only when the grid holds
        // pictures, and one for a single uptoken, sent on every call.
        StringBuilder stringBuilder = new StringBuilder();
        if (spicurllist != null && spicurllist.size() > 0) {
            // Keys of an earlier save are dropped, so only this save's keys are looked up.
            uploadKeys.clear();
            // One key per picture, remote ones included. Each key is cstimg/, today's yyyyMMdd, a
            // slash, a random UUID, the current milliseconds and the file's extension. The path
            // must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
            for (Follow_Record_Params.Piclist plist : spicurllist) {
                String path = plist.picurl;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String date = sdf.format(new Date());
                String substring = path.substring(path.lastIndexOf("."));
                String key = "cstimg/" + date + "/" + UUID.randomUUID() + System.currentTimeMillis() + substring;
                uploadKeys.add(key);
                stringBuilder.append(key);
                stringBuilder.append(",");
            }
            // Drops the trailing comma, so keys a and b give "a,b". The joined list is then
            // encrypted with CryptoUtil and appended to the key-token URL.
            String keysTemp = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            //进行加密
            keysTemp = CryptoUtil.encrypt(keysTemp, Constants.CRYPTO_KEY);
            Request request = new Request.Builder().url(UrlConfig.KEY_TOKENS_URL + keysTemp)
                    .tag(context).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // No upload can start, so the form is unlocked on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saving = false;
                            clearForcus(saving);
                            uploadLoading.setVisibility(View.GONE);
                            ToastUtil.Companion.show("请检查网络");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            // Decrypted with the same key before being parsed as one object that
                            // maps each requested key to its token.
                            String s = CryptoUtil.decrypt(response.body().string(), Constants.CRYPTO_KEY);
                            //应该返回的是一个jsonobject， json数组中是每个key以及对应的token值。字典
                            JSONObject jsonObject = new JSONObject(s);
                            for (int i = 0; i < uploadKeys.size(); i++) {
                                // getString throws JSONException if the response lacks any
                                // requested key; no upload starts and the form is unlocked.
                                keyTokenMap.put(uploadKeys.get(i), jsonObject.getString(uploadKeys.get(i)));
                            }
                            // m counts only local files, so the m-th upload uses the m-th
                            // generated key. Example: for [remote, local], the local file is
                            // uploaded under uploadKeys[0], the key generated for the remote
                            // entry.
                            int m = 0;
                            for (int i = 0; i < spicurllist.size(); i++) {
                                String path = spicurllist.get(i).picurl;
                                //有一些图片可能已经是网络图片了，不需要上传
                                if (path.startsWith("https") || path.startsWith("http") || path.contains("mingya")) {
                                    continue;
                                }
                                // Resetting the flag before returning lets a later save start
                                // uploads again; save also clears it before each run.
                                if (uploadCancelled) {
                                    uploadCancelled = false;
                                    return;
                                }
                                uploadPicToQiNiu(path, m);
                                m++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, null);
                        }
                    } else {
                        // A non-2xx status takes the same unlock path as a network error.
                        onFailure(call, null);
                    }
                }
            });
        }

        // Sent even when there are no pictures. Its failure callback is empty, so a failure here
        // has no effect on the form.
        Request request = new Request.Builder()
                .url(UrlConfig.UPTOKEN_URL)
                .tag(this).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read and parsed inside the posted Runnable, on the main looper.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                uploadToken = jsonObject.getString("uptoken");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * @方法说明：获取网络数据
     * @方法名称：initUI
     */
    public void initUI() {
        // Only acts when custId is empty. It posts an empty mobilelist and taglist to CST-02-2 and
        // keeps the parsed reply as customerData, taking its custid so later saves and picture
        // calls target that record.
        if (TextUtils.isEmpty(custId)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid", userId);
                jsonObject.put("mobilelist", new JSONArray());
                jsonObject.put("taglist", new JSONArray());
                HttpRequest.post("CST-02-2", context, jsonObject.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String str) {
                        customerData = JSON.parseObject(str, Customer_data_param.class);
                        //获取网络的custId
                        custId = customerData.custid;
                    }

                    @Override
                    public void onFailure(String str) {
                        ToastUtil.Companion.show("请检查网络");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any result other than RESULT_OK is ignored. Request 101 is the tag screen; every other
     * request code is forwarded to picSelector, the picture chooser opened from the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (101 == requestCode) {
            // A non-empty list replaces the tags in place and shows the tag row; an empty or
            // missing list clears them and hides the row. Both paths rebuild intentData from
            // customerData.
            List<Customer_data_param.Taglist> list = (List<Customer_data_param.Taglist>) data.getSerializableExtra("taglist");
            if (list != null && list.size() > 0) {
                taglist.clear();
                taglist.addAll(list);
                customerData.taglist = list;
                intentData = JSON.toJSONString(customerData);
                if (customerTag.getVisibility() != View.VISIBLE) {
                    customerTag.setVisibility(View.VISIBLE);
                }
                if (customerTagLine.getVisibility() != View.VISIBLE) {
                    customerTagLine.setVisibility(View.VISIBLE);
                }

                newTagAdapter.notifyDataSetChanged();
            } else {
                taglist.clear();
                customerData.taglist.clear();
                intentData = JSON.toJSONString(customerData);
                customerTagLine.setVisibility(View.GONE);
                customerTag.setVisibility(View.GONE);
            }

        } else {
            picSelector.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Back does nothing while saving is true.
     */
    @Override
    public void onBackPressed() {
        if (saving) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * @方法说明：点击事件处理
     * @方法名称：onClick
     */
    @Override
    public void onClick(View v) {
        // One handler for all rows. The picker rows first mark the form modified, stop both text
        // fields from taking focus and hide the keyboard, then open their popup.
        switch (v.getId()) {
            case R.id.btn_name:
                KeyboardUtils.showKeyboard(nameEdit);
                break;
            case R.id.btn_sex:
                modified = true;
                nameEdit.setFocusable(false);
                remarkEdit.setFocusable(false);
                KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                final ArrayList<String> sexOptions = new ArrayList<>();
                sexOptions.add("男");
                sexOptions.add("女");
                // Stays -1 when the shown text matches neither option.
                int sexposition = -1;
                for (int i = 0; i < sexOptions.size(); i++) {
                    if (sexOptions.get(i).equals(sexView.getText().toString().trim())) {
                        sexposition = i;
                    }
                }
                OptionPopupWindow sexPop = new OptionPopupWindow("性别", sexposition, sexOptions, R.layout.pop_paymethod, context, new OptionPopupWindow.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(String option, int position) {
                        sexView.setTextColor(getResources().getColor(R.color.default_text));
                        sexView.setText(option);
                        // The choice is shown and also kept in sex, but save reads the TextView.
                        sex = option;
                    }
                });
                if (sexPop.isShowing()) {
                    sexPop.dismiss();
                } else {
                    sexPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btn_birthday:
                modified = true;
                nameEdit.setFocusable(false);
                remarkEdit.setFocusable(false);
                KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                // Shown when no birthday is stored. A stored 1990-5-3 splits into three parts and
                // becomes 1990年5月3日; any part beyond the third is appended with no suffix.
                String birthdayText = "1985年1月1日";
                if (!TextUtils.isEmpty(birthday)) {
                    String[] split = birthday.split("-");
                    birthdayText = "";
                    for (int i = 0; i < split.length; i++) {
                        birthdayText = birthdayText.concat(split[i]);
                        if (i == 0) {
                            birthdayText = birthdayText.concat("年");
                        } else if (i == 1) {
                            birthdayText = birthdayText.concat("月");
                        } else if (i == 2) {
                            birthdayText = birthdayText.concat("日");
                        }
                    }
                }
                BirthdayPopWindow birthdayPopWindow = new BirthdayPopWindow(
                        (Activity) context, birthdayText);
                // The picker is given birthdayEdit as its target. save sends that field's text,
                // not the birthday field.
                birthdayPopWindow.show(context, birthdayEdit);
                break;

            case R.id.btn_income:
                modified = true;
                nameEdit.setFocusable(false);
                remarkEdit.setFocusable(false);
                KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                final ArrayList<String> incomeOptions = new ArrayList<>();
                incomeOptions.add("10w以下");

                incomeOptions.add("10w-30w");
                incomeOptions.add("30w以上");

                // Stays -1 when the shown text is none of the three bands.
                int incomeposition = -1;
                for (int i = 0; i < incomeOptions.size(); i++) {
                    if (incomeOptions.get(i).equals(incomeView.getText().toString().trim())) {
                        incomeposition = i;
                    }
                }
                OptionPopupWindow incomePop = new OptionPopupWindow("收入", incomeposition, incomeOptions, R.layout.pop_paymethod, context, new OptionPopupWindow.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(String option, int position) {
                        incomeView.setTextColor(getResources().getColor(R.color.default_text));
                        incomeView.setText(option);
                        salary = option;
                    }
                });
                if (incomePop.isShowing()) {
                    incomePop.dismiss();
                } else {
                    incomePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;


            case R.id.btn_add_mobile:
                // Adding a phone is refused while a save runs.
                if (saving) {
                    return;
                }
                // Confirm adds a row only for non-blank input; blank input keeps the dialog open
                // and shows a prompt.
                mobileDialog = dialogHelper.showInputDialog(this, "手机号", "", "", 0, 0);
                dialogHelper.setOnInputListener(new DialogHelper.OnInputListener() {
                    @Override
                    public void onConfirm(Dialog dg, EditText et) {
                        String mobile = et.getText().toString().trim();
                        if (!StringUtils.isEmpty(mobile)) {
                            Customer_data_param.Moblelist m = new Customer_data_param.Moblelist();
                            m.mobile = mobile;
                            mobilelist.add(m);
                            mobileAdapter.notifyDataSetChanged();
                            dg.dismiss();
                        } else {
                            ToastUtil.Companion.show("请输入手机号");
                        }
                    }

                    @Override
                    public void onCancel(Dialog dg) {
                        dg.dismiss();
                        KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                    }
                });
                break;
            case R.id.btn_back:
                KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                // No prompt when the record was saved or nothing was touched. Otherwise the
                // discard prompt is shown, or, if one is already up, it is made focusable with a
                // plain background.
                if (saved || !modified) {
                    finish();
                } else {
                    if (null == hintPopup) {
                        showDiscardHint();
                    } else {
                        if (hintPopup.isShowing()) {
                            hintPopup.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            hintPopup.setBackgroundDrawable(dw);
                        } else {
                            showDiscardHint();
                        }
                    }
                }

                break;
            case R.id.customer_save:
                KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                // A second tap while a save runs is ignored.
                if (saving) {
                    return;
                }
                save();
                break;
            case R.id.tagArea:
                // Opens the tag screen with the current data; its result comes back to
                // onActivityResult as request 101.
                modified = true;
                Intent gointent = new Intent();
                gointent.putExtra("data", intentData);
                gointent.setClass(context, CustomerTagActivity.class);
                startActivityForResult(gointent, 101);
                break;
            case R.id.name_wiper:
                // Empties the name field. The watcher then shows the required-name toast but keeps
                // the old custName.
                nameEdit.setText("");
                break;

            case R.id.tv_name:
                KeyboardUtils.showKeyboard(nameEdit);
                break;
            // Same steps as the birthday row, for taps that land on the field itself.
            case R.id.tv_birthday:
                modified = true;
                nameEdit.setFocusable(false);
                remarkEdit.setFocusable(false);
                KeyboardUtils.hideKeyboard(CustomerDataNewEditActivity.this);
                String birthdayText2 = "1985年1月1日";
                if (!TextUtils.isEmpty(birthday)) {
                    String[] split = birthday.split("-");
                    birthdayText2 = "";
                    for (int i = 0; i < split.length; i++) {
                        birthdayText2 = birthdayText2.concat(split[i]);
                        if (i == 0) {
                            birthdayText2 = birthdayText2.concat("年");
                        } else if (i == 1) {
                            birthdayText2 = birthdayText2.concat("月");
                        } else if (i == 2) {
                            birthdayText2 = birthdayText2.concat("日");
                        }
                    }
                }

                BirthdayPopWindow birthdayPopWindow2 = new BirthdayPopWindow(
                        (Activity) context, birthdayText2);
                birthdayPopWindow2.show(context, birthdayEdit);
                break;
            case R.id.tv_remark:
                KeyboardUtils.showKeyboard(remarkEdit);
                break;
            default:
                break;
        }
    }

    /**
     * @方法说明：生命周期函数
     * @方法名称：onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initParam looks up views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_record_edit);
        initParam();
    }

    /**
     * Queued upload-count messages are removed so they do not start savePic after the screen is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        picHandler.removeCallbacksAndMessages(null);
        imageLoader = null;
        hintPopup = null;
        mobileDialog = null;
    }

    /**
     * Fills the fields and views from a customer JSON string, or sets up an empty form when the
     * string is null or empty. Views only get text and the normal text color for non-empty values,
     * so empty ones keep their layout look. It then attaches the adapters and the listeners.
     */
    public void parseData(String data) {
        if (!TextUtils.isEmpty(data)) {
            customerData = JSON.parseObject(data, Customer_data_param.class);
            custName = customerData.custname;
            defaultName = custName;
            sex = customerData.sex;
            if (!TextUtils.isEmpty(customerData.birthday)) {
                birthday = customerData.birthday;
            } else {
                birthday = "";
            }
            salary = customerData.salary;
            mobilelist = customerData.mobilelist;
            taglist = customerData.taglist;
            memo = customerData.memo;
            picurllist = customerData.picurllist;
            spicurllist = customerData.spicurllist;
            if (spicurllist != null && spicurllist.size() > 0) {
                for (Follow_Record_Params.Piclist plist : spicurllist) {
                    // Already-remote pictures go straight into picUrlList so savePic keeps them
                    // even when no upload runs.
                    if (plist.picurl.startsWith("http") || plist.picurl.startsWith("https")) {
                        picUrlList.add(plist.picurl);
                    }
                }
            }
        } else {
            // New record: every list is created empty so the adapters and save can read them.
            custId = "";
            defaultName = "";
            sex = "";
            birthday = "";
            salary = "";
            memo = "";
            mobilelist = new ArrayList<>();
            taglist = new ArrayList<>();
            picurllist = new ArrayList<>();
            spicurllist = new ArrayList<>();
        }

        if (!TextUtils.isEmpty(custName)) {
            nameEdit.setTextColor(getResources().getColor(R.color.default_text));
            nameEdit.setText(custName);
        }
        if (!TextUtils.isEmpty(sex)) {
            sexView.setTextColor(getResources().getColor(R.color.default_text));
            sexView.setText(sex);
        }
        if (!TextUtils.isEmpty(birthday)) {
            birthdayEdit.setTextColor(getResources().getColor(R.color.default_text));
            birthdayEdit.setText(birthday);
        }

        if (!TextUtils.isEmpty(salary)) {
            incomeView.setTextColor(getResources().getColor(R.color.default_text));
            incomeView.setText(salary);
        }

        if (!TextUtils.isEmpty(memo)) {
            remarkEdit.setTextColor(getResources().getColor(R.color.default_text));
            remarkEdit.setText(memo);
        }

        if (taglist != null && taglist.size() > 0) {
            customerTagLine.setVisibility(View.VISIBLE);
            customerTag.setVisibility(View.VISIBLE);
        }
        if (spicurllist != null && spicurllist.size() > 0) {
            picGrid.setVisibility(View.VISIBLE);
        }

        // Adapters are attached only here, so the grids and phone list stay unbound until
        // parseData runs.
        customerTag.setAdapter(newTagAdapter);
        picGrid.setAdapter(newPicAdapter);
        moreMobileList.setAdapter(mobileAdapter);

        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        tagAreaLayout.setOnClickListener(this);
        remarkEdit.setOnClickListener(this);
        birthdayEdit.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        nameWiper.setOnClickListener(this);
        addMobileLayout.setOnClickListener(this);

        // Both text fields start unfocusable, so the first tap goes to onClick rather than
        // straight into editing.
        nameEdit.setFocusable(false);
        remarkEdit.setFocusable(false);

        // Losing focus hides the clear icon and refills an emptied name with defaultName.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {  //监听到焦点消失
                    nameWiper.setVisibility(View.GONE);
                    if (nameEdit.getText().toString().trim().length() == 0) {
                        nameEdit.setText(defaultName);
                    }
                } else {
                    nameWiper.setVisibility(View.VISIBLE);
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change after setup marks the form modified. The setText calls earlier in
                // parseData run before this watcher is added, so they do not count.
                modified = true;
                if (s.length() == 0) {
                    ToastUtil.Companion.show("客户姓名为必填项");
                } else {
                    custName = s.toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // memo always holds the trimmed remark text, including an empty string.
                modified = true;
                memo = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 保存客户资料
     */
    public void save() {
        // Requires a non-empty custName. The text fields, the non-empty phones and all tags go to
        // CST-02-2 first. Picture handling only starts after that reply, because a created
        // record's custid comes from it.
        try {
            if (TextUtils.isEmpty(custName)) {
                ToastUtil.Companion.show("请填写客户姓名");
                return;
            }
            saving = true;
            uploadLoading.setVisibility(View.VISIBLE);
            clearForcus(saving);
            final JSONArray mjsonArray = new JSONArray();
            // Phones with an empty number are skipped, so a row emptied with the wiper is not
            // sent.
            if (mobilelist.size() > 0) {
                for (int i = 0; i < mobilelist.size(); i++) {
                    JSONObject Mobilejson = new JSONObject();
                    if (!TextUtils.isEmpty(mobilelist.get(i).mobile)) {
                        Mobilejson.put("mobile", mobilelist.get(i).mobile);
                        mjsonArray.put(Mobilejson);
                    }
                }
            }
            final JSONArray tjsonArray = new JSONArray();
            if (taglist.size() > 0) {
                for (int i = 0; i < taglist.size(); i++) {
                    JSONObject Tagjson = new JSONObject();
                    Tagjson.put("tag", taglist.get(i).tag);
                    tjsonArray.put(Tagjson);
                }
            }


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            jsonObject.put("custname", custName);
            // Sex, birthday and income are read from the views' text at this moment, not from the
            // sex, birthday and salary fields.
            jsonObject.put("sex", sexView.getText().toString());
            jsonObject.put("birthday", birthdayEdit.getText().toString());
            jsonObject.put("salary", incomeView.getText().toString());
            jsonObject.put("mobilelist", mjsonArray);
            jsonObject.put("taglist", tjsonArray);
            jsonObject.put("memo", memo);
            HttpRequest.post("CST-02-2", context, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if ("0".equals(jsonObject.getString("status"))) {
                            // Posted to EventBus as soon as the form data is stored, before any
                            // picture work.
                            EventBus.getDefault().post(new LoadStateEvent(false, 100));
                            if (creating) {
                                custId = jsonObject.getString("custid");
                            }
                            // picUrlList is rebuilt from scratch with the remote entries. Any
                            // local path means tokens must be fetched and files uploaded before
                            // savePic. Example: two remote pictures give picUrlList of size 2 and
                            // savePic runs at once, as it does with no pictures at all.
                            if (spicurllist != null && spicurllist.size() > 0) {
                                uploadFlags = new ArrayList<>();
                                uploadCancelled = false;
                                picUrlList.clear();
                                uploadedPicUrls = new String[spicurllist.size()];
                                boolean needGetToken = false;
                                for (Follow_Record_Params.Piclist piclist : spicurllist) {
                                    if (!piclist.picurl.contains("http") && !piclist.picurl.contains("https") && !piclist.picurl.contains("mingya")) {
                                        needGetToken = true;
                                    } else {
                                        picUrlList.add(piclist.picurl);
                                        uploadFlags.add(true);
                                    }
                                }
                                if (!needGetToken) {
                                    savePic(custId);
                                } else {
                                    getToken();
                                }
                            } else {
                                savePic(custId);
                            }
                        } else {
                            // A non-zero status unlocks the form and shows the server's msg text.
                            saving = false;
                            uploadLoading.setVisibility(View.GONE);
                            clearForcus(saving);
                            ToastUtil.Companion.show(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String str) {
                    // On failure the form is unlocked and the loading overlay hidden, so the user
                    // may save again.
                    saving = false;
                    uploadLoading.setVisibility(View.GONE);
                    clearForcus(saving);
                    ToastUtil.Companion.show("请检查网络");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed customer record. Its taglist is updated by tag results so intentData can be rebuilt
     * from it.
     */
    public Customer_data_param customerData;


    /**
     * Posts every URL in picUrlList as the record's piclist to CST-02-5. The list is sent whole,
     * so it must already hold both kept and newly uploaded pictures. Success ends the chain: the
     * form is unlocked, saved is set, LoadStateEvent(true) is posted and the screen finishes.
     */
    public void savePic(final String custId) {
        JSONObject jsonObjects = new JSONObject();
        try {
            jsonObjects.put("userid", userId);
            jsonObjects.put("custid", custId);
            JSONArray parray = new JSONArray();
            for (String containsUrl : picUrlList) {
                parray.put(containsUrl);
            }
            jsonObjects.put("piclist", parray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.post("CST-02-5", CustomerDataNewEditActivity.this, jsonObjects.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject jsonObj = new JSONObject(str);
                    String status = jsonObj.getString("status");
                    if ("0".equals(status)) {
                        saving = false;
                        clearForcus(saving);
                        uploadLoading.setVisibility(View.GONE);
                        if (creating) {
                            ToastUtil.Companion.show("添加成功");
                        } else {
                            ToastUtil.Companion.show("修改成功");
                        }
                        saved = true;
                        EventBus.getDefault().post(new LoadStateEvent(true));
                        finish();
                    } else {
                        saving = false;
                        uploadLoading.setVisibility(View.GONE);
                        clearForcus(saving);
                        // A non-zero status unlocks the form so the user can retry. Uploaded files
                        // are already in picUrlList, but the next save rebuilds that list and
                        // uploads the local files again.
                        ToastUtil.Companion.show(jsonObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String str) {
                saving = false;
                uploadLoading.setVisibility(View.GONE);
                clearForcus(saving);
                ToastUtil.Companion.show("请检查网络");
            }
        });
    }

    /**
     * Uploads one local file under the index-th generated key, using that key's token. index is
     * the local-file counter from getToken, not a position in spicurllist.
     */
    public void uploadPicToQiNiu(String path, final int index) {
        // Runs off the main thread (called from the OkHttp callback); getAvailable posts its view
        // changes to the main thread when offline.
        if (!getAvailable()) {
            ToastUtil.Companion.show("当前无网络");
            return;
        }
        // Only a missing or empty file is skipped; it sends no message, so picHandler never
        // reaches the full count.
        if (FileUtil.getFileSize(path) > 0) {
            // The file is decoded and passed to ImageCompressor with 720, 1280 and true, and a new
            // UploadManager is built for each file.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getFilePath(path));
            byte[] data = ImageCompressor.compress(bitmap, 720, 1280, true);
            AutoZone zone = new AutoZone();
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)  //分片上传时，每片的大小
                    .putThreshhold(512 * 1024)  // 启用分片上传阀值
                    .connectTimeout(10) // 链接超时
                    .responseTimeout(60) // 服务器响应超时
                    .zone(zone) // 设置区域
                    .useHttps(true) // https, as the zone used to be built
                    .build();
            UploadManager uploadManager = new UploadManager(config);
            uploadManager.put(data, uploadKeys.get(index), keyTokenMap.get(uploadKeys.get(index)), new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                    // On success, the public URL is the prefix plus the returned key. It is
                    // appended to picUrlList and stored at index, then the new count is sent to
                    // picHandler.
                    if (responseInfo.isOK()) {
                        try {
                            picUrlList.add(UrlConfig.PIC_URL_PREFIX + jsonObject.getString("key"));
                            uploadedPicUrls[index] = UrlConfig.PIC_URL_PREFIX + jsonObject.getString("key");
                            Message message = Message.obtain();
                            message.what = picUrlList.size();
                            picHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed upload unlocks the form on the main looper and sets
                        // uploadCancelled so the getToken loop stops. Uploads that have already
                        // started are not stopped here.
                        Handler handler = new Handler(getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadFlags.clear();
                                saving = false;
                                uploadCancelled = true;
                                clearForcus(saving);
                                uploadLoading.setVisibility(View.GONE);
                                ToastUtil.Companion.show("上传图片出错");
                            }
                        });

                    }
                }
            }, null);
        }
    }

    /**
     * Grid of pictures with an add cell at the end while there are fewer than five. Three pictures
     * give four cells, with the add cell at position 3; five give five cells and no add cell.
     */
    public class NewPicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (spicurllist.size() < 5) {
                return spicurllist.size() + 1;
            } else {
                return spicurllist.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return spicurllist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // A new view is inflated for every cell and convertView is not used. Click listeners
            // are only attached if no save was running when the cell was bound.
            if (spicurllist.size() < 5 && position == spicurllist.size()) {
                view = LayoutInflater.from(context).inflate(R.layout.customer_pic_other, null);
                ImageView img = (ImageView) view.findViewById(R.id.default_img);
                img.setImageResource(R.drawable.customer_data_add_photo);
                if (!saving) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chooser gets the current picture count. A selection of type list
                            // is appended to spicurllist and the grid is refreshed.
                            picSelector = new BottomDialog(
                                    CustomerDataNewEditActivity.this, false, spicurllist.size(), "cust",
                                    "customerDataNewEdit", userId, new BottomDialog.OnPicSelectedListener() {

                                @Override
                                public void onSelected(String messagetype, String msg, List<Follow_Record_Params.Piclist> piclist) {
                                    if ("list".equalsIgnoreCase(messagetype)) {
                                        spicurllist.addAll(spicurllist.size(), piclist);
                                        newPicAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            picSelector.show();
                        }
                    });
                }

            } else {
                view = LayoutInflater.from(context).inflate(R.layout.customer_pic_delete, null);
                ImageView img = (ImageView) view.findViewById(R.id.default_img);
                ImageView iconDelete = (ImageView) view.findViewById(R.id.icon_delete);
                if (!saving) {
                    iconDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Server pictures are deleted through deletePic and leave the grid
                            // only after the reply; local ones are removed at once.
                            if (spicurllist.get(position).picurl.startsWith("https") || spicurllist.get(position).picurl.startsWith("http")) {
                                deletePic(position);
                            } else {
                                spicurllist.remove(spicurllist.indexOf(spicurllist.get(position)));
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                // The http prefix also matches https. Paths containing mingya use the same static
                // loader, and all other paths go to imageLoader as local files.
                if (spicurllist.get(position).picurl.startsWith("http")) {
                    ImageLoader.loadImage(CustomerDataNewEditActivity.this, spicurllist.get(position).picurl, R.color.bg1_color, 100, 100, img);
                } else if (spicurllist.get(position).picurl.contains("mingya")) {
                    ImageLoader.loadImage(CustomerDataNewEditActivity.this, spicurllist.get(position).picurl, R.color.bg1_color, 100, 100, img);
                } else {
                    imageLoader.displayImage(spicurllist.get(position).picurl, img);
                }
            }
            return view;
        }

    }

    /**
     * Shows each tag with one of four backgrounds picked at random on every bind, so a tag's color
     * can change whenever the grid redraws.
     */
    public class NewTagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taglist.size();
        }

        @Override
        public Object getItem(int position) {
            return taglist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.channel_item_other, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text_item);
            Random random = new Random();
            int i = random.nextInt(4);
            textView.setBackgroundResource(tagBackgrounds[i]);
            textView.setText(taglist.get(position).tag);
            return view;
        }
    }

    /**
     * Phone rows with view-holder reuse. The wiper empties a number but keeps the row, the delete
     * icon removes the row, and tapping the number opens an edit dialog in which a blank entry
     * removes the row.
     */
    public class MobileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mobilelist.size();
        }

        @Override
        public Object getItem(int position) {
            return mobilelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MobileViewHolder mobileViewHolder;
            View itemView;
            if (convertView == null) {
                mobileViewHolder = new MobileViewHolder();
                itemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_customer_edit_more_mobile, parent, false);
                mobileViewHolder.mobileText = (TextView) itemView.findViewById(R.id.tv_mobile);
                mobileViewHolder.deleteIcon = (ImageView) itemView.findViewById(R.id.mobile_delete_more);
                mobileViewHolder.wiperIcon = (ImageView) itemView.findViewById(R.id.mobile_wiper);
                itemView.setTag(mobileViewHolder);
            } else {
                itemView = convertView;
                mobileViewHolder = (MobileViewHolder) itemView.getTag();
            }
            // Listeners are set again on every bind, so a recycled row acts on the position it now
            // shows.
            final String mobile = mobilelist.get(position).mobile;
            if (StringUtils.isEmpty(mobile)) {
                mobileViewHolder.wiperIcon.setVisibility(View.GONE);
            } else {
                mobileViewHolder.wiperIcon.setVisibility(View.VISIBLE);
            }
            mobileViewHolder.mobileText.setText(mobile);
            mobileViewHolder.wiperIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobilelist.get(position).mobile = "";
                    notifyDataSetChanged();
                }
            });
            mobileViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobilelist.remove(mobilelist.get(position));
                    notifyDataSetChanged();
                }
            });
            mobileViewHolder.mobileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileDialog = dialogHelper.showInputDialog(
                            CustomerDataNewEditActivity.this, "手机号", mobile, "", 0, 0);
                    dialogHelper.setOnInputListener(new DialogHelper.OnInputListener() {
                        @Override
                        public void onConfirm(Dialog dg, EditText et) {
                            String mobile = et.getText().toString().trim();
                            if (!StringUtils.isEmpty(mobile)) {
                                mobilelist.get(position).mobile = mobile;
                            } else {
                                mobilelist.remove(mobilelist.get(position));
                            }
                            notifyDataSetChanged();
                            dg.dismiss();
                        }

                        @Override
                        public void onCancel(Dialog dg) {
                            dg.dismiss();
                        }
                    });
                }
            });
            return itemView;
        }

        /**
         * Row views cached once per inflated row and kept as its tag.
         */
        public class MobileViewHolder {
            public TextView mobileText;
            public ImageView deleteIcon;
            public ImageView wiperIcon;
        }
    }

    /**
     * Builds a new prompt on each call; a freshly inflated layout serves only as the anchor for
     * showAtLocation. The discard button finishes the screen without saving.
     */
    private void showDiscardHint() {
        hintPopup = new HintPopup(R.layout.pop_hint_message,
                this, "是否放弃本次修改？");
        if (hintPopup.isShowing()) {
            hintPopup.dismiss();
        } else {
            View parent = getLayoutInflater().inflate(R.layout.pop_hint_message,null);
            hintPopup.showAtLocation(parent,
                    Gravity.FILL, 0, 0);
            View discardButton = hintPopup.getContentView().findViewById(R.id.discard_btn);
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        }
    }

    /**
     * Fetches the record by userid and custid from CST-02-1 and passes the raw reply to parseData.
     * The failure callback does nothing, so parseData does not run in that case.
     */
    private void loadCustomerData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            HttpRequest.post("CST-02-1", context, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String str) {
                    parseData(str);
                }

                @Override
                public void onFailure(String str) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
