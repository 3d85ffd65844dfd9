/*
 * Lists the recently viewed products stored in the SQLite table "recentlist" and lets the user
 * open one or clear them all. initParams opens a writable database and queries every row. initUI
 * reads the cursor into allVisits, copies those entries into visits in reverse order and binds
 * VisitAdapter, which always reads the visits field. Tapping a row opens the product detail screen
 * with that product's key, name and type, and the clear button deletes every row after
 * confirmation. The database stays open for the activity's lifetime and is closed in onDestroy.
 */
package com.dalronia.carrytreasure.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.prod.PrdsDetailNewActivity;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.carrytreasure.utils.MySQLiteUtils;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogBuilder;

/**
 * 最近查看页面
 */

public class RecentVisitActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout backLayout;//返回
    public TextView clearButton;//清除历史产品
    public LinearLayout blankView;//空页面显示

    public ListView recentList;//显示最近产品
    public VisitAdapter visitAdapter;//列表adapter
    public List<SearchResultParams.ProdParms> visits;//列表adapter装载数据实体
    public List<SearchResultParams.ProdParms> allVisits;//从数据库读取的全部记录

    public MySQLiteUtils.MyDataHelper dbHelper;
    public SQLiteDatabase database;
    public Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_visit);
        initParams();
        initUI();
    }

    private void initParams() {
        dbHelper = new MySQLiteUtils.MyDataHelper(this);
        // Kept open so that the clear dialog can delete rows later; onDestroy closes it.
        database = dbHelper.getWritableDatabase();//获取数据库并设置可读可写
        // No selection, grouping or ordering is given, so every row comes back in whatever order
        // SQLite yields.
        cursor = database.query("recentlist", null, null, null, null, null, null, null);//读取列表中所有记录
        backLayout = findViewById(R.id.back_image_layout_id);
        clearButton = findViewById(R.id.title_wiper);
        recentList = findViewById(R.id.recent_list);
        blankView = findViewById(R.id.recent_blank);
        visitAdapter = new VisitAdapter();
        visits = new ArrayList<>();
        allVisits=new ArrayList<>();
    }


    private void initUI() {
       // Each row fills the constructor's first four slots from prodname, prodkey, prodtype and
       // prodtags, and the remaining six are empty strings.
       while(cursor.moveToNext()){
            String url = cursor.getString(cursor.getColumnIndex("prodname"));
            String id = cursor.getString(cursor.getColumnIndex("prodkey"));
            String title = cursor.getString(cursor.getColumnIndex("prodtags"));
            String content = cursor.getString(cursor.getColumnIndex("prodtype"));
            SearchResultParams.ProdParms parm = new SearchResultParams.ProdParms(url, id, content, title, "", "", "", "", "", "");
            allVisits.add(parm);
       }

       if(allVisits.size()>0){
           // Reverses the cursor order so the last row read is shown first, e.g. rows A, B, C are
           // listed as C, B, A.
           for(int i=allVisits.size()-1;i>-1;i--){
               visits.add(allVisits.get(i));
           }
       }else{
           // Both lists are empty here, so sharing one instance changes nothing.
           visits=allVisits;
       }

        //初始化空白页面
        if (visits.size() == 0) {
            blankView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        }


        clearButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        recentList.setAdapter(visitAdapter);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into visits, so this is the entry shown in the tapped
                // row.
                SearchResultParams.ProdParms prodParms = (SearchResultParams.ProdParms) visitAdapter.getItem(position);
                Intent intent = new Intent(RecentVisitActivity.this, PrdsDetailNewActivity.class);
                intent.putExtra("prodkey", prodParms.prodkey);
                intent.putExtra("prodname", prodParms.prodname);
                intent.putExtra("prodtype", prodParms.prodtype);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_layout_id:
                RecentVisitActivity.this.finish();
                break;
            case R.id.title_wiper:
                showClearDialog();
                break;
            default:
                break;
        }

    }


    public void showClearDialog() {
        final AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(this);
        builder.setTitle("");
        builder.setMessage("确认清空所有的浏览记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes every row from the table, then empties visits in place, so the
                        // adapter, which reads that same list, shows no rows.
                        database.execSQL("delete from recentlist");
                        visits.removeAll(visits);
                        visitAdapter.notifyDataSetChanged();
                        blankView.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        //创建一个AlertDialog出来并显示
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in initParams, after the call that clears rows can no longer
        // happen.
        database.close();
        super.onDestroy();
    }

    //显示最近产品效果的ViewHolder
    public static class ViewHolder {
        public TextView nameView;//产品名
        public TextView tagsView;//产品标签
        public ImageView iconView;//产品图片
    }

    //显示最近产品列表的adapter
    public class VisitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return visits.size();
        }

        @Override
        public Object getItem(int position) {
            return visits.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // given its holder; otherwise the holder is read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(RecentVisitActivity.this).inflate(R.layout.item_product_list, null);
                viewHolder.nameView = convertView.findViewById(R.id.prodname_text_id);
                viewHolder.tagsView = convertView.findViewById(R.id.prodtags_text_id);
                viewHolder.iconView = convertView.findViewById(R.id.icon_image_id);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SearchResultParams.ProdParms parms = visits.get(position);
            // Only the name and tags are bound, and both are overwritten on every call, so
            // recycled rows never keep stale text.
            viewHolder.nameView.setText(parms.prodname);
            viewHolder.tagsView.setText(parms.prodtags);
            return convertView;
        }
    }


}
