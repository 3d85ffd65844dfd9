/*
 * Runs a product search screen in one of two modes, picked by the isAppend intent extra. Normal
 * mode shows search history, hot words and live name suggestions; a tapped result either opens a
 * product detail screen or is passed to community subscribers. Append mode lists recommended
 * products and collects the user's picks in a chosen panel. Enter, the search button, hot-word
 * chips and history rows put the keyword into searchFactor.keyword and run doSearch, while typing
 * only fetches suggestions through doMatchKey. History is kept in the SQLite table searchrecord
 * through a database opened in initParams and closed in onDestroy. Chosen-list changes post the
 * list size to messageHandler, and confirmOperate sends additions and recorded deletions, then
 * returns the reply through setResult.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.RecentVisitActivity;
import com.dalronia.carrytreasure.activity.version4.CommunityHomeActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.bean.LoginData;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.bean.Recommand_list_params;
import com.dalronia.carrytreasure.bean.SearchFactor;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.view.FlowLayout;
import com.dalronia.carrytreasure.view.MyListView;
import com.dalronia.carrytreasure.view.ObservableScrollView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.CloseEvent;
import unnamed.HttpRequest;
import unnamed.KeyboardUtils;
import unnamed.MedicalClickEvent;
import unnamed.ProductAdapter;
import unnamed.ResponseCallback;
import unnamed.SearchTipsAdapter;
import unnamed.SelectedProdAdapter;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

/**
 * Registered on EventBus in onCreate and unregistered in onDestroy; initUI sets this activity as
 * the click listener of every button and panel, so all taps arrive in the single onClick switch
 * below.
 */
