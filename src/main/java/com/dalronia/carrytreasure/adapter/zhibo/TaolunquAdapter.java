/*
 * Shows a live room's discussion messages as RecyclerView rows and decides for each row which
 * actions appear (delete, reply, mute, report) and how the author name is coloured. The choice
 * depends on three things: whether the viewer is the master user, whether a topic id is set, and
 * who wrote the message. Delete, mute and reply go back to the hosting MasterLectureActivity by
 * casting the context, so the adapter only works inside that activity. Reply and report open a
 * text dialog through the shared DialogManager, and a report is posted as JSON through ServerApi.
 * Every row shares one delete popup and one dialog listener slot.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogManager;
import unnamed.HintPopupWindow;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * Row state lives entirely in the shared fields below. Every bind resets all visibility flags,
 * because recycled holders keep whatever the previous row set.
 */
public class TaolunquAdapter extends RecyclerView.Adapter<TaolunquAdapter.MViewHolder> {

    /**
     * Row positions index straight into this list. setMessages can swap in the caller's own list,
     * and appendMessages then grows that same list.
     */
    public List<ZhiboMessageBean> messages = new ArrayList<>();
    public Context context;
    /**
     * onBindViewHolder calls masterUserId.equals without a null check, so it must be non-null
     * before any row binds.
     */
    public String masterUserId;
    public String currentUserId;
    /**
     * One popup instance serves every row. Its button handlers are rebound each time it opens, so
     * they act on the row that opened it.
     */
    public HintPopupWindow deletePopup;
    /**
     * If the viewer is not the master, a non-empty topicId shows the reply button on other users'
     * messages. An empty or null topicId hides reply in every row.
     */
    public String topicId;
    public DialogManager dialogHelper;

    /**
     * The arguments come in the order current id, mltuid, master id. mltuid is stored as topicId.
     */
    public TaolunquAdapter(Context context, String currentId, String mltuid, String masterId) {
        this.context = context;
        this.currentUserId = currentId;
        this.masterUserId = masterId;
        this.topicId = mltuid;
        this.deletePopup = new HintPopupWindow(R.layout.pop_hint_tip, context, "删除该消息？");
        dialogHelper = DialogManager.getInstance();
    }

