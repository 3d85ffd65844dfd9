/*
 * Binds a list of PlanBook records to list rows, one row per plan, showing the customer's sex and
 * age, the product count with the first product's name, the creation time and a marker for plans
 * flagged "Y". setList must be called before the list view asks for counts or rows, because
 * getCount and getView read the list directly. Rows are recycled: a fresh row is inflated, xUtils
 * fills the ViewHolder fields from their @ViewInject ids, and the holder is kept as the view's tag
 * for later binds.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.bean.PlanBook;
import com.dalronia.carrytreasure.bean.Products;
import com.dalronia.saleshelper.R;

import java.util.List;

public  class CreatedPlanAdapter extends BaseAdapter {
    private List<PlanBook> list ;
    private Context context;
    /**
     * Holds the row's text views, filled once by ViewUtils.inject from the annotated ids so
     * recycled rows skip repeated lookups.
     */
    static class ViewHolder {
        @ViewInject(R.id.plan_exist_sex)
        private TextView plan_exist_sex;
        @ViewInject(R.id.plan_exist_age)
        private TextView plan_exist_age;
        @ViewInject(R.id.plan_exist_prodsNum)
        private TextView plan_exist_prodsNum;
        @ViewInject(R.id.plan_exist_proName)
        private TextView plan_exist_proName;
        @ViewInject(R.id.plan_exist_sendTime)
        private TextView plan_exist_sendTime;
        @ViewInject(R.id.set_constant)
        private TextView set_constant;

    }

    public CreatedPlanAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the backing list without notifying observers, so a shown list refreshes only after
     * the caller calls notifyDataSetChanged.
     */
    public void setList(List<PlanBook> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_exist_listview_item,
                    null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was stored in its tag when it was
            // first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        PlanBook plan = list.get(position);
        // A null entry skips all binding, so the recycled row keeps whatever the previous plan
        // wrote into it.
        if(plan != null){
            // Sex code "1" maps to "男" and "2" to "女"; any other value is shown unchanged, and an
            // empty or null result hides the view.
            String sex = "";
            if("1".equals(plan.getCustsex()))
                sex = "男";
            else if("2".equals(plan.getCustsex()))
                sex = "女";
            else
                sex = plan.getCustsex();
            if(TextUtils.isEmpty(sex))
                holder.plan_exist_sex.setVisibility(View.GONE);
            else {
                // Visibility is restored explicitly because a recycled row may have had this view
                // hidden by an earlier plan with no sex.
                holder.plan_exist_sex.setVisibility(View.VISIBLE);
                holder.plan_exist_sex.setText(sex);
            }
            // e.g. an age of 35 is shown as "35岁".
            holder.plan_exist_age.setText(plan.getCustage() + "岁");
            List<Products> listprol = plan.getProds();
            // Product count and first product name are shown when the plan has at least one
            // product and cleared otherwise; creation time and the star marker are always refreshed.
            if (listprol != null && listprol.size() > 0) {
                // e.g. a plan with three products shows "3款产品" next to the first product's name.
                holder.plan_exist_prodsNum.setText(listprol.size() + "款产品");
                holder.plan_exist_proName.setText(listprol.get(0).getProdname());
            } else {
                holder.plan_exist_prodsNum.setText("");
                holder.plan_exist_proName.setText("");
            }
            holder.plan_exist_sendTime.setText(plan.getCreatetime());
            String isshow = plan.getIsmostuse();
            // Only the exact string "Y" shows the marker; every other value hides it, which also
            // resets rows recycled from a marked plan.
            if ("Y".equals(isshow)) {
                holder.set_constant.setVisibility(View.VISIBLE);
            } else {
                holder.set_constant.setVisibility(View.GONE);
            }

        }


        return convertView;
    }
}
