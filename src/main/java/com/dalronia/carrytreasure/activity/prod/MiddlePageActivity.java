/*
 * Shows a list of products handed in by the launching screen under a title, and when a row is
 * tapped opens the next screen according to that title. For two of the titles it first asks the
 * server whether the product has a document URL. If it does, the document opens in
 * OpenFileActivity; if it does not, or the request fails, a native detail screen opens instead.
 * The shared requesting flag lets only one such lookup run at a time, and the response callbacks
 * clear it in their branches so a later tap can start a new lookup.
 */
package com.dalronia.carrytreasure.activity.prod;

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

import com.dalronia.saleshelper.R;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.OpenFileActivity;
import com.dalronia.carrytreasure.bean.CachePrdsList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.ResponseCallback;
import unnamed.StringUtils;

public class MiddlePageActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout backLayout;
    public TextView titleView;
    public ListView listView;
    public String title;
    /**
     * Filled from the "prodlist" intent extra in initUI; the adapter reads this list directly, so
     * it must be set before the list view asks for rows.
     */
    public ArrayList<CachePrdsList> prodList;
    public PageAdapter adapter;
    /**
     * Guard shared by getRulePDF and loadClausePage: while true, a tap on any row is ignored
     * rather than starting a second request.
     */
    public boolean requesting = false;

    /**
     * Static entry point that only forwards to the private loadClausePage on the given instance,
     * so the row listener goes through the same guarded path.
     */
    public static void launchClause(MiddlePageActivity activityden, String productid) {
        activityden.loadClausePage(productid);
    }

    //是否是电子文档
    public void getRulePDF(final String productid) {
        // Drops repeated taps while a lookup is outstanding; the flag is reset only inside the
        // callbacks below.
        if (requesting)
            return;
        requesting = true;
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the stack trace is printed and the request is still sent with
        // whatever the object holds.
        try {
            jsonObject.put("prodkey", productid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts {"prodkey": productid} under request code PRD-04; unlike loadClausePage, no
        // loading dialog is shown for this lookup.
        HttpRequest.request("PRD-04", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    if (!StringUtils.isEmpty(s)){
                        JSONObject jsonObject = new JSONObject(s);
                        // Only status "0" counts as success; any other status, or a missing one,
                        // falls through to RuleDetailActivity with just the product key.
                        if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {
                            String pdfurl = "";
                            if (jsonObject.has("pdfurl"))
                                pdfurl = jsonObject.getString("pdfurl");
                            String prodname = "";
                            if (jsonObject.has("prodname"))
                                prodname = jsonObject.getString("prodname");
                            Intent intent = new Intent();
                            // An empty or missing pdfurl means there is no document, so
                            // RuleDetailActivity renders the rules natively; e.g.
                            // {"status":"0","pdfurl":""} takes this branch.
                            if (StringUtils.isEmpty(pdfurl)) {
                                intent.setClass(MiddlePageActivity.this, RuleDetailActivity.class);
                                intent.putExtra("prodkey", productid);
                                startActivity(intent);
                                requesting = false;
                            } else {
                                // A non-empty pdfurl opens OpenFileActivity with that URL, titled
                                // with the server's prodname (an empty string if absent).
                                intent.setClass(MiddlePageActivity.this, OpenFileActivity.class);
                                intent.putExtra("url", pdfurl);
                                intent.putExtra("title", prodname);
                                startActivity(intent);
                                requesting = false;
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(MiddlePageActivity.this, RuleDetailActivity.class);
                            intent.putExtra("prodkey", productid);
                            startActivity(intent);
                            requesting = false;
                        }
                    } else {
                        // An empty body opens nothing; only the flag is reset so the user can tap
                        // again.
                        requesting = false;
                    }
                } catch (Exception e) {
                    // Any parse or lookup error also just resets the flag without navigating.
                    requesting = false;
                }

            }

            @Override
            public void onFailure(String s) {
                // A network or server failure still lets the user through to the native rules
                // screen keyed by productid.
                Intent intent = new Intent();
                intent.setClass(MiddlePageActivity.this, RuleDetailActivity.class);
                intent.putExtra("prodkey", productid);
                startActivity(intent);
                requesting = false;
            }
        });
    }

    /**
     * Row adapter over prodList that keeps no copy of its own, so changes to prodList appear after
     * notifyDataSetChanged.
     */
    public class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return prodList.size();
        }

        @Override
        public Object getItem(int position) {
            return prodList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View recycling: the row layout is inflated and its name TextView cached once per row
            // view, then reused through the view's tag on later calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MiddlePageActivity.this)
                        .inflate(com.dalronia.saleshelper.R.layout.list_item_middle, null);
                holder.nameText = (TextView) convertView.findViewById(com.dalronia.saleshelper.R.id.prds_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CachePrdsList cachePrdsList =  prodList.get(position);
            holder.nameText.setText(cachePrdsList.getProdname());
            return convertView;
        }

        public class ViewHolder {
            public TextView nameText;
        }
    }

    public void initUI() {
        backLayout = findViewById(R.id.back);
        titleView = findViewById(com.dalronia.saleshelper.R.id.title);
        listView = findViewById(com.dalronia.saleshelper.R.id.list_view);
        backLayout.setOnClickListener(this);
        title = getIntent().getStringExtra("title");
        // Both extras must be supplied by the launcher, since the adapter calls prodList.size()
        // and prodList.get() with no null check.
        prodList = (ArrayList<CachePrdsList>) getIntent().getSerializableExtra("prodlist");
        adapter = new PageAdapter();
        listView.setAdapter(adapter);
        titleView.setText(title);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CachePrdsList cachePrdsList = prodList.get(position);
                Intent intent = new Intent();
                // The exact title string picks the action for a tapped row: the first opens
                // ProfitClauseActivity with flag 0 plus the row's pageid, the second goes through
                // launchClause, and the third goes through getRulePDF. Any other title leaves taps
                // without effect.
                if ("保险利益".equals(title)) {
                    intent.setClass(MiddlePageActivity.this, ProfitClauseActivity.class);
                    intent.putExtra("prodkey", cachePrdsList.getProdkey());
                    intent.putExtra("pageid", cachePrdsList.getPageid());
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                } else if ("条款全文".equals(title)) {
                    launchClause(MiddlePageActivity.this, cachePrdsList.getProdkey());
                } else if ("投保规则".equals(title)) {
                    getRulePDF(cachePrdsList.getProdkey());
                }


            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back bar is registered with this listener, and it closes the screen.
        if (i == R.id.back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run after setContentView because it looks up views in this layout.
        setContentView(com.dalronia.saleshelper.R.layout.activity_middlepage);
        initUI();

    }

    /*条款全文*/
    private void loadClausePage(final String productid) {
        if (requesting)
            return;
        // This lookup shows a loading dialog, which both callbacks dismiss before doing anything
        // else.
        showLoadingDialog();
        requesting = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("prodkey", productid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request body as getRulePDF, but under code PRD-03.
        HttpRequest.request("PRD-03", this, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                cancelLoadingDialog();
                try {
                    if (!StringUtils.isEmpty(s)){
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {
                            String pdfurl = "";
                            if (jsonObject.has("pdfurl"))
                                pdfurl = jsonObject.getString("pdfurl");
                            String prodname = "";
                            if (jsonObject.has("prodname"))
                                prodname = jsonObject.getString("prodname");
                            Intent intent = new Intent();
                            // Without a document URL the clause text is shown natively in
                            // ProfitClauseActivity with flag 1, unlike the flag 0 launch from
                            // initUI.
                            if (StringUtils.isEmpty(pdfurl)) {
                                intent.setClass(MiddlePageActivity.this, ProfitClauseActivity.class);
                                intent.putExtra("prodkey", productid);
                                intent.putExtra("flag", 1);
                                startActivity(intent);
                                requesting = false;
                            } else {
                                intent.setClass(MiddlePageActivity.this, OpenFileActivity.class);
                                intent.putExtra("url", pdfurl);
                                intent.putExtra("title", prodname);
                                startActivity(intent);
                                requesting = false;
                            }
                        } else {
                            // A non-success or missing status takes the same native fallback with
                            // flag 1.
                            Intent intent = new Intent();
                            intent.setClass(MiddlePageActivity.this, ProfitClauseActivity.class);
                            intent.putExtra("prodkey", productid);
                            intent.putExtra("flag", 1);
                            startActivity(intent);
                            requesting = false;
                        }
                    } else {
                        requesting = false;
                    }
                } catch (JSONException e) {
                    // A malformed body resets the flag without navigating.
                    requesting = false;
                }

            }

            @Override
            public void onFailure(String s) {
                cancelLoadingDialog();
                // On failure the user still reaches the native clause screen with flag 1.
                Intent intent = new Intent();
                intent.setClass(MiddlePageActivity.this, ProfitClauseActivity.class);
                intent.putExtra("prodkey", productid);
                intent.putExtra("flag", 1);
                startActivity(intent);
                requesting = false;
            }
        });
    }
}
