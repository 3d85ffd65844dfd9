/*
 * Lets the user edit an ordered list of text and image blocks for a series course introduction, a
 * sharer introduction or a live outline, then either save the list to the server or hand it back
 * to the calling screen. init reads the type, the list and the series or live id from the
 * launching intent. initData binds that same list to a ShareIntroAdapter with drag support.
 * Adapter callbacks add, remove, move and fill items; an image item is filled by picking a photo,
 * uploading it and storing the returned URL. On submit, empty items are dropped, then the ids and
 * the type choose which request is sent, and a successful save posts a refresh event and returns
 * the list as the activity result.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.dalronia.carrytreasure.activity.MyBaseActivity;
import com.dalronia.carrytreasure.adapter.ShareIntroAdapter;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean;
import com.dalronia.carrytreasure.listener.ItemTouchHelperCallback;
import com.dalronia.carrytreasure.utils.view.SpaceItemDecoration;
import com.dalronia.saleshelper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.DateUtil;
import unnamed.DensityUtil;
import org.greenrobot.eventbus.EventBus;
import unnamed.HintPopupWindow;
import unnamed.IntentKeys;
import unnamed.DragListener;
import unnamed.JsonParser;
import unnamed.KeyboardUtils;
import unnamed.PictureSelectorHelper;
import unnamed.PlayerEventListener;
import unnamed.QiniuUploader;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.UploadResult;

/**
 * Several fields carry state between callbacks: introItems is the list the adapter edits,
 * pickedImagePosition and pickedImagePath carry a photo choice from the picker into the upload
 * callback, and dataChanged decides whether leaving needs confirmation.
 */
public class ZhiboIntroduceActivity extends MyBaseActivity implements DragListener, PlayerEventListener {

    /**
     * 返回
     */
    public RelativeLayout backLayout;
    /**
     * 题目
     */
    public TextView titleText;
    /**
     * 提交
     */
    public TextView submitText;
    /**
     * 介绍内容列表
     */
    public RecyclerView introRecyclerView;
    /**
     * 添加图片
     */
    public LinearLayout addImageLayout;
    /**
     * 添加文字
     */
    public LinearLayout addTextLayout;
    /**
     * 介绍类型
     **/
    public int introType = 0;
    /**
     * 系列课介绍
     **/
    public static final int SERIES_INTRO = 200;
    /**
     * 系列课分享人介绍
     **/
    public static final int SERIES_PEOPLE_INTRO = 201;
    /**
     * 直播概要
     **/
    public static final int LIVE_OUTLINE = 202;

    /**
     * 直播分享人介绍
     **/
    public static final int ZHIBO_PEOPLE_INTRO = 203;
    /**
     * 最大字数
     **/
    public int maxWords = 0;
    /**
     * 系列课id
     **/
    public String seriesId;
    /**
     * 直播课程id
     **/
    public String liveId;
    /**
     * 选中图片的本地路径
     **/
    public String pickedImagePath;
    /**
     * 是否有数据修改
     **/
    public boolean dataChanged = false;

    /**
     * 介绍内容
     */
    public List<IntroduceBean> introItems = new ArrayList<>();
    /**
     * 适配器
     **/
    public ShareIntroAdapter introAdapter;
    /**
     * 当前选中的图片位置
     */
    public int pickedImagePosition = -1;
    /**
     * 移动和拖动辅助类
     */
    public ItemTouchHelperCallback touchHelperCallback;
    /**
     * 移动和拖动辅助工具类
     */
    public ItemTouchHelper touchHelper;

