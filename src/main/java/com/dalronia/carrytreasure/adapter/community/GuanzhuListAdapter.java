/*
 * Lists followed users in a RecyclerView. Each row has an avatar, a verified badge, a level image,
 * a signature and a name, plus a follow toggle when setShowFollowButton(true) was called. Tapping
 * the toggle calls updateAttention, which sends the current user id, the row's careuserid and the
 * wanted Y/N state through ServerApi. On a reply with status "0" it rewrites that row's
 * isattention and rebinds all rows, so the button picture follows the server. Each row's name gets
 * a maximum width taken from the screen width minus fixed margins, the button area and the
 * measured level image. Tapping a row outside the button opens NewOtherPersonCenterActivity for
 * that user.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.Community.AttentionInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.AppCacheStore;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.ToastUtils;

public class GuanzhuListAdapter extends RecyclerView.Adapter<GuanzhuListAdapter.AttentionViewHolder> {

    public Context context;
    public List<AttentionInfo> attentionList = new ArrayList<>();
    /**
     * The signed-in user's id, read from AppCacheStore once in the constructor and sent as userid
     * with every follow change.
     */
    public String userId;
    /**
     * Defaults to false, so the follow button stays hidden unless setShowFollowButton(true) is
     * called.
     */
    public boolean showFollowButton;

    public GuanzhuListAdapter(Context context) {
        this.context = context;
        this.userId = AppCacheStore.getUserId();
    }

    /**
     * 设置关注用户的列表
     */
    public void setAttentionList(List<AttentionInfo> list) {
        // The old list is emptied only when a different list object is passed. Clearing when the
        // same object came back would wipe the incoming data. The previous list object itself is
        // emptied, so any other holder of it sees it empty.
        if (this.attentionList != list) {
            this.attentionList.clear();
        }
        this.attentionList = list;
        notifyDataSetChanged();
    }

    /**
     * 添加更多关注用户
     */
    public void addAttentions(List<AttentionInfo> list) {
        attentionList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 更新关注关系：关注/取消关注
     */
    public void updateAttention(String targetUserId, String status, int position) {
        // A JSONException here is only printed, and the request still goes out with whatever
        // fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("careuserid", targetUserId);
            jsonObject.put("isattention", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerApi.request("qar-17", context, jsonObject.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!StringUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        // A reply without a status field is ignored and no toast is shown.
                        if (!json.has("status")) return;

                        // Status "0" means success. The row is the one at the position captured
                        // when the button was bound, and its new isattention comes from the
                        // requested status rather than from the reply.
                        if ("0".equalsIgnoreCase((String) json.get("status"))) {
                            if ("Y".equalsIgnoreCase(status)) {
                                // 关注成功
                                attentionList.get(position).setIsattention("Y");
                                ToastUtils.show("关注成功");
                            } else {
                                // 取消关注
                                attentionList.get(position).setIsattention("N");
                                ToastUtils.show("已取消关注");
                            }
                            // Rebinding picks the button background again from the updated
                            // isattention.
                            notifyDataSetChanged();
                        } else {
                            // Any other status shows the server's msg if there is one and leaves
                            // the row unchanged.
                            if (json.has("msg")) {
                                ToastUtils.show(json.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                try {
                    // The error text is parsed only to pull out msg. Error text that is not JSON
                    // falls into the catch and shows nothing.
                    JSONObject json = new JSONObject(error);
                    if (json.has("msg")) {
                        ToastUtils.show(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    @Override
    public AttentionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_guanzhulist, parent, false);
        return new AttentionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return attentionList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AttentionViewHolder holder, int position) {
        AttentionInfo info = attentionList.get(position);

        // 加载头像
        ImageLoader.displayImage(info.getHeadurl(), R.drawable.user_card_head,
                DensityUtil.dip2px(context, 44f),
                DensityUtil.dip2px(context, 44f),
                holder.headImage);
        holder.headImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 处理认证标识
        if (info.getIsauthentication() != null && "Y".equals(info.getIsauthentication())) {
            // The badge shows only for an exact uppercase "Y". Any other value, including a
            // lowercase "y", hides it, unlike the follow state, which ignores case.
            holder.authIcon.setVisibility(View.VISIBLE);
        } else {
            holder.authIcon.setVisibility(View.GONE);
        }

        // 加载用户等级
        int levelImageWidth = 0;
        String userLevelUrl = info.getUserlevelpic();
        if (!StringUtils.isEmpty(userLevelUrl)) {
            holder.levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(userLevelUrl, holder.levelIcon);
            holder.levelIcon.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED gives the level image's width, which is subtracted from
            // the name's space below. Without a level URL the width stays 0.
            levelImageWidth = holder.levelIcon.getMeasuredWidth();
        } else {
            holder.levelIcon.setVisibility(View.GONE);
        }

        // 设置简介信息
        if (!StringUtils.isEmpty(info.getSign())) {
            holder.signView.setVisibility(View.VISIBLE);
            holder.signView.setText(info.getSign());
        } else {
            holder.signView.setVisibility(View.GONE);
        }

        // 控制关注按钮展示及状态
        int rightPadding;
        if (showFollowButton) {
            holder.followButton.setVisibility(View.VISIBLE);
            // 70 dp is kept free on the right for the visible button; the else branch keeps only
            // 20 dp when the button is hidden.
            rightPadding = DensityUtil.dip2px(context, 70f);

            if ("Y".equalsIgnoreCase(info.getIsattention())) {
                holder.followButton.setText("");
                holder.followButton.setBackgroundResource(R.mipmap.zhibo_geren_yiguanzhu);
            } else {
                holder.followButton.setText("");
                holder.followButton.setBackgroundResource(R.mipmap.shousuo_yonghu_jiaguanzhu);
            }

            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isattention is read at click time, so after a successful update and rebind
                    // the next tap sends the opposite state.
                    String newStatus = "Y".equalsIgnoreCase(info.getIsattention()) ? "N" : "Y";
                    updateAttention(info.getCareuserid(), newStatus, position);
                }
            });
        } else {
            holder.followButton.setVisibility(View.GONE);
            rightPadding = DensityUtil.dip2px(context, 20f);
        }

        // 用户名设置，并根据宽度限制文本显示长度
        int screenWidth = DensityUtil.getScreenWidth(context);
        // With a 1080 px screen, if 85 dp and 70 dp come to 255 px and 210 px and the level image
        // measures 60 px, the name may use 1080 − 255 − 210 − 60 = 555 px.
        int maxTextWidth = screenWidth
                - DensityUtil.dip2px(context, 85f)
                - rightPadding
                - levelImageWidth;
        holder.nameView.setMaxWidth(maxTextWidth);
        holder.nameView.setText(info.getUsername());

        // 控制底部分割线显示
        holder.dividerView.setVisibility(position == attentionList.size() - 1 ? View.GONE : View.VISIBLE);

        // 设置点击事件，跳转用户详情
        holder.itemView.setOnClickListener(buildItemClickListener(info));
    }

    public static class AttentionViewHolder extends RecyclerView.ViewHolder {
        public ImageView headImage;
        public ImageView authIcon;
        public TextView nameView;
        public TextView signView;
        public ImageView levelIcon;
        public TextView followButton;
        public View dividerView;

        public AttentionViewHolder(@NonNull View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.guanzhu_userhead);
            nameView = itemView.findViewById(R.id.guanzhu_username);
            signView = itemView.findViewById(R.id.guanzhu_qianming);
            followButton = itemView.findViewById(R.id.guanzhu_guanzhu);
            authIcon = itemView.findViewById(R.id.guanzhu_renzheng);
            levelIcon = itemView.findViewById(R.id.item_dengji);
            dividerView = itemView.findViewById(R.id.fenge3);
        }
    }

    /**
     * 构建跳转到用户详情页点击事件
     */
    public final View.OnClickListener buildItemClickListener(AttentionInfo info) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, NewOtherPersonCenterActivity.class);
                // The followed user's careuserid is passed as the userid extra, the same id that
                // updateAttention sends as careuserid.
                intent.putExtra("userid", info.getCareuserid());
                context.startActivity(intent);
            }
        };
    }

    /**
     * 设置是否展示关注按钮
     */
    public void setShowFollowButton(boolean show) {
        // This does not call notifyDataSetChanged, so rows already bound keep their old button
        // state until they are rebound. Set it before the list is set, or refresh afterwards.
        this.showFollowButton = show;
    }
}
