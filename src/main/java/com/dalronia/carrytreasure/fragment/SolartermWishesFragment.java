/*
 * Loads type "3" greeting cards from the server into a grid and shows a loading page until a
 * successful reply arrives. A tap on a card opens the card detail screen with that card's fields,
 * or the quick-login screen when the "GetDevice" preferences hold no userid. onResume rereads
 * userid, so a login finished on another screen takes effect on return. The click handler indexes
 * datas, which initUI replaces with the parsed list, so row positions match the adapter's data.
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

public class SolartermWishesFragment extends Fragment{
    /**贺卡自定义适配器**/
    GreetingCardAdapter adapter;
    GridView gridView;
    /**
     * 数据
     */
    List<CardBean> datas;
    /**
     * 加载
     */
    RelativeLayout loading_page;
    String userid;
    SharedPreferences sharedPreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_festival, null);
        gridView = (GridView) view.findViewById(R.id.festival_gridview);
        loading_page = (RelativeLayout) view.findViewById(R.id.loading_page);
        // The "userid" entry here is the login marker; an empty value means no user is signed in.
        sharedPreferences = getActivity().getSharedPreferences("GetDevice", getActivity().MODE_PRIVATE);
        userid = sharedPreferences.getString("userid", "");
        datas = new ArrayList<CardBean>();
        adapter = new GreetingCardAdapter(getActivity());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();


                // With no stored userid, the tap goes to login instead of the card.
                if ("".equals(userid)) {
                    intent.setClass(getActivity(),
                            LoginFastActivity.class);
                } else {
                    intent.setClass(
                            getActivity(),
                            GreetingCardDetailActivity.class);
                    intent.putExtra("picurl", datas.get(position)
                            .getPicurl());
                    intent.putExtra("content", datas.get(position)
                            .getContent());
                    intent.putExtra("type", "3");
                    intent.putExtra("name", datas.get(position).getName());
                    intent.putExtra("cardid", datas.get(position).getId());

                    // Passes on the "from" argument, or null when the fragment has no arguments.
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
        userid = sharedPreferences.getString("userid", "");
    }

    /**
     * Hides the grid behind the loading page, then requests card category "3" with the "name"
     * argument, which may be null.
     */
    public void initUI() {
        gridView.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            // This type selects this fragment's card category. The name comes from the "name"
            // argument GreetingCardsActivity sets.
            object.put("type", "3");
            object.put("name",(getArguments() != null ? getArguments().getString("name") : null));
        } catch (JSONException e) {
            e.printStackTrace();

        }
        XutilsRequest.request(Constant.CST_06_1, getActivity(), object.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);

                    // Only status "0" replaces datas with the CardBean list parsed from piclist
                    // and attaches the adapter. For any other status, the loading page is still
                    // hidden and an empty grid is shown; a JSON error leaves the loading page
                    // visible.
                    if ("0".equals(obj.getString("status")))
                    {
                        JSONArray arr = obj.getJSONArray("piclist");
                        datas = JSON.parseArray(arr.toString(),
                                CardBean.class);
                        adapter.setListData(datas);
                        gridView.setAdapter(adapter);
                    }

                    loading_page.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, so the loading page stays on screen.
            @Override
            public void requestFaile(String data) {

            }
        });
    }
}