public class ExactSearchActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    /**
     * Products handed in through the prodlist extra, or null when that extra is absent. They mark
     * results as selected, supply page ids to getPageid, seed the chosen panel in doDefSearch,
     * decide which deletions are recorded, and are sent whole as allprodlist in confirmOperate.
     */
    public ArrayList<CachePrdsList> cachedProds;
    /**
     * Shared by every search trigger: each one overwrites keyword before calling doSearch. initUI
     * sets classtype to M, and doSearch iterates prodcomp and prodtypes, so both must be non-null
     * when a search runs.
     */
    public SearchFactor searchFactor;
    public EditText searchEdit;
    public RelativeLayout backLayout;
    public MyListView searchResultList;
    public LoadingView loadingView;
    public ProductAdapter resultAdapter;
    public ProductAdapter secondaryAdapter;
    public ProductAdapter recommendAdapter;
    public SelectedProdAdapter chosenAdapter;
    public List<String> hotWords;
    public List<String> searchTips;
    /**
     * Mode flag read from the isAppend extra in initParams. It must be read before the adapters
     * get setAppend, and it switches most visibility and history rules in the methods below.
     */
    public boolean isAppend = false;
    public ObservableScrollView resultScrollView;
    public RelativeLayout backgroundLayout;
    public ImageView clearButton;
    /**
     * Holds the cursor from the latest getSearcRec call. That method closes it only when no row
     * matched, and onDestroy closes whatever is still open.
     */
    public Cursor searchCursor;
    /**
     * Latest parsed response. doSearch, doMatchKey and doDefSearch each replace it. The item click
     * listeners read this field when tapped, not when created, so they always index into the most
     * recent response and check the position against its size first.
     */
    public SearchResultParams searchResult;
    public TextView searchButton;
    public TextView cancelButton;
    public TextView goToCommunityText;

    public RelativeLayout clearHistoryButton;
    public LinearLayout searchTipsLayout;
    public LinearLayout browseLayout;
    public RelativeLayout recentSearchTitle;

    public LinearLayout hotLayout;
    public MyListView searchTipsList;


    public FlowLayout hotWordsFlow;
    public RelativeLayout recentVisitLayout;

    public SearchTipsAdapter tipsAdapter;
    public LinearLayout searchFocusLayout;
    public RelativeLayout categoryButton;
    public RelativeLayout companyButton;
    public TextView floatList;
    public TextView cutHot;
    /**
     * Display height in pixels, taken in initParams. For example, a height of 1920 gives
     * tipsMaxHeight = 1920 / 3 = 640.
     */
    public int screenHeight = 0;


    public Recommand_list_params recommendParams;
    public RelativeLayout loadingLayout;
    public RelativeLayout errorLayout;
    public RelativeLayout emptyLayout;

    /**
     * Company key from the compkey extra; doSearch sends it with putOpt, so the key is left out of
     * the request when the extra is absent.
     */
    public String compKey;
    /**
     * age and sex come from intent extras and are sent only in confirmOperate; JSONObject.put with
     * a null value leaves the key out.
     */
    public String age;
    public String sex;
    public String keyword;
    public String lastKeyword;

    //已选择产品列表
    public LinearLayout chosenLayout;
    public TextView prodNumText;
    public LinearLayout prodNumLayout;
    public ImageView chosenMoreIcon;
    public int selectedPosition = -1;
    public MyListView chosenListView;
    public int tipsMaxHeight = 0;
    public boolean chosenExpended = false;
    public SQLiteDatabase database;
    /**
     * Cursor over the whole searchrecord table, replaced on each showSearchTips(false) call and
     * closed in onDestroy.
     */
    public Cursor recordCursor;
    /**
     * Set just before a programmatic setText so the TextWatcher, which runs synchronously inside
     * setText, can tell a hot-word fill from typing; the watcher resets it.
     */
    public boolean fromHotWord = false;
    /**
     * Set by a history-row tap before setText. The watcher then skips the suggestion request and
     * clears the flag, because the search has already started from the tap.
     */
    public boolean fromHistory = false;
    /**
     * Key of the source product. It is removed from search results and recommendations, and
     * skipped when the chosen panel is seeded; doDefSearch compares it with equalsIgnoreCase, so
     * it must be non-null when cached products exist.
     */
    public String prodKey;//来源产品
    /**
     * Value of the size extra, defaulting to 0; doDefSearch turns it into the first count shown on
     * the chosen label.
     */
    public int prodCount;//已选择产品数量
    /**
     * Copy of the list shown in append mode, filled by doSearch and doDefSearch.
     * getUnChoosedProdKey and getProdkey reset selection flags in it and push it back to
     * resultAdapter; it stays empty in normal mode.
     */
    public ArrayList<SearchResultParams.ProdParms> resultProds;
    /**
     * Defaults to normal and is replaced by the entry extra when present; the value noprod changes
     * how doDefSearch derives the first chosen count.
     */
    public String entryType = "normal";
    /**
     * Receives the same ProdParms objects that doDefSearch puts into the seeded chosen list.
     */
    public List<SearchResultParams.ProdParms> addedProds;//添加的产品
    public int screenWidth;
    /**
     * True while a PRDS-01-2new request is in flight; both response callbacks set it back to
     * false.
     */
    public boolean confirming = false;
    public boolean choosedOpen = false;//已选择列表是否打开

    /**
     * pendingRequests is rebuilt on each confirm. deleteRequests gathers D requests from
     * updateUpListView through addDeletePrd, is not cleared by confirmOperate, and is returned as
     * deletelist on success.
     */
    public ArrayList<PrdsAdditionRequest> pendingRequests = new ArrayList<>();
    public ArrayList<PrdsAdditionRequest> deleteRequests = new ArrayList<>();

    /**
     * 关闭界面
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CloseEvent(CloseEvent event) {
        // Because this activity registers itself, it also receives the CloseEvent("OK") that it
        // posts before finishing in the community branches. getMessage() must be non-null, or
        // equals throws.
        if (event.getMessage().equals("OK")) {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every intent extra and resultProds are read before initParams and initUI, because initUI
        // can start doDefSearch, whose callback uses cachedProds, prodKey, prodCount, entryType
        // and resultProds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_exact_prod);
        String keywordExact = getIntent().getStringExtra("keyword");
        EventBus.getDefault().register(this);
        context = this;
        // Unchecked cast of the serializable prodlist extra; the result is null when the extra is
        // missing, and every later use checks for that.
        cachedProds = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("prodlist");
        prodCount = getIntent().getIntExtra("size", 0);
        prodKey = getIntent().getStringExtra("prodkey");
        if (getIntent().hasExtra("entry")) entryType = getIntent().getStringExtra("entry");
        resultProds = new ArrayList<>();
        initParams();
        initUI();

        // Runs after initUI so the TextWatcher is attached. The setText fires onTextChanged, which
        // in normal mode shows the suggestion panel and calls doMatchKey rather than running a
        // full search.
        if (!StringUtils.isEmpty(keywordExact)) {
            searchEdit.setText(keywordExact);
        }
    }

    private void initParams() {
        compCode = getSharedPreferences().decodeString("compcode", "");
        Intent intent = getIntent();
        compKey = intent.getStringExtra("compkey");
        age = intent.getStringExtra("age");
        sex = intent.getStringExtra("sex");
        searchFactor = new SearchFactor();
        // Read before setAppend below, which hands the same mode flag to both product adapters.
        isAppend = getIntent().getBooleanExtra("isAppend", false);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        resultAdapter = new ProductAdapter(this, getUserid());
        chosenAdapter = new SelectedProdAdapter(this, getUserid());
        secondaryAdapter = new ProductAdapter(this, getUserid());
        tipsAdapter = new SearchTipsAdapter(this);
        // Seeds the chosen adapter with an empty list before any callback or tap reads its data.
        chosenAdapter.setData(new ArrayList<SearchResultParams.ProdParms>());
        resultAdapter.setAppend(isAppend);
        secondaryAdapter.setAppend(isAppend);
        loadingView = (LoadingView) findViewById(R.id.lv);
        resultScrollView = (ObservableScrollView) findViewById(R.id.content);
        backgroundLayout = (RelativeLayout) findViewById(R.id.bg_layout);
        goToCommunityText = (TextView) findViewById(R.id.goToCommunity);
        searchFocusLayout = (LinearLayout) findViewById(R.id.btn_search_getfocus);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchResultList = (MyListView) findViewById(R.id.search_result_list);
        clearButton = (ImageView) findViewById(R.id.btn_clear);
        searchButton = (TextView) findViewById(R.id.btn_search);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        errorLayout = (RelativeLayout) findViewById(R.id.network_error);
        emptyLayout = (RelativeLayout) findViewById(R.id.ret_empty);
        searchTipsLayout = (LinearLayout) findViewById(R.id.search_tips);
        browseLayout = (LinearLayout) findViewById(R.id.liulan_layout);
        recentSearchTitle = (RelativeLayout) findViewById(R.id.recent_search_title);
        clearHistoryButton = (RelativeLayout) findViewById(R.id.clear_history);
        hotLayout = (LinearLayout) findViewById(R.id.search_hot);
        searchTipsList = (MyListView) findViewById(R.id.search_tips_list);
        hotWordsFlow = (FlowLayout) findViewById(R.id.flowlayout);
        recentVisitLayout = (RelativeLayout) findViewById(R.id.liulanjiluLayout);
        categoryButton = (RelativeLayout) findViewById(R.id.search_category);
        companyButton = (RelativeLayout) findViewById(R.id.search_company);
        floatList = (TextView) findViewById(R.id.float_list);
        cutHot = (TextView) findViewById(R.id.cut_hot);
        searchTips = new ArrayList<>();

        tipsAdapter.setData(searchTips);
        searchTipsList.setAdapter(tipsAdapter);
        // The writable database stays open for the activity's lifetime. showSearchTips, doSearch,
        // getSearcRec and the clear-history dialog all use it, and onDestroy closes it.
        MySQLiteUtils.MyDataHelper dbHelper = new MySQLiteUtils.MyDataHelper(this);
        database = dbHelper.getWritableDatabase();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Integer division: a 2340-pixel-high display gives 780.
        tipsMaxHeight = screenHeight / 3;
        selectedPosition = -1;

        //已选择产品列表
        chosenLayout = (LinearLayout) findViewById(R.id.choosed_layout);
        prodNumLayout = (LinearLayout) findViewById(R.id.prdnum_layout);
        prodNumText = (TextView) findViewById(R.id.prod_num);
        chosenMoreIcon = (ImageView) findViewById(R.id.choosed_more);
        chosenListView = (MyListView) findViewById(R.id.choosed_listview);
        additionList = new ArrayList<>();
        addedProds = new ArrayList<>();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        resultAdapter.setScreenWidth(screenWidth);
        prodNumLayout.requestFocus();
        prodNumLayout.setFocusable(true);
        prodNumLayout.setFocusableInTouchMode(true);
        chosenListView.setAdapter(chosenAdapter);
        resultScrollView.setHorizontalFadingEdgeEnabled(false);
        resultScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {

            }
        });
        //拦截列表的滑动事件
        chosenListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // Same rule for the result list: drags are swallowed here, while taps still reach the list
        // and its item click listener.
        searchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        // Hides the browse-history entry when UserUtil reports the community source; showHot and
        // showSearchTips repeat the same check when they re-show panels.
        if (UserUtil.getSource(this).equals("community")) {
            browseLayout.setVisibility(View.GONE);
        } else {
            browseLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // In normal mode this loads the history list and shows hot words; in append mode
        // showSearchTips returns without doing anything.
        showSearchTips(false);
        searchFactor.classtype = "M";
        loadingView.setVisibility(View.GONE);
        // Append mode starts doDefSearch at once, so the list shows recommended products before
        // any keyword is entered, and the chosen panel and search button are shown in place of
        // cancel and hot words.
        if (isAppend) {
            searchEdit.setHint("点此搜索更多产品");
            doDefSearch();
            chosenLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            hotLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            // Reacts to the result list's bottom edge: if it moved down the overlay is hidden; if
            // it moved up the overlay is shown, then hidden again whenever the chosen panel is
            // visible.
            searchResultList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    if (bottom > oldBottom) {
                        backgroundLayout.setVisibility(View.GONE);
                    } else if (oldBottom > bottom){
                        backgroundLayout.setVisibility(View.VISIBLE);
                        if(chosenLayout.getVisibility() == View.VISIBLE){
                            backgroundLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
           chosenLayout.setVisibility(View.GONE);
        }
        prodNumLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchFocusLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        recentVisitLayout.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        companyButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        goToCommunityText.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text has three outcomes: a history tap only hides hot words, a
                // hot-word fill also hides hot words, and typing shows the suggestion panel and
                // requests name matches for the current text.
                if (s.length() != 0) {
                    // fromHotWord is set by hot-word taps and reset on this path once the hot word
                    // has filled the box, so later typing fetches suggestions again.
                    if (!fromHotWord) {
                        cancelButton.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        searchButton.setTextColor(getResources().getColor(R.color.search_title));
                        clearButton.setVisibility(View.VISIBLE);
                        // History path: the tap handler has already started doSearch, so fetching
                        // suggestions here would only cover the results.
                        if (fromHistory) {
                            fromHistory = false;
                            hotLayout.setVisibility(View.GONE);
                        } else {
                            showSearchTips(true);
                            doMatchKey(searchEdit.getText().toString());
                            fromHotWord = false;
                        }

                    } else {
                        // Hot-word path: the chip listener has already run doSearch, so this
                        // branch only hides the hot words and resets the flag.
                        hotLayout.setVisibility(View.GONE);
                        fromHotWord = false;
                    }
                } else {
                    // Empty text greys the search button and hides the clear icon. In normal mode
                    // it also hides results and, through showSearchTips(false), reloads history
                    // and hot words.
                    searchButton.setTextColor(getResources().getColor(R.color.light_gray));
                    if (!isAppend) {
                        searchResultList.setVisibility(View.GONE);
                    }

                    clearButton.setVisibility(View.GONE);
                    showSearchTips(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Builds the hot-word chips once, after the watcher is attached.
        showHot();
    }

    public void showHot() {
        // The allList value is read through UserUtil and parsed as a JSON array of strings. A
        // missing or empty value gives an empty list, and an empty list hides the whole hot-word
        // block.
        if (!StringUtils.isEmpty(UserUtil.getString(this, "allList"))) {
            hotWords = JSON.parseArray(UserUtil.getString(this, "allList"), String.class);
        } else {
            hotWords = new ArrayList<>();
        }

        if (hotWords.size() == 0) {
            hotLayout.setVisibility(View.GONE);
        } else {
            if (UserUtil.getSource(this).equals("community")) {
                browseLayout.setVisibility(View.GONE);
            } else {
                browseLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < hotWords.size(); i++) {
                String hotWord = hotWords.get(i);
                TextView tv = new TextView(this);
                // The later setTextSize(12), in scaled pixels, replaces this 10 dip size, so chips
                // end at 12sp; the padding below is in raw pixels.
                tv.setTextSize(1, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setClickable(true);
                tv.setText(hotWord);
                tv.setBackgroundResource(R.drawable.btn_news_search_selector);
                tv.setPadding(50, 15, 50, 15);
                tv.setTextSize(12);
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before setText because setText fires the TextWatcher
                        // synchronously; the search is then started here directly with the chip's
                        // text.
                        fromHotWord = true;
                        searchEdit.setText(((TextView) v).getText().toString());
                        searchFactor.keyword = ((TextView) v).getText().toString();
                        resultAdapter.setKeyword(searchFactor.keyword);
                        doSearch(searchFactor);
                    }
                });
                hotWordsFlow.addView(tv);
            }
            hotWordsFlow.setVerticalSpacing(35);
        }
    }

    /**
     * Does nothing in append mode. show = true switches to the suggestion view and leaves its
     * contents to doMatchKey; show = false rebuilds the history list from SQLite and returns to
     * the idle view.
     */
    public void showSearchTips(boolean show) {
        if (!isAppend) {
            if (show) {
                if (searchTipsLayout.getVisibility() != View.VISIBLE) {
                    searchTipsLayout.setVisibility(View.VISIBLE);
                    cutHot.setVisibility(View.VISIBLE);
                }
                if (View.GONE != recentSearchTitle.getVisibility()) {
                    recentSearchTitle.setVisibility(View.GONE);
                }
                if (View.GONE != hotLayout.getVisibility()) {
                    hotLayout.setVisibility(View.GONE);
                }
                tipsAdapter.setHistory(false);
            } else {
                List<String> result = new ArrayList<>();
                searchTips.clear();
                // Reads every row with no ORDER BY. The code below treats the last rows as the
                // newest, which matches doSearch deleting a repeated keyword and inserting it
                // again at the end.
                recordCursor = database.query("searchrecord", null, null, null, null, null, null, null);
                while (recordCursor.moveToNext()) {
                    result.add(recordCursor.getString(recordCursor.getColumnIndex("keyword")));
                }

                // Keeps the ten last rows, newest first. With 13 rows, i runs from 13 down to 4,
                // adding result[12] through result[3]; with 10 or fewer rows, all of them are
                // added in reverse.
                if (result.size() > 10) {
                    for (int i = result.size(); i > result.size() - 10; i--) {
                        searchTips.add(result.get(i - 1));
                    }
                } else {
                    for (int i = result.size(); i > 0; i--) {
                        searchTips.add(result.get(i - 1));
                    }
                }
                // No history hides the tips section, its divider and its title together.
                if (searchTips.size() == 0) {
                    searchTipsLayout.setVisibility(View.GONE);
                    cutHot.setVisibility(View.GONE);
                    recentSearchTitle.setVisibility(View.GONE);
                } else {
                    searchTipsLayout.setVisibility(View.VISIBLE);
                    cutHot.setVisibility(View.VISIBLE);
                    recentSearchTitle.setVisibility(View.VISIBLE);
                    // A history tap sets fromHistory before setText so the watcher skips
                    // suggestions, then searches the trimmed row text. The listener indexes
                    // searchTips at tap time.
                    searchTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            fromHistory = true;
                            searchEdit.setText(searchTips != null ? searchTips.get(position) : "");
                            searchFactor.keyword = searchEdit.getText().toString().trim();
                            resultAdapter.setKeyword(searchFactor.keyword);
                            doSearch(searchFactor);
                            searchButton.setVisibility(View.GONE);
                            if (isAppend) {
                                cancelButton.setVisibility(View.VISIBLE);
                            }
                            KeyboardUtils.hideKeyboard(ExactSearchActivity.this);
                        }
                    });
                    tipsAdapter.setHistory(true);
                    tipsAdapter.setData(searchTips);
                    searchTipsList.setAdapter(tipsAdapter);
                }
                // Idle state of normal mode: results hidden, hot words shown, browse entry shown
                // unless the source is community.
                searchResultList.setVisibility(View.GONE);
                hotLayout.setVisibility(View.VISIBLE);
                if (UserUtil.getSource(this).equals("community")) {
                    browseLayout.setVisibility(View.GONE);
                } else {
                    browseLayout.setVisibility(View.VISIBLE);
                }
            }
            tipsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 重写dispatchKeyEvent方法将Enter键绑定为点击事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Enter key event is consumed here and never reaches the focused view. A search
        // starts only when the trimmed box text is non-empty, after which the keyboard is hidden
        // and append mode shows the cancel button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            searchFactor.keyword = searchEdit.getText().toString().trim();
            if (!searchFactor.keyword.isEmpty()) {
                resultAdapter.setKeyword(searchFactor.keyword);
                backgroundLayout.setVisibility(View.GONE);
                doSearch(searchFactor);
                KeyboardUtils.hideKeyboard(this);
                searchButton.setVisibility(View.GONE);
                if (isAppend) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    public void doSearch(SearchFactor searchFactor) {
        // Makes the box stop taking input. The clear button makes it focusable again, while a tap
        // on the box still reaches onClick.
        searchEdit.setFocusable(false);
        KeyboardUtils.hideKeyboard(this);
        // An empty keyword does nothing. This covers the network_error retry when no keyword was
        // ever set.
        if (!TextUtils.isEmpty(searchFactor.keyword)) {
            // History is recorded only in normal mode. An existing entry is deleted first so the
            // re-inserted row becomes the newest; straight and curly single quotes are stripped
            // before the value is placed in the SQL text, so it's is stored as its.
            if (!isAppend) {
                if (getSearcRec(searchFactor.keyword)) {
                    String sql = "delete from searchrecord where keyword = ?";
                    database.execSQL(sql, new Object[]{searchFactor.keyword});
                }
                String sql = "insert into searchrecord(keyword) values('" + searchFactor.keyword.replaceAll("'", "").replaceAll("‘", "") + "')";
                database.execSQL(sql);
            }
            searchTipsLayout.setVisibility(View.GONE);
            cutHot.setVisibility(View.GONE);
            searchResultList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            // Shows only the loading panel until a callback arrives; an empty success body leaves
            // it showing.
            loadingLayout.setVisibility(View.VISIBLE);
            try {
                JSONArray compArray = new JSONArray();
                JSONArray typeArray = new JSONArray();
                // Filters are wrapped as arrays of single-key objects; for example, prodtypes A
                // and B become [{"prodtype":"A"},{"prodtype":"B"}].
                for (String comp : searchFactor.prodcomp) {
                    JSONObject obj = new JSONObject();
                    obj.put("compkey", comp);
                    compArray.put(obj);
                }
                for (String type : searchFactor.prodtypes) {
                    JSONObject obj = new JSONObject();
                    obj.put("prodtype", type);
                    typeArray.put(obj);
                }
                JSONObject jo = new JSONObject();
                jo.put("userid", getUserid());
                jo.put("keyword", searchFactor.keyword);
                jo.put("classtype", searchFactor.classtype);
                jo.putOpt("prodcomp", compArray);
                jo.putOpt("prodtypes", typeArray);
                jo.putOpt("compkey", compKey);

                HttpRequest.request("SCH-01", this, jo.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String success) {
                        if (!StringUtils.isEmpty(success)) {
                            searchResult = JSON.parseObject(success, SearchResultParams.class);
                            // Status 0 means results. Any other status shows the server msg as a
                            // toast and leaves the loading panel as it was.
                            if (searchResult.status.equals("0")) {
                                if (searchResult.prods != null && searchResult.prods.size() != 0) {
                                    // Runs only when cached products exist. For each cached
                                    // product it scans the results: the source product's entry is
                                    // removed, and entries matching the cached key are marked Y.
                                    // After a removal, i and length step back so the next item is
                                    // not skipped; for example, with [P0, S, P2] and S as prodKey,
                                    // i returns to 0, then 1 now points at P2 and length becomes
                                    // 2.
                                    if (cachedProds != null && cachedProds.size() > 0) {
                                        for (CachePrdsList prd : cachedProds) {
                                            int length = searchResult.prods.size();
                                            for (int i = 0; i < length; i++){
                                                SearchResultParams.ProdParms result = searchResult.prods.get(i);
                                                if(result.prodkey.equals(prodKey)){
                                                    searchResult.prods.remove(searchResult.prods.indexOf(result));
                                                    i--;
                                                    length--;
                                                } else if (result.prodkey.equals(prd.getProdkey())) {
                                                    result.isselect = "Y";
                                                }
                                            }
                                        }
                                    }
                                    // Products already in the chosen panel are also marked Y; the
                                    // inner loop stops at the first result with that key.
                                    List<SearchResultParams.ProdParms> selected = chosenAdapter.getData();
                                    if (selected != null && selected.size() > 0) {
                                        for (SearchResultParams.ProdParms select : selected) {
                                            String key = select.prodkey;

                                            int length = searchResult.prods.size();
                                            for (int i = 0; i < length; i++) {
                                                SearchResultParams.ProdParms result = searchResult.prods.get(i);
                                                if (result.prodkey.equals(key)) {
                                                    result.isselect = "Y";
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Append mode keeps its own copy so later deselection calls
                                    // can change flags and push the list back to the adapter.
                                    if (isAppend) {
                                        resultProds.clear();
                                        resultProds.addAll(searchResult.prods);
                                    }
                                    // The adapter is reattached on every search so the list shows
                                    // the new data.
                                    resultAdapter.setData(searchResult.prods);
                                    searchResultList.setAdapter(resultAdapter);
                                    // Only normal mode opens products on tap; in append mode, taps
                                    // are left to the adapter rows.
                                    if (!isAppend) {
                                        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                if (searchResult.prods != null && searchResult.prods.size() > 0 && position < searchResult.prods.size()) {

                                                    SearchResultParams.ProdParms prod = searchResult.prods.get(position);
                                                    // Builds the product summary sent in community mode;
                                                    // its prodtype is always 0, whatever the result
                                                    // carries.
                                                    Qprod qprod = new Qprod();
                                                    qprod.setProdpic(prod.picurl);
                                                    qprod.setProdkey(prod.prodkey);
                                                    qprod.setProdtitle(prod.prodname);
                                                    qprod.setProdsubtitle(prod.prodtags);
                                                    qprod.setProdisnew(prod.isnew);
                                                    qprod.setProdishot(prod.ishot);
                                                    qprod.setIstingshou(prod.istingshou);
                                                    qprod.setProdtype("0");
                                                    // In community mode it posts CloseEvent("OK"), which
                                                    // this activity and other subscribers finish on,
                                                    // then a MedicalClickEvent carrying the Qprod and
                                                    // the number 6. Otherwise it opens
                                                    // PrdsDetailNewActivity with the product fields and
                                                    // the custid and custname extras passed through.
                                                    if (UserUtil.getSource(ExactSearchActivity.this).equals("community")) {
                                                        EventBus.getDefault().post(new CloseEvent("OK"));
                                                        EventBus.getDefault().post(new MedicalClickEvent(qprod, 6));
                                                        finish();

                                                    } else {
                                                        Intent intent = new Intent(ExactSearchActivity.this, PrdsDetailNewActivity.class);
                                                        intent.putExtra("prodkey", prod.prodkey);
                                                        intent.putExtra("prodtype", prod.prodtype);
                                                        intent.putExtra("prodname", prod.prodname);
                                                        intent.putExtra("custid", getIntent().getStringExtra("custid"));
                                                        intent.putExtra("custname", getIntent().getStringExtra("custname"));
                                                        startActivity(intent);
                                                    }
                                                }

                                            }
                                        });
                                    }

                                    // With results, the scroll view is shown; with none, the empty
                                    // panel is shown instead. Either way, loading, error and tips
                                    // panels are hidden afterwards.
                                    resultScrollView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                } else {
                                    resultScrollView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                loadingLayout.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.GONE);
                                searchTipsLayout.setVisibility(View.GONE);
                                searchResultList.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.Toast2.show(searchResult.msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // Shows the error panel; tapping it runs doSearch again with the same
                        // searchFactor.
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 补充搜索
     */
    public void doDefSearch() {
        //隐藏软盘
        searchEdit.setFocusable(false);
        KeyboardUtils.hideKeyboard(this);
        //隐藏标签层的搜索记录
        searchTipsLayout.setVisibility(View.GONE);
        cutHot.setVisibility(View.GONE);
        // Shows the list container and the loading panel before the HP-02 request, which is sent
        // with an empty pk_comp.
        searchResultList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        try {
            JSONObject jo = new JSONObject();
            jo.put("pk_comp", "");
            HttpRequest.request("HP-02", this, jo.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String success) {
                    // Any success callback hides loading and error, even when the body is empty.
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(success)) {
                        recommendParams = JSON.parseObject(success, Recommand_list_params.class);
                        // The recommendations are turned into list rows only in append mode; in
                        // normal mode the response is parsed and kept in recommendParams only.
                        if (isAppend) {
                            List<SearchResultParams.ProdParms> preResult = new ArrayList<>();
                            SearchResultParams.ProdParms prods;
                            // Removes the first recommendation whose key equals prodKey, then
                            // stops, so at most one entry is dropped.
                            if (recommendParams.prodlist.size() > 0) {
                                int len = recommendParams.prodlist.size();
                                for (int i = 0; i < len; i++) {
                                    String key = recommendParams.prodlist.get(i).prodkey;
                                    int index = recommendParams.prodlist.indexOf(recommendParams.prodlist.get(i));
                                    if (key.equals(prodKey)) {
                                        recommendParams.prodlist.remove(index);
                                        break;
                                    }
                                }
                            }
                            // Converts each recommendation into a result row with only key, name
                            // and tags, unselected by default.
                            for (int i = 0; i < recommendParams.prodlist.size(); i++) {
                                prods = new SearchResultParams.ProdParms();
                                Recommand_list_params.RecommandList recommand = recommendParams.prodlist.get(i);
                                prods.prodkey = recommand.prodkey;
                                prods.prodname = recommand.prodname;
                                prods.prodtags = recommand.prodtags;
                                prods.isselect = "N";
                                preResult.add(prods);
                            }

                            // Marks recommendations already held by the caller; the inner loop
                            // stops at the first matching cached key.
                            if (cachedProds != null && cachedProds.size() > 0) {
                                for (SearchResultParams.ProdParms result : preResult) {
                                    for (CachePrdsList prd : cachedProds) {
                                        if (result.prodkey.equals(prd.getProdkey())) {
                                            result.isselect = "Y";
                                            break;
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                                //设置左侧已选择列表
                                List<SearchResultParams.ProdParms> addedList = new ArrayList<>();
                                SearchResultParams.ProdParms result1;
                                for (CachePrdsList prd : cachedProds) {
                                    if (prodKey.equalsIgnoreCase(prd.getProdkey())) continue;
                                    result1 = new SearchResultParams.ProdParms();
                                    result1.prodkey = prd.getProdkey();
                                    result1.prodname = prd.getProdname();
                                    result1.prodtags = prd.getProdtags();
                                    result1.isselect = "Y";
                                    addedList.add(result1);
                                    addedProds.add(result1);
                                }
                                chosenAdapter.setData(addedList);
                            }

                            resultProds.clear();
                            resultProds.addAll(preResult);
                            resultAdapter.setData(preResult);
                            // searchResult is rebuilt by serializing recommendParams and parsing
                            // it as SearchResultParams, so only fields whose JSON names match
                            // carry over.
                            searchResult = JSON.parseObject(JSON.toJSONString(recommendParams), SearchResultParams.class);
                            searchResultList.setAdapter(resultAdapter);
                            // First chosen count: size 0 gives 0, entry noprod gives size, and any
                            // other entry gives size minus one; for example, size 4 with the
                            // normal entry shows 3.
                            Message message = Message.obtain();
                            if (prodCount == 0) {
                                message.what = 0;
                            } else {
                                if ("noprod".equals(entryType)) {
                                    message.what = prodCount;
                                } else {
                                    message.what = prodCount - 1;
                                }
                            }
                            // The handler belongs to the main looper, so the label updates after
                            // this callback returns.
                            messageHandler.sendMessage(message);
                            if (!isAppend) {
                                searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (searchResult.prods != null && searchResult.prods.size() > 0 && position < searchResult.prods.size()) {

                                            SearchResultParams.ProdParms prod = searchResult.prods.get(position);
                                            Qprod qprod = new Qprod();
                                            qprod.setProdpic(prod.picurl);
                                            qprod.setProdkey(prod.prodkey);
                                            qprod.setProdtitle(prod.prodname);
                                            qprod.setProdsubtitle(prod.prodtags);
                                            qprod.setProdisnew(prod.isnew);
                                            qprod.setProdishot(prod.ishot);
                                            qprod.setIstingshou(prod.istingshou);
                                            qprod.setProdtype("0");
                                            if (UserUtil.getSource(ExactSearchActivity.this).equals("community")) {
                                                EventBus.getDefault().post(new CloseEvent("OK"));
                                                EventBus.getDefault().post(new MedicalClickEvent(qprod, 6));
                                                finish();

                                            } else {
                                                Intent intent = new Intent(ExactSearchActivity.this, PrdsDetailNewActivity.class);
                                                intent.putExtra("prodkey", prod.prodkey);
                                                intent.putExtra("prodtype", prod.prodtype);
                                                intent.putExtra("prodname", prod.prodname);
                                                intent.putExtra("custid", getIntent().getStringExtra("custid"));
                                                intent.putExtra("custname", getIntent().getStringExtra("custname"));
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    // A failed request shows the error panel, whose tap retries doSearch rather
                    // than doDefSearch.
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取您想要的
     *
     * @param keyword 关键字
     */
    public void doMatchKey(String keyword) {
        //隐藏匹配列表
        if (!isAppend) {
            // Suggestions are used only in normal mode. The result list is hidden and the tips
            // cleared before the SCH-02 request goes out with userid and the raw keyword.
            searchResultList.setVisibility(View.GONE);
            try {
                searchTips.clear();
                JSONObject jo = new JSONObject();
                jo.put("userid", getUserid());
                jo.putOpt("keyword", keyword);

                HttpRequest.request("SCH-02", this, jo.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(String success) {
                        if (!StringUtils.isEmpty(success)) {
                            searchResult = JSON.parseObject(success, SearchResultParams.class);
                            // No status check is made here. A non-empty list fills the tips with
                            // product names in response order, so a tip's position maps to the
                            // same index in searchResult.prods.
                            if (searchResult.prods != null && searchResult.prods.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                hotLayout.setVisibility(View.GONE);
                                searchTipsLayout.setVisibility(View.VISIBLE);
                                recentSearchTitle.setVisibility(View.GONE);
                                resultScrollView.setVisibility(View.VISIBLE);
                                searchTips.clear();
                                for (int i = 0; i < searchResult.prods.size(); i++) {
                                    searchTips.add(searchResult.prods.get(i).prodname);
                                }
                                tipsAdapter.setData(searchTips);
                                tipsAdapter.setHistory(false);
                                // Tapping a suggestion opens that product directly instead of
                                // running a search; any exception thrown in the handler becomes a
                                // generic toast.
                                searchTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        try {
                                            if (searchResult.prods != null && searchResult.prods.size() > 0 && position < searchResult.prods.size()) {

                                                SearchResultParams.ProdParms prod = searchResult.prods.get(position);
                                                Qprod qprod = new Qprod();
                                                qprod.setProdpic(prod.picurl);
                                                qprod.setProdkey(prod.prodkey);
                                                qprod.setProdtitle(prod.prodname);
                                                qprod.setProdsubtitle(prod.prodtags);
                                                qprod.setProdisnew(prod.isnew);
                                                qprod.setProdishot(prod.ishot);
                                                qprod.setIstingshou(prod.istingshou);
                                                qprod.setProdtype("0");
                                                if (UserUtil.getSource(ExactSearchActivity.this).equals("community")) {
                                                    EventBus.getDefault().post(new CloseEvent("OK"));
                                                    EventBus.getDefault().post(new MedicalClickEvent(qprod, 6));
                                                    finish();

                                                } else {
                                                    Intent intent = new Intent(ExactSearchActivity.this, PrdsDetailNewActivity.class);
                                                    intent.putExtra("prodkey", searchResult.prods.get(position).prodkey);
                                                    intent.putExtra("prodname", searchResult.prods.get(position).prodname);
                                                    intent.putExtra("prodtype", searchResult.prods.get(position).prodtype);
                                                    intent.putExtra("custid", getIntent().getStringExtra("custid"));
                                                    intent.putExtra("custname", getIntent().getStringExtra("custname"));
                                                    startActivity(intent);
                                                }
                                            }
                                        } catch (Exception e) {
                                            ToastUtil.Toast2.show("出错了");
                                        }
                                    }
                                });
                            } else {
                                // No matching names hides the tips and results and shows the empty
                                // panel.
                                searchTipsLayout.setVisibility(View.GONE);
                                resultScrollView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // A failed suggestion request changes nothing on screen.
                    @Override
                    public void onFailure(String error) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<PrdsAdditionRequest> additionList;
    public String compCode;

    /**
     * Clears the Y flag on the first product whose key matches ignoring case, then hands the whole
     * resultProds list back to the adapter.
     */
    public void getUnChoosedProdKey(String prodkey) {
        if (resultProds != null) {
            for (int i = 0; i < resultProds.size(); i++) {
                if (prodkey.equalsIgnoreCase(resultProds.get(i).prodkey)) {
                    resultProds.get(i).isselect = "N";
                    break;
                }
            }
            resultAdapter.setData(resultProds);
        }
    }

    /**
     * message.what carries the chosen count. The handler hides the overlay, shows the chosen panel
     * and writes the count into the label; a positive count swaps the search button for cancel,
     * which confirms in append mode. Returning false also lets Handler.handleMessage run.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int msg = message.what;
            backgroundLayout.setVisibility(View.GONE);
            chosenLayout.setVisibility(View.VISIBLE);
            prodNumText.setText("已选择产品" + msg + "个");
            if (msg > 0) {
                cancelButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
            return false;
        }
    });

    /**
     * An op value of A, in any case, adds a Y-marked copy of the matching result row to the chosen
     * adapter. Any other value removes that key from a copy of the chosen list and, when the key
     * is among the cached products, records a deletion with its page id through addDeletePrd.
     */
    public void updateUpListView(String string, String prodkey) {
        List<SearchResultParams.ProdParms> selected = new ArrayList<>();
        selected.addAll(chosenAdapter.getData());
        int len = selected.size();
        if ("A".equalsIgnoreCase(string)) {
            SearchResultParams.ProdParms resultProd;
            for (SearchResultParams.ProdParms prod : resultAdapter.getData()) {
                if (prodkey.equalsIgnoreCase(prod.prodkey)) {
                    resultProd = new SearchResultParams.ProdParms();
                    resultProd.prodkey = prod.prodkey;
                    resultProd.prodname = prod.prodname;
                    resultProd.prodtags = prod.prodtags;
                    resultProd.compkey = prod.compkey;
                    resultProd.isselect = "Y";
                    chosenAdapter.addItem(resultProd);
                    break;
                }
            }
        } else {
            // The loop stops after the first removal, so len, which still holds the old size, is
            // never used after the list shrinks.
            for (int i = 0; i < len; i++) {
                if (prodkey.equals(selected.get(i).prodkey)) {
                    int index = selected.indexOf(selected.get(i));
                    selected.remove(index);
                    if (cachedProds != null)
                    for (CachePrdsList prd : cachedProds) {
                        if (prodkey.equals(prd.getProdkey())) {
                            addDeletePrd(prodkey, getPageid(prodkey));
                            break;
                        }
                    }
                    break;
                }
            }
            chosenAdapter.setData(selected);
        }
        // The count is read after the update; for example, adding a fifth product posts 5.
        Message message = Message.obtain();
        message.what = chosenAdapter.getData().size();
        messageHandler.sendMessage(message);

    }

    /**
     * Removes a key from the chosen panel without recording a deletion. The count posted is len
     * after the removal, so 3 chosen with a matching key shows 2, and with no match shows 3. An
     * empty panel posts nothing.
     */
    public void setLeftList(String prodkey){
        List<SearchResultParams.ProdParms> selected = new ArrayList<>();
        selected.addAll(chosenAdapter.getData());
        int len = selected.size();
        if(selected.size() > 0){
            for (int i = 0; i < len; i++) {
                if (prodkey.equals(selected.get(i).prodkey)) {
                    int index = selected.indexOf(selected.get(i));
                    selected.remove(index);
                    len--;
                    break;
                }
            }
            chosenAdapter.setData(selected);
            Message message = Message.obtain();
            message.what = len;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Each call adds a new D entry, even for a key already recorded; getPageid supplies an empty
     * page id when the key is not cached.
     */
    public void addDeletePrd(String prodkey, String pageid) {
        PrdsAdditionRequest prodRequest = new PrdsAdditionRequest();
        prodRequest.setProdkey(prodkey);
        prodRequest.setOption("D");
        prodRequest.setPageid(pageid);
        deleteRequests.add(prodRequest);
    }

    public void confirmOperate() {
        // This guard blocks a second submit while one is in flight. It is cleared when the
        // request answers or fails, so a later tap can submit again.
        if(confirming) return;
        confirming = true;
        pendingRequests.clear();
        // prodList is built outside the try block, so the emptiness check below still works when a
        // JSONException stops the building.
        JSONObject param = new JSONObject();
        JSONArray prodList = new JSONArray();
        try {
            if(chosenAdapter.getData() != null && chosenAdapter.getData().size() > 0){
                // Every chosen product becomes an A request with its cached page id, or an empty
                // one when the product is not cached.
                for(SearchResultParams.ProdParms prod : chosenAdapter.getData()){
                    PrdsAdditionRequest prodRequest = new PrdsAdditionRequest();
                    prodRequest.setProdkey(prod.prodkey);
                    prodRequest.setPageid(getPageid(prod.prodkey));
                    prodRequest.setOption("A");
                    // pendingRequests is cleared at the start of each confirm, so it holds only
                    // the requests of this attempt.
                    pendingRequests.add(prodRequest);
                }
            }
            if(deleteRequests.size() > 0){
                pendingRequests.addAll(deleteRequests);
            }
            // Drops additions for products the caller already holds, while keeping D requests. For
            // example, chosen X and Y, cached X, and deleted Z give the requests A Y and D Z. Each
            // removal steps i and size back so the next request is not skipped.
            int size = pendingRequests.size();
            for(int i = 0; i < size; i++){
                String prodkey = pendingRequests.get(i).getProdkey();
                if(cachedProds != null)
                for(CachePrdsList prod : cachedProds){
                    if("A".equalsIgnoreCase(pendingRequests.get(i).getOption()) && prodkey.equalsIgnoreCase(prod.getProdkey())){
                        pendingRequests.remove(pendingRequests.indexOf(pendingRequests.get(i)));
                        size--;
                        i--;
                        break;
                    }
                }
            }

            if(pendingRequests.size() > 0){
                for(PrdsAdditionRequest p : pendingRequests){
                    JSONObject obj = new JSONObject();
                    obj.put("prodkey",p.getProdkey());
                    obj.put("pageid",p.getPageid());
                    obj.put("option", p.getOption());
                    prodList.put(obj);
                }
            }
            param.put("age", age);
            param.put("sex", sex);
            param.put("userid", getUserid());
            param.put("prodlist",prodList);

            // Every cached product is sent with its page id and parent key, regardless of which
            // additions or deletions were made.
            JSONArray cachelist = new JSONArray();
            if(cachedProds != null && cachedProds.size() > 0) {
                JSONObject obj = null;
                for (int i = 0; i < cachedProds.size(); i++) {
                    obj = new JSONObject();
                    CachePrdsList cache = cachedProds.get(i);
                    obj.put("prodkey", cache.getProdkey());
                    obj.put("pageid", cache.getPageid());
                    obj.put("parentprodkey", cache.getParentprodkey());
                    cachelist.put(obj);
                }
            }
            param.put("allprodlist", cachelist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With nothing to send, the screen closes without setResult, so the caller receives
        // RESULT_CANCELED.
        if(prodList.length() == 0){
            finish();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            HttpRequest.request("PRDS-01-2new",this, param.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String success) {
                    confirming = false;
                    loadingView.setVisibility(View.GONE);
                    try {
                        if(!StringUtils.isEmpty(success)){
                            JSONObject result = new JSONObject(success);
                            // On status 0, the raw reply goes back as data and the recorded
                            // deletions as deletelist. That list passes through putExtra as a
                            // Serializable, so its elements must be serializable.
                            if("0".equals(result.getString("status"))){
                                Intent mIntent = new Intent();
                                if(deleteRequests.size() != 0){
                                    mIntent.putExtra("deletelist", deleteRequests);
                                }
                                mIntent.putExtra("data", success);
                                setResult(RESULT_OK, mIntent);
                                finish();
                            } else {
                                // A non-zero status shows msg, or an empty toast, and keeps the
                                // screen open for another attempt.
                                ToastUtil.Toast2.show(result.has("msg")?result.getString("msg"):"");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    confirming = false;
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Case-insensitive lookup in the cached products; it returns an empty string when nothing
     * matches or no products were passed in.
     */
    public String getPageid(String prodkey){
        if(cachedProds != null && cachedProds.size() > 0){
            for(CachePrdsList prod : cachedProds){
                if(prodkey.equalsIgnoreCase(prod.getProdkey())){
                    return prod.getPageid();
                }
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the overlay hides it and the keyboard, and shows cancel in place of search.
            case R.id.bg_layout:
                backgroundLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(this);
                cancelButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel:
                // Append mode accepts at most eight chosen products: a ninth shows a toast and
                // nothing is sent. With nothing chosen and no deletions it just closes; otherwise
                // it submits through confirmOperate.
                if(isAppend){
                    if(chosenAdapter.getData().size() > 8){
                        ToastUtil.Toast2.show("最多只能添加8款附加险");
                    } else if(chosenAdapter.getData().size() == 0 && deleteRequests.size() == 0){
                        finish();
                    } else {
                        confirmOperate();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.back_layout:
                //隐藏软盘
                KeyboardUtils.hideKeyboard(this);
                // finish is posted 200 ms after the keyboard-hide call rather than run at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
                break;
            case R.id.btn_clear:
                //设置输入框可聚焦
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchButton.setVisibility(View.VISIBLE);
                if(isAppend){
                    cancelButton.setVisibility(View.GONE);
                }
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                searchEdit.setText("");
                KeyboardUtils.showKeyboard(searchEdit);
                break;
            case R.id.btn_search:
                // Append mode first posts the current chosen count, which re-shows the chosen
                // panel, then searches as in normal mode when the trimmed text is non-empty.
                if(isAppend){
                    backgroundLayout.setVisibility(View.GONE);
                    Message message = Message.obtain();
                    message.what = chosenAdapter.getData().size();
                    messageHandler.sendMessage(message);
                }else {
                    cancelButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
                searchFactor.keyword = searchEdit.getText().toString().trim();
                if (!searchFactor.keyword.isEmpty()) {
                    resultAdapter.setKeyword(searchFactor.keyword);
                    doSearch(searchFactor);
                    searchButton.setVisibility(View.GONE);
                    if(isAppend){
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_search_getfocus:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // Non-empty text requests suggestions and switches to the suggestion view; empty
                // text shows history instead.
                if (searchEdit.getText().toString().trim().length() != 0) {
                    if (searchResultList.getVisibility() != View.VISIBLE) {
                        searchResultList.setVisibility(View.VISIBLE);
                    }
                    //设置联想词
                    doMatchKey(searchEdit.getText().toString());
                    showSearchTips(true);
                } else {
                    if (!isAppend) {
                        searchResultList.setVisibility(View.GONE);
                    }
                    showSearchTips(false);
                }
                searchButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                if(isAppend){
                    cancelButton.setVisibility(View.GONE);
                }
                KeyboardUtils.showKeyboard(searchEdit);
                break;
            case R.id.network_error:
                // Retries with searchFactor as it was, so the keyword comes from the last trigger,
                // not from the box's current text.
                if (!"".equals(searchEdit.getText().toString())) {
                    resultAdapter.setKeyword(searchFactor.keyword);
                }
                doSearch(searchFactor);
                break;
            case R.id.search_edit:
                // In append mode, tapping the box shows the overlay, which onClick hides again
                // when it is tapped.
                if (isAppend) {
                    backgroundLayout.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
                KeyboardUtils.showKeyboard(searchEdit);
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    cancelButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    searchButton.setTextColor(getResources().getColor(R.color.light_gray));
                }
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                break;
            case R.id.search_category:
                // Both the category and company entries open NewSearchProdActivity and differ only
                // in the type extra, while passing through custid and custname.
                Intent categoryIntent = new Intent();
                categoryIntent.setClass(this, NewSearchProdActivity.class);
                categoryIntent.putExtra("type", "category");
                categoryIntent.putExtra("custid", getIntent().getStringExtra("custid"));
                categoryIntent.putExtra("custname", getIntent().getStringExtra("custname"));
                startActivity(categoryIntent);
                break;
            case R.id.search_company:
                Intent companyIntent = new Intent();
                companyIntent.setClass(this, NewSearchProdActivity.class);
                companyIntent.putExtra("type", "company");
                companyIntent.putExtra("custid", getIntent().getStringExtra("custid"));
                companyIntent.putExtra("custname", getIntent().getStringExtra("custname"));
                startActivity(companyIntent);
                break;
            case R.id.liulanjiluLayout:
                Intent recentIntent = new Intent();
                recentIntent.setClass(this, RecentVisitActivity.class);
                startActivity(recentIntent);
                break;
            case R.id.goToCommunity:
                Intent communityIntent = new Intent();
                // With no user id, the login screen opens with communityhome2 as its next step.
                // Otherwise the community home opens, CloseEvent("OK") is posted and this screen
                // finishes.
                if (StringUtils.isEmpty(getUserid())) {
                    communityIntent.setClass(this, ELoginActivity.class);
                    LoginData loginData = new LoginData();
                    loginData.setToNext("communityhome2");
                    communityIntent.putExtra("loginData", loginData);
                    startActivity(communityIntent);
                } else {
                    communityIntent.setClass(this, CommunityHomeActivity.class);
                    startActivity(communityIntent);
                    EventBus.getDefault().post(new CloseEvent("OK"));
                    finish();
                }
                break;
            case R.id.prdnum_layout:
                searchButton.setVisibility(View.GONE);
                if(isAppend){
                    cancelButton.setVisibility(View.VISIBLE);
                }
                // chosenExpended only flips here; choosedOpen alone decides the arrow rotation and
                // whether the chosen list is shown.
                if(chosenExpended){
                    chosenExpended = false;
                } else {
                    chosenExpended = true;
                }

                if(choosedOpen){
                    // Rotating from 180 to 360 degrees closes the panel, and rotating from 360 to
                    // 180 opens it, so the arrow always ends half a turn from its closed position
                    // when open.
                    final ObjectAnimator imageviewRotation = ObjectAnimator.ofFloat(chosenMoreIcon, "rotation", 180, 360);
                    imageviewRotation.start();
                    choosedOpen = false;
                    chosenListView.setVisibility(View.GONE);
                } else {
                    final ObjectAnimator imageviewRotation = ObjectAnimator.ofFloat(chosenMoreIcon, "rotation", 360, 180);
                    imageviewRotation.start();
                    choosedOpen = true;
                    chosenListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.clear_history:
                AlertDialogBuilder.Builder dialog = new AlertDialogBuilder.Builder(this);
                dialog.setTitle("");
                dialog.setMessage("确定清空搜索历史？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface mdialog, int which) {
                                // Confirming deletes every history row; showSearchTips(false) then
                                // reads the now empty table and hides the tips section.
                                database.execSQL("delete from searchrecord");
                                searchTips.removeAll(searchTips);
                                showSearchTips(false);
                                tipsAdapter.notifyDataSetChanged();
                                mdialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface mdialog, int which) {
                                mdialog.cancel();
                            }
                        });
                dialog.create().show();
                break;
            case R.id.float_list:
                floatList.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(this);
                break;
        }
    }
    public boolean getSearcRec(String keyword) {
        // The SQL text comes from the searchsql string resource, with the keyword as its only
        // bound argument. The method returns true if any row comes back.
        searchCursor = database.rawQuery(getString(R.string.searchsql), new String[]{keyword});
        if (searchCursor.moveToNext()) {
            return true;
        } else {
            searchCursor.close();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Closes both cursors, then the database, and unregisters from EventBus. Queued count
        // messages are dropped last so handleMessage cannot run on the destroyed screen.
        KeyboardUtils.hideKeyboard(this);
        if (recordCursor != null && !recordCursor.isClosed()) {
            recordCursor.close();
        }
        if(searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
        }
        if(database != null && database.isOpen()){
            database.close();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * For each addition request, copies the matching row from resultAdapter's data, compared
     * ignoring case, as a Y-marked entry. A null list does nothing and posts no count.
     */
    public void getSize(int size, List<PrdsAdditionRequest> additionPrds) {
        if(additionPrds != null){
            List<SearchResultParams.ProdParms> selectedProd = new ArrayList<>();
            for(int i = 0; i < additionPrds.size(); i++){
                for(SearchResultParams.ProdParms prods : resultAdapter.getData()){
                    if(additionPrds.get(i).getProdkey().equalsIgnoreCase(prods.prodkey)){
                        SearchResultParams.ProdParms prod = new SearchResultParams.ProdParms();
                        prod.prodkey = prods.prodkey;
                        prod.prodname = prods.prodname;
                        prod.prodtags = prods.prodtags;
                        prod.compkey = prods.compkey;
                        prod.isselect = "Y";
                        selectedProd.add(prod);
                        break;
                    }
                }
            }

            // When the panel is non-empty, rows whose keys are already present, compared with
            // exact case, are skipped. For example, chosen X with additions X and Y adds only Y
            // and posts 2.
            if(chosenAdapter.getData() != null && chosenAdapter.getData().size() > 0){
                 // Each new product is added only when no chosen entry has the same key.
                 for(SearchResultParams.ProdParms prds : selectedProd){
                     boolean exists = false;
                     for(SearchResultParams.ProdParms prods : chosenAdapter.getData()){
                         if(prds.prodkey.equals(prods.prodkey)){
                             exists = true;
                             break;
                         }
                     }
                     if(!exists){
                         chosenAdapter.addItem(prds);
                     }
                 }
            } else {
                for(SearchResultParams.ProdParms prd : selectedProd){
                    chosenAdapter.addItem(prd);
                }
            }
            Message message = Message.obtain();
            message.what = chosenAdapter.getData().size();
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Same steps as getUnChoosedProdKey: clears the first case-insensitive match and pushes
     * resultProds back to the adapter.
     */
    public void getProdkey(String prodkey) {
        if(resultProds != null) {
            for(int i = 0; i < resultProds.size(); i++) {
                if(prodkey.equalsIgnoreCase(resultProds.get(i).prodkey)) {
                    resultProds.get(i).isselect = "N";
                    break;
                }
            }
            resultAdapter.setData(resultProds);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including before a detail
        // or browse screen opens.
        KeyboardUtils.hideKeyboard(this);
    }
}
