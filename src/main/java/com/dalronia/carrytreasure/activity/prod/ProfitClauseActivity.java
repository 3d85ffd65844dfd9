/*
 * Shows a product's benefit list or its full clause text as an expandable list, chosen by the
 * integer extra "flag", which also picks the request code and the JSON array read from the reply.
 * onCreate binds the views, then initParams reads the extras and creates the lists, initUI sets
 * the title and attaches PinnedProfitAdapter, and getData fills the shared groups and children
 * lists side by side, so index i in one matches index i in the other. Each group shows one child
 * holding its text, where {{name}} placeholders become underlined links that call requstRule,
 * which fetches rule content and opens CheckProdRuleActivity. In clause mode a non-empty pdfurl
 * reveals a PDF entry that opens OpenFileActivity.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.OpenFileActivity;
import com.dalronia.carrytreasure.view.PinnedHeaderExpandableListView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.StringUtils;

/**
 * 功能：保险利益和条款全文界面
 * 参数：flag：0：保险利益   1：条款全文
 * prodkey
 * pageid
 */
public class ProfitClauseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The launching Intent, kept so onClick can retarget it at the PDF viewer; the caller's extras
     * stay on it when it is reused.
     */
    private Intent intent;
    private PinnedHeaderExpandableListView listView;
    private RelativeLayout backLayout;

    /**
     * Parallel lists filled by getData: children.get(i) is the text shown under groups.get(i). The
     * adapter is given these same list objects, so items appended later appear after
     * notifyDataSetChanged.
     */
    private List<ProfitItem> groups;
    private List<ProfitValue> children;
    private PinnedProfitAdapter adapter;
    private ImageView emptyView;
    //数据加载框
    private RelativeLayout loadingLayout;
    /**
     * Set only in clause mode from the reply's pdfurl; stays null otherwise and is sent as the url
     * extra when the PDF entry is tapped.
     */
    private String pdfUrl;
    private String productName;
    private TextView titleView;
    //保险利益或条款
    private int mode;
    /**
     * prodCode is the request code passed to HttpRequest: PRD-03 for clauses, PRDS-02 for
     * benefits. pageId is read only in benefit mode; with any other flag prodCode stays null.
     */
    private String prodKey, pageId, userId, prodCode;
    private TextView pdfView;
    private int retryCount;
    private boolean dataLoaded=false;//是否加载成功


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_clause);
        listView = (PinnedHeaderExpandableListView)findViewById(R.id.profitView);
        backLayout = (RelativeLayout)findViewById(R.id.back);
        emptyView = (ImageView) findViewById(R.id.profit_kong);
        loadingLayout = (RelativeLayout) findViewById(R.id.profit_loading);

        // Order matters: initParams sets mode and creates the lists before initUI builds the
        // adapter over them, and getData needs prodKey, pageId and prodCode set by the two earlier
        // calls.
        initParams();
        initUI();
        getData();
    }

    /**
     * 获取页面参数方法
     */
    private void initParams() {
        intent = getIntent();
        prodKey = intent.getStringExtra("prodkey");
        // Falls back to -1 when the extra is absent, in which case initUI sets neither a title nor
        // a request code.
        mode = intent.getIntExtra("flag",-1);
        // Sent as userid with every rule request made by requstRule.
        userId=UserUtil.getUserId(ProfitClauseActivity.this);

        //title
        titleView = (TextView) findViewById(R.id.title);
        pdfView = (TextView) findViewById(R.id.pdf);
        backLayout.setOnClickListener(this);
        pdfView.setOnClickListener(this);
        groups = new ArrayList<ProfitItem>();
        children = new ArrayList<ProfitValue>();
    }

    /**
     * 初始化UI方法
     */
    private void initUI() {
        // mode 1 keeps the PDF entry in the layout so getData can reveal it; mode 0 hides it for
        // good.
        if(1==mode){
            titleView.setText("条款全文");
            prodCode="PRD-03";
        }else if(mode==0){
            titleView.setText("保险利益");
            pdfView.setVisibility(View.GONE);
            pageId = intent.getStringExtra("pageid");
            prodCode="PRDS-02";
        }

        //bind Adapter&Listview
        listView.setHeaderView(getLayoutInflater().inflate(R.layout.group_head,
                listView, false));
        adapter = new PinnedProfitAdapter(groups,children,this,listView);
        listView.setAdapter(adapter);
        // A group whose value is empty returns true, which consumes the click so that row never
        // expands; getGroupView draws the same rows grey with no icon. The size check avoids
        // indexing children before any data has arrived.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                if(children.size()>0){
                    if(children.get(i).getValue().isEmpty()){
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void getData() {
        // The body always carries prodkey and adds pageid only in benefit mode.
        JSONObject object = new JSONObject();
        try {
            object.put("prodkey",prodKey);
            if (mode == 0) {
                object.put("pageid",pageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list stays hidden behind the loading layout until one of the callbacks restores it.
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Time at which the request was started.
        final long startTime=System.currentTimeMillis();
        HttpRequest.request(prodCode,ProfitClauseActivity.this,object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Views are restored before parsing, so an empty, malformed or non-zero-status
                    // reply still leaves the list, possibly empty, on screen with no message.
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if(StringUtils.isEmpty(s)){
                        return;
                    }else {
                        JSONObject object = new JSONObject(s);
                        if (object.has("status")) {
                            // Only status "0" is taken as success; any other status leaves both
                            // lists unchanged.
                            if ("0".equals(object.getString("status"))) {
                                JSONArray jsonArray;
                                // Benefit mode reads the prodadv array and every other mode reads
                                // prodlaw.
                                if (mode == 0) {
                                    jsonArray = object.getJSONArray("prodadv");
                                } else {
                                    jsonArray = object.getJSONArray("prodlaw");
                                }
                                if (jsonArray != null) {
                                    for(int i=0;i<jsonArray.length();i++){
                                        // detail defaults to an empty string, but name is
                                        // required: getString throws when it is missing, which
                                        // jumps to the catch, stops the loop and skips
                                        // notifyDataSetChanged, leaving the entries already added
                                        // unshown until the next refresh.
                                        String detail = "";
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        if (jsonObject.has("detail")) {
                                            detail = jsonObject.getString("detail");
                                        }
                                        groups.add(new ProfitItem(jsonObject.getString("name"), detail));
                                        // Every group gets exactly one child, an empty string when
                                        // value is missing or empty, so both lists stay the same
                                        // length and their indexes line up.
                                        if (jsonObject.has("value")) {
                                            String value = jsonObject.getString("value");
                                            if (value != null && value.length() > 0) {
                                                children.add(new ProfitValue(value));
                                            } else {
                                                children.add(new ProfitValue(""));
                                            }
                                        } else {
                                            children.add(new ProfitValue(""));
                                        }
                                    }
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                                //条款全文显示pdf详见
                                if (1 == mode) {
                                    if (object.has("pdfurl")) {
                                        pdfUrl = object.getString("pdfurl");
                                        //获取产品名称
                                        if (object.has("prodname"))
                                            productName = object.getString("prodname");
                                        //如果pdfurl不为空，则显示出来；为空则不显示
                                        if (!StringUtils.isEmpty(pdfUrl)) {
                                            pdfView.setVisibility(View.VISIBLE);
                                        } else {
                                            pdfView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String s) {
                // Any failure hides the loading view and shows the message.
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                //没网
                ToastUtil.Toast2.show("当前无网络,请开启网络后重试");
            }
        });
    }



    /**
     * Adapter over the activity's parallel lists that also feeds the pinned header view; every
     * group has a single child whose text is looked up by the group's index.
     */
    public class PinnedProfitAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<ProfitItem> groups;
        private List<ProfitValue> children;
        private PinnedHeaderExpandableListView listView;
        /**
         * Per-group header state stored by setGroupState; a group never stored reads as 0, since
         * SparseIntArray returns 0 for a missing key.
         */
        private SparseIntArray typeMap = new SparseIntArray();


        public PinnedProfitAdapter(List<ProfitItem> groups, List<ProfitValue> children,Context context, PinnedHeaderExpandableListView listView) {
            this.groups = groups;
            this.children = children;
            this.context = context;
            this.listView = listView;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition,
                                 int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its holder when one is given, otherwise inflates a new
            // row and tags it with a fresh holder.
            ChildHolder childHolder;
            View childView = null;
            if (convertView != null) {
                childView = convertView;
                childHolder = (ChildHolder) childView.getTag();
            } else {
                childHolder = new ChildHolder();
                childView = createChildView();
                childHolder.contentView = (TextView) childView.findViewById(R.id.profitContent);
                // 将holder与view绑定以复用
                childView.setTag(childHolder);
            }

            //解析文本中{{}},替换成其他文本类型其点击会获取规则数据
            String value = children.get(groupPosition).getValue();
            // The text comes from children at the group index, because each group has only one
            // child.
            if(value!=null&&value.length()>0){
                List<String> matchList = new ArrayList<>();
                // Non-greedy, so "{{A}} and {{B}}" yields A and B rather than one match spanning
                // both.
                Pattern pattern = Pattern.compile("\\{\\{(.*?)\\}\\}");
                Matcher matcher = pattern.matcher(value);
                while(matcher.find()){
                    matchList.add(matcher.group(1));
                }
                if(matchList.size()>0){
                    // indexList holds where each "{{" starts and matchedList the starts of
                    // placeholder text; spans are set first on the original text, and the braces
                    // are removed afterwards.
                    List<Integer> indexList = new ArrayList<>();
                    List<Integer> matchedList = new ArrayList<>();
                    //文本“{{”出现的位置
                    java.util.regex.Matcher slasher = Pattern.compile("\\{\\{").matcher(value);

                    while (slasher.find()){
                        indexList.add(slasher.start());
                    }

                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(value);
                    // For placeholder i, every occurrence of its text is found, but a span goes
                    // only on the one starting two characters after the i-th "{{", the copy inside
                    // that placeholder; the same words elsewhere in the text stay plain.
                    for(int i=0;i<matchList.size();i++){
                        final String matched = matchList.get(i);
                        java.util.regex.Matcher braces1 = Pattern.compile(Pattern.quote(matched)).matcher(value);
                        while (braces1.find()){
                            matchedList.add(braces1.start());
                        }
                        if(matchedList.size()>0){
                            for(int m=0;m<matchedList.size();m++){
                                // For "See {{A}} and {{BC}}." indexList is [4, 14]; A starts at 6
                                // = 4+2 and gets a span over 6..7, BC starts at 16 = 14+2 and gets
                                // 16..18.
                                if(matchedList.get(m)==indexList.get(i)+2){
                                    View.OnClickListener clickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requstRule(matched);
                                        }
                                    };
                                    // The span covers only the placeholder's inner text;
                                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at its edges
                                    // outside the link.
                                    spannableStringBuilder.setSpan(new RuleLinkSpan(clickListener), matchedList.get(m), matchedList.get(m) + matched.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                            }
                        }else {
                            int start = value.indexOf(matched);
                            if(start==indexList.get(i)+2){
                                View.OnClickListener clickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requstRule(matched);
                                    }
                                };
                                spannableStringBuilder.setSpan(new RuleLinkSpan(clickListener), start, start + matched.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    // Strips each "{{" and "}}", moving the spans left as text before them is
                    // deleted. Each earlier placeholder already lost 4 characters, hence the j*4
                    // shift.
                    for(int j=0;j<matchList.size();j++){
                        // In the "See {{A}} and {{BC}}." example: j=0 gives header 4, removing
                        // 4..6 then 5..7 to leave "See A and {{BC}}."; j=1 gives 14-4=10, removing
                        // 10..12 then 12..14 to leave "See A and BC.", with links on A (4..5) and
                        // BC (10..12).
                        int header = indexList.get(j)-j*4;
                            spannableStringBuilder.replace(header,header+2, "");
                            spannableStringBuilder.replace(header+matchList.get(j).length(), header+2+matchList.get(j).length(), "");
                    }
                    childHolder.contentView.setText(spannableStringBuilder);
                    // Without LinkMovementMethod the TextView would not pass touches to the
                    // ClickableSpans, so the links would not react.
                    childHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }else {
                    childHolder.contentView.setText(value);
                }
            }else {
                // Null or empty text is set as is, leaving the child row blank.
                childHolder.contentView.setText(value);
            }
            return childView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has exactly one child, its value text.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, which hasStableIds reports as stable because the lists are only
            // appended to.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder = null;
            View groupView = null;
            if (convertView != null) {
                groupView = convertView;
                groupHolder = (GroupHolder) groupView.getTag();
            } else {
                groupHolder = new GroupHolder();
                groupView = createGroupView();
                groupHolder.moreIcon = (ImageView) groupView
                        .findViewById(R.id.profitMore);
                groupHolder.detailView = (TextView) groupView.findViewById(R.id.profitDetail);
                groupHolder.nameView = (TextView) groupView.findViewById(R.id.profitName);
                groupHolder.layoutView = (RelativeLayout)groupView.findViewById(R.id.layout);

                groupView.setTag(groupHolder);
            }
            groupHolder.detailView.setText(groups.get(groupPosition).getDetail());
            if(!StringUtils.isEmpty(groupHolder.detailView.getText().toString())){

            }
            groupHolder.nameView.setText(groups.get(groupPosition).getName());
            groupHolder.moreIcon.setVisibility(View.VISIBLE);
            // An empty value draws a grey row with the expand icon hidden, matching the click
            // handler that blocks expanding it; any other value draws a white row with the icon.
            if("".equals(children.get(groupPosition).getValue())){
                groupHolder.moreIcon.setVisibility(View.INVISIBLE);
                groupHolder.layoutView.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }else {
                groupHolder.moreIcon.setVisibility(View.VISIBLE);
                groupHolder.layoutView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        /**
         * With one child per group, child position 0 is always the last and always returns 2;
         * position -1 means the group row itself.
         */
        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            // 2：头部被推上去，0：不显示，1：显示
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                return 2;
            } else if (childPosition == -1
                    && !listView.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void setGroupState(int groupPosition, int state) {
            // Records the state the pinned list reports for a group so getGroupState can return
            // it.
            typeMap.put(groupPosition, state);
        }

        @Override
        public void configureHeader(View headerView, int groupPosition, int childPosition,
                      int state) {
            // Only groupPosition is used: the pinned header shows that group's name and detail,
            // whatever the child position or state.
            final String name = groups.get(groupPosition).getName();
            final String detail = groups.get(groupPosition).getDetail();
            ((TextView) headerView.findViewById(R.id.profitName)).setText(name);
            ((TextView) headerView.findViewById(R.id.detail)).setText(detail);

        }

        @Override
        public int getGroupState(int groupPosition) {
            return typeMap.get(groupPosition);
        }

        /**
         * create a new GroupView
         */
        private View createGroupView() {
            // Inflated with no parent, so the parent's layout parameters are not applied to the
            // root view.
            return inflater.inflate(R.layout.list_item_profit, null);
        }

        /**
         * create a new ChildView
         */
        private View createChildView() {
            return inflater.inflate(R.layout.list_item_profit_child, null);
        }

        private class GroupHolder {
            TextView nameView;
            TextView detailView;
            ImageView moreIcon;
            View dividerView;
            RelativeLayout layoutView;
        }

        private class ChildHolder {
            TextView contentView;
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; the PDF entry opens the viewer with pdfUrl and productName.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.pdf:
                // Retargets the launching Intent, so the caller's extras such as prodkey and flag
                // travel along with url and title.
                intent.setClass(ProfitClauseActivity.this,OpenFileActivity.class);
                intent.putExtra("url", pdfUrl);
                intent.putExtra("title", productName);
                startActivity(intent);
                break;
        }
    }

    /**
     * listview收缩协议集合
     */
    private class ProfitClauseAdapter extends BaseExpandableListAdapter {

        /**
         * Holders for a second expandable adapter that reads the activity's groups, children and
         * listView directly instead of keeping its own references.
         */
        private class GroupViewHolder{
            private TextView nameView,detailView;
            private ImageView moreIcon;
            private View dividerView;
            private LinearLayout layoutView;
        }

        private class ChildViewHolder{
            private TextView contentView;
        }



        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Unlike PinnedProfitAdapter, this one looks the child up by group index.
            return children.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            GroupViewHolder viewHolder;
            final ProfitItem profitItem = groups.get(groupPosition);
            if(view==null){
                viewHolder = new GroupViewHolder();
                view = LayoutInflater.from(ProfitClauseActivity.this).inflate(R.layout.list_item_profit,null);
                viewHolder.nameView=(TextView)view.findViewById(R.id.profitName);
                viewHolder.moreIcon = (ImageView) view.findViewById(R.id.profitMore);
                viewHolder.detailView = (TextView) view.findViewById(R.id.profitDetail);
                viewHolder.dividerView = view.findViewById(R.id.distanceview);
                viewHolder.layoutView = (LinearLayout)view.findViewById(R.id.layout);
                view.setTag(viewHolder);
            }else {
                viewHolder = (GroupViewHolder) view.getTag();
            }
            // Names are trimmed before display.
            viewHolder.nameView.setText(profitItem.getName().trim());
            // A null or empty detail hides the detail view.
            if(profitItem.getDetail()!=null&&!"".equals(profitItem.getDetail())){
                viewHolder.detailView.setText(profitItem.getDetail());
            }else {
                viewHolder.detailView.setVisibility(View.GONE);
            }

            viewHolder.moreIcon.setImageResource(R.drawable.all_more);
            // On expansion the list scrolls to the row above this group, or to the top for the
            // first group, and the icon switches to the open image.
            if(isExpanded){
                if(groupPosition==0){
                    listView.smoothScrollToPosition(0);
                }else
                    listView.smoothScrollToPosition(groupPosition-1);
                viewHolder.moreIcon.setImageResource(R.drawable.all_open);
            }
            // Same empty-value rule as PinnedProfitAdapter: grey row, hidden icon.
            if("".equals(children.get(groupPosition).getValue())){
                viewHolder.moreIcon.setVisibility(View.INVISIBLE);
                viewHolder.layoutView.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }else {
                viewHolder.moreIcon.setVisibility(View.VISIBLE);
                viewHolder.layoutView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ChildViewHolder viewHolder;
            if(view==null){
                viewHolder = new ChildViewHolder();
                view = LayoutInflater.from(ProfitClauseActivity.this).inflate(R.layout.list_item_profit_child,viewGroup,false);
                viewHolder.contentView = (TextView)view.findViewById(R.id.profitContent);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ChildViewHolder) view.getTag();
            }
            // The literal is backslash followed by n; text not ending in those two characters
            // loses its last character, otherwise it is shown whole.
            if(!children.get(groupPosition).getValue().endsWith("\\n")){
                viewHolder.contentView.setText(children.get(groupPosition).getValue().substring(0, children.get(groupPosition).getValue().length()-1));
            }else {
                viewHolder.contentView.setText(children.get(groupPosition).getValue());
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * 信息条款组对象
     */
    private class ProfitItem {
        /**
         * name is the group title and detail the secondary line shown under it and in the pinned
         * header.
         */
        private String name;
        private String detail;

        public ProfitItem() {
        }

        public ProfitItem(String name,String detail) {
            this.name = name;
            this.detail = detail;
        }

        public String getName() {
            return name;
        }

        public String getDetail() {
            return detail;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }

    /**
     * 信息条款子对象
     */
    private class ProfitValue{
        /**
         * The expandable text for one group; getData stores an empty string rather than null when
         * there is none.
         */
        private String value;

        public ProfitValue() {
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public ProfitValue(String value) {
            this.value = value;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class RuleLinkSpan extends ClickableSpan implements View.OnClickListener {
        /**
         * The action run when the span is tapped, here a call to requstRule with the placeholder's
         * text.
         */
        private final View.OnClickListener clickListener;
        public RuleLinkSpan(View.OnClickListener clickListener) {

            this.clickListener = clickListener;
        }
        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn underlined in the revert_name color taken from the activity's
            // resources.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.revert_name));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Requests the rule named by a tapped placeholder and, on status "0", opens
     * CheckProdRuleActivity to show the returned content.
     */
    public void requstRule(String tablename) {

        JSONObject jsonObjectp = new JSONObject();
        try {
            jsonObjectp.put("userid", userId);
            jsonObjectp.put("prodkey", prodKey);
            jsonObjectp.put("tablename", tablename);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body holds the user id, the product key and the tapped placeholder text as
        // tablename.
        HttpRequest.request("prd-table", this, jsonObjectp.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    if(!StringUtils.isEmpty(s)){
                        JSONObject jsonObject = new JSONObject(s);
                        // getString throws when status is missing, which lands in the catch, so
                        // nothing opens.
                        String status = jsonObject.getString("status");
                        if ("0".equals(status)) {
                            Intent intent = new Intent();
                            intent.setClass(ProfitClauseActivity.this, CheckProdRuleActivity.class);
                            String txturl = "";
                            // content defaults to an empty string when the reply lacks it, so the
                            // next screen always gets the extra.
                            if (jsonObject.has("content"))
                                txturl = jsonObject.getString("content");
                            intent.putExtra("content", txturl);
                            startActivity(intent);
                            // Fades the new screen in while this one holds still.
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so a tapped link just does nothing.
            @Override
            public void onFailure(String s) {

            }
        });
    }



}
