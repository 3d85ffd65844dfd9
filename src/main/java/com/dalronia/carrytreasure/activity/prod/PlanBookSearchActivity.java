/*
 * Search screen for plan books. Each non-empty keystroke sends the text to PLNS-04 as a live
 * suggestion search, and the done key or the tip view runs an explicit search. Both kinds of
 * result go into the shared planList and one adapter: live results show in autoPlanListView and
 * explicit ones in planListView; an empty result shows a no-result message with the keyword
 * highlighted. Tapping a row opens YulanActivity with that plan's url, id and product name. A
 * row's delete button opens a confirmation whose yes button calls deleteItem, which posts CST-03-2
 * and removes the row locally on success.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.carrytreasure.bean.AddLists;
import com.dalronia.carrytreasure.bean.PlanBookListModel;
import com.dalronia.saleshelper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.KeyboardUtils;
import unnamed.PlanBookParser;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;

public class PlanBookSearchActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout backLayout;
    public TextView tipView;
    public EditText searchInput;
    public ListView planListView;
    public ListView autoPlanListView;
    public ImageView clearIcon;
    /**
     * One adapter serves both list views; each search attaches it to whichever list view that
     * search targets.
     */
    public PlanBookListAdapter adapter;
    /**
     * Holds the latest search result. After a non-empty result it is the same list object the
     * adapter holds, so clearing it or removing from it changes what the adapter shows.
     */
    public List<PlanBookListModel> planList;
    public LinearLayout loadingPage;
    public RelativeLayout noResultLayout;
    public TextView noResultText;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planbooksearch);

        backLayout = (LinearLayout) findViewById(R.id.back);
        tipView = (TextView) findViewById(R.id.tip);
        searchInput = (EditText) findViewById(R.id.et_search_input);
        planListView = (ListView) findViewById(R.id.planlistview);
        autoPlanListView = (ListView) findViewById(R.id.autoplanlistview);
        loadingPage = (LinearLayout) findViewById(R.id.loadingpage);
        noResultLayout = (RelativeLayout) findViewById(R.id.search_no_result_layout);
        noResultText = (TextView) findViewById(R.id.tv_text_name);
        clearIcon = (ImageView) findViewById(R.id.iv_clear_icon);
        adapter = new PlanBookListAdapter();
        backLayout.setOnClickListener(this);
        tipView.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        searchInput.requestFocus();
        // The window resizes for the keyboard, so the list areas stay above the keyboard that
        // opens on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtils.showKeyboard(searchInput);

    // Rows are looked up in the activity's planList by position, and this matches the adapter's
    // rows because the adapter shows that same list; from is fixed to custplan, and tempid, liyou
    // and prodlogo are sent as empty strings.
    planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
                Intent intent = new Intent();
                intent.setClass(PlanBookSearchActivity.this, YulanActivity.class);
                intent.putExtra("from","custplan");  //目标String变量
                intent.putExtra("planurl", planList.get(position).getPlanurl());  //目标String变量planurl
                intent.putExtra("planid", planList.get(position).getPlanid());  //目标String变量planid
                intent.putExtra("tempid", "");  //目标String变量tempid
                intent.putExtra("liyou", "");  //目标String变量liyou
                intent.putExtra("prodname", planList.get(position).getProdname());  //目标String变量prodname
                intent.putExtra("prodlogo", "");  //目标String变量prodlogo
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

        // This is the same launch as for planListView and reads the same planList, because the
        // suggestion list is fed by the same adapter.
        autoPlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    Intent intent = new Intent();
                    intent.setClass(PlanBookSearchActivity.this, YulanActivity.class);
                    intent.putExtra("from","custplan");  //目标String变量
                    intent.putExtra("planurl", planList.get(position).getPlanurl());  //目标String变量planurl
                    intent.putExtra("planid", planList.get(position).getPlanid());  //目标String变量planid
                    intent.putExtra("tempid", "");  //目标String变量tempid
                    intent.putExtra("liyou", "");  //目标String变量liyou
                    intent.putExtra("prodname", planList.get(position).getProdname());  //目标String变量prodname
                    intent.putExtra("prodlogo", "");  //目标String变量prodlogo
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text in the box starts a live search. An empty box instead resets to the start
                // state: it hides the suggestions and the no-result message and reopens the
                // keyboard.
                if (s.toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                    requestPlns04(s.toString(), true);
                } else {
                    clearIcon.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.GONE);
                    autoPlanListView.setVisibility(View.GONE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    KeyboardUtils.showKeyboard(searchInput);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isSearch = false;
                // Only the done action is handled and consumed; other actions return false, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(PlanBookSearchActivity.this);//隐藏软键盘
                    // Only exactly empty text is refused; text of spaces alone is sent as a
                    // keyword.
                    if ("".equals(searchInput.getText().toString())) {
                        ToastUtil.toast2.show("请输入客户姓名/产品名称");
                    } else {
                        requestPlns04(searchInput.getText().toString(), false);
                    }
                    isSearch = true;
                }
                return isSearch;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The tip view works as a search button, with the same empty check as the keyboard's
            // done action.
            case R.id.tip:
                KeyboardUtils.hideKeyboard(this);
                if ("".equals(searchInput.getText().toString())) {
                    ToastUtil.toast2.show("请输入客户姓名/产品名称");
                } else {
                    requestPlns04(searchInput.getText().toString(), false);
                }
                break;
            case R.id.iv_clear_icon:
                // Setting empty text also fires the watcher's empty branch; the lines after it
                // repeat that reset directly.
                searchInput.setText("");
                clearIcon.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.GONE);
                autoPlanListView.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                KeyboardUtils.showKeyboard(searchInput);
                break;
            default:
                break;
        }
    }

    /**
     * autoSearch selects the target list: true fills autoPlanListView, false fills planListView.
     * The loading page stays visible if the response is empty, because only a non-empty reply or a
     * failed request hides it.
     */
    public void requestPlns04(String keyword, final boolean autoSearch) {
        // Only explicit searches close the keyboard, so the user can keep typing while live
        // suggestions load.
        if (!autoSearch) KeyboardUtils.hideKeyboard(PlanBookSearchActivity.this);//隐藏软键盘
        loadingPage.setVisibility(View.VISIBLE);
        // planList is null before the first search. After a non-empty result, clearing it empties
        // the shown rows while the new request is pending, because the adapter holds this same
        // list.
        if (planList != null) {
            planList.clear();
            adapter.notifyDataSetChanged();
        }
        JSONObject jsonObject = new JSONObject();
        // A JSON error is only printed, and the request is still sent with whatever keys were put.
        try {
            jsonObject.put("userid", getUserid());
            jsonObject.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.request("PLNS-04", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String value) {
                try {
                    if (!StringUtils.isEmpty(value)) {
                        JSONObject jsObj = new JSONObject(value);
                        loadingPage.setVisibility(View.GONE);
                        // Status "0" means success; any other status shows the server's msg. A
                        // missing status or msg key throws JSONException, which is only printed.
                        if ("0".equals(jsObj.getString("status"))) {
                            planList = PlanBookParser.parseList(value);
                            if (planList != null && planList.size() > 0) {
                                // Re-attaching the adapter makes the target list view rebuild from
                                // the new rows.
                                if (autoSearch) {
                                    autoPlanListView.setVisibility(View.VISIBLE);
                                    adapter.setData(planList);
                                    autoPlanListView.setAdapter(adapter);
                                } else {
                                    planListView.setVisibility(View.VISIBLE);
                                    adapter.setData(planList);
                                    planListView.setAdapter(adapter);
                                }

                            } else {
                                // With no rows, both lists are hidden. The message quotes the
                                // current input text, which is read here rather than taken from
                                // the keyword that was sent.
                                planListView.setVisibility(View.GONE);
                                autoPlanListView.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.VISIBLE);
                                String name = searchInput.getText().toString();
                                String nameTxt = "抱歉，没有为您找到关于“" + name + "”的计划书";
                                // The search starts at index 12, the length of the fixed prefix up
                                // to and including the opening quote, so it finds the keyword
                                // inside the quotes. For example, for 张三 start is 12 and end is
                                // 14.
                                int start = nameTxt.indexOf(name, 12);
                                int end = start + name.length();
                                //将关键字标红显示
                                SpannableStringBuilder style = new SpannableStringBuilder(nameTxt);
                                // SPAN_EXCLUSIVE_INCLUSIVE extends the red span to text inserted
                                // right after the keyword, but not to text inserted before it.
                                style.setSpan(new ForegroundColorSpan(Color.rgb(254,0,2)), start, end,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                noResultText.setText(style);
                            }
                        } else {
                            ToastUtil.toast2.show(jsObj.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request hides the loading page and leaves the cleared list as it is.
                loadingPage.setVisibility(View.GONE);
                ToastUtil.toast2.show("搜索失败");
            }
        });
    }

    /**
     * position is the row index captured when the row was bound, and it must still point at the
     * same plan in planList when the reply arrives, because the row is removed by index and not by
     * planid.
     */
    public void deleteItem(String planid, final int position) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", getUserid());
            // custid is sent as an empty string.
            jsonObject.put("custid", "");
            jsonObject.put("planid", planid);
            HttpRequest.request("CST-03-2", PlanBookSearchActivity.this, jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String value) {
                    try {
                        JSONObject jsObj = new JSONObject(value);
                        // A non-zero status shows the server's msg (empty if absent, because of
                        // optString) and keeps the row; an unparsable reply shows a generic
                        // failure toast.
                        if (!"0".equals(jsObj.getString("status"))) {
                            ToastUtil.toast2.show(jsObj.optString("msg"));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.toast2.show("删除失败");
                        return;
                    }
                    // The row is removed only after status "0". Notifying the adapter redraws the
                    // list without it, since the adapter shows this list.
                    planList.remove(position);
                    planList.size();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.toast2.show("删除失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs both list views. Rows come from the list passed to setData, and each bind attaches a
     * new delete listener that carries the row's position.
     */
    public class PlanBookListAdapter extends BaseAdapter {

        public List<PlanBookListModel> planList;

        // Owning activity, used by the delete listeners
        public final PlanBookSearchActivity activity = PlanBookSearchActivity.this;

        public void setData(List<PlanBookListModel> list) {
            this.planList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // There is no null check because the activity calls setData before it attaches this
            // adapter to any list view.
            return planList.size();
        }

        @Override
        public Object getItem(int position) {
            return planList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlanBookViewHolder holder;
            View view;
            // Views are inflated only when there is no view to recycle, and their children are
            // cached in a holder stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new PlanBookViewHolder();
                view = LayoutInflater.from(PlanBookSearchActivity.this).inflate(R.layout.item_planbooklist, null);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.detailsView = (TextView) view.findViewById(R.id.details);
                holder.prodNameView = (TextView) view.findViewById(R.id.prod_name);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.deleteView = (TextView) view.findViewById(R.id.delete_plan);
                holder.statusIcon = (ImageView) view.findViewById(R.id.planbook_status);
                holder.addProdContainer = (LinearLayout) view.findViewById(R.id.addprod);
                holder.bottomDivider = view.findViewById(R.id.bottom);
                view.setTag(holder);
            } else {
                holder = (PlanBookViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.deleteView.setVisibility(View.INVISIBLE);

            PlanBookListModel planBookListModel = planList.get(position);
            // Only the last row shows the bottom divider. The else branch is needed because a
            // recycled view may still have the divider shown.
            if (position == planList.size() - 1) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.GONE);
            }
            holder.titleView.setText(planBookListModel.getCustname());
            holder.detailsView.setText(planBookListModel.getDescription());
            holder.prodNameView.setText(planBookListModel.getProdname());
            holder.timeView.setText(planBookListModel.getDate());
            holder.deleteView.setVisibility(View.INVISIBLE);
            // Clearing first stops a recycled row from keeping the previous plan's add-on product
            // views; each add-on then gets its own inflated view showing its product name.
            holder.addProdContainer.removeAllViews();
            if (planBookListModel.getAddprodlist() != null && planBookListModel.getAddprodlist().size() > 0) {
                holder.addProdContainer.setVisibility(View.VISIBLE);
                for (AddLists addLists : planBookListModel.getAddprodlist()) {
                    View view1 = LayoutInflater.from(PlanBookSearchActivity.this).inflate(R.layout.view_addprod, null);
                    TextView addName = (TextView) view1.findViewById(R.id.addprodname);
                    addName.setText(addLists.getProdname());
                    view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    holder.addProdContainer.addView(view1);
                }
            } else {
                holder.addProdContainer.setVisibility(View.GONE);
            }

            // A case-insensitive Y means read; any other value, null included, shows the unread
            // icon.
            if ("Y".equalsIgnoreCase(planBookListModel.getIsread())) {
                holder.statusIcon.setImageResource(R.drawable.user_jihuashu_yidu);
            } else {
                holder.statusIcon.setImageResource(R.drawable.user_jihuashu_weidu);
            }

            // A new listener on each bind ties the button to the row's current position, which
            // ConfirmDeleteListener later uses both to look up the planid and as the index to
            // remove.
            holder.deleteView.setOnClickListener(new DeleteClickListener(this, position));

            return view;
        }

        /**
         * Holds a row's child views and is stored as the row view's tag.
         */
        public class PlanBookViewHolder {
            public TextView titleView;
            public TextView detailsView;
            public ImageView statusIcon;
            public TextView prodNameView;
            public TextView deleteView;
            public TextView timeView;
            public LinearLayout addProdContainer;
            public View bottomDivider;
        }
    }
}
