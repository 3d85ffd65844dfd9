/*
 * Binds a list of Answer models for one question into RecyclerView rows, and sends the row actions
 * (accept, like, collect, delete) as signed commands through ServerApi.postSignedCommand. The
 * answers list is the shared state. setAnswers, addAnswer and appendAnswers replace or grow it,
 * the network callbacks change fields of its items in place, and onBindViewHolder reads those
 * fields back to draw each row. The Context given to the constructor must implement ShareCallback.
 * The delete, edit and image-viewer paths also cast it to CommunityDetailActivity,
 * FragmentActivity or Activity. Click handlers keep the position they were bound with, and each
 * change to the list's order ends in notifyDataSetChanged, so every row is bound again with fresh
 * positions.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.dalronia.carrytreasure.activity.community.AnswerDetailActivity;
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.community.PublishQAndAnswerActivity;
import com.dalronia.carrytreasure.bean.Community.Answer;
import com.dalronia.carrytreasure.bean.Community.FileInfo;
import com.dalronia.carrytreasure.bean.Community.Qa04Info;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic;
import com.dalronia.carrytreasure.dragimageviewlib.DragImageViewer;
import com.dalronia.carrytreasure.view.ExpandableTextView;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.ImageGridAdapter;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.DensityUtil;
import unnamed.RefreshEvent2;
import unnamed.AppCacheStore;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.ActivityLauncher;
import unnamed.HintPopupWindow;
import unnamed.ToastUtils;

public class CommunityDetailAdapter extends RecyclerView.Adapter<CommunityDetailAdapter.MyHolder> {
    /**
     * Backing list for all rows. getAnswers returns this same reference, so edits made through it
     * change the adapter's data directly and need a notifyDataSetChanged before they show.
     */
    public ArrayList<Answer> answers = new ArrayList<>();
    public Context context;
    public HintPopupWindow hintPopup;
    public ShareCallback shareCallback;
    /**
     * Read once from AppCacheStore in the constructor and sent as userid in every command. It is
     * also compared with each answer's author and with the question's author to choose which icon
     * and tag a row shows.
     */
    public String userId;//当前用户ID
    /**
     * May be null until setQuestionInfo is called. onBindViewHolder checks for null before reading
     * it, while acceptAnswer's success callback writes to it.
     */
    public Qa04Info questionInfo;//当前问题

    /**
     * Assigned by both setOnItemActionListener and setItemListener, which store into this same
     * field.
     */
    public ItemActionListener itemListener;
    public String pageKey;
    public String pageApk;
    public String pageExtra;

    /**
     * Stores the three page identifiers together on their public fields.
     */
    public void setPageKeys(String pageKey, String pageApk, String pageExtra) {
        this.pageKey = pageKey;
        this.pageApk = pageApk;
        this.pageExtra = pageExtra;
    }

    /**
     * Callback shape that takes an event key and the index of the row it concerns.
     */
    public interface ItemActionListener {
        void onItemAction(String eventKey, int index);
    }

    // 答案列表加载
    public void setAnswers(ArrayList<Answer> list) {
        // Clearing the old list before the swap also empties any reference an earlier getAnswers
        // caller still holds. clone makes a shallow copy, so later changes to the caller's list do
        // not change the rows, but the Answer objects are shared between both lists.
        if (answers != null && answers.size() > 0) {
            answers.clear();
        }
        this.answers = (ArrayList<Answer>) list.clone();
        notifyDataSetChanged();
    }

    // 在回答列表顶部插入一条新回答
    public void addAnswer(Answer data) {
        // Both branches put the new answer first, because on an empty list add(data) and add(0,
        // data) give the same result. The full rebind then shifts every existing row's bound
        // position by one.
        if (answers.size() > 0) {
            answers.add(0, data);
        } else {
            answers.add(data);
        }
        notifyDataSetChanged();
    }

    // 追加回答
    public void appendAnswers(ArrayList<Answer> list) {
        // 去掉与已有列表重复的回答
        for (int i = 0; i < list.size(); i++) {
            for (Answer item : answers) {
                // Duplicates are matched by apk ignoring case, and are removed from the caller's
                // list itself. The i-- makes the element that slid into slot i get checked next.
                // Example: answers hold A and B and list is [B, C]; B is removed at i=0, i drops
                // to -1 then back to 0, C is checked and kept, so only C is appended.
                if (list.get(i).getApk().equalsIgnoreCase(item.getApk())) {
                    list.remove(i);
                    i--;
                    break;
                }
            }
        }
        // Answers that survive are added at the end in their incoming order.
        answers.addAll(list);
        notifyDataSetChanged();
    }

    // 采纳答案
    public void acceptAnswer(String qpk, String apk, int index) {
        // Builds the body from the current user, the answer key apk and the question key qpk, and
        // posts it as command qar-11. A JSONException from put is only printed, so the request is
        // still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("apk", apk);
            json.put("qpk", qpk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "qar-11";
        ServerApi.postSignedCommand(url, context, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        JSONObject jsonData = new JSONObject(data);
                        if (jsonData.has("status")) {
                            // Status "0" means success. The question is marked solved and the
                            // answer at index is marked accepted. After the rebind that row shows
                            // the accepted icon, and no row offers the "采纳" tag any more, since
                            // that tag requires issolved "N". Any other status shows the server's
                            // msg if one is present.
                            if ("0".equalsIgnoreCase((String) jsonData.get("status"))) {
                                ToastUtils.show("采纳成功");
                                questionInfo.setIssolved("Y");
                                answers.get(index).setAiscaina("Y");
                                notifyDataSetChanged();
                            } else {
                                if (jsonData.has("msg")) {
                                    ToastUtils.show(jsonData.getString("msg"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String json) {
                try {
                    // Failure bodies are parsed the same way and only a msg field is shown. Empty
                    // bodies are ignored, and bodies that are not JSON only print a stack trace.
                    if (!StringUtils.isEmptyOrNull(json)) {
                        JSONObject jsonData = new JSONObject(json);
                        if (jsonData.has("msg")) {
                            ToastUtils.show(jsonData.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 回答点赞
    public final void praiseAnswer(String apk, String isZan, ImageView imageView, TextView textView,
                              String countstr, int index) {
        // Posts command qa-06 with iszan set to the state the caller wants: "Y" to like and "N" to
        // unlike. The image, text and count passed in belong to the tapped row, and index points
        // at that row's model item.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("apk", apk);
            json.put("iszan", isZan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "qa-06";
        ServerApi.postSignedCommand(url, context, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        if (jsonData.has("status")) {
                            if ("0".equals(jsonData.getString("status"))) {
                                // Other listeners learn of the change through a RefreshEvent2
                                // posted on the default EventBus before this row's views are
                                // updated.
                                EventBus.getDefault().post(new RefreshEvent2(true, 0, isZan, "", "formzan"));
                                // A count of -1 means "unknown": an empty count string leaves the
                                // text and the model's azannum untouched in the +/-1 branches
                                // below.
                                // Integer.parseInt throws on non-numeric text such as "赞", and
                                // that NumberFormatException is not caught by the JSONException
                                // handler.
                                int count = -1;
                                if (!StringUtils.isEmptyOrNull(countstr)) {
                                    count = Integer.parseInt(countstr);
                                }
                                // Liking adds one and turns the text purple. Example: countstr "5"
                                // becomes 6, the text shows "6" and azannum is stored as "6".
                                if ("Y".equals(isZan)) {
                                    if (count != -1) {
                                        count += 1;
                                        textView.setTextColor(Color.parseColor("#8c83e1"));
                                        if (count == 0) {
                                            textView.setText("赞");
                                        } else {
                                            textView.setText("" + count);
                                        }
                                    }
                                    // The model is updated together with the views because no
                                    // rebind happens here. The next tap reads aiszan from the
                                    // model to decide which way to toggle.
                                    answers.get(index).setAiszan("Y");
                                    if (count != -1) {
                                        answers.get(index).setAzannum("" + count);
                                    }
                                    // The scale animation plays once and does not keep its end
                                    // state. The listener sets the selected praise icon both when
                                    // the animation starts and when it ends.
                                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.img_scale_card_s2b);
                                    animation.setFillAfter(false);
                                    imageView.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            imageView.setImageResource(R.mipmap.community_praise_sel);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            imageView.setImageResource(R.mipmap.community_praise_sel);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                } else {
                                    // Unliking mirrors the branch above with one less and gray
                                    // text. Example: countstr "1" becomes 0, so the label falls
                                    // back to "赞" and azannum is stored as "0", which
                                    // onBindViewHolder also draws as "赞".
                                    if (count != -1) {
                                        count -= 1;
                                        textView.setTextColor(Color.parseColor("#929292"));
                                        if (count == 0) {
                                            textView.setText("赞");
                                        } else {
                                            textView.setText("" + count);
                                        }
                                    }
                                    answers.get(index).setAiszan("N");
                                    if (count != -1) {
                                        answers.get(index).setAzannum("" + count);
                                    }
                                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.img_scale_card_s2b);
                                    animation.setFillAfter(false);
                                    imageView.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            imageView.setImageResource(R.mipmap.community_praise);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            imageView.setImageResource(R.mipmap.community_praise);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String json) {
                if (!StringUtils.isEmptyOrNull(json)) {
                    try {
                        JSONObject jsonData = new JSONObject(json);
                        if (jsonData.has("msg")) {
                            ToastUtils.show(jsonData.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    // 回答收藏
    public final void collectAnswer(String apk, String isCollect, ImageView imageView, TextView textView, int index, int collectCount) {
        // Posts command qa-07 with iscollection as the requested state. collectCount is the number
        // the tapped row was showing, read from its text by the click handler rather than from the
        // model.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("apk", apk);
            json.put("iscollection", isCollect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "qa-07";
        ServerApi.postSignedCommand(url, context, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        if (jsonData.has("status")) {
                            if ("0".equals(jsonData.getString("status"))) {
                                // Collecting always shows the raised number, even when starting
                                // from zero. Example: collectCount 0 gives the text "1" and a
                                // collectionnum of "1".
                                if ("Y".equals(isCollect)) {
                                    textView.setText("" + (collectCount + 1));
                                    answers.get(index).setCollectionnum("" + (collectCount + 1));
                                    answers.get(index).setAiscollection("Y");
                                    textView.setTextColor(Color.parseColor("#8c83e1"));
                                    imageView.setImageResource(R.mipmap.community_yishoucang_btn);
                                } else {
                                    // Uncollecting shows the "收藏" label when the count reaches
                                    // zero. Example: collectCount 1 puts "收藏" on screen and "0" in
                                    // collectionnum, and onBindViewHolder turns "0" back into the
                                    // same label. In both branches the model and the views change
                                    // without a rebind.
                                    if (collectCount - 1 == 0) {
                                        textView.setText("收藏");
                                    } else {
                                        textView.setText("" + (collectCount - 1));
                                    }
                                    answers.get(index).setCollectionnum("" + (collectCount - 1));
                                    answers.get(index).setAiscollection("N");
                                    textView.setTextColor(Color.parseColor("#929292"));
                                    imageView.setImageResource(R.mipmap.community_shoucang_btn);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String json) {
                if (!StringUtils.isEmptyOrNull(json)) {
                    try {
                        JSONObject jsonData = new JSONObject(json);
                        if (jsonData.has("msg")) {
                            ToastUtils.show(jsonData.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    // 删除指定回答
    public final void deleteAnswer(final String apk, final int position) {
        // Posts command qar-42 for the answer key apk. position is the row index bound to the
        // tapped row, and that row is removed only after the server confirms.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("apk", apk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "qar-42";
        ServerApi.postSignedCommand(url, context, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    try {
                        JSONObject jsonData = new JSONObject(data);
                        if (jsonData.has("status")) {
                            if ("0".equals(jsonData.getString("status"))) {
                                ToastUtils.show("删除成功");
                                if (answers != null) {
                                    // On success the row leaves the list. The context, cast to
                                    // CommunityDetailActivity, is told to show its empty state
                                    // once no answers remain and to update its title count, so
                                    // this path requires that the adapter live in that activity.
                                    answers.remove(position);
                                    if (answers.size() == 0) {
                                        ((CommunityDetailActivity) context).isShowEmpty();
                                    }
                                    ((CommunityDetailActivity) context).setTitleNum(answers.size());
                                }
                                notifyDataSetChanged();
                            } else {
                                ToastUtils.show("删除出错");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String json) {
                // Unlike the other commands, this one shows the raw failure text as the toast
                // without looking for a msg field.
                ToastUtils.show(json);
            }
        });
    }

    /**
     * The context is also cast to ShareCallback, so the component that creates this adapter must
     * implement that interface or construction throws ClassCastException.
     */
    public CommunityDetailAdapter(Context context) {
        this.context = context;
        this.shareCallback = (ShareCallback) context;
        this.userId = AppCacheStore.getUserId();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Every row inflates item_community_detail, and viewType is not read because only one row
        // type exists.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_community_detail, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {

        // Most views below are set in both branches of each check, because holders are reused for
        // other positions and would otherwise keep the previous answer's visibility, colors and
        // listeners.
        final Answer answer = answers.get(position);

        if (position == answers.size() - 1) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }

        // highlightFirst paints row 0 pale yellow on both layouts. The white else-branch resets
        // rows that were highlighted before they were recycled.
        if (highlightFirst && position == 0) {
            holder.backLayout.setBackgroundColor(Color.parseColor("#fffce6"));
            holder.topLayout.setBackgroundColor(Color.parseColor("#fffce6"));
        } else {
            holder.backLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.topLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // 加载头像
        ImageLoader.displayImage(answer.getAuserheadpic(), R.drawable.user_card_head, DensityUtil.dpToPx(context, 27), DensityUtil.dpToPx(context, 27), holder.avatar);

        // 用户个人信息
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's profile opens only when the answer has isopenuser "Y"
                // (case-insensitive) and a non-empty auserid. The avatar and the name share this
                // same rule.
                if (answer.getIsopenuser() != null && "Y".equalsIgnoreCase(answer.getIsopenuser())) {
                    if (!StringUtils.isEmptyOrNull(answer.getAuserid())) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", answer.getAuserid());
                        context.startActivity(intent);
                    }
                }
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer.getIsopenuser() != null && "Y".equalsIgnoreCase(answer.getIsopenuser())) {
                    if (!StringUtils.isEmptyOrNull(answer.getAuserid())) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", answer.getAuserid());
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The authentication badge shows only for an exact "Y"; null and every other value hide
        // it.
        if (answer.getIsauthentication() != null) {
            if ("Y".equals(answer.getIsauthentication())) {
                holder.authBadge.setVisibility(View.VISIBLE);
            } else {
                holder.authBadge.setVisibility(View.GONE);
            }
        } else {
            holder.authBadge.setVisibility(View.GONE);
        }
        holder.userName.setText(answer.getAusername());

        final String level2 = answer.getAuserlevelpic();
        // The level image is loaded only when a URL exists. Its visibility also feeds the
        // name-width calculation further down.
        if (!StringUtils.isEmptyOrNull(level2)) {
            holder.levelBadge.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(level2, holder.levelBadge);
        } else {
            holder.levelBadge.setVisibility(View.GONE);
        }
        // 回答时间
        String updateTimeStr = answer.getAcreatetime();
        if (!StringUtils.isEmptyOrNull(updateTimeStr)) {
            holder.createTime.setText(StringUtils.formatTimestamp(updateTimeStr));
        }
        holder.praiseTag.setVisibility(View.GONE);
        holder.editIcon.setVisibility(View.GONE);
        holder.shangIcon.setVisibility(View.GONE);
        holder.praiseTag.setVisibility(View.GONE);
        // The top-right area takes one case in this order: accepted answer, rewarded answer
        // (aisshang "Y"), the current user's own answer, which gets the edit icon, and then every
        // other answer in the last branch.
        if ("Y".equalsIgnoreCase(answer.getAiscaina())) {
            holder.shangIcon.setVisibility(View.VISIBLE);
            holder.shangIcon.setImageResource(R.mipmap.community_list_caina_icon);
        } else if ("Y".equals(answer.getAisshang())) {
            holder.shangIcon.setVisibility(View.VISIBLE);
            holder.shangIcon.setImageResource(R.mipmap.community_list_shang_new);
        } else if (userId.equals(answer.getAuserid())) {
            // 当前用户是回答者
            holder.editIcon.setVisibility(View.VISIBLE);
            // The edit icon is sized 20dp square and pinned to the right edge with a 17dp margin.
            // praiseTag is then placed to its left by the id item_edit.
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 5 * 4), DensityUtil.dpToPx(context, 5 * 4));
            params0.rightMargin = DensityUtil.dpToPx(context, 17);
            params0.leftMargin = DensityUtil.dpToPx(context, 5);
            params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params0.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.editIcon.setLayoutParams(params0);
            // In the own-answer case the tag only ever shows a non-zero reward count, never the
            // "采纳" action.
            if (StringUtils.isEmptyOrNull(answer.getShangnum()) || "0".equalsIgnoreCase(answer.getShangnum())) {
                holder.praiseTag.setVisibility(View.GONE);
            } else {
                holder.praiseTag.setVisibility(View.VISIBLE);
                holder.praiseTag.setText(answer.getShangnum() + "人赞赏");
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, R.id.item_edit);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.praiseTag.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = DensityUtil.dpToPx(context, 10);
            holder.praiseTag.setLayoutParams(params);

            // 采纳或赞赏人数的显示
            if (questionInfo != null && "Y".equalsIgnoreCase(questionInfo.getUsershang()) && "N".equalsIgnoreCase(questionInfo.getIssolved()) && userId.equalsIgnoreCase(questionInfo.getQuserid())) {
                holder.praiseTag.setVisibility(View.VISIBLE);
                holder.praiseTag.setText("采纳");
                holder.praiseTag.setTextColor(context.getResources().getColor(R.color.light_gray));
            } else if (StringUtils.isEmptyOrNull(answer.getShangnum()) || "0".equalsIgnoreCase(answer.getShangnum())) {
                holder.praiseTag.setVisibility(View.GONE);
            } else {
                holder.praiseTag.setVisibility(View.VISIBLE);
                holder.praiseTag.setText(answer.getShangnum() + "人赞赏");
                holder.praiseTag.setTextColor(Color.parseColor("#f55016"));
            }
        }
        holder.praiseTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag's text on screen decides what a tap does. Only the "采纳" label opens the
                // accept dialog; a reward count does nothing.
                if ("采纳".equalsIgnoreCase(holder.praiseTag.getText().toString().trim())) {
                    showAdoptDialog(answer.getQpk(), answer.getApk(), position);
                }
            }
        });
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editIcon is made visible only in the own-answer branch, so this dialog's edit
                // and delete options are reached only from the current user's own answers.
                showOwnOperationDialog(context, answer, position);
            }
        });
        int levelPic = 0;
        int imeOffset = 0;
        int editIconWidth = 0;
        int praiseTagWidth = 0;
        // 用来计算宽度
        holder.levelBadge.measure(0, 0);
        if (holder.levelBadge.getVisibility() == View.VISIBLE) {
            levelPic = holder.levelBadge.getMeasuredWidth();
        }
        holder.editIcon.measure(0, 0);
        if (holder.editIcon.getVisibility() == View.VISIBLE) {
            editIconWidth = holder.editIcon.getMeasuredWidth();
        }
        holder.praiseTag.measure(0, 0);
        if (holder.praiseTag.getVisibility() == View.VISIBLE) {
            praiseTagWidth = holder.praiseTag.getMeasuredWidth();
        }
        holder.createTime.measure(0, 0);
        // The name gets what remains of the screen after 110dp of fixed space and the widths of
        // the time, the level badge, the edit icon and the tag. Example: a 1080px screen at
        // density 3 loses 330px, then a 150px time and a 60px badge, which leaves 540px as the
        // name's maximum width.
        imeOffset = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 55 * 2) - holder.createTime.getMeasuredWidth() - levelPic - editIconWidth - praiseTagWidth;
        holder.userName.setMaxWidth(imeOffset);
        if (!StringUtils.isEmptyOrNull(answer.getIsVip()) && "Y".equals(answer.getIsVip())) {
            // setCompoundDrawables draws with whatever bounds the drawable already has, so the
            // bounds are set first. The top edge starts 1dp down and the bottom edge is the
            // drawable's minimum height.
            Drawable drawable = ContextCompat.getDrawable(context,
                    R.mipmap.wode_vip_small);
            if (drawable != null) {
                drawable.setBounds(0, DensityUtil.dpToPx(context, 1),
                        drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.userName.setCompoundDrawables(null, null, drawable, null);
                holder.userName.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 5));
            }
        } else {
            // Non-VIP rows clear any drawable a recycled view may still carry.
            holder.userName.setCompoundDrawables(null, null, null, null);
        }

        // Expansion is turned off. Taps on the content open AnswerDetailActivity with the answer's
        // apk and this row's position as lastposition, which is the same launch the comment count
        // and the whole row use.
        holder.content.setExpandEnabled(false);
        holder.content.setContent(answer.getAcontent(), position);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnswerDetailActivity.class);
                intent.putExtra("apk", answer.getApk());
                intent.putExtra("lastposition", position);
                context.startActivity(intent);
            }
        });
        // The web view and answerText are hidden on every bind, so this adapter draws an answer's
        // text only through content.
        holder.webView.setVisibility(View.GONE);
        holder.answerText.setVisibility(View.GONE);

        // Only the first product of aprodlist is drawn. A null or empty list hides the whole
        // product block.
        List<Qprod> qprods = answer.getAprodlist();
        if (qprods == null || qprods.size() == 0) {
            holder.productLayout.setVisibility(View.GONE);
        } else {
            int markSize = 0;
            boolean hasXinpin = false;
            boolean hasRexiao = false;
            holder.productLayout.setVisibility(View.VISIBLE);
            Qprod qprod = qprods.get(0);
            ImageLoader.loadSizedImage(qprod.getProdpic(), R.color.bg1_color, 200, 160, holder.productImg);

            // The tingshou flag takes priority and hides rexiaoMark and xinpinMark. Otherwise
            // prodishot and prodisnew decide between rexiaoMark, xinpinMark, both, or neither.
            // markSize holds the measured width of one shown mark, and stays 0 when none is shown.
            if (!StringUtils.isEmptyOrNull(qprod.getIstingshou()) && "Y".equalsIgnoreCase(qprod.getIstingshou())) {
                holder.tingshouMark.setVisibility(View.VISIBLE);
                holder.rexiaoMark.setVisibility(View.GONE);
                holder.xinpinMark.setVisibility(View.GONE);
                holder.tingshouMark.measure(0, 0);
                markSize = holder.tingshouMark.getMeasuredWidth();
            } else {
                holder.tingshouMark.setVisibility(View.GONE);
                if ("Y".equals(qprod.getProdishot()) && "Y".equals(qprod.getProdisnew())) {
                    hasXinpin = true;
                    hasRexiao = true;
                    holder.xinpinMark.setVisibility(View.VISIBLE);
                    holder.rexiaoMark.setVisibility(View.VISIBLE);
                    holder.xinpinMark.measure(0, 0);
                    // With both marks visible, only xinpinMark is measured; the title width below
                    // counts that width twice to cover the pair.
                    markSize = holder.xinpinMark.getMeasuredWidth();
                } else if ("Y".equals(qprod.getProdishot())) {
                    hasRexiao = true;
                    holder.rexiaoMark.setVisibility(View.VISIBLE);
                    holder.xinpinMark.setVisibility(View.GONE);
                    holder.rexiaoMark.measure(0, 0);
                    markSize = holder.rexiaoMark.getMeasuredWidth();
                } else if ("Y".equals(qprod.getProdisnew())) {
                    hasXinpin = true;
                    holder.rexiaoMark.setVisibility(View.GONE);
                    holder.xinpinMark.setVisibility(View.VISIBLE);
                    holder.xinpinMark.measure(0, 0);
                    markSize = holder.xinpinMark.getMeasuredWidth();
                } else {
                    holder.rexiaoMark.setVisibility(View.GONE);
                    holder.xinpinMark.setVisibility(View.GONE);
                }
            }

            if (!StringUtils.isEmptyOrNull(qprod.getProdtitle())) {
                holder.productTitle.setVisibility(View.VISIBLE);
                String title = qprod.getProdtitle();
                int len = 0;
                // The title's maximum width is the screen minus 67dp and 60dp of fixed space and
                // minus the marks. Example: a 1080px screen at density 3 loses 201px and 180px,
                // and with both marks and a 90px xinpinMark another 180px goes, leaving 519px.
                len = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 67)
                        - (hasXinpin && hasRexiao ? (markSize * 2) : markSize) - DensityUtil.dpToPx(context, 60);
                holder.productTitle.setMaxWidth(len);
                holder.productTitle.setText(title);
            } else {
                holder.productTitle.setVisibility(View.GONE);
            }


            // An empty subtitle hides its view, so it takes no space in the product block.
            if (!StringUtils.isEmptyOrNull(qprod.getProdsubtitle())) {
                holder.productSubtitle.setVisibility(View.VISIBLE);
                holder.productSubtitle.setText(qprod.getProdsubtitle());
            } else {
                holder.productSubtitle.setVisibility(View.GONE);
            }
        }

        final List<FileInfo> files = answer.getAppendixlist();
        if (files == null || files.size() == 0) {
            holder.fileLayout.setVisibility(View.GONE);
        } else {
            // 只展示第一个附件
            holder.fileLayout.setVisibility(View.VISIBLE);
            final FileInfo info = files.get(0);
            String urlfpic = info.getFpic();
            if (!StringUtils.isEmptyOrNull(urlfpic)) {
                ImageLoader.loadImage(urlfpic, holder.fileImg);
            }
            holder.fileTitle.setText(info.getFname());
            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String furl = info.getFurl();
                    if (!StringUtils.isEmptyOrNull(furl)) {
                        String url = furl;
                        // A furl that does not start with "http" is treated as a server path and
                        // joined to ApiConfig.getBaseUrl(), while http and https links pass
                        // through unchanged. The VIEW intent hands the link to whichever app on
                        // the device handles it.
                        if (!furl.startsWith("http")) {
                            url = ApiConfig.getBaseUrl() + furl;
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // 图片展示
        // 答案中的图片列表处理
        final List<String> apiclist = answer.getApiclist();
        if (apiclist == null || apiclist.size() == 0) {
            holder.oneImgLayout.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params;
            // Four images get a 2-column grid 168dp wide, which lays them out as two rows of two.
            // Any other count gets 3 columns in a grid 256dp wide. Both grids sit 15dp from the
            // left and 10dp below the content.
            if (apiclist.size() == 4) {
                holder.gridView.setNumColumns(2);
                params = new LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(context, 82 * 2 + 4),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                holder.gridView.setNumColumns(3);
                params = new LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(context, 128 * 2),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            params.setMargins(DensityUtil.dpToPx(context, 15), DensityUtil.dpToPx(context, 10), 0, 0);
            holder.gridView.setLayoutParams(params);
            // oneImgLayout is hidden even when there is a single image, so every picture count
            // goes through the grid.
            holder.oneImgLayout.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.VISIBLE);
            // A new ImageGridAdapter is made on each bind for this answer's url list.
            ImageGridAdapter gridAdapter = new ImageGridAdapter(context, apiclist);
            holder.gridView.setAdapter(gridAdapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 1. 将 url 列表转换为 GroupPic 列表
                    List<GroupPic> pics = new ArrayList<>();
                    // The viewer takes GroupPic items, so each url is wrapped. The position here
                    // is the tapped grid cell and shadows the row position of onBindViewHolder; it
                    // selects the starting picture, and the tapped view is passed along. The
                    // context is cast to Activity for this call.
                    for (String url : apiclist) {
                        GroupPic pic = new GroupPic();
                        pic.setPicurl(url);
                        pics.add(pic);
                    }
                    // 2. 启动查看大图
                    DragImageViewer.startWithElement((Activity) context, pics, position, view);
                }
            });
        }
        //转发文字处理
        if (StringUtils.isEmptyOrNull(answer.getSharenum()) || "0".equalsIgnoreCase(answer.getSharenum())) {
            holder.shareText.setText("转发");
        } else {
            holder.shareText.setText(answer.getSharenum());
        }
        // Sharing is handed to the ShareCallback context with the row position and both keys. This
        // adapter does not change sharenum itself.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCallback.sharecall(position, answer.getApk(), answer.getQpk());
            }
        });
        //收藏
        final String aiscollection = answer.getAiscollection();
        final String collectionnumstr = answer.getCollectionnum();
        if ("Y".equals(aiscollection)) {
            holder.collectImg.setImageResource(R.mipmap.community_yishoucang_btn);
            holder.collectText.setTextColor(Color.parseColor("#8c83e1"));
        } else {
            holder.collectImg.setImageResource(R.mipmap.community_shoucang_btn);
            holder.collectText.setTextColor(Color.parseColor("#929292"));
        }

        // An empty or "0" count shows the "收藏" label. The click handler below depends on this,
        // because it reads that label back as zero.
        if (StringUtils.isEmptyOrNull(collectionnumstr) || "0".equalsIgnoreCase(collectionnumstr)) {
            holder.collectText.setText("收藏");
        } else {
            holder.collectText.setText(collectionnumstr);
        }

        holder.collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                // The current count is read from the text on screen, not from the model. "收藏"
                // means 0, and any other text must parse as an integer. The next state comes from
                // the model's aiscollection, read at tap time because collectAnswer updates the
                // model without rebinding.
                String collectionnum = holder.collectText.getText().toString();
                if ("收藏".equalsIgnoreCase(collectionnum)) {
                    count = 0;
                } else {
                    count = Integer.parseInt(collectionnum);
                }
                if ("Y".equals(answers.get(position).getAiscollection())) {
                    collectAnswer(answers.get(position).getApk(), "N", holder.collectImg, holder.collectText, position, count);
                } else {
                    collectAnswer(answers.get(position).getApk(), "Y", holder.collectImg, holder.collectText, position, count);
                }
            }
        });

        //赞
        final String aiszan = answer.getAiszan();
        final String azannum = answer.getAzannum();
        if ("Y".equals(aiszan)) {
            holder.zanImg.setImageResource(R.mipmap.community_praise_sel);
            holder.zanText.setTextColor(Color.parseColor("#8c83e1"));
        } else {
            holder.zanImg.setImageResource(R.mipmap.community_praise);
            holder.zanText.setTextColor(Color.parseColor("#929292"));
        }

        if (StringUtils.isEmptyOrNull(azannum) || "0".equalsIgnoreCase(azannum)) {
            holder.zanText.setText("赞");
        } else {
            holder.zanText.setText(azannum);
        }
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike collecting, the like count passed on is the model's azannum, not the
                // text. Example: an empty azannum is passed as is, praiseAnswer treats it as
                // unknown, and the count on screen is left unchanged.
                if ("Y".equals(answers.get(position).getAiszan())) {
                    praiseAnswer(answers.get(position).getApk(), "N", holder.zanImg, holder.zanText, answers.get(position).getAzannum(), position);
                } else {
                    praiseAnswer(answers.get(position).getApk(), "Y", holder.zanImg, holder.zanText, answers.get(position).getAzannum(), position);
                }
            }
        });
        // Comment counts follow the same rule, showing "评论" for an empty or "0" value. Only
        // pingText is clickable here, and it opens the answer detail.
        String commentnum = answer.getCommentnum();
        if (StringUtils.isEmptyOrNull(commentnum) || "0".equalsIgnoreCase(commentnum)) {
            holder.pingText.setText("评论");
        } else {
            holder.pingText.setText(commentnum);
        }
        holder.pingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnswerDetailActivity.class);
                intent.putExtra("apk", answer.getApk());
                intent.putExtra("lastposition", position);
                context.startActivity(intent);
            }
        });
        // 查看答案详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnswerDetailActivity.class);
                intent.putExtra("apk", answer.getApk());
                intent.putExtra("lastposition", position);
                context.startActivity(intent);
            }
        });

    }

    //我的回答操作弹窗
    public final void showOwnOperationDialog(final Context context, final Answer answer, final int position) {
        // The dialog is shown first, and then its window is configured: a 0.7 dim, the
        // dialog_own_operation layout set to fill the screen, and the popwin_anim_style_buttom
        // animation style.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.mimaDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_own_operation, null);
        if (window != null) {
            window.setDimAmount(0.7f);
            window.setContentView(view);// 设置布局
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setWindowAnimations(R.style.popwin_anim_style_buttom);
        }
        TextView edit = view.findViewById(R.id.dialog_edit);
        TextView delete = view.findViewById(R.id.dialog_delete);
        TextView cancel = view.findViewById(R.id.tv_cancel);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit dismisses the dialog and starts PublishQAndAnswerActivity with upstep "a",
                // the question key and the Answer itself. ActivityLauncher needs the context to be
                // a FragmentActivity, and the result comes back to onActivityResult below.
                dialog.dismiss();
                Intent intent = new Intent(context, PublishQAndAnswerActivity.class);
                intent.putExtra("upstep", "a");
                intent.putExtra("qpk", answer.getQpk());
                intent.putExtra("answer", answer);
                ActivityLauncher.startForResult((FragmentActivity) context,
                        intent,
                        this::onActivityResult);
            }

            private void onActivityResult(ActivityResult result) {
                // Only RESULT_OK with a non-null Answer under "result" is used. The updated answer
                // replaces the item with the same apk at the same index, so its row keeps its
                // place. If no apk matches, the list stays as it was, though a rebind still
                // follows.
                if (Activity.RESULT_OK == result.getResultCode()) {
                    if (result.getData() == null) {
                        return;
                    }
                    Answer updatedAnswer = (Answer) result.getData().getSerializableExtra("result");
                    if (updatedAnswer == null) {
                        return;
                    }
                    ArrayList<Answer> list = getAnswers();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getApk().equals(updatedAnswer.getApk())) {
                            list.remove(i);
                            list.add(i, updatedAnswer);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Delete goes straight to the server with no extra confirmation, and the row is
                // removed only in deleteAnswer's success callback.
                deleteAnswer(answer.getApk(), position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        LinearLayout viewNonw = window.findViewById(R.id.view_none);
        // Any touch on view_none cancels the dialog. Returning false does not consume the event.
        viewNonw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.cancel();
                return false;
            }
        });
    }

    //采纳
    public final void showAdoptDialog(final String qpk, final String apk, final int position) {
        // Every call makes a new HintPopupWindow with the pop_hint_tip layout and the prompt text,
        // and stores it in hintPopup, which the cancel button then reads.
        hintPopup = new HintPopupWindow(R.layout.pop_hint_tip, context, "采纳该回答？");
        if (hintPopup.isShowing()) {
            hintPopup.dismiss();
        } else {
            View viewNonwPop = View.inflate(context, R.layout.pop_hint_tip, null);
            hintPopup.showAtLocation(viewNonwPop, Gravity.FILL, 0, 0);

            View popView = hintPopup.getContentView();
            ((TextView) popView.findViewById(R.id.txtPositive)).setText("确定");
            // Confirming dismisses the popup first and then sends the accept command. The row
            // changes only when the server reports success.
            popView.findViewById(R.id.txtPositive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintPopup.dismiss();
                    acceptAnswer(qpk, apk, position);
                }
            });

            ((TextView) popView.findViewById(R.id.txtNegative)).setText("取消");
            popView.findViewById(R.id.txtNegative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hintPopup != null && hintPopup.isShowing()) {
                        hintPopup.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Looks up each view of item_community_detail once, when the holder is created, so binding
     * only reads these fields.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        public BridgeWebView webView;
        public ConstraintLayout topLayout;
        public ImageView avatar, authBadge, levelBadge, editIcon, shangIcon, tingshouMark, xinpinMark, rexiaoMark, oneImg, productImg, fileImg, shareImg, zanImg, collectImg, pingImg;
        public LinearLayout oneImgLayout, shareLayout, collectLayout, zanLayout, pingLayout;
        public TextView userName, createTime, praiseTag, answerText, productTitle, productSubtitle, fileTitle, shareText, collectText, zanText, pingText, bottomLayout;
        public ExpandableTextView content;
        public RelativeLayout productLayout, fileLayout;
        public MyGridView gridView;
        public LinearLayout backLayout;

        public MyHolder(View convertView) {
            super(convertView);
            webView = convertView.findViewById(R.id.fwbWebView);
            topLayout = convertView.findViewById(R.id.toplayout);
            avatar = convertView.findViewById(R.id.item_avatar);
            authBadge = convertView.findViewById(R.id.renzheng);
            userName = convertView.findViewById(R.id.item_username);
            levelBadge = convertView.findViewById(R.id.item_dengji);
            createTime = convertView.findViewById(R.id.item_time);
            praiseTag = convertView.findViewById(R.id.item_shangnum);
            editIcon = convertView.findViewById(R.id.item_edit);
            shangIcon = convertView.findViewById(R.id.detail_shang);

            content = convertView.findViewById(R.id.item_content);
            answerText = convertView.findViewById(R.id.item_answerText);

            productLayout = convertView.findViewById(R.id.product_layout);
            productImg = convertView.findViewById(R.id.item_productImg);
            productTitle = convertView.findViewById(R.id.item_product_title);
            productSubtitle = convertView.findViewById(R.id.item_product_content);

            fileLayout = convertView.findViewById(R.id.file_layout);
            fileImg = convertView.findViewById(R.id.item_fileImg);
            fileTitle = convertView.findViewById(R.id.item_file_title);

            tingshouMark = convertView.findViewById(R.id.mark_tingshou);
            xinpinMark = convertView.findViewById(R.id.mark_xinpin);
            rexiaoMark = convertView.findViewById(R.id.mark_rexiao);

            oneImg = convertView.findViewById(R.id.item_oneImg);
            oneImgLayout = convertView.findViewById(R.id.oneimglayout);
            gridView = convertView.findViewById(R.id.gridview);

            shareLayout = convertView.findViewById(R.id.item_share);
            shareImg = convertView.findViewById(R.id.item_share_img);
            shareText = convertView.findViewById(R.id.item_share_tv);

            collectLayout = convertView.findViewById(R.id.item_collect);
            collectImg = convertView.findViewById(R.id.item_collect_img);
            collectText = convertView.findViewById(R.id.item_collect_tv);

            zanLayout = convertView.findViewById(R.id.item_zan);
            zanImg = convertView.findViewById(R.id.item_zan_img);
            zanText = convertView.findViewById(R.id.item_zan_tv);

            pingLayout = convertView.findViewById(R.id.item_ping);
            pingImg = convertView.findViewById(R.id.item_ping_img);
            pingText = convertView.findViewById(R.id.item_ping_tv);
            bottomLayout = convertView.findViewById(R.id.bottomLayout);

            backLayout = convertView.findViewById(R.id.back_layout);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index itself, so a row's id changes whenever rows are inserted or
        // removed above it.
        return position;
    }

    /**
     * Returns the live list, not a copy. The edit result handler in showOwnOperationDialog changes
     * the list through this reference.
     */
    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    /**
     * Rows can offer the "采纳" action only after this is set, and acceptAnswer's success callback
     * writes the solved flag into this object.
     */
    public void setQuestionInfo(Qa04Info questionInfo1) {
        this.questionInfo = questionInfo1;
    }

    /**
     * Exists alongside setItemListener, and both assign the same field.
     */
    public void setOnItemActionListener(ItemActionListener listener) {
        setItemListener(listener);
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Read by onBindViewHolder for row 0 only. The setter does not rebind, so a change shows on
     * the next bind.
     */
    public boolean highlightFirst = false;
    public void setHighlightFirst(boolean highlightFirst) {
        this.highlightFirst = highlightFirst;
    }

    /**
     * Implemented by the context passed to the constructor. It is called with the tapped row's
     * position, the answer key apk and the question key qpk.
     */
    public interface ShareCallback {
        void sharecall(int position, String apk, String qpk);
    }
}
