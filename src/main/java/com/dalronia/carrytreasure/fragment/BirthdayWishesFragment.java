/*
 * Shows birthday greeting cards in a grid, loaded once from the server when the view is created.
 * initUI posts a fixed request with type "2" and a fixed name. On status "0" it parses the
 * "piclist" array into CardBean objects, which both the datas field and GreetingCardAdapter then
 * hold. Tapping a card sends a user with no saved user id to LoginFastActivity, and anyone else to
 * GreetingCardDetailActivity with that card's fields and the customer details from the fragment
 * arguments. onResume rereads the user id, so a change made while the fragment was paused takes
 * effect on the next tap.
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

public class BirthdayWishesFragment extends Fragment{
    GridView gridView;
    RelativeLayout loading_page;
    GreetingCardAdapter adapter;
    String userid;
    SharedPreferences sharedPreferences;
    /**
     * Starts empty and is replaced by each successful reply. The click handler indexes it by grid
     * position, which lines up with the grid because the adapter is given this same list.
     */
    List<CardBean> datas;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_festival,null);
        gridView = (GridView) view.findViewById(R.id.festival_gridview);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        sharedPreferences = getActivity().getSharedPreferences("GetDevice", getActivity().MODE_PRIVATE);
        userid = sharedPreferences.getString("userid","");
        datas = new ArrayList<CardBean>();
        // Created here but attached to the grid only after a successful reply, so until then the
        // grid has no rows.
        adapter = new GreetingCardAdapter(getActivity());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // An empty user id is the default when none is stored, and it routes the tap to
                // login.
                if ("".equals(userid)) {
                    intent.setClass(getActivity(), LoginFastActivity.class);
                } else {
                    intent.setClass(getActivity(), GreetingCardDetailActivity.class);
                    intent.putExtra("picurl", datas.get(position).getPicurl());
                    intent.putExtra("content", datas.get(position).getContent());
                    // This "2" is the same type value the request in initUI sends.
                    intent.putExtra("type", "2");
                    intent.putExtra("name", datas.get(position).getName());
                    intent.putExtra("cardid", datas.get(position).getId());
                    // Customer fields are read from the arguments GreetingCardsActivity gives the
                    // fragment.
                    intent.putExtra("custid", (getArguments() != null ? getArguments().getString("custid") : null));
                    intent.putExtra("custname", (getArguments() != null ? getArguments().getString("custname") : null));
                    intent.putExtra("from",(getArguments() != null ? getArguments().getString("from") : null));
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
        // Reread on every resume, since the preferences may have gained a user id while this
        // screen was paused; the click handler reads this field, not the preferences.
        userid = sharedPreferences.getString("userid","");
    }
    public void initUI(){
        gridView.setVisibility(View.GONE);
        // The grid stays hidden behind the loading page until a reply or a failure arrives.
        loading_page.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("type","2");
            object.put("name","生日");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.CST_06_1,getActivity(),object.toString(),new IRequestable() {
            @Override
            public void requestGetData(String data) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(data);
                    if("0".equals(obj.getString("status"))){
                        // fastjson maps each element of "piclist" to a CardBean; the whole list
                        // then goes both to the field and to the adapter.
                        JSONArray arr = obj.getJSONArray("piclist");
                        datas = JSON.parseArray(arr.toString(),CardBean.class);
                        adapter.setListData(datas);
                        // setAdapter is used here because the adapter was never attached before
                        // this point. Only this one request is made, so it runs at most once.
                        gridView.setAdapter(adapter);
                    }
                    // These lines run for any status, so a non-"0" reply shows the grid with no
                    // cards. A JSONException skips them and leaves the loading page up.
                    loading_page.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFaile(String error) {
                // On failure the grid is shown as it is, still without an adapter, since no reply
                // has filled it.
                loading_page.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });

    }
}
