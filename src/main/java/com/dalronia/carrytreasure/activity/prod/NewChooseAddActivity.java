/*
 * Lets the user pick supplementary insurance products to add to, or remove from, the main products
 * passed in through the Intent, then saves the choice on a server and returns the result to the
 * calling screen. onCreate runs initParam, which binds the views and reads the product lists,
 * count, age and sex extras, and then initUI. initUI posts the added and main product lists to the
 * PRDS-01-4new request and shows the response either as a flat list or as an expandable list
 * grouped by main product name. setNewData collects add and delete operations in selectedRequests.
 * The done button, or the save prompt shown on leaving, sends them through confirmOperate to
 * PRDS-01-2new and hands back the response and the deleted entries as the activity result.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.bean.NewAddIns;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.carrytreasure.loadingView.LoadingView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdditionListAdapter;
import unnamed.ExpandAdditionAdapter;
import unnamed.HintPopup;
import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;

public class NewChooseAddActivity extends BaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public TextView doneText;
    public ExpandableListView expandableList;
    public LoadingView loadingView;
    public LinearLayout emptyLayout;
    public ListView listView;
    /**
     * Flat list of every supplementary product across all groups, filled once in initUI in
     * prodNames order; it backs the single-group list view.
     */
    public List<AdditionIns> additions;
    /**
     * Each entry carries prodkey, pageid, option and parentprodkey; confirmOperate sends the list
     * as it stands and netPendingCount counts it for the limit check.
     */
    public List<PrdsAdditionRequest> selectedRequests;//待提交的附加险操作

    public AdditionListAdapter listAdapter;
    /**
     * Rebuilt on each confirmOperate from the D entries that have a non-empty pageid, and passed
     * back under the deletelist extra only when it is not empty.
     */
    public ArrayList<PrdsAdditionRequest> deleteList=new ArrayList<>();//这次删除掉的，要从list中删除的
    /**
     * Read from the size extra, default 0, and added to netPendingCount for the limit check in
     * onClick.
     */
    public int existingCount;//已经有的附加险种个数
    public int pendingCount;

    public HintPopup hintPop;
    /**
     * Guards confirmOperate against a second request while one is in flight. It is reset when a
     * non-empty response arrives or the request fails, so only an empty body leaves submitting
     * stuck and later saves are ignored.
     */
    public boolean submitting=false;
    /**
     * Set only after a save returns status 0; it carries the raw response under data.
     */
    public Intent resultIntent;

    //多个附加险（添加的主险）的数据切换
    public ArrayList<String> prodNames;
    /**
     * Maps a main product name to its supplementary products; when a name comes back more than
     * once, its products are merged into the list stored for the first entry.
     */
    public HashMap<String,ArrayList<AdditionIns>> prodAdditions;
    /**
     * Created only when the response holds more than one distinct main product name; onClick and
     * onBackPressed check it first when deciding whether there are unsaved selections.
     */
    public ExpandAdditionAdapter expandAdapter;

    //已添加的产品列表
    public ArrayList<CachePrdsList> prodList;
    /**
     * Sent to the server with prodkey and parentprodkey only, without pageid.
     */
    public ArrayList<CachePrdsList> mprodList;//主险列表
    //全部主险+附加险列表
    public ArrayList<CachePrdsList> allProdList;
    /**
     * Passed through unchanged into the save request body.
     */
    public String customerAge,customerSex;

    public void initParam() {
        backLayout = (LinearLayout) findViewById(R.id.chooseappend_back);
        doneText = (TextView) findViewById(R.id.operate_done);
        expandableList = (ExpandableListView) findViewById(R.id.add_view);
        loadingView = (LoadingView) findViewById(R.id.progressbar_view);
        emptyLayout = (LinearLayout) findViewById(R.id.null_add);
        listView = (ListView) findViewById(R.id.listview);

        backLayout.setOnClickListener(this);
        doneText.setOnClickListener(this);

        // Created before any response arrives, so setNewData and netPendingCount always work on a
        // non-null list.
        selectedRequests=new ArrayList<>();
        // prodList and mprodList are iterated in initUI without a null check, so the caller must
        // supply both extras; allProdList is checked for null before use.
        prodList = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("prodlist");
        allProdList=(ArrayList<CachePrdsList>)getIntent().getSerializableExtra("allprodlist");
        mprodList= (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("mprodlist");
        existingCount=getIntent().getIntExtra("size",0);

        //性别和年龄
        customerAge=getIntent().getStringExtra("age");
        customerSex=getIntent().getStringExtra("sex");
        prodNames = new ArrayList<>();
        additions = new ArrayList<>();
        prodAdditions = new HashMap<>();


        //展开一个分组时，收起其他分组
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int groupCount = expandableList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (groupPosition != i) {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        });

        //不拦截分组点击，使用默认的展开和收起
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView es, View e, int i, long i1) {
                // Returning false leaves the click to ExpandableListView, so the default toggle
                // runs and the expand listener above still fires.
                return false;
            }
        });
    }


    /**
     * Records one operation for product pro. Option A always appends a request. Any other option
     * also appends one, unless pageid is empty: then every pending request whose prodkey equals
     * pro, ignoring case, is dropped instead. Example: with [A x, A y], calling (x, "", D, p)
     * leaves [A y].
     */
    public void setNewData(String pro,String pageid,String option,String parentprodkey){
         if("A".equalsIgnoreCase(option)){
             PrdsAdditionRequest request=new PrdsAdditionRequest();
             request.setPageid(pageid);
             request.setProdkey(pro);
             request.setOption(option);
             request.setParentprodkey(parentprodkey);
             selectedRequests.add(request);
         }else{
             //pageid为空时，从待提交列表中移除该产品
             if("".equalsIgnoreCase(pageid)){
                 int size=selectedRequests.size();
                 for(int i=0;i<size;i++){
                     if(pro.equalsIgnoreCase(selectedRequests.get(i).getProdkey())){
                         // After a removal, i and size step back so the element shifted into slot
                         // i is checked next and the loop bound matches the shorter list.
                         int pos=selectedRequests.indexOf(selectedRequests.get(i));
                         selectedRequests.remove(pos);
                         i--;
                         size--;
                     }
                 }
             }else{
                 PrdsAdditionRequest request=new PrdsAdditionRequest();
                 request.setPageid(pageid);
                 request.setProdkey(pro);
                 request.setOption(option);
                 request.setParentprodkey(parentprodkey);
                 selectedRequests.add(request);
             }
         }
    }

    /**
     * Returns the field itself, so a caller that changes the returned list changes the pending
     * operations.
     */
    public List<PrdsAdditionRequest> getNewData(){
        return selectedRequests;
    }

    /**
     * 初始化加载数据
     */
    public void initUI() {
        // Only the loading view shows while the request runs; the done button stays hidden until a
        // non-empty result arrives.
        loadingView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        doneText.setVisibility(View.INVISIBLE);
        expandableList.setVisibility(View.GONE);
        //请求当前的附加险列表
        JSONObject jsonObject=new JSONObject();
        JSONArray addedProds=new JSONArray();
        JSONArray mainProds=new JSONArray();
        try {
            // Each added product goes into the request body's prodlist with its prodkey, pageid
            // and parentprodkey.
            for(int i=0;i<prodList.size();i++){
                CachePrdsList prdsList=prodList.get(i);
                JSONObject prodJson=new JSONObject();
                prodJson.put("prodkey",prdsList.getProdkey());
                prodJson.put("pageid",prdsList.getPageid());
                prodJson.put("parentprodkey",prdsList.getParentprodkey());
                addedProds.put(prodJson);
            }

            //主险列表也传给接口
            for(int i=0;i<mprodList.size();i++){
                JSONObject prodJson=new JSONObject();
                prodJson.put("prodkey",mprodList.get(i).getProdkey());
                prodJson.put("parentprodkey",mprodList.get(i).getParentprodkey());
                mainProds.put(prodJson);
            }
            jsonObject.put("prodlist",addedProds); //已添加的产品列表
            jsonObject.put("mprodlist",mainProds);//主险列表
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Start time that onFailure uses to choose which message to show.
        final long begin_time = System.currentTimeMillis();
        HttpRequest.request("PRDS-01-4new", NewChooseAddActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    if(!StringUtils.isEmpty(s)){
                        JSONObject jsonObject=new JSONObject(s);
                        // Only status 0 changes the views; any other status, an empty body or a
                        // thrown exception leaves them as set above.
                        if("0".equals(jsonObject.getString("status"))){
                            //解析数据
                            List<NewAddIns> addInses= JSON.parseArray(jsonObject.getJSONArray("prodlist").toString(),NewAddIns.class);
                            ArrayList<AdditionIns> additionInses;
                            if(addInses!=null&&addInses.size()>0){
                                //获取prodName的名字
                                for(int i=0;i<addInses.size();i++){
                                    //每次遍历，都是新的一组数据
                                    additionInses=new ArrayList<>();
                                    //获取名字列表
                                    if(!prodNames.contains(addInses.get(i).getProdname())){
                                        prodNames.add(addInses.get(i).getProdname());
                                    }
                                    additionInses.addAll(addInses.get(i).getSprodlist());

                                    //获取additionMap
                                    if(!prodAdditions.containsKey(addInses.get(i).getProdname())){
                                        prodAdditions.put(addInses.get(i).getProdname(),additionInses);
                                    }else {
                                        prodAdditions.get(addInses.get(i).getProdname()).addAll(addInses.get(i).getSprodlist());
                                    }
                                }

                                //汇总所有主险下的附加险
                                for(String s1:prodNames){
                                    additions.addAll(prodAdditions.get(s1));
                                }

                                //如果只有一个主产品，附加险用普通列表显示
                                if(prodNames.size()==1){
                                    listAdapter=new AdditionListAdapter(NewChooseAddActivity.this);
                                    listAdapter.setData(additions);
                                    listView.setAdapter(listAdapter);
                                    if(additions.size()==0){
                                        doneText.setVisibility(View.INVISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        expandableList.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        //其他的数据都要显示
                                        expandableList.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        doneText.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                    }
                                }else{
                                    //如果多个主险，显示扩展的列表
                                    expandAdapter=new ExpandAdditionAdapter(expandableList,NewChooseAddActivity.this,prodNames,prodAdditions);
                                    expandableList.setAdapter(expandAdapter);

                                    expandableList.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);

                                    doneText.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                }
                            }else{
                                //如果没有数据
                                doneText.setVisibility(View.INVISIBLE);
                                loadingView.setVisibility(View.GONE);
                                expandableList.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(String s) {
                // Failures after 15 seconds (15000 ms) show a network hint; quicker failures show a
                // general message.
                loadingView.setVisibility(View.GONE);
                if((System.currentTimeMillis()-begin_time)>15000){
                    ToastUtil.Toast2.show("请检查网络");
                }else{
                    ToastUtil.Toast2.show("网络连接失败");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initParam looks up views, and initParam must run before
        // initUI, which reads the views and the product lists.
        setContentView(R.layout.activity_chooseaddition);

        initParam();
        initUI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.operate_done:
                // Rejects the save when pending plus existing exceeds 9, while the message says 8.
                // Deletions in selectedRequests reduce the total.
                if(netPendingCount()+existingCount>9){
                    ToastUtil.Toast2.show("最多只能添加8款附加险哦");
                }else{
                    // With no pending operations, the screen closes without a request and without
                    // setting a result.
                    if(selectedRequests.size()>0){
                        confirmOperate();
                    }else{
                        finish();
                    }
                }
                break;
            case R.id.chooseappend_back:
                // Asks whether to save only when an adapter reports selections. The expandable
                // adapter is checked first, and the flat one only if that one is null or empty. If
                // the prompt is already showing, it is made focusable with an empty background
                // instead of being opened again.
                if(expandAdapter!=null&&expandAdapter.getSelectedList()!=null&&expandAdapter.getSelectedList().size()>0){
                    if(hintPop==null){
                        showHintPop();
                    }else{
                        if(hintPop.isShowing()){
                            hintPop.setFocusable(true);
                            ColorDrawable dw = new ColorDrawable();
                            hintPop.setBackgroundDrawable(dw);
                        }else{
                            showHintPop();
                        }
                    }
                }else{
                    if(listAdapter!=null&&listAdapter.getSelectedList()!=null&&listAdapter.getSelectedList().size()>0){
                        if(hintPop==null){
                            showHintPop();
                        }else{
                            if(hintPop.isShowing()){
                                hintPop.setFocusable(true);
                                ColorDrawable dw = new ColorDrawable();
                                hintPop.setBackgroundDrawable(dw);
                            }else{
                                showHintPop();
                            }
                        }
                    }else{
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Counts each D request as -1 and any other option as +1. Example: [A, A, D] gives 1, so with
     * existingCount 8 the total of 9 still passes the check in onClick.
     */
    private int netPendingCount() {
        int count=0;
        for(PrdsAdditionRequest r:selectedRequests){
            if("D".equalsIgnoreCase(r.getOption())){
                count--;
            }else{
                count++;
            }
        }
        return count;
    }

    public void confirmOperate() {
        if(submitting)
            return;
        submitting=true;
        JSONObject jsonObject=new JSONObject();
        JSONArray jsonArray=new JSONArray();

        // Cleared so that only this submission's deletions are returned to the caller.
        deleteList.clear();

        try{
            for(int i=0;i<selectedRequests.size();i++){
                PrdsAdditionRequest bean=selectedRequests.get(i);
                JSONObject childObject=new JSONObject();
                childObject.put("prodkey",bean.getProdkey());
                childObject.put("pageid",bean.getPageid());
                childObject.put("option",bean.getOption());
                childObject.put("parentprodkey",bean.getParentprodkey());
                jsonArray.put(childObject);

                // Only deletes of products with a non-empty pageid are returned to the caller,
                // each as a separate copy of the request.
                if("D".equalsIgnoreCase(bean.getOption())){
                    //要删除的产品需要传回上个页面
                    if(!"".equalsIgnoreCase(bean.getPageid())){
                        PrdsAdditionRequest deleted=new PrdsAdditionRequest();
                        deleted.setPageid(bean.getPageid());
                        deleted.setProdkey(bean.getProdkey());
                        deleted.setOption(bean.getOption());
                        deleted.setParentprodkey(bean.getParentprodkey());
                        deleteList.add(deleted);
                    }
                }
            }

            jsonObject.put("prodlist",jsonArray);

            //全部产品列表也传给接口
            JSONArray allListArray=new JSONArray();
            // allProdList is optional; without it an empty allprodlist array is sent.
            if(allProdList!=null&&allProdList.size()>0){
                for(int i=0;i<allProdList.size();i++){
                    JSONObject objectA=new JSONObject();
                    CachePrdsList aBean=allProdList.get(i);
                    objectA.put("prodkey",aBean.getProdkey());
                    objectA.put("pageid",aBean.getPageid());
                    objectA.put("parentprodkey",aBean.getParentprodkey());
                    allListArray.put(objectA);
                }
            }
            jsonObject.put("allprodlist",allListArray);

            jsonObject.put("age",customerAge);
            jsonObject.put("sex",customerSex);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonArray is empty only when selectedRequests is, and then the screen closes without any
        // request or result.
        if (jsonArray.length() == 0) {
            finish();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            //保存数据，传值
            HttpRequest.request("PRDS-01-2new", NewChooseAddActivity.this,jsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        if (!StringUtils.isEmpty(s)) {
                            JSONObject jsonObject = new JSONObject(s);
                            submitting=false;
                            loadingView.setVisibility(View.GONE);
                            // On status 0 the result carries the whole response and any collected
                            // deletions, and the screen closes. Any other status shows the
                            // server's msg, or a default text, and the screen stays open so the
                            // user can try again.
                            if ("0".equals(jsonObject.getString("status"))) {
                                resultIntent=new Intent();
                                if(deleteList.size()!=0){
                                    resultIntent.putExtra("deletelist",deleteList);
                                }
                                resultIntent.putExtra("data",s);
                                setResult(RESULT_OK,resultIntent);
                                finish();
                            } else {
                                String msg = "出错了~";
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.getString("msg");
                                }
                                ToastUtil.Toast2.show(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
                    // Re-enables saving and hides the loader without showing any message.
                    submitting=false;
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 弹出是否保存的提示框
     */
    private void showHintPop() {
        // A new popup is built on each call before it is shown.
        hintPop=new HintPopup(R.layout.pop_hint_message,this,"是否保存此次操作?");
        if(hintPop!=null){
            if(hintPop.isShowing()){
                hintPop.dismiss();
            }else{
                View mainLayout = getLayoutInflater().inflate(R.layout.pop_hint_message, null);
                // Shown with Gravity.FILL at offset 0,0.
                hintPop.showAtLocation(mainLayout, Gravity.FILL, 0, 0);
                View rootView=hintPop.getContentView();
                (rootView.findViewById(R.id.pop_btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hintPop.dismiss();
                        confirmOperate();
                    }
                });
                (rootView.findViewById(R.id.pop_btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same decision as the back button in onClick, except that with nothing selected it falls
        // back to the default back handling.
        if(expandAdapter!=null&&expandAdapter.getSelectedList()!=null&&expandAdapter.getSelectedList().size()>0){
            if(hintPop==null){
                showHintPop();
            }else{
                if(hintPop.isShowing()){
                    hintPop.setFocusable(true);
                    ColorDrawable dw = new ColorDrawable();
                    hintPop.setBackgroundDrawable(dw);
                }else{
                    showHintPop();
                }
            }
        }else{
            if(listAdapter!=null&&listAdapter.getSelectedList()!=null&&listAdapter.getSelectedList().size()>0){
                if(hintPop==null){
                    showHintPop();
                }else{
                    if(hintPop.isShowing()){
                        hintPop.setFocusable(true);
                        ColorDrawable dw = new ColorDrawable();
                        hintPop.setBackgroundDrawable(dw);
                    }else{
                        showHintPop();
                    }
                }
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the popup reference once the activity is destroyed.
        hintPop=null;
    }
}
