/*
 * Lists the products handed over by the calling screen and opens one of their documents on tap.
 * The caller passes a title under "title" and a serializable ArrayList of CachePrdsList under
 * "prodlist". initUI shows the title, binds the list to MyAdapter and installs a click listener.
 * The same title decides, on each tap, which activity starts and which extras it receives.
 */
package com.dalronia.carrytreasure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.CachePrdsList;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

public class MiddlePageActivity extends BaseActivity implements  View.OnClickListener {
    RelativeLayout back;
    TextView titlename;
    ListView list_view;
    MyAdapter adapter;
    String title;
    ArrayList<CachePrdsList> prodlists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this,true);
        setContentView(R.layout.activity_middlepage);
        initUI();
    }

    public void initUI(){
        back = (RelativeLayout)findViewById(R.id.back);
        titlename = (TextView)findViewById(R.id.title);
        list_view = (ListView)findViewById(R.id.list_view);
        back.setOnClickListener(this);
        title = getIntent().getStringExtra("title");
        // The "prodlist" extra is cast without a check. getCount calls size on it, so the caller
        // has to supply this extra.
        prodlists = (ArrayList<CachePrdsList>)getIntent().getSerializableExtra("prodlist");
        adapter = new MyAdapter();
        list_view.setAdapter(adapter);
        titlename.setText(title);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each tap builds an intent whose target depends on the title matching one of
                // three fixed strings. The first two open ProfitClauseActivity with the row's
                // prodkey and flag 0 or 1, and the first also passes pageid. The third opens
                // RuleDetailActivity with prodkey only.
                CachePrdsList list = prodlists.get(i);
                Intent intent = new Intent();
                if("保险利益".equals(title)){
                    intent.setClass(MiddlePageActivity.this, ProfitClauseActivity.class);
                    intent.putExtra("prodkey", list.getProdkey());
                    intent.putExtra("pageid", list.getPageid());
                    intent.putExtra("flag", 0);
                }else if("条款全文".equals(title)){
                    intent.setClass(MiddlePageActivity.this, ProfitClauseActivity.class);
                    intent.putExtra("prodkey", list.getProdkey());
                    intent.putExtra("flag", 1);
                }else if("投保规则".equals(title)){
                    intent.setClass(MiddlePageActivity.this, RuleDetailActivity.class);
                    intent.putExtra("prodkey", list.getProdkey());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rows map one to one onto prodlists. getItemId returns 0 for every row, so item ids do not
     * tell rows apart.
     */
    public class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return prodlists.size();
        }

        @Override
        public Object getItem(int i) {
            return prodlists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses a recycled row when one is given and caches its name TextView in a ViewHolder
            // tag. Each row shows only the product name.
            if(view == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(MiddlePageActivity.this).inflate(R.layout.list_item_middle,null);
                holder.name = (TextView)view.findViewById(R.id.prds_name);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            CachePrdsList list = prodlists.get(i);
            holder.name.setText(list.getProdname());
            return view;
        }
        class ViewHolder{
            TextView name;
        }
    }
}
