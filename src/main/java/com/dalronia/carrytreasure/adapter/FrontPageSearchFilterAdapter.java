/*
 * Feeds a grid of filter buttons, one per SearchBean, and ties them to static state on
 * ProductFragment. The fragment's title text decides which button looks selected on each bind. A
 * click rewrites that title, the recommendation code and the saved preferences, reloads
 * recommendations and closes the filter panel. The entry named "全部" is displayed as "推荐产品", and
 * the two names count as the same selection throughout. setList must be called before the grid
 * queries the adapter.
 */
package com.dalronia.carrytreasure.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.fragment.ProductFragment;
import com.dalronia.carrytreasure.utils.SearchBean;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

public class FrontPageSearchFilterAdapter extends BaseAdapter {
    static class ViewHolder {
        @ViewInject(R.id.grid_item_text)
        private TextView grid_item_text;
    }

    private List<SearchBean> list;
    private static Object content;
    /**
     * Gains a text view on every bind, including repeats of recycled ones, so a click can reset
     * the look of every button bound so far before marking the tapped one.
     */
    private List<TextView> tvList = new ArrayList<TextView>();
    private Context context;
    public FrontPageSearchFilterAdapter(Context context) {
        this.context = context;
    }
    public void setList(List<SearchBean> list) {
        this.list = list;
    }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_filter,
                    null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The trimmed name is compared, so " 全部 " is also relabelled "推荐产品".
        if("全部".equals(list.get(position).name.trim().toString()))
            holder.grid_item_text.setText("推荐产品");
        else
            holder.grid_item_text.setText(list.get(position).name);
        tvList.add(holder.grid_item_text);
        // Selection is worked out from ProductFragment.title_more on each bind: a button is
        // highlighted when its trimmed name equals the title, or when it is the "全部" entry and the
        // title reads "推荐产品".
        if(ProductFragment.title_more.getText().toString().trim().equals(list.get(position).name.trim())){
            holder.grid_item_text.setBackgroundResource(R.drawable.btn_sel);
            holder.grid_item_text.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            if("推荐产品".equals(ProductFragment.title_more.getText().toString().trim())
                    && "全部".equals(list.get(position).name.trim())){
                holder.grid_item_text.setBackgroundResource(R.drawable.btn_sel);
                holder.grid_item_text.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                holder.grid_item_text.setBackgroundResource(R.drawable.btn_nor);
                holder.grid_item_text.setTextColor(context.getResources().getColor(R.color.default_text));
            }
        }

        // A new listener is set on every bind so it captures this row's current position; the
        // entry is read from the list again at click time.
        holder.grid_item_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView)v;
                // Tapping "全部" acts only when the title is not already "推荐产品"; tapping it while it
                // is selected matches neither branch and does nothing.
                if("全部".equals(list.get(position).name) && !ProductFragment.title_more.getText().toString().trim().equals("推荐产品")){
                    for(TextView t : tvList){
                        t.setBackgroundResource(R.drawable.btn_nor);
                        t.setTextColor(context.getResources().getColor(R.color.default_text));
                    }
                    tv.setBackgroundResource(R.drawable.btn_sel);
                    // Title, title_text and recommand_code are reset together, and recommendations
                    // are fetched with an empty code.
                    ProductFragment.title_more.setText("推荐产品");
                    ProductFragment.title_text = "推荐产品";
                    ProductFragment.recommand_code = "";
                    ProductFragment.getRecommand("");
                    ProductFragment.search_dialog.setVisibility(View.GONE);
                    // Rotates the more button from 180 to 360 degrees as the filter panel is
                    // hidden.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(ProductFragment.btn_more,"rotation",180,360);
                    oa.start();
                    // Saves the choice under "recommand_comp" and "recommand_code" in the private
                    // "GetDevice" preferences; commit writes synchronously before the handler
                    // continues.
                    sharedPreferencesGetDevice = context.getSharedPreferences("GetDevice", context.MODE_PRIVATE);
                    edit = sharedPreferencesGetDevice.edit();
                    edit.putString("recommand_comp", "推荐产品");
                    edit.putString("recommand_code", "");
                    edit.commit();
                    ProductFragment.isOut = false;
                    ProductFragment.background_header_filter.setVisibility(View.GONE);
                    ProductFragment.product_content.scrollTo(0, 0);
                    ProductFragment.setTitleColor(true);
                }else if(!ProductFragment.title_more.getText().toString().trim().equals(list.get(position).name)
                        && !(ProductFragment.title_more.getText().toString().trim().equals("推荐产品") && list.get(position).name.equals("全部"))){
                    // Reached only when the tapped name differs from the title and is not the "全部"
                    // entry while the title reads "推荐产品", so re-tapping the selected button does
                    // nothing.
                    ProductFragment.title_more.setText(list.get(position).name);
                    ProductFragment.title_text = list.get(position).name;
                    // The tapped entry's key_code becomes recommand_code, is saved, is used for
                    // the fetch and is then stored as comp_key.
                    ProductFragment.recommand_code = list.get(position).key_code;
                    for(TextView t : tvList){
                        t.setBackgroundResource(R.drawable.btn_nor);
                        t.setTextColor(context.getResources().getColor(R.color.default_text));
                    }
                    sharedPreferencesGetDevice = context.getSharedPreferences("GetDevice", context.MODE_PRIVATE);
                    edit = sharedPreferencesGetDevice.edit();
                    edit.putString("recommand_comp", list.get(position).name);
                    edit.putString("recommand_code", list.get(position).key_code);
                    edit.commit();
                    ProductFragment.getRecommand(list.get(position).key_code);
                    ProductFragment.comp_key = list.get(position).key_code;
                    ProductFragment.search_dialog.setVisibility(View.GONE);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(ProductFragment.btn_more,"rotation",180,360);
                    oa.start();
                    ProductFragment.isOut = false;
                    ProductFragment.background_header_filter.setVisibility(View.GONE);
                    ProductFragment.setTitleColor(true);
                    ProductFragment.product_content.scrollTo(0, 0);
                    tv.setBackgroundResource(R.drawable.btn_sel);
                    // Unlike the "全部" branch, this one rebinds the whole grid, so every button is
                    // restyled from the new title.
                    FrontPageSearchFilterAdapter.this.notifyDataSetChanged();
                }

            }
        });
        return  convertView;
    }
    /**
     * Both preference handles are reassigned inside each click handler before they are used.
     */
    private SharedPreferences sharedPreferencesGetDevice;
    private SharedPreferences.Editor edit;
}
