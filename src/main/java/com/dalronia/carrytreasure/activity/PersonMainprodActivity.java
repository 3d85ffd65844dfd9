/*
 * Lets a user edit their list of main products. onCreate shows a loading page and requests the
 * saved list with Constant.CRD_01. On success the draggable top grid is filled, and the lower grid
 * is built from a JSON string cached in the "Commonality" preferences, with entries whose names
 * are already in the top list flagged. Taps move items between the grids, with a flying snapshot
 * animation for lower-grid taps, and a text field adds typed entries after validation. Saving
 * posts the top list to Constant.CRD_04, and leaving with pending changes opens a confirmation
 * popup; isMove, isTouch and isSave carry state between these paths.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.adapter.DragAdapter;
import com.dalronia.carrytreasure.adapter.OtherAdapter;
import com.dalronia.carrytreasure.bean.ChannelItem;
import com.dalronia.carrytreasure.bean.MainProds;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.DragGrid;
import com.dalronia.carrytreasure.view.HintPop;
import com.dalronia.carrytreasure.view.OtherGridView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-我的主销-修主销页面
 */
public class PersonMainprodActivity extends BaseActivity implements  AdapterView.OnItemClickListener,View.OnClickListener {
    /**
     * Set true when a move animation starts and false when it ends; onItemClick ignores every tap
     * while it is true, so a second item cannot start moving while one is in flight.
     */
    boolean isMove = false;

    /**
     * 用户栏目对应的适配器，可以拖动
     */
    DragAdapter userAdapter;
    /**
     * 其它栏目对应的适配器
     */
    OtherAdapter otherAdapter;
    /**
     * 顶部栏目
     */
    @ViewInject(R.id.userprod_layout)
    LinearLayout userprod_layout;
    /**
     * 顶部栏目的相关布局
     */
    @ViewInject(R.id.mianprod_content)
    private LinearLayout mianprod_content;
    /**
     * Static, so it is one field shared by all instances of this class; initView assigns it, and
     * the delayed runnable in onItemClick reads the end point of the move animation from it.
     */
    public static DragGrid userGridView;
    public static String TAG = "ChannelActivity";
    /**
     * 其它的栏目布局
     */
    private OtherGridView otherGridView;
    /**
     * 用户栏目的频道List
     */
    public List<ChannelItem> userChannelList;
    /**
     * 其它栏目的频道List
     */
    public List<ChannelItem> otherChannelList;
    /**
     * 返回键
     */
    @ViewInject(R.id.mainprod_back)
    private LinearLayout mainprod_back;
    /**
     * 输入框
     */
    @ViewInject(R.id.mainprod_edit)
    private EditText mainprod_edit;
    /**
     * 保存
     */
    @ViewInject(R.id.mainprod_save)
    private TextView mainprod_save;
    /**
     * 添加按钮
     */
    @ViewInject(R.id.mainprod_add)
    private TextView mainprod_add;
    /**
     * 所有列表
     */
    List<MainProds> mainprods;
    /**
     * 悬浮view
     */
    private ImageView newTextView;

    private String userid;
    /**
     * Static handle on the "GetDevice" preferences file, which holds "userid"; initView assigns it
     * and saveData assigns it again before reading the id.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Stays null until popupWindowHint first runs; the back handlers use its null and showing
     * state to choose between opening a new popup and refocusing the one on screen.
     */
    private HintPop hintPop;

