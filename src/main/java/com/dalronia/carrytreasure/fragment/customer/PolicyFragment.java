/*
 * Shows a customer's policy reminders in a list, or an empty-state layout when there are none.
 * onCreateView inflates the layout and finds the list and the empty view. onViewCreated then reads
 * a serialized header bean from the arguments under "cusmodel". It builds the adapter from the
 * bean's service mobile and order number and gives it the bean's reminder list. Paging and pull
 * refresh are switched off, so the list shows only what the arguments carried.
 */
package com.dalronia.carrytreasure.fragment.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalronia.carrytreasure.adapter.PolicyRemindApapter;
import com.dalronia.carrytreasure.bean.EventRemindResult;
import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

public class PolicyFragment extends Fragment {
    public XRecyclerView recyclerView;
    public LinearLayout emptyView;
    public PolicyRemindApapter adapter;
    public MeituanTopHeaderBean headerBean;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.rl_policy);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_lp);
        recyclerView = (XRecyclerView) view.findViewById(R.id.rl_policy);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bean is read here rather than in onCreateView, so the views it fills already exist.
        headerBean = (MeituanTopHeaderBean) getArguments().getSerializable("cusmodel");
        adapter = new PolicyRemindApapter(getActivity(),headerBean.getKefumobile(),headerBean.getOrdernum());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // With no loading and no refresh, nothing fetches more rows; the list is fixed at what the
        // bean holds.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        if (headerBean!=null){
            ArrayList<EventRemindResult> list = headerBean.getPolicyhintlist();
            // A null list and an empty list both show the empty layout; only a non-empty list
            // reaches the adapter.
            if (list==null||list.size()==0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setData(list);
            }
        }

    }
}
