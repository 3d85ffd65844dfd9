/*
 * Shows only the rows from the server's VIP list, in a letter-indexed list with sticky headers and
 * a side-bar jump. It uses the same CST-01-1 request, layout and view setup as CusAllFragment.
 * CusMajorLoadCallback passes the reply into populateList, which reads the VIP list alone.
 * Selections move through EventBus: when hidden, this fragment either saves its selected rows in
 * UserUtil or posts them as a TabAllCusEvent, depending on the cached-selection flag. An incoming
 * TabCusMajorEvent re-marks its rows or triggers a reload.
 */
package com.dalronia.carrytreasure.fragment.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.CusSearchActivity;
import com.dalronia.carrytreasure.adapter.customer.TabCusAdapter;
import com.dalronia.carrytreasure.bean.CustomListInfo;
import com.dalronia.carrytreasure.bean.VipListInfo;
import com.dalronia.carrytreasure.contactview.SideBar;
import com.dalronia.carrytreasure.contactview.TouchableRecyclerView3;
import com.dalronia.carrytreasure.contactview.expandRecyclerviewadapter.StickyRecyclerHeadersDecoration;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PinyinComparator;
import unnamed.PinyinHelper;
import unnamed.HttpRequest;
import unnamed.CustomerParams;
import unnamed.UserUtil;
import unnamed.TabAllCusEvent;
import unnamed.TabCusMajorEvent;
import unnamed.StringUtils;

public class CusMajorFragment extends Fragment implements View.OnClickListener {


    public TextView searchHint;
    public View rootView;
    public MultiStateView stateView;
    public SideBar sideBar;
    public TextView letterView;
    public TouchableRecyclerView3 recyclerView;

    public TabCusAdapter adapter;

    public PinyinComparator dataHelper;
    public StickyRecyclerHeadersDecoration headerDecoration;
    public String salesId;
    public String custId;

    /**
     * Looks up the same view ids as CusAllFragment, since both inflate fragment_cus_all. It must
     * run after rootView is inflated.
     */
    private void initView() {
        dataHelper = new PinyinComparator();
        stateView = rootView.findViewById(R.id.cus_all_multi);
        sideBar = rootView.findViewById(R.id.side_bar);
        searchHint = rootView.findViewById(R.id.search_hint);
        letterView = rootView.findViewById(R.id.side_bar_letter_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        sideBar.setTextView(letterView);

        adapter = new TabCusAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);

        rootView.findViewById(R.id.fragment_search_layout).setOnClickListener(this);
    }
    /**
     * "OK" carries the rows selected on the all-customers tab; "TabCusMajor" reloads from the
     * server instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshEventBus(TabCusMajorEvent event) {
        if (event.getTag().equals("OK")) {
            List<SortModel> tabmajordata = event.getList();
            List<SortModel> showlist = adapter.getItems();
            // Unlike CusAllFragment, every mark is cleared, not just the VIP ones, so afterwards
            // only the rows named in the event stay selected.
            for(int x=0;x<showlist.size();x++){
                if(showlist.get(x).getItemSelect()==1){
                    showlist.get(x).setItemSelect(0);
                }
            }
            // For example, shown rows A (selected), B and C with event list [C] end with only C
            // selected.
            for (int x = 0; x < tabmajordata.size(); x++) {
                for (int y = 0; y < showlist.size(); y++) {
                    if (tabmajordata.get(x).getCustid().equals( showlist.get(y).getCustid())) {
                        showlist.get(y).setItemSelect(1);
                    }
                }
            }
            adapter.updateList(showlist);
        }
        if(event.getTag().equals("TabCusMajor")){
            loadCustomers(salesId);
        }
    }
    /**
     * Opens customer search with upStep "combine" and this fragment's custid; no isvip extra is
     * sent from here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.fragment_search_layout){
            Intent intent = new Intent(getActivity(),CusSearchActivity.class);
            intent.putExtra("upStep","combine");
            intent.putExtra("custid", custId);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cus_all, container, false);
        // Paired with the unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBus.getDefault().register(this);
        // 获取传递过来的参数
        Bundle bundle = this.getArguments();
        if(bundle != null){
            custId = bundle.getString("custid");
        }
        salesId = UserUtil.getUserId(getActivity());
        initView();
        setupSideBar();
        loadCustomers(salesId);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only when hidden. If the flag is true, the selected rows are saved. If it is false, a
     * non-empty selection first empties the saved list, and the rows are posted as a
     * TabAllCusEvent tagged "OK" for CusAllFragment to re-mark. CusAllFragment sets the flag to
     * false when its view is created.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        boolean tab = UserUtil.isCacheSelection(getActivity());
        List<SortModel> tabcussels = adapter.getSelectedItems();
        if (hidden) {
            if(tab){
                //此时缓存主要竞争客户
                UserUtil.saveSelectedCustomers(getActivity(), tabcussels);
            }else{
                //此时，清空主要竞争客户
                if(tabcussels.size()!=0){
                    // The saved list is emptied only when something is selected; with no selection
                    // it is left as it was.
                    UserUtil.saveSelectedCustomers(getActivity(), new ArrayList<SortModel>());
                }
                EventBus.getDefault().post(new TabAllCusEvent(tabcussels, "OK"));
            }
        }
    }

    /**
     * Switches to the loading state and sends the same CST-01-1 request as the all-customers tab.
     * The reply goes to a CusMajorLoadCallback bound to this fragment and salesId.
     */
    private void loadCustomers(String salesId) {
        // 加载中
        stateView.setViewState(3);
        String requestBody = CustomerParams.buildCustListParams(salesId, custId);
        HttpRequest.request("CST-01-1", getActivity(), requestBody,
                new CusMajorLoadCallback(this, salesId));
    }

