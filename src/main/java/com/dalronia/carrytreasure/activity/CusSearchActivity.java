/*
 * Provides a customer search screen. On creation it loads the user's tags from the server into a
 * flow of clickable chips; typing or tapping a chip sends the query, with spaces removed, to a
 * search request. Results fill a RecyclerView whose rows colour the matched part of the name, or
 * of the mobile number when the query is all digits, and tapping a row opens the customer screen.
 * The user id is read from the "GetDevice" shared preferences on each request. changeViewStatus
 * decides which of the result list, the no-result panel and the tag panel are visible, using the
 * tag count in size and whether the input is empty.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.bean.CusSearchInfo;
import com.dalronia.carrytreasure.bean.CusSearchReasult;
import com.dalronia.carrytreasure.bean.TagInfo;
import com.dalronia.carrytreasure.bean.TagListResult;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.NetworkPackageUtils;
import com.dalronia.carrytreasure.utils.SettingsHelper;
import com.dalronia.carrytreasure.utils.StringUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.carrytreasure.view.FlowLayout;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreate runs initView before initListener, which wires the views it finds, and before the tag
 * request, whose callback changes those views.
 */
public class CusSearchActivity extends BaseActivity {

    LinearLayout mBack;
    EditText mSearchEditInput;
    LinearLayout mSearchLayoutDel;
    /**
     * Container of the search bar; the input and its clear button are looked up inside it rather
     * than across the whole layout.
     */
    RelativeLayout view;
    LinearLayout mLableLayout;
    RecyclerView mRecyclerViewAuto;
    FlowLayout mFlowLayout;
    SearchAutoAdapter mAutoAdapter;
    TextView mSearchTextName;
    RelativeLayout mNoResultLayout;
    LinearLayout search_tv;

    Context mContext;
    EditChangedListener mEditChangListener;

    /**
     * Text last placed in the input by a chip tap, or "" after the input is cleared; the text
     * watcher compares against it to skip a second search for the same text.
     */
    String mText = "";
    /**
     * Number of tags from the tag response; it stays 0 until that reply arrives, which keeps the
     * tag panel hidden in changeViewStatus.
     */
    int size = 0;

