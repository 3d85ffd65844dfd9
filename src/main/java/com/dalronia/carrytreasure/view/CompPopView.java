/*
 * Lists companies in a full-width popup, marks the stored company with a check icon and reports a
 * tapped company to the caller. initData inflates the layout, attaches MyAdapter over the list
 * field and scrolls to the position kept in the static AppApplication field itemSelected. It also
 * copies the stored company code into code, which getView compares with each row. A row tap writes
 * its position and code back to AppApplication, sends name, code and description to the callback,
 * and dismisses. A tap on the empty area only dismisses. setListData swaps the list and redraws.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.carrytreasure.bean.Comp;
import com.dalronia.saleshelper.R;

import java.util.List;

public class CompPopView extends PopupWindow {
    private View popView;
    LinearLayout comp_empty;
    private ListView compView;
    private MyAdapter adapter;
    private int resId;
    private Context mContext;
    /**
     * Static, so every instance reads and writes the same application state.
     */
    static AppApplication app=AppApplication.getApp();
    List<Comp> list;
    /**
     * getView reads this on every row bind to decide which row gets the check mark.
     */
    String code="";
    private BackResults result;

    public CompPopView(List<Comp> compList,int resId,Context context,BackResults result) {
        super(context);
        list=compList;
        this.resId=resId;
        mContext=context;
        this.result=result;
        initData();
    }

    public void initData(){
        popView = LayoutInflater.from(mContext).inflate(resId,null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

        compView=(ListView)popView.findViewById(R.id.compView);
        comp_empty=(LinearLayout) popView.findViewById(R.id.comp_empty);
        adapter=new MyAdapter();
        compView.setAdapter(adapter);
        // Scrolls to the last tapped position. The check mark itself comes from code, not from
        // this position.
        compView.setSelection(app.itemSelected);
        compView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and code are saved before the callback, so the next popup opens at
                // this row with it checked.
                app.itemSelected=position;
                code=list.get(position).getCompcode();
                app.setCompcode(code);
                result.sendResult(list.get(position).getCompname(),code,list.get(position).getCompdes());
                dismiss();
            }
        });

        // The area outside the list closes the popup without calling the callback.
        comp_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        compView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Assigned after the adapter is attached. Rows are only drawn on a later layout pass,
        // which reads this value.
        code=app.getCompcode();
    }

    /**
     * Replaces the list and redraws. code and itemSelected are kept, so the check follows the
     * stored code into the new list.
     */
    public void setListData(List<Comp> comp){
        list=comp;
        adapter.notifyDataSetChanged();
    }
    public interface BackResults{
        public void sendResult(String name,String code,String des);
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's holder so each view is looked up only once per row view.
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choicecomp, null);
                vh.ischeck=(ImageView)convertView.findViewById(R.id.ischeck);
                vh.name = (TextView) convertView.findViewById(R.id.compNameTxt);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Comp c = list.get(position);
            vh.name.setText(c.getCompname());
            // Only a non-empty code updates the icon and text colour. Matching ignores case, so
            // codes ab and AB mark the same row.
            if(code!=null && !"".equals(code)){
                if(code.equalsIgnoreCase(c.getCompcode())){
                    vh.ischeck.setVisibility(View.VISIBLE);
                    vh.name.setTextColor(Color.parseColor("#5b52b5"));
                }else{
                    vh.ischeck.setVisibility(View.INVISIBLE);
                    vh.name.setTextColor(Color.parseColor("#333333"));
                }
            }


            return convertView;

        }
    }
    /**
     * Holds a row's name text and check icon, stored in the row view's tag.
     */
    class ViewHolder {
        TextView name;
        ImageView ischeck;
    }
}
