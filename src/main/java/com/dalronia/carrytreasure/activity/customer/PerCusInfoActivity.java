/*
 * Merges the customer records whose ids arrive in the intent into one. It loads the candidate
 * names, birthdays, phones, notes and pictures for those ids and lets the user pick one value of
 * each, or type a name or birthday, before submitting the merge. Each list has its own inner
 * adapter, whose selection submitCustomer reads back after the confirm dialog. Once the server
 * returns the new customer id, local pictures get upload tokens in one request and are compressed
 * and uploaded to Qiniu one by one. uploadHandler counts the successes until every picture has a
 * URL, and then savePic stores the URL list and closes the page. While a save runs, the submitting
 * flag makes pickers, checkboxes, picture tiles and the merge button ignore taps, and each failure
 * path that ends the save clears it and hides the loading overlay.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.PicListInfo;
import com.dalronia.carrytreasure.bean.cusentity.PerCusInfo;
import com.dalronia.carrytreasure.chooseLocalImg.ChooseAblumPicActivity;
import com.dalronia.carrytreasure.utils.file.FileUtil;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.carrytreasure.view.MyScrollView;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.feezu.liuli.timeselector.TimeSelector;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.CryptoUtil;
import unnamed.Constants;
import unnamed.ToastUtil;
import unnamed.ImageCompressor;
import unnamed.OptionPopupWindow;
import unnamed.CustomerUpdateEvent;
import unnamed.ImageLoader;
import unnamed.HttpRequest;
import unnamed.BitmapLoader;
import unnamed.PicPickPopup;
import unnamed.CustomerParams;
import unnamed.ResponseCallback;
import unnamed.PermissionUtil;
import unnamed.DateUtil;
import unnamed.LoadStateEvent;
import unnamed.TabAllCusEvent;
import unnamed.TabCusMajorEvent;
import unnamed.UrlConfig;
import unnamed.StringUtils;

/**
 * 完善客户信息页面
 */