    /**
     * Jumps to the adapter's position for the touched letter; -1 means no row has that letter, so
     * nothing scrolls.
     */
    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForLetter(s.charAt(0));
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }
        });
    }

    /**
     * Static entry that lets the callback reach the private populateList; the raw lists are passed
     * on unchecked.
     */
    public static void fillList(CusMajorFragment activity, List tablistCustom, List tablistVip) {
        activity.populateList(tablistCustom, tablistVip);
    }

    public static StickyRecyclerHeadersDecoration getHeaderDecoration(CusMajorFragment activity) {
        return activity.headerDecoration;
    }

    public static MultiStateView getStateView(CusMajorFragment activity) {
        return activity.stateView;
    }

    public static TabCusAdapter getAdapter(CusMajorFragment activity) {
        return activity.adapter;
    }

    public static TouchableRecyclerView3 getRecyclerView(CusMajorFragment activity) {
        return activity.recyclerView;
    }

    /**
     * Lets the retry listener re-run the private loadCustomers.
     */
    public static void reload(CusMajorFragment activity, String salesid) {
        activity.loadCustomers(salesid);
    }

    /**
     * Builds rows from the VIP list alone and leaves out the custId customer. It assigns section
     * letters, sorts and publishes the rows. Unlike CusAllFragment, it restores no saved
     * selection, so every row starts unselected.
     */
    private void populateList(List<CustomListInfo> tablistCustom, List<VipListInfo> tablistVip) {
        List<SortModel> sortModelList = new ArrayList<>();
        List<SortModel> sortModelList2 = new ArrayList<>();
        if (tablistVip.size() != 0) {
            for (int x = 0; x < tablistVip.size(); x++) {
                VipListInfo tabCusInfo = tablistVip.get(x);
                SortModel model = new SortModel();
                model.setIsvip(tabCusInfo.getIsvip());
                model.setCustid(tabCusInfo.getCustid());
                model.setCustname(tabCusInfo.getCustname());
                model.setFirstname(tabCusInfo.getFirstname());
                model.setMobile(tabCusInfo.getMobile());
                model.setItemSelect(0);

                if (!tabCusInfo.getCustid().equals(custId)) {
                    sortModelList.add(model);
                }
            }
        }
        // With no VIP rows left after the custId filter, the empty state is shown and the adapter
        // is not updated.
        if (sortModelList.size()<=0) {
            // 空
            stateView.setViewState(2);
        }else{
            for (int x = 0; x < sortModelList.size(); x++) {
                // Rows with an empty custname or empty getName are skipped and never reach the
                // adapter.
                if(!"".equals(sortModelList.get(x).getCustname())) {
                    SortModel sortModel = sortModelList.get(x);
                    if (!StringUtils.isEmpty(sortModel.getName())) {
                        // The first character's pinyin supplies the section letter, uppercased.
                        String pinyin = PinyinHelper.toPinyin(sortModel.getName().charAt(0));
                        String firstLetter;
                        // 翟 is put under Z without using the pinyin result.
                        if (sortModel.getName().substring(0, 1).equals("翟")) {
                            firstLetter = "Z";
                        } else {
                            firstLetter = pinyin.substring(0, 1).toUpperCase();
                        }
                        // Anything outside A–Z is filed under "#".
                        if (firstLetter.matches("[A-Z]")) {
                            sortModel.setSortLetters(firstLetter.toUpperCase());
                        } else {
                            sortModel.setSortLetters("#");
                        }
                        sortModelList2.add(sortModel);
                    }
                }
            }
            Collections.sort(sortModelList2, dataHelper);
            adapter.updateList(sortModelList2);
            // 内容
            stateView.setViewState(0);

        }
        searchHint.setText("搜索所有客户");
        // The observer invalidates the cached sticky headers whenever the adapter data changes.
        adapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver(){
                    @Override
                    public void onChanged() {
                        headerDecoration.invalidateHeaders();
                    }
                }
        );
    }
}
