/*
 * Lets the user edit a customer's tag list and return it to the caller. onCreate reads the
 * customer JSON from the "data" extra. It fills a lower grid with common tags from the key-value
 * store and an upper grid with the customer's current tags, marking common tags already in use.
 * Tapping a common tag appends it to the customer grid with a short flying animation, tapping a
 * customer tag removes it and unmarks it below, and the text box adds a custom tag after
 * validation. Save returns the names as a "taglist" extra, while leaving after changes first asks
 * whether to discard them.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.ChannelItem;
import com.dalronia.carrytreasure.bean.Customer_data_param;
import com.dalronia.carrytreasure.bean.HotNotBeans;
import com.dalronia.carrytreasure.bean.MainProds;
import com.dalronia.carrytreasure.view.DragGrid;
import com.dalronia.carrytreasure.view.OtherGridView;
import com.dalronia.saleshelper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ToastUtil;
import unnamed.TagParser;
import unnamed.HintPopup;
import unnamed.KvStore;
import unnamed.UserChannelAdapter;
import unnamed.OtherChannelAdapter;
import unnamed.KeyboardUtils;
import unnamed.StringUtils;

public class CustomerTagActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public TextView saveButton, addButton, addText;
    public EditText editText;
    public LinearLayout backLayout, addLayout, userLayout;
    public DragGrid userGridView;
    public OtherGridView otherGridView;
    public UserChannelAdapter userAdapter;
    public OtherChannelAdapter otherAdapter;
    /**
     * Common tags for otherGridView; filled by initUserData before buildChannelLists marks the
     * ones the customer already has.
     */
    public List<ChannelItem> otherChannelList;
    /**
     * The customer's tags; buildChannelLists appends to it and the save handler reads names from
     * it in order.
     */
    public List<ChannelItem> userChannelList;
    public List<MainProds> mainProds;
    /**
     * Buffer for the save result; cleared before each fill.
     */
    public List<Customer_data_param.Taglist> selectedTags;
    public NestedScrollView scrollView;
    public LinearLayout contentLayout;
    public RelativeLayout loadingLayout;
    public RelativeLayout retryLayout;
    public ImageView loadingImage;
    public Animation loadingAnimation;
    /**
     * Raw customer JSON from the "data" intent extra; getStringExtra gives null when the extra is
     * absent.
     */
    public String dataJson;

    /**
     * 是否在移动，由于这边是动画结束后才进行的数据更替，设置这个限制为了避免操作太频繁造成的数据错乱。
     */
    public boolean isAnimating = false;

    /**
     * Static accessor used by the delayed Runnable in onItemClick to hand the common grid to
     * animateAddItem.
     */
    public static OtherGridView getOtherGridView(CustomerTagActivity customerTagActivity) {
        return customerTagActivity.otherGridView;
    }

    public static String TAG = "ChannelActivity";
    public HintPopup discardPopup;
    /**
     * When true, leaving skips the discard prompt; onCreate sets it false.
     */
    public boolean skipConfirm;
    /**
     * Set by every add attempt, removal or tap, and by the adapter reporting a changed list;
     * together with skipConfirm it decides whether leaving prompts.
     */
    public boolean hasChanged;

    /**
     * 初始化数据
     */
    private void buildChannelLists() {
        // Parsed before the try block, so a parse exception here propagates out of initUserData
        // instead of being printed.
        Customer_data_param shopdata_param = JSON.parseObject(dataJson, Customer_data_param.class);
        try {
            mainProds = new ArrayList<MainProds>();
            // Each tag is paired with its position as a decimal string, e.g. the third tag gets
            // "2"; getMaincode is later read back with Integer.parseInt for the ChannelItem
            // numbers.
            if(shopdata_param.taglist != null && shopdata_param.taglist.size()>0) {
                for (int i = 0; i < shopdata_param.taglist.size(); i++) {
                    String code = shopdata_param.taglist.get(i).tag;
                    mainProds.add(new MainProds(code, i + ""));
                }
            }
            List<String> locallist = new ArrayList<>();
            // With common tags present, the fourth ChannelItem argument is 1 when the tag exactly
            // matches a common tag name (case-sensitive contains) and 0 otherwise; with no common
            // tags every tag gets 0.
            if(otherChannelList.size()>0) {
                //添加常见标签的名称到locallist
                for (ChannelItem item : otherChannelList) {
                    locallist.add(item.getName());
                }
                for (MainProds mainprod : mainProds) {
                    if (locallist.contains(mainprod.getMainname())) {
                        userChannelList.add(new ChannelItem(Integer.parseInt(mainprod.getMaincode()), mainprod.getMainname(), Integer.parseInt(mainprod.getMaincode()), 1, false));
                    } else {
                        userChannelList.add(new ChannelItem(Integer.parseInt(mainprod.getMaincode()), mainprod.getMainname(), Integer.parseInt(mainprod.getMaincode()), 0, false));
                    }
                }
            }else{
                for (MainProds mainprod : mainProds) {
                    userChannelList.add(new ChannelItem(Integer.parseInt(mainprod.getMaincode()), mainprod.getMainname(), Integer.parseInt(mainprod.getMaincode()), 0, false));
                }
            }
            //在常见标签列表中标记已经添加了的标签
            for (ChannelItem item : userChannelList) {
                for (ChannelItem commonItem : otherChannelList) {
                    if (commonItem.getName().equalsIgnoreCase(item.getName())) {
                        commonItem.setSelected(1);
                    }
                }
            }
            otherAdapter.setChannelList(otherChannelList);
            otherAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 显示否定按钮后退提示框
     */
    private void showDiscardPopup() {
        // A new popup is created on every call, so the showing check below tests the fresh
        // instance, not an earlier one.
        discardPopup = new HintPopup(R.layout.pop_hint_message, CustomerTagActivity.this, "是否放弃本次修改？");
        if (discardPopup != null) {
            if (discardPopup.isShowing()) {
                discardPopup.dismiss();
            } else {
                // The freshly inflated view serves only as the anchor argument for showAtLocation,
                // placed with Gravity.FILL at zero offset.
                View parent = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                discardPopup.showAtLocation(parent, Gravity.FILL, 0, 0);
                // Only the confirm button is wired here; confirming finishes without setResult, so
                // the caller gets the default cancelled result and the edits are dropped.
                discardPopup.getContentView().findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Both grids route taps to onItemClick and the buttons to onClick; this runs after initView
     * because the grids and adapters are created there.
     */
    private void bindListeners() {
        saveButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires only when the length becomes exactly 6, as a warning at the
                // limit; longer text is rejected later in onClick, not here.
                if (s.toString().length() > 0) {
                    if (s.toString().length() == 6) {
                        ToastUtil.Toast2.show("添加的主销产品最多6个字");
                    }
                }
            }
        });
    }

    /**
     * Snapshots a grid cell for the flying animation: the old cache is destroyed first so the
     * bitmap shows the cell's current state, and the bitmap is taken before caching is turned off
     * again.
     */
    private ImageView getView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * Must run before initUserData, which fills these lists and calls both adapters.
     */
    private void initView() {
        otherChannelList = new ArrayList<ChannelItem>();
        userChannelList = new ArrayList<ChannelItem>();
        selectedTags = new ArrayList<Customer_data_param.Taglist>();
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
        otherAdapter = new OtherChannelAdapter(this, otherChannelList);
        userAdapter = new UserChannelAdapter(this);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherChannelAdapter(this, otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        DragGrid.attachActivity(this);
    }

    /**
     * Hides the whole content area when the customer list is empty; called after each add or
     * removal so the area comes back with the first tag.
     */
    public void initHintMsg() {
        if (userAdapter.getChannelList().size() == 0) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading layout, builds both lists synchronously, then hides it again within the
     * same call.
     */
    public void initUserData() {
        scrollView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
        // Common tags come from the key-value store, not the network; an empty stored string
        // still loads the customer's tags, with no common tags.
        String commonjson = KvStore.instance.get("Commonality").decodeString("Common", "");
        if (!StringUtils.isEmpty(commonjson)) {
            List<HotNotBeans.CustTags> custTags = TagParser.parseCustTags(commonjson);
            //一般信息处理
            for (int i = 0; i < custTags.size(); i++) {
                HotNotBeans.CustTags custTag = custTags.get(i);
                String tagid = custTag.getTagid();
                String tagname = custTag.getTagname();
                // A tag with an id uses that id and id - 1; one without uses the list size so far,
                // e.g. the fourth entry (size 3) gets 3 and 2. A non-numeric id makes
                // Integer.parseInt throw, and that is not caught here.
                if (!tagid.equals("")) {
                    otherChannelList.add(new ChannelItem(Integer.parseInt(tagid), tagname, Integer.parseInt(tagid) - 1, 0, false));
                } else {
                    otherChannelList.add(new ChannelItem(otherChannelList.size(), tagname, otherChannelList.size() - 1, 0, false));
                }
            }
        }
        scrollView.setVisibility(View.VISIBLE);
        // The adapter is given userChannelList before buildChannelLists appends the customer's
        // tags to it.
        userAdapter.setChannelList(userChannelList);
        buildChannelLists();
        loadingAnimation.cancel();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Merges the adapter's own change flag into hasChanged, so changes the adapter tracks also
        // trigger the prompt.
        if (userAdapter.isListChanged()) {
            hasChanged = true;
        }
        if (!skipConfirm && hasChanged) {
            if (discardPopup == null) {
                showDiscardPopup();
            } else {
                // If the prompt is already up, another back press keeps it open and only resets
                // its focus and background instead of showing another one.
                if (discardPopup.isShowing()) {
                    discardPopup.setFocusable(true);
                    ColorDrawable cd = new ColorDrawable();
                    discardPopup.setBackgroundDrawable(cd);
                } else {
                    showDiscardPopup();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainprod_add:
                // hasChanged is set before validation, so even a rejected entry makes leaving
                // prompt.
                hasChanged = true;
                String edittext = editText.getText().toString();//新主销产品名
                // Accepts only text built from runs of CJK ideographs, ASCII letters or digits,
                // slashes or asterisks, and single whitespace or asterisk characters; e.g. "VIP
                // 客户" matches while "a-b" or "a_b" does not.
                Pattern p = Pattern.compile("^([\u4e00-\u9fa5]+|[a-zA-Z0-9]+|[/*]+|[\\s*])+$");
                Matcher m = p.matcher(edittext);
                // The blank check runs first, so a spaces-only entry gets the empty message rather
                // than the special-character one.
                if (edittext.equals("") || "".equals(edittext.replaceAll(" ", ""))) {
                    ToastUtil.Toast2.show("标签不能为空！");
                } else if(!m.matches()){
                    ToastUtil.Toast2.show("不能输入特殊字符");
                }else{
                    // length counts UTF-16 chars, so six Chinese characters or six letters both
                    // pass and seven of either fail.
                    if (edittext.length() > 6) {
                        ToastUtil.Toast2.show("已超出字数限制");
                    } else {
                        List<String> catelist = new ArrayList<>();
                        List<String> otherlist = new ArrayList<>();
                        for (int i = 0; i < userAdapter.getChannelList().size(); i++) {
                            catelist.add(userAdapter.getChannelList().get(i).getName());
                        }
                        for (int i = 0; i < otherAdapter.getChannelList().size(); i++) {
                            otherlist.add(otherAdapter.getChannelList().get(i).getName());
                        }
                        // Both duplicate checks compare names exactly, so "vip" is accepted even
                        // when "VIP" is already present.
                        if (catelist.contains(edittext)) {
                            ToastUtil.Toast2.show("该标签已经添加过了");
                        } else {
                            if (otherlist.contains(edittext)) {
                                ToastUtil.Toast2.show("该标签可在上方列表点击添加");
                            } else {
                                // A custom item takes the current list size for both numbers, e.g.
                                // with 4 tags the new one gets 4 and 4.
                                ChannelItem item = new ChannelItem(userAdapter.getChannelList().size(), edittext, userAdapter.getChannelList().size(), 1, true);
                                userAdapter.addItem(item);
                                editText.setText("");
                                editText.clearFocus();
                                KeyboardUtils.hideSoftInput(this);
                            }
                        }
                    }
                }
                // Runs for every outcome, including rejected input.
                initHintMsg();
                break;
            case R.id.mainprod_save:
                // Only tag names are returned, in userChannelList order; the buffer is rebuilt
                // from scratch each time.
                selectedTags.clear();
                for (int i = 0; i < userChannelList.size(); i++) {
                    Customer_data_param.Taglist item = new Customer_data_param.Taglist();
                    item.tag = userChannelList.get(i).getName();
                    selectedTags.add(item);
                }
                Intent resultintent = new Intent();
                // The ArrayList is passed as a Serializable extra under "taglist" together with
                // RESULT_OK.
                resultintent.putExtra("taglist", (Serializable) selectedTags);
                setResult(RESULT_OK, resultintent);
                finish();
                break;
            case R.id.mainprod_back:
            // Same decision as onBackPressed; both inner branches below take identical steps, so
            // only skipConfirm and hasChanged matter.
            if (userAdapter.isListChanged()) {
                hasChanged = true;
            }
            if (!skipConfirm && hasChanged) {
                if (userAdapter.isListChanged()) {
                    if (discardPopup == null) {
                        showDiscardPopup();
                    } else {
                        if (discardPopup.isShowing()) {
                            discardPopup.setFocusable(true);
                            ColorDrawable cd = new ColorDrawable();
                            discardPopup.setBackgroundDrawable(cd);
                        } else {
                            showDiscardPopup();
                        }
                    }
                } else {
                    if (discardPopup == null) {
                        showDiscardPopup();
                    } else {
                        if (discardPopup.isShowing()) {
                            discardPopup.setFocusable(true);
                            ColorDrawable cd = new ColorDrawable();
                            discardPopup.setBackgroundDrawable(cd);
                        } else {
                            showDiscardPopup();
                        }
                    }
                }
            } else {
                // With nothing changed, finish without a result, as in the popup's confirm path.
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initView and initUserData use them; the flags are reset last,
        // and initUserData does not touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_mainprod);
        saveButton = findViewById(R.id.mainprod_save);
        editText = findViewById(R.id.mainprod_edit);
        addButton = findViewById(R.id.mainprod_add);
        backLayout = findViewById(R.id.mainprod_back);
        scrollView = findViewById(R.id.mainprod_scrollview);
        contentLayout = findViewById(R.id.mianprod_content);
        loadingLayout = findViewById(R.id.loading_layout);
        retryLayout = findViewById(R.id.retry_layout);
        loadingImage = findViewById(R.id.loading_page_img);
        addLayout = findViewById(R.id.mainprod_addlayout);
        userLayout = findViewById(R.id.userprod_layout);
        addText = findViewById(R.id.add_text);
        loadingAnimation = AnimationUtils.loadAnimation(
                this, R.anim.loading_animation);
        dataJson = getIntent().getStringExtra("data");
        initView();
        initUserData();
        bindListeners();
        skipConfirm = false;
        hasChanged = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        discardPopup = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        //如果点击的时候，之前动画还没结束，那么就让点击事件无效
        if (isAnimating) {
            return;
        }
        switch (parent.getId()) {
            case R.id.userGridView:
                hasChanged = true;
                // Removal is immediate with no animation: the common grid is unmarked via "d" only
                // if the name is one of its tags, then the item is marked and removed in one step.
                ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    UserChannelAdapter useradapter = ((UserChannelAdapter) parent.getAdapter());
                    ChannelItem channel = useradapter.getItem(position);
                    List<String> otherlist = new ArrayList<>();
                    for (int i = 0; i < otherAdapter.getChannelList().size(); i++) {
                        otherlist.add(otherAdapter.getChannelList().get(i).getName());
                    }
                    if(otherlist.contains(channel.getName())) {
                        otherAdapter.updateSelection("d", channel.getName());
                    }
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.markRemove(position);
                    userAdapter.removeMarked();
                }
                initHintMsg();
                break;
            case R.id.otherGridView:
                hasChanged = true;
                //添加动画
                final ImageView moveImageView2 = getView(view);
                if (moveImageView2 != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    // The tapped cell's text position is read now, before the adapters change, as
                    // the animation's start point.
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    OtherChannelAdapter otheradapter = ((OtherChannelAdapter) parent.getAdapter());
                    final ChannelItem channel = otheradapter.getItem(position);
                    List<String> catelist = new ArrayList<>();
                    for (int i = 0; i < userAdapter.getChannelList().size(); i++) {
                        catelist.add(userAdapter.getChannelList().get(i).getName());
                    }
                    // Exact name match; a tag already in the customer list is ignored, so tapping
                    // it again changes nothing except hasChanged.
                    if(!catelist.contains(channel.getName())) {
                        otherAdapter.updateSelection("a", channel.getName());
                        otherAdapter.notifyDataSetChanged();
                        userAdapter.addItem(channel);
                        // The 50 ms delay gives the customer grid time to lay out the new cell,
                        // whose last visible child gives the end point; if getChildAt returns null
                        // the exception is swallowed and the tag is added without animation.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    animateAddItem(CustomerTagActivity.this, moveImageView2, startLocation, endLocation, channel, getOtherGridView(CustomerTagActivity.this));
                                } catch (Exception localException) {
                                }
                            }
                        }, 50L);
                    }
                }
                initHintMsg();
                break;
            // Rebuilds the lists, then falls through to default, which only breaks.
            case R.id.retry_layout:
                initUserData();
                default:
                    break;
        }
    }

    /**
     * Static bridge called from the Runnable in onItemClick; it only forwards to animateItem.
     */
    public static void animateAddItem(CustomerTagActivity customerTagActivity, View view, int[] startLocation, int[] endLocation, ChannelItem item, GridView newTextView) {
        customerTagActivity.animateItem(view, startLocation, endLocation, item, newTextView);
    }

    /**
     * 点击ITEM移动动画
     *
     * @param moveView
     * @param startLocation
     * @param endLocation
     * @param moveChannel
     * @param clickGridView 点击的GridView
     */
    private void animateItem(View moveView, int[] startLocation, int[] endLocation, final ChannelItem moveChannel, final GridView clickGridView) {
        int[] initLocation = new int[2];
        //获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        //复制一个新的VIEW 到Activity的最上面的View。
        final ViewGroup moveViewGroup = createOverlay();
        //把View添加到覆盖层的对应位置
        final View mMoveView = addViewAt(moveViewGroup, moveView, initLocation);
        //移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        // Offsets apply relative to where addViewAt placed the copy; e.g. start (100,600) and end
        // (300,200) move it 200 px right and 400 px up over 300 ms.
        moveAnimation.setDuration(300L);//动画时间
        //动画集
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        // startAnimation only schedules the animation for the next draw, so the listener set just
        // after still receives onAnimationStart.
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Raised here and cleared at the end, so onItemClick ignores taps in either grid
                // while the copy is moving.
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flying copy leaves the overlay; the customer adapter is made visible and
                // refreshed only now, once the copy has arrived.
                moveViewGroup.removeView(mMoveView);
                // 判断点击的是DragGrid还是OtherGridView
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.removeMarked();
                } else {
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                }
                isAnimating = false;
            }
        });
    }

    /**
     * 指定位置添加View
     *
     * @param vg
     * @param view
     * @param location
     */
    private View addViewAt(ViewGroup vg, View view, int[] location) {
        // Positions the view by left and top margins equal to the given coordinates, e.g.
        // (100,600) puts it 100 px from the left and 600 px from the top of the overlay; the view
        // must have no parent yet, or addView throws.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动VIEW
     */
    private ViewGroup createOverlay() {
        // Adds a full-size LinearLayout on top of the decor view as a layer for the flying copy;
        // each call adds a new layer.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        //创建一个线性布局
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }
}
