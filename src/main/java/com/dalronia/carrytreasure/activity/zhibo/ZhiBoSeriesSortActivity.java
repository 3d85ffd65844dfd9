/*
 * Lets the user reorder the live entries of one series by dragging and then save that order. init
 * reads the series id and an optional serialized entry list from the intent; when the list is
 * missing or empty, it starts from an empty list and fetches the entries with action "live-42".
 * initData binds SeriesSortAdapter to the list and attaches an ItemTouchHelper, and drags start
 * through onStartDrags. Every server call goes through request, which shows a wait dialog and
 * routes each reply by request code to requestGetData or requestFaile. Saving posts each entry's
 * live id with its index as the sort value ("live-15") and, on success, returns the list to the
 * caller as RESULT_OK.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.MyBaseActivity;
import com.dalronia.carrytreasure.adapter.SeriesSortAdapter;
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.carrytreasure.bean.zhibo.SeriesSortBean;
import com.dalronia.carrytreasure.listener.ItemTouchHelperCallback;
import com.dalronia.saleshelper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.PlayerEventListener;
import unnamed.ResponseCallback;
import unnamed.DragListener;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class ZhiBoSeriesSortActivity extends MyBaseActivity implements DragListener, PlayerEventListener {
    public RelativeLayout backLayout;
    public TextView titleText;
    public TextView saveText;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public SeriesSortAdapter sortAdapter;

    public ItemTouchHelperCallback touchCallback;
    public ItemTouchHelper touchHelper;

    public String seriesId;
    /**
     * The GET_LIVE_LIST reply replaces this list outright, so the adapter receives the new list
     * through updateData rather than seeing changes to the old one.
     */
    public List<ZhiBoInfo> zhiBoList = new ArrayList<>();
    
    /******************请求标志********************/
    public static final int SERIES_SORT = 300;
    public static final int GET_LIVE_LIST = 301;

    @Override
    public void init() {
        backLayout = findViewById(R.id.rl_b_left);
        titleText = findViewById(R.id.title_text);
        saveText = findViewById(R.id.save_text);
        recyclerView = findViewById(R.id.recyclerview);
        emptyLayout = findViewById(R.id.emptyLayout);

        Intent intent = getIntent();
        seriesId = intent.getStringExtra(IntentKeys.SERIES_ID);

        List<ZhiBoInfo> zhiboPickList = (List<ZhiBoInfo>) intent.getSerializableExtra(IntentKeys.LIST);
        zhiBoList = zhiboPickList;
        // A list passed in by the caller skips the fetch and hides the empty view at once.
        // Otherwise the empty view stays until a non-empty reply arrives.
        if (zhiBoList == null||zhiBoList.size() == 0){
            zhiBoList = new ArrayList<>();
            loadLiveList();
        }else {
            emptyLayout.setVisibility(View.GONE);
        }

        titleText.setText("系列课排序");
        saveText.setVisibility(View.VISIBLE);


        backLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        sortAdapter = new SeriesSortAdapter(this, zhiBoList,this,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sortAdapter);
        touchCallback = new ItemTouchHelperCallback(sortAdapter,false,true);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public final void saveSort() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(IntentKeys.USER_ID, getUserid());
            jsonObject.put(IntentKeys.SERIES_ID, seriesId);
            JSONArray jsonArray2 = new JSONArray();
            // Sort values are zero-based indexes in the order zhiBoList holds when save is tapped,
            // sent as strings. For entries A, B and C in that order, they are "0", "1" and "2".
            for (int i = 0; i < zhiBoList.size(); i++) {
                ZhiBoInfo info = zhiBoList.get(i);
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put(IntentKeys.LIVE_ID, info.getLiveuid());
                jsonObject2.put(IntentKeys.SORT, i + "");
                jsonArray2.put(jsonObject2);
            }
            // With no entries the list key is left out, and the request still goes out with only
            // the user and series ids.
            if (jsonArray2.length() > 0) {
                jsonObject.put(IntentKeys.LIST, jsonArray2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-15", SERIES_SORT, jsonObject.toString());
    }

    public final void loadLiveList() {
        JSONObject object = new JSONObject();
        try {
            object.put(IntentKeys.USER_ID, getUserid());
            object.put(IntentKeys.SERIES_ID, seriesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("live-42", GET_LIVE_LIST, object.toString());
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.save_text:
                saveSort();
                break;

            case R.id.rl_b_left:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(R.layout.zhibo_series_sort_layout);
    }

    /**
     * The wait dialog is dismissed on both outcomes before the reply is handled. A successful but
     * empty reply is then dropped with no message.
     */
    public final void request(final String cmd, final int requestCode, String param) {
        waitDlgShow();
        ServerApi.postSignedAction(cmd, activity, param, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                waitDlgDismiss();
                if (!StringUtils.isEmptyOrNull(content))
                    requestGetData(requestCode, content);
            }

            @Override
            public void onFailure(String message) {
                waitDlgDismiss();
                requestFaile(requestCode,message);
            }
        });
    }

    @Override
    public void requestGetData(int requestCode, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if ("0".equals(jsonObject.getString("status"))) {
                switch (requestCode){
                    case GET_LIVE_LIST:
                        zhiBoList = JsonParser.parseList(jsonObject.getString(IntentKeys.LIST), ZhiBoInfo.class);
                        // A null or empty parsed list hides the save button and leaves the empty
                        // view shown.
                        if (zhiBoList != null && zhiBoList.size() > 0){
                            emptyLayout.setVisibility(View.GONE);
                            sortAdapter.updateData(zhiBoList);
                        }else {
                            saveText.setVisibility(View.GONE);
                        }
                        break;

                    case SERIES_SORT:
                        ToastUtils.show("保存成功");
                        // The screen closes and returns the list only when there were entries;
                        // with none, it shows the toast and stays open.
                        if (zhiBoList != null && zhiBoList.size() > 0) {
                            Intent intentData = new Intent();
                            intentData.putExtra(IntentKeys.LIST, (Serializable) zhiBoList);
                            setResult(RESULT_OK, intentData);
                            finish();
                        }
                        break;
                }
            }else {
                // Any status other than "0" shows the server's msg. A reply that lacks msg makes
                // getString throw, and the catch only logs.
                ToastUtils.show(jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestFaile(int requestCode, String message) {
        ToastUtils.show(message);
    }

    @Override
    public void onStartDrags(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, Object object) {
        SeriesSortBean sortBean = (SeriesSortBean) object;
    }

    @Override
    public void onMoveData(RecyclerView.ViewHolder holder, int pos) {

    }

    @Override
    public void onRemoveData(RecyclerView.ViewHolder holder) {

    }
}
