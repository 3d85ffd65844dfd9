/*
 * A news search screen: it shows hot tags from the server and a history of past keywords stored in
 * SQLite, and it searches news titles as the user types or taps. onCreate first binds views and
 * creates the lists, adapters and database, then builds the tag and history views, then requests
 * hot tags (rebuilding the views when they arrive), then attaches the input and list listeners.
 * Each search goes through doSearch, which fills the shared inforlists field and refreshes
 * MyAdapter; that one adapter is placed on either autolist (live typing) or resultlist (explicit
 * search). addToRecent keeps the newsrecord table ordered so the latest keyword is read last.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.adapter.SearchTipsAdapter;
import com.dalronia.carrytreasure.bean.InfoList;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.CustomDialog;
import com.dalronia.carrytreasure.view.FlowLayout;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSearchActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout btn_back;
    EditText et_search;
    RelativeLayout btn_do_search;
    FlowLayout search_flowlayout;
    ListView resultlist;
    ListView search_tips_list;
    ListView autolist;
    RelativeLayout search_no_result_layout;
    TextView tv_text_name;
    ImageView clean_history;
    ImageView btn_wiper;
    LinearLayout search_history;
    LinearLayout lable_layout;
    /**
     * Hot tag names from the server; they stay empty until the tag request succeeds.
     */
    List<String> hotlist;
    /**
     * History keywords, newest first, rebuilt from the newsrecord table on each initUI call.
     */
    List<String> keyWordList;
    /**
     * Current search results, shared with MyAdapter and with both list click handlers, so a
     * position clicked in either list indexes this list.
     */
    List<InfoList> inforlists;
    MyAdapter adapter;
    InputMethodManager imm;
    MySQLiteUtils.MyDataHelper dh;
    SQLiteDatabase db;
    SearchTipsAdapter mTipsAdapter;
    /**
     * Shared by initUI and addToRecent; each query replaces the previous cursor.
     */
    Cursor cursor;
    SharedPreferences sharedPreferences;
    /**
     * Read from the "GetDevice" preferences, defaulting to "" when no user id is stored.
     */
    String userid;

    /**
     * When true, MyAdapter shows plain titles with no keyword highlight; only the explicit search
     * button sets it.
     */
    boolean isAllShow=false;//是否是全部结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: initParam must create the views, lists and database before
        // initUI reads them, and initRequest later calls initUI again once tags arrive.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true);
        setContentView(R.layout.activity_newssearch);
        initParam();
        initUI();
        initRequest();
        initStatus();
    }

    /**
     * Binds the views, routes the four buttons to onClick, and creates the lists, adapters, input
     * manager and writable database used by the other methods.
     */
    public void initParam() {
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_do_search = (RelativeLayout) findViewById(R.id.btn_do_search);
        search_flowlayout = (FlowLayout) findViewById(R.id.search_flowlayout);
        search_history = (LinearLayout) findViewById(R.id.search_history);
        search_tips_list = (ListView) findViewById(R.id.search_tips_list);
        resultlist = (ListView) findViewById(R.id.resultlist);
        autolist = (ListView) findViewById(R.id.autolist);
        clean_history = (ImageView) findViewById(R.id.clean_history);
        btn_wiper = (ImageView) findViewById(R.id.btn_wiper);
        lable_layout = (LinearLayout) findViewById(R.id.lable_layout);
        search_no_result_layout = (RelativeLayout) findViewById(R.id.search_no_result_layout);
        tv_text_name = (TextView) findViewById(R.id.tv_text_name);

        btn_back.setOnClickListener(this);
        btn_do_search.setOnClickListener(this);
        clean_history.setOnClickListener(this);
        btn_wiper.setOnClickListener(this);

        sharedPreferences = getSharedPreferences("GetDevice",
                0);
        userid = sharedPreferences.getString("userid", "");

        hotlist = new ArrayList<String>();
        keyWordList = new ArrayList<String>();
        inforlists = new ArrayList<InfoList>();
        adapter = new MyAdapter();
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        dh = new MySQLiteUtils.MyDataHelper(this);
        db = dh.getWritableDatabase();
        mTipsAdapter = new SearchTipsAdapter(this);
    }

    /**
     * Sends the user id to the hot-tag endpoint; on status "0" with a non-empty taglist, each
     * tagname is appended to hotlist and the tag and history views are rebuilt. A failed request
     * leaves hotlist empty.
     */
    public void initRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XutilsRequest.request(Constant.READS_12, NewsSearchActivity.this, obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if ("0".equals(object.getString("status"))) {
                        JSONArray  arr=object.getJSONArray("taglist");
                        if(arr.length()>0){
                            for(int i=0;i<arr.length();i++){
                                JSONObject object1=arr.getJSONObject(i);
                                hotlist.add(object1.getString("tagname"));
                            }
                            initUI();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {

            }
        });
    }

    /**
     * Rebuilds the hot-tag chips and the history list; it runs at start, after tags load, and
     * whenever the search box is emptied.
     */
    public void initUI() {
        // Clearing first keeps repeated calls from adding the same tags twice.
        search_flowlayout.removeAllViews();
        if (hotlist != null && hotlist.size() > 0) {
            for (int i = 0; i < hotlist.size(); i++) {
                String text = hotlist.get(i);
                TextView tv = new TextView(this);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setClickable(true);
                tv.setText(text);
                tv.setBackgroundResource(R.drawable.btn_news_search_selector);
                // Padding is in raw pixels, not dp.
                tv.setPadding(50, 15, 50, 15);
                // This second setTextSize call replaces the 10dip size set above. The value is
                // passed in pixels after scaling by density.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(this, getResources().getInteger(R.integer.hot_size)));
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                        }
                        TextView et = (TextView) v;
                        et_search.setText(et.getText().toString());
                        et_search.setSelection(et.getText().toString().length());
                        // Setting the text above already fires the text watcher, which shows
                        // autolist, so tag results appear in the live-search list.
                        doSearch(et.getText().toString());
                        addToRecent(et.getText().toString());
                    }
                });
                search_flowlayout.addView(tv);
            }
        }

        // Rows come back in insertion order, so the last row is the most recent keyword.
        List<String> recList = new ArrayList<String>();
        keyWordList.clear();
        cursor = db.query("newsrecord", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String  keyword = cursor.getString(cursor
                    .getColumnIndex("keyword"));
            recList.add(keyword);
        }
        // Copies in reverse so the newest keyword is first; for rows [a, b, c] keyWordList becomes
        // [c, b, a].
        for(int i=recList.size();i>0;i--){
            keyWordList.add(recList.get(i-1));
        }

        // With no history the whole history block is hidden; otherwise the adapter is given the
        // list in history mode.
        if(keyWordList.size() == 0){
            search_history.setVisibility(View.GONE);
        }else{
            search_history.setVisibility(View.VISIBLE);
            mTipsAdapter.setList(keyWordList);
            mTipsAdapter.isHistoryMode(true);
            search_tips_list.setAdapter(mTipsAdapter);
            search_tips_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                    }
                    String  txt=keyWordList.get(position);
                    // setText fires the text watcher, which shows autolist; the visibility changes
                    // below run after it, so resultlist ends up visible instead.
                    et_search.setText(txt);
                    et_search.setSelection(txt.toString().length());
                    search_history.setVisibility(View.GONE);
                    lable_layout.setVisibility(View.GONE);
                    autolist.setVisibility(View.GONE);
                    resultlist.setVisibility(View.VISIBLE);
                    doSearch(txt);
                    resultlist.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Wires live search on the input box and detail navigation on both result lists.
     */
    public void initStatus() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text runs a search on each change and shows results in autolist,
                // hiding tags and history.
                if (s.toString().length() > 0) {
                    btn_wiper.setVisibility(View.VISIBLE);
                    autolist.setVisibility(View.VISIBLE);
                    resultlist.setVisibility(View.GONE);
                    lable_layout.setVisibility(View.GONE);
                    search_history.setVisibility(View.GONE);
                    //做自动搜索
                    doSearch(s.toString());
                    autolist.setAdapter(adapter);
                } else {
                    // Empty text, from the user or the wiper button, hides both result lists and
                    // restores tags and history, reloaded by initUI.
                    btn_wiper.setVisibility(View.GONE);
                    search_no_result_layout.setVisibility(View.GONE);
                    resultlist.setVisibility(View.GONE);
                    autolist.setVisibility(View.GONE);
                    lable_layout.setVisibility(View.VISIBLE);
                    search_history.setVisibility(View.VISIBLE);
//                        初始化
                    initUI();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                ;
            }
        });

        // Opens the detail screen for the clicked result with its id, title and an empty picture
        // value.
        resultlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(NewsSearchActivity.this,NewsDetailActivity.class);
                intent.putExtra("inforid",inforlists.get(position).getInforid());
                intent.putExtra("title",inforlists.get(position).getTitle());
                intent.putExtra("titlepic","");
                // commit writes "ispush" = "N" synchronously before the detail screen starts.
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("ispush","N");
                editor.commit();
                startActivity(intent);
            }
        });


        // Same navigation as resultlist, but it also records the typed text in the history, since
        // a live search has no other point where a keyword is saved.
        autolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(NewsSearchActivity.this,NewsDetailActivity.class);
                intent.putExtra("inforid",inforlists.get(position).getInforid());
                intent.putExtra("title",inforlists.get(position).getTitle());
                intent.putExtra("titlepic","");
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("ispush","N");
                editor.commit();
                startActivity(intent);
                addToRecent(et_search.getText().toString());
            }
        });
    }

    /**
     * Converts dp to pixels by multiplying by display density and then subtracting 0.5; for
     * density 2.0 and 10dp it returns 19.5.
     */
    public static float dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale - 0.5f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_wiper:
                // Clearing the box triggers the text watcher's empty branch, which restores tags
                // and history.
                et_search.setText("");
                break;
            // Explicit search: hides the keyboard, then for non-empty text shows resultlist with
            // plain titles and saves the keyword; empty text only shows a prompt.
            case R.id.btn_do_search:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), 0);
                }
                if(!"".equals(et_search.getText().toString())){
                    lable_layout.setVisibility(View.GONE);
                    search_history.setVisibility(View.GONE);
                    autolist.setVisibility(View.GONE);
                    resultlist.setVisibility(View.VISIBLE);
                    isAllShow=true;
                    doSearch(et_search.getText().toString());
                    addToRecent(et_search.getText().toString());
                    resultlist.setAdapter(adapter);
                }else{
                    Toast.makeText(this,"请输入关键词",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clean_history:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                // The negative button carries the confirm label and performs the deletion; the
                // positive button carries the cancel label and only closes the dialog.
                builder.setMessage(
                        "确定清空搜索历史？")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Deletes every history row, then empties the in-memory
                                        // list so the adapter and the history block match the
                                        // table.
                                        db.execSQL("delete from newsrecord");
                                        keyWordList.removeAll(keyWordList);
                                        mTipsAdapter.notifyDataSetChanged();
                                        search_history.setVisibility(View.GONE);
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                // 创建
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the keyword to the search endpoint and, on status "0", replaces inforlists with the
     * parsed inforlist array. No results shows a message with the typed text highlighted;
     * otherwise MyAdapter is refreshed with the new list.
     */
    public  void doSearch(String keyword){
        JSONObject obj = new JSONObject();
        // Results are cleared at once, so the adapter count is 0 until the response arrives.
        inforlists.clear();
        try {
            obj.put("keyword",keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XutilsRequest.request(Constant.READS_11, NewsSearchActivity.this, obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if ("0".equals(object.getString("status"))) {
                        JSONArray  arr=object.getJSONArray("inforlist");
                        // The parsed list replaces the object in the field, so MyAdapter, which
                        // reads the field, sees the new results.
                        inforlists = JSON.parseArray(arr.toString(), InfoList.class);
                        if(inforlists.size()==0){
                            search_no_result_layout.setVisibility(View.VISIBLE);
                            // The highlighted word is the box's text at response time, not the
                            // keyword that was sent.
                            String newText=et_search.getText().toString();
                            String str="抱歉，没有为您找到关于“";
                            String content = str+newText+"”的资讯";
                            // Searching from the prefix length finds the inserted text right after
                            // the opening quote; the prefix is 12 characters, so for "abc" the red
                            // span covers 12 to 15.
                            int start = content.indexOf(newText,str.length());
                            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                            int color = Color.rgb(254, 0, 2);
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(color);
                            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would
                            // also take the red color.
                            spannable.setSpan(blueSpan, start, start + newText.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_text_name.setText(spannable);
                        }else{
                            search_no_result_layout.setVisibility(View.GONE);
                            adapter.setList(inforlists);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String data) {

            }
        });
    }

    /**
     * Moves a keyword to the end of newsrecord: a new keyword is inserted, and an existing one is
     * deleted and inserted again so it reads as newest.
     */
    public void addToRecent(String keyword) {
        cursor = db.query("newsrecord", null, "keyword =?", new String[] {keyword}, null, null, null);
        // The lookup uses the keyword as given, while the stored value has curly single quotes
        // removed.
        if (!cursor.moveToNext()) {
            String sql = "insert into newsrecord (keyword) values(?)";
            db.execSQL(sql, new Object[] {keyword.replaceAll("’", "").replaceAll("‘", "")});

        } else {
            String sql = "delete from newsrecord where keyword =?";
            db.execSQL(sql, new Object[] {keyword.replaceAll("’", "").replaceAll("‘", "")});
            String sql1 = "insert into newsrecord (keyword) values(?)";
            db.execSQL(sql1, new Object[] {keyword.replaceAll("’", "").replaceAll("‘", "")});
        }
    }


    /**
     * Backs both result lists; the row count and getItem come from inforlists, while getView reads
     * the list passed to setList.
     */
    public class MyAdapter extends BaseAdapter {
        public List<InfoList> list;

        @Override
        public int getCount() {
            return inforlists.size();
        }

        @Override
        public Object getItem(int position) {
            return inforlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the list and redraws any list view using this adapter.
         */
        public void setList(List<InfoList> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * Reuses inflated rows through the ViewHolder tag, so only new rows inflate the layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(NewsSearchActivity.this).inflate(R.layout.item_news_search, null);
                holder.tv = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InfoList data = list.get(position);
            // After an explicit search titles are plain; during live typing the first match of the
            // box text is colored.
            if (isAllShow) {
                holder.tv.setText(data.getTitle());
            } else {
                // indexOf finds only the first match; for title "今日新闻" and text "新闻" start is 2
                // and the span covers 2 to 4, while -1 leaves the title plain.
                int start = data.getTitle().indexOf(et_search.getText().toString());
                if (start != -1) {
                    SpannableStringBuilder spannable = new SpannableStringBuilder(data.getTitle());
                    int color = Color.rgb(91, 82, 181);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(color);
                    spannable.setSpan(blueSpan, start, start + et_search.getText().toString().length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.tv.setText(spannable);
                }else{
                    holder.tv.setText(data.getTitle());
                }

            }
            return convertView;
        }

        /**
         * Caches the title view so reused rows skip findViewById.
         */
        public class ViewHolder {
            TextView tv;
        }
    }
}
