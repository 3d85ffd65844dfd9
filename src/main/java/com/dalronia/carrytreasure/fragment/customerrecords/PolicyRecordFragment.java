/*
 * Shows a customer's bill records in a pull-to-refresh list, where tapping a gift-type entry opens
 * its web page. loadBills handles the first load, the swipe gesture and the retry from the error
 * panel, and the isLoading flag stops overlapping requests. The request sends the user and
 * customer ids taken from the fragment arguments. On success the item list is handed to
 * PolicyRecordAdapter.setItems, or the empty view is shown instead. On failure the error panel
 * replaces the list and the adapter is cleared. Each PolicyViewHolder looks up its row views once,
 * and the adapter fills only the gift block.
 */
package com.dalronia.carrytreasure.fragment.customerrecords;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.presentins.GiftWebViewActivity;
import com.dalronia.carrytreasure.bean.customer.CustBillInfo;
import com.dalronia.carrytreasure.bean.customer.Iteminfo;
import com.dalronia.carrytreasure.fragment.carInsurancefrag.LazyFragment;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ImageLoader;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

public class PolicyRecordFragment extends LazyFragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout emptyLayout, noNetworkLayout;
    public int pageIndex = 0;
    /**
     * Set when a request starts and cleared by either callback; while it is true, loadBills
     * returns at once.
     */
    public boolean isLoading;
    public PolicyRecordAdapter adapter;
    public String custId = "";//客户id
    public String userId;
    /**
     * Posted rather than run directly, so it executes later on the view's queue. It checks
     * isLoading again, so a request that has already finished does not turn the spinner back on.
     */
    public final Runnable refreshingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoading) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_policy_record;
    }

    @Override
    public void initView3(View view) {
        super.initView3(view);
        recyclerView = view.findViewById(R.id.renwu_history_recycle);
        swipeRefreshLayout = view.findViewById(R.id.swiper_question_list);
        emptyLayout = view.findViewById(R.id.rl_information_nodata);
        noNetworkLayout = view.findViewById(R.id.rl_information_nonetwork);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PolicyRecordAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(R.color.systemcolor);
        // A swipe always reloads from page 0. If a request is already running, the call returns at
        // once and that request's callback stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBills(0);
            }
        });
        // Without arguments both ids become empty strings and are sent that way.
        Bundle bundle = getArguments();
        if (bundle != null) {
            custId = bundle.getString("custid");
            userId = bundle.getString("userid");
        }else{
            custId = "";
            userId = "";
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The first load runs without any prior status view; loadBills turns on the spinner
        // through refreshingRunnable.
        loadBills(0);
    }

    /**
     * The adapter keeps its previous items, only the list view is hidden.
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Clears the adapter and sets a new retry listener on the panel each time it is called,
     * replacing any earlier one.
     */
    public void showErrorView() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        adapter.setItems(new ArrayList<Iteminfo>());
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is made visible again before reloading, so a successful reply can fill
                // it.
                noNetworkLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadBills(0);
            }
        });
    }

    private void loadBills(int pageIndex) {
        // Early return while a request runs, so repeated swipes or retries send only one request
        // at a time.
        if (isLoading) {
            return;
        }
        if (swipeRefreshLayout != null) {
            isLoading = true;
            swipeRefreshLayout.post(refreshingRunnable);
        }
        this.pageIndex = pageIndex;
        // A failure to build the body is only logged, and the request is still sent with whatever
        // fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("custid", custId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.request("CST-08", getActivity(), jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String str) {
                // Both callbacks clear isLoading first, so the next swipe or retry can start a new
                // request.
                isLoading = false;
                if (swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A blank reply changes no view and leaves the list as it was.
                if (!StringUtils.isBlank(str)) {
                    CustBillInfo billInfo = JSON.parseObject(str, CustBillInfo.class);
                    // A status of "0" with an empty itemlist shows the empty view, a non-empty
                    // list is shown, and a null list changes nothing. Any other status, for
                    // example "1", shows the empty view.
                    if ("0".equals(billInfo.getStatus())) {
                        if (billInfo.getItemlist() != null) {
                            if (billInfo.getItemlist().size() == 0) {
                                // 为空
                                showEmptyView();
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                noNetworkLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setItems(billInfo.getItemlist());
                            }
                        }
                    } else {
                        showEmptyView();
                    }
                }


            }

            @Override
            public void onFailure(String str) {
                isLoading = false;
                if (swipeRefreshLayout!=null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Failure clears the list and shows the tappable error panel.
                showErrorView();
            }
        });
    }


    public class PolicyRecordAdapter extends RecyclerView.Adapter<PolicyViewHolder> {
        public List<Iteminfo> items = new ArrayList<Iteminfo>();
        public LayoutInflater inflater;

        public PolicyRecordAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the caller's list as its data and redraws every row.
         */
        public void setItems(List<Iteminfo> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PolicyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the row gets its layout
            // params from the RecyclerView.
            View itemView = inflater.inflate(
                    R.layout.item_customer_orderlist, parent, false);
            return new PolicyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PolicyViewHolder holder, int position) {
            final Iteminfo item = items.get(position);
            // Only items of type "gift" have their fields filled and get a click handler. Other
            // items hide the gift block and have no click handler.
            if ("gift".equals(item.getType())) {
                holder.frameLayout.setVisibility(View.VISIBLE);
                holder.orderNumText.setText(item.getBillno());
                holder.insNameText.setText(item.getItemname());
                // Status "0" shows the success icon; any other value shows the other icon.
                if (item.getBillstatus().equals("0")) {
                    holder.typeImage.setImageResource(R.drawable.chexian_icon_baodan_success);
                } else {
                    holder.typeImage.setImageResource(R.drawable.chexian_icon_baodan_f);
                }
                String url = item.getItemcomppicurl();
                // Shows the placeholder drawable until the picture at url loads, or when it does
                // not.
                ImageLoader.load(getActivity(), url, R.drawable.chexian_nopic, holder.presentImage);
                holder.policyNumberText.setText(item.getBillnum());
                holder.applicantNameText.setText(item.getTname());
                holder.insuredNameText.setText(item.getBname());
                holder.dateText.setText(item.getItime());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pageUrl = item.getBillurl();
                        // With an empty bill url a tap does nothing; otherwise the url and the
                        // share fields go to GiftWebViewActivity.
                        if (!StringUtils.isEmpty(pageUrl)) {
                            Intent giftIntent = new Intent(getActivity(), GiftWebViewActivity.class);
                            giftIntent.putExtra("url", pageUrl);
                            giftIntent.putExtra("sharetitle", item.getItemsharetitle());
                            giftIntent.putExtra("itemsharesummer", item.getItemsharesummer());
                            giftIntent.putExtra("sharepicurl", item.getItemsharepicurl());
                            giftIntent.putExtra("itemcode", item.getItemcode());
                            startActivity(giftIntent);
                        }
                    }
                });
            } else {
                holder.frameLayout.setVisibility(View.GONE);
                // Clears any handler left on a recycled row that previously showed a gift, so
                // non-gift rows stay inert.
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static so it holds no reference to the fragment. It looks up every row view once, including
     * views the adapter never fills.
     */
    public static class PolicyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
        public ImageView presentImage;
        public TextView orderNumText, insNameText, applicantNameText, insuredNameText,
                policyNameText, policyNumberText, dateText;
        public LinearLayout businessLayout, bodyLayout;
        public ImageView typeImage;

        public PolicyViewHolder(View itemView) {
            super(itemView);
            //业务
            frameLayout = itemView.findViewById(R.id.zengxianFrame);
            presentImage = itemView.findViewById(R.id.present_name_img);
            orderNumText = itemView.findViewById(R.id.present_order_num);
            insNameText = itemView.findViewById(R.id.ins_name);
            applicantNameText = itemView.findViewById(R.id.toubao_person_name);
            insuredNameText = itemView.findViewById(R.id.beibao_person_name);
            policyNameText = itemView.findViewById(R.id.zengxian_baodan_name_tv);
            policyNumberText = itemView.findViewById(R.id.baodan_number);
            businessLayout = itemView.findViewById(R.id.zengxian_business_layout);
            //共用部分
            dateText = itemView.findViewById(R.id.data_time);
            bodyLayout = itemView.findViewById(R.id.layout_body);
            typeImage = itemView.findViewById(R.id.zengxian_order_img_type);

        }
    }
}
