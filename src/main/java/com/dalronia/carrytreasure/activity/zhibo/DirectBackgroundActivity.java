/*
 * Lets the user choose a background image for a live room, a series or a live setting, either from
 * the backgrounds the server lists or from a local photo, and returns the chosen URLs to the
 * caller through setResult. onCreate turns the "from" extra into a request type and calls
 * dorequest45, whose success fills the grid through bindData and pre-selects one background.
 * Saving a server URL returns at once with its matching list-image URL. Saving a local file calls
 * getToken, which builds an original key and a scale key, asks for upload tokens and starts one
 * UploadTask for each key found in the response. The shared paths, images and uploadMap hold that
 * state until UploadCompletionHandler has seen every upload.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.zhibo.BackgroundInfo;
import com.dalronia.carrytreasure.bean.zhibo.LIVE45Info;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.BackgroundAdapter;
import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.MenuPopupWindow;
import unnamed.NetworkUtils;
import unnamed.PictureSelectorHelper;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class DirectBackgroundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 直播间id
     */
    public String roomId;

    /**
     * 直播间类型
     */
    public String roomType;

    /**
     * 来源页面：directsetting、zhibo、series
     */
    public String from;

    /**
     * 请求类型
     * 1.查询直播间背景
     * 2.查询直播设置背景
     * 3.查询系列背景
     */
    public String requestType;

    /**
     * 预览的背景url
     */
    public String previewUrl;

    /**
     * Parsed body of the last successful live-45 response; bindData reads the lists, the room
     * picture, the room name and the follower count from it.
     */
    public LIVE45Info liveinfo;

    public SwipeRefreshLayout swipeRefreshLayout;
    public ImageView backImg;
    public LinearLayout nameLayout;
    public ImageView backgroud;
    public ImageView userHead;
    public TextView nameTv;
    public TextView attentionTv;
    public TextView roomNameTv;
    public ImageView isv;
    public RelativeLayout defalBgLayout;
    public RelativeLayout localBgLayout;
    public RelativeLayout networkBad;
    public MyGridView gridView;

    public TextView saveTV;
    public LinearLayout scrollTopLayout;
    public TextView top_right_tv;
    public BackgroundAdapter backgroundAdapter;

    /**
     * Full-size background URLs from the server; the grid position, the bgList index and this
     * index all point at the same background.
     */
    public List<String> bgUrlList = new ArrayList();
    /**
     * Entry i is sent as the scaled URL when entry i of bgUrlList is saved, so both lists are read
     * by the same index.
     */
    public List<String> listUrlList = new ArrayList();
    /**
     * One adapter item per bgUrlList entry; the choice flag on each item drives which cell is
     * drawn as selected.
     */
    public List<BackgroundInfo> bgList = new ArrayList<>();


    public Uri cropImageUri;

    /**
     * Holds either an http URL from the server list or a local file path from the picker, and
     * onClick picks the save path by checking for the "http" prefix.
     */
    public String selectedUrl;
    /**
     * Stays null when the selected URL has no match in bgUrlList.
     */
    public String selectedScaleUrl;

    /**
     * Storage keys made in getToken; scaleUrl is also compared against each path to decide which
     * upload gets the "scale" type.
     */
    public String originalUrl;
    public String scaleUrl;

    public MenuPopupWindow menuPopupWindow;
    public Uri imageUri;
    /**
     * Maps each generated storage key to the full resource URL reported after its upload, so
     * results can be found by key whatever order the uploads finish in.
     */
    public Map<String, String> uploadMap = new HashMap<>();
    /**
     * Keys from getToken in order, original first and scale second; UploadCompletionHandler reads
     * index 0 as "url" and index 1 as "scalurl".
     */
    public List<String> paths = new ArrayList<>();

    /**
     * URLs of finished uploads; the save completes when this list is as long as paths.
     */
    public ArrayList<String> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direc_background);
        // "from" is read before initView because initView uses it to decide which header views to
        // show.
        from = getIntent().getStringExtra("from");
        previewUrl = getIntent().getStringExtra("previewurl");
        roomId = getIntent().getStringExtra(IntentKeys.ROOM_ID);
        roomType = getIntent().getStringExtra(IntentKeys.ROOM_TYPE);
        initView();
        // Without a "from" extra the screen closes at once, since no request type can be chosen.
        if (!StringUtils.isEmptyOrNull(from)) {
            // Mapping: "directsetting" gives "1", "zhibo" gives "2" and "series" gives "3"; any
            // other value leaves requestType null.
            if ("directsetting".equalsIgnoreCase(from)) {
                requestType = "1";
            } else if ("series".equalsIgnoreCase(from)) {
                requestType = "3";
            } else if ("zhibo".equalsIgnoreCase(from)) {
                requestType = "2";
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                networkBad.setVisibility(View.GONE);
                dorequest45(requestType);
            } else {
                networkBad.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    /**
     * Empties the key and result lists so the count check in UploadCompletionHandler starts from
     * zero on the next save; uploadMap is kept, but each new key is unique.
     */
    public void clearData() {
        images.clear();
        paths.clear();
    }

    /**
     * Selection order: the previewUrl extra first, then the room's saved backgroundpic, then the
     * first grid item. A relative URL gets the base URL prepended before the case-insensitive
     * match; for example "/img/a.jpg" becomes base plus "/img/a.jpg", and a match at index 2 flags
     * item 2 and sets selectedUrl to bgUrlList[2]. If nothing matches, the image is still
     * previewed but selectedUrl stays unset, so saving just closes the screen.
     */
    public final void bindData(LIVE45Info liveinfo) {
        bgUrlList = liveinfo.getBgimglist();
        listUrlList = liveinfo.getListimglist();
        for (int i = 0; i < bgUrlList.size(); i++) {
            BackgroundInfo backgroundInfo = new BackgroundInfo();
            backgroundInfo.setUrl(bgUrlList.get(i));
            bgList.add(backgroundInfo);
        }
        backgroundAdapter.setData(bgList);
        if (!StringUtils.isEmptyOrNull(previewUrl)) {
            if (!previewUrl.startsWith("http")) {
                previewUrl = ApiConfig.getBaseUrl() + previewUrl;
            }
            ImageLoader.load(previewUrl, backgroud);
            for (int i = 0; i < bgUrlList.size(); i++) {
                if (previewUrl.equalsIgnoreCase(bgUrlList.get(i))) {
                    List<BackgroundInfo> list = backgroundAdapter.getData();
                    if (list != null && list.size() > 0) {
                        list.get(i).setHasChoice("Y");
                        backgroundAdapter.notifyDataSetChanged();
                    }
                    selectedUrl = bgUrlList.get(i);
                    break;
                }
            }
        } else {
            String backgroundUrl = liveinfo.getBackgroundpic();
            if (!StringUtils.isEmptyOrNull(backgroundUrl)) {
                if (!backgroundUrl.startsWith("http")) {
                    backgroundUrl = ApiConfig.getBaseUrl() + backgroundUrl;
                }
                ImageLoader.load(backgroundUrl, backgroud);
                for (int i = 0; i < bgUrlList.size(); i++) {
                    if (backgroundUrl.equalsIgnoreCase(bgUrlList.get(i))) {
                        List<BackgroundInfo> list = backgroundAdapter.getData();
                        if (list != null && list.size() > 0) {
                            list.get(i).setHasChoice("Y");
                            backgroundAdapter.notifyDataSetChanged();
                        }
                        selectedUrl = bgUrlList.get(i);
                        break;
                    }
                }
            } else {
                List<BackgroundInfo> list = backgroundAdapter.getData();
                if (list != null && list.size() > 0) {
                    list.get(0).setHasChoice("Y");
                    backgroundAdapter.notifyDataSetChanged();
                }
                if (bgUrlList.size() > 0) {
                    selectedUrl = bgUrlList.get(0);
                    ImageLoader.load(selectedUrl, backgroud);
                }
            }
        }
        // The room picture is loaded as a 62dp square, with the default head drawable as a
        // placeholder.
        ImageLoader.loadWithPlaceholder(liveinfo.getRoompic(), R.drawable.user_card_head, DensityUtil.dpToPx(this, 62.0F), DensityUtil.dpToPx(this, 62.0F), userHead);
        roomNameTv.setText(liveinfo.getRoomname());
        attentionTv.setText(liveinfo.getRoomattentionnum() + "人关注");
    }

    public final void initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_ly);
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) getResources().getDimension(R.dimen.offheight));
        swipeRefreshLayout.setColorSchemeResources(R.color.systemcolor);
        backImg = findViewById(R.id.back_btn);
        nameLayout = findViewById(com.dalronia.saleshelper.R.id.name_layout);
        backgroud = findViewById(R.id.background_image);
        userHead = findViewById(R.id.head_pic);
        nameTv = findViewById(R.id.nick_name);
        attentionTv = findViewById(R.id.attention_num);
        roomNameTv = findViewById(R.id.room_name);
        isv = findViewById(R.id.isv_img);
        defalBgLayout = findViewById(R.id.upload_layout);
        localBgLayout = findViewById(R.id.local_layout);
        networkBad = findViewById(R.id.network_bad);
        gridView = findViewById(R.id.gridview);
        top_right_tv = findViewById(R.id.preservation);
        saveTV = findViewById(R.id.submit_btn);
        scrollTopLayout = findViewById(R.id.scrolltop);
        // Giving this layout focus first keeps other children from taking the initial focus.
        scrollTopLayout.setFocusable(true);
        scrollTopLayout.setFocusableInTouchMode(true);
        scrollTopLayout.requestFocus();

        backImg.setOnClickListener(this);
        defalBgLayout.setOnClickListener(this);
        saveTV.setOnClickListener(this);
        top_right_tv.setOnClickListener(this);
        networkBad.setOnClickListener(this);

        // Height is 12/25 of the screen width; for example, a 1080px-wide screen gives 1080 * 12 /
        // 25 = 518.4, cast to 518px.
        int heigh = (int) (DensityUtil.getScreenWidth(this) * 12.0f / 25.0f);
        LinearLayout.LayoutParams backlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heigh);
        localBgLayout.setLayoutParams(backlp);
        // The avatar, follower count and name row are shown only when the screen was not opened
        // from "zhibo" or "series".
        if (!"zhibo".equalsIgnoreCase(from) && !"series".equalsIgnoreCase(from)) {
            userHead.setVisibility(View.VISIBLE);
            attentionTv.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
        }
        backgroundAdapter = new BackgroundAdapter(this);
        gridView.setAdapter(backgroundAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the choice flags, flags the tapped item and redraws; the position check
                // keeps the bgUrlList read in range before previewing and selecting that URL.
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    backgroundAdapter.getData().get(i).setHasChoice("");
                }
                backgroundAdapter.getData().get(position).setHasChoice("Y");
                backgroundAdapter.notifyDataSetChanged();
                if (position < bgUrlList.size()) {
                    String url = bgUrlList.get(position);
                    ImageLoader.load(url, backgroud);
                    selectedUrl = bgUrlList.get(position);
                }

            }
        });
    }

    /**
     * 查询配置页信息
     *
     * @param type 1：查询直播间背景，2：查询直播设置背景，3：查询系列背景
     */
    public void dorequest45(String type) {
        // Shows the spinner and hides the save button and top layout until a callback calls
        // setLoadingState(false).
        setLoadingState(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("type", type);
            jsonObject.put(IntentKeys.ROOM_ID, roomId);
            jsonObject.put(IntentKeys.ROOM_TYPE, roomType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedAction("live-45", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Loading is switched off before parsing, so the UI comes back even if the
                    // body is empty or is not JSON.
                    setLoadingState(false);
                    if (StringUtils.isEmptyOrNull(response))
                        return;
                    JSONObject object = new JSONObject(response);
                    if (object.has("status")) {
                        // Status "0" means success and the body is parsed and bound; any other
                        // status shows the server's msg, if there is one.
                        if ("0".equalsIgnoreCase((String) object.get("status"))) {
                            liveinfo = JsonParser.parseJson(response, LIVE45Info.class);
                            bindData(liveinfo);
                            return;
                        }
                        if (object.has("msg"))
                            ToastUtils.show(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String response) {
                try {
                    setLoadingState(false);
                    // A failure body that is not JSON is only logged, and no toast is shown.
                    JSONObject object = new JSONObject(response);
                    if (object.has("msg"))
                        ToastUtils.show(object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A single flag drives both the refresh spinner and the visibility of the bottom controls:
     * true hides them and false shows them.
     */
    public final void setLoadingState(boolean isLoading) {
        swipeRefreshLayout.setEnabled(isLoading);
        swipeRefreshLayout.setRefreshing(isLoading);
        saveTV.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        scrollTopLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Passing true locks the screen while an upload runs: the spinner is on and the upload,
     * top-right save and bottom save buttons are disabled; passing false reverses this.
     */
    public final void setControlsEnabled(boolean enabled) {
        swipeRefreshLayout.setRefreshing(enabled);
        swipeRefreshLayout.setEnabled(enabled);
        defalBgLayout.setEnabled(!enabled);
        top_right_tv.setEnabled(!enabled);
        saveTV.setEnabled(!enabled);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the last one are dropped, so one save cannot start twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (R.id.back_btn == v.getId()) {
            finish();
        } else if (R.id.upload_layout == v.getId()) {
            // Opens the picker for a single image.
            PictureSelectorHelper.selectPictures(this, 1, false, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    if (result != null && !result.isEmpty()) {
                        // 获取所选图片的真实路径
                        selectedUrl = result.get(0).getRealPath();

                        // 加载图片
                        ImageLoader.load(new File(selectedUrl), backgroud);

                        // 更新 gridView 中的选择状态
                        List<BackgroundInfo> list = backgroundAdapter.getData();
                        // Sets every grid item to "N" because selectedUrl now names a local file,
                        // not a server background.
                        for (int i = 0; i < list.size(); i++) {
                            backgroundAdapter.getData().get(i).setHasChoice("N");
                        }
                        backgroundAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onCancel() {
                }
            });

        } else if (R.id.submit_btn == v.getId() || R.id.preservation == v.getId()) {
            // With nothing selected, saving closes the screen without setting a result.
            if (!StringUtils.isEmptyOrNull(selectedUrl)) {
                if (selectedUrl.startsWith("http")) {
                    // Finds the scaled URL stored at the same index as the selected server URL.
                    for (int i = 0; i < bgUrlList.size(); i++) {
                        if (selectedUrl.equals(bgUrlList.get(i))) {
                            selectedScaleUrl = listUrlList.get(i);
                            break;
                        }
                    }
                    Intent intent = new Intent();
                    // setResult returns to whichever activity started this one; the class set here
                    // only fills the component of the result intent.
                    if ("directsetting".equalsIgnoreCase(from)) {
                        intent.setClass(this, DirectSettingActivity.class);
                    } else {
                        intent.setClass(this, ZhiBoCreateSeriesActivity.class);
                    }
                    intent.putExtra("scalurl", selectedScaleUrl);
                    intent.putExtra("url", selectedUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Controls stay locked until UploadCompletionHandler, UploadTask or a failed
                    // token request unlocks them.
                    setControlsEnabled(true);
                    getToken(selectedUrl);
                }
            } else {
                finish();
            }
        } else if (R.id.network_bad == v.getId()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                networkBad.setVisibility(View.GONE);
                dorequest45(requestType);
            } else {
                networkBad.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The caller must pass a path that contains "."; the suffix from the last dot, for example
     * ".jpg", ends both keys.
     */
    public void getToken(String filePath) {
        StringBuilder keys = new StringBuilder();
        // The folder depends on the source: "directsetting" gives "back/", "zhibo" gives
        // "zbjjback/", and any other source gives "xlkback/".
        String keyTag0 = "directsetting".equalsIgnoreCase(from) ? "back/" : "zhibo".equalsIgnoreCase(from) ? "zbjjback/" : "xlkback/";
        if (!StringUtils.isEmptyOrNull(filePath)) {
            String fileTag = filePath.substring(filePath.lastIndexOf("."));
            // Keys look like "v2/back/<yyyyMMdd>/<uuid><millis>.jpg", and the scale key adds
            // "scale" before the suffix. Both are sent joined by a comma and are also added to
            // paths.
            originalUrl = "v2/" + keyTag0 + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())) + "/" + UUID.randomUUID() + System.currentTimeMillis() + fileTag;
            paths.add(originalUrl);
            keys.append(originalUrl);
            keys.append(",");
            scaleUrl = "v2/" + keyTag0 + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())) + "/" + UUID.randomUUID() + System.currentTimeMillis() + "scale" + fileTag;
            keys.append(scaleUrl);
            paths.add(scaleUrl);
        }
        // Type "4" asks for upload tokens; the response is read as a JSON object keyed by each
        // storage key, with the token as its value.
        ServerApi.requestUrlByType(this, "4", keys.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject object = new JSONObject(response);
                        // Starts an upload only for keys present in the response, and marks the
                        // one equal to scaleUrl with type "scale".
                        for (int i = 0; i < paths.size(); i++) {
                            if (object.has(paths.get(i))) {
                                if (scaleUrl.equalsIgnoreCase(paths.get(i))) {
                                    upToQiniu(filePath, paths.get(i), object.getString(paths.get(i)), "scale");
                                } else {
                                    upToQiniu(filePath, paths.get(i), object.getString(paths.get(i)), "");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String response) {
                // Resets collected paths so a later save starts from an empty list and unlocks
                // the controls so the user can save again.
                clearData();
                setControlsEnabled(false);
            }
        });
    }

    /**
     * Each upload gets its own single-thread executor; shutdown() lets the task already submitted
     * run to the end and only refuses new ones.
     */
    public void upToQiniu(final String path, final String key, final String token, String type) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(new UploadTask(DirectBackgroundActivity.this, path, type, key, token));
        } catch (Exception e) {
        } finally {
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
