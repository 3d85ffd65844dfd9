/*
 * Shows a customer's saved plan records in a pull-to-refresh list, where the user can open a
 * plan's preview, delete a plan, or go to create a new one. The user and customer ids read in
 * initView3 are sent in every request. The first load in initData, the swipe gesture, the
 * no-network retry and the reload in onResume after plan creation all go through loadPlanbooks.
 * MyAdapter holds no data of its own: it reads the fragment's planbookList field for its count and
 * rows. loadPlanbooks replaces that field and deletePlanbook removes entries from it, and each
 * change is followed by notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.carrytreasure.activity.prod.ExactSearchActivity;
import com.dalronia.carrytreasure.adapter.BaseRecyclerAdapter;
import com.dalronia.carrytreasure.bean.Planbook_Record_Params;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.CommonDialog;
import unnamed.NetworkUtil;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.UserUtil;
import unnamed.StringUtils;

/**
 * 客户详情--方案保存记录
 */
public class PlanbookRecordFragment extends LazyFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public String userId, custId, custName;
    /**
     * Shared with MyAdapter, which reads this field on every count and bind. loadPlanbooks
     * reassigns it as a whole, while deletePlanbook removes entries from it in place.
     */
    public List<Planbook_Record_Params.PlanbookList> planbookList;
    /**
     * Taken once in initView3; the retry branch in onClick checks the network again instead of
     * reading this field.
     */
    public boolean networkAvailable;
    public MyAdapter adapter;
    public RelativeLayout loadingLayout, noNetworkLayout, emptyLayout;
    public LinearLayoutManager layoutManager;
    // set when the user leaves to create a plan, so the list reloads on return
    public boolean needRefresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_planbook_record;
    }

    /**
     * Reads the ids and binds every view and listener used later; loadPlanbooks and the show/hide
     * helpers depend on the views found here, so this must run before them.
     */
    @Override
    public void initView3(View view) {
        super.initView3(view);
        // Without arguments each id becomes an empty string, and that empty value is sent
        // unchanged in the requests.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userid");
            custId = bundle.getString("custid");
            custName = bundle.getString("custname");
        }else{
            userId = "";
            custId = "";
            custName = "";
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_news_list);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_information_loading);
        noNetworkLayout = (RelativeLayout) view.findViewById(R.id.rl_information_nonetwork);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiper_news_list);
        emptyLayout = view.findViewById(R.id.planbook_empty);
        RelativeLayout btnMakePlan = (RelativeLayout) view.findViewById(R.id.btn_make_planbook);
        btnMakePlan.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        // The adapter is built before planbookList is assigned; this works because getItemCount
        // reads the fragment field only when the RecyclerView asks for it.
        adapter = new MyAdapter(getActivity());
        planbookList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());

        swipeRefreshLayout.setOnRefreshListener(new MyOnRefreshListener());
        swipeRefreshLayout.setColorSchemeResources(R.color.textColor);
        networkAvailable = NetworkUtil.isNetworkAvailable(getActivity());

        // A tap on the no-network panel runs the retry branch of onClick.
        noNetworkLayout.setOnClickListener(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Both callbacks only call super, so scrolling triggers no paging or other loading.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Both the loading view and the swipe spinner are turned on; onSuccess clears both, while
        // onFailure clears only the spinner.
        showLoading();
        swipeRefreshLayout.setRefreshing(true);
        loadPlanbooks();
    }

    /**
     * 查询方案记录
     */
    public void loadPlanbooks() {
        try {
            // Request body has the form {"userid":…, "custid":…}, built from the ids taken from
            // the arguments.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            HttpRequest.request("CST-03-1", getActivity(), jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A blank response leaves the list and the empty view as they were, but the
                    // status views are still hidden.
                    if (!StringUtils.isBlank(result)) {
                        Planbook_Record_Params mPlanbookParams = JSON.parseObject(result, Planbook_Record_Params.class);
                        // A null or empty planbooklist shows the empty view and swaps in a new
                        // empty list, so the adapter draws zero rows.
                        if (null == mPlanbookParams.planbooklist || mPlanbookParams.planbooklist.size() == 0) {
                            //为空
                            emptyLayout.setVisibility(View.VISIBLE);
                            planbookList = new ArrayList<>();
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            // The parsed list becomes the adapter's data directly. The row click
                            // listener is first attached here, so rows get tap handlers only after
                            // a non-empty load.
                            planbookList = mPlanbookParams.planbooklist;
                            adapter.setItemClickListener(new PlanbookItemClickListener());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    hideStatusViews();
                }

                @Override
                public void onFailure(String strTmp) {
                    // The loading view is not hidden here, so the no-network panel appears
                    // together with it; tapping the panel retries the load.
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除方案记录
     */
    public void deletePlanbook(final String planid,final int position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
            // Same body as the query, plus the planid of the entry to delete.
            jsonObject.put("planid", planid);
            HttpRequest.request("CST-03-2", getActivity(), jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A status other than "0" shows the server's msg and keeps the row. A
                        // reply that is not JSON, or that lacks "status", ends in the catch with
                        // the generic failure toast.
                        if (!"0".equals(object.getString("status"))) {
                            ToastUtil.Toast2.show(object.optString("msg"));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.Toast2.show("删除失败");
                        return;
                    }
                    // The plan is looked up by planid, so later changes to the list do not
                    // affect which row is removed.
                    for (int i = 0; i < planbookList.size(); i++) {
                        if (TextUtils.equals(planbookList.get(i).planid, planid)) {
                            planbookList.remove(i);
                            break;
                        }
                    }
                    // Removing the last plan brings the empty view back, and a tap on it starts
                    // plan creation just like the make-plan button.
                    if(planbookList.size() == 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String strTmp) {
                    ToastUtil.Toast2.show("删除失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on every click, but only the make-plan branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_make_planbook:
            // The make-plan button and the empty view share one branch: it logs the same event and
            // opens ExactSearchActivity with this customer's id and name.
            case R.id.planbook_empty:
                UserUtil.onEvent(getActivity(),"customePlanBook");
                intent.setClass(getActivity(), ExactSearchActivity.class);
                intent.putExtra("custid",custId);
                intent.putExtra("custname",custName);
                // Set before startActivity so that onResume reloads the list once the user comes
                // back.
                needRefresh = true;
                startActivity(intent);
                break;

            case R.id.rl_information_nonetwork:
                try {
                    showLoading();
                    // With a network connection the list reloads as usual. Without one, the
                    // loading view stays up for 2000 ms, then the status views are hidden and the
                    // error toast is shown.
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        swipeRefreshLayout.setRefreshing(true);
                        loadPlanbooks();
                    } else {
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                hideStatusViews();
                                // The runnable fires 2000 ms later, when the fragment may no
                                // longer be attached and getActivity() can return null.
                                if (null != getActivity()) {
                                    ToastUtil.Toast2.show(R.string.network_error);
                                }
                            }
                        };
                        handler.postDelayed(runnable, 2000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the load, so each return from plan creation triggers one
        // reload. The swipe spinner is not turned on for this reload.
        if (needRefresh) {
            needRefresh = false;
            loadPlanbooks();
        }
    }

    /**
     * RecyclerView适配器
     */
    public class MyAdapter extends BaseRecyclerAdapter {
        /**
         * There is only one view type, so onCreateViewHolder always takes its inflate branch.
         */
        public static final int ITEM_VIEW_TYPE = 0;
        public Context context;
        public PlanbookItemClickListener itemClickListener;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return planbookList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW_TYPE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PlanbookViewHolder mPlanbookViewHolder = (PlanbookViewHolder) holder;
            mPlanbookViewHolder.titleText.setText(planbookList.get(position).prodname);
            mPlanbookViewHolder.descriptionText.setText(planbookList.get(position).description);
            mPlanbookViewHolder.dateText.setText(planbookList.get(position).date);
            // The read mark is shown for read plans and hidden otherwise.
            if (!TextUtils.isEmpty(planbookList.get(position).isread)) {
                mPlanbookViewHolder.readMark.setVisibility(View.VISIBLE);
            } else {
                mPlanbookViewHolder.readMark.setVisibility(View.GONE);
            }
            // The delete button asks for confirmation first; "取消" only closes the dialog.
            mPlanbookViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(context);
                    builder.setMessage("确定要删除吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the planid at the position captured when the row was bound;
                            // deletePlanbook then finds the entry by that id.
                            deletePlanbook(planbookList.get(position).planid,position);
                            dialog.cancel();
                        }

                    });
                    builder.create().show();
                }
            });
            // Tap and long-press handlers are attached only once itemClickListener is set, which
            // loadPlanbooks does after a non-empty result. The position is read from the holder at
            // click time.
            if (null != itemClickListener) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getPosition();
                        itemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getPosition();
                        itemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holderResult = null;
            if (viewType == ITEM_VIEW_TYPE) {
                // Inflated without a parent, so the layout params set on the next line give the
                // row full width and content height.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_planbook_record, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                holderResult = new PlanbookViewHolder(view);
            }
            return holderResult;
        }

        public void setItemClickListener(PlanbookItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Looks up the row's five text views once, so onBindViewHolder does not search for them
         * again.
         */
        public class PlanbookViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, descriptionText, readMark, dateText;
            public TextView deleteButton;

            public PlanbookViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.title);
                descriptionText = (TextView) view.findViewById(R.id.description);
                readMark = (TextView) view.findViewById(R.id.isread);
                dateText = (TextView) view.findViewById(R.id.date);
                deleteButton = (TextView) view.findViewById(R.id.btn_delete);
            }
        }

    }

    /**
     * A tap opens YulanActivity for that plan with its url, id and product name; the remaining
     * extras are empty strings.
     */
    public class PlanbookItemClickListener implements BaseRecyclerAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            try {
                String previewUrl = planbookList.get(position).planurl;
                Intent intent = new Intent();
                intent.setClass(getActivity(), YulanActivity.class);
                intent.putExtra("from","custplan");
                intent.putExtra("planurl",previewUrl);
                intent.putExtra("planid",planbookList.get(position).planid);
                intent.putExtra("tempid","");
                intent.putExtra("liyou","");
                intent.putExtra("prodname",planbookList.get(position).prodname);
                intent.putExtra("prodlogo","");
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    }

    public class MyOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Turns the spinner on and reloads the whole list; onSuccess and onFailure both turn
            // it off.
            swipeRefreshLayout.setRefreshing(true);
            loadPlanbooks();
        }
    }

    /**
     * Hides the loading and no-network views; the empty view is left as it is.
     */
    public void hideStatusViews() {
        loadingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the no-network panel while showing the loading view, so the two never appear at once
     * from this call.
     */
    public void showLoading() {
        noNetworkLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