    /**
     * Set at the end of saveData whether or not a request was sent; once true, both back paths
     * close the screen without asking.
     */
    private boolean isSave;
    /**
     * 判断用户是否进行过操作
     */
    private boolean isTouch;
    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;
    @ViewInject(R.id.loading_page_fail)
    RelativeLayout loading_page_fail;
    @ViewInject(R.id.loading_page_img)
    ImageView loading_page_img;
    @ViewInject(R.id.activity_mainprod_linear)
    private LinearLayout activity_mainprod_linear;
    Animation animation;
    @ViewInject(R.id.mainprod_addlayout)
    LinearLayout mainprod_addlayout;
    @ViewInject(R.id.add_text)
    TextView add_text;
    private InputMethodManager imm;
    private Vibrator vibrator;
    /**
     * Order matters: views must be injected before initView and initUserData touch them, and the
     * loading animation must exist before initUserData starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true, R.color.titlecolor);
        setContentView(R.layout.activity_person_mainprod);
        // Fills the @ViewInject fields such as mianprod_content and loading_page, which
        // initUserData uses on the next lines.
        ViewUtils.inject(PersonMainprodActivity.this);
        animation = AnimationUtils.loadAnimation(PersonMainprodActivity.this, R.anim.loading_animation);
        initView();
        initUserData();
        setMonitor();
        // The input method manager is only used when a typed product is added, to hide the
        // keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        isSave = false;
        isTouch = false;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        otherChannelList = new ArrayList<ChannelItem>();
        userChannelList = new ArrayList<ChannelItem>();
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
        otherAdapter = new OtherAdapter(this, otherChannelList);
        sharedPreferences = getSharedPreferences("GetDevice", Context.MODE_PRIVATE);
        userAdapter = new DragAdapter(this);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherAdapter(this,otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        DragGrid.init(getApplicationContext());
    }
    /**
     * 设置监听事件
     */
    private void setMonitor() {
        mainprod_save.setOnClickListener(this);
        mainprod_add.setOnClickListener(this);
        mainprod_back.setOnClickListener(this);
        loading_page_fail.setOnClickListener(this);
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
        // The toast appears when the text length reaches exactly six characters. It does not stop
        // further typing; longer text is rejected later by the add button's length check.
        mainprod_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing the sixth character of "abcdef" shows the toast, and a
                // seventh character shows nothing.
                if(s.toString().length()>0){
                    if(s.toString().length() == 6){
                        Toast.makeText(getApplicationContext(),"添加的主销产品最多6个字",0).show();
                        return;
                    }
                }
            }
        });
    }
    /**
     * 初始化栏目数据
     */
    public void initUserData() {
        mianprod_content.setVisibility(View.GONE);
        add_text.setVisibility(View.GONE);
        userprod_layout.setVisibility(View.GONE);
        mainprod_addlayout.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        loading_page_img.startAnimation(animation);
        userid = getSharedPreferences("GetDevice",Context.MODE_PRIVATE).getString("userid","");
        JSONObject curObject = new JSONObject();
        try {
            curObject.put("userid",userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final long start = System.currentTimeMillis();
        XutilsRequest.request(Constant.CRD_01, PersonMainprodActivity.this, curObject.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "mainprods" key throws JSONException. The catch below only logs
                    // it, so the code after it still runs with whatever items were parsed before
                    // the error.
                    JSONArray users = jsonObject.getJSONArray("mainprods");
                    if(users.length() > 0){
                        for(int i=0; i<users.length();i++){
                            JSONObject userchannel = users.getJSONObject(i);
                            String maincode = userchannel.getString("maincode");
                            String mainname = userchannel.getString("mainname");
                            // A numeric maincode such as "0005" parses to 5, which becomes the id,
                            // with 4 as the third argument. An empty maincode takes the current
                            // list size instead; with two items already added, it gets id 2 and
                            // third argument 1.
                            if(!maincode.equals("")){
                                userChannelList.add(new ChannelItem(Integer.parseInt(maincode), mainname, Integer.parseInt(maincode) - 1, 1,false));
                            }else {
                                userChannelList.add(new ChannelItem(userChannelList.size(), mainname, userChannelList.size() - 1, 1,false));
                            }
                        }
                        mianprod_content.setVisibility(View.VISIBLE);
                    }else {
                        mianprod_content.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // initNetworkData must run after userChannelList is filled, because it marks
                // lower-grid entries by comparing their names against this list.
                userAdapter.setListDate(userChannelList);
                initNetworkData();
                animation.cancel();
                loading_page.setVisibility(View.GONE);
                add_text.setVisibility(View.VISIBLE);
                userprod_layout.setVisibility(View.VISIBLE);
                mainprod_addlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void requestFaile(String data) {
                // The failure page is shown on every failure, fast or slow. Tapping it retries.
                animation.cancel();
                loading_page.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 从本地缓存读取公共主销数据
     */
    private void initNetworkData() {
        SharedPreferences getcom = getSharedPreferences("Commonality", Context.MODE_PRIVATE);
        String commonMainprod = getcom.getString("Common", "");
        if (!"".equals(commonMainprod)) {
            try {
                JSONObject mainprodObj = new JSONObject(commonMainprod);
                JSONArray main = mainprodObj.getJSONArray("mainprods");
                mainprods = new ArrayList<MainProds>();
                for (int i = 0; i < main.length(); i++) {
                    JSONObject main_obj = main.getJSONObject(i);
                    String maincode = main_obj.getString("maincode");
                    String mainname = main_obj.getString("mainname");
                    mainprods.add(new MainProds(mainname, maincode));
                }
                // Collects the top list's names so each common product can be matched by name, not
                // by code.
                ArrayList<String> str = new ArrayList<>();
                if (userChannelList.size() > 0) {
                    for (ChannelItem chan : userChannelList) {
                        str.add(chan.getName());
                    }
                    // Each common product gets a fourth argument of 1 if its name is already in
                    // the top list and 0 if not. For example, with top names "A" and "B" and
                    // common names "A" and "C", A gets 1 and C gets 0. Its parsed code serves as
                    // both the id and the third argument.
                    for (MainProds mp : mainprods) {
                        if(str.contains(mp.getMainname())){
                            otherChannelList.add(new ChannelItem(Integer.parseInt(mp.getMaincode()), mp.getMainname(), Integer.parseInt(mp.getMaincode()),1,false));
                        }else {
                            otherChannelList.add(new ChannelItem(Integer.parseInt(mp.getMaincode()), mp.getMainname(), Integer.parseInt(mp.getMaincode()),0,false));
                        }
                    }
                } else {
                    for (MainProds mp : mainprods) {
                        otherChannelList.add(new ChannelItem(Integer.parseInt(mp.getMaincode()), mp.getMainname(), Integer.parseInt(mp.getMaincode()),0,false));
                    }
                }
                // Hands the filled list to the lower adapter and redraws it.
                otherAdapter.setListDate(otherChannelList);
                otherAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Taps arriving during a move animation are dropped, not queued.
        if(!isMove) {
            switch (parent.getId()) {
                case R.id.loading_page_fail:
                    initUserData();
                    break;
                // A tap on a top item removes it at once, with no animation. If a lower-grid entry
                // has the same name, setClickItemid("d", id) is called on it first, so the lower
                // grid is updated in the same step.
                case R.id.userGridView: {
                    isTouch = true;
                    final ImageView moveImageView = getView(view);
                    if (moveImageView != null) {
                        TextView newTextView = (TextView) view.findViewById(R.id.text_item1);
                        DragAdapter dragAdapter = ((DragAdapter) parent.getAdapter());
                        final ChannelItem channel = dragAdapter.getItem(position);
                        List<String> strs = new ArrayList<>();
                        for (int i = 0; i < otherAdapter.getChannnelLst().size(); i++) {
                            strs.add(otherAdapter.getChannnelLst().get(i).getName());
                        }
                        if (strs.contains(channel.getName())) {
                            otherAdapter.setClickItemid("d", channel.getId());
                        }
                        otherAdapter.notifyDataSetChanged();
                        // The item is removed by first passing its position to setRemove and then
                        // calling remove().
                        userAdapter.setRemove(position);
                        userAdapter.remove();
                    }
                    // Called after either branch so the content block hides when the last top item
                    // is removed.
                    initHintMsg();
                }

                break;
                // A tap on a lower item adds it to the top list unless an item with the same name
                // is already there; in that case the tap changes nothing.
                case R.id.otherGridView: {
                    isTouch = true;
                    final ImageView moveImageView = getView(view);
                    if (moveImageView != null) {
                        final TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];
                        // The start point is read in window coordinates before the adapters
                        // change, while the tapped cell still sits where the user touched.
                        newTextView.getLocationInWindow(startLocation);
                        final ChannelItem channel = ((OtherAdapter) parent.getAdapter())
                                .getItem(position);
                        List<String> strs = new ArrayList<>();
                        for (int i = 0; i < userAdapter.getChannnelLst().size(); i++) {
                            strs.add(userAdapter.getChannnelLst().get(i).getName());
                        }
                        if(!strs.contains(channel.getName())){
                            otherAdapter.setClickItemid("a", channel.getId());
                            otherAdapter.notifyDataSetChanged();
                            // The item is added before the delay, so by the time the runnable
                            // runs, the last visible cell of the top grid can be the new item's
                            // cell.
                            userAdapter.addItem(channel);
                            // Waits 50 ms so the top grid can lay out the added cell before its
                            // position is measured.
                            new Handler().postDelayed(new Runnable() {
                                @SuppressWarnings("ResourceType")
                                @Override
                                public void run() {
                                    try {
                                        int[] endLocation = new int[2];
                                        // 获取终点的坐标
                                        userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                        MoveAnim(moveImageView, startLocation, endLocation, channel,
                                                otherGridView);
                                    } catch (Exception localException) {
                                    }
                                }
                            }, 50L);
                        }
                    }
                    initHintMsg();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击ItemView的动画效果
     *
     * @param moveView
     * @param startLocation
     * @param endLocation
     * @param moveChannel
     * @param clickGridView
     */
    private void MoveAnim(View moveView, int[] startLocation,
                          int[] endLocation,  final ChannelItem moveChannel,
                          final GridView clickGridView) {
        int[] initLocation = new int[2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        // 得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // 创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(
                startLocation[0]
                , endLocation[0]
                , startLocation[1]
                , endLocation[1]);
        moveAnimation.setDuration(300L);// 动画时间
        // 动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        // The listener is attached just after startAnimation. The animation only begins on the
        // next drawing pass, so onAnimationStart still reaches the listener and sets isMove.
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the snapshot from the overlay container once the slide is over.
                moveViewGroup.removeView(mMoveView);
                // 判断点击的是DragGrid还是OtherGridView
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();
                } else {
                    // 移动动画完结显示对应的隐藏数据
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();

                }
                // Cleared last, so taps are accepted again only after both adapters have been
                // updated.
                isMove = false;
            }
        });

    }

    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     *
     * @param viewGroup
     * @param view
     * @param initLocation
     * @return
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                -2, -2);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * Renders the tapped cell into a bitmap through the drawing cache and wraps it in a new
     * ImageView that is not attached anywhere. This ImageView is the snapshot that MoveAnim slides
     * across the screen.
     */
    private ImageView getView(View view) {
        // Dropping any old cache first makes the snapshot show the cell as it looks now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }
    /**
     * Filled by saveData with the saved product names joined by "、"; for names "A", "B" and "C" it
     * becomes "A、B、C".
     */
    private String mainprodNames;
    /**
     * 保存数据
     */
    private void saveData() {
        if(userAdapter.isListChanged()){
            sharedPreferences = getSharedPreferences("GetDevice",Context.MODE_PRIVATE);
            userid = sharedPreferences.getString("userid","");
            JSONObject saveObject = new JSONObject();
            try {
                saveObject.put("userid", userid);
                JSONArray mainprodArr = new JSONArray();
                if (userAdapter.getChannnelLst().size() == 0) {
                    saveObject.put("mainprod", mainprodArr);
                } else {
                    for (int i = 0; i < userAdapter.getChannnelLst().size(); i++) {
                        ChannelItem channelItem = userAdapter.getChannnelLst().get(i);
                        JSONObject mainprod1 = new JSONObject();
                        List<String> names = new ArrayList<>();
                        for (int j=0; j < otherAdapter.getChannnelLst().size(); j++) {
                            names.add(otherAdapter.getChannnelLst().get(j).getName());
                        }
                        // Only items whose name appears in the lower grid send a code. Typed items
                        // send "" instead, which initUserData turns back into a size-based id on
                        // the next load.
                        if(names.contains(channelItem.getName())){
                            // The padded code parses back to the same number on load; for example,
                            // "0005" is read back as 5.
                            int mainprodcode = channelItem.getId();
                            // Codes are left-padded to four digits. For example, 5 becomes "0005"
                            // and 42 becomes "0042". Codes of four or more digits are sent as they
                            // are.
                            if(mainprodcode < 10){
                                mainprod1.put("maincode","000"+mainprodcode);
                            }else if(mainprodcode >= 10 && mainprodcode < 100){
                                mainprod1.put("maincode","00"+mainprodcode);
                            }else if(mainprodcode < 1000){
                                mainprod1.put("maincode","0"+mainprodcode);
                            }else {
                                mainprod1.put("maincode",String.valueOf(mainprodcode));
                            }
                        }else {
                            mainprod1.put("maincode","");
                        }
                        mainprod1.put("mainname", channelItem.getName());
                        mainprodArr.put(mainprod1);
                    }
                    saveObject.put("mainprod", mainprodArr);
                    for(int i=0; i<mainprodArr.length();i++){
                        String name = mainprodArr.getJSONObject(i).getString("mainname");
                        // Empty names are skipped. A non-empty first name starts the string, and
                        // each later non-empty name is appended after "、".
                        if(name != null && !name.equals("")){
                            if(i == 0){
                                mainprodNames = name;
                            }else {
                                mainprodNames = mainprodNames+"、"+name;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent asynchronously, so the save button closes the screen before the result arrives.
            // The toast uses the application context, so it can still show after the screen has
            // closed.
            XutilsRequest.request(Constant.CRD_04, PersonMainprodActivity.this, saveObject.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void requestFaile(String data) {
                    Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
                }
            });
        }
        isSave = true;
    }

    /**
     * 展示未保存提示信息
     */
    private void popupWindowHint() {
        hintPop = new HintPop(R.layout.pop_hint_message, this, "是否放弃本次修改？");
        if (hintPop != null) {
            if (hintPop.isShowing()) {
                hintPop.dismiss();
            } else {
                View v1 = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                hintPop.showAtLocation(v1, Gravity.FILL, 0, 0);
                hintPop.getContentView().findViewById(R.id.pop_hint_btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Shows the top content block while the top list has at least one item and hides it when the
     * list is empty.
     */
    public void initHintMsg(){
        if(userAdapter.getChannnelLst().size() == 0){
            mianprod_content.setVisibility(View.GONE);
        }else {
            mianprod_content.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainprod_back:
                // A changed list counts as user action even if no tap set isTouch.
                if(userAdapter.isListChanged()){
                    isTouch = true;
                }
                // Prompts only if save has not run and the user did something. For example, adding
                // an item and removing it again leaves isTouch true, so the prompt still opens
                // even though the list looks unchanged. If the popup is already showing, it is
                // only refocused and given a new empty background instead of being opened again.
                if(!isSave && isTouch){
                    if(userAdapter.isListChanged()){
                        //弹出对话框
                        if(hintPop == null){
                            popupWindowHint();
                        }else {
                            if(hintPop.isShowing()){
                                hintPop.setFocusable(true);
                                ColorDrawable dw = new ColorDrawable();
                                hintPop.setBackgroundDrawable(dw);
                            }else {
                                popupWindowHint();
                            }
                        }
                    }else {
                        //弹出对话框
                        if(hintPop == null){
                            popupWindowHint();
                        }else {
                            if(hintPop.isShowing()){
                                hintPop.setFocusable(true);
                                ColorDrawable dw = new ColorDrawable();
                                hintPop.setBackgroundDrawable(dw);
                            }else {
                                popupWindowHint();
                            }
                        }
                    }
                }else {
                    // With no pending action, or after a save, the screen closes at once.
                    finish();
                }
                break;
            case R.id.loading_page_fail:
                // Reloads everything from the loading state after a failed request.
                initUserData();
                break;
            case R.id.mainprod_save:
                // saveData always sets isSave, so this check always passes and the screen closes
                // right after the request is sent.
                saveData();
                if(isSave){
                    finish();
                }
                break;
            // Checks run in this order: empty text, allowed characters, more than six characters,
            // name already in the top list, name already in the lower list. The first check that
            // fails shows its toast, and nothing is added.
            case R.id.mainprod_add:// 自己输入
                isTouch = true;
                String inputMainprod = mainprod_edit.getText().toString();
                // The text must consist entirely of CJK characters U+4E00 to U+9FA5, ASCII letters
                // and digits, '/', '*' and whitespace. "苹果 A1" matches, while "苹果!" fails and
                // shows the special-character toast.
                String check = "^([\u4e00-\u9fa5]+|[a-zA-Z0-9]+|[\\/*]+|[\\s*])+$";
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(inputMainprod);
                boolean ismatches = matcher.matches();

                if(inputMainprod == null || inputMainprod.equals("")){
                    Toast.makeText(getApplicationContext(),"产品不能为空！",0).show();
                }else if(!ismatches){
                    Toast.makeText(getApplicationContext(),"不能输入特殊字符",0).show();
                }else if(inputMainprod.length() > 6){
                    Toast.makeText(getApplicationContext(),"已超出字数限制",0).show();
                }else {
                    List<String> strs = new ArrayList<>();
                    for(int i=0;i<userAdapter.getChannnelLst().size();i++){
                        strs.add(userAdapter.getChannnelLst().get(i).getName());
                    }
                    List<String> strs2 = new ArrayList<>();
                    for(int i=0;i<otherAdapter.getChannnelLst().size();i++){
                        strs2.add(otherAdapter.getChannnelLst().get(i).getName());
                    }
                    if(strs.contains(inputMainprod)){
                        Toast.makeText(getApplicationContext(),"该标签已经添加过了",0).show();
                    }else if(strs2.contains(inputMainprod)){
                        Toast.makeText(getApplicationContext(),"该标签可在上方列表点击添加",0).show();
                    }else {
                        // A typed item takes the current top list size as its id and third
                        // argument; with three items, both are 3. Its last argument is true, while
                        // items loaded from the server pass false.
                        ChannelItem mainprod = new ChannelItem(userAdapter.getChannnelLst().size(), inputMainprod, userAdapter.getChannnelLst().size(), 1, true);
                        userAdapter.addItem(mainprod);
                        mainprod_edit.setText("");
                        mainprod_edit.clearFocus();
                        // Clears the field, removes focus and hides the soft keyboard after a
                        // successful add.
                        imm.hideSoftInputFromWindow(mainprod_edit.getWindowToken(), 0);//强制隐藏键盘
                    }
                }
                // Runs after every add attempt, including rejected ones, so the content block
                // matches the list's current size.
                initHintMsg();
                break;
        }
    }

    /**
     * Uses the same rules as the on-screen back button: prompt when save has not run and the user
     * did something; otherwise fall through to the normal back behaviour, which closes the screen.
     */
    @Override
    public void onBackPressed() {
        if(userAdapter.isListChanged()){
            isTouch = true;
        }
        if(!isSave && isTouch){
            //弹出对话框
            if(hintPop == null){
                popupWindowHint();
            }else {
                if(hintPop.isShowing()){
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                }else {
                    popupWindowHint();
                }
            }
        }else {
            super.onBackPressed();
        }
    }
}
