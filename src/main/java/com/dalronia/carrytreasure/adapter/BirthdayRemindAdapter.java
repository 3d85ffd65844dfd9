/*
 * Binds reminder records into RecyclerView rows, each showing a customer's initial, name and event
 * date, with an icon when the date is close. The list is filled through replaceItems or setItems,
 * and both redraw the whole list. onCreateViewHolder inflates the row layout, MyViewHolder caches
 * its child views, and onBindViewHolder fills them and attaches two click handlers. Tapping the
 * row opens GreetingCardsActivity for that customer, while tapping the round initial area opens
 * CustomerActivity.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.GreetingCardsActivity;
import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.bean.EventRemindResult;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.Date;

import unnamed.DateUtil;
import unnamed.StringUtils;
import unnamed.UserUtil;

/**
 * The context passed in is used both to inflate rows and to start activities, so it has to be one
 * that can start activities.
 */
public class BirthdayRemindAdapter extends RecyclerView.Adapter<BirthdayRemindAdapter.MyViewHolder> {
    public Context context;
    public ArrayList<EventRemindResult> items = new ArrayList<>();
    public BirthdayRemindAdapter(Context context){
        this.context = context;
    }

    /**
     * Refills the existing list object in place, so any holder of a reference to items sees the
     * new content; a null argument throws.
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
     * Swaps in a shallow clone of the argument, so later adds or removes on the caller's list do
     * not reach the adapter, while the record objects themselves stay shared.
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
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the layout params declared on the row's root are not applied against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.item_birthdayremindlyout,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final EventRemindResult item = items.get(position);
        holder.firstNameText.setText(item.getFirstname());
        holder.custNameText.setText(item.getCustname());
        // Holders are reused, so an empty date must blank the text and hide the icon, or the
        // previous row's values would stay on screen.
        if(!StringUtils.isEmpty(item.getDate())) {
            // Shows the detail date followed by the DateUtil-formatted date in full-width
            // parentheses.
            holder.dateText.setText(item.getDetaildate() + "（" + DateUtil.formatDate(item.getDate()) + "）");
            //距离日期不足一天时显示生日图标
            int days = DateUtil.daysBetween(new Date(), DateUtil.parseDate(item.getDate()));
            // Any count below 1 shows the icon, such as 0 or -2, while 3 hides it; both branches
            // set visibility because the holder may come from another row.
            if(days<1){
                holder.birthdayImage.setVisibility(View.VISIBLE);
            }else{
                holder.birthdayImage.setVisibility(View.GONE);
            }
        } else {
            holder.dateText.setText("");
            holder.birthdayImage.setVisibility(View.GONE);
        }
        //设置分割线
        if (position == (items.size()-1)) {
            // Only the last row hides its divider; every other row sets it visible again, since a
            // recycled holder may have been the last row before.
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // The listener captures the record bound at this moment, so the click sends that record's
        // customer id and name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GreetingCardsActivity.class);
                intent.putExtra("type","2");
                intent.putExtra("custid",item.getCustid());
                intent.putExtra("custname",item.getCustname());
                context.startActivity(intent);
            }
        });

        holder.circleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomerActivity.class);
                // The signed-in user's id from UserUtil is sent along with the customer id.
                intent.putExtra("userid", UserUtil.getUserId(context));
                intent.putExtra("custid", item.getCustid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up each child view once when the holder is created, so binding only reads the cached
     * fields.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout circleLayout;
        public TextView firstNameText;
        public TextView custNameText;
        public TextView dateText;
        public TextView shareButton;
        public ImageView birthdayImage;
        public View dividerView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            circleLayout = (LinearLayout) itemView.findViewById(R.id.circlelayout);
            firstNameText = (TextView) itemView.findViewById(R.id.circletv);
            custNameText = (TextView) itemView.findViewById(R.id.custnametv);
            dateText = (TextView) itemView.findViewById(R.id.time);
            shareButton = (TextView) itemView.findViewById(R.id.toubaobtn);
            birthdayImage = (ImageView) itemView.findViewById(R.id.birthdayimg);
            dividerView = itemView.findViewById(R.id.viewfen);
        }
    }

}