    /**
     * The new items go at the end, followed by a full refresh. A full refresh also rebinds the old
     * last row so its bottom divider reappears.
     */
    public void appendMessages(List<ZhiboMessageBean> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * 可点击的 Span，点击时转交给传入的监听器
     */
    public class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener {

        public final View.OnClickListener clickListener;

        /**
         * A null listener is allowed. The adapter itself passes null, so its spans only restyle
         * text and do nothing when clicked.
         */
        public ClickableLinkSpan(View.OnClickListener listener) {
            this.clickListener = listener;
        }
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        /**
         * 这个方法让我们可以精确控制 Span 文字的样式。
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The base call applies the paint's default link colour and underline. The two lines
            // after it then replace both with a fixed colour and no underline.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#4093c6"));
            ds.setUnderlineText(false);
        }
    }

    @NonNull
    @Override
    public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attach false keeps the item's layout params without adding it to
        // the parent, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.zhibo_taolunqu_item, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ZhiboMessageBean message = messages.get(position);
        ImageLoader.loadImage(message.getUserheadimg(), R.drawable.user_card_head, holder.avatar);
        holder.nameText.setText(message.getUsername());
        holder.roleText.setText(message.getRolename());
        // A new formatter is made on each bind. It uses the device's default locale and time zone,
        // and sendtime is read as epoch milliseconds in string form.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("MM-dd HH:mm");
        try {
            // If sendtime is null or not a number, the exception is caught and logged and timeText
            // keeps its previous text.
            String displayDate = simpleFormat.format(new Date(Long.parseLong(message.getSendtime())));
            holder.timeText.setText(displayDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 默认显示举报按钮
        holder.reportButton.setVisibility(View.VISIBLE);
        // Master's view: delete shows on every row. Mute and reply show only on other people's
        // messages.
        if (masterUserId.equals(currentUserId)) {
            // 主播视角
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.divider2.setVisibility(View.VISIBLE);
            // getUserid() must be non-null here, since it is dereferenced before the comparison.
            if (message.getUserid().equals(currentUserId)) {
                // 主播自己的消息
                holder.shutupButton.setVisibility(View.GONE);
                holder.divider3.setVisibility(View.GONE);
                holder.reportButton.setVisibility(View.GONE);
                // 如果是主播自己的消息，不显示回复按钮
                holder.replyButton.setVisibility(View.GONE);
                holder.actionDivider.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
            } else {
                holder.shutupButton.setVisibility(View.VISIBLE);
                holder.divider3.setVisibility(View.VISIBLE);
                // 对其他人的消息，显示回复按钮
                holder.replyButton.setVisibility(View.VISIBLE);
                holder.actionDivider.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);
            }
            // Name and role use light_black only for someone else's message with no role name. The
            // master's own messages and anyone with a role get the highlight colour.
            if (!message.getUserid().equals(currentUserId) && StringUtils.isEmptyOrNull(message.getRolename())) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.light_black));
                holder.roleText.setTextColor(context.getResources().getColor(R.color.light_black));
            } else {
                holder.nameText.setTextColor(Color.parseColor("#4093c6"));
                holder.roleText.setTextColor(Color.parseColor("#4093c6"));
            }
        } else {
            // 用户或嘉宾视角
            if (!StringUtils.isEmptyOrNull(topicId)) {
                if (!message.getUserid().equals(masterUserId) && !message.getUserid().equals(currentUserId) && StringUtils.isEmptyOrNull(message.getRolename())) {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.light_black));
                    holder.roleText.setTextColor(context.getResources().getColor(R.color.light_black));
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#4093c6"));
                    holder.roleText.setTextColor(Color.parseColor("#4093c6"));
                }
                // On the master's messages the viewer sees delete instead of report and reply.
                // Every other author's message offers report and reply.
                if (masterUserId.equals(message.getUserid())) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.reportButton.setVisibility(View.GONE);
                    holder.replyButton.setVisibility(View.GONE);
                    holder.actionDivider.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.reportButton.setVisibility(View.VISIBLE);
                    holder.replyButton.setVisibility(View.VISIBLE);
                    holder.actionDivider.setVisibility(View.VISIBLE);
                }
                // A non-master viewer never sees mute, whether or not a topic is set.
                holder.shutupButton.setVisibility(View.GONE);
                holder.divider3.setVisibility(View.GONE);
            } else {
                // With no topic the colouring matches the master's view: only other people's
                // role-less messages use light_black.
                if (!message.getUserid().equals(currentUserId) && StringUtils.isEmptyOrNull(message.getRolename())) {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.light_black));
                    holder.roleText.setTextColor(context.getResources().getColor(R.color.light_black));
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#4093c6"));
                    holder.roleText.setTextColor(Color.parseColor("#4093c6"));
                }
                // Without a topic, reply is hidden on every row, whoever wrote the message.
                holder.replyButton.setVisibility(View.GONE);
                holder.actionDivider.setVisibility(View.GONE);

                if (masterUserId.equals(message.getUserid())) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.reportButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.reportButton.setVisibility(View.VISIBLE);
                }
                holder.shutupButton.setVisibility(View.GONE);
                holder.divider3.setVisibility(View.GONE);
            }
        }

        // replyLabel is never shown. Reply context is drawn inside contentText instead.
        holder.replyLabel.setVisibility(View.GONE);
        // 根据isask和isreply控制
        if (!StringUtils.isEmptyOrNull(message.getIsask()) && "Y".equalsIgnoreCase(message.getIsask())) {
            // isask='Y' - 显示提问图标
            holder.questionIcon.setVisibility(View.VISIBLE);
            holder.contentText.setText(message.getMsg());
            // When a question is also a reply, reply mode wins: the question icon is hidden again
            // and the text gets the reply prefix.
            if (!StringUtils.isEmptyOrNull(message.getIsreply()) && "Y".equalsIgnoreCase(message.getIsreply())) {
                //显示回复模式
                holder.questionIcon.setVisibility(View.GONE);
                // Example: replyusername "Li" and msg "hi" give "回复Li：hi". indexOf("复")+1 is 2 and
                // lastIndexOf("：") is 4, so the span covers "Li". If msg itself contains "：", the
                // end index moves into the message text.
                String originalText = "回复" + message.getReplyusername() + "：" + message.getMsg();
                SpannableString spannableText = new SpannableString(originalText);
                int replyStart = originalText.indexOf("复") + 1;
                int replyEnd = originalText.lastIndexOf("：");
                // With a null listener the span only colours the quoted name. Clicking it does
                // nothing.
                spannableText.setSpan(new ClickableLinkSpan(null), replyStart, replyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(spannableText);
                // A ClickableSpan receives touches only when the TextView uses LinkMovementMethod.
                // Rows that take the plain branch keep whatever movement method the holder already
                // had.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            // isask不为'Y' - 不显示图标
            if (!StringUtils.isEmptyOrNull(message.getIsreply()) && "Y".equalsIgnoreCase(message.getIsreply())) {
                holder.questionIcon.setVisibility(View.GONE);
                // This builds the same reply text and span as the question branch, for messages
                // that are replies but not questions.
                String originalText = "回复" + message.getReplyusername() + "：" + message.getMsg();
                SpannableString spannableText = new SpannableString(originalText);
                int replyStart = originalText.indexOf("复") + 1;
                int replyEnd = originalText.lastIndexOf("：");
                spannableText.setSpan(new ClickableLinkSpan(null), replyStart, replyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(spannableText);
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                //正常显示
                holder.questionIcon.setVisibility(View.GONE);
                holder.contentText.setText(message.getMsg());
            }
        }

        // The last row hides its bottom divider. This uses the list size at bind time, so a row
        // that stops being last changes only when it is rebound.
        if (position == messages.size() - 1) {
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        // 设置点击事件
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the full-screen popup.
                KeyboardUtils.hide(context);
                if (deletePopup != null) {
                    // The button acts as a toggle: tapping delete while the popup is open just
                    // closes it.
                    if (deletePopup.isShowing()) {
                        deletePopup.dismiss();
                    } else {
                        // This freshly inflated view is only handed to showAtLocation as the
                        // anchor. The popup shows its own content view, which is read next.
                        View v2 = LayoutInflater.from(context).inflate(R.layout.pop_hint_tip, null);
                        deletePopup.showAtLocation(v2, Gravity.FILL, 0, 0);
                        View view = deletePopup.getContentView();
                        TextView cancel = (TextView) view.findViewById(R.id.tv_pop_hint_btk_cancel);
                        cancel.setTextColor(context.getResources().getColor(R.color.light_gray));
                        cancel.setText("取消"); // the shared pop-up's buttons take their words from the caller
                        TextView sure = (TextView) view.findViewById(R.id.tv_pop_hint_btk_sure);
                        sure.setTextColor(context.getResources().getColor(R.color.light_black));
                        sure.setText("确定");
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The popup closes, then the activity records the bound position.
                                // After that the "del" command is sent with this message's msguid.
                                deletePopup.dismiss();
                                ((MasterLectureActivity) context).setDeletePosition(position);
                                ((MasterLectureActivity) context).sendMessageToRongCloud("del", message.getMsguid(), 0, 0, "N", "N", "", "", "", "S");
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePopup.dismiss();
                            }
                        });
                    }
                }
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply passes no quoted id. The hint becomes "回复" plus the author name and a
                // colon.
                showInputDialog("", "回复", "", "回复" + message.getUsername() + "：", message);
            }
        });
        holder.shutupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MasterLectureActivity) context).sendMessageToRongCloud("shutup", "userid" + message.getUserid(), 0, 0, "N", "N", "", "", "", "S");
            }
        });
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A report passes the message's msguid as the quoted id, with a prompt asking for
                // a reason.
                showInputDialog(message.getMsguid(), "举报", "", "请输入举报原因", message);
            }
        });
    }

    /**
     * The dialog is shown first and the listener set afterwards. dialogHelper is a shared
     * instance, so each call replaces the earlier listener, and only the most recent type and
     * message are acted on.
     */
    public void showInputDialog(String quitemsguid, String type, String des1, String des2, ZhiboMessageBean message) {
        dialogHelper.showZhiboInputDialog(context, type, des1, des2, 1, 0);
        dialogHelper.setEditDialogListener(new DialogManager.OnEditDialogListener() {
            @Override
            public void onConfirm(Dialog dialog, EditText editText) {
                // The dialog closes before any check, so empty input or a rejected reply simply
                // closes it without keeping the text.
                dialog.dismiss();
                String inputText = editText.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text counts as empty and nothing is
                // sent.
                if (inputText.length() == 0) {
                    return;
                }
                if ("举报".equals(type)) {
                    // The EditText itself is passed, not the trimmed string. reportMessage reads
                    // and trims the text again for the reason field.
                    reportMessage(editText, quitemsguid, message.getUserid(), message.getMsg());
                } else if ("回复".equals(type)) {
                    // The limit counts UTF-16 chars of the trimmed text: 1000 is accepted, 1001
                    // shows the toast. Reports have no length check.
                    if (inputText.length() > 1000) {
                        ToastUtils.show("回复最多1000字");
                        return;
                    }
                    ((MasterLectureActivity) context).sendMessageToRongCloud("txt", inputText, 0, 0, message.getIsask(), "Y", message.getMsguid(), message.getUsername(), message.getMsg(), "M");
                    ((MasterLectureActivity) context).sendMessageToRongCloud("txt", inputText, 0, 0, message.getIsask(), "Y", message.getMsguid(), message.getUsername(), message.getMsg(), "S");
                }
            }
            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the report body and posts it. The reporter's input becomes reason, and the quoted
     * message supplies msguid, personid and content.
     */
    public final void reportMessage(EditText editText, String quitemsguid, String quiteuserid, String msg) {
        JSONObject object = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number. With constant keys and
        // string values the catch is just a formality.
        try {
            // The userid field carries masterUserId, not currentUserId.
            object.put("userid", masterUserId);
            object.put("msguid", quitemsguid);
            object.put("personid", quiteuserid);
            object.put("content", msg);
            object.put("reason", editText.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerApi.postSignedAction("live-44", context, object.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // An empty or null response produces no toast at all.
                    if (!StringUtils.isEmptyOrNull(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Status "1" shows the server's msg, or "请求失败" if msg is missing. Any
                        // other status shows "举报成功". A missing status makes getString throw, which
                        // is caught and logged.
                        if ("1".equals(status)) {
                            ToastUtils.show(jsonObject.has("msg") ? jsonObject.getString("msg") : "请求失败");
                        } else {
                            ToastUtils.show("举报成功");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always follows the current list reference, including one swapped in by
        // setMessages.
        return messages.size();
    }

    /**
     * This swaps the reference rather than copying. Later changes the caller makes to the list, or
     * appendMessages makes, affect the same list.
     */
    public void setMessages(List<ZhiboMessageBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public List<ZhiboMessageBean> getMessages() {
        return messages;
    }

    /**
     * Every row is rebound because topicId decides reply, report and colour for each row of a
     * non-master viewer.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
        notifyDataSetChanged();
    }

    /**
     * Looks up each row view once so binding does not search the layout again. Separators are
     * plain TextViews toggled next to the buttons.
     */
    public static class MViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView nameText;
        public TextView roleText;
        public TextView timeText;
        public TextView contentText;
        public TextView replyButton, deleteButton, shutupButton;
        public TextView actionDivider, reportButton;
        public TextView divider2, divider3;
        public ImageView questionIcon;
        public TextView replyLabel;
        public TextView bottomDivider;

        public MViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_card_head);
            nameText = itemView.findViewById(R.id.name);
            roleText = itemView.findViewById(R.id.role);
            timeText = itemView.findViewById(R.id.time);
            replyButton = itemView.findViewById(R.id.reply);
            // The actionDivider field is bound to view id call2delete.
            actionDivider = itemView.findViewById(R.id.call2delete);
            deleteButton = itemView.findViewById(R.id.shanchu);
            divider2 = itemView.findViewById(R.id.line2);
            shutupButton = itemView.findViewById(R.id.jinyan);
            divider3 = itemView.findViewById(R.id.line3);
            reportButton = itemView.findViewById(R.id.jubao);
            contentText = itemView.findViewById(R.id.taolun_content);
            questionIcon = itemView.findViewById(R.id.taolunqu_wen);
            replyLabel = itemView.findViewById(R.id.taolunqu_reply);
            bottomDivider = itemView.findViewById(R.id.linebottom);
        }
    }
}
