/*
 * Shows a fixed list of birthday reminders that arrives in the fragment arguments. onCreateView
 * inflates the layout and looks up the XRecyclerView and its empty view. onViewCreated then wires
 * the adapter, layout manager and empty view, and reads the serialized header bean stored under
 * "cusmodel". It either hands the bean's birthhintlist to the adapter or shows the empty view. No
 * request is made here; the list is set once.
 */
package com.dalronia.carrytreasure.fragment.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalronia.carrytreasure.adapter.BirthdayRemindAdapter;
import com.dalronia.carrytreasure.bean.EventRemindResult;
import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

public class BirthdayFragment extends Fragment {
    public XRecyclerView xRecyclerView;
    public BirthdayRemindAdapter adapter;
    public LinearLayout emptyView;
    public MeituanTopHeaderBean headerBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_birthday, container, false);
        xRecyclerView = (XRecyclerView) root.findViewById(R.id.birrecycleView);
        emptyView = (LinearLayout) root.findViewById(R.id.bir_emptyview);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so xRecyclerView and emptyView are already looked up when the
        // adapter and empty view are attached here.
        adapter = new BirthdayRemindAdapter(getActivity());
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setEmptyView(emptyView);
        // Paging and pull-to-refresh are switched off, since the list is only filled once from the
        // arguments and neither gesture would have anything to fetch.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        headerBean = (MeituanTopHeaderBean) getArguments().getSerializable("cusmodel");

        // With no bean the method returns before touching visibility, so both views keep whatever
        // state the layout gave them.
        if(headerBean == null){
            return;
        }

        ArrayList<EventRemindResult> eventRemindModel = headerBean.getBirthhintlist();
        // A null list and an empty list are handled alike: the recycler is hidden and the empty
        // layout is shown.
        if(eventRemindModel == null||eventRemindModel.size()==0){
            xRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            xRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setItems(eventRemindModel);
        }

    }
}
