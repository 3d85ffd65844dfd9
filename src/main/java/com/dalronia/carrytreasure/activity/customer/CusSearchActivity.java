/*
 * Runs a customer search screen: typed text, the keyboard's search action or a tapped tag sends a
 * CST-01-5 request, and the customers it returns are listed with the matched text in red. On
 * creation the views are bound, listeners are attached, and a CST-01-6 request fills a flow layout
 * with tag chips. tagCount and whether the search box is empty decide, through
 * updateResultVisibility, whether the tag area, the result list or the no-result panel is shown.
 * The inner adapter keeps its own copy of the query so each row can highlight the first match in
 * the name or the phone number, and tapping a row opens CustomerActivity for that customer.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.CusSearchInfo;
import com.dalronia.carrytreasure.bean.CusSearchReasult;
import com.dalronia.carrytreasure.bean.TagInfo;
import com.dalronia.carrytreasure.bean.TagListResult;
import com.dalronia.carrytreasure.view.CircleTextView;
import com.dalronia.carrytreasure.view.FlowLayout;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CustomerParams;
import unnamed.DensityUtils;
import unnamed.HttpRequest;
import unnamed.KeyboardUtils;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class CusSearchActivity extends BaseActivity {

    public RecyclerView resultRecyclerView;
    public SearchAutoAdapter searchAdapter;
    public RelativeLayout noResultLayout;
    public TextView noResultTextView;
    public RelativeLayout searchBarLayout;
    public EditText searchEditText;
    public LinearLayout clearButton;
    public LinearLayout backButton;
    public LinearLayout searchButton;
    public LinearLayout labelLayout;

    public Context context;
    /**
     * Last query set by a tapped tag; the text watcher skips text equal to it, so the tag's own
     * setText does not start a second search.
     */
    public String keyword = "";
    /**
     * Number of tags from the last CST-01-6 reply; while it is 0 the tag area stays hidden
     * whatever is typed.
     */
    public int tagCount = 0;

    /**
     * Taken from the launching intent; when it is non-null, searches also send the intent's custid
     * extra.
     */
    public String upStep = "";
    public FlowLayout historyFlowLayout;

    public SearchTextWatcher textWatcher;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CusSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Requests the tag list for the current user; on status "0" it stores the count and either
     * shows and renders the tags or hides the tag area and the keyboard. Any other status shows
     * the server's message as a toast.
     */
    private void loadTags() {
        String params = CustomerParams.buildTagParams(getUserid());
        HttpRequest.send("CST-01-6", context, params, new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                if (!StringUtils.isEmpty(responseInfo)) {
                    TagInfo tagInfo = JSON.parseObject(responseInfo, TagInfo.class);
                    if ("0".equals(tagInfo.getStatus())){
                        List<TagListResult> tagListResults = tagInfo.getTaglist();
                        // Stored before branching so that later calls to updateResultVisibility
                        // know whether any tags exist.
                        tagCount = tagListResults.size();
                        if (tagListResults.size() != 0) {
                            labelLayout.setVisibility(View.VISIBLE);
                            renderTags(tagListResults);
                        } else {
                            hideKeyboard();
                            labelLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.Toast2.show(tagInfo.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Must run after initView, because it attaches listeners to views and to the adapter that
     * initView creates.
     */
    private void initListener() {
        textWatcher = new SearchTextWatcher();
        searchEditText.addTextChangedListener(textWatcher);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                clearButton.setVisibility(View.GONE);
                // Emptying the text also fires SearchTextWatcher, which resets keyword and hides
                // the results; the explicit call below hides them again.
                searchEditText.setText("");
                updateResultVisibility(2);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    // Pressing search runs the query for the current text at once.
                    String text = searchEditText.getText().toString().replaceAll(" ", "");
                    if (!text.equals("")) {
                        searchCustomers(text);
                    }
                }
                // Returns true for every action id, so the editor's default action handling never
                // runs here.
                return true;
            }
        });

        // Opens the customer's detail screen, passing the row's custid and the current user's id
        // as extras.
        searchAdapter.setOnItemClickListener(new OnSearchItemClickListener() {
            @Override
            public void onItemClick(CusSearchReasult item, int position) {
                hideSoftKeyboard();
                Intent intent = new Intent();
                intent.setClass(CusSearchActivity.this, CustomerActivity.class);
                intent.putExtra("custid", item.getCustid());
                intent.putExtra("userid", getUserid());
                startActivity(intent);
            }

        });

    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInputFrom(searchEditText);
    }

    /**
     * Binds views, sets up the result list and sets the hint; it reads context, so onCreate has to
     * assign context first.
     */
    private void initView() {
        backButton = (LinearLayout) findViewById(R.id.fastlogin_back);
        searchButton = (LinearLayout) findViewById(R.id.search_tv);
        searchBarLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
        labelLayout = (LinearLayout) findViewById(R.id.lable_layout);

        searchEditText = (EditText) searchBarLayout.findViewById(R.id.mEdittext);
        clearButton = (LinearLayout) searchBarLayout.findViewById(R.id.search_layout_del);

        resultRecyclerView = (RecyclerView) findViewById(R.id.search_result_auto);

        historyFlowLayout = findViewById(R.id.search_flowlayout);

        noResultTextView = (TextView) findViewById(R.id.tv_text_name);
        noResultLayout = (RelativeLayout) findViewById(R.id.search_no_result_layout);

        //Result线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        resultRecyclerView.setLayoutManager(layoutManager);
        searchAdapter = new SearchAutoAdapter(context);
        resultRecyclerView.setAdapter(searchAdapter);


        int count = UserUtil.getCustomerCount(context);
        // The hint embeds the customer count stored by UserUtil, e.g. a count of 42 yields a hint
        // containing 42.
        searchEditText.setHint("搜索" + count + "位客户");

        // Hides the keyboard again 300 ms after setup, once the window has had time to lay out.
        handler.postDelayed(new Runnable() {
            public void run() {
                hideKeyboard();
            }
        }, 300);
    }

    /**
     * True when the string is made only of ASCII digits; because the pattern uses *, the empty
     * string also counts as numeric.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus_search);
        // Assigned before initView and loadTags, both of which pass this context on.
        context = this;
        upStep = getIntent().getStringExtra("upStep");
        initView();
        initListener();
        loadTags();
    }

    /**
     * Builds one clickable TextView per tag name, in reply order, and appends it to the flow
     * layout; padding is in pixels and the text size is in sp.
     */
    private void renderTags(List<TagListResult> tagListResults) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < tagListResults.size(); i++) {
            tags.add(tagListResults.get(i).getTagname());
        }

        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            final TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setClickable(true);
            textView.setText(tag);
            textView.setBackgroundResource(R.drawable.btn_news_search_selector);
            textView.setPadding(50, 15, 50, 15);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setTextSize(12);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip text is trimmed and stripped of inner spaces, so it matches the
                    // form the text watcher compares against.
                    keyword = textView.getText().toString().trim();
                    keyword = keyword.replace(" ", "");
                    clearButton.setVisibility(View.VISIBLE);
                    // Set after keyword, so the text-change callback this triggers sees equal text
                    // and posts no delayed search.
                    searchEditText.setText(keyword);
                    // Moves the cursor to the end of the inserted tag text.
                    searchEditText.setSelection(keyword.length());
                    updateResultVisibility(1);
                    searchCustomers(keyword);
                    hideSoftKeyboard();
                }
            });

            historyFlowLayout.addView(textView);
        }
    }

    /**
     * 0 shows the no-result panel, 1 shows the result list and any other value hides both. In all
     * cases the tag area is visible only when tags exist and the search box is exactly empty.
     */
    private void updateResultVisibility(int visibility) {
        if (visibility == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            resultRecyclerView.setVisibility(View.GONE);
            if (tagCount == 0) {
                labelLayout.setVisibility(View.GONE);
            } else if ("".equals(searchEditText.getText().toString())) {
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        } else if (visibility == 1) {
            noResultLayout.setVisibility(View.GONE);
            resultRecyclerView.setVisibility(View.VISIBLE);
            if (tagCount == 0) {
                labelLayout.setVisibility(View.GONE);
            } else if ("".equals(searchEditText.getText().toString())) {
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        } else {
            noResultLayout.setVisibility(View.GONE);
            resultRecyclerView.setVisibility(View.GONE);
            if (tagCount == 0) {
                labelLayout.setVisibility(View.GONE);
            } else if ("".equals(searchEditText.getText().toString())) {
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the query for the current user, adding the intent's custid only when upStep was
     * supplied. On status "0" an empty or null list fills the no-result panel, and otherwise the
     * adapter gets the rows.
     */
    private void searchCustomers(final String type) {
        String custid = "";
        if (upStep != null) {
            custid = getIntent().getStringExtra("custid");
        }
        String params = CustomerParams.buildSearchParams(getUserid(), type, custid, "");
        HttpRequest.send("CST-01-5", context, params, new ResponseCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                if (!StringUtils.isEmpty(responseInfo)) {
                    CusSearchInfo cusSearchInfo = JSON.parseObject(responseInfo, CusSearchInfo.class);
                    if ("0".equals(cusSearchInfo.getStatus())) {
                        List<CusSearchReasult> results = cusSearchInfo.getCustlist();
                        if (results == null || results.size() == 0) {
                            updateResultVisibility(0);
                            // Builds the no-result message with the query inside quotation marks.
                            String text = "抱歉，没有为你找到关于“" + type + "”的客户";
                            // Searching from index 12 skips the 12-character fixed prefix, so a
                            // query that also appears in the prefix is still found inside the
                            // quotes, e.g. a one-character query gets the span 12 to 13.
                            int position = text.indexOf(type, 12);
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            int mcolor = Color.rgb(254, 0, 2);
                            builder.setSpan(new ForegroundColorSpan(mcolor), position, position + type.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            noResultTextView.setText(builder);
                        } else {
                            updateResultVisibility(1);
                            showResults(results, type);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Any request failure is reported to the user as a network problem.
                ToastUtil.Toast2.show("请检查网络");
            }
        });
    }

    /**
     * The keyword is set before the rows because setResults triggers rebinding, which reads the
     * keyword for highlighting.
     */
    private void showResults(List<CusSearchReasult> results, String etmpx) {
        searchAdapter.setKeyword(etmpx);
        searchAdapter.setResults(results);
    }

    public void hideSoftKeyboard() {
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Debounces typing: each change schedules a check 200 ms later, and a search runs only if the
     * space-stripped text is still the same then.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String text = searchEditText.getText().toString().replaceAll(" ", "");
            // Shown for any change, then hidden again below when the stripped text is empty.
            clearButton.setVisibility(View.VISIBLE);
            if (text.equals("")) {
                clearButton.setVisibility(View.GONE);
                keyword = "";
                // Empty input clears keyword, so the same tag can trigger a search again later,
                // and it hides both the list and the no-result panel.
                updateResultVisibility(2);
            } else if (text.equals(keyword)) {

            } else {
                // Search only once the text has stayed unchanged for 200 ms
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the box again when the delay ends; if the user typed in between,
                        // the text differs and this callback does nothing, leaving the newer
                        // callback to search.
                        String newTxt = searchEditText.getText().toString().replaceAll(" ", "");
                        if (newTxt.equals(text) && !newTxt.equals("")) {
                            searchCustomers(newTxt);
                        }
                    }
                }, 200);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Holds one result row's views; the avatar's background colour is set once here, when the row
     * is created, not on each bind.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public ImageView vipIcon;
        public CheckBox checkBox;
        public CircleTextView avatarText;
        public View bottomLine;

        public SearchResultViewHolder(View view) {
            super(view);
            this.phoneText = (TextView) view.findViewById(R.id.item_phone);
            this.nameText = (TextView) view.findViewById(R.id.item_name);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            this.avatarText = (CircleTextView) view.findViewById(R.id.circle_textView);
            this.avatarText.setBackgroundColor(Color.parseColor("#7081ef"));
            this.vipIcon = (ImageView) view.findViewById(R.id.img_customer_isvip);
            this.bottomLine = view.findViewById(com.dalronia.saleshelper.R.id.bottom_line);
        }
    }

    public interface OnSearchItemClickListener {
        void onItemClick(CusSearchReasult item, int position);
    }

    /**
     * Shows the result rows; its keyword field is separate from the activity's and always holds
     * the query that produced the current rows.
     */
    public class SearchAutoAdapter extends RecyclerView.Adapter<CusSearchActivity.SearchResultViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 before the first search.
         */
        public List<CusSearchReasult> results = new ArrayList();
        public LayoutInflater inflater;
        public String keyword = "";
        public OnSearchItemClickListener itemClickListener;

        public SearchAutoAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        public void setOnItemClickListener(OnSearchItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public CusSearchActivity.SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater
                    .inflate(R.layout.layout_item_cus, viewGroup, false);
            return new CusSearchActivity.SearchResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CusSearchActivity.SearchResultViewHolder holder, int position) {
            // The item is captured as final so the click listener below passes this exact object.
            final CusSearchReasult cusSearchReasult = results.get(position);
            final String custName = cusSearchReasult.getCustname();
            holder.avatarText.setText(cusSearchReasult.getFirstname());
            holder.checkBox.setVisibility(View.GONE);
            //手机宽度
            int screenWidth = 0;
            int vipImageWidth = 0;
            // Only "Y" shows the VIP icon; its width is measured with unspecified bounds (spec 0),
            // so it can be subtracted from the space for the name.
            if (cusSearchReasult.getIsvip().equals("Y")) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.measure(0, 0);
                vipImageWidth = holder.vipIcon.getMeasuredWidth();
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            // Screen width in pixels, used below to cap the width of the name.
            screenWidth = DensityUtils.getScreenWidth(CusSearchActivity.this);
            // Only the first match is highlighted, because indexOf returns the earliest index.
            int position1 = custName.indexOf(keyword);
            // An all-digit query highlights the match in the phone number and leaves the name
            // plain; any other query highlights the name.
            if (CusSearchActivity.isNumeric(keyword)) {
                int position2 = cusSearchReasult.getMobile().indexOf(keyword);
                if (position2 != -1) {
                    String phone = cusSearchReasult.getMobile();
                    SpannableStringBuilder builder = new SpannableStringBuilder(phone);
                    int mcolor = Color.rgb(254, 0, 2);
                    //改变拼写栏手机号输入数字的颜色
                    builder.setSpan(new ForegroundColorSpan(mcolor), position2, position2 + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.phoneText.setText(builder);
                } else {
                    holder.phoneText.setText(cusSearchReasult.getMobile());
                }
                holder.nameText.setText(custName);
            } else {
                if (position1 != -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(custName);
                    int mcolor = Color.rgb(254, 0, 2);
                    builder.setSpan(new ForegroundColorSpan(mcolor), position1, position1 + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.nameText.setText(builder);
                } else {
                    holder.nameText.setText(custName);
                }
                holder.phoneText.setText(cusSearchReasult.getMobile());
            }
            //最后一项不需要底部横线
            if (position == results.size() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            // The phone text is measured after it is set, so its width reflects the current
            // number.
            holder.phoneText.measure(0, 0);
            //控件间距
            int nameWidth = screenWidth - vipImageWidth - DensityUtils.dp2px(CusSearchActivity.this, 100f) - holder.phoneText.getMeasuredWidth();
            holder.nameText.setMaxWidth(nameWidth);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the row is clicked rather than when it is bound, so
                    // it follows later shifts in the list.
                    int position = holder.getPosition();
                    if (CusSearchActivity.SearchAutoAdapter.this.itemClickListener != null) {
                        itemClickListener.onItemClick(cusSearchReasult, position);
                    }
                }
            });
        }

        /**
         * Replaces the list reference rather than copying it and redraws every row.
         */
        public void setResults(List<CusSearchReasult> results) {
            this.results = results;
            notifyDataSetChanged();
        }
    }
}
