/*
 * Shows a list of ReplyInfo replies in a RecyclerView. Each row has the replier's name, an
 * optional formatted reply time, and a line of the form "回复<target>:<content>" in which the target
 * name is a clickable coloured span. The hosting Context is used three ways: to inflate rows, as
 * the ReplyCallback that receives taps on the content line, and as the AnswerMoreCommentActivity
 * whose jump method gets a user id when either name is tapped. setReplyList replaces the list,
 * appendReplies adds to its end and addReplyAtTop puts a reply at its start, and each of them
 * rebinds every row through notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.AnswerMoreCommentActivity;
import com.dalronia.carrytreasure.bean.Community.ReplyInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.ClickableColorSpan;
import unnamed.StringUtils;
import unnamed.DateUtil;

public class AnswerMoreCommentAdapter extends RecyclerView.Adapter<AnswerMoreCommentAdapter.CommentViewHolder> {

    public Context context;
    public List<ReplyInfo> replyList = new ArrayList<>();
    public ReplyCallback callback;

    public AnswerMoreCommentAdapter(Context context) {
        this.context = context;
        // The context must implement ReplyCallback, or this cast throws ClassCastException when
        // the adapter is built. The name click listeners below also cast it to
        // AnswerMoreCommentActivity.
        this.callback = (ReplyCallback) context;
    }

    public void setReplyList(List<ReplyInfo> list) {
        // The given list reference itself is kept, so later addReplyAtTop and appendReplies calls
        // change the caller's list too.
        this.replyList = list;
        notifyDataSetChanged();
    }

    public List<ReplyInfo> getReplyList() {
        return replyList;
    }

    public void addReplyAtTop(ReplyInfo reply) {
        if (replyList != null) {
            // Index 0 puts the new reply first. When the list was set to null, a fresh list
            // holding only this reply is made instead.
            replyList.add(0, reply);
        } else {
            replyList = new ArrayList<>();
            replyList.add(reply);
        }
        notifyDataSetChanged();
    }

    public void appendReplies(List<ReplyInfo> moreReplies) {
        replyList.addAll(moreReplies);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_answermorecomment, parent, false);
        return new CommentViewHolder(itemView);
    }

    public static Context getContext(AnswerMoreCommentAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getItemCount() {
        return replyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // Both name listeners capture the ids read here, so a tap jumps to the user this row was
        // bound with.
        ReplyInfo reply = replyList.get(position);
        String replyUserName = reply.getRusername();
        String replyUserId = reply.getRuserid();
        String targetUserName = reply.getRpeoplename();
        String targetUserId = reply.getRpeopleid();

        // 点击回复人名称跳转
        View.OnClickListener replierClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is dropped when ClickUtils.isFastClick() returns true. The same check
                // guards the other two listeners.
                if (ClickUtils.isFastClick()) return;
                ((AnswerMoreCommentActivity) getContext(AnswerMoreCommentAdapter.this)).jump(replyUserId);
            }
        };

        // 点击被回复人名称跳转
        View.OnClickListener targetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                ((AnswerMoreCommentActivity) getContext(AnswerMoreCommentAdapter.this)).jump(targetUserId);
            }
        };

        holder.nameView.setText(replyUserName);
        holder.nameView.setOnClickListener(replierClickListener);

        // The time view is hidden in the else branch rather than left alone, because a recycled
        // row could still show the previous reply's time.
        if (!StringUtils.isEmpty(reply.getReplytime())) {
            holder.timeView.setVisibility(View.VISIBLE);
            String timeText = DateUtil.formatTime(reply.getReplytime());
            holder.timeView.setText(timeText);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // 富文本处理
        String rawContent = "回复" + targetUserName + ":" + reply.getRcontent();
        SpannableString spannable = new SpannableString(rawContent);

        // rawContent always starts with "回复", so indexOf finds that character at index 1 and
        // startIndex is 2, the first character of the target name. For target "Amy" and content
        // "hi", the text is "回复Amy:hi" and the span covers indices 2 to 5, just "Amy". A null name
        // is written as "null" by the concatenation, and String.valueOf gives the matching length
        // 4.
        int startIndex = rawContent.indexOf("复") + 1;
        // The span ends after the length of the target name, so a ":" inside the name is covered.
        int endIndex = startIndex + String.valueOf(targetUserName).length();

        spannable.setSpan(new ClickableColorSpan(targetClickListener), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.contentView.setText(spannable);
        // LinkMovementMethod lets the TextView pass taps inside its text to clickable spans.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) return;
                // The host gets the whole list plus the position captured at bind time, and uses
                // them to find which reply's content was tapped.
                callback.callBack(replyList, position);
            }
        });
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.reply_name);
            timeView = itemView.findViewById(R.id.reply_time);
            contentView = itemView.findViewById(R.id.recomment);
        }
    }

    /**
     * Implemented by the Context passed to the adapter's constructor; called when a row's content
     * line is tapped.
     */
    public interface ReplyCallback {
        void callBack(List<ReplyInfo> list, int position);
    }
}
