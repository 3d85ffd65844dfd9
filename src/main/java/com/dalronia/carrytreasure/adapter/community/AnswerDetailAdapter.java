/*
 * Shows the comments under an answer as a RecyclerView list, with up to three replies inlined
 * under each comment, and handles the actions on them. Binding builds each row and wires its taps.
 * Tapping a comment or reply opens a bottom menu through showCommentDialog, which offers like,
 * reply, and either delete or report. Likes go to requestLike through the "qar-12" request, and
 * deletions go to requestDeleteComment through "qar-33". Both update the shared comments list in
 * place, and the hosting context receives reply and delete events through ReplyCallback.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.AnswerDetailActivity;
import com.dalronia.carrytreasure.activity.community.AnswerMoreCommentActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity;
import com.dalronia.carrytreasure.bean.Community.CommentInfo;
import com.dalronia.carrytreasure.bean.Community.QAR33Info;
import com.dalronia.carrytreasure.bean.Community.ReplyInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.ClickSpan;
import unnamed.JsonUtils;
import unnamed.StringUtils;
import unnamed.HttpRequests;
import unnamed.DisplayUtils;
import unnamed.ResponseKeys;
import unnamed.UserPrefs;
import unnamed.ImageUtils;
import unnamed.ImageLoader;
import unnamed.RequestCallback;
import unnamed.ToastUtils;

/**
 * The adapter holds a single mutable list, comments, that binding, the network callbacks and
 * outside callers all read and change. Positions captured at bind time are used later to index
 * into this same list.
 */
public class AnswerDetailAdapter extends RecyclerView.Adapter<AnswerDetailAdapter.MyViewHolder> {
    /**
     * Starts non-null, so getItemCount and the append paths work before any data is loaded.
     * Because the field is public, callers may also replace it.
     */
    public ArrayList<CommentInfo> comments = new ArrayList<>();
    public Context context;
    /**
     * Read once in the constructor. A later login or logout is not seen by this instance, which
     * matters for the like and ownership checks.
     */
    public String currentUserId;
    /**
     * This is the same object as context, cast to the callback type, so the adapter can tell the
     * host screen to open a reply box or that a comment was removed.
     */
    public ReplyCallback callback;
    /**
     * Set by the name and reply click handlers to the user that was last tapped, just before
     * navigation or the menu opens.
     */
    public String replyUserId;
    public String replyUserName;
    /**
     * The context must implement ReplyCallback. Otherwise the cast below throws ClassCastException
     * while the adapter is being built.
     */
    public AnswerDetailAdapter(Context a) {
        this.context = a;
        callback= (ReplyCallback) context;
        currentUserId = UserPrefs.getUserId();
    }

    /**
     * Contract with the hosting screen, which is invoked from the comment icon, the menu's reply
     * button and a successful comment delete.
     */
    public interface ReplyCallback{
        /**
         * Receives the comment's list position and the reply index, or -1 when the user is
         * replying to the comment itself rather than to one of its replies.
         */
        public void huifuBack(int lastFlag, int secondFlag, CommentInfo comment);
        /**
         * Called with "pinglun" only after a top-level comment has been removed from the list, so
         * the host can update its own state.
         */
        public void shanchu(String flag);
    }
    /**
     * Appends a page of comments and redraws the whole list.
     */
    public void addComments(ArrayList<CommentInfo> appendComments) {
        // When the list was nulled from outside, the caller's list is adopted as-is, so later
        // changes through this adapter also change that list.
        if(comments==null){
            comments = appendComments;
        }else{
            this.comments.addAll(appendComments);
        }
        notifyDataSetChanged();
    }
    /**
     * Same behaviour as insertComment, kept as a second entry point.
     */
    public void addComment(CommentInfo comment) {
        insertComment(comment);
    }

