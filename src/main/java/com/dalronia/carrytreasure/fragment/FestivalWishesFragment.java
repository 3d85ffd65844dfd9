/*
 * Shows a grid of greeting cards loaded from the server. onCreateView wires the views and click
 * handling, then initUI posts a request whose callback fills the datas list and attaches the
 * adapter. The userid read from preferences decides where a tap goes, and onResume reads it again
 * so a value stored while the fragment was paused applies on the next tap. The click handler
 * indexes datas by grid position, which lines up because the same list is handed to the adapter.
 */
package com.dalronia.carrytreasure.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.GreetingCardDetailActivity;
import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.activity.IRequestable;
import com.dalronia.carrytreasure.activity.LoginFastActivity;
import com.dalronia.carrytreasure.adapter.GreetingCardAdapter;
import com.dalronia.carrytreasure.bean.CardBean;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of greeting cards fetched for the "name" argument (set by GreetingCardsActivity). Tapping
 * a card sends users without a stored userid to the fast login screen instead of the detail
 * screen.
 */
public class FestivalWishesFragment extends Fragment {
    GridView gridView;
    List<CardBean> datas;
    GreetingCardAdapter adapter ;
    SharedPreferences sharedPreferences;
    String userid;
    RelativeLayout loading_page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_festival, null);
        gridView = (GridView) view.findViewById(R.id.festival_gridview);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        // The empty-string default makes a missing userid compare equal to "" in the click
        // handler.
        sharedPreferences = getActivity().getSharedPreferences("GetDevice", getActivity().MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        // Starts empty so the field is non-null before the request returns; the grid has no
        // adapter yet, so no item can be tapped.
        datas = new ArrayList<CardBean>();
        adapter = new GreetingCardAdapter(getActivity());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // userid is read at tap time, so it reflects the latest onResume refresh rather
                // than the value seen at creation.
                if("".equals(userid))
                {
                    intent.setClass(getActivity(), LoginFastActivity.class);
                }
                else
                {
                    intent.setClass(getActivity(), GreetingCardDetailActivity.class);
                    intent.putExtra("picurl" ,datas.get(position).getPicurl());
                    intent.putExtra("content" ,datas.get(position).getContent());
                    // type "1" matches the type sent in the list request built in initUI.
                    intent.putExtra("type" ,"1");
                    intent.putExtra("name" ,datas.get(position).getName());
                    intent.putExtra("cardid" ,datas.get(position).getId());
                    // Passes on the caller's "from" argument, or null when the fragment was
                    // created without arguments.
                    intent.putExtra("from" ,(getArguments() != null ? getArguments().getString("from") : null));
                }

                startActivity(intent);
            }
        });
        initUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again so a userid stored while this fragment was paused takes effect on the next
        // tap.
        userid = sharedPreferences.getString("userid", "");
    }

    public void initUI() {
        // The grid stays hidden behind the loading page until the success or failure callback
        // swaps them back.
        gridView.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "1");
            jsonObject.put("name", (getArguments() != null ? getArguments().getString("name") : null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_06_1, this.getActivity(), jsonObject.toString(), new IRequestable() {
            @Override
            public void requestGetData(String json) {
                try {
                    // This local shadows the datas field, which is why the parsed list is assigned
                    // through FestivalWishesFragment.this.
                    JSONObject datas = new JSONObject(json);
                    String status = datas.getString("status");
                    // Only status "0" replaces the list; any other status keeps the earlier list
                    // and adapter (on first load, empty with no adapter) but still reveals the
                    // grid.
                    if ("0".equals(status)) {
                        JSONArray jsonArray = datas.getJSONArray("piclist");
                        // fastjson maps each piclist element to a CardBean, replacing the list the
                        // click handler reads.
                        FestivalWishesFragment.this.datas = JSON.parseArray(jsonArray.toString(), CardBean.class);
                        adapter.setListData(FestivalWishesFragment.this.datas);
                        gridView.setAdapter(adapter);
                    }
                    // These run only if the JSON parsed. A JSONException leaves the loading page
                    // visible and the grid gone.
                    loading_page.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void requestFaile(String error) {
                // On failure the grid is revealed with whatever it already held.
                loading_page.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });
    }
}
