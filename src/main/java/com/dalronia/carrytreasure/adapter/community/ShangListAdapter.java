/*
 * Shows ShangInfo records in a RecyclerView, each with a user's avatar, badges, name, signature,
 * "+" points and a formatted time. The list is replaced through setItems and grown through
 * addItems, each followed by a full refresh. Tapping the avatar, name, badges or signature opens
 * NewOtherPersonCenterActivity for that user. A tap elsewhere on the row closes the hosting
 * Activity only when the source given at construction is "shang".
 */
package com.dalronia.carrytreasure.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.Community.ShangInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.StringUtils;

public class ShangListAdapter extends RecyclerView.Adapter<ShangListAdapter.ShangViewHolder>
{
    private Context context;
    private List<ShangInfo> items;
    private String source;// 数据来源，为 shang 时点击条目关闭页面
    private String currentUserId;

    public ShangListAdapter(Context context, String source)
    {
        this.items = new ArrayList<>();
        this.context = context;
        this.source = source;
        currentUserId = AppCacheStore.getUserId();
    }

    /**
     * Clears the current list, unless it is the passed one, before replacing it; the passed list is then kept as is and later
     * changed by addItems.
     */
    public void setItems(List<ShangInfo> itemsSource)
    {
        if (items != itemsSource)
        {
            items.clear();
        }
        items = itemsSource;
        notifyDataSetChanged();
    }

    public void addItems(List<ShangInfo> itemsSource)
    {
        items.addAll(itemsSource);
        // Refreshes every row, not only the appended range.
        notifyDataSetChanged();
    }

    @Override
    public ShangViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = View.inflate(context, R.layout.item_shanglist, null);
        return new ShangViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShangViewHolder holder, int position)
    {
        final ShangInfo item = items.get(position);

        //头像
        String headUrl = item.getUserheadurl();
        holder.avatar.setVisibility(View.VISIBLE);
        // Loads the avatar at 44 dp in both dimensions, converted to pixels for the current screen
        // density.
        ImageLoader.loadSized(headUrl, R.drawable.user_card_head, DensityUtil.dp2px(context, 44.0F), DensityUtil.dp2px(context, 44.0F), holder.avatar);

        //认证图标
        String auth = item.getIsauthentication();
        // Only the exact, case-sensitive "Y" shows the badge; null, empty or "y" hide it.
        if (auth != null && "Y".equals(auth))
        {
            holder.authBadge.setVisibility(View.VISIBLE);
        } else {
            holder.authBadge.setVisibility(View.GONE);
        }

        // 用户等级
        String levelIcon = item.getUserlevelpic();
        // Hidden when the URL is null or empty; every bind sets visibility both ways because
        // holders are reused.
        if (!StringUtils.isEmptyOrNull(levelIcon))
        {
            holder.levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(levelIcon, holder.levelIcon);
        } else {
            holder.levelIcon.setVisibility(View.GONE);
        }

        // The experience text always stays hidden, while the points and time views are hidden here
        // and made visible again below, so both always show.
        holder.experienceText.setVisibility(View.GONE);
        holder.shangNumText.setVisibility(View.GONE);
        holder.shangTimeText.setVisibility(View.GONE);

        //用户名
        holder.nameText.setText(item.getUsername());
        //用户签名
        String usersign = item.getUsersign();
        setTextOrHide(holder.signText, usersign);

        holder.rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.shangNumText.setVisibility(View.VISIBLE);
        holder.shangTimeText.setVisibility(View.VISIBLE);
        // e.g. a points value of 20 shows as "+20".
        holder.shangNumText.setText("+" + item.getShangpoints());
        holder.shangTimeText.setText(StringUtils.formatTimestamp(item.getShangtime()));

        // Each of these five views gets its own listener instance, all opening the same user's
        // page.
        holder.avatar.setOnClickListener(createItemClickListener(item));
        holder.nameText.setOnClickListener(createItemClickListener(item));
        holder.authBadge.setOnClickListener(createItemClickListener(item));
        holder.levelIcon.setOnClickListener(createItemClickListener(item));
        holder.signText.setOnClickListener(createItemClickListener(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs context to be an Activity, but only when source matches "shang"
                // in any letter case; otherwise the row tap does nothing.
                if ("shang".equalsIgnoreCase(source))
                {
                    ((Activity) context).finish();
                }
            }
        });

        // The divider is hidden only under the last row.
        if (position == items.size() - 1)
        {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows content when it is neither null nor empty, and otherwise hides the view without
     * clearing its old text.
     */
    private void setTextOrHide(TextView view, String content)
    {
        if (!StringUtils.isEmptyOrNull(content))
        {
            view.setVisibility(View.VISIBLE);
            view.setText(content);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    private View.OnClickListener createItemClickListener(ShangInfo item)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick flags are dropped before any Activity is
                // started.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, NewOtherPersonCenterActivity.class);
                // Only the user id is passed, under the "userid" key.
                intent.putExtra("userid",item.getUserid());
                context.startActivity(intent);
            }
        };
    }

    /**
     * Each view is looked up once per holder, and the holder is reused across binds.
     */
    public static class ShangViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatar;
        private ImageView authBadge;
        private TextView experienceText;
        private TextView nameText;
        private TextView signText;
        private ImageView levelIcon;
        private TextView newBadgeText;

        private TextView shangNumText;
        private TextView shangTimeText;

        private LinearLayout rightLayout;
        private View divider;

        public ShangViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_avatar);
            experienceText = itemView.findViewById(R.id.item_jinyan);
            nameText = itemView.findViewById(R.id.item_name);
            signText = itemView.findViewById(R.id.item_sign);
            shangNumText = itemView.findViewById(R.id.item_shang_num);
            shangTimeText = itemView.findViewById(R.id.item_shang_time);
            newBadgeText = itemView.findViewById(R.id.item_shang_new);
            divider = itemView.findViewById(R.id.divider_line);
            authBadge = itemView.findViewById(R.id.item_auth);
            levelIcon = itemView.findViewById(R.id.item_dengji);
            rightLayout = itemView.findViewById(R.id.item_right);
        }
    }
}
