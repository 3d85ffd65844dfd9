/*
 * Runs a product search screen in one of two modes, chosen by the "isAppend" intent extra. In
 * plain mode it keeps a local keyword history and opens product details. In append mode it lists
 * recommended and searched products so the user can add several to an existing selection and
 * submit them. Typing calls doMatchKey for name suggestions; the search button, Enter, history
 * rows and hot words go through doSearch, which records history and fills search_result_list. The
 * selected count travels as a Message to handler, which redraws the selected-products bar, and
 * btn_append_complet ends in confirmOperate, which returns the server reply through setResult.
 */
package com.dalronia.carrytreasure.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.dalronia.carrytreasure.adapter.SearchResultAdapter;
import com.dalronia.carrytreasure.adapter.SearchTipsAdapter;
import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.bean.Recommand_list_params;
import com.dalronia.carrytreasure.bean.SearchFactor;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.ListViewUtils;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.carrytreasure.view.FlowLayout;
import com.dalronia.carrytreasure.view.MyLinearLayout;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its lifecycle methods, the activity is the click listener for every control registered
 * in initUI. Several fields are static, so they hold whatever the most recently created instance
 * stored; getPageid is static and reads only the static prodlists.
 */
public class ExactSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Query object reused by every search: initUI fixes classtype to "M" and each trigger
     * overwrites only keyword before calling doSearch, so the retry on loading_page_fail resends
     * the last keyword.
     */
    private SearchFactor mSearchFactor;
    private ListView search_result_list;
    private Gson mSearchResultData;
    /**
     * Last parsed response, written by doMatchKey, doSearch and doDefSearch; the row click
     * handlers read prods from it by position when tapped.
     */
    private SearchResultParams mSearchResultParams;
    private RelativeLayout prod_not_fond, loading_page_fail, loading_page, btn_back, recent_search_title, recent_search_wiper;
    private EditText et_search;
    private ImageView btn_wiper;
    private LinearLayout btn_search_getfocus, search_hot, search_tips;
    /**
     * Attached to search_result_list; its sendData() supplies the products picked in append mode,
     * which are counted, listed and submitted.
     */
    private SearchResultAdapter mListAdapter;
    /**
     * Receives the same results as mListAdapter, cut to the first five through subList.
     */
    private SearchResultAdapter mListAdapterFucked;
    /**
     * Serves both suggestion rows (doMatchKey) and history rows (showSearchTips); isHistoryMode
     * switches between the two presentations of keyWordList.
     */
    private static SearchTipsAdapter mTipsAdapter;
    private TextView cut_hot;
    /**
     * Shown in append mode while the keyboard is up; tapping it hides itself and the keyboard.
     */
    private static TextView float_list;
    private ListView search_tips_list;
    private SharedPreferences sharedPreferencesGetDevice;
    private String compcode;
    private Intent intent;
    private String userid;
    private List<String> hotList;
    private FlowLayout search_hot_view;
    private int keyHeight = 0;
    private int screenHeight = 0;
    /**
     * Opened writable in initParams and closed in onDestroy; it holds the searchrecord table
     * (column keyword) used by showSearchTips, getSearcRec, doSearch and the clear-history dialog.
     */
    private SQLiteDatabase db;
    private MySQLiteUtils.MyDataHelper dh;
    private Cursor cursorRec, cursorSearcRec;
    /**
     * Static, so it would carry over from an earlier instance; initParams resets it to -1 so the
     * first recoverKeyboard call lands on 0.
     */
    private static int changeTime = -1;
    private MyLinearLayout global_layout;
    /**
     * Rows of search_tips_list: either product names from doMatchKey or up to ten history keywords
     * from showSearchTips, and the tip click listeners index into it by position.
     */
    private List<String> keyWordList;
    private InputMethodManager imm;
    private static TextView btn_do_search, btn_append_complet;
    /**
     * Read from the intent in initParams; it decides whether history is kept, whether the result
     * list stays visible with an empty box, and what btn_append_complet does.
     */
    private boolean isAppend = false;
    Recommand_list_params mRecommandParams;
    ImageView choosed_more;
    /**
     * Selected-products bar; the handler and the layout listener check its visibility to decide
     * whether float_list may show.
     */
    static LinearLayout choosed_layout;
    static ListView choosed_listview;
    LinearLayout prdnum_layout;
    static Context context;
    /**
     * Number of products already chosen, from the "size" extra (0 when absent); initUI shows size
     * - 1 and btn_append_complet adds it to the new picks for the limit check.
     */
    static int size;
    LoadingView loading_view;
    /**
     * Created anew on each prdnum_layout tap for choosed_listview and null until the first tap,
     * which is why the handler checks it.
     */
    static SearchResultAdapter adapter;
    /**
     * Key of the product the screen was opened for; doSearch removes it from results and
     * prdnum_layout leaves it out of the selected list.
     */
    String prodkey;
    static TextView prod_num;
    /**
     * Cached selection from the "prodlist" extra, possibly null; counts taken from it subtract one
     * and listings skip prodkey, treating that entry as the product the screen was opened for.
     */
    static ArrayList<CachePrdsList> prodlists;
    String custid, custname, compkey, sex, age;
    /**
     * Rows for choosed_listview, cleared and rebuilt on each prdnum_layout tap.
     */
    List<SearchResultParams.ProdParms> listtemp;
    /**
     * Copy of mListAdapter.sendData() taken in the same tap.
     */
    ArrayList<PrdsAdditionRequest> temp;
    int width;
    /**
     * Grows with every product seen in suggestions and append-mode recommendations; used to turn a
     * selected key back into a row and as the list getProdkey rebinds.
     */
    ArrayList<SearchResultParams.ProdParms> prodparamlist;

    /**
     * Reads the intent extras into fields before initParams and initUI, because initUI sends size
     * - 1 to the handler and the search callbacks filter against prodlists and prodkey.
     * prodparamlist is created first because the request callbacks append to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true);
        setContentView(R.layout.activity_search_exact);
        context = this;
        // getSerializableExtra gives null when the extra is absent, and every later use of
        // prodlists checks for null first.
        prodlists = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("prodlist");
        size = getIntent().getIntExtra("size", 0);
        prodkey = getIntent().getStringExtra("prodkey");
        prodparamlist = new ArrayList<>();
        initParams();
        initUI();
    }

    /**
     * Loads the stored user id, the intent's compkey, age and sex, looks up the views, creates the
     * adapters and opens the database; initUI depends on all of this and must run after it.
     */
    private void initParams() {
        sharedPreferencesGetDevice = getSharedPreferences("GetDevice", MODE_PRIVATE);

        // Both fall back to an empty string; userid is sent in every request body.
        userid = sharedPreferencesGetDevice.getString("userid", "");
        compcode = sharedPreferencesGetDevice.getString("compcode", "");
        intent = getIntent();
        compkey = intent.getStringExtra("compkey");
        age = intent.getStringExtra("age");
        sex = intent.getStringExtra("sex");

        mSearchFactor = new SearchFactor();
        // Read before the adapters are created so both can be told the mode right away.
        isAppend = getIntent().getBooleanExtra("isAppend", false);
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        mListAdapter = new SearchResultAdapter(ExactSearchActivity.this, userid);
        mListAdapterFucked = new SearchResultAdapter(ExactSearchActivity.this, userid);
        mTipsAdapter = new SearchTipsAdapter(ExactSearchActivity.this);
        mListAdapter.isAppend(isAppend);
        mListAdapterFucked.isAppend(isAppend);

        loading_view = (LoadingView) findViewById(R.id.loading_view);
        btn_search_getfocus = (LinearLayout) findViewById(R.id.btn_search_getfocus);
        et_search = (EditText) findViewById(R.id.et_search);
        search_result_list = (ListView) findViewById(R.id.search_result_list);
        btn_wiper = (ImageView) findViewById(R.id.btn_wiper);
        btn_do_search = (TextView) findViewById(R.id.btn_do_search);
        btn_append_complet = (TextView) findViewById(R.id.btn_append_complet);
        loading_page = (RelativeLayout) findViewById(R.id.loading_page);
        loading_page_fail = (RelativeLayout) findViewById(R.id.loading_page_fail);
        prod_not_fond = (RelativeLayout) findViewById(R.id.prod_not_fond);
        search_tips = (LinearLayout) findViewById(R.id.search_tips);
        recent_search_title = (RelativeLayout) findViewById(R.id.recent_search_title);
        recent_search_wiper = (RelativeLayout) findViewById(R.id.recent_search_wiper);
        search_hot = (LinearLayout) findViewById(R.id.search_hot);
        search_tips_list = (ListView) findViewById(R.id.search_tips_list);
        search_hot_view = (FlowLayout) findViewById(R.id.search_hot_view);
        global_layout = (MyLinearLayout) findViewById(R.id.global_layout);
        float_list = (TextView) findViewById(R.id.float_list);
        cut_hot = (TextView) findViewById(R.id.cut_hot);
        keyWordList = new ArrayList<>();
        // The tips adapter is bound to keyWordList here so later refills only need
        // notifyDataSetChanged or setList.
        mTipsAdapter.setList(keyWordList);
        search_tips_list.setAdapter(mTipsAdapter);
        dh = new MySQLiteUtils.MyDataHelper(ExactSearchActivity.this);
        db = dh.getWritableDatabase();

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3; // 软键盘高度设置为1/3屏

        // Needed on each creation because changeTime is static.
        changeTime = -1;
        choosed_layout = (LinearLayout) findViewById(R.id.choosed_layout);
        prdnum_layout = (LinearLayout) findViewById(R.id.prdnum_layout);
        prod_num = (TextView) findViewById(R.id.prod_num);
        choosed_more = (ImageView) findViewById(R.id.choosed_more);
        choosed_listview = (ListView) findViewById(R.id.choosed_listview);
        temp = new ArrayList<>();
        listtemp = new ArrayList<>();
        // Screen width in pixels, passed to mListAdapter.
        width = getWindowManager().getDefaultDisplay().getWidth();
        mListAdapter.setWidth(width);
    }

    /**
     * Sets the initial history view and, in append mode, shows the selected count, loads
     * recommendations and tracks keyboard changes; it then registers this activity as click
     * listener and attaches the TextWatcher that drives suggestions.
     */
    private void initUI() {

        // Start in history mode; in plain mode this fills the tips from searchrecord, in append
        // mode showSearchTips does nothing.
        showSearchTips(false);
        mSearchFactor.classtype = "M";
        loading_view.setVisibility(View.GONE);
        if (isAppend) {
            //	显示当前已选择的产品数量以及选中的产品列表
            Message message = Message.obtain();
            // Becomes the count the handler shows: size 3 shows 2, while size 0 sends -1, which
            // takes the handler's collapse branch.
            message.what = size - 1;
            handler.sendMessage(message);
            et_search.setHint("点此搜索更多产品");
            // Append mode starts with the recommended products instead of an empty list.
            doDefSearch();
            choosed_layout.setVisibility(View.VISIBLE);
            btn_append_complet.setVisibility(View.GONE);
            btn_do_search.setVisibility(View.VISIBLE);
            search_result_list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A growing bottom edge is read as the keyboard closing and a shrinking one as
                    // it opening; equal bottoms change nothing. float_list stays hidden while the
                    // selected-products bar is visible.
                    if (bottom > oldBottom) { // 从小到大, 键盘隐藏
                        float_list.setVisibility(View.GONE);
                    } else if (oldBottom > bottom) { // 从大到小, 键盘显示
                        float_list.setVisibility(View.VISIBLE);
                        if (choosed_layout.getVisibility() == View.VISIBLE) {
                            float_list.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            choosed_layout.setVisibility(View.GONE);
        }
        prdnum_layout.setOnClickListener(this);
        float_list.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        recent_search_wiper.setOnClickListener(this);
        btn_wiper.setOnClickListener(this);
        btn_search_getfocus.setOnClickListener(this);
        btn_do_search.setOnClickListener(this);
        btn_append_complet.setOnClickListener(this);
        loading_page_fail.setOnClickListener(this);
        et_search.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    btn_append_complet.setVisibility(View.GONE);
                    btn_do_search.setVisibility(View.VISIBLE);
                    btn_do_search.setTextColor(getResources().getColor(R.color.search_title));
                    if (btn_wiper.getVisibility() != View.VISIBLE) {
                        btn_wiper.setVisibility(View.VISIBLE);
                    }
                    if (search_result_list.getVisibility() != View.VISIBLE) {
                        search_result_list.setVisibility(View.VISIBLE);
                    }
                    // Sends a suggestion request on each change, with the whole current text
                    // untrimmed.
                    doMatchKey(et_search.getText().toString());
                    showSearchTips(true);
                } else {
                    btn_do_search.setTextColor(getResources().getColor(R.color.light_gray));
                    // In append mode the result list stays visible when the box is emptied.
                    if (!isAppend) {
                        search_result_list.setVisibility(View.GONE);
                    }
                    btn_wiper.setVisibility(View.GONE);
                    showSearchTips(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showHot();
    }

    /**
     * Builds one clickable TextView per word in AppApplication.hotList and adds it to
     * search_hot_view; a null or empty list hides the search_hot section instead.
     */
    public void showHot() {
        // 显示搜索热词
        if (AppApplication.hotList != null) {
            hotList = AppApplication.hotList;
        } else {
            hotList = new ArrayList<>();
        }
        if (hotList.size() != 0) {
            for (int i = 0; i < hotList.size(); i++) {
                String text = hotList.get(i);
                TextView tv = new TextView(this);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setClickable(true);
                tv.setText(text);
                tv.setBackgroundResource(R.drawable.btn_category_search_selector);
                tv.setPadding(50, 15, 50, 15);
                // Replaces the 10dp size set above: the integer resource is converted by dp2px and
                // applied in COMPLEX_UNIT_PX.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(ExactSearchActivity.this, getResources().getInteger(R.integer.hot_size)));
                tv.setTextColor(getResources().getColorStateList(R.color.btn_category_search_text_selector));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView et = (TextView) v;
                        // setText runs the TextWatcher first (suggestions and tips), then doSearch
                        // hides the tips and runs the full search.
                        et_search.setText(et.getText().toString());
                        mSearchFactor.keyword = et.getText().toString();
                        doSearch(mSearchFactor);
                    }
                });
                search_hot_view.addView(tv);
            }
        } else {
            search_hot.setVisibility(View.GONE);
        }
    }

    /**
     * Counts calls in changeTime and acts only in append mode: the first call (0) changes nothing,
     * odd counts show the result list and btn_append_complet, even counts from 2 show
     * btn_do_search instead.
     */
    public void recoverKeyboard() {
        changeTime++;
        if (isAppend) {

            if (changeTime != 0 && changeTime % 2 == 0) {
                if (!isAppend) {
                    search_result_list.setVisibility(View.GONE);
                }
                btn_append_complet.setVisibility(View.GONE);
                btn_do_search.setVisibility(View.VISIBLE);
            } else if (changeTime != 0 && changeTime % 2 == 1) {
                search_result_list.setVisibility(View.VISIBLE);
                btn_append_complet.setVisibility(View.VISIBLE);
                btn_do_search.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将输入框下部搜索提示隐藏或展示
     */
    public void showSearchTips(boolean isSearching) {
        // Does nothing in append mode. With true it switches to suggestion display, showing the
        // tips and hiding the history title and hot words; with false it rebuilds keyWordList from
        // searchrecord.
        if (!isAppend) {
            if (isSearching) {

                if (search_tips.getVisibility() != View.VISIBLE) {
                    search_tips.setVisibility(View.VISIBLE);
                    cut_hot.setVisibility(View.VISIBLE);
                }
                if (View.GONE != recent_search_title.getVisibility()) {
                    recent_search_title.setVisibility(View.GONE);
                }
                if (View.GONE != search_hot.getVisibility()) {
                    search_hot.setVisibility(View.GONE);
                }
                mTipsAdapter.isHistoryMode(false);
            } else {
                //按数据库中的搜索历史展示（最近10条）
                List<String> recList = new ArrayList<>();
                keyWordList.clear();
                // Reads every stored keyword in the order the cursor returns them.
                cursorRec = db.query("searchrecord", null, null, null, null, null, null, null);
                while (cursorRec.moveToNext()) {
                    String keyword = cursorRec.getString(cursorRec.getColumnIndex("keyword"));
                    recList.add(keyword);
                }
                // Keeps the last ten rows in reverse order: with 12 rows r1..r12, i runs from 12
                // down to 3 and adds r12..r3; with 4 rows it adds r4..r1.
                if (recList.size() > 10) {
                    for (int i = recList.size(); i > recList.size() - 10; i--) {
                        keyWordList.add(recList.get(i - 1));
                    }
                } else {
                    for (int i = recList.size(); i > 0; i--) {
                        keyWordList.add(recList.get(i - 1));
                    }
                }
                // With no history, hot words take the space and the tips block is hidden.
                if (keyWordList.size() == 0) {
                    search_tips.setVisibility(View.GONE);
                    cut_hot.setVisibility(View.GONE);
                    search_hot.setVisibility(View.VISIBLE);
                } else {
                    // Replaces any item listener doMatchKey set, since the same ListView shows
                    // both kinds of rows.
                    search_tips_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // setText fires the TextWatcher before doSearch runs with the trimmed
                            // text.
                            et_search.setText(keyWordList.get(position).toString());
                            mSearchFactor.keyword = et_search.getText().toString().trim();
                            doSearch(mSearchFactor);
                            btn_do_search.setVisibility(View.GONE);
                            if (isAppend) {
                                btn_append_complet.setVisibility(View.VISIBLE);
                            }
                            //			影藏软键盘
                            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                            }

                        }
                    });
                    // The adapter is switched to history mode and reattached with the refilled
                    // list.
                    mTipsAdapter.isHistoryMode(true);
                    mTipsAdapter.setList(keyWordList);
                    search_tips_list.setAdapter(mTipsAdapter);
                    recent_search_title.setVisibility(View.VISIBLE);
                    search_tips.setVisibility(View.VISIBLE);
                    cut_hot.setVisibility(View.VISIBLE);
                    search_hot.setVisibility(View.VISIBLE);
                }
            }
            // Runs for both branches so the tips list matches keyWordList.
            mTipsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scales dp by display density and adds 0.5 before truncating, rounding positive values to the
     * nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dp2px(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 检查提交的查询关键字是否存在过
     */
    public boolean getSearcRec(String keyword) {

        // Parameterized lookup in searchrecord; any matching row returns true. doSearch calls it
        // only with a non-empty keyword.
        cursorSearcRec = db.rawQuery("select * from searchrecord where keyword=?", new String[]{keyword.toString()});
        if (cursorSearcRec.moveToNext()) {
            return true;
        } else {
            cursorSearcRec.close();
            return false;
        }

    }

    @Override
    protected void onDestroy() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
        }
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        // Enter is handled for the whole window: a non-empty trimmed text runs the same steps as
        // btn_do_search. Enter returns true whether or not a search ran, so it never reaches the
        // EditText; other keys use the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            mSearchFactor.keyword = et_search.getText().toString().trim();
            if (!mSearchFactor.keyword.isEmpty()) {
                doSearch(mSearchFactor);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                }
                btn_do_search.setVisibility(View.GONE);
                if (isAppend) {
                    btn_append_complet.setVisibility(View.VISIBLE);
                }
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;

    }

    /**
     * 根据首字母进行匹配产品列表
     */
    public void doMatchKey(String keyword) {
        // Asks for product name suggestions through XutilsRequest with Constant.SCH_02 and a
        // {userid, keyword} body; the callback refills keyWordList and points tip taps at the
        // product detail screen.
        if (!isAppend) {
            search_result_list.setVisibility(View.GONE);
        }
        try {
            // keyWordList is cleared before sending and again in the callback, so a reply never
            // mixes with older suggestions.
            keyWordList.clear();
            JSONObject object = new JSONObject();
            object.put("userid", userid);
            // putOpt leaves the key out when the value is null.
            object.putOpt("keyword", keyword);
            XutilsRequest.request(Constant.SCH_02, ExactSearchActivity.this, object.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    mSearchResultData = new Gson();
                    mSearchResultParams = mSearchResultData.fromJson(data, SearchResultParams.class);
                    keyWordList.clear();
                    for (int i = 0; i < mSearchResultParams.prods.size(); i++) {
                        keyWordList.add(mSearchResultParams.prods.get(i).prodname);
                        // Each suggested product is also appended to prodparamlist, which
                        // prdnum_layout and getProdkey search by key.
                        prodparamlist.add(mSearchResultParams.prods.get(i));
                    }
                    // Positions match keyWordList because both were filled in order from the same
                    // prods list.
                    search_tips_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final Intent intent = new Intent(ExactSearchActivity.this, PrdsDetailActivity.class);
                            intent.putExtra("prodkey", mSearchResultParams.prods.get(position).prodkey);
                            intent.putExtra("prodname", mSearchResultParams.prods.get(position).prodname);
                            intent.putExtra("prodtype", mSearchResultParams.prods.get(position).prodtype);
                            // custid and custname are passed through from the intent that opened
                            // this screen.
                            intent.putExtra("custid", getIntent().getStringExtra("custid"));
                            intent.putExtra("custname", getIntent().getStringExtra("custname"));
                            startActivity(intent);
                        }
                    });
                    mTipsAdapter.notifyDataSetChanged();
                }

                @Override
                public void requestFaile(String data) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the main product search. It removes focus from et_search and hides the keyboard
     * (btn_search_getfocus and et_search taps restore focus), records the keyword in plain mode,
     * shows the loading page and posts the request. An empty or null keyword stops after the focus
     * and keyboard steps.
     */
    public void doSearch(SearchFactor searchFactor) {
        et_search.setFocusable(false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
        }
        String sql;
        if (!TextUtils.isEmpty(searchFactor.keyword)) {
            if (!isAppend) {
                // Deleting before inserting leaves one row per keyword, placed last in insertion
                // order, which showSearchTips reads as newest.
                if (getSearcRec(searchFactor.keyword)) {
                    sql = "delete from searchrecord where keyword = ?";
                    db.execSQL(sql, new Object[]{searchFactor.keyword});
                }
                sql = "insert into searchrecord(keyword) values(?)";
                // ASCII and typographic single quotes are stripped from the stored copy only; the
                // lookup and delete above use the keyword unchanged.
                db.execSQL(sql, new Object[]{searchFactor.keyword.replaceAll("'", "").replaceAll("‘", "")});
            }
            search_tips.setVisibility(View.GONE);
            cut_hot.setVisibility(View.GONE);
            search_result_list.setVisibility(View.VISIBLE);

            prod_not_fond.setVisibility(View.GONE);
            loading_page_fail.setVisibility(View.GONE);
            loading_page.setVisibility(View.VISIBLE);
            try {
                JSONArray prodcomp = new JSONArray();
                JSONArray prodtypes = new JSONArray();
                // One {"compkey": ...} object per entry of prodcomp and one {"prodtype": ...}
                // object per entry of prodtypes.
                for (String s : searchFactor.prodcomp) {
                    JSONObject object = new JSONObject();
                    object.put("compkey", s);
                    prodcomp.put(object);
                }
                for (String s : searchFactor.prodtypes) {
                    JSONObject object = new JSONObject();
                    object.put("prodtype", s);
                    prodtypes.put(object);
                }
                JSONObject object = new JSONObject();
                object.put("userid", userid);
                object.put("keyword", searchFactor.keyword);
                object.put("classtype", searchFactor.classtype);
                object.putOpt("prodcomp", prodcomp);
                object.putOpt("prodtypes", prodtypes);
                // Omitted from the body when the intent carried no compkey.
                object.putOpt("compkey", compkey);
                XutilsRequest.request(Constant.SCH_01, ExactSearchActivity.this, object.toString(), new IRequestable() {
                    @Override
                    public void requestGetData(String data) {
                        loading_page.setVisibility(View.GONE);
                        loading_page_fail.setVisibility(View.GONE);

                        mSearchResultData = new Gson();
                        mSearchResultParams = mSearchResultData.fromJson(data, SearchResultParams.class);

                        // An empty prods list shows the not-found page and leaves the previous
                        // adapter data in place.
                        if (mSearchResultParams.prods.size() == 0) {
                            prod_not_fond.setVisibility(View.VISIBLE);
                        } else {
                            // When a cached selection exists, the opened product is removed and
                            // cached products are marked "Y". Removing at i steps both i and d
                            // back so the next row is not skipped: with prods [A, B, C] and
                            // prodkey B, B is removed at i = 1, i returns to 0 then 1 and d
                            // becomes 2, so C is checked next.
                            if (prodlists != null && prodlists.size() > 0) {
                                for (CachePrdsList cp : prodlists) {
                                    for (int i = 0, d = mSearchResultParams.prods.size(); i < d; i++) {
                                        SearchResultParams.ProdParms pp = mSearchResultParams.prods.get(i);
                                        if (pp.prodkey.equals(prodkey)) {
                                            mSearchResultParams.prods.remove(mSearchResultParams.prods.indexOf(pp));
                                            i--;
                                            d--;
                                        } else if (pp.prodkey.equals(cp.getProdkey())) {
                                            pp.isselect = "Y";
                                        }
                                    }
                                }

                            }
                            // The subList below is a view of the same list, so both adapters share
                            // these row objects; with 8 results mListAdapterFucked gets rows 0 to
                            // 4.
                            mListAdapter.setList(mSearchResultParams.prods);
                            if (mSearchResultParams.prods.size() > 5) {
                                mListAdapterFucked.setList(mSearchResultParams.prods.subList(0, 5));
                            } else {
                                mListAdapterFucked.setList(mSearchResultParams.prods);
                            }

                            search_result_list.setAdapter(mListAdapter);
                            // Only plain mode opens product details on tap; in append mode taps
                            // are left to the adapter.
                            if (!isAppend) {
                                search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Rows are read from mSearchResultParams at tap time, by
                                        // the position shown in mListAdapter.
                                        if (mSearchResultParams.prods != null && mSearchResultParams.prods.size() > 0) {
                                            SearchResultParams.ProdParms pp = mSearchResultParams.prods.get(position);
                                            Intent intent = new Intent(ExactSearchActivity.this, PrdsDetailActivity.class);

                                            intent.putExtra("prodkey", pp.prodkey);
                                            intent.putExtra("prodtype", pp.prodtype);
                                            intent.putExtra("prodname", pp.prodname);
                                            intent.putExtra("custid", getIntent().getStringExtra("custid"));
                                            intent.putExtra("custname", getIntent().getStringExtra("custname"));
                                            startActivity(intent);
                                        }
                                    }
                                });
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void requestFaile(String data) {
                        // The failure page doubles as a retry button, rerunning doSearch with
                        // mSearchFactor.
                        loading_page.setVisibility(View.GONE);
                        loading_page_fail.setVisibility(View.VISIBLE);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads recommended products through Constant.HP_O2 with body {"pk_comp": ""}. The success
     * callback fills search_result_list only in append mode; in plain mode it just hides the
     * loading page. initUI calls it in append mode.
     */
    public void doDefSearch() {
        et_search.setFocusable(false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
        }
        search_tips.setVisibility(View.GONE);
        cut_hot.setVisibility(View.GONE);
        search_result_list.setVisibility(View.VISIBLE);

        prod_not_fond.setVisibility(View.GONE);
        loading_page_fail.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        try {
            JSONObject object = new JSONObject();
            object.put("pk_comp", "");
            XutilsRequest.request(Constant.HP_O2, ExactSearchActivity.this, object.toString(), new IRequestable() {
                @Override
                public void requestGetData(String data) {
                    loading_page.setVisibility(View.GONE);
                    loading_page_fail.setVisibility(View.GONE);
                    mSearchResultData = new Gson();
                    mRecommandParams = mSearchResultData.fromJson(data, Recommand_list_params.class);
                    // 追加模式下显示推荐的产品（去掉已选的产品）
                    if (isAppend) {
                        if (mRecommandParams.prodlist.size() > 0) {
                            // Drops recommendations already in the cached selection; the index and
                            // size steps back keep the scan aligned: with [P, Q, R] and Q cached,
                            // Q is removed at i = 1, size becomes 2, and R is checked next at
                            // index 1.
                            int size = mRecommandParams.prodlist.size();
                            if (prodlists != null && prodlists.size() > 0) {
                                for (CachePrdsList cp : prodlists) {
                                    for (int i = 0; i < size; i++) {
                                        String prodkey = mRecommandParams.prodlist.get(i).prodkey;
                                        int index = mRecommandParams.prodlist.indexOf(mRecommandParams.prodlist.get(i));
                                        if (prodkey.equals(cp.getProdkey())) {
                                            mRecommandParams.prodlist.remove(index);
                                            i--;
                                            size--;
                                        }
                                    }
                                }
                            }
                        }
                        // Only key, name and tags are copied into each ProdParms; prodtype and
                        // isselect stay at their defaults.
                        List<SearchResultParams.ProdParms> lists = new ArrayList<>();
                        for (int j = 0; j < mRecommandParams.prodlist.size(); j++) {
                            SearchResultParams.ProdParms datas = new SearchResultParams.ProdParms();
                            Recommand_list_params.RecommandList recommandList = mRecommandParams.prodlist.get(j);
                            datas.prodkey = recommandList.prodkey;
                            datas.prodname = recommandList.prodname;
                            datas.prodtags = recommandList.prodtags;
                            lists.add(datas);
                        }
                        // Recommended rows join prodparamlist so prdnum_layout and getProdkey can
                        // find them by key.
                        prodparamlist.addAll(lists);
                        mListAdapter.setList(lists);
                        // Serializes the recommendation bean with fastjson and parses it with
                        // Gson, so mSearchResultParams follows this response; which fields carry
                        // over depends on matching JSON names between the two bean classes.
                        mSearchResultParams = mSearchResultData.fromJson(JSON.toJSONString(mRecommandParams), SearchResultParams.class);
                        search_result_list.setAdapter(mListAdapter);

                        // Same five-row cut as in doSearch.
                        if (lists.size() > 5) {
                            mListAdapterFucked.setList(lists.subList(0, 5));
                        } else {
                            mListAdapterFucked.setList(lists);
                        }
                        if (!isAppend) {
                            search_result_list
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            SearchResultParams.ProdParms pp = mSearchResultParams.prods.get(position);
                                            Intent intent = new Intent(
                                                    ExactSearchActivity.this,
                                                    PrdsDetailActivity.class);
                                            intent.putExtra("prodkey", pp.prodkey);
                                            intent.putExtra("prodtype", pp.prodtype);
                                            intent.putExtra("prodname", pp.prodname);
                                            intent.putExtra("custid", getIntent().getStringExtra("custid"));
                                            intent.putExtra("custname", getIntent().getStringExtra("custname"));
                                            startActivity(intent);
                                        }
                                    });
                            mListAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void requestFaile(String data) {
                    // Shows the failure page; note that tapping it reruns doSearch, not
                    // doDefSearch.
                    loading_page.setVisibility(View.GONE);
                    loading_page_fail.setVisibility(View.VISIBLE);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //	当前页接受到的消息
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what carries the selected count, from initUI (size - 1) or getSize. The Handler
            // was built with no Looper argument while the activity was created, so this runs on
            // that thread.
            int c = msg.what;
            float_list.setVisibility(View.GONE);
            choosed_layout.setVisibility(View.VISIBLE);
            prod_num.setText("已选择产品" + c + "个");
            // With a positive count the finish button replaces the search button and the selected
            // list is resized to fit its rows.
            if (c > 0) {
                btn_append_complet.setVisibility(View.VISIBLE);
                btn_do_search.setVisibility(View.GONE);
                ListViewUtils.setListViewHeightBasedOnChildren(context, choosed_listview, false);

            } else {

                // With zero or less the list is collapsed and isout reset, and the arrow turns
                // back so the next prdnum_layout tap expands it.
                isout = false;
                ObjectAnimator oa = ObjectAnimator.ofFloat(choosed_more, "rotation", 180f, 360f);
                oa.start();
                choosed_listview.setVisibility(View.GONE);

            }
            // Refreshes the selected-products list built by the last prdnum_layout tap, if any.
            if (adapter != null) {
                ArrayList<PrdsAdditionRequest> list = (ArrayList<PrdsAdditionRequest>) msg.obj;
                adapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground.
        super.onPause();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller gets RESULT_CANCELED.
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries the last search with the same factor.
            case R.id.loading_page_fail:
                doSearch(mSearchFactor);
                break;
            case R.id.btn_back:
                finish();
                break;
            // Reopens editing after a search: clears the status pages, shows suggestions or
            // history for the current text, makes et_search focusable again (doSearch turned that
            // off) and forces the keyboard.
            case R.id.btn_search_getfocus:
                prod_not_fond.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.GONE);
                loading_page.setVisibility(View.GONE);

                if (et_search.getText().toString().trim().length() != 0) {
                    if (search_result_list.getVisibility() != View.VISIBLE) {
                        search_result_list.setVisibility(View.VISIBLE);
                    }
                    doMatchKey(et_search.getText().toString());
                    showSearchTips(true);
                } else {
                    if (!isAppend) {
                        search_result_list.setVisibility(View.GONE);
                    }
                    showSearchTips(false);
                }
                // Set a second time below after focus is restored; both set the same state.
                btn_do_search.setVisibility(View.VISIBLE);
                if (isAppend) {
                    btn_append_complet.setVisibility(View.GONE);
                }
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                btn_do_search.setVisibility(View.VISIBLE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.et_search:
                // In append mode float_list appears so a tap outside the box can dismiss the
                // keyboard.
                if (isAppend) {
                    float_list.setVisibility(View.VISIBLE);
                }
                if (!isAppend) {
                    search_result_list.setVisibility(View.GONE);
                }
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
                // An empty box greys the search button and hides the finish button.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    btn_append_complet.setVisibility(View.GONE);
                    btn_do_search.setVisibility(View.VISIBLE);
                    btn_do_search.setTextColor(getResources().getColor(R.color.light_gray));
                }
                loading_page.setVisibility(View.GONE);
                prod_not_fond.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.GONE);
                loading_page.setVisibility(View.GONE);

                break;
            // Restores focus and button state before clearing the box.
            case R.id.btn_wiper:
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                et_search.requestFocus();
                btn_do_search.setVisibility(View.VISIBLE);
                if (isAppend) {
                    btn_append_complet.setVisibility(View.GONE);
                }
                loading_page.setVisibility(View.GONE);
                prod_not_fond.setVisibility(View.GONE);
                loading_page_fail.setVisibility(View.GONE);
                loading_page.setVisibility(View.GONE);
                // setText("") fires the TextWatcher's empty branch, which hides the wiper and
                // shows history.
                et_search.setText("");
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.btn_do_search:
                // Same steps as the Enter key in dispatchKeyEvent.
                mSearchFactor.keyword = et_search.getText().toString().trim();
                if (!mSearchFactor.keyword.isEmpty()) {
                    doSearch(mSearchFactor);
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                    }
                    btn_do_search.setVisibility(View.GONE);
                    if (isAppend) {
                        btn_append_complet.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_append_complet:
                if (isAppend) {
                    // sendData() gives the products picked here. With size 4 and 6 picked, the
                    // total of 10 exceeds 9 and only a toast appears; with none picked the screen
                    // closes without a result; otherwise confirmOperate submits. Plain mode just
                    // closes.
                    if (mListAdapter.sendData().size() + size > 9) {
                        Toast.makeText(getApplicationContext(),
                                "最多只能添加8款附加险哦", Toast.LENGTH_SHORT)
                                .show();
                    } else if (mListAdapter.sendData().size() == 0) {
                        finish();
                    } else {
                        confirmOperate();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.prdnum_layout:
                // Rebuilds the selected-products list: cached products except the opened one, then
                // each picked product, all marked "Y".
                listtemp.clear();
                temp.clear();
                if (prodlists != null && prodlists.size() > 0) {
                    for (CachePrdsList pl : prodlists) {
                        if (!pl.getProdkey().equals(prodkey)) {
                            SearchResultParams.ProdParms pp = new SearchResultParams.ProdParms();
                            pp.prodkey = pl.getProdkey();
                            pp.prodname = pl.getProdname();
                            pp.prodtags = pl.getProdtags();
                            pp.compkey = pl.getCompkey();
                            pp.isselect = "Y";
                            listtemp.add(pp);
                        }
                    }
                }

                temp.addAll(mListAdapter.sendData());
                // Only requests whose option is "A" (any case) are looked up; the first
                // prodparamlist row with the same key is marked "Y" and added, so each request
                // adds at most one row.
                for (int i = 0; i < temp.size(); i++) {
                    PrdsAdditionRequest pr = temp.get(i);
                    for (SearchResultParams.ProdParms sr : prodparamlist) {
                        if (pr.getProdkey().equals(sr.prodkey)) {
                            if ("A".equalsIgnoreCase(pr.getOption())) {
                                sr.isselect = "Y";
                                listtemp.add(sr);
                                break;
                            }

                        }
                    }
                }
                // A new adapter per tap, kept in the static field so the handler can refresh it.
                adapter = new SearchResultAdapter(ExactSearchActivity.this, userid);
                adapter.setBoolean(true);
                adapter.setList(listtemp);
                adapter.isAppend(true);
                choosed_listview.setAdapter(adapter);
                ListViewUtils.setListViewHeightBasedOnChildren(this, choosed_listview, false);
                // isout tracks whether choosed_listview is open; each tap flips it, turning the
                // arrow 180 to 360 to close and 360 to 180 to open.
                if (isout) {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(choosed_more, "rotation", 180f, 360f);
                    oa.start();
                    isout = false;
                    choosed_listview.setVisibility(View.GONE);

                } else {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(choosed_more, "rotation", 360f, 180f);
                    oa.start();
                    isout = true;
                    choosed_listview.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.float_list:
                // Hides itself, then the keyboard.
                float_list.setVisibility(View.GONE);
                //			影藏软键盘
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                }
                break;
            case R.id.recent_search_wiper:
                // The negative button runs the delete and the positive button only dismisses the
                // dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定清空搜索历史？")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes every history row, then empties keyWordList;
                                        // showSearchTips(false) then finds no history and shows
                                        // the hot words.
                                        db.execSQL("delete from searchrecord");
                                        keyWordList.removeAll(keyWordList);
                                        showSearchTips(false);
                                        mTipsAdapter.notifyDataSetChanged();
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );
                builder.create().show();
                break;
            default:
                break;
        }
    }

    public void confirmOperate() {
        // Submits the picked products with Constant.PRDS_01_2 as {age, sex, userid, prodlist:
        // [{prodkey, pageid, option}]}, showing loading_view while the request runs.
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();

        try {
            if (mListAdapter.sendData().size() > 0) {
                for (PrdsAdditionRequest ai : mListAdapter.sendData()) {
                    JSONObject object = new JSONObject();
                    object.put("prodkey", ai.getProdkey());
                    object.put("pageid", ai.getPageid());
                    object.put("option", ai.getOption());
                    arr.put(object);
                }
            }
            // org.json's put removes the key when the value is null, so a missing age or sex extra
            // leaves that key out.
            obj.put("age", age);
            obj.put("sex", sex);
            obj.put("userid", userid);
            obj.put("prodlist", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loading_view.setVisibility(View.VISIBLE);
        // Uses the application context for the request and for the toasts.
        XutilsRequest.request(Constant.PRDS_01_2, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {

                try {
                    JSONObject obj = new JSONObject(data);
                    // Only status "0" returns a result and closes; any other status, or a failed
                    // request, hides the loading view and shows a message.
                    if ("0".equals(obj.getString("status"))) {
                        Intent intent = new Intent();
                        // When the server's prodlist is empty, the picked requests are also
                        // returned as "deletelist".
                        if (obj.getJSONArray("prodlist").length() == 0) {
                            intent.putExtra("deletelist", mListAdapter.sendData());
                        }
                        intent.putExtra("data", data);
                        // setResult comes before finish so the caller receives RESULT_OK with the
                        // raw reply in "data".
                        setResult(RESULT_OK, intent);
                        finish();
                        loading_view.setVisibility(View.GONE);
                    } else {
                        loading_view.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestFaile(String data) {
                // Hides the loader and shows a retry toast; the screen stays open so the user can
                // submit again.
                loading_view.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * True while choosed_listview is expanded; shared by the handler and the prdnum_layout tap.
     */
    boolean isout = false;

    /**
     * Static lookup in the cached selection: returns the pageid of the first product whose key
     * matches, ignoring case, or an empty string when nothing matches or no cache exists.
     */
    public static String getPageid(String prodkey) {
        String pageid = "";
        if (prodlists != null && prodlists.size() > 0) {
            for (CachePrdsList cp : prodlists) {
                if (prodkey.equalsIgnoreCase(cp.getProdkey())) {
                    return cp.getPageid();
                }
            }
        }
        return pageid;
    }


    /**
     * Posts size plus the cached count minus one to the handler, with list as msg.obj; with 2
     * picked and 4 cached the bar shows 5, and with no cache it shows size alone.
     */
    public void getSize(int size, ArrayList<PrdsAdditionRequest> list) {
        int prodsize = 0;

        if (prodlists != null && prodlists.size() > 0) {
            prodsize = prodlists.size() - 1;
        }
        Message message = Message.obtain();
        message.what = size + prodsize;
        message.obj = list;
        handler.sendMessage(message);
    }


    /**
     * Marks the first prodparamlist row with a matching key, ignoring case, as "N", then binds
     * mListAdapter to the whole prodparamlist, replacing the rows it showed before.
     */
    public void getProdkey(String prodkey) {
        if (prodparamlist != null){
        for (int i = 0; i < prodparamlist.size(); i++) {
            if (prodkey.equalsIgnoreCase(prodparamlist.get(i).prodkey)) {
                prodparamlist.get(i).isselect = "N";
                break;
            }
        }
        mListAdapter.setList(prodparamlist);
        mListAdapter.notifyDataSetChanged();
    }}
}
