/*
 * Shows the user's plan books in a list fetched from the server, and lets the user open one in a
 * preview screen, delete one after a confirmation dialog, or go to a search screen. onCreate
 * registers with EventBus, shows the loading layout and calls requestPlns04, which posts "PLNS-04"
 * and, when the status is "0", parses the reply into planList and hands it to the inner adapter.
 * After setPlans the adapter's plans and the activity's planList are the same list object, so
 * deleteItem's removal from planList is what the adapter then shows. A "create"
 * CustomerUpdateEvent reloads the list, and onDestroy unregisters from EventBus.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.YulanActivity;
import com.dalronia.carrytreasure.bean.AddLists;
import com.dalronia.carrytreasure.bean.PlanBookListModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CustomerUpdateEvent;
import unnamed.HttpRequest;
import unnamed.MessageDialog;
import unnamed.PlanBookParser;
import unnamed.ResponseCallback;
import unnamed.StringUtils;
import unnamed.ToastUtil;

public class PlanBookListActivity extends BaseActivity implements View.OnClickListener{

    public boolean searchOpened=false;
    public LinearLayout back,loadingpage, null_planbook;
    public ImageView searchbtn;
    public ListView planlistView;
    /**
     * Stays null until the first reply with status "0"; after that the adapter reads this same
     * list through its plans field.
     */
    public List<PlanBookListModel> planList;
    public PlanBookAdapter adapter;
    /**
     * EventBus delivers on the main thread, so the view changes made in requestPlns04 run on the
     * UI thread. Only the "create" action triggers a reload; every other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addProdEventBus(CustomerUpdateEvent updateEvent){
        if ("create".equals(updateEvent.getAction())) {
            requestPlns04();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.back:
                finish();
                break;
            // R.id.tip is the search icon bound to searchbtn in onCreate.
            case R.id.tip:
                searchOpened=true;
                Intent searchintent=new Intent();
                searchintent.setClass(PlanBookListActivity.this, PlanBookSearchActivity.class);
                startActivity(searchintent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planbooklist);
        // Paired with the unregister in onDestroy; without it, "create" events would never reach
        // addProdEventBus.
        EventBus.getDefault().register(this);
        back=(LinearLayout)findViewById(R.id.back);
        searchbtn=(ImageView)findViewById(R.id.tip);
        planlistView=(ListView)findViewById(R.id.planlistview);
        loadingpage=(LinearLayout)findViewById(R.id.loadingpage);
        null_planbook=(LinearLayout)findViewById(R.id.null_planbook);
        adapter=new PlanBookAdapter();
        back.setOnClickListener(this);
        searchbtn.setOnClickListener(this);
        // The loading layout covers the screen and the list stays hidden until requestPlns04 gets
        // a reply.
        loadingpage.setVisibility(View.VISIBLE);
        planlistView.setVisibility(View.GONE);
        requestPlns04();
        planlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //点击方案进入预览
                try {
                    Intent intent=new Intent();
                    intent.setClass(PlanBookListActivity.this,YulanActivity.class);
                    intent.putExtra("from","custplan");
                    // The position indexes planList directly, which works because the adapter
                    // shows that same list in the same order.
                    intent.putExtra("planurl",planList.get(position).getPlanurl());
                    intent.putExtra("planid",planList.get(position).getPlanid());
                    // This "custplan" path sends tempid, liyou and prodlogo as empty strings.
                    intent.putExtra("tempid","");
                    intent.putExtra("liyou","");
                    intent.putExtra("prodname",planList.get(position).getProdname());
                    intent.putExtra("prodlogo","");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    //请求方案列表
    public void requestPlns04()
    {
        // Clearing empties the list the adapter also holds, so old rows vanish while the new
        // request is pending; the size check skips a needless refresh when there is nothing to
        // clear.
        if(planList!=null&&planList.size()>0) {
            planList.clear();
            adapter.notifyDataSetChanged();
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("userid",getUserid());
            // An empty keyword asks for the whole list rather than a filtered one.
            jsonObject.put("keyword","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.post("PLNS-04", PlanBookListActivity.this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!StringUtils.isEmpty(json)){
                        JSONObject subObject=new JSONObject(json);
                        // The loading layout is hidden as soon as a non-empty reply parses,
                        // whatever its status.
                        loadingpage.setVisibility(View.GONE);
                        if("0".equals(subObject.getString("status"))){
                            // Replaces the planList reference; setPlans below points the adapter
                            // at the new list so the two stay one object.
                            planList= PlanBookParser.parse(json);
                            if(planList!=null&&planList.size()>0){
                                planlistView.setVisibility(View.VISIBLE);
                                adapter.setPlans(planList);
                                // The adapter is attached only here, after a non-empty result, so
                                // getCount is never called while plans is still null.
                                planlistView.setAdapter(adapter);
                            }else{
                                // An empty result shows the empty-state layout and leaves the list
                                // hidden.
                                null_planbook.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A status other than "0" shows the server's msg text instead of
                            // updating the list.
                            ToastUtil.Companion.t2show( subObject.getString("msg"));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String e) {
                // On failure the loading layout is still hidden, and a "load failed" toast is
                // shown.
                loadingpage.setVisibility(View.GONE);
                ToastUtil.Companion.t2show("加载失败");
            }
        });
    }

    /**
     * Binds each plan to a row built from item_planbooklist and holds the delete-confirmation
     * logic for that row.
     */
    public class PlanBookAdapter extends BaseAdapter {
        public List<PlanBookListModel> plans;
        public void setPlans(List<PlanBookListModel> ps){
            this.plans=ps;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public Object getItem(int i) {
            return plans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder=null;
            // Rows are recycled: a new view is inflated and its children cached in a holder only
            // when the list gives no view to reuse.
            if(view==null){
                itemViewHolder=new ItemViewHolder();
                view= LayoutInflater.from(PlanBookListActivity.this).inflate(R.layout.item_planbooklist,null);
                itemViewHolder.customer_name=(TextView) view.findViewById(R.id.customer_name);
                itemViewHolder.details=(TextView) view.findViewById(R.id.details);
                itemViewHolder.prod_name=(TextView) view.findViewById(R.id.prod_name);
                itemViewHolder.time=(TextView)view.findViewById(R.id.time);
                itemViewHolder.delete_plan=(TextView)view.findViewById(R.id.delete_plan);
                itemViewHolder.planbook_status=(ImageView)view.findViewById(R.id.planbook_status);
                itemViewHolder.addprod=(LinearLayout)view.findViewById(R.id.addprod);
                itemViewHolder.input_tv_layout=view.findViewById(R.id.bottom);
                view.setTag(itemViewHolder);
            }else{
                itemViewHolder=(ItemViewHolder)view.getTag();
            }
            PlanBookListModel pblm=plans.get(i);
            // Only the last row shows the bottom layout; with three plans only i == 2 shows it.
            // The GONE branch is needed because a recycled view may come from the last row.
            if(i==(plans.size()-1)){
                itemViewHolder.input_tv_layout.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.input_tv_layout.setVisibility(View.GONE);
            }
            itemViewHolder.customer_name.setText(pblm.getCustname());
            itemViewHolder.details.setText(pblm.getDescription());
            itemViewHolder.prod_name.setText(pblm.getProdname());
            itemViewHolder.time.setText(pblm.getDate());
            // A recycled row may still hold the add-on product views of the plan it showed before,
            // so they are removed before new ones are added.
            itemViewHolder.addprod.removeAllViews();
            if(pblm.getAddprodlist()!=null&&pblm.getAddprodlist().size()>0){
                itemViewHolder.addprod.setVisibility(View.VISIBLE);
                // One view_addprod view is inflated per add-on product, showing its name.
                for (AddLists ls:pblm.getAddprodlist()){
                    View addv = LayoutInflater.from(PlanBookListActivity.this).inflate(R.layout.view_addprod,null);
                    TextView tv=(TextView)addv.findViewById(R.id.addprodname);
                    tv.setText(ls.getProdname());
                    addv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    itemViewHolder.addprod.addView(addv);
                }
            }else{
                itemViewHolder.addprod.setVisibility(View.GONE);
            }

            // "Y" in any case shows the read icon; any other value, including null, shows the
            // unread icon.
            if("Y".equalsIgnoreCase(pblm.getIsread())) {//已读
                itemViewHolder.planbook_status.setImageResource(R.drawable.user_jihuashu_yidu);
            }else{//未读
                itemViewHolder.planbook_status.setImageResource(R.drawable.user_jihuashu_weidu);
            }
            // A new listener is set on each bind so it captures this row's current position i.
            itemViewHolder.delete_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(PlanBookListActivity.this);
                    builder.setMessage("确定要删除吗？");

                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The guard re-checks i against the list as it is when "yes"
                                    // is pressed, since the list may have shrunk after the row was
                                    // bound, for example through another delete.
                                    if(plans!=null&&plans.size()!=0
                                            &&i>=0&&i<plans.size()
                                            &&plans.get(i)!=null){
                                        String arg=plans.get(i).planid;
                                        // Passes the plan id, its position and its product name to
                                        // deleteItem, which removes the row only after the server
                                        // reports success.
                                        deleteItem(arg,i,plans.get(i).prodname);
                                    }
                                    dialog.cancel();

                                }
                            });
                    builder.create().show();
                }
            });

            return view;
        }

        public class ItemViewHolder{
            public TextView customer_name;
            public TextView details;
            public TextView prod_name;
            public TextView time;
            public TextView delete_plan;
            public ImageView planbook_status;
            public LinearLayout addprod;
            public View input_tv_layout;
        }
    }
    //删除方案项
    public void deleteItem(String planid,int postion,String protName)
    {
        try {
            // Posts "CST-03-2" with the plan id and product name; the local row is removed only
            // when the reply status is "0".
            JSONObject subJsonObject=new JSONObject();
            subJsonObject.put("userid",getUserid());
            // custid is sent empty from this screen.
            subJsonObject.put("custid","");
            subJsonObject.put("planid",planid);
            subJsonObject.put("prodname",protName);
            HttpRequest.post("CST-03-2", PlanBookListActivity.this, subJsonObject.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject subObject=new JSONObject(json);
                        // Any status other than "0", or a reply that fails to parse, stops here
                        // with a toast and leaves the list unchanged.
                        if(!"0".equals(subObject.getString("status"))){
                            ToastUtil.Companion.t2show(subObject.optString("msg"));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.Companion.t2show("删除失败");
                        return;
                    }
                    // Removes by the position captured when the row was bound; the bounds check
                    // skips removal when that position no longer exists.
                    if(postion>=0&&postion<planList.size()){
                        planList.remove(postion);
                    }
                    // When the last plan is deleted, the list is hidden and the empty-state layout
                    // shown.
                    if(planList!=null&&planList.size()==0){
                        planlistView.setVisibility(View.GONE);
                        null_planbook.setVisibility(View.VISIBLE);
                    }
                    // The adapter holds the same list, so notifying it is enough to redraw without
                    // the removed row.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String e) {
                    ToastUtil.Companion.t2show("删除失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops EventBus from delivering events to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