    /**
     * 是否放弃本次操作
     */
    public HintPopupWindow discardPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.activity_zhibo_share_intro);
    }

    /**
     * Binds the views and reads the launch extras. initData relies on introItems and maxWords,
     * which are set here, so it must run after this method.
     */
    @Override
    public void init() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_bottom_root);
        titleText = (TextView) findViewById(R.id.tv_title);
        submitText = (TextView) findViewById(R.id.tv_right);
        introRecyclerView = (RecyclerView) findViewById(R.id.rv_intro_bg);
        addImageLayout = (LinearLayout) findViewById(R.id.ll_add_image);
        addTextLayout = (LinearLayout) findViewById(R.id.ll_add_text);
        Intent intent = getIntent();
        introType = intent.getIntExtra(IntentKeys.INTRO_TYPE,0);
        // The cast is unchecked. When the extra is absent the field becomes null, and initData
        // replaces it with a new list.
        introItems = (List<IntroduceBean>) intent.getSerializableExtra(IntentKeys.INTRO_LIST);
        seriesId = intent.getStringExtra(IntentKeys.SERIES_ID);
        liveId = intent.getStringExtra(IntentKeys.LIVE_ID);
        // Types 0 to 4 set the title and the word limit maxWords; any other type keeps maxWords
        // at 0, and that 0
        // is handed to the adapter. The request codes 200 to 203 are separate values and are not
        // intent types.
        switch (introType){
            case 0:
            case 1:
                titleText.setText("系列课介绍");
                maxWords = 1000;
                break;
            case 2:
            case 3:
                titleText.setText("分享人介绍");
                maxWords = 500;
                break;
            case 4:
                titleText.setText("直播概要");
                maxWords = 1000;
                break;
        }
        // The right-hand title-bar text is the submit button, so it is made visible for every
        // type.
        submitText.setVisibility(View.VISIBLE);
        addImageLayout.setOnClickListener(this);
        addTextLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        if(introItems == null){
            introItems = new ArrayList<>();
        }
        // A new, empty introduction starts with three blank blocks: text ("1"), image ("2"), text.
        // Any block still blank is removed by removeEmptyItems on submit.
        if(introItems.size() == 0){
            IntroduceBean bean1 = new IntroduceBean("1");
            IntroduceBean bean2 = new IntroduceBean("2");
            IntroduceBean bean3 = new IntroduceBean("1");
            introItems.add(bean1);
            introItems.add(bean2);
            introItems.add(bean3);
        }
        // The adapter is given introItems itself, and edits, moves and removals through
        // introAdapter are made on this
        // same list object; removeEmptyItems changes it in place for the same reason.
        introAdapter = new ShareIntroAdapter(ZhiboIntroduceActivity.this, introItems,maxWords);
        introRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        introRecyclerView.setAdapter(introAdapter);
        // Puts a 14 dp gap, converted to pixels for the screen density, between list items.
        introRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(ZhiboIntroduceActivity.this,14.0F)));
        //初始化ItemTouchHelper
        touchHelperCallback = new ItemTouchHelperCallback(introAdapter, true, true);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        // Attaching here lets onStartDrags hand a held item to touchHelper.startDrag.
        touchHelper.attachToRecyclerView(introRecyclerView);
    }

    /**
     * dataChanged is only ever set, never cleared. Once any edit happens, every later back press
     * or back tap shows the discard prompt instead of closing.
     */
    public final void confirmExit(){
        if(dataChanged){
            showDiscardPopup();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils reports as too fast after the previous one is ignored, so a double
        // tap cannot submit twice.
        if(ClickUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.rl_bottom_root: //返回
                confirmExit();
                break;
            case R.id.tv_right: //提交
                KeyboardUtils.hideSoftInput(this);
                // Blank blocks are stripped first, so neither the request body nor the returned
                // list contains them.
                removeEmptyItems();
                // A non-empty seriesId takes precedence over liveId. On the series branch only
                // types 1 and 2 send a request, and on the live branch only types 3 and 4. For
                // example, seriesId set with introType 3 reaches no call and the screen stays
                // open.
                if(!StringUtils.isEmptyOrNull(seriesId)){
                    if(this.introType == 1){
                        submitSeriesIntro();
                    }else if(this.introType == 2){
                        submitSeriesPeopleIntro();
                    }
                }else if(!StringUtils.isEmptyOrNull(liveId)){
                    if(this.introType == 3){
                        submitZhiboPeopleIntro();
                    }else if(this.introType == 4){
                        submitLiveOutline();
                    }
                }else{
                    // With neither id set, nothing is sent to the server and the edited list goes
                    // straight back to the caller.
                    returnResult();
                }
                break;
            case R.id.ll_add_image: //添加图片
                KeyboardUtils.hideSoftInput(this);
                // Adds a blank image block ("2"). Its content stays empty until a photo is picked
                // and uploaded through onItemClick.
                introAdapter.addItem(new IntroduceBean("2"));
                // introItems.size() - 1 is the new last item, since addItem appends to the same
                // list that introItems
                // refers to.
                introRecyclerView.smoothScrollToPosition(introItems.size()-1);
                break;
            case R.id.ll_add_text://添加文字
                KeyboardUtils.hideSoftInput(this);
                introAdapter.addItem(new IntroduceBean("1"));
                introRecyclerView.smoothScrollToPosition(introItems.size()-1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onStartDrags(RecyclerView.ViewHolder viewHolder) {
        //开始拖动
        setDataChange();
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onRemoveData(RecyclerView.ViewHolder viewHolder) {
        //删除
        setDataChange();
        // The item is removed at its current adapter position, which can differ from the position
        // it was bound at after earlier moves.
        introAdapter.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public void onMoveData(RecyclerView.ViewHolder viewHolder, int direction) {
        //上下移动数据
        setDataChange();
        int p = viewHolder.getAdapterPosition();
        if(direction == 0){ //上
            if(p == 0){
                return;
            }
            if(p == 1){
                keepScrollOnSwap();
            }else {
                introAdapter.onItemMove(p, p - 1);
            }
        }else if(direction == 1){ //下
            if(p == introItems.size()-1){
                return;
            }
            if (p == 0) {
                keepScrollOnSwap();
            } else{
                introAdapter.onItemMove(p, p + 1);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, Object item) {
        if("2".equals(((IntroduceBean)item).getType())){ //图片
            // The position is saved before the picker opens, because the upload callback later
            // writes the URL into introItems at this index.
            pickedImagePosition = viewHolder.getBindingAdapterPosition();
            //打开相册
            PictureSelectorHelper.open(this, 1, false, new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(ArrayList<LocalMedia> result) {
                    if (result != null && !result.isEmpty()) {
                        String localPath = result.get(0).getRealPath().replaceAll("file://", "");
                        pickedImagePath = localPath;
                        getToken();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }

    /**
     * Shows a loading dialog, uploads pickedImagePath, and on success writes the returned URL into
     * the block at pickedImagePosition. A failed upload leaves the block unchanged.
     */
    public final void getToken() {
        showLoadingDialog();
        // Takes the extension including its dot. For example, "/sdcard/a/pic.jpg" gives ".jpg".
        String filename = pickedImagePath.substring(pickedImagePath.lastIndexOf("."));
        // Builds the storage key from a fixed prefix, an eight-digit yyyyMMdd day folder, a random
        // UUID followed by the current milliseconds, and the extension, so two uploads of the same
        // file get different keys.
        String key = "v2/xlkback/" + DateUtil.format(System.currentTimeMillis(), "yyyyMMdd") + "/" + UUID.randomUUID() + System.currentTimeMillis() + filename;
        QiniuUploader.upload(this, "4", false, 0, "image", pickedImagePath, key, 0, 0, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                cancelLoadingDialog();
                UploadResult bean = JsonParser.fromJson(result, UploadResult.class);
                if (bean == null) {
                    ToastUtils.showToast("上传图片出错，请重新选择并上传");
                    return;
                }
                // For an image block, the uploaded URL becomes the block's content, replacing any
                // earlier URL.
                String view = bean.getUrl();
                //更新item
                if(pickedImagePosition != -1){
                    introItems.get(pickedImagePosition).setContent(view);
                    introAdapter.notifyItemChanged(pickedImagePosition);
                }
                // The edit flag is set only after a successful upload, so cancelling the picker or
                // a failed upload does not make exit ask for confirmation.
                setDataChange();
            }

            @Override
            public void onFailure(String result) {
                cancelLoadingDialog();
                ToastUtils.showToast("上传图片出错，请重新选择并上传");
            }
        });
    }

    /**
     * Returns RESULT_OK with the current list under INTRO_LIST and closes the screen. It is used
     * both for the no-id path and after a successful save.
     */
    public final void returnResult(){
        Intent result = new Intent();
        result.putExtra(IntentKeys.INTRO_LIST, (Serializable) introItems);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Keeps only blocks whose content is non-empty and non-null. For example, contents "a", "",
     * null, "b" leave "a", "b". The list is cleared and refilled rather than reassigned, so the
     * adapter's reference to it stays valid.
     */
    public final void removeEmptyItems(){
        List<IntroduceBean> newList = new ArrayList<>();
        for (int i=0;i<introItems.size();i++){
            if(!StringUtils.isEmptyOrNull(introItems.get(i).getContent())){
                newList.add(introItems.get(i));
            }
        }
        introItems.clear();
        introItems.addAll(newList);
    }

    /**
     * 直播概要（直播简介）
     */
    public final void submitLiveOutline() {
        // Each block is sent with its id, content, type and a sort value equal to its current
        // index as a string, so the order after dragging is what gets saved. For example, the
        // third block gets "2".
        JSONObject jo = new JSONObject();
        try {
            jo.put(IntentKeys.USER_ID, getUserid());
            jo.put(IntentKeys.LIVE_ID, liveId);
            JSONArray introList = new JSONArray();
            for (int i=0;i<introItems.size();i++){
                IntroduceBean mIntroduceBean =  introItems.get(i);
                JSONObject joo = new JSONObject();
                joo.put(IntentKeys.INTRODUCE_ID,mIntroduceBean.getIntroduceid());
                joo.put(IntentKeys.CONTENT,mIntroduceBean.getContent());
                joo.put(IntentKeys.SORT,i+"");
                joo.put(IntentKeys.TYPE,mIntroduceBean.getType());
                introList.put(joo);
            }
            jo.put(IntentKeys.LIVE_OUTLINE_LIST, introList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-23", LIVE_OUTLINE, jo.toString());
    }

    /**
     * requestCode does not affect the call. It is passed back to requestGetData or requestFaile so
     * the response handler knows which save finished.
     */
    public final void request(String action, final int requestCode, String args) {
        // show dialog
        waitDlgShow();
        ServerApi.postSignedAction(action, activity, args, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                waitDlgDismiss();
                // An empty success body only closes the wait dialog. No message is shown and the
                // screen stays open.
                if (!StringUtils.isEmptyOrNull(result))
                    requestGetData(requestCode, result);
            }

            @Override
            public void onFailure(String result) {
                waitDlgDismiss();
                requestFaile(requestCode, result);
            }
        });
    }


    @Override
    public void requestGetData(int requestCode, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if ("0".equals(obj.getString("status"))) {
                String msg = "保存成功";
                showError(msg);
                switch (requestCode) {
                    case SERIES_INTRO:
                    case SERIES_PEOPLE_INTRO:
                        EventBus.getDefault().post(new LocalRefreshEvent("createdirect", "14", -1, ""));
                        break;
                    case LIVE_OUTLINE:
                    case ZHIBO_PEOPLE_INTRO:
                        EventBus.getDefault().post(new LocalRefreshEvent("createdirect", "13", -1, ""));
                        break;
                }
                returnResult();
            } else {
                String msg = obj.getString("msg");
                showError(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFaile(int requestCode, String result) {
        // The failure text from ServerApi is shown as-is in a toast, and the screen stays open.
        ToastUtils.showToast(result);
    }

    /**
     * 系列课介绍
     */
    public final void submitSeriesIntro() {
        // Same body shape as submitLiveOutline, but keyed by seriesId and sent under
        // SERIES_INTRO_LIST.
        JSONObject jo = new JSONObject();
        try {
            jo.put(IntentKeys.USER_ID, getUserid());
            jo.put(IntentKeys.SERIES_ID, seriesId);
            JSONArray introList = new JSONArray();
            for (int i=0;i<introItems.size();i++){
                IntroduceBean mIntroduceBean =  introItems.get(i);
                JSONObject joo = new JSONObject();
                joo.put(IntentKeys.INTRODUCE_ID,mIntroduceBean.getIntroduceid());
                joo.put(IntentKeys.CONTENT,mIntroduceBean.getContent());
                joo.put(IntentKeys.SORT,i+"");
                joo.put(IntentKeys.TYPE,mIntroduceBean.getType());
                introList.put(joo);
            }
            jo.put(IntentKeys.SERIES_INTRO_LIST, introList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-13", SERIES_INTRO, jo.toString());
    }

    /**
     * 系列课分享人介绍
     */
    public final void submitSeriesPeopleIntro() {

        // Sends the series sharer introduction keyed by seriesId, with the blocks under
        // PEOPLE_INTRO_LIST.
        JSONObject jo = new JSONObject();
        try {
            jo.put(IntentKeys.USER_ID, getUserid());
            jo.put(IntentKeys.SERIES_ID, seriesId);
            JSONArray introList = new JSONArray();
            for (int i=0;i<introItems.size();i++){
                IntroduceBean mIntroduceBean =  introItems.get(i);
                JSONObject joo = new JSONObject();
                joo.put(IntentKeys.INTRODUCE_ID,mIntroduceBean.getIntroduceid());
                joo.put(IntentKeys.CONTENT,mIntroduceBean.getContent());
                joo.put(IntentKeys.SORT,i+"");
                joo.put(IntentKeys.TYPE,mIntroduceBean.getType());
                introList.put(joo);
            }
            jo.put(IntentKeys.PEOPLE_INTRO_LIST, introList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-14", SERIES_PEOPLE_INTRO, jo.toString());
    }

    /**
     * 直播分享人介绍
     */
    public final void submitZhiboPeopleIntro() {
        // Sends the live sharer introduction keyed by liveId. It uses the same PEOPLE_INTRO_LIST
        // key as the series sharer request but a different action and request code.
        JSONObject jo = new JSONObject();
        try {
            jo.put(IntentKeys.USER_ID, getUserid());
            jo.put(IntentKeys.LIVE_ID, liveId);
            JSONArray introList = new JSONArray();
            for (int i=0;i<introItems.size();i++){
                IntroduceBean mIntroduceBean =  introItems.get(i);
                JSONObject joo = new JSONObject();
                joo.put(IntentKeys.INTRODUCE_ID,mIntroduceBean.getIntroduceid());
                joo.put(IntentKeys.CONTENT,mIntroduceBean.getContent());
                joo.put(IntentKeys.SORT,i+"");
                joo.put(IntentKeys.TYPE,mIntroduceBean.getType());
                introList.put(joo);
            }
            jo.put(IntentKeys.PEOPLE_INTRO_LIST, introList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-30", ZHIBO_PEOPLE_INTRO, jo.toString());
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public final void keepScrollOnSwap() {
        //防止复杂的列表项占用大量空间而使其滚出屏幕
        //列表不足两项, 没有空间可以滚动
        if (introItems.size() < 2)
            return;
        // The layout manager is always the LinearLayoutManager set in initData. The null check
        // covers the case where none is attached yet.
        LinearLayoutManager lm = (LinearLayoutManager) introRecyclerView.getLayoutManager();
        if (lm == null) return;
        //记住当前位置和偏移量
        int pos = lm.findFirstCompletelyVisibleItemPosition();
        // If no item is fully visible, pos is negative, offset stays 0, and no scroll restore is
        // done after the swap.
        int offset = 0;
        if (pos >= 0) {
            View v = lm.findViewByPosition(pos);
            if (v != null) {
                // Records the item's decorated top minus its top decoration height, which is then
                // passed to scrollToPositionWithOffset after the swap.
                offset = lm.getDecoratedTop(v) - lm.getTopDecorationHeight(v);
            }
        }
        //交换前两项
        introAdapter.onItemMove(1, 0);
        //恢复滚动位置
        if (pos >= 0)
            lm.scrollToPositionWithOffset(pos, offset);
    }

    public void setDataChange() {
        dataChanged = true;
    }

    /**
     * 放弃此次操作
     */
    public final void showDiscardPopup() {
        // A new window is built on every call and kept in discardPopup so that the button
        // listeners below can dismiss it.
        discardPopup = new HintPopupWindow(R.layout.pop_hint_message,this,"是否放弃此次操作?");
        // discardPopup is created fresh just before this check, so the dismiss branch is
        // reached only if a
        // new window already reports itself as showing.
        if (discardPopup.isShowing()) {
            discardPopup.dismiss();
        } else {
            // This inflated view serves only as the anchor that supplies the window token; the
            // popup content comes from discardPopup itself.
            View root = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
            // Gravity.FILL with zero offsets lays the popup over the whole window.
            discardPopup.showAtLocation(root, Gravity.FILL,0,0);
            View psvc=discardPopup.getContentView();
            // tv_cancel dismisses the prompt and closes the screen without returning a result,
            // discarding the edits.
            psvc.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardPopup.dismiss();
                    finish();
                }
            });
            // tv_sure only dismisses the prompt, leaving the user on the editing screen with the
            // edits kept.
            psvc.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardPopup.dismiss();
                }
            });
        }
    }

}
