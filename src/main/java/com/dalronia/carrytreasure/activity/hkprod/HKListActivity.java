/*
 * Loads the user's HK products from the "HKP-01" request and shows them in a ListView, switching
 * between loading, retry and list views as the request progresses. onCreate binds the views and
 * calls initData only when the network is connected; otherwise it finishes with a toast. initData
 * builds the request body and a fresh item list and adapter, then fills both on a "0" status
 * response. Tapping the retry view runs initData again. Clicking a row opens HKProdDetailActivity
 * with that product's fields, looked up in hkItems by the same position.
 */
package com.dalronia.carrytreasure.activity.hkprod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.HKProdDetailActivity;
import com.dalronia.carrytreasure.bean.HKList;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.NetworkUtil;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.HKListAdapter;
import unnamed.AppUtil;
import unnamed.StringUtils;

/**
 * HK产品列表Activity类
 */
public class HKListActivity extends BaseActivity implements View.OnClickListener{

    public Context context;
    public RelativeLayout backLayout;
    public RelativeLayout loadingLayout;//加载画面
    public RelativeLayout retryLayout;//加载失败 重试画面
    public ListView hkListView;
    public HKListAdapter hkAdapter;
    public String userId;
    /**
     * Backing list for the adapter; row positions index into it when an item is clicked.
     */
    public ArrayList<HKList> hkItems;

    /**
     * Both are set by the scroll listener: the first is the top visible row, and the last is one
     * past the visible range, clamped to the last index at the end of the list.
     */
    public int firstVisibleItem;
    public int lastVisibleItem;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hklist);
        backLayout = (RelativeLayout)findViewById(R.id.hklistback);
        loadingLayout = (RelativeLayout)findViewById(R.id.wgh_loading);
        retryLayout = (RelativeLayout)findViewById(R.id.wgh_retry);
        hkListView = (ListView)findViewById(R.id.hklist_view);
        context = HKListActivity.this;
        if (NetworkUtil.isConnected(this)) {
            //初始化数据
            initData();
        } else {
            finish();
            ToastUtil.INSTANCE.show("当前无网络,请开启网络后重试");
        }
        // Runs even after finish was called, so listeners are attached on every path.
        initMonitor();

    }

    public void initData(){
        // Falls back to "" when no user id is stored, and that value is sent as is.
        userId = getSharedPreferences().decodeString("userid","");
        // A new list is made on each call, so a retry starts empty instead of appending to an
        // earlier result.
        hkItems = new ArrayList<HKList>();
        hkAdapter =new HKListAdapter(context);
        hkListView.setAdapter(hkAdapter);
        //加载数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("version", AppUtil.getVersionName(this));
            jsonObject.put("platform", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the loading view is visible while the request is in flight.
        hkListView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        HttpRequest.post("HKP-01",this,jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                //请求成功
                try {
                    // An empty result leaves the loading view on screen; a status other than "0"
                    // shows the retry page.
                    if (!StringUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        if ("0".equals(status)) {
                            if (object.has("hkplist")) {
                                // fastjson maps each hkplist element to an HKList; when hkplist is
                                // absent the list stays empty but is still shown.
                                List<HKList> iList = JSON.parseArray(object.getJSONArray("hkplist").toString(),HKList.class);
                                for(HKList hk:iList)
                                    hkItems.add(hk);
                                hkAdapter.setData(hkItems);
                                hkAdapter.notifyDataSetChanged();
                            }
                            hkListView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            // On a non-zero status the loading view hides and the retry view
                            // shows, while the list stays hidden.
                            hideLoadingLayout();
                            showRetryLayout();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing status field ends here and leaves the loading
                    // view showing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A request failure gives the same retry view as a bad status.
                hideLoadingLayout();
                showRetryLayout();
            }
        });
        hkListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
                {
                    // Uses the last range reported by onScroll once scrolling stops.
                    pageImageLoad(firstVisibleItem, lastVisibleItem);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                HKListActivity.this.firstVisibleItem = firstVisibleItem;
                // Example: first 5 with 10 visible and a total of 15 gives 15, which equals the
                // total and is clamped to 14, the last valid index.
                HKListActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (HKListActivity.this.lastVisibleItem == totalItemCount)
                    HKListActivity.this.lastVisibleItem = totalItemCount - 1;
            }
        });
    }

    public void pageImageLoad(int first, int last)
    {
        while (firstVisibleItem < lastVisibleItem) {
            firstVisibleItem++;
        }
    }

    public void initMonitor() {
        backLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        hkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // prodkey, prodname, prodtype and imgurl are taken from the row's item and passed
                // as string extras.
                if(hkItems.get(position)!=null){
                Intent intent2detail= new Intent();
                intent2detail.setClass(HKListActivity.this, HKProdDetailActivity.class);
                intent2detail.putExtra("prodkey",hkItems.get(position).getProdkey());
                intent2detail.putExtra("prodname",hkItems.get(position).getProdname());
                intent2detail.putExtra("prodtype",hkItems.get(position).getProdtype());
                intent2detail.putExtra("imgurl",hkItems.get(position).getImgurl());
                startActivity(intent2detail);}
                }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //隐藏加载页面
    private void hideLoadingLayout(){
        loadingLayout.setVisibility(View.GONE);
    }

    //显示重连页面
    private void showRetryLayout(){
        retryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hklistback:
                finish();
                break;
            case R.id.wgh_retry:
                // Retry rechecks connectivity; with no network the screen closes instead of
                // showing the loader again.
                if (NetworkUtil.isConnected(this)) {
                    initData();
                } else {
                    finish();
                    ToastUtil.INSTANCE.show("当前无网络,请开启网络后重试");
                }
                break;
            default:
                break;
        }

    }


}
