/*
 * Lists recommended live rooms with an avatar, name, live and follower counts and a follow button,
 * and opens the host's profile on tap. The follow button calls toggleAttention, which posts the
 * change to the server. On success it edits the row's model in place, broadcasts a header refresh
 * over EventBus and redraws. The model's follow flag and follower count are shared between binding
 * and the network callback.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.zhibo.RoomList;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 直播课程和直播间搜索的直播间推荐的适配器
 *
 */

public class LiveRoomRecommendAdapter extends RecyclerView.Adapter<LiveRoomRecommendAdapter.MyViewHolder> {
    public Context context;
    public List<RoomList> items = new ArrayList<>();
    public LiveRoomRecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_liveroom_recommend,parent,false);
        return new MyViewHolder(view);
    }

    public void addItems(List<RoomList> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final RoomList item = items.get(position);

        //直播间头像
        String url=item.getRoompic();
        // An empty avatar path shows the default head. A path without an http scheme gets the
        // fixed image host prefixed.
        if(!StringUtils.isEmptyOrNull(url)) {
            if(!url.startsWith("http") && !url.startsWith("https")){
                url = "https://s.ibaodian.com" + url;
            }
            ImageLoader.loadImage(url,R.drawable.user_card_head,holder.avatarImage);
        } else {
            holder.avatarImage.setImageResource(R.drawable.user_card_head);
        }
        //直播间名字
        holder.roomNameText.setText(item.getRoomname());
        //直播间个数或关注个数
        String addLike = item.getLivenum() + "个直播 | " + item.getAttentionnum() + "关注";
        holder.roomSubText.setText(addLike);
        //是否关注了直播间
        if(!StringUtils.isEmptyOrNull(item.getIsattention()) && "Y".equalsIgnoreCase(item.getIsattention())){
            holder.attentionButton.setText("已关注");
            holder.attentionButton.setBackgroundResource(R.drawable.guanzhu_bg2);
        }else{
            holder.attentionButton.setText("+ 关注");
            holder.attentionButton.setBackgroundResource(R.drawable.guanzhu_bg);
        }
        //关注按钮的点击事件
        holder.attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                String type;
                // Requests the opposite of the current flag: "N" to unfollow a followed room, "Y"
                // otherwise. The position captured at bind time tells the callback which model to
                // update.
                if(!StringUtils.isEmptyOrNull(item.getIsattention()) && "Y".equalsIgnoreCase(item.getIsattention())){
                    type = "N";
                } else {
                    type = "Y";
                }
                toggleAttention(item.getAdminuserid(), type,position);
            }
        });
        //item的点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                Intent intent=new Intent();
                intent.setClass(context,NewOtherPersonCenterActivity.class);
                // Opens the room host's personal page, keyed by the admin user id.
                intent.putExtra(IntentKeys.PERSON_USER_ID,item.getAdminuserid());
                context.startActivity(intent);
            }
        });
    }

    // 对其他用户关注或取消关注
    public void toggleAttention(String personId,final String type,final int position){
        // The body carries the cached current user id, the target person id and the requested
        // type. A JSON error while filling it is only printed, and the request is still sent.
        JSONObject object=new JSONObject();
        try {
            object.put("userid",AppCacheStore.getUserId());
            object.put("personid",personId);
            object.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted as the signed action "live-47" through ServerApi, with the response handled
        // asynchronously in the callback below.
        ServerApi.postSignedAction("live-47", context, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // An empty response changes nothing, and neither does a JSON parse error or an
                    // onFailure call, so the button keeps its old state.
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status "0" means success. The flag is set to the requested type and the
                        // follower count string moves by one, e.g. "20" becomes "21" on follow or
                        // "19" on unfollow.
                        if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {
                            if ("N".equals(type)) {
                                items.get(position).setIsattention("N");
                                items.get(position).setAttentionnum("" + (Integer.parseInt(items.get(position).getAttentionnum()) - 1));
                                ToastUtils.showToast("已取消关注");
                            } else {
                                items.get(position).setIsattention("Y");
                                items.get(position).setAttentionnum("" + (Integer.parseInt(items.get(position).getAttentionnum()) + 1));
                                ToastUtils.showToast("关注成功");
                            }
                            // The "refreshheader" string event goes to other EventBus subscribers.
                            // Every row then rebinds, so the button text, background and counts
                            // show the new state.
                            EventBus.getDefault().post("refreshheader");
                            LiveRoomRecommendAdapter.this.notifyDataSetChanged();
                        }else {
                            // Any other status shows the server's msg, or a generic failure text
                            // when msg is absent.
                            ToastUtils.showToast(jsonObject.has("msg")?jsonObject.getString("msg"):"请求失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String error) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<RoomList> lists){
        // Adopts the caller's list directly. getItems returns that same list, so outside edits
        // appear after the next redraw.
        this.items=lists;
        notifyDataSetChanged();
    }

    public List<RoomList> getItems(){
        return this.items;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarImage; //直播间头像
        public TextView roomNameText; //直播间名字
        public TextView roomSubText; //直播间个数或关注个数
        public TextView attentionButton; //关注按钮
        public TextView tagText; //标签

        public MyViewHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.roompic);
            roomNameText = view.findViewById(R.id.roomname);
            roomSubText = view.findViewById(R.id.roomsub);
            attentionButton = view.findViewById(R.id.roomconcer);
            tagText = view.findViewById(R.id.roomtxt);
        }
    }
}
