/*
 * Runs one chat screen in one of two modes chosen by the stored "type" preference: a private chat
 * with one target, or a team chat room, which is also the mode for any other value. onCreate reads
 * the user id and mode, wires the header views in initView, then runs initPrivateChat or
 * initRoomChat, and those fill the shared id fields that the click handlers, image sending and
 * server uploads read later. Private mode loads the report categories, shows a typing indicator
 * through typingHandler and keeps blacklistText's label in step with the blacklist. Room mode
 * installs a message interceptor that copies each sent text or image to the app server. Images
 * picked in another screen come back through onActivityResult and are sent on worker threads.
 */
package com.dalronia.carrytreasure.activity.rongyun;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.team.TeamMembersActivity;
import com.dalronia.carrytreasure.activity.zhibo.ChatRoomHistoryActivity;
import com.dalronia.carrytreasure.adapter.community.JUBAODialogAdapter;
import com.dalronia.carrytreasure.bean.Community.Qa_sys01;
import com.dalronia.carrytreasure.bean.Community.Reporttype;
import com.dalronia.saleshelper.R;

import io.rong.imkit.MessageInterceptor;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PageTransition;
import unnamed.ScreenUtils;
import unnamed.OnItemClickListener;
import unnamed.ClickUtils;
import unnamed.ApiClient;
import unnamed.AppCacheStore;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.LoginUtils;
import unnamed.HintPopupWindow;
import unnamed.ApiCallback;