    /**
     * Starts the screen from any context with a plain intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent i = new Intent(context, CusSearchActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus_search);
        mContext = this;
        initView();
        initListener();
        initLebalData();
    }

    private void initView() {
        mBack = findViewById(R.id.fastlogin_back);
        search_tv=findViewById(R.id.search_tv);
        view = findViewById(R.id.search_layout);
        mLableLayout = findViewById(R.id.lable_layout);
        mSearchEditInput = view.findViewById(R.id.search_et_input);
        mSearchLayoutDel = view.findViewById(R.id.search_layout_del);
        mRecyclerViewAuto = findViewById(R.id.search_result_auto);
        mFlowLayout = (FlowLayout) findViewById(R.id.search_flowlayout);
        mSearchTextName = findViewById(R.id.tv_text_name);
        mNoResultLayout = findViewById(R.id.search_no_result_layout);
        mRecyclerViewAuto.setLayoutManager(new LinearLayoutManager(mContext));
        mAutoAdapter = new SearchAutoAdapter(mContext);
        mRecyclerViewAuto.setAdapter(mAutoAdapter);
        // The hint shows a count read from settings; for example, 120 gives "搜索120位客户".
        int searchsize=SettingsHelper.getSearchSize(mContext);
        mSearchEditInput.setHint("搜索"+searchsize+"位客户");
    }

    private void initListener() {
        mEditChangListener = new EditChangedListener();
        mSearchEditInput.addTextChangedListener(mEditChangListener);
        mSearchLayoutDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is raised first so the user can type again right after clearing.
                mustShowSoft();
                mSearchLayoutDel.setVisibility(View.GONE);
                // Clearing fires the text watcher, which resets mText and already calls
                // changeViewStatus(2); the call below applies the same state directly.
                mSearchEditInput.setText("");
                changeViewStatus(2);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustHideSoft();
                finish();
            }
        });
        search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustHideSoft();
            }
        });
        mSearchEditInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action runs a query, but true is returned for every action, so
                // the editor's default handling is consumed for all of them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mustHideSoft();
                    // Pressing search runs the query for the current text at once.
                    String text = mSearchEditInput.getText().toString().replaceAll(" ", "");
                    if (!text.equals("")) {
                        getAutoSearchList(text);
                    }
                }
                return true;
            }
        });
        mAutoAdapter.setOnSearchAutoItemClickListener(new OnSearchAutoItemClickListener() {
            @Override
            public void onItemClickListener(CusSearchReasult result, int pos) {
                mustHideSoft();
                Intent intent=new Intent();
                intent.setClass(CusSearchActivity.this,CustomerActivity.class);
                intent.putExtra("custid",result.getCustid());
                intent.putExtra("userid",getSharedPreferences("GetDevice",Context.MODE_PRIVATE).getString("userid",""));
                startActivity(intent);
            }
        });
    }

    private void initLebalData() {
        // The user id is read afresh on each call from the "GetDevice" preferences and defaults to
        // "".
        String Userid = mContext.getSharedPreferences("GetDevice", Context.MODE_PRIVATE).getString("userid", "");
        String params = NetworkPackageUtils.generateUserid(Userid);
        XutilsRequest.request(Constant.CST_01_6, mContext, params, new IRequestable() {
            @Override
            public void requestGetData(String data) {
                if (!StringUtils.isEmpty(data)) {
                    TagInfo info = JSON.parseObject(data.toString(), TagInfo.class);
                    // Only status "0" counts as success; any other status shows the server's
                    // message in a toast.
                    if ("0".equals(info.getStatus())) {
                        List<TagListResult> taglist = info.getTaglist();
                        // size is recorded before the branch so changeViewStatus later knows
                        // whether tags exist; a null list counts as 0.
                        size = taglist == null ? 0 : taglist.size();
                        if (taglist != null && taglist.size() != 0) {
                            mLableLayout.setVisibility(View.VISIBLE);
                            handleTagData(taglist);
                        } else {
                            // With no tags there is nothing to pick, so the keyboard is raised for
                            // typing instead.
                            mustShowSoft();
                            mLableLayout.setVisibility(View.GONE);
                        }

                    } else {
                        Toast.makeText(mContext, info.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void requestFaile(String data) {
            }
        });
    }

    /**
     * Takes the tag names in response order and appends one chip TextView per name to the
     * FlowLayout, so the chip order matches the list.
     */
    private void handleTagData(List<TagListResult> taglist) {
        List<String> newTagList = new ArrayList<>();
        for(int index = 0 ; index < taglist.size() ; index++){
            String tagname = taglist.get(index).getTagname();
            newTagList.add(tagname);
        }

        for (int i = 0; i < newTagList.size(); i++) {
            final String text = newTagList.get(i);
            final TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setClickable(true);
            tv.setText(text);
            tv.setBackgroundResource(R.drawable.btn_hot_search_selector);
            // Padding is 10 raw pixels on each side, while the text size below is given in sp.
            tv.setPadding(10, 10, 10, 10);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(getResources().getColor(R.color.light_gray));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mText is set before setText, so the text watcher sees the same text and
                    // schedules no delayed search; the direct getAutoSearchList call below is then
                    // the only request. For chip "王 五", mText becomes "王五".
                    mText = tv.getText().toString().trim();
                    mText = mText.replace(" ", "");
                    mSearchLayoutDel.setVisibility(View.VISIBLE);
                    mSearchEditInput.setText(mText);
                    // Moves the caret to the end of the inserted text.
                    mSearchEditInput.setSelection(mText.length());
                    // Called after setText, so the tag panel check sees a non-empty input and
                    // hides the chips while results show.
                    changeViewStatus(1);
                    getAutoSearchList(mText);
                    mustHideSoft();
                }
            });
            mFlowLayout.addView(tv);
        }
    }

    /**
     * type 0 shows the no-result panel, 1 shows the result list, and any other value hides both.
     * In every case the tag panel shows only when tags exist (size > 0) and the input is exactly
     * empty; with size 3 and input "a", it is hidden.
     */
    private void changeViewStatus(int type) {
        if (type == 0) {
            mNoResultLayout.setVisibility(View.VISIBLE);
            mRecyclerViewAuto.setVisibility(View.GONE);
            if(size==0){
                mLableLayout.setVisibility(View.GONE);
            }else{
                if ("".equals(mSearchEditInput.getText().toString())){
                    mLableLayout.setVisibility(View.VISIBLE);
                }else{
                    mLableLayout.setVisibility(View.GONE);
                }
            }
        } else if (type == 1) {
            mNoResultLayout.setVisibility(View.GONE);
            mRecyclerViewAuto.setVisibility(View.VISIBLE);
            if(size==0){
                mLableLayout.setVisibility(View.GONE);
            }else{
                if ("".equals(mSearchEditInput.getText().toString())){
                    mLableLayout.setVisibility(View.VISIBLE);
                }else{
                    mLableLayout.setVisibility(View.GONE);
                }
            }
        } else {
            mNoResultLayout.setVisibility(View.GONE);
            mRecyclerViewAuto.setVisibility(View.GONE);
            if(size==0){
                mLableLayout.setVisibility(View.GONE);
            }else{
                if ("".equals(mSearchEditInput.getText().toString())){
                    mLableLayout.setVisibility(View.VISIBLE);
                }else{
                    mLableLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the user id and query to the search request; newText is final so the callback can use
     * it as the highlight key or inside the no-result message.
     */
    private void getAutoSearchList(final String newText) {
        String Userid = mContext.getSharedPreferences("GetDevice", Context.MODE_PRIVATE).getString("userid", "");
        String params = NetworkPackageUtils.generateSearchList(Userid, newText);
        XutilsRequest.request(Constant.CST_01_5, mContext, params, new IRequestable() {
            @Override
            public void requestGetData(String data) {
                if (!StringUtils.isEmpty(data)) {
                    CusSearchInfo info = JSON.parseObject(data, CusSearchInfo.class);
                    // A reply with any status other than "0" leaves the screen unchanged.
                    if ("0".equals(info.getStatus())) {
                        List<CusSearchReasult> custlist = info.getCustlist();
                        // A non-empty list shows the result list and rebinds it with newText as
                        // the key; a null or empty list shows the no-result panel with the query
                        // coloured.
                        if (custlist != null && custlist.size() != 0) {
                            changeViewStatus(1);
                            handleData(custlist, newText);
                        } else {
                            changeViewStatus(0);
                            String prefix = "抱歉，没有为你找到关于“";
                            String content = prefix + newText + "”的客户";
                            // Searching from prefix.length() skips the prefix, so start equals the
                            // prefix length of 12 characters. For "王", the span covers indexes 12
                            // to 13, colouring only the query inside the quotes.
                            int start = content.indexOf(newText, prefix.length());
                            SpannableStringBuilder spannable;
                            spannable = new SpannableStringBuilder(content);
                            int redColor = Color.rgb(254, 0, 2);
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(redColor);
                            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take
                            // the colour, while text inserted at its start does not.
                            spannable.setSpan(blueSpan, start, newText.length() + start,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            mSearchTextName.setText(spannable);
                        }
                    }
                }
            }

            @Override
            public void requestFaile(String data) {
                // Any request failure shows a toast asking the user to check the network settings.
                Toast.makeText(mContext, "请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleData(List<CusSearchReasult> result, String newText) {
        // setKeyText comes first so the rebind triggered by setList highlights against the new
        // query.
        mAutoAdapter.setKeyText(newText);
        mAutoAdapter.setList(result);
    }

    /****
     * 强制隐藏软件盘
     */
    protected void mustHideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the input's window token, with flag 0.
        imm.hideSoftInputFromWindow(mSearchEditInput.getWindowToken(), 0);
    }

    /****
     * 强制显示软件盘
     */
    protected void mustShowSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 2 is the value of InputMethodManager.SHOW_FORCED.
        imm.showSoftInput(mSearchEditInput, 2);
    }

    /**
     * matches() needs the whole string to be digits: "138" and "" give true, "13a" gives false.
     * The pattern is compiled on every call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback the adapter invokes with the tapped row's record and its adapter position.
     */
    interface OnSearchAutoItemClickListener {
        void onItemClickListener(CusSearchReasult result, int pos);
    }

    /**
     * Holds the phone and name TextViews of one result row.
     */
    class SearchAutoViewHoder extends RecyclerView.ViewHolder {
        TextView cusPhone;
        TextView cusName;

        public SearchAutoViewHoder(View view) {
            super(view);
            cusPhone = view.findViewById(R.id.cusPhone);
            cusName = view.findViewById(R.id.cusName);
        }
    }

    /**
     * Renders search results and colours the first occurrence of keyTest in each row. It keeps the
     * list passed to setList itself rather than a copy, and it starts empty, so getItemCount is 0
     * before the first search.
     */
    public class SearchAutoAdapter extends RecyclerView.Adapter<SearchAutoViewHoder> {
        List<CusSearchReasult> wrods = new ArrayList<>();
        LayoutInflater mInflater;
        String keyTest = "";
        OnSearchAutoItemClickListener mListener;

        public SearchAutoAdapter(Context mContext) {
            mInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public void setKeyText(String keyTest) {
            this.keyTest = keyTest;
        }

        public void setOnSearchAutoItemClickListener(OnSearchAutoItemClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onBindViewHolder(final SearchAutoViewHoder holder, int position) {
            final CusSearchReasult word = wrods.get(position);
            String content = word.getCustname();
            // This index in the name is used only when the key is not all digits; a numeric key is
            // looked up in the mobile number instead.
            int start = content.indexOf(keyTest);
            // For key "38" and mobile "13800001111", start is 1 and the span covers indexes 1 to
            // 3, colouring "38"; the name is shown uncoloured.
            if (isNumeric(keyTest)) {
                start = word.getMobile().indexOf(keyTest);
                if (start != -1) {
                    SpannableStringBuilder spannable;
                    spannable = new SpannableStringBuilder(word.getMobile());
                    int redColor = Color.rgb(254, 0, 2);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(redColor);
                    spannable.setSpan(blueSpan, start, keyTest.length() + start,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.cusPhone.setText(spannable);
                } else {
                    holder.cusPhone.setText(word.getMobile());
                }
                holder.cusName.setText(content);
            } else {
                // When the name lacks the key, start is -1 and the name is shown uncoloured, as
                // the phone always is in this branch.
                if (start != -1) {
                    SpannableStringBuilder spannable;
                    spannable = new SpannableStringBuilder(content);
                    int redColor = Color.rgb(254, 0, 2);
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(redColor);
                    spannable.setSpan(blueSpan, start, keyTest.length() + start,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.cusName.setText(spannable);
                } else {
                    holder.cusName.setText(content);
                }
                holder.cusPhone.setText(word.getMobile());
            }
            // The listener is attached again on every bind, so a recycled row reports the record
            // now bound to it, captured as word.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition gives the holder's position at tap time, which can differ from
                    // the bound position if items have moved.
                    int pos = holder.getPosition();
                    if (mListener != null) {
                        mListener.onItemClickListener(word, pos);
                    }
                }
            });
        }

        @Override
        public SearchAutoViewHoder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // attachToRoot is false because RecyclerView attaches the row itself; passing the
            // parent still lets the row XML's layout params apply.
            View view = mInflater.inflate(R.layout.item_search_auto_list, viewGroup, false);
            return new SearchAutoViewHoder(view);
        }

        @Override
        public int getItemCount() {
            return wrods.size();
        }

        /**
         * Replaces the list reference and redraws every row at once.
         */
        public void setList(List<CusSearchReasult> wrods) {
            this.wrods = wrods;
            notifyDataSetChanged();
        }
    }

    /**
     * Drives search-as-you-type; only onTextChanged has work to do.
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s and removes all spaces, so " 王 " and "王" count as the
            // same query.
            final String currentText = mSearchEditInput.getText().toString().replaceAll(" ", "");
            // The clear button is shown first and hidden again below if the text turns out empty.
            mSearchLayoutDel.setVisibility(View.VISIBLE);
            // There are three cases. Empty text resets mText and hides the results. Text equal to
            // mText, which a chip tap has just set and searched, does nothing. Any other text
            // schedules a delayed search.
            if (currentText.equals("")) {
                mText = "";
                mSearchLayoutDel.setVisibility(View.GONE);
                // Hides both result views; the tag panel shows again if tags exist, because the
                // input is now empty.
                changeViewStatus(2);
            } else if (currentText.equals(mText)) {

            } else {
                // search only once the text has stayed unchanged for 200 ms
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The text is read again when the task runs and compared with the text
                        // captured when it was scheduled. If "王" and then "王五" are typed within
                        // 200 ms, the first task sees "王五" and skips, leaving only the second to
                        // search.
                        String newText = mSearchEditInput.getText().toString()
                                .replaceAll(" ", "");
                        if (newText.equals(currentText) && !newText.equals("")) {
                            getAutoSearchList(newText);
                        }
                    }
                }, 200);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