    /**
     * Puts a new comment at the top, so the newest comment shows first. Adding to an empty list
     * lands at index 0 either way.
     */
    public void insertComment(CommentInfo comment) {
        if(comments==null || comments.size()==0) {
            comments.add(comment);
        } else {
            comments.add(0,comment);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull AnswerDetailAdapter.MyViewHolder holder, int position) {
        // The position given here is also captured by the click handlers below, and they use it
        // later to index back into comments.
        final CommentInfo comment = comments.get(position);
        View layout;
        TextView contentShow;
        // Holders are recycled, so reply rows from the comment previously bound here must be
        // removed first. Without this, the replies of different comments would pile up.
        holder.replyLayout.removeAllViews();
        List<ReplyInfo> rlist = comment.getRlist();
        if (rlist != null && rlist.size() > 0) {
            //初始数据
            int length;
            // At most three replies are inlined. For example, a comment with five replies shows
            // the first three, and the rest are reached through the "more" row.
            if (rlist.size() > 3) {
                length = 3;
            } else {
                length = rlist.size();
            }
            // Each reply gets its own inflated row, built from item_answerdetail_revert with full
            // width and wrapped height.
            for (int i = 0; i < length; i++) {
                layout = LayoutInflater.
                        from(context).inflate(R.layout.item_answerdetail_revert, null);
                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(layoutParam);

                contentShow = (TextView) layout.findViewById(R.id.recomment);
                final int replyPosition = i;
                final ReplyInfo reply = rlist.get(i);
                // Handles taps on the replier's name span: it records that user and opens their
                // profile page.
                View.OnClickListener lastListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyUserId = reply.getRuserid();
                        replyUserName = reply.getRusername();
                        navigateToUserCenter(AnswerDetailAdapter.this, reply.getRuserid());
                    }
                };
                // Handles taps on the replied-to user's name span, which only exists in the
                // two-person form.
                View.OnClickListener secondListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyUserId = reply.getRpeopleid();
                        replyUserName = reply.getRpeoplename();
                        navigateToUserCenter(AnswerDetailAdapter.this, reply.getRpeopleid());
                    }
                };
                String lastUserName = reply.getRusername();
                // A non-empty target user id picks the "A回复B:text" form with two clickable names.
                // Otherwise the "A:text" form with one clickable name is used.
                if (!StringUtils.isEmpty(reply.getRpeopleid())) {
                    //双个人
                    String content = lastUserName +"回复"+reply.getRpeoplename()+":"+reply.getRcontent();
                    SpannableString ss = new SpannableString(content);
                    // Span bounds come from the lengths of the two names in the built text. For
                    // "张三回复李四:好", the first span covers 0 to 2 and the second covers 4 to 6.
                    int end = String.valueOf(lastUserName).length();
                    ss.setSpan(new ClickSpan(lastListener), 0,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Skips the two-character connector that sits between the two names. A null
                    // name prints as "null" both in the text and in String.valueOf, so the span
                    // bounds stay aligned with the text.
                    int start = end + 2;
                    end = start + String.valueOf(reply.getRpeoplename()).length();
                    ss.setSpan(new ClickSpan(secondListener), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentShow.setText(ss);
                } else {
                    //单个人
                    String content = lastUserName +":"+reply.getRcontent();
                    SpannableString ss = new SpannableString(content);
                    // In the single-user form, only the name is clickable.
                    int end = String.valueOf(lastUserName).length();
                    ss.setSpan(new ClickSpan(lastListener), 0,end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentShow.setText(ss);
                }
                // LinkMovementMethod is what sends taps inside the text to the ClickSpan ranges.
                // Without it, the names would not respond.
                contentShow.setMovementMethod(LinkMovementMethod.getInstance());
                // A tap outside the name spans opens the reply-level menu (type 2) for this reply.
                // The menu is given the comment's position and the reply's index.
                contentShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyUserId = reply.getRuserid();
                        replyUserName = reply.getRusername();
                        showCommentMenu(AnswerDetailAdapter.this,2, comment, holder.zanIcon,holder.zanCount,position,replyPosition);
                    }
                });