/**
 * Implements OnClickListener itself, so the back, more and history views all share the single
 * switch in onClick.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built only in private mode by initPrivateChat; onClick's private branch toggles it.
     */
    public BlacklistPopup conversationMenuPopup;
    public RelativeLayout headLayout;
    public RelativeLayout backLayout;
    public TextView titleView;
    public RelativeLayout moreLayout;
    public ImageView moreButton;
    public ImageView historyButton;
    public HintPopupWindow blacklistHintPopup;
    public String chatTargetId;
    /**
     * Set by BlacklistPopup's constructor and used as both the label and the toggle state: "加入黑名单"
     * (add to blacklist) means the target is not blacklisted, and any other text means it is.
     */
    public TextView blacklistText;
    /**
     * Message codes for typingHandler: 1 shows the typing text, 2 shows the speaking text, and 0
     * or any other code restores conversationTitle.
     */
    public int typingInputWhat = 1;
    public int typingVoiceWhat = 2;
    public int typingNoneWhat = 0;
    public String conversationTitle;

    //聊天室相关
    public String roomTitle;
    public String teamId;
    public String memberId;
    public String chatRoomId;
    public String userId;
    public String targetId;
    public Qa_sys01 qaSys01;
    public String chatType;

    /**
     * Fixed at PRIVATE and read only by the typing listener, so typing events from any other
     * conversation type are ignored.
     */
    public io.rong.imlib.model.Conversation.ConversationType conversationType = io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
    /**
     * Built with Handler(Callback) while the activity is created, so it is bound to that thread's
     * looper; the typing listener posts codes here and the title changes on that thread.
     */
    public Handler typingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == typingInputWhat) {
                titleView.setText("对方正在输入...");
            } else if (message.what == typingVoiceWhat) {
                titleView.setText("对方正在讲话...");
            } else {
                titleView.setText(conversationTitle);
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        // userId must be set before initPrivateChat runs, because requestReportList puts it into
        // its request at once.
        userId = AppCacheStore.getUserId();
        chatType = getSharedPreferences().decodeString("type", "");
        initView();
        // Only "privatechat" selects private mode; "roomchat", an empty string or any other value
        // leads to the room setup with the history button shown.
        if ("roomchat".equals(chatType)) {//聊天室信息初始化
            historyButton.setVisibility(View.VISIBLE);
            initRoomChat();
        } else if ("privatechat".equals(chatType)) {//私信初始化
            historyButton.setVisibility(View.GONE);
            initPrivateChat();
        } else {//默认聊天室信息初始化
            historyButton.setVisibility(View.VISIBLE);
            initRoomChat();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // RongIM is a process-wide singleton, so the interceptor installed in initRoomChat would
        // keep this activity reachable and keep uploading after it closes unless it is cleared
        // here.
        RongIM.getInstance().setMessageInterceptor(null);
        // Drops pending typing codes so the handler does not touch titleView after destroy.
        typingHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化主要View
     */
    public final void initView() {
        headLayout = findViewById(R.id.head);
        backLayout = findViewById(R.id.left_layout);
        titleView = findViewById(com.dalronia.saleshelper.R.id.title);
        moreLayout = findViewById(R.id.buttonLayout);
        moreButton = findViewById(R.id.button);
        historyButton = findViewById(R.id.conversation_history);
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }

    /**
     * 私聊信息初始化
     */
    public final void initPrivateChat() {
        // Private mode runs on the intent's data URI, which carries the "title" and "targetId"
        // query parameters.
        moreButton.setImageResource(R.mipmap.sixin_more_btn);
        // Starts loading report categories at once so qaSys01 is ready when the user opens the
        // report dialog; if it never loads, MyDialog shows nothing.
        requestReportList();
        Intent intent = getIntent();
        if (intent != null) {
            String _title = intent.getData().getQueryParameter("title");
            conversationTitle = _title;
            titleView.setText(_title);
            targetId = intent.getData().getQueryParameter("targetId");
            // chatTargetId holds the same id for the typing listener, which filters events against
            // it.
            chatTargetId = targetId;
            if (!LoginUtils.isEmpty(targetId)) {
                // For this one target id the more menu is hidden and the method returns, so no
                // menu popup, blacklist lookup or typing listener is set up.
                if ("US160831000000000179".equals(targetId)) {
                    moreLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // The popup must exist before getBlacklistStatus is called, because the callback
                // writes to the blacklistText it creates.
                conversationMenuPopup = new BlacklistPopup(targetId);
                RongIMClient.getInstance().getBlacklistStatus(targetId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
                    @Override
                    public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                        // Sets the label to the action the next tap will do: a blacklisted target
                        // shows "移除黑名单" (remove), any other status shows "加入黑名单" (add).
                        if (blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST) {
                            if (blacklistText != null)
                                blacklistText.setText("移除黑名单");
                        } else {
                            if (blacklistText != null)
                                blacklistText.setText("加入黑名单");
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }
        // setTypingStatusListener is static, so this listener replaces any listener registered
        // before it for the whole client.
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(io.rong.imlib.model.Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
                //当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (type.equals(conversationType) && chatTargetId.equals(targetId)) {
                    //count表示当前会话中正在输入的用户数量，目前只支持单聊，所以判断大于0就可以给予显示了
                    int count = typingStatusSet.size();
                    // Only the first status is read; a count of zero means nobody is typing, so
                    // code 0 restores the normal title.
                    if (count > 0) {
                        //只有输入状态，没有输入内容。
                        TypingStatus typingStatus = typingStatusSet.iterator().next();
                        String objectName = typingStatus.getTypingContentType();

                        // Rong message classes declare their object name in @MessageTag; comparing
                        // the typing content type with those values tells text typing from voice
                        // recording.
                        MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
                        MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);
                        //匹配对方正在输入的是文本消息还是语音消息
                        if (objectName.equals(textTag.value())) {
                            // A content type that matches neither tag posts nothing, so the title
                            // keeps whatever it showed before.
                            typingHandler.sendEmptyMessage(typingInputWhat);
                        } else if (objectName.equals(voiceTag.value())) {
                            typingHandler.sendEmptyMessage(typingVoiceWhat);
                        }
                    } else {
                        //当前会话没有用户正在输入。
                        typingHandler.sendEmptyMessage(typingNoneWhat);
                    }
                }
            }
        });
    }

    /**
     * 聊天室信息初始化
     */
    public final void initRoomChat() {
        // In room mode the intent's targetId is stored as teamId, which server uploads, the member
        // list and the history screen use, while chatRoomId from preferences is the Rong chat room
        // that images are sent to.
        teamId = getIntent().getData().getQueryParameter("targetId");//当前聊天室id
        roomTitle = getSharedPreferences().decodeString("roomtitle", "");//当前聊天室标题
        memberId = getSharedPreferences().decodeString("memberid", "");
        chatRoomId = getSharedPreferences().decodeString("chatRoomId", "");
        titleView.setText(roomTitle);
        moreButton.setImageResource(R.mipmap.team_taolunzu_icon);
        // Only room mode installs the interceptor, so only room messages are copied to the app
        // server.
        RongIM.getInstance().setMessageInterceptor(new MessageInterceptorImpl());
    }


    /**
     * 消息拦截器
     */
    public class MessageInterceptorImpl implements MessageInterceptor {

        @Override
        public boolean interceptOnSendMessage(io.rong.imlib.model.Message message) {
            // Every hook returns false so Rong's normal send and receive flow goes on; only the
            // sent-message hook does extra work.
            return false;
        }

        @Override
        public boolean interceptOnSentMessage(io.rong.imlib.model.Message message) {
            MessageContent messageContent = message.getContent();
            // Only text and image content is uploaded, and the type string passed must match the
            // content class, because uploadMessage casts by that string.
            if (messageContent instanceof TextMessage) {
                //发送消息上传到自己的聊天室服务器
                uploadMessage(message, "txt");
            } else if (messageContent instanceof ImageMessage) {
                //发送消息上传到自己的聊天室服务器
                uploadMessage(message, "img");
            }
            return false;
        }

        @Override
        public boolean interceptReceivedMessage(io.rong.imlib.model.Message message, int i, boolean b, boolean b1) {
            return false;
        }

        @Override
        public boolean interceptOnInsertIncomingMessage(io.rong.imlib.model.Conversation.ConversationType conversationType, String s, String s1, io.rong.imlib.model.Message.ReceivedStatus receivedStatus, MessageContent messageContent, long l) {
            return false;
        }

        @Override
        public boolean interceptOnInsertOutgoingMessage(io.rong.imlib.model.Conversation.ConversationType conversationType, String s, io.rong.imlib.model.Message.SentStatus sentStatus, MessageContent messageContent, long l) {
            return false;
        }
    }


    /**
     * Asks for confirmation before blacklisting; the adding happens only when the user taps OK,
     * and Cancel just closes the hint.
     */
    public final void showBlacklistHint() {
        // A new HintPopupWindow is made on every call and stored in the field that the Cancel
        // handler reads.
        blacklistHintPopup = new HintPopupWindow(R.layout.pop_hint_tip, ConversationActivity.this, "黑名单中的用户无法给您发送私信");
        if (blacklistHintPopup.isShowing()) {
            blacklistHintPopup.dismiss();
        } else {
            View backGround = View.inflate(ConversationActivity.this, R.layout.pop_hint_tip, null);
            blacklistHintPopup.showAtLocation(backGround, Gravity.FILL, 0, 0);
            View contentView = blacklistHintPopup.getContentView();
            ((TextView) contentView.findViewById(R.id.tv_ok)).setText("确定");
            contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    blacklistHintPopup.dismiss();
                    // On success the label flips to "移除黑名单" so the next tap on the menu item
                    // removes the target; on error the label is left as it was.
                    RongIMClient.getInstance().addToBlacklist(targetId, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            blacklistText.setText("移除黑名单");
                            ToastUtils.show("已加入黑名单");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            });
            ((TextView) contentView.findViewById(R.id.tv_cancel)).setText("取消");
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blacklistHintPopup != null && blacklistHintPopup.isShowing()) {
                        blacklistHintPopup.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 上传消息内容
     *
     * @param message
     * @param type
     */
    public final void uploadMessage(io.rong.imlib.model.Message message, String type) {
        // Builds the record for the app server from userId, teamId and memberId set in onCreate
        // and initRoomChat, plus the message's content, send time and type.
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userId);//用户id
            object.put("teamid", teamId);//聊天室id（即融云的targetId）
            object.put("memberid", memberId);//成员id
            object.put("", "");
            // "txt" reads the TextMessage text; any other type is cast to ImageMessage and sends
            // its media URL as content, e.g. type "img" with a remote image URL gives content
            // equal to that URL.
            if ("txt".equals(type)) {
                object.put("content", ((TextMessage) message.getContent()).getContent());//文字消息
            } else {
                object.put("content", ((ImageMessage) message.getContent()).getMediaUrl());//图片消息(图片url)
            }
            object.put("sendtime", message.getSentTime());//发送时间
            object.put("msgtype", type);//消息类型
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server reply and failure are both ignored, so an upload that fails is not retried.
        ApiClient.request("team-88", ConversationActivity.this, object.toString(), new ApiCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }


    /**
     * 图片url
     *
     * @param uri
     */
    public final void sendImageUri(Uri uri) {
        // 发送图片消息
        ImageMessage imageMessage = ImageMessage.obtain(uri, true);
        Conversation.ConversationType type;
        String tid;
        // Any mode other than "privatechat" sends to the chat room, e.g. chatType "" gives
        // chatRoomId with CHATROOM, while "privatechat" gives targetId with PRIVATE.
        if (!"privatechat".equals(chatType)) {
            tid = chatRoomId;
            type = Conversation.ConversationType.CHATROOM;
        } else {
            tid = this.targetId;
            type = Conversation.ConversationType.PRIVATE;
        }
        io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(tid, type, imageMessage);
        // The callbacks are empty, so progress, cancel and failure are not shown; this runs on the
        // FileUriTask or ContentUriFileTask worker thread.
        RongIM.getInstance().sendMediaMessage(myMessage, null, null, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {

            }

            @Override
            public void onCanceled(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

            }


        });
    }


    @Override
    public void onClick(View view) {
        // When ClickUtils.isFastClick reports a repeat tap the whole click is dropped, which keeps
        // the popup from toggling twice or a screen from opening twice.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.buttonLayout:
                // In private mode the more button toggles the menu popup built in initPrivateChat;
                // in room mode it opens the team member list for teamId.
                if ("privatechat".equals(chatType)) {
                    if (conversationMenuPopup.isShowing()) {
                        conversationMenuPopup.dismiss();
                    } else {
                        int displayWidth = ScreenUtils.getScreenWidth(ConversationActivity.this);
                        // An x offset of the full screen width pushes the dropdown toward the
                        // right edge below the header.
                        conversationMenuPopup.showAsDropDown(headLayout, displayWidth, 0);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ConversationActivity.this, TeamMembersActivity.class);
                    intent.putExtra("teamid", teamId);
                    // Passes type 4 along with the team id to TeamMembersActivity.
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;
            case R.id.left_layout:
                finish();
                // Both exits, this back button and onBackPressed, call PageTransition.onExit after
                // finishing.
                PageTransition.onExit(this);
                break;
            case R.id.conversation_history:
                // The history button is visible only in room mode, so this always gets a teamId
                // set by initRoomChat.
                Intent lintent = new Intent();
                lintent.setClass(ConversationActivity.this, ChatRoomHistoryActivity.class);
                lintent.putExtra("teamid", teamId);
                startActivity(lintent);
                break;
        }
    }

    /**
     * Menu popup holding report and blacklist items; an inner class so it can write the activity's
     * blacklistText and call its methods.
     */
    public class BlacklistPopup extends PopupWindow {
        public View popupView;

        public BlacklistPopup(String targetId) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater is found the constructor stops early, leaving popupView and
            // blacklistText unset and the popup with no content.
            if (inflater == null) {
                return;
            }
            popupView = inflater.inflate(R.layout.item_rong_dialog, null);
            blacklistText = popupView.findViewById(R.id.heimingdan);
            //获取屏幕高宽
            int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
            int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            // Wrap-content size plus focusable and outside-touchable lets a tap outside or Back
            // dismiss it.
            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // The transparent ColorDrawable gives the popup a background, which outside-touch
            // dismissal needs, without drawing one.
            setBackgroundDrawable(new ColorDrawable(0));
            setAnimationStyle(R.style.AnimationPreview);
            //举报
            popupView.findViewById(R.id.jubao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The menu is dismissed first, then the report dialog opens; MyDialog does
                    // nothing until the report list has loaded.
                    MyDialog();
                }
            });
            //加入或移除黑名单
            blacklistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The current label decides the action: the "add" label goes through the
                    // confirmation hint, and any other label removes the target straight away.
                    if ("加入黑名单".equalsIgnoreCase(blacklistText.getText().toString().trim())) {
                        showBlacklistHint();
                    } else {
                        // Uses the constructor's targetId, the same id passed from
                        // initPrivateChat.
                        RongIMClient.getInstance().removeFromBlacklist(targetId, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                blacklistText.setText("加入黑名单");
                                ToastUtils.show("已移除黑名单");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求读取本地文件
        if (requestCode == 24 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri resultUri = data.getData();
                // content: and file: URIs are both sent as they are on their own thread; only the
                // multi-item EXTRA_RETURN_RESULT list goes through the MediaStore path lookup.
                if (resultUri != null &&
                        ContentResolver.SCHEME_CONTENT.equals(resultUri.getScheme())) {
                    new Thread(new FileUriTask(resultUri)).start();
                } else if (resultUri != null && ContentResolver.SCHEME_FILE.equals(resultUri.getScheme())) {
                    // 直接使用uri
                    new Thread(new FileUriTask(resultUri)).start();
                } else if (data.hasExtra(Intent.EXTRA_RETURN_RESULT)) {
                    ArrayList<Uri> list = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    if (list == null) {
                        return;
                    }
                    // Each URI gets its own thread, so several images are sent in parallel and
                    // their order is not fixed.
                    for (Uri uri : list) {
                        new Thread(new ContentUriFileTask(uri)).start();
                    }
                }
            }
        }
    }

    /**
     * Sends a URI as given; runs off the main thread because onActivityResult starts it in a new
     * Thread.
     */
    public class FileUriTask implements Runnable {

        public Uri fileUri;

        public FileUriTask(Uri fileUri) {
            this.fileUri = fileUri;
        }

        @Override
        public void run() {
            sendImageUri(fileUri);
        }

    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, then sends it as a
     * file URI.
     */
    public class ContentUriFileTask implements Runnable {

        public Uri fileUri;

        public ContentUriFileTask(Uri fileUri) {
            this.fileUri = fileUri;
        }

        @Override
        public void run() {
            // 处理content类型的uri
            Cursor cursor = getContentResolver()
                    .query(fileUri, new String[]{MediaStore.Images.Media.DATA},
                            null, null, null);
            // A null or empty cursor means there is no path, so the cursor is closed if present
            // and nothing is sent.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            cursor.moveToFirst();
            String fileLocalPath = cursor.getString(0);
            Uri localUri = Uri.parse("file://" + fileLocalPath);
            cursor.close();

            sendImageUri(localUri);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PageTransition.onExit(this);
    }

    /**
     * Opens a bottom sheet of report reasons from the loaded report list; with no data loaded, or
     * an empty list, it returns without showing anything.
     */
    public void MyDialog() {
        if (qaSys01 != null) {
            final List<Reporttype> reportTypes = qaSys01.getReportlist();
            if (reportTypes == null || reportTypes.size() == 0) return;
            // reports is filled in the same order as reportTypes, so an adapter position maps
            // straight back to its Reporttype in the click handler.
            List<String> reports = new ArrayList<>();
            for (int i = 0; i < reportTypes.size(); i++) {
                reports.add(reportTypes.get(i).getReportname());
            }
            reportDialog = new Dialog(ConversationActivity.this, R.style.time_dialog);
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View v = View.inflate(ConversationActivity.this, R.layout.item_jubaolayout, null);
            reportDialog.setContentView(v);
            RecyclerView itemDialoglv = v.findViewById(R.id.item_dialoglv);
            TextView itemDialogbtn = v.findViewById(R.id.item_dialogbtn);
            itemDialoglv.setLayoutManager(new LinearLayoutManager(ConversationActivity.this));
            //获取Dialog布局
            Window window = reportDialog.getWindow();
            // Bottom gravity, zero decor padding and MATCH_PARENT width make the dialog a
            // full-width panel at the bottom of the screen.
            if (null != window) {
                //设置Dialog从窗体底部弹出
                window.setGravity(Gravity.BOTTOM);
                //获得窗口的属性
                WindowManager.LayoutParams lp = window.getAttributes();
                //消除边框
                window.getDecorView().setPadding(0, 0, 0, 0);
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                //设置布局参数
                window.setAttributes(lp);
            }
            JUBAODialogAdapter jubaoDialogadapter = new JUBAODialogAdapter(reports, ConversationActivity.this, new OnItemClickListener() {
                @Override
                public void onItemClick(int position, @NonNull Object content) {
                    if (reportDialog != null)
                        reportDialog.cancel();
                    Reporttype data = reportTypes.get(position);
                    // Reports the private-chat target with the chosen category's key and name; the
                    // dialog is cancelled first so it is gone before the request runs.
                    reportUser(targetId, data.getReportpk(), data.getReportname());
                }
            });
            itemDialoglv.setAdapter(jubaoDialogadapter);
            // The dialog's own button only closes it without reporting.
            itemDialogbtn.setOnClickListener(view -> cancelReportDialog(view));
            if (reportDialog != null)
                reportDialog.show();
        }
    }

    private void cancelReportDialog(View v) {
        if (reportDialog != null)
            reportDialog.cancel();
    }

    /**
     * Held as a field so the item click handler and cancelReportDialog can close the dialog that
     * MyDialog made.
     */
    public Dialog reportDialog;

    /**
     * 请求举报配置
     */
    public final void requestReportList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a reply whose "status" is "0" is parsed, and the whole reply is read into qaSys01;
        // any other reply or a failure leaves qaSys01 as it was, null by default.
        ApiClient.request("live-05", this, jsonObject.toString(), new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                if (!LoginUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        if (jsonObject1.has("status")) {
                            String status = jsonObject1.getString("status");
                            if ("0".equals(status)) {
                                qaSys01 = JsonUtils.fromJson(s, Qa_sys01.class);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    /**
     * 举报用户内容到服务器
     *
     * @param repourtId
     * @param RepourtPk
     * @param RepourtId
     */
    public final void reportUser(String repourtId, String RepourtPk, String RepourtId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("reportedid", repourtId);
            jsonObject.put("reportpk", RepourtPk);
            jsonObject.put("reportname", RepourtId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On status "0" a success toast is shown, other statuses show the server's "msg"; a reply
        // with no status, an empty reply or a failure shows nothing.
        ApiClient.request("live-06", this, jsonObject.toString(), new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                if (!LoginUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        if (jsonObject1.has("status")) {
                            String status = jsonObject1.getString("status");
                            if ("0".equals(status)) {
                                ToastUtils.show("举报成功");
                            } else {
                                // A reply with no "msg" throws JSONException here, which the catch
                                // below prints, so no toast appears.
                                ToastUtils.show(jsonObject1.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });

    }
}
