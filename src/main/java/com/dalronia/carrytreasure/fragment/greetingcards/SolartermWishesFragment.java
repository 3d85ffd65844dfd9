/*
 * Fetches greeting cards of request type "3" for the wish name given in the fragment arguments,
 * shows them in a grid, and routes a tap either to login or to a card detail screen. onCreateView
 * stores the customer, name and source arguments, prepares an empty list and adapter, wires the
 * click handler and starts loadCards. loadCards hides the grid behind a loading view and, on a
 * status "0" reply, replaces the cards list and sets the adapter. The click handler reads that
 * list by position and checks the userId field, which onResume refreshes.
 */
package com.dalronia.carrytreasure.fragment.greetingcards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.GreetingCardDetailActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.ELoginActivity;
import com.dalronia.carrytreasure.bean.CardBean;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.CardAdapter;
import unnamed.UserUtil;
import unnamed.StringUtils;

public class SolartermWishesFragment extends Fragment {
    public RelativeLayout loadingLayout;
    public GridView gridView;
    /**
     * 客户id
     */
    public String customerId = "";
    public String customerName = "";
    /**
     * 祝福名称
     */
    public String wishName = "";
    public String userId;
    /**
     * Reassigned on each good reply; the adapter receives this same list, so cards.get(position)
     * in the click handler matches the tapped cell.
     */
    public List<CardBean> cards;
    public CardAdapter adapter;
    public String fromSource = "";

    /**
     * Hides the grid and shows the loading view, then requests type "3" cards for wishName. An
     * empty response leaves the loading view shown; a failed request shows the grid.
     */
    public void loadCards()
    {
        gridView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject request = new JSONObject();
        try {
            request.put("type", "3");
            // The type sent here and the "3" put into the detail extras on click must stay equal.
            request.put("name", wishName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.send("CST-06-1", getActivity(), request.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Besides the empty case, an exception thrown while parsing also skips the
                    // visibility toggles below.
                    if (!StringUtils.isEmpty(response)){
                        JSONArray piclist;
                        JSONObject jsobj = new JSONObject(response);
                        // A reply with another status reveals the grid without changing it, so on
                        // first load the grid has no adapter and stays empty.
                        if ("0".equals(jsobj.getString("status"))) {
                            piclist = jsobj.getJSONArray("piclist");
                            // fastjson maps each element of "piclist" onto a CardBean by property
                            // name; fields absent from an element are left at CardBean's defaults.
                            cards = JSON.parseArray(piclist.toString(), CardBean.class);
                            adapter.setCards(cards);
                            gridView.setAdapter(adapter);
                        }
                        loadingLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                loadingLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_festival, null);
        gridView = (GridView) view.findViewById(R.id.festival_gridview);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.thelayout_loading);
        // Arguments replace the "" defaults only when present; a key missing from the bundle
        // yields null for that field.
        if (getArguments() != null) {
            customerId = getArguments().getString("custid");
            customerName = getArguments().getString("custname");
            wishName = getArguments().getString("name");
            fromSource = getArguments().getString("from");
        }
        // Cached for the click handler; onResume overwrites it each time the fragment returns.
        userId = UserUtil.getUserId(getActivity());

        cards = new ArrayList<>();
        adapter = new CardAdapter(getActivity());
        // Clicks can only reach cells the adapter produced, and the adapter is set only after
        // cards has been replaced, so the index is within the list it was given.
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            Intent intent = new Intent();
            // An empty id opens the login screen and passes none of the card or customer extras.
            if (StringUtils.isEmpty(userId)){
                intent.setClass(getActivity(), ELoginActivity.class);
            }else{
                intent.setClass(getActivity(), GreetingCardDetailActivity.class);
                intent.putExtra("picurl", cards.get(position).getPicurl());
                intent.putExtra("content", cards.get(position).getContent());
                intent.putExtra("type", "3");
                intent.putExtra("name", cards.get(position).getName());
                intent.putExtra("cardid", cards.get(position).getId());
                intent.putExtra("from", fromSource);
                intent.putExtra("custid", customerId);
                intent.putExtra("custname",customerName);
            }
            startActivity(intent);
            // Must follow startActivity so the fade/hold pair applies to this launch instead of
            // the default transition.
            getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
        });
        loadCards();
        return view;
    }

    /**
     * 界面停止
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 界面重走
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rereading here lets a login done in the login screen change the next tap's target
        // without recreating the fragment.
        userId = UserUtil.getUserId(getActivity());
    }
}