                // The row container opens the same reply menu, so taps on the padding around the
                // text also work.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyUserId = reply.getRuserid();
                        replyUserName = reply.getRusername();
                        showCommentMenu(AnswerDetailAdapter.this,2, comment, holder.zanIcon,holder.zanCount,position,replyPosition);
                    }
                });

                holder.replyLayout.addView(layout);
            }
            // The server flags whether more replies exist than the ones returned. "Y" is matched
            // without regard to case.
            if ("Y".equalsIgnoreCase(comment.getCismorereply())) {
                holder.moreLayout.setVisibility(View.VISIBLE);
            } else {
                holder.moreLayout.setVisibility(View.GONE);
            }
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a rapid repeated tap so that the more-replies screen is not opened
                    // twice.
                    if(ClickGuard.isFastClick()){
                        return;
                    }
                    // The next screen receives the comment key and this row's position so it can
                    // load the full reply thread.
                    Intent intent = new Intent(context, AnswerMoreCommentActivity.class);
                    intent.putExtra("cpk", comment.getCpk());
                    intent.putExtra("lastposition", position);
                    context.startActivity(intent);
                }
            });
        }else{
            // A comment with no replies never shows the more row, whatever its flag says.
            holder.moreLayout.setVisibility(View.GONE);
        }

        //加载头像
        ImageLoader.loadImage(comment.getCuserheadpic(), R.drawable.user_card_head, DisplayUtils.dp2px(context, 27f), DisplayUtils.dp2px(context, 27f), holder.headPic);
        // The avatar area opens the commenter's profile. The fast-click guard stops double
        // navigation.
        holder.headPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastClick()){
                    return;
                }
                navigateToUserCenter(AnswerDetailAdapter.this, comment.getCuserid());
            }
        });
        // Only an exact "Y" shows the verified badge; "y" or null hides it.
        if (comment.getCisauthentication() != null && "Y".equals(comment.getCisauthentication())) {
            holder.authIcon.setVisibility(View.VISIBLE);
        } else {
            holder.authIcon.setVisibility(View.GONE);
        }
        // 设置名称
        String userName = comment.getCusername();
        holder.userName.setText(userName);
        // Limits the name to the screen width minus 150dp, so long names cannot push the icons
        // beside them off the row.
        holder.userName.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 150f));
        if (!StringUtils.isEmpty(comment.getIsVip()) && "Y".equals(comment.getIsVip())) {
            // setCompoundDrawables only draws a drawable whose bounds are set, so the bounds are
            // set by hand below.
            Drawable myDrawable= ContextCompat.getDrawable(context, R.mipmap.wode_vip_small);
            if(myDrawable!=null){
                int minimumWidth = myDrawable.getMinimumWidth();
                int minimumHeight = myDrawable.getMinimumHeight();
                // The top edge starts 1dp down while the bottom stays at the minimum height. The
                // icon is therefore drawn 1dp shorter and sits slightly lower beside the text.
                myDrawable.setBounds(0, DisplayUtils.dp2px(context,1f), minimumWidth, minimumHeight);
                holder.userName.setCompoundDrawables(null, null, myDrawable, null);
                holder.userName.setCompoundDrawablePadding(DisplayUtils.dp2px(context,5f));
            }
        } else {
            // Clears the VIP icon so that a recycled holder does not keep the icon from a previous
            // VIP user.
            holder.userName.setCompoundDrawables(null,null,null,null);
        }
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToUserCenter(AnswerDetailAdapter.this, comment.getCuserid());
            }
        });
        String levelPic = comment.getCuserlevelpic();
        if (!StringUtils.isEmpty(levelPic)) {
            holder.levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(levelPic, holder.levelIcon);
        } else {
            holder.levelIcon.setVisibility(View.GONE);
        }
        // 设置创建时间
        holder.createTime.setText(StringUtils.formatTime(comment.getCcreatetime()));

        // The comment icon asks the host to reply to the comment itself, which is why -1 is passed
        // as the reply index.
        holder.commentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.huifuBack(position,-1, comment);
            }
        });

        // Only an exact "Y" shows the liked icon.
        if (comment.getCiszan() != null && "Y".equals(comment.getCiszan())) {
            holder.zanIcon.setBackgroundResource(R.drawable.news_yizan);
        } else {
            holder.zanIcon.setBackgroundResource(R.drawable.news_zan);
        }
        // Counts above 999 are capped for display. For example, "1200" shows as "999+", while "12"
        // shows as is. An empty count is shown as empty without being parsed.
        if(!TextUtils.isEmpty(comment.getCzannum()) && Integer.parseInt(comment.getCzannum())>999){
            holder.zanCount.setText("999+");
        }else{
            holder.zanCount.setText(comment.getCzannum());
        }

        // Like toggle: a comment already liked sends "N" to unlike it, and any other state sends
        // "Y". The current count string is passed along so the result can be adjusted by one.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String iszan = "Y";
                if ("Y".equalsIgnoreCase(comment.getCiszan())) {
                    //已赞变未赞
                    iszan = "N";
                }
                toggleLike(AnswerDetailAdapter.this, comment.getCpk(), iszan, holder.zanIcon, holder.zanCount, comment.getCzannum(), position);
            }
        });

        contentShow = holder.content;
        // The comment body reuses the contentShow variable that the reply loop used, so from here
        // on it points to the holder's own text view.
        contentShow.setText(comment.getCcontent());
        // Tapping the comment body opens the comment-level menu (type 1) with no reply index.
        contentShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastClick()){
                    return;
                }
                replyUserId = comment.getCuserid();
                replyUserName = comment.getCusername();
                showCommentMenu(AnswerDetailAdapter.this,1, comment,holder.zanIcon,holder.zanCount, position,-1);
            }
        });
    }

    @NonNull
    @Override
    public AnswerDetailAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the comment row layout for a new holder; the row's contents are filled in later
        // by onBindViewHolder.
        View layout = View.inflate(context, R.layout.item_answerdetail_comment, null);
        return new MyViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // Treats a nulled list as empty so RecyclerView never sees a negative or missing count.
        return comments == null ? 0 : comments.size();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the adapter.
     */
    public ArrayList<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentInfo> list) {
        // ArrayList.clone copies the list but not its elements. Adding or removing items in the
        // caller's list no longer affects the adapter, but edits to the shared CommentInfo objects
        // do.
        this.comments = (ArrayList<CommentInfo>) list.clone();
        notifyDataSetChanged();
    }
    /**
     * Looks up each child view once per holder so that binding avoids repeated searches.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout headPicLayout;
        public ImageView headPic;
        public ImageView authIcon;
        public TextView userName;
        public ImageView levelIcon;
        public TextView createTime;
        public RelativeLayout zanLayout;
        public TextView zanIcon;
        public TextView zanCount;
        public TextView content;
        public TextView commentIcon;
        public LinearLayout replyLayout;
        public LinearLayout moreLayout;
        public TextView moreText;
        public MyViewHolder(View itemView) {
            super(itemView);
            headPicLayout = itemView.findViewById(R.id.item_headpic_layout);
            headPic = itemView.findViewById(R.id.item_headpic);
            authIcon = itemView.findViewById(R.id.item_auth_icon);
            userName = itemView.findViewById(R.id.item_username);
            levelIcon = itemView.findViewById(R.id.item_dengji);
            createTime = itemView.findViewById(R.id.item_createtime);
            zanLayout = itemView.findViewById(R.id.btn_zan);
            zanIcon = itemView.findViewById(R.id.zanIcon);
            zanCount = itemView.findViewById(R.id.zanCount);
            content = itemView.findViewById(R.id.comment);
            commentIcon = itemView.findViewById(R.id.comment_icon);
            replyLayout = itemView.findViewById(R.id.revert);
            moreLayout = itemView.findViewById(R.id.comment_more_layout);
            moreText = itemView.findViewById(R.id.comment_more);
        }
    }
    // 请求点赞
    public final void requestLike(final String commentid, final String iszan, final TextView zan_icon,final TextView zan_count, final String czannum, final int comment_middle_pos) {
        // The request body is JSON carrying the current user id, the comment key and the desired
        // like state ("Y" or "N").
        JSONObject json = new JSONObject();
        try {
            json.put("userid",currentUserId);
            json.put("commentid", commentid);
            json.put("iszan", iszan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result arrives in a callback. UI and model updates happen there, not before, so a
        // failed request leaves the displayed state unchanged.
        HttpRequests.request("qar-12", context, json.toString(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.has("status")) {
                            String status = jo.getString("status");
                            // Only status "0" counts as success. Other statuses on a successful
                            // response are ignored without a message.
                            if ("0".equals(status)) {
                                // -1 marks a count that was empty and so could not be parsed. In
                                // that case the visible count text is left as is.
                                int czannum_int = -1;
                                if(!StringUtils.isEmpty(czannum)){
                                    czannum_int = Integer.parseInt(czannum);
                                }
                                if ("Y".equals(iszan)) {
                                    // 点赞成功
                                    if (czannum_int != -1) {
                                        // For example, a count of "5" becomes 6 after a like, and
                                        // the text turns to the highlight colour.
                                        czannum_int++;
                                        zan_count.setTextColor(Color.parseColor("#8c83e1"));
                                        zan_count.setText(czannum_int + "");
                                    }
                                    // Writes the new state back to the shared list so the next
                                    // bind and the next toggle see it. Without this, tapping again
                                    // would send "Y" again.
                                    comments.get(comment_middle_pos).setCiszan("Y");
                                    comments.get(comment_middle_pos).setCzannum(czannum_int + "");
                                    //点赞变大变小
                                    Animation bigAnimation = AnimationUtils.loadAnimation(context, R.anim.img_scale_card_s2b);
                                    bigAnimation.setFillAfter(false);
                                    zan_icon.startAnimation(bigAnimation);
                                    //变大动画监听
                                    bigAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            zan_icon.setBackgroundResource(R.drawable.news_bottombar_zan_sel);
                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            zan_icon.setBackgroundResource(R.drawable.news_bottombar_zan_sel);
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });

                                }else{
                                    // 取消点赞
                                    if (czannum_int != -1) {
                                        // For example, "6" becomes 5 after an unlike, and the text
                                        // returns to grey.
                                        czannum_int--;
                                        zan_count.setTextColor(Color.parseColor("#929292"));
                                        zan_count.setText(czannum_int+"");
                                    }
                                    // The model update mirrors the like path so the toggle
                                    // direction flips on the next tap.
                                    comments.get(comment_middle_pos).setCiszan("N");
                                    comments.get(comment_middle_pos).setCzannum(czannum_int + "");
                                    Animation animation = AnimationUtils.loadAnimation(context,R.anim.img_scale_card_s2b);
                                    animation.setFillAfter(false);
                                    zan_icon.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            zan_icon.setBackgroundResource(R.drawable.news_bottombar_zan_nor);
                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            zan_icon.setBackgroundResource(R.drawable.news_bottombar_zan_nor);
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
            public void onFailure(String error) {
                // The failure body is parsed as JSON, and its "msg" text, if present, is shown as
                // a toast. Anything that does not parse is only logged.
                if (!StringUtils.isEmpty(error)) {
                    try {
                        JSONObject jo = new JSONObject(error);
                        if (jo.has("msg")) {
                            String msg = jo.getString("msg");
                            ToastUtils.show(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Opens another user's profile page, passing their id. Rapid repeat calls are dropped by the
     * fast-click guard.
     */
    public final void openUserCenter(String userId) {
        if(ClickGuard.isFastClick()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, NewOtherPersonCenterActivity.class);
        intent.putExtra("userid", userId);
        context.startActivity(intent);
    }
    // 请求删除评论
    public final void requestDeleteComment(String commentid, String replyid, final int comment_middle_pos, final int revert_inner_pos) {
        // An empty replyid means the whole comment is deleted. A non-empty replyid targets one
        // reply under the comment.
        JSONObject tjson = new JSONObject();
        try {
            tjson.put("userid", currentUserId);
            tjson.put("commentid", commentid);
            tjson.put("replyid", replyid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the "qar-33" request; list changes happen only after the server reports success.
        HttpRequests.request("qar-33", context, tjson.toString(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.has("status")) {
                            // The response is also mapped to QAR33Info, which carries the reply
                            // list and more-flag as they stand after the deletion.
                            QAR33Info qar33Info = JsonUtils.parse(result, QAR33Info.class);
                            String status = jo.getString("status");
                            if ("0".equals(status)) {
                                ToastUtils.show("删除成功");
                                // Reply deletion: instead of removing one item locally, the
                                // comment's replies are replaced by the list the server returned,
                                // so inlined replies and the more flag stay consistent.
                                if (!StringUtils.isEmpty(replyid)) {
                                    // The old list is cleared before the new one is attached.
                                    List<ReplyInfo> replyinfo = qar33Info.getRlist();
                                    List<ReplyInfo> replyinfosome = comments.get(comment_middle_pos).getRlist();
                                    if (replyinfosome != null && replyinfosome.size() != 0) {
                                        replyinfosome.clear();
                                    }
                                    comments.get(comment_middle_pos).setRlist(replyinfo);
                                    comments.get(comment_middle_pos).setCismorereply(qar33Info.getCismorereply());
                                } else {
                                    // Comment deletion removes the row at its captured position
                                    // and notifies the host through shanchu.
                                    if (!StringUtils.isEmpty(commentid)) {
                                        comments.remove(comment_middle_pos);
                                        callback.shanchu("pinglun");
                                    }
                                }
                                // A full redraw is needed because a removal shifts every later
                                // position.
                                notifyDataSetChanged();
                            } else {
                                // A non-zero status shows the server's message, if one is present.
                                if (jo.has("msg")) {
                                    String msg = jo.getString("msg");
                                    ToastUtils.show(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(String error) {
                // Uses the shared message key constant here, where the like request reads the
                // literal "msg".
                if (!StringUtils.isEmpty(error)) {
                    try {
                        JSONObject jo = new JSONObject(error);
                        if (jo.has(ResponseKeys.MESSAGE_KEY)) {
                            String msg = jo.getString(ResponseKeys.MESSAGE_KEY);
                            ToastUtils.show(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * commentorreply is 1 for a comment and 2 for a reply. revert_inner_pos indexes into the
     * comment's reply list and is -1 for comment menus.
     */
    public final void showCommentDialog(final int commentorreply, final CommentInfo commentInfo,final TextView zanicon,final TextView zancount, final int comment_middle_pos, final int revert_inner_pos) {
        View layout = LayoutInflater.from(context).inflate(R.layout.answerdetail_comment_dialog, null);
        // The dialog is shown before setContentView, because AlertDialog sets up its own content
        // when shown; setting the layout afterwards keeps the custom layout in place.
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);//设置点击外部区域可以取消对话框
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // With the default frame removed and the window at bottom gravity and full width, the
            // menu appears as a sheet along the bottom of the screen.
            window.setBackgroundDrawable(null);
            window.setGravity(Gravity.BOTTOM);//从底部向上显示
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//背景变暗
            WindowManager.LayoutParams lp = window.getAttributes();//获得对话框的属性
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度占满屏幕
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);//设置属性
        }
        // The cancel button only dismisses the menu.
        layout.findViewById(R.id.btn_cacel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        //点赞按钮
        LinearLayout btn_dianzan = layout.findViewById(R.id.btn_dianzan);
        //评论按钮
        LinearLayout btn_pinglun = layout.findViewById(R.id.btn_pinglun);
        //举报按钮
        LinearLayout btn_jubao = layout.findViewById(R.id.btn_jubao);
        ImageView jubao_icon = layout.findViewById(R.id.iv_jubao);
        TextView jubao_text = layout.findViewById(R.id.tv_jubao);
        String sceshiid;
        // Replies cannot be liked from this menu, so the like button is hidden for them. Ownership
        // is checked against the reply's author instead of the comment's author.
        if (commentorreply == 2) {
            btn_dianzan.setVisibility(View.GONE);
            sceshiid = commentInfo.getRlist().get(revert_inner_pos).getRuserid();
        } else {
            sceshiid = commentInfo.getCuserid();
            btn_dianzan.setVisibility(View.VISIBLE);
        }
        //判斷回复是否是自己
        if (currentUserId.equals(sceshiid)) {
            // When the current user wrote the item, the third button becomes delete; otherwise it
            // becomes report.
            jubao_icon.setImageResource(R.drawable.news_comment_click_delete);
            jubao_text.setText("删除");
            // Deleting a reply sends its reply id. Deleting a comment sends an empty reply id,
            // which makes requestDeleteComment take the comment branch.
            btn_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentorreply == 2) {
                        removeComment(AnswerDetailAdapter.this, commentInfo.getCpk(), commentInfo.getRlist().get(revert_inner_pos).getReplyid(), comment_middle_pos, revert_inner_pos);
                    } else {
                        removeComment(AnswerDetailAdapter.this, commentInfo.getCpk(), "", comment_middle_pos, revert_inner_pos);
                    }
                    dialog.cancel();

                }
            });
        } else {
            jubao_icon.setImageResource(R.drawable.news_comment_click_report);
            jubao_text.setText("举报");
            // The report action needs the host to be an AnswerDetailActivity. A reply is reported
            // by its reply id and a comment by its key.
            btn_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the report dialog opens, so the two never
                    // stack.
                    dialog.cancel();
                    if (commentorreply == 2) {
                        ((AnswerDetailActivity) context).myDialog("", "", commentInfo.getRlist().get(revert_inner_pos).getReplyid(), "fragment");
                    } else {
                        ((AnswerDetailActivity) context).myDialog("", commentInfo.getCpk(), "", "fragment");
                    }
                }
            });
        }
        TextView dianzan = layout.findViewById(R.id.tv_dianzan);
        // The label reflects the current like state ("已赞" when liked, "点赞" otherwise) and uses the
        // same case-insensitive check as the toggle.
        if ("Y".equalsIgnoreCase(commentInfo.getCiszan())) {
            dianzan.setText("已赞");
        } else {
            dianzan.setText("点赞");
        }

        // The guard drops rapid repeat taps so that a double tap cannot send two opposite like
        // requests.
        btn_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastClick()){
                    return;
                }
                // With no user id, nobody is logged in, so the user is sent to the login
                // transition screen and no request is made.
                if(TextUtils.isEmpty(currentUserId)){
                    Intent cintent = new Intent();
                    cintent.setClass(context, TransitionActivity.class);
                    context.startActivity(cintent);
                }else{
                    // Uses the same flip rule as the row's like button, with the icon and count
                    // views of the row that opened the menu.
                    String iszan = "Y";
                    if ("Y".equalsIgnoreCase(commentInfo.getCiszan())) {
                        //已赞变未赞
                        iszan = "N";
                    }
                    toggleLike(AnswerDetailAdapter.this, commentInfo.getCpk(), iszan, zanicon,zancount, commentInfo.getCzannum(), comment_middle_pos);
                    dialog.cancel();
                }

            }
        });
        // Hands the reply target to the host. For a comment menu the index is -1, which matches
        // the comment icon's call.
        btn_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.huifuBack(comment_middle_pos,revert_inner_pos,commentInfo);
            }
        });
    }

    /**
     * Static forwarders such as this one let the anonymous listeners call instance methods through
     * an explicit adapter reference.
     */
    public static void toggleLike(AnswerDetailAdapter adapter, String commentId, String isZan, TextView zanIcon, TextView zanCount, String zanNum, int position) {
        adapter.requestLike(commentId, isZan, zanIcon, zanCount, zanNum, position);

    }

    /**
     * Forwards to openUserCenter, which applies the fast-click guard.
     */
    public static void navigateToUserCenter(AnswerDetailAdapter adapter, String userId) {
        adapter.openUserCenter(userId);
    }

    /**
     * Forwards to requestDeleteComment. An empty replyId selects whole-comment deletion.
     */
    public static void removeComment(AnswerDetailAdapter adapter, String commentId, String replyId, int position, int replyPosition) {
        adapter.requestDeleteComment(commentId, replyId, position, replyPosition);
    }

    /**
     * Forwards to showCommentDialog, with type 1 for comments and 2 for replies.
     */
    public static void showCommentMenu(AnswerDetailAdapter adapter, int type, CommentInfo comment,TextView zanicon,TextView zancount, int position, int replyPosition) {
        adapter.showCommentDialog(type,comment,zanicon,zancount, position, replyPosition);
    }
}
