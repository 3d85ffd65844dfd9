/*
 * Shows groups of customer records that can be merged, one card per group, and opens the merge
 * screen with the chosen customer ids. Data comes either from a locally stored JSON string in
 * local mode or from the CST-01-8 request. In both cases fastjson parses it into MergeInfo and its
 * list is handed to MergeAdapter. The loading flag, refreshRunnable and the swipe spinner work
 * together to keep one request in flight and to show progress. Failures and empty results both
 * reuse the error layout, with or without a retry button. An EventBus subscription registered in
 * initViews either closes the screen or reloads after customer updates.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.cusentity.MergeInfo;
import com.dalronia.carrytreasure.bean.cusentity.MergeItemInfo;
import com.dalronia.carrytreasure.bean.cusentity.MergeItemResult;
import com.dalronia.carrytreasure.view.CircleTextView;
import com.dalronia.saleshelper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CustomerParams;
import unnamed.CustomerUpdateEvent;
import unnamed.HttpRequest;
import unnamed.LocalStore;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.UserUtil;

public
class MergeCusActivity
        extends
        BaseActivity {
    public
    RecyclerView recyclerView;
    public
    SwipeRefreshLayout refreshLayout;
    public
    LinearLayout backButton;
    public
    MergeAdapter adapter;
    public
    LinearLayout errorLayout;
    public
    ImageView emptyImage;
    public
    TextView emptyText;
    public
    TextView retryButton;
    /**
     * True while a request is outstanding. loadPage returns early while it is set, and both
     * request callbacks clear it.
     */
    public
    boolean loading;
    public
    Context context;
    /**
     * Records the page last passed to loadPage; every call in this class passes 0.
     */
    public
    int pageIndex = 0;// 默认页
    public
    int defaultPage = 1;
    /**
     * Posted by loadPage rather than called directly. It turns the spinner on only if the request
     * is still pending when the post runs, so a response that has already arrived does not leave
     * the spinner showing.
     */
    public
    Runnable refreshRunnable = new Runnable() {
        @Override
        public
        void run() {
            if ( loading && refreshLayout != null ) {
                refreshLayout.setRefreshing( true );
            }
        }
    };;
    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_cus_merge );
        // Kept so the adapter, the request and the inner listeners can reach the activity as a
        // Context.
        context = this;
        // Views and the adapter must exist before initData, which writes into the adapter.
        initViews();
        initData();
    }
    private
    void initData() {
        // In local mode the stored merge JSON is parsed and shown directly. There is no request,
        // spinner or empty-state handling on this path.
        if ( LocalStore.localMode) {
            MergeInfo mergeInfo = JSON.parseObject(LocalStore.getInstance(context).getMergeData(), MergeInfo.class);
            List<MergeItemInfo> mergelist = mergeInfo.getCombinlist();
            adapter.setData(mergelist);
        } else {
            loadPage( 0 );
        }
    }
    @Override
    public
    void onDestroy() {
        super.onDestroy();
        // Matches the register call in initViews, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Removes a pending spinner post so it does not run after teardown.
        refreshLayout.removeCallbacks( refreshRunnable );
    }
    /**
     * Shows the error layout with a visible retry button. Tapping retry hides the layout and posts
     * reload to the inherited handler instead of running it inside the click.
     */
    public
    void setLayoutNetErrorView(String msg, final Runnable reload) {
        errorLayout.setVisibility( View.VISIBLE );
        emptyText.setText( msg );
        retryButton.setVisibility( View.VISIBLE );
        retryButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                errorLayout.setVisibility( View.GONE );
                handler.post( reload );
            }
        } );
    }
    private
    void initViews() {
        // Registered here and unregistered in onDestroy; MergeEventBus receives
        // CustomerUpdateEvent on the main thread.
        EventBus.getDefault().register(this);
        backButton = findViewById( R.id.back );
        recyclerView = (RecyclerView) findViewById( R.id.recyclerview );
        refreshLayout = findViewById( R.id.refresh_layout );
        errorLayout = findViewById( R.id.net_error );
        emptyImage = findViewById( R.id.emptyImg );
        emptyText = findViewById( R.id.emptyTv );
        retryButton = findViewById( R.id.retrybtn );
        recyclerView.setLayoutManager( new LinearLayoutManager( context ) );
        adapter = new MergeAdapter( context );
        recyclerView.setAdapter( adapter );
        refreshLayout.setSize( SwipeRefreshLayout.DEFAULT );
        refreshLayout.setColorSchemeResources( R.color.systemcolor );
        // A pull always reloads from page 0, and loadPage ignores it if a request is already
        // running.
        refreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public
            void onRefresh() {
            loadPage( 0 );
        }
        } );
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                finish();
            }
        } );
    }
    private
    void loadPage(final int page) {
        // Guards against overlapping requests: a second pull or retry during a pending load does
        // nothing.
        if ( loading ) {
            return;
        }
        if ( refreshLayout != null ) {
            loading = true;
            refreshLayout.post( refreshRunnable );
        }
        pageIndex = page;
        // The user id stored in shared preferences under "userid" (empty if absent) is wrapped by
        // CustomerParams.build and sent as the request payload.
        String userid = CustomerParams.build(getSharedPreferences().decodeString("userid", ""));
        HttpRequest.send( "CST-01-8", context, userid, new ResponseCallback() {
            @Override
            public
            void onSuccess(String tag) {
                // Both callbacks clear loading and the spinner first, so the next pull or retry
                // can start a request whatever the response holds.
                loading = false;
                if ( refreshLayout != null ) {
                    refreshLayout.setRefreshing( false );
                }
                // An empty body or a status other than "0" changes nothing on screen, and the
                // previous list stays.
                if (!StringUtils.isEmpty(tag) ) {
                    MergeInfo mergeInfo = JSON.parseObject(tag, MergeInfo.class);
                    String status = mergeInfo.getStatus();
                    if ("0".equals(status)) {
                        List<MergeItemInfo> mergelist = mergeInfo.getCombinlist();
                        // A null or empty combinlist keeps the old adapter data and shows the
                        // empty message without a retry button.
                        if (mergelist != null && mergelist.size() != 0) {
                            adapter.setData(mergelist);
                            errorLayout.setVisibility( View.GONE );
                        } else {
                            showEmptyMessage("暂无合并数据");
                        }
                    }
                }
            }

            @Override
            public
            void onFailure(String errMsg) {
                loading = false;
                if ( refreshLayout != null ) {
                    refreshLayout.setRefreshing( false );
                }
                // The retry runnable reloads page 0 through the same loading guard.
                setLayoutNetErrorView( "请检查网络", new Runnable() {
                    @Override
                    public
                    void run() {
                        loadPage( 0 );
                    }
                } );
            }
        } );
    }
    /**
     * Only events whose action is "update" matter. Status 1 closes this screen, any status above 1
     * reloads page 0, and a status of 0 or below is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void MergeEventBus(CustomerUpdateEvent event) {
        if ("update".equals(event.getAction())) {
            int status = event.getStatus();
            switch (status) {
                case 1:
                    finish();
                    break;
                default:
                    if (status > 1) {
                        loadPage( 0 );
                    }
                    break;
            }
        }

    }
    /**
     * Binds each MergeItemInfo as one card and inflates a child row for every customer in its
     * combincustlist on each bind. Selection lives in each MergeItemResult's itemSelect field,
     * where 1 means selected, so it survives rebinds.
     */
    public
    class MergeAdapter
            extends
            RecyclerView.Adapter<MergeViewHolder> {
        public
        LayoutInflater inflater;
        public
        List<MergeItemInfo> items = new ArrayList<>(  );
        /**
         * Group index last touched by a checkbox; it stays -1 until then. Setting it rebinds every
         * card.
         */
        public int selectedPosition = -1;
        /**
         * Each row inflated during a bind overwrites these two fields, so they hold the views of
         * the latest inflated row.
         */
        public
        CheckBox checkBox;
        public
        LinearLayout checkboxLayout;
        public
        int getSelectedPosition() {
            return selectedPosition;
        }
        public
        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();;
        }
        public
        MergeAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }
        public List<MergeItemInfo> getData(){
            return items;
        }
        /**
         * Keeps the given list object itself and rebinds all cards; getItemCount treats a null
         * list as empty.
         */
        public
        void setData(List<MergeItemInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
        @Override
        public
        MergeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate( R.layout.layout_merge_item, parent, false );
            return new MergeViewHolder(view);
        }
        @Override
        public
        void onBindViewHolder(MergeViewHolder holder, final int position) {
            // The group's customers. The listeners below read and change this same list object.
            final List<MergeItemResult> combincustlist = items.get( position ).getCombincustlist();
            // 传给合并页面的客户id
            final List<String> results = new ArrayList<>();
            // Only the first card shows the tip text.
            if (position == 0) {
                holder.tipText.setVisibility( View.VISIBLE );
            } else {
                holder.tipText.setVisibility( View.GONE );
            }
            // Rows are rebuilt from scratch on every bind, so stale rows from a recycled holder
            // are removed first.
            holder.itemLayout.removeAllViews();
            // Group labels are 1-based: position 0 shows 第 1 组.
            holder.positionText.setText( "第 " + (position + 1) + " 组" );
            // With two or fewer customers, all of them are merged together. Each id goes into
            // results, the checkboxes are shown selected and disabled, and the merge button is
            // always enabled.
            if ( combincustlist.size() <= 2) {
                for (int i = 0; i < combincustlist.size(); i++) {
                    results.add( combincustlist.get( i ).getCustid() );
                    View view = inflater.inflate( R.layout.merge_item_list, null );
                    View line = view.findViewById( R.id.view_cross_line );
                    RelativeLayout itemSon = view.findViewById( R.id.item_son );
                    // The divider is hidden under the last row only. For two customers, row 0
                    // shows it and row 1 hides it.
                    if ( i == combincustlist.size() - 1 ) {
                        line.setVisibility( View.GONE );
                    } else {
                        line.setVisibility( View.VISIBLE );
                    }
                    TextView name = view.findViewById( R.id.customer_name );
                    TextView phone = view.findViewById( R.id.phone );
                    CircleTextView circleText = view.findViewById(R.id.circle_textView);
                    circleText.setBackgroundColor(Color.parseColor("#8398F3"));
                    circleText.setText(combincustlist.get(i).getFirstname());
                    checkboxLayout = view.findViewById( R.id.checkbox_layout );
                    checkBox = view.findViewById( R.id.checkBox );
                    name.setText( combincustlist.get( i ).getCustname() );
                    // Shows the first mobile number, or empty text when the mobile list is null or
                    // empty.
                    phone.setText( combincustlist.get( i ).getMobilelist() != null && combincustlist.get( i ).getMobilelist().size() > 0 ? combincustlist.get( i ).getMobilelist().get( 0 ).getMobile() : "" );
                    holder.itemLayout.addView( view );
                    checkBox.setBackgroundResource( R.drawable.customer_edit_sel );
                    checkBox.setEnabled( false );
                    holder.mergeText.setEnabled( true );
                    holder.mergeText.setBackgroundResource( R.drawable.bg_presentins );
                    final int finalI = i;
                    // Tapping a row opens the edit screen for that customer, passing the current
                    // user id and the megerTo flag.
                    itemSon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String myUserId = UserUtil.getUserId(context);
                            Intent intent;
                            intent = new Intent(context, CustomerDataNewEditActivity.class);
                            intent.putExtra("custid", combincustlist.get(finalI).getCustid());
                            intent.putExtra("userid", myUserId);
                            intent.putExtra("megerTo", "megerTo");
                            startActivity(intent);
                        }
                    });
                    // This listener is set again for each row. Every copy sends the same results
                    // list, already filled during this bind, together with the group index and the
                    // total group count.
                    holder.mergeText.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View view) {
                            Intent intent = new Intent( MergeCusActivity.this.context, PerCusInfoActivity.class );
                            Bundle bundle = new Bundle();
                            bundle.putSerializable( "results", (Serializable) results );
                            intent.putExtras( bundle );
                            intent.putExtra( "Pos", position );
                            intent.putExtra("itemCount", adapter.getItemCount());
                            startActivity( intent );
                        }
                    } );

                }
            } else {
                // 多于两人时勾选要合并的客户，选中至少两人才能合并
                for (int i = 0; i < combincustlist.size(); i++) {
                    View view = inflater.inflate( R.layout.merge_item_list, null );
                    View line = view.findViewById( R.id.view_cross_line );
                    RelativeLayout itemSon = view.findViewById( R.id.item_son );
                    if ( i == combincustlist.size() - 1 ) {
                        line.setVisibility( View.GONE );
                    } else {
                        line.setVisibility( View.VISIBLE );
                    }
                    TextView name = view.findViewById( R.id.customer_name );
                    TextView phone = view.findViewById( R.id.phone );
                    CircleTextView circleText = view.findViewById(R.id.circle_textView);
                    circleText.setBackgroundColor(Color.parseColor("#8398F3"));
                    circleText.setText(combincustlist.get(i).getFirstname());
                    checkboxLayout = view.findViewById( R.id.checkbox_layout );
                    checkBox = view.findViewById( R.id.checkBox );
                    name.setText( combincustlist.get( i ).getCustname() );
                    phone.setText( combincustlist.get( i ).getMobilelist() != null && combincustlist.get( i ).getMobilelist().size() > 0 ? combincustlist.get( i ).getMobilelist().get( 0 ).getMobile() : "" );
                    holder.itemLayout.addView( view );
                    final int finalI = i;
                    itemSon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String myUserId = UserUtil.getUserId(MergeCusActivity.this);
                            Intent intent;
                            intent = new Intent(context, CustomerDataNewEditActivity.class);
                            intent.putExtra("custid", combincustlist.get(finalI).getCustid());
                            intent.putExtra("userid", myUserId);
                            intent.putExtra("megerTo", "megerTo");
                            startActivity(intent);
                        }
                    });
                    // 根据item的状态变色
                    if (combincustlist.get( i ).getItemSelect() == 1) {
                        checkBox.setBackgroundResource( R.drawable.customer_edit_sel );
                    } else {
                        checkBox.setBackgroundResource( R.drawable.customer_edit_nor );
                    }
                    // Counted from the group's current flags. With itemSelect values 1, 0 and 1,
                    // two customers are selected, so the merge button is enabled. With a single
                    // selection the button is disabled and gets bg_background.
                    List<MergeItemResult> list = filterSelected( combincustlist );
                    if (list.size() >= 2) {
                        holder.mergeText.setEnabled( true );
                        holder.mergeText.setBackgroundResource( R.drawable.bg_presentins );
                    } else {
                        holder.mergeText.setEnabled( false );
                        holder.mergeText.setBackgroundResource( R.drawable.bg_background );
                    }
                    final int finalI1 = i;
                    // Either branch flips itemSelect between 0 and 1; any other value becomes 1
                    // when checked and 0 when unchecked. The full rebind that follows redraws the
                    // checkbox drawable and re-evaluates the merge button.
                    checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public
                        void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Records the group and rebinds every card before the flag changes;
                            // the later notifyDataSetChanged picks up the new flag.
                            setSelectedPosition( position );
                            if (isChecked) {
                                if (combincustlist.get( finalI1 ).getItemSelect() != 1) {
                                    combincustlist.get( finalI1 ).setItemSelect( 1 );
                                } else {
                                    combincustlist.get( finalI1 ).setItemSelect( 0 );
                                }
                                MergeAdapter.this.notifyDataSetChanged();
                            } else {
                                if (combincustlist.get( finalI1 ).getItemSelect() != 0) {
                                    combincustlist.get( finalI1 ).setItemSelect( 0 );
                                } else {
                                    combincustlist.get( finalI1 ).setItemSelect( 1 );
                                }
                                MergeAdapter.this.notifyDataSetChanged();
                            }
                        }
                    } );
                    // Tapping the area around the checkbox toggles itemSelect the same way, using
                    // the checked state held in the checkBox field.
                    checkboxLayout.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View v) {
                            setSelectedPosition( position );
                            if (checkBox.isChecked()) {
                                if (combincustlist.get( finalI1 ).getItemSelect() != 1) {
                                    combincustlist.get( finalI1 ).setItemSelect( 1 );
                                } else {
                                    combincustlist.get( finalI1 ).setItemSelect( 0 );
                                }
                                MergeAdapter.this.notifyDataSetChanged();
                            } else {
                                if (combincustlist.get( finalI1 ).getItemSelect() != 0) {
                                    combincustlist.get( finalI1 ).setItemSelect( 0 );
                                } else {
                                    combincustlist.get( finalI1 ).setItemSelect( 1 );
                                }
                                MergeAdapter.this.notifyDataSetChanged();
                            }
                        }
                    } );
                    // Replaced on each row, so the one set last stays. It reads the whole group,
                    // so every copy acts the same.
                    holder.mergeText.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public
                        void onClick(View view) {
                            // The ids of the selected customers replace the contents of results on
                            // each tap. The list is passed as a Serializable extra together with the
                            // group index and the total group count.
                            results.clear();
                            List<MergeItemResult> temporaryList = filterSelected( combincustlist );
                            for (int j = 0; j < temporaryList.size(); j++) {
                                results.add( temporaryList.get( j ).getCustid() );
                            }
                            Intent intent = new Intent( MergeCusActivity.this.context, PerCusInfoActivity.class );
                            Bundle bundle = new Bundle();
                            bundle.putSerializable( "results", (Serializable) results );
                            intent.putExtras( bundle );
                            intent.putExtra( "Pos", position );
                            intent.putExtra("itemCount", adapter.getItemCount());
                            startActivity( intent );
                        }
                    } );
                }
            }
        }
        @Override
        public
        int getItemCount() {
            // A null list passed to setData counts as zero groups.
            return items == null ? 0 : items.size();
        }
        // 判断每组item是否全部选中
        // 拿到item小孙子集合 combincustlist
        public boolean isAllSelected(List<MergeItemResult> results) {
            // Returns false at the first entry whose itemSelect is not 1, and an empty list yields
            // true.
            boolean selected = false;
            for (int i = 0; i < results.size(); i++) {
                if (results.get( i ).getItemSelect() != 1) {
                    return selected;
                }
            }
            selected = true;
            return selected;
        }
        /**
         * Returns a new list of the entries whose itemSelect equals 1, in their original order,
         * and leaves the input list unchanged.
         */
        public List<MergeItemResult> filterSelected(List<MergeItemResult> results){
            List<MergeItemResult> list = new ArrayList<>(  );
            for (MergeItemResult result:results){
                if (result.getItemSelect() == 1){
                    list.add( result );
                }
            }
            return list;
        }
    }
    /**
     * Static, so it holds no activity reference; it only caches the four views each card needs.
     */
    public static
    class MergeViewHolder
            extends
            RecyclerView.ViewHolder {
        public
        TextView mergeText;
        public
        TextView positionText;
        public
        TextView tipText;
        public
        LinearLayout itemLayout;
        public
        MergeViewHolder(View v) {
            super( v );
            itemLayout = v.findViewById( R.id.item_list_layout );
            tipText = v.findViewById( R.id.tishi );
            mergeText = v.findViewById( R.id.merge_tv );
            positionText = v.findViewById( R.id.item_position );
        }
    }
    /**
     * Unlike setLayoutNetErrorView, this hides the retry button.
     */
    private
    void showEmptyMessage(String msg) {
        errorLayout.setVisibility( View.VISIBLE );
        emptyText.setText( msg );
        retryButton.setVisibility( View.GONE );
    }

}