public class PerCusInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final int EXCEPTION = 130;
    public static final int NET_ERROR = 110;
    public static final int REQUEST_SUCCESS = 120;
    private LinearLayout backLayout;
    private RelativeLayout  salaryLayout,birthdaySelect;
    private ListView noteList,nameList;
    private MyListView birthdayList;
    private MyGridView picGrid;
    private TextView incomeText,birthdayView,mergeButton;
    private GridView phoneGrid;
    private LinearLayout phoneContainer;
    private RadioButton maleRadio, femaleRadio;
    private EditText birthdayEdit,nameEdit;
    private TextView nameLocHint;
    private RelativeLayout loadingLayout,errorLayout;
    private ImageView retryButton;
    private String userId;
    /**
     * Starts as the male value to match maleRadio, which initView checks; the radio clicks in
     * onClick overwrite it. idCardNum and vip are copied from the loaded record and sent back with
     * the merge request.
     */
    private String gender = "男",idCardNum="",vip;
    private NoteAdapter noteAdapter;
    private NameAdapter nameAdapter;
    private BirthdayAdapter birthdayAdapter;
    private PhoneAdapter phoneAdapter;

    private MyScrollView detailScroll;
    private List<String> resultList;
    private LinearLayout memoLayout;
    private String tab;
    private int position;
    /**
     * Gets one true entry for each network picture every time the merge request succeeds.
     */
    private ArrayList<Boolean> netPicFlags;

    /**
     * Counts finished uploads on the main thread, since the Handler is created as a field while
     * the activity is constructed and so binds to that thread's looper. Each successful upload
     * sends the current size of uploadedPicUrls as msg.what. That list already holds the network
     * picture URLs, so the count equals the adapter's picture count only once every local picture
     * is uploaded. Example: 2 network and 3 local pictures give messages 3, 4 and 5, and only 5
     * triggers savePic.
     */
    Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == picAdapter.getPics().size()) {
                //刷新保存图片url
                savePic(custId);
            }
            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    private int pendingIndex;
    /**
     * Object keys generated by getToken for the local pictures of the current save, in picture
     * order; uploadPicToQiNiu picks its key by index into this list.
     */
    private List<String> pendingKeys;
    /**
     * Maps each pending key to the upload token the token server returned for it; entries are
     * added on each save and are not removed.
     */
    private HashMap<String, String> uploadTokens;
    /**
     * Full picture URLs to store for the customer. It is seeded with the network picture URLs when
     * the merge succeeds and extended by each finished upload, and savePic sends it as piclist.
     */
    private ArrayList<String> uploadedPicUrls;
    private Uri cameraUri;//相机拍照后的本地图片uri
    private PicAdapter picAdapter;
    private int itemCount;
    /**
     * Customer id returned by the merge request; the upload handler passes it to savePic.
     */
    private String custId;
    /**
     * Raised on the main thread when an upload fails and checked by getToken's background loop
     * before it starts each further upload; the loop resets it when it stops, and each successful
     * merge response resets it too.
     */
    private boolean uploadFailed=false;

    /**
     * Read at tap time by onClick, the three list checkbox listeners, the phone grid and the
     * picture tiles.
     */
    boolean	submitting = false;

    /**
     * 给光标清楚焦点
     * @param bForce
     */
    public void clearForcus(boolean bForce)
    {
        // With true, it drops focus from both text fields and disables them so nothing can be
        // typed during a save. With false, it re-enables them and requests focus on the name field
        // and then the birthday field, so the birthday field ends up focused. Callers pass
        // submitting right after clearing it, which takes the false branch.
        if(bForce){
            nameEdit.clearFocus();
            nameEdit.setEnabled(false);
            birthdayEdit.clearFocus();
            birthdayEdit.setEnabled(false);
        }else{
            nameEdit.setEnabled(true);
            nameEdit.requestFocus();
            birthdayEdit.requestFocus();
            birthdayEdit.setEnabled(true);
        }
    }

    /**
     * Must run after initView, because it registers the delete callback on picAdapter, which
     * initView creates; the callback only hands the list and position to deletePicAt.
     */
    private void initListener() {
        backLayout.setOnClickListener(this);
        salaryLayout.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        birthdaySelect.setOnClickListener(this);
        mergeButton.setOnClickListener(this);
        picAdapter.setListener(new OnPicDeleteListener() {
            @Override
            public void onDelete(List<PicListInfo> pics, int position) {
                deletePicAt(pics, position);
            }
        });
    }

    /**
     * Creates the five adapters empty; loadCustomerInfo fills them later. The text watchers keep
     * typed input and list choice apart: typing a name or birthday moves the matching adapter's
     * selection off every row, so submitCustomer falls back to the typed text.
     */
    private void initView() {
        // Checked by default to agree with the initial gender value.
        maleRadio.setChecked(true);

        phoneAdapter = new PhoneAdapter();
        phoneGrid.setAdapter(phoneAdapter);

        picAdapter = new PicAdapter();
        picGrid.setAdapter(picAdapter);

        nameAdapter=new NameAdapter();
        nameList.setAdapter(nameAdapter);

        birthdayAdapter=new BirthdayAdapter();
        birthdayList.setAdapter(birthdayAdapter);

        noteAdapter = new NoteAdapter();
        noteList.setAdapter(noteAdapter);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For a single name, 200 is the unchosen code and 0 the chosen one; for several
                // names, -1 matches no row. Example: with one name, typing a letter sets 200 and
                // the row redraws unchecked.
                if(s.length()>0){
                    if(nameAdapter.getNames().size()==1){
                        nameAdapter.setSelectedIndex(200);
                    }else {
                        nameAdapter.setSelectedIndex(-1);
                    }
                    nameAdapter.notifyDataSetChanged();
                }
                // Clearing the field only redraws; the selection stays where it is.
                if(s.length()==0){
                    nameAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        birthdayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher: with one birthday the selection goes to 200, with
                // several to -1.
                if(s.length()>0){
                    if(birthdayAdapter.getBirthdays().size()==1){
                        birthdayAdapter.setSelectedIndex(200);
                    }else {
                        birthdayAdapter.setSelectedIndex(-1);
                    }
                    birthdayAdapter.notifyDataSetChanged();
                }
                if(s.length()==0){
                    nameAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Recreated on every tap of the add tile; picMenuListener dismisses it before acting on the
     * chosen entry.
     */
    PicPickPopup picPopup;
    /**
     * Writes the photo into UrlConfig.picDir under a name stamped to the second, then starts the
     * camera with request code 1. Any exception is only printed, and the camera then does not
     * open.
     */
    private void startTakePhoto() {
        try {
            String fileName;
            String state;
            String picDir = UrlConfig.picDir;
            state = Environment.getExternalStorageState();
            // Without mounted external storage there is nowhere to write the photo, so it shows a
            // toast and returns.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                ToastUtil.toast2.show("无法保存照片");
                return;
            }
            File savDir = new File(picDir);
            // Creates the picture directory tree on first use.
            if (!savDir.exists()) {
                savDir.mkdirs();
            }
            fileName="osc_" + new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date()) + ".jpg";
            File file = new File(picDir, fileName);
            cameraUri=Uri.fromFile(file);
            Intent tackPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, "com.dalronia.saleshelper.FileProvider", file);
                tackPicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                tackPicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                tackPicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            } else {
                tackPicture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }
            startActivityForResult(tackPicture, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles both entries of the picture popup. The album entry opens the picker with the current
     * picture count as "size" and request code 103. The camera entry asks for permission first and
     * opens the camera only when it is granted.
     */
    private View.OnClickListener picMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            picPopup.dismiss();
            int id = v.getId();
            switch (id) {
                case R.id.dialog_mycard_pickPhoto:
                    Intent imgIntent = new Intent();
                    imgIntent.setClass(PerCusInfoActivity.this, ChooseAblumPicActivity.class);
                    imgIntent.putExtra("size", picAdapter.getPics().size());
                    imgIntent.putExtra("upStep", "item");
                    startActivityForResult(imgIntent, 103);
                    break;
                case R.id.dialog_mycard_takePhoto:
                    PermissionUtil.contactPermissionHelper.request(PerCusInfoActivity.this, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onResult(boolean hasRequestPermission) {
                            if(hasRequestPermission){
                                startTakePhoto();
                            }else{
                                ToastUtil.toast2.show("请允许开启相机");
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends the album picks as local pictures. The count is checked once, before the loop:
     * nothing is added when six or more pictures are held, and otherwise every picked path is
     * appended.
     */
    public void newSetLocationPic(ArrayList<String> list){
        List<PicListInfo> pics = picAdapter.getPics();
        if (pics.size() < 6) {
        for (int i = 0; i < list.size(); i++) {
            //把本地的路径放入集合之中
                PicListInfo picListInfo = new PicListInfo();
                picListInfo.isNetPicurl = false;
                picListInfo.picurl = list.get(i);
                pics.add(picListInfo);
            }
            // The adapter already holds this same list, so setPics mainly triggers the redraw.
            picAdapter.setPics(pics);
        }
        picAdapter.notifyDataSetChanged();

    }

    /**
     * Ignores cancelled or failed results, so the picture list is left as it was. Code 1 is the
     * camera, whose file is already at cameraUri; 103 is the album picker, which returns its paths
     * under "data".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1://创建图片
                setLocationPic(cameraUri);
                break;
            case 103://从相册中选择
                ArrayList<String> picUrlList = data.getStringArrayListExtra("data");
                newSetLocationPic(picUrlList);
                break;
        }
    }

    public void setLocationPic(Uri uri){
        List<PicListInfo> pics = picAdapter.getPics();
        if (pics.size() < 4) {
            //把本地的路径放入集合之中
            PicListInfo picListInfo = new PicListInfo();
            picListInfo.isNetPicurl = false;
            picListInfo.picurl = uri.toString().replace("file://","");
            pics.add(picListInfo);
            picAdapter.setPics(pics);
        }
        picAdapter.notifyDataSetChanged();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 显示选择年收入窗口
     *
     * @param parent
     */
    private void showIncomeWindow(View parent) {
        // The three fixed income bands. The one equal to the current label text is preselected;
        // when none matches, as on first open, the index stays -1.
        ArrayList<String> list = new ArrayList<String>();
        list.add("10w以下");
        list.add("10w-30w");
        list.add("30w以上");
        int selectPosition = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(incomeText.getText().toString().trim())) {
                selectPosition = i;
            }
        }
        PopupWindow popupWindow =new OptionPopupWindow("收入", selectPosition, list, R.layout.pop_paymethod, this,new OptionPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onSelected(String item, int position) {
                // Switches from the hint color to normal text once a real band is chosen.
                incomeText.setTextColor(getResources().getColor(R.color.default_text));
                incomeText.setText(item);
            }
        });

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Opens a year-month-day picker limited to 1949 through 2020. Picking writes yyyy-MM-dd into
     * birthdayEdit, which fires its watcher and deselects the birthday list; cancelling clears the
     * field back to its hint.
     */
    private void showBirDay(final String time) {
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                String birday = DateUtil.format(time, "yyyy-MM-dd");
                birthdayEdit.setText(birday);
                birthdayEdit.setTextColor(Color.rgb(102, 102, 102));
            }
        }, "1949-1-1 00:00", "2020-12-31 23:59",  new TimeSelector.CancelHandler() {
            @Override
            public void onCancel() {
                birthdayEdit.setHint("请选择生日");
                birthdayEdit.setText("");
                birthdayEdit.setTextColor(Color.rgb(153, 153, 153));
            }
        });
        String now = new SimpleDateFormat("yyyy-MM-dd HH:ss").format(new Date(System.currentTimeMillis()));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setIsLoop(true);
        timeSelector.setTitle("请选择生日");
        timeSelector.show();

        // With an empty field the picker starts at now. Otherwise it starts at the stored date
        // with the time part of now appended, because setSelectedTime takes a date-and-time
        // string.
        if ("".equalsIgnoreCase(time)) {
            timeSelector.setSelectedTime(now);
        } else {
            timeSelector.setSelectedTime(time + " " + now.split(" ")[1]);
        }
    }
    /**
     * Pickers and the merge button do nothing while submitting; the gender radios and the back
     * button respond at any time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.data_select:
                if(!submitting){
                    showBirDay(birthdayEdit.getText().toString());
                }
                break;
            case R.id.salary_layout:
                if(!submitting){
                    // 收入选择
                    showIncomeWindow(v);
                }
                break;
            case R.id.male:
                gender = "男";
                break;
            case R.id.female:
                gender = "女";
                break;

            // The merge only starts after the confirm dialog.
            case R.id.btn_merge_tv:
                if(!submitting){
                    confirmMerge();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A single thread, so prepareUpload tasks from repeated saves run one after another.
     */
    private ExecutorService executor;
    /**
     * Written by prepareUpload's loop; it holds the last picture path that loop visited.
     */
    private String currentPicUrl;

    /**
     * Reads the intent extras: "results" is sent with both the load and the merge request, while
     * "tab" and "itemCount" decide which events savePic posts. The adapters must exist before
     * loadCustomerInfo can fill them and before initListener attaches the delete callback, hence
     * the order of the last three calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_cus_info);
        backLayout = (LinearLayout) findViewById(R.id.back);
        noteList = (ListView) findViewById(R.id.listview_note);
        nameList=(ListView) findViewById(R.id.listview_name);
        birthdayList=(MyListView) findViewById(R.id.listview_birthday);
        incomeText = (TextView) findViewById(R.id.nianshouru);
        phoneGrid = (GridView) findViewById(R.id.gridview);
        phoneContainer = (LinearLayout) findViewById(R.id.rela_layout);
        salaryLayout = (RelativeLayout) findViewById(R.id.salary_layout);
        maleRadio = (RadioButton) findViewById(R.id.male);
        femaleRadio = (RadioButton) findViewById(R.id.female);
        birthdayEdit = (EditText) findViewById(R.id.tv_birthday);
        picGrid = (MyGridView) findViewById(R.id.customerPic);
        birthdaySelect = (RelativeLayout) findViewById(R.id.data_select);
        nameEdit = (EditText) findViewById(R.id.edtext);
        nameLocHint = (TextView) findViewById(R.id.name_tv_loc);
        loadingLayout =(RelativeLayout) findViewById(R.id.loading_layout);
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mergeButton=(TextView) findViewById(R.id.btn_merge_tv);
        retryButton = (ImageView) findViewById(R.id.iv_reload);
        birthdayView = (TextView) findViewById(R.id.shengri);
        memoLayout = (LinearLayout) findViewById(R.id.memo_layout);
        detailScroll = (MyScrollView) findViewById(R.id.detailScroll);

        // pendingKeys and uploadTokens are created once here and reused across saves.
        executor = Executors.newSingleThreadExecutor();
        pendingKeys = new ArrayList<>();
        uploadTokens = new HashMap<>();

        userId = getSharedPreferences().decodeString("userid", "");
        resultList = (List<String>) getIntent().getSerializableExtra("results");
        tab = getIntent().getStringExtra("tab");
        position = getIntent().getIntExtra("Pos", 0);
        itemCount = getIntent().getIntExtra("itemCount", 0);
        netPicFlags= new ArrayList<Boolean>();
        uploadedPicUrls = new ArrayList<>();
        initView();
        loadCustomerInfo();
        initListener();
    }

    /**
     * Stops the executor from taking new tasks and drops queued handler messages, so an upload
     * count that arrives after the page is gone does not start savePic.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        uploadHandler.removeCallbacksAndMessages(null);
        picPopup = null;
    }

    /**
     * Posts the final picture URL list under "CST-02-5". On status "0" it ends the save, tells
     * other screens through EventBus to reload and closes the page. Any other status shows the
     * server message and leaves the page open.
     */
    public void savePic(String custId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            JSONArray jsonArray = new JSONArray();
            for (String url : uploadedPicUrls) {
                jsonArray.put(url);
            }
            jsonObject.put("piclist", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post("CST-02-5", PerCusInfoActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    if (!StringUtils.isBlank(body)) {
                        JSONObject json = new JSONObject(body);
                        String status = json.getString("status");
                        if ("0".equals(status)) {
                            submitting = false;
                            clearForcus(submitting);
                            loadingLayout.setVisibility(View.GONE);
                            // Posted on every successful save, before the conditional events.
                            EventBus.getDefault().post(new LoadStateEvent(false, 100));
                            // Sent only when the caller passed a non-zero "itemCount".
                            if(itemCount!=0){
                                EventBus.getDefault().post(new CustomerUpdateEvent("update",itemCount));
                            }
                            // Both tab lists are told to reload only when the page was opened with
                            // tab "tabcus".
                            if(!StringUtils.isEmpty(tab)&&tab.equals("tabcus")){
                                EventBus.getDefault().post(new TabCusMajorEvent("TabCusMajor"));
                                EventBus.getDefault().post(new TabAllCusEvent("TabAllCus"));
                            }
                            finish();
                        }else{
                            submitting = false;
                            loadingLayout.setVisibility(View.GONE);
                            clearForcus(submitting);
                            ToastUtil.toast2.show(json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A transport failure ends the save with a toast and leaves the page open.
                submitting = false;
                loadingLayout.setVisibility(View.GONE);
                clearForcus(submitting);
                ToastUtil.toast2.show("保存图片失败");
            }
        });

    }

    /**
     * Builds one object key per local picture, in the form cstimg/yyyyMMdd/<uuid><millis><ext>. It
     * sends them comma-joined and encrypted in a single token request, then decrypts a JSON map
     * from key to upload token. pendingKeys is cleared at the start of each call.
     */
    public void getToken(final List<PicListInfo> picListInfos) {

        // A new client for each call, with three-second connect, write and read timeouts.
        OkHttpClient uploadClient = new OkHttpClient.Builder()
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .writeTimeout(3000L, TimeUnit.MILLISECONDS)
                .readTimeout(3000L, TimeUnit.MILLISECONDS)
                .build();

        StringBuilder keys = new StringBuilder();
        pendingKeys.clear();
        // With a null or empty list no request is made.
        if(picListInfos!=null&&picListInfos.size()>0){
            for (PicListInfo p : picListInfos) {
                String picUrl = p.picurl;
                // Network pictures already have URLs, so only local ones get a key. Example:
                // /dir/a.jpg yields cstimg/<yyyyMMdd>/<random uuid><millis>.jpg, with the
                // extension taken from the last dot of the path.
                if(!p.isNetPicurl){
                    String dateKey = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    String ext = picUrl.substring(picUrl.lastIndexOf("."));
                    String key = "cstimg/" + dateKey + "/" + UUID.randomUUID() + System.currentTimeMillis() + ext;
                    pendingKeys.add(key);
                    keys.append(key);
                    keys.append(",");
                }

            }
            //加密
            String content = CryptoUtil.encrypt(keys.toString().substring(0, keys.toString().length() - 1), Constants.key);
            // enqueue runs the call off the main thread, and both callbacks arrive on an OkHttp
            // worker thread, which is why the failure handling is posted to the main looper.
            // tag(this) marks the call with this activity.
            uploadClient.newCall(new Request.Builder().url(UrlConfig.tokenUrl + content).tag(this).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            submitting = false;
                            clearForcus(submitting);
                            loadingLayout.setVisibility(View.GONE);
                            ToastUtil.toast2.show("上传图片出错");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            //解密
                            String decrypt = CryptoUtil.decrypt(response.body().string(), Constants.key);
                            JSONObject resp = new JSONObject(decrypt);
                            for (int i = 0; i < pendingKeys.size(); i++) {
                                uploadTokens.put(pendingKeys.get(i), resp.getString(pendingKeys.get(i)));
                            }
                            int uploadIndex=0;
                            for (int i = 0; i < picListInfos.size(); i++) {
                                String picUrl = picListInfos.get(i).picurl;
                                // Paths that start with http, or that contain the fixed host
                                // fragment, count as remote and are skipped without consuming an
                                // index.
                                if(picUrl.startsWith("https")||picUrl.startsWith("http")||picUrl.contains("examplecorp")){
                                    continue;
                                }
                                // A failed upload raises uploadFailed on the main thread. The loop
                                // checks it before each start, stops issuing uploads and resets
                                // the flag for the next save.
                                if (uploadFailed==true) {//上传图片错误,直接退出
                                    uploadFailed=false;
                                    return;
                                }
                                uploadPicToQiNiu(picUrl, uploadIndex);
                                // uploadIndex advances once per local picture, matching the key order.
                                uploadIndex++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传图片到七牛
     */
    public void uploadPicToQiNiu(String picPath, int index) {
        // A missing or empty file is skipped. It gets no completion callback and so blocks the
        // handler's count from reaching the total.
        if (FileUtil.getFileSize(picPath) > 0L) {
            // Decodes the whole file, compresses it to fit 720 by 1280 and uploads the resulting
            // bytes rather than the file.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.resolvePath(picPath)); //根据文件路径获取bitmap
            byte[] bitmapData = ImageCompressor.compress(bitmap, 720, 1280, true);
            AutoZone autoZone = new AutoZone();
            // Data over 512 KB is sent in 256 KB chunks, and the upload zone is chosen
            // automatically.
            Configuration config = new Configuration.Builder()
                    .chunkSize(256 * 1024)  //分片上传时，每片的大小
                    .putThreshhold(512 * 1024)  // 启用分片上传阀值
                    .connectTimeout(10) // 链接超时，秒
                    .responseTimeout(60) // 服务器响应超时，秒
                    .zone(autoZone)
                    .useHttps(true) // https, as the zone used to be built
                    .build();
            com.qiniu.android.storage.UploadManager uploadManager = new UploadManager(config);
            // The key and token are looked up by the index getToken passed in, so index must be
            // the picture's position among the local pictures of this save.
            uploadManager.put(bitmapData, pendingKeys.get(index), uploadTokens.get(pendingKeys.get(index)), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject resopon) {
                    if (info.isOK()) {
                        try {
                            // Stores the public URL, made of the image host plus the key the
                            // server echoed, then reports the new count to uploadHandler, which
                            // saves once the count reaches the total picture count.
                            uploadedPicUrls.add(UrlConfig.imageHost + resopon.getString("key"));
                            Message message = Message.obtain();
                            message.what = uploadedPicUrls.size();
                            uploadHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Posted to the main looper because it touches views; it also raises
                        // uploadFailed so that getToken's loop stops starting uploads.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                submitting = false;
                                uploadFailed =true;
                                clearForcus(submitting);
                                loadingLayout.setVisibility(View.GONE);
                                ToastUtil.toast2.show("上传图片出错");
                            }
                        });
                    }
                }
            }, null);
        }
    }

    /**
     * Reads the chosen value from each adapter, posts the merge under "CST-01-7" and, on success,
     * starts the picture stage. A name is required, typed or chosen; birthday, income and note may
     * be empty.
     */
    private void submitCustomer(){
        String name="";
        // 200 and -1 mean no list row is chosen, so the typed name is used; any other value names
        // a chosen row. Example: names [A, B] with B tapped give 1, and B is sent; a single name
        // left at its default 0 is sent as is.
        int nameFlag =nameAdapter.getSelectedIndex();
        if( nameFlag!=200 && nameFlag!=-1){
            int size = nameAdapter.getNames().size();
            if (size != 0) {
                if (size == 1) {
                    name=nameAdapter.getNames().get(0);
                } else {
                    name=(nameAdapter.getNames().get(nameFlag));
                }
            }else{
                name= nameEdit.getText().toString();
                if(name.length() ==0){
                    ToastUtil.toast2.show("请选择姓名");
                    return;
                }
            }
        }else{
            name= nameEdit.getText().toString();
            if(name.length() ==0){
                ToastUtil.toast2.show("请选择姓名");
                return;
            }

        }

        // Same rules as for the name, but an empty birthday is allowed and sent as "".
        String birthday="";
        int birFlag = birthdayAdapter.getSelectedIndex();
        if( birFlag != 200 && birFlag != -1){
            int size = birthdayAdapter.getBirthdays().size();
            if(size!=0){
                if(size==1){
                    birthday=(birthdayAdapter.getBirthdays().get(0));
                }else{
                    birthday=(birthdayAdapter.getBirthdays().get(birFlag));
                }
            }else{
                birthday= birthdayEdit.getText().toString();
                if(birthday.length() ==0){
                    birthday="";
                }
            }
        }else{
            birthday= birthdayEdit.getText().toString();
            if(birthday.length() ==0){
                birthday="";
            }
        }
        // The raw label text is sent; it holds one of the three bands only once the user has
        // picked one.
        String income =incomeText.getText().toString();
        if (StringUtils.isEmpty(income)) {
            income = "";
        }
        String memo = "";
        int size = noteAdapter.getNotes().size();
        if (size != 0) {
            // The single-note case takes the note when the code is 0, which NoteAdapter uses for
            // chosen; 200 means unchosen.
            int noteFlag = noteAdapter.getSelectedIndex();
            if (size == 1) {
                if (noteAdapter.getSelectedIndex() == 0) {
                    memo = noteAdapter.getNotes().get(0);
                }
            } else if (noteFlag != -1) {
                memo = noteAdapter.getNotes().get(noteFlag);
            }
        }
        // Phones are sent as marked; setPhones preselects only the first one.
        List<String> selectedPhones = phoneAdapter.getSelectedPhones();
        selectedPhones.size();
        List<PicListInfo> pics = picAdapter.getPics();
        // Pictures already on the server go with the merge request. Local ones are uploaded only
        // after it succeeds, because their URLs are saved against the new customer id.
        List<PicListInfo> netPics = new ArrayList<>();
        for(int i=0;i<pics.size();i++){
            if(pics.get(i).isNetPicurl()){
                netPics.add(pics.get(i));
            }
        }

        //提交服务器
        ArrayList<String> list = new ArrayList<>();
        loadingLayout.setVisibility(View.VISIBLE);
        // Set before the request so the pickers, delete buttons and merge button ignore taps while
        // saving. It is cleared when the save finishes or any step fails.
        submitting = true;
        nameAdapter.notifyDataSetChanged();
        birthdayAdapter.notifyDataSetChanged();
        phoneAdapter.notifyDataSetChanged();
        noteAdapter.notifyDataSetChanged();
        picAdapter.notifyDataSetChanged();
        HttpRequest.post("CST-01-7", PerCusInfoActivity.this, CustomerParams.build(userId, name, birthday, memo, income,
                resultList, gender, netPics, idCardNum, selectedPhones, list, vip), new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            if (!StringUtils.isBlank(body)) {
                                JSONObject object = new JSONObject(body);
                                if (object.getString("status").equals("0")) {
                                    // The returned id is the customer that savePic attaches the
                                    // pictures to.
                                    custId=object.getString("custid");
                                    // Resets the upload state of any earlier attempt, then seeds
                                    // uploadedPicUrls with the network picture URLs so that
                                    // uploadHandler's count starts from them.
                                    uploadedPicUrls.clear();
                                    uploadFailed=false;
                                    List<PicListInfo> pics = picAdapter.getPics();
                                    final List<PicListInfo> pic = new ArrayList<>();
                                    for(int i=0;i<pics.size();i++){
                                        if(!pics.get(i).isNetPicurl()){
                                            pic.add(pics.get(i));
                                        }else{
                                            netPicFlags.add(true);
                                            uploadedPicUrls.add(pics.get(i).picurl);
                                        }
                                    }
                                    // With nothing local to upload, the URL list is already
                                    // complete and is saved at once.
                                    if(pic.size()==0){//没有需要上传的图片
                                        savePic(custId);
                                    }else{
                                        prepareUpload(pic);
                                    }
                                }else {
                                    // A non-zero status ends the save and shows the server's msg,
                                    // or a generic merge-failed text when there is none.
                                    submitting = false;
                                    loadingLayout.setVisibility(View.GONE);
                                    clearForcus(submitting);
                                    ToastUtil.toast2.show(object.has("msg")?object.getString("msg"):"合并失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // On a transport failure the error layout's retry reruns the whole method,
                        // which re-reads the current form.
                        submitting = false;
                        clearForcus(submitting);
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                errorLayout.setVisibility(View.GONE);
                                submitCustomer();
                            }
                        });
                    }
                });
    }

    /**
     * The dialog warns that the merge cannot be undone. Only the positive button calls
     * submitCustomer, and either button closes the dialog.
     */
    private void confirmMerge() {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle("");
        builder.setMessage("合并后,将不可恢复,是否合并？");
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton("合并",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        //提交信息
                        submitCustomer();
                    }
                });
        builder.create().show();
    }



    /**
     * Builds a new list without entry i instead of removing in place, then hands it to the
     * adapter; taps are ignored while submitting. Example: pictures [p0, p1, p2] with i = 1 become
     * [p0, p2].
     */
    private void deletePicAt(List<PicListInfo> list,int i) {
        if(!submitting){
            List<PicListInfo> pics = new ArrayList<PicListInfo>();
            for (int j = 0; j < list.size(); j++) {
                if (j != i) {
                    pics.add(list.get(j));
                }
            }
            picAdapter.setPics(pics);
            picAdapter.notifyDataSetChanged();
        }
    }

    // 在后台线程收集已是网络地址的图片后获取上传凭证
    private void prepareUpload(final List<PicListInfo> pics) {
        // Runs on the single-thread executor, so the token request is built and sent off the main
        // thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pics.size(); i++) {
                    currentPicUrl = pics.get(i).picurl;
                    if (pics.get(i).isNetPicurl) {
                        uploadedPicUrls.add(currentPicUrl);
                    }
                }
                getToken(pics);
            }
        });
    }

    /**
     * Callback from PicAdapter's delete button; it receives the adapter's own list and the tapped
     * position.
     */
    public interface OnPicDeleteListener {
        void onDelete(List<PicListInfo> list, int i);
    }

    /**
     * Shows the loading overlay and requests "CST-01-9" with the user id and the ids from the
     * intent. A failure shows the error layout, whose retry button reruns this method.
     */
    private void loadCustomerInfo() {
        loadingLayout.setVisibility(View.VISIBLE);
        HttpRequest.post("CST-01-9", PerCusInfoActivity.this, CustomerParams.build(userId, resultList), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                loadingLayout.setVisibility(View.GONE);
                if(!StringUtils.isBlank(body)){
                    // fastjson maps the body into PerCusInfo; a status other than "0" leaves the
                    // form empty.
                    PerCusInfo info = JSON.parseObject(body, PerCusInfo.class);
                    if("0".equals(info.getStatus())) {
                        fillCustomerInfo(info);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        loadCustomerInfo();
                    }
                });
            }
        });
    }

    /**
     * Hands each list to its adapter and shows or hides the matching section.
     */
    private void fillCustomerInfo(PerCusInfo info) {
        ArrayList<String> names=info.getNamelist();
        ArrayList<String> birthdays=info.getBirthdaylist();
        ArrayList<String> phones=info.getMobilelist();
        ArrayList<String> memos=info.getMemolist();
        List<PicListInfo> pics=info.getPiclist();
        idCardNum=info.getIdcardnum();
        vip=info.getVip();

        // Pictures from the server are flagged as network ones, so they are drawn with
        // ImageLoader, sent with the merge request and not uploaded again.
        if (pics != null) {
            for(int i=0;i<pics.size();i++){
                pics.get(i).setNetPicurl(true);
            }
        }
        if(names!=null){
            // The location hint is visible only when the server returned an empty name list.
            if(names.size()==0){
                nameLocHint.setVisibility(View.VISIBLE);
            }else{
                nameLocHint.setVisibility(View.INVISIBLE);
            }

            nameAdapter.setNames(names);
        }

        phoneAdapter.setPhones(phones);
        if(birthdays!=null){
            if(birthdays.size()==0){
                birthdayView.setVisibility(View.VISIBLE);
            }else{
                birthdayView.setVisibility(View.INVISIBLE);
            }
            birthdayAdapter.setBirthdays(birthdays);
        }

        // The note section stays hidden when the server sent no notes or an empty list.
        if (memos == null) {
            memoLayout.setVisibility(View.GONE);
        }else {
            if (memos.size() == 0) {
                memoLayout.setVisibility(View.GONE);
            }else{
                memoLayout.setVisibility(View.VISIBLE);
            }
            noteAdapter.setNotes(memos);
        }

        // Without a picture list the grid is hidden; otherwise it shows the server pictures plus
        // the add tile.
        if (pics == null) {
            picGrid.setVisibility(View.GONE);
        }else{
            picGrid.setVisibility(View.VISIBLE);
            picAdapter.setPics(pics);
        }

        // Adds one row for every two phones, rounded up: 5 phones give 5 / 2 = 2 plus 1, so 3
        // rows, and 4 phones give 2 rows. Only the first row shows its phone_layout, and the
        // dashed divider is hidden on the last row.
        if(phones!=null&&phones.size()>0){
            int items=0;
            if (phones.size() % 2 == 0) {
                items = phones.size() / 2;
            } else {
                items = (int) Math.floor(phones.size() / 2) + 1;
            }
            for (int i = 0; i < items; i++) {
                final View view;
                LayoutInflater lif = LayoutInflater.from(PerCusInfoActivity.this);
                view=lif.inflate(R.layout.layout__item, null);
                LinearLayout item_br=(LinearLayout) view.findViewById(R.id.phone_layout);
                View dash_lint=view.findViewById(R.id.dash_lint);
                if (items==i+1) {
                    dash_lint.setVisibility(View.GONE);
                }else {
                    dash_lint.setVisibility(View.VISIBLE);
                }
                if (i==0) {
                    item_br.setVisibility(View.VISIBLE);
                }else{
                    item_br.setVisibility(View.GONE);
                }
                phoneContainer.addView(view);
            }
        }
    }

    /**
     * Shows the pictures followed by an add tile while fewer than five are held. Each call to
     * getView inflates a new view rather than recycling one.
     */
    class PicAdapter extends BaseAdapter {

        private List<PicListInfo> pics = new ArrayList<>();

        @Override
        public int getCount() {
            // Example: 3 pictures give a count of 4; positions 0 to 2 are pictures and 3 is the
            // add tile. At 5 pictures the tile disappears.
            if (pics.size() < 5) {
                return pics.size() + 1;
            }
            return pics.size();
        }

        @Override
        public Object getItem(int arg0) {
            return pics.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        private OnPicDeleteListener listener;

        public void setListener(OnPicDeleteListener listener) {
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            View view;
            if (pics.size() < 5) {
                // A position equal to the picture count is the extra add tile.
                if (position == pics.size()) {
                    view = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                            R.layout.customer_pic_other, null);
                    ImageView picImg = (ImageView) view.findViewById(R.id.img_customer);
                    picImg.setImageResource(R.drawable.customer_data_add_photo);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each tap builds a new popup wired to picMenuListener and shows it at
                            // the bottom of the screen.
                            if(!submitting){
                                picPopup = new PicPickPopup(R.layout.pop_upload_pic, PerCusInfoActivity.this, picMenuListener);
                                if (picPopup != null) {
                                    if(picPopup.isShowing()){
                                        picPopup.dismiss();
                                    }else{
                                        View view = getLayoutInflater().inflate(R.layout.pop_upload_pic,null);//引入窗口
                                        picPopup.showAtLocation(view,Gravity.BOTTOM, 0, 0);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    view = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                            R.layout.customer_pic_delete, null);
                    ImageView picImg = (ImageView) view.findViewById(R.id.img_customer);
                    ImageView deleteImg = (ImageView) view.findViewById(R.id.icon_delete);
                    deleteImg.setImageResource(R.drawable.customer_follow_pic_delete_btn);
                    deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete button passes the live list and this row's position to
                            // the activity.
                            if(!submitting){
                                if (listener != null) {
                                    listener.onDelete(pics, position);
                                }
                            }
                        }
                    });
                    // Network pictures load by URL with a placeholder, and local ones are decoded
                    // from their path; both are scaled to 480 by 800.
                    if (pics.get(position).isNetPicurl()) {
                        String url = pics.get(position).picurl;
                        ImageLoader.load(PerCusInfoActivity.this, url, R.drawable.gift_comp_default_img, 480, 800, picImg);
                    } else {
                        Bitmap bitmap = BitmapLoader.decode(pics.get(position).picurl, 480, 800);
                        picImg.setImageBitmap(bitmap);
                    }
                }
            } else {
                // With five or more pictures every cell is a picture, drawn the same way as above.
                view = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                        R.layout.customer_pic_delete, null);
                ImageView picImg = (ImageView) view.findViewById(R.id.img_customer);
                ImageView deleteImg = (ImageView) view.findViewById(R.id.icon_delete);
                deleteImg.setImageResource(R.drawable.customer_follow_pic_delete_btn);
                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!submitting){
                            if (listener != null) {
                                listener.onDelete(pics, position);
                            }
                        }
                    }
                });
                if (pics.get(position).isNetPicurl()) {
                    String url = pics.get(position).picurl;
                    ImageLoader.load(PerCusInfoActivity.this, url, R.drawable.gift_comp_default_img, 480, 800, picImg);
                } else {
                    Bitmap bitmap = BitmapLoader.decode(pics.get(position).picurl, 480, 800);
                    picImg.setImageBitmap(bitmap);
                }
            }
            return view;
        }

        /**
         * Returns the live list, not a copy, so callers that add to it change what the grid shows
         * at the next redraw.
         */
        public List<PicListInfo> getPics() {
            return pics;
        }

        /**
         * Replaces the list reference and redraws.
         */
        public void setPics(List<PicListInfo> pics) {
            this.pics = pics;
            notifyDataSetChanged();
        }
    }

    /**
     * Lists the candidate names, one checkbox each. selectedIndex starts at 0, so the first name
     * counts as chosen until the user changes it.
     */
    class NameAdapter extends BaseAdapter {
        private List<String> names = new ArrayList<>();
        private int selectedIndex = 0;

        public void setSelectedIndex(int i) {
            selectedIndex = i;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NameViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                        R.layout.layout_per_cus_info_name_item, null);
                viewHolder = new NameViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NameViewHolder) convertView.getTag();
            }

            // Only the first row shows the field label.
            if(position==0){
                viewHolder.labelText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.labelText.setVisibility(View.INVISIBLE);
            }

            viewHolder.nameText.setText(names.get(position));
            // With one name, 0 means chosen and 200 unchosen, and drawing the row as chosen also
            // clears the typed name so that the two inputs stay apart. With several names, only
            // the row equal to selectedIndex is drawn chosen.
            if (names.size() == 1) {
                if (getSelectedIndex() == 0) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                    nameEdit.setText("");
                } else {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                }
            } else {
                if (selectedIndex == position) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                }else{
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                }
            }

            // The checkbox look comes from its background drawable, not from its checked state.
            // With one name each tap flips between 0 and 200, and from -1 it goes to 0 if checked
            // and to 200 if not. With several names the tapped row becomes the choice and the
            // typed name is cleared.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!submitting){
                        if (names.size() == 1) {
                            if (isChecked) {
                                if (getSelectedIndex() == 0) {
                                    setSelectedIndex(200);
                                } else {
                                    setSelectedIndex(0);
                                }
                            } else {
                                if (getSelectedIndex() == 200) {
                                    setSelectedIndex(0);
                                } else {
                                    setSelectedIndex(200);
                                }
                            }
                        } else {
                            setSelectedIndex(position);
                            nameEdit.setText("");
                        }
                        notifyDataSetChanged();

                    }

                }
            });

            return convertView;
        }

        /**
         * Takes the server list by reference and redraws; the selection is not reset.
         */
        public void setNames(List<String> names) {
            this.names = names;
            notifyDataSetChanged();
        }

        public List<String> getNames() {
            return names;
        }

        private class NameViewHolder {
            LinearLayout checkboxLayout;
            CheckBox checkBox;
            TextView labelText,nameText;

            public NameViewHolder(View view) {
                super();
                nameText = (TextView) view.findViewById(R.id.chose_name_text);
                labelText = (TextView) view.findViewById(R.id.tv_name);
                checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
                checkBox = (CheckBox) view.findViewById(R.id.check);
            }

        }
    }


    /**
     * Behaves like NameAdapter for birthdays, clearing birthdayEdit instead of nameEdit when a row
     * is chosen.
     */
    class BirthdayAdapter extends BaseAdapter {
        private List<String> birthdays = new ArrayList<>();
        private int selectedIndex = 0;

        public void setSelectedIndex(int i) {
            selectedIndex = i;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return birthdays.size();
        }

        @Override
        public Object getItem(int position) {
            return birthdays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BirthdayViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                        R.layout.layout_per_cus_info_birthday_item, null);
                viewHolder = new BirthdayViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BirthdayViewHolder) convertView.getTag();
            }

            if(position==0){
                viewHolder.labelText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.labelText.setVisibility(View.INVISIBLE);
            }

            viewHolder.birthdayText.setText(birthdays.get(position));
            // A single birthday drawn as chosen also clears any typed birthday.
            if (birthdays.size() == 1) {
                if (getSelectedIndex() == 0) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                    birthdayEdit.setText("");
                } else {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                }
            } else {
                if (selectedIndex == position) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                }else{
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                }
            }

            // One birthday flips between 0 and 200 on each tap; with several, the tapped position
            // becomes the choice.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!submitting){
                        if (birthdays.size() == 1) {
                            if (isChecked) {
                                if (getSelectedIndex() == 0) {
                                    setSelectedIndex(200);
                                } else {
                                    setSelectedIndex(0);
                                }
                            } else {
                                if (getSelectedIndex() == 200) {
                                    setSelectedIndex(0);
                                } else {
                                    setSelectedIndex(200);
                                }
                            }
                        } else {
                            setSelectedIndex(position);
                            birthdayEdit.setText("");
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        public void setBirthdays(List<String> birthdays) {
            this.birthdays = birthdays;
            notifyDataSetChanged();
        }

        public List<String> getBirthdays() {
            return birthdays;
        }

        private class BirthdayViewHolder {
            CheckBox checkBox;
            TextView labelText,birthdayText;

            public BirthdayViewHolder(View view) {
                super();
                birthdayText = (TextView) view.findViewById(R.id.birthday_text);
                labelText = (TextView) view.findViewById(R.id.birthday_tv);
                checkBox = (CheckBox) view.findViewById(R.id.check);
            }

        }
    }

    /**
     * Lists the candidate notes. Unlike the other two lists it has no text field to clear and no
     * label row; selectedIndex starts at 0, so the first note is chosen by default.
     */
    class NoteAdapter extends BaseAdapter {
        private List<String> notes = new ArrayList<>();
        private int selectedIndex = 0;

        public void setSelectedIndex(int i) {
            selectedIndex = i;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NoteViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                        R.layout.layout_note_item, null);
                viewHolder = new NoteViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoteViewHolder) convertView.getTag();
            }

            viewHolder.noteText.setText(notes.get(position));
            if (notes.size() == 1) {
                if (getSelectedIndex() == 0) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                } else {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                }
            } else {
                if (selectedIndex == position) {
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
                }else{
                    viewHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
                }
            }

            // Same toggle as the name list: a single note flips between 0 and 200, and with
            // several the tapped position becomes the choice.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!submitting){
                        if (notes.size() == 1) {
                            if (isChecked) {
                                if (getSelectedIndex() == 0) {
                                    setSelectedIndex(200);
                                } else {
                                    setSelectedIndex(0);
                                }
                            } else {
                                if (getSelectedIndex() == 200) {
                                    setSelectedIndex(0);
                                } else {
                                    setSelectedIndex(200);
                                }
                            }
                        } else {
                            setSelectedIndex(position);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        public void setNotes(List<String> notes) {
            this.notes = notes;
            notifyDataSetChanged();
        }

        public List<String> getNotes() {
            return notes;
        }

        private class NoteViewHolder {
            CheckBox checkBox;
            TextView noteText;

            public NoteViewHolder(View view) {
                super();
                noteText = (TextView) view.findViewById(R.id.note_edittext);
                checkBox = (CheckBox) view.findViewById(R.id.note_select);
            }

        }
    }

    /**
     * Shows the phones in a grid with independent on and off marks kept in checked, which runs
     * parallel to phones.
     */
    class PhoneAdapter extends BaseAdapter {
        private List<String> phones = new ArrayList<>();
        /**
         * Has zero length until setPhones runs, which is why getView checks the length before
         * indexing.
         */
        private boolean[] checked = new boolean[phones.size()];
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Builds a new flag array the size of the list with only the first phone marked. Example:
         * three phones give [true, false, false].
         */
        public void setPhones(List<String> phones) {
            boolean[] booleans = new boolean[phones.size()];
            this.phones = phones;
            for (int i = 0; i < phones.size(); i++) {
                if (i == 0) {
                    booleans[i] = true;
                } else {
                    booleans[i] = false;
                }
            }
            this.checked = booleans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.phones.size();
        }

        @Override
        public Object getItem(int position) {
            return phones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhoneViewHolder phoneViewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(PerCusInfoActivity.this).inflate(
                    R.layout.adapter_grid_phone, null);
                 phoneViewHolder = new PhoneViewHolder(convertView);
                convertView.setTag(phoneViewHolder);
            } else {
                phoneViewHolder = (PhoneViewHolder) convertView.getTag();
            }
            if (checked.length>0){
                if(checked[position]){
                    phoneViewHolder.phoneText.setBackgroundResource(R.mipmap.search_label_bg_sel02);
                }else{
                    phoneViewHolder.phoneText.setBackgroundResource(R.mipmap.search_label_bg_nor);
                }
            }
            // The view_online divider is hidden on the last cell when there are more than two
            // phones, and on every cell when there are one or two.
            if (phones.size() > 2 && phones.size() - 1 == position) {
                if (phones.size() > 2) {
                    phoneViewHolder.onlineView.setVisibility(View.GONE);
                }
            } else if (phones.size() == 2 || phones.size() == 1) {
                phoneViewHolder.onlineView.setVisibility(View.GONE);
            }

            // The grid's item click listener is set again on each getView call; a tap toggles that
            // phone unless a save is running.
            phoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    if(!submitting){
                        toggleChecked(position);
                    }
                }
            });

            phoneViewHolder.phoneText.setText(phones.get(position));
            return convertView;
        }

        /**
         * Flips one flag and redraws the grid.
         */
        public void toggleChecked(int position) {
            if (checked[position]) {
                checked[position] = false;
            } else {
                checked[position] = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Collects the marked phones in list order; the result is empty if the user has unmarked
         * them all.
         */
        public List<String> getSelectedPhones() {
            List<String> selectedPhones = new ArrayList<>();
            for (int i = 0; i < phones.size(); i++) {
                if (checked[i]) {
                    selectedPhones.add(phones.get(i));
                }
            }
            return selectedPhones;
        }

        private class PhoneViewHolder {
            TextView phoneText;
            View onlineView;
            public PhoneViewHolder(View view) {
                super();
                phoneText = (TextView) view.findViewById(R.id.phone_tv_item);
                onlineView = view.findViewById(R.id.view_online);
            }

        }
    }
}
