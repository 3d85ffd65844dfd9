/*
 * Binds reminder records into RecyclerView rows showing a customer's initial, name, event date and
 * a title line whose width is capped from the screen width. Data arrives through replaceItems,
 * which refills the list in place, or through setData/setItems, which swap in a copy; each path
 * redraws the whole list. Tapping the round initial area opens CustomerActivity when the record
 * has a customer id and otherwise shows a toast. Tapping the row opens GiftWebViewActivity only
 * for records whose type is "zx" and that carry an item URL, passing along the record's share and
 * contact fields.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.activity.presentins.GiftWebViewActivity;
import com.dalronia.carrytreasure.bean.EventRemindResult;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;

import unnamed.UrlConfig;
import unnamed.ToastUtil;
import unnamed.UserUtil;
import unnamed.DateUtil;
import unnamed.DensityUtils;
import unnamed.StringUtils;

public class PolicyRemindApapter extends RecyclerView.Adapter<PolicyRemindApapter.MyHolder> {
    public ArrayList<EventRemindResult> items = new ArrayList<>();
    public Context context;
    public String remindTitle;
    public String remindSubtitle;

    /**
     * Keeps the context for inflating rows and starting activities, plus two caption strings
     * stored in public fields.
     */
    public PolicyRemindApapter(Context context,String remindTitle,String remindSubtitle) {
        this.context = context;
        this.remindTitle = remindTitle;
        this.remindSubtitle = remindSubtitle;
    }

    /**
     * Copies the given records into the existing list object; a null argument throws.
     */
    public void replaceItems(ArrayList<EventRemindResult> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Forwards to setItems and does nothing else.
     */
    public void setData(ArrayList<EventRemindResult> items) {
        setItems(items);
    }

    /**
     * Replaces the list with a shallow clone, so later changes to the caller's list do not show
     * here, but the records themselves are shared.
     */
    public void setItems(ArrayList<EventRemindResult> items) {
        if(this.items!=null&&this.items.size()>0){
            this.items.clear();
        }
        this.items = (ArrayList<EventRemindResult>) items.clone();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_policyremindlayout,null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        final EventRemindResult item = items.get(position);
        holder.firstNameText.setText(item.getFirstname());
        holder.custNameText.setText(item.getCustname());

        // The raw date is formatted through DateUtil before it is shown; an empty date leaves
        // dateText as it is.
        if(!StringUtils.isEmpty(item.getDate())) {
            holder.dateText.setText(DateUtil.formatDate(item.getDate()));
        }
        holder.introduceText.setText(item.getTitle());
        // Caps the title width at the screen width minus 227dp. For example, a 1080px screen at
        // density 3 gives 1080 - 681 = 399px. The value is recomputed on each bind.
        int wwidth = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context,227.0F);
        holder.introduceText.setMaxWidth(wwidth);
        //设置分割线
        if (position == (items.size()-1)) {
            // Only the last row hides its divider; the others set it visible again because holders
            // are recycled.
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        holder.circleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomerActivity.class);
                intent.putExtra("userid", UserUtil.getUserId(context));
                intent.putExtra("custid", item.getCustid());
                // The intent is built first but only started when the customer id is non-empty;
                // otherwise a toast reports that the user was not found.
                if(!StringUtils.isEmpty(item.getCustid())) {
                    context.startActivity(intent);
                }else{
                    ToastUtil.Toast2.show("未找到该用户");
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent has no target until the type check picks GiftWebViewActivity. An
                // empty or other type, or an empty URL, leaves the tap without effect.
                Intent intent = new Intent();
                String type = item.getType();
                if(!StringUtils.isEmpty(type)) {
                    if ("zx".equals(type)) {
                        intent.setClass(context, GiftWebViewActivity.class);
                        String url = item.getItemurl();
                        if (!StringUtils.isEmpty(url)) {
                            // A URL that does not start with "http" is treated as relative and
                            // prefixed with UrlConfig.getBaseUrl(), so "/gift/a.html" becomes the
                            // base URL plus "/gift/a.html". Because only the prefix is checked,
                            // https URLs also count as absolute.
                            if (!url.startsWith("http")) {
                                url = UrlConfig.getBaseUrl() + url;
                            }
                            // These extra keys are read by name on the receiving side, so they
                            // must match exactly.
                            intent.putExtra("url", url);
                            intent.putExtra("sharetitle", item.getItemsharetitle());
                            intent.putExtra("itemsharesummer", item.getItemsharesummer());
                            intent.putExtra("sharepicurl", item.getItemsharepicurl());
                            intent.putExtra("itemcode", item.getItemcode());
                            intent.putExtra("mobile", item.getMobile());
                            intent.putExtra("idcardnum", item.getIdcardnum());
                            intent.putExtra("custid", item.getCustid());
                            intent.putExtra("custname", item.getCustname());
                            intent.putExtra("email", item.getEmail());
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up the row's child views once at creation, including the right-hand layout.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        public LinearLayout circleLayout;
        public TextView firstNameText;
        public TextView custNameText;
        public TextView dateText;
        public TextView introduceText;
        public View dividerView;
        public RelativeLayout rightLayout;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            circleLayout = (LinearLayout) itemView.findViewById(R.id.circlelayout);
            firstNameText = (TextView) itemView.findViewById(R.id.circletv);
            custNameText = (TextView) itemView.findViewById(R.id.custnametv);
            dateText = (TextView) itemView.findViewById(R.id.time);
            introduceText = (TextView) itemView.findViewById(R.id.introduce);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.rightlayout);
            dividerView = itemView.findViewById(R.id.viewfen);
        }
    }


}
