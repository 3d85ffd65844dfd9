/*
 * Shows a grid of greeting cards of request type "2", fetched with the fixed name "生日", and opens
 * a card's detail screen on tap. onCreateView reads the customer and source arguments, builds an
 * empty card list and adapter, installs the click listener and then calls loadCards. loadCards
 * swaps the grid for a loading view until the server answers. A good response replaces the shared
 * cards list that the click listener indexes by position, and onResume rereads the user id, which
 * decides whether a tap opens the login screen or the detail screen.
 */
package com.dalronia.carrytreasure.fragment.greetingcards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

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

public class BirthdayWishesFragment extends Fragment {
    /**
     * Both views are assigned in onCreateView, and loadCards uses them at once, so loadCards must
     * not be called before the view exists.
     */
    public RelativeLayout loadingLayout;
    public GridView gridView;
    /**
     * 客户id
     */
    public String customerId = "";
    public String customerName = "";
    public String userId;
    /**
     * Starts as an empty list and is replaced whole by each successful response, and the same list
     * is handed to the adapter, so grid positions and list indexes agree.
     */
    public List<CardBean> cards;
    public CardAdapter adapter;
    public String fromSource = "";

    public void loadCards()
    {
        gridView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject request = new JSONObject();
        try {
            // The click listener puts the same type "2" into the detail screen's extras, so the
            // two values must be changed together.
            request.put("type", "2");
            request.put("name", "生日");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.send("CST-06-1", getActivity(), request.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                // An empty response skips every branch below, leaving the loading view shown and
                // the grid hidden.
                if (!StringUtils.isEmpty(response)){
                    JSONArray piclist;
                    JSONObject jsobj = new JSONObject(response);
                    // Only status "0" replaces the cards; any other status still falls through and
                    // reveals the grid, which on the first load has no adapter set and so shows
                    // nothing.
                    if ("0".equals(jsobj.getString("status"))) {
                        piclist = jsobj.getJSONArray("piclist");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_festival, null);
        gridView = (GridView) view.findViewById(R.id.festival_gridview);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.thelayout_loading);
        // Without arguments the three fields keep their "" defaults; with arguments, a key missing
        // from the bundle sets its field to null.
        if (getArguments()!=null) {
            customerId = getArguments().getString("custid");
            customerName = getArguments().getString("custname");
            fromSource = getArguments().getString("from");
        }
        userId = UserUtil.getUserId(getActivity());
        cards = new ArrayList<>();
        adapter = new CardAdapter(getActivity());
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            Intent intent = new Intent();
            // An empty user id sends the tap to the login screen with no card extras.
            if (StringUtils.isEmpty(userId)){
                intent.setClass(getActivity(), ELoginActivity.class);
            }else{
                intent.setClass(getActivity(), GreetingCardDetailActivity.class);
                // position indexes cards directly, which is correct only because the adapter was
                // given this same list.
                intent.putExtra("picurl", cards.get(position).getPicurl());
                intent.putExtra("content", cards.get(position).getContent());
                intent.putExtra("type", "2");
                intent.putExtra("name", cards.get(position).getName());
                intent.putExtra("cardid", cards.get(position).getId());
                intent.putExtra("custid", customerId);
                intent.putExtra("custname",customerName);
                intent.putExtra("from", fromSource);
            }
            startActivity(intent);
            // Called right after startActivity so the fade/hold animation pair replaces the
            // default transition for that launch.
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
        // Rereads the id on every resume, so a login or logout done on another screen changes what
        // the next tap opens.
        userId = UserUtil.getUserId(getActivity());
    }
}
