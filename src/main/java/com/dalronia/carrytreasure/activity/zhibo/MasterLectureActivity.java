/*
 * Runs one live lecture room. onCreate resolves the live id, or forwards to a web page and
 * finishes. loadRoom then fetches the room, and only on status "0" builds both adapters and calls
 * loadMessages, which splits the fetched messages into content, discussion and picture paths. The
 * adapters call back into the public methods to play or seek voice, open pictures, reward speakers
 * and open the message menu. sendMessageToRongCloud posts to the IM group first; only after that
 * succeeds does it save the message and update the matching list locally.
 */
package com.dalronia.carrytreasure.activity.zhibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.CheckBigPicActivity;
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity;
import com.dalronia.carrytreasure.adapter.zhibo.TaolunquAdapter;
import com.dalronia.carrytreasure.adapter.zhibo.ZhibojianContentAdapter;
import com.dalronia.carrytreasure.bean.team.TeamTrainBean;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboActivityInfo;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
import com.dalronia.carrytreasure.view.MultiStateView;
import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;
import com.dalronia.saleshelper.R;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import de.hdodenhof.circleimageview.CircleImageView;
import unnamed.AppCacheStore;
import unnamed.DialogManager;
import unnamed.ImFacade;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.ShareDialog;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * The lecture room of a (text/voice) live: the lecturer's content on the left area ("M" messages:
 * text, pictures, voice, played through PlayService), the listeners' discussion area ("S") and the
 * slides ("P"). Opened with IntentKeys.LIVE_ID or "liveuid" (plus "trainbean" and "inviter"); the
 * H5 lecture links of AppLinkNavigator ("desurl") open in BBWebActivity instead. The room comes from
 * "live-99" (ZhiboActivityInfo) and its messages from "live-95" (type "init"); a message is sent to
 * the room's IM group and then saved with "live-98". The views are bound by
 * MasterLectureActivity_ViewBinding; the two message adapters and the menu listeners call the public
 * members below.
 */
public class MasterLectureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are filled by MasterLectureActivity_ViewBinding in onCreate. On the
     * early-finish path onCreate returns before the binding runs, so none of them is set then.
     */
    public View rl_master_title;
    public RelativeLayout rl_title_back;
    public TextView tv_title_center;
    public LinearLayout share_layout;
    public RelativeLayout rl_trans_setting;
    public LinearLayout ll_master_input;
    public LinearLayout ll_voice_layout;
    public ImageView iv_voice_img;
    public TextView tv_voice_txt;
    public LinearLayout ll_txt_layout;
    public ImageView iv_txt_img;
    public TextView tv_txt_txt;
    public LinearLayout ll_img_layout;
    public ImageView iv_img_img;
    public TextView tv_img_txt;
    public LinearLayout ll_upload_layout;
    public ImageView iv_upload_img;
    public TextView tv_upload_txt;
    public LinearLayout ll_data_layout;
    public ImageView iv_data_img;
    public TextView tv_data_txt;
    public RelativeLayout rl_txt_input;
    public EditText et_input_content;
    public TextView tv_input_send;
    public RelativeLayout rl_voice_input;
    public TextView tv_voice_notice;
    public TextView tv_voice_record_cancel;
    public TextView tv_voice_click;
    public TextView tv_voice_long_click;
    public ImageView iv_voice_record_img;
    public TextView tv_voice_long_cancel;
    public TextView tv_voice_length;
    public LinearLayout ll_voice_length_layout;
    public RelativeLayout rl_input_bottom;
    public TextView tv_voice_recording;
    public LinearLayout ll_voice_type_layout;
    public View transparent_layout;
    public MultiStateView multiStateView;
    public XRecyclerView xrecycleview;
    public ImageView shouqi_zhankai;
    public ImageView zhibo_dingwei;
    public TextView float_name;
    public CircleImageView float_header;
    public TextView attention_tv;
    public LinearLayout title_content;
    public View ppt_header_layout;
    public LinearLayout tip_layout;
    public TextView tip_layout_txt_1;
    public TextView tip_layout_txt_2;
    public LinearLayout null_pic_tip;
    public RelativeLayout mBannerPager;
    public ViewPager viewPager;
    public TextView ppt_number;
    public LinearLayout taolun_content;
    public ImageView taolunqu_close;
    public TextView taolunqu_people;
    public ImageView taolunqu;
    public ImageView taolunqu_close_other;
    public ImageView taolunqu_other;
    public RelativeLayout tlq_txt_input;
    public EditText tlq_input_content;
    public TextView zhibo_tiwen;
    public TextView tlq_input_send;
    public TextView wengao;
    public RelativeLayout taolunqu_layout;
    public ImageView zhibo_taolunqu_close;
    public MultiStateView multiStateView2;
    public XRecyclerView xrecycleview2;
    public LinearLayout zhibo_taolunqu_layout;
    public LinearLayout operation_layout;
    public LinearLayout operation_master;
    public ImageView floatButton;

    /** Slide and picture URLs of the room, in order (the picture viewer opens them). */
    public List<String> picPathList = new ArrayList<>();
    /** The message menu opened by showOperation. */
    public PopupWindow inviteWindow;
    /** Index of the voice message being played in the content list, -1 for none. */
    public int audioPosition = -1;

    /**
     * Taken from IntentKeys.LIVE_ID, falling back to "liveuid". It is sent as "liveuid" to
     * live-99, as "liveid" to live-95, and as "liveid" inside every sent message.
     */
    private String liveId;
    /**
     * Null until live-99 answers with status "0". playBundle, sendMessageToRongCloud and the share
     * button fall back to empty strings or return early while it is null.
     */
    private ZhiboActivityInfo room;
    /**
     * Both adapters are created only in loadRoom's success path. loadMessages, playAudio,
     * seekProgress and the send callback dereference them, so they rely on the room having loaded.
     */
    private ZhibojianContentAdapter contentAdapter;
    private TaolunquAdapter discussAdapter;
    /**
     * Row index, in the list chosen by the area, that the next successful "del" send removes. It
     * is reset to -1 after each del, and an out-of-range value removes nothing.
     */
    private int deletePosition = -1;
    /**
     * Running sum, in seconds, of the content list's voice lengths; addAudioTotalTime keeps it at
     * 0 or above.
     */
    private int audioTotalTime;
    private boolean scrollEnabled = true;
    /**
     * Toggled by zhibo_tiwen. It decides whether typed messages in either area go out with isask
     * "Y" or "N".
     */
    private boolean asking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveId = getIntent().getStringExtra(IntentKeys.LIVE_ID);
        if (StringUtils.isEmptyOrNull(liveId)) liveId = getIntent().getStringExtra("liveuid");
        // Without an id the room cannot load. A "desurl" extra is opened in BBWebActivity,
        // otherwise a toast is shown; either way the activity finishes before any layout is set.
        if (StringUtils.isEmptyOrNull(liveId)) {
            String desurl = getIntent().getStringExtra("desurl");
            if (!StringUtils.isEmptyOrNull(desurl)) {
                startActivity(new Intent(this, BBWebActivity.class).putExtra("url", desurl).putExtra("title", "h5page"));
            } else {
                ToastUtils.show("直播间不存在");
            }
            finish();
            return;
        }
        setContentView(R.layout.master_lecture_activity);
        // Created after setContentView, so the views it looks up are already in the inflated
        // layout.
        new MasterLectureActivity_ViewBinding(this);
        // One listener serves all seven views; onClick tells them apart by id.
        for (View v : Arrays.asList(rl_title_back, share_layout, tv_input_send, tlq_input_send, taolunqu,
                zhibo_taolunqu_close, zhibo_tiwen)) {
            v.setOnClickListener(this);
        }
        // RecyclerView asks canScrollVertically before scrolling, so setScrollEnable takes effect
        // without replacing the layout manager.
        xrecycleview.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return scrollEnabled && super.canScrollVertically();
            }
        });
        // Pull refresh and load more are off on both lists, because every message comes from the
        // single "init" request.
        xrecycleview.setPullRefreshEnabled(false);
        xrecycleview.setLoadingMoreEnabled(false);
        xrecycleview2.setLayoutManager(new LinearLayoutManager(this));
        xrecycleview2.setPullRefreshEnabled(false);
        xrecycleview2.setLoadingMoreEnabled(false);
        // State 3 stays until loadRoom or loadMessages sets 0 or 1.
        multiStateView.setViewState(3);
        loadRoom();
    }

    /**
     * Base body for both requests: userid always, and trainid and memberid only when a "trainbean"
     * extra was passed. A JSON error keeps whatever fields were already put.
     */
    private JSONObject params() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", getUserid());
            TeamTrainBean train = getIntent().getParcelableExtra("trainbean");
            if (train != null) {
                json.put("trainid", train.getTrainid());
                json.put("memberid", train.getMemberid());
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    private void loadRoom() {
        JSONObject json = params();
        try {
            json.put("liveuid", liveId);
            // A missing or empty "inviter" extra is sent as "", so the key is always present.
            json.put("inviter", StringUtils.isEmptyOrNull(getIntent().getStringExtra("inviter")) ? "" : getIntent().getStringExtra("inviter"));
        } catch (Exception ignored) {
        }
        ServerApi.postSignedAction("live-99", this, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                ZhiboActivityInfo info = StringUtils.isEmptyOrNull(data) ? null : JsonParser.fromJson(data, ZhiboActivityInfo.class);
                // An empty body, an unparsable one or a status other than "0" all end in state 1.
                // room and both adapters then stay null, and loadMessages is never called.
                if (info == null || !"0".equals(info.getStatus())) {
                    multiStateView.setViewState(1);
                    return;
                }
                room = info;
                tv_title_center.setText(info.getLivetitle());
                // The user is the lecturer when their id equals the room's adminid. Only then is
                // the lecturer input bar shown, and the content adapter is told the same flag.
                boolean master = getUserid().equals(info.getAdminid());
                contentAdapter = new ZhibojianContentAdapter(MasterLectureActivity.this, master, getUserid(), liveId,
                        info.getIsopenshang(), info.getUsershutupall(), info.getIfshowtime(), "");
                xrecycleview.setAdapter(contentAdapter);
                discussAdapter = new TaolunquAdapter(MasterLectureActivity.this, getUserid(), liveId, info.getAdminid());
                xrecycleview2.setAdapter(discussAdapter);
                ll_master_input.setVisibility(master ? View.VISIBLE : View.GONE);
                // Called only once the adapters exist, because its success handler fills them.
                loadMessages();
            }

            @Override
            public void onFailure(String error) {
                multiStateView.setViewState(1);
            }
        });
    }

    private void loadMessages() {
        JSONObject json = params();
        try {
            json.put("type", "init");
            json.put("liveid", liveId);
        } catch (Exception ignored) {
        }
        ServerApi.postSignedAction("live-95", this, json.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // State 0 is set before parsing, so a bad body or a non-"0" status still shows the
                // lists, only empty.
                multiStateView.setViewState(0);
                List<ZhiboMessageBean> all = null;
                try {
                    JSONObject obj = new JSONObject(data);
                    if ("0".equals(obj.optString("status"))) {
                        all = JsonParser.fromJsonList(obj.optString("livemsglist"), ZhiboMessageBean.class);
                    }
                } catch (Exception ignored) {
                }
                List<ZhiboMessageBean> content = new ArrayList<>();
                List<ZhiboMessageBean> discuss = new ArrayList<>();
                // Sorting rule: "S" goes to discussion, "P" adds only its msg to picPathList, and
                // any other area, including null, goes to content. Content img messages are also
                // added to picPathList. Example: [M txt, P slide1, M img a, S txt] gives 2 content
                // rows, 1 discussion row and picPathList [slide1, a], in server order.
                if (all != null) {
                    for (ZhiboMessageBean bean : all) {
                        if ("S".equals(bean.getAreatype())) discuss.add(bean);
                        else if ("P".equals(bean.getAreatype())) picPathList.add(bean.getMsg());
                        else {
                            content.add(bean);
                            if ("img".equals(bean.getMsgtype())) picPathList.add(bean.getMsg());
                            addAudioTotalTime(bean, true);
                        }
                    }
                }
                // Content is replaced as a whole, while discussion messages are appended to
                // whatever the adapter already holds.
                contentAdapter.setMessages(content);
                discussAdapter.appendMessages(discuss);
                // The count reflects only the discussion messages of this load.
                taolunqu_people.setText(discuss.size() + "条讨论");
            }

            @Override
            public void onFailure(String error) {
                multiStateView.setViewState(1);
            }
        });
    }

    /** Stops the content list from scrolling while a voice seek bar is dragged. */
    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }

    /** Keeps the total length of the room's voice messages (seconds) for the header. */
    public void addAudioTotalTime(ZhiboMessageBean bean, boolean add) {
        // Non-audio messages leave the total and the header text untouched.
        if (!"audio".equals(bean.getMsgtype())) return;
        int seconds = 0;
        try {
            // An audiotime that is not an integer counts as 0 seconds, so the total does not
            // change.
            seconds = Integer.parseInt(bean.getAudiotime());
        } catch (Exception ignored) {
        }
        // The result is clamped at 0. Example: 125 s plus a 70 s message gives 195, shown as
        // 3分15秒. Removing a 200 s message from 195 gives 0, not -5.
        audioTotalTime = Math.max(0, audioTotalTime + (add ? seconds : -seconds));
        tip_layout_txt_2.setText("语音共" + (audioTotalTime / 60) + "分" + (audioTotalTime % 60) + "秒");
    }

    /**
     * The same bundle shape is used for both the start and the seek actions sent to PlayService.
     */
    private Bundle playBundle(String url, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("liveuid", liveId);
        bundle.putString("url", url);
        bundle.putString("coursename", room == null ? "" : room.getLivetitle());
        bundle.putInt("position", position);
        return bundle;
    }

    /** Plays the voice message at [position] of the content list. */
    public void playAudio(int position, String url) {
        audioPosition = position;
        // The whole current content list is cached as JSON under liveId before each start.
        AppCacheStore.saveLiveDataContent(liveId, JsonParser.toJson(contentAdapter.getMessages()));
        PlayService.sendAction(this, "action_start", playBundle(url, position));
    }

    /** Jumps within the voice message at [position] (progress in seconds). */
    public void seekProgress(int position, String url, int progress) {
        // If the row is not the one this screen last started, or not the one PlayService reports
        // as current, playback is first started there so the seek applies to that message.
        if (position != audioPosition || position != PlayService.getCurrentPosition()) {
            playAudio(position, url);
        }
        Bundle bundle = playBundle(url, position);
        // Seconds become milliseconds: progress 90 is sent as 90000.
        bundle.putLong("seekprogress", progress * 1000L);
        PlayService.sendAction(this, "action_seek_done", bundle);
    }

    /**
     * Opens the room's pictures and slides at [index], the 1-based place of the tapped picture in
     * picPathList. picPathList keeps the raw paths (the content list looks items up by them); the
     * viewer gets relative ones with the app host in front.
     */
    public void checkBigPicture(int index, String from) {
        // With no pictures nothing opens.
        if (picPathList.isEmpty()) return;
        ArrayList<String> urls = new ArrayList<>();
        // resolveUrl is applied to a copy, so picPathList keeps the raw paths.
        for (String path : picPathList) urls.add(ImageLoader.resolveUrl(path));
        // The viewer takes a 0-based position: the third picture (index 3) opens at 2.
        startActivity(new Intent(this, CheckBigPicActivity.class).putExtra("imgs", urls.toArray(new String[0])).putExtra("position", index - 1));
    }

    /** Rewards (打赏) the speaker of a message. */
    public void requestShang(String personId, String headImg, String name, String msguid) {
        // The offered reward amounts are a fixed list, and msguid is passed through to tie the
        // reward to the message.
        DialogManager.getInstance().showShangDialog(this, headImg, name, "", liveId, getUserid(), personId,
                Arrays.asList("2", "5", "10", "20", "50", "100"), msguid);
    }

    /** The menu of a content message: recall, or its send time. */
    public void showOperation(ZhiboMessageBean bean, int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.master_lecture_operation_popup, null);
        // A new focusable popup is created on each call and replaces the stored reference, so
        // onDestroy can dismiss only the latest one.
        inviteWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Both menu rows share one listener that holds the row position and the message.
        MessageMenuListener listener = new MessageMenuListener(this, position, bean);
        view.findViewById(R.id.dialog_mycard_takePhoto).setOnClickListener(listener);
        view.findViewById(R.id.dialog_mycard_pickPhoto).setOnClickListener(listener);
        // Anchored to the content list's window at the bottom edge.
        inviteWindow.showAtLocation(xrecycleview, Gravity.BOTTOM, 0, 0);
    }

    public void showContentType(String sendtime, int position) {
        // sendtime is shown exactly as stored; an empty or null value shows "--".
        ToastUtils.show("发送于 " + (StringUtils.isEmptyOrNull(sendtime) ? "--" : sendtime));
    }

    /** The row the next "del" message removes. */
    public void setDeletePosition(int position) {
        deletePosition = position;
    }

    /**
     * Sends a room message (txt, del = recall [content] msguid, shutup = mute) to area "M" (content)
     * or "S" (discussion), as a reply when [isreply] is "Y", then saves it ("live-98").
     */
    public void sendMessageToRongCloud(String type, String content, int w, int h, String isask, String isreply,
                                       String replyMsguid, String replyName, String replyMsg, String area) {
        // The sender fields come from room, so before the room loads the name, avatar and role go
        // out empty.
        final JSONObject msg = new JSONObject();
        try {
            msg.put("liveid", liveId);
            msg.put("userid", getUserid());
            msg.put("username", room == null ? "" : room.getUsername());
            msg.put("userheadimg", room == null ? "" : room.getUserheadimg());
            msg.put("rolename", room == null ? "" : room.getRolename());
            msg.put("msgtype", type);
            msg.put("msg", content);
            msg.put("imgw", String.valueOf(w));
            msg.put("imgh", String.valueOf(h));
            msg.put("isask", isask);
            msg.put("isreply", isreply);
            msg.put("replymsguid", replyMsguid);
            msg.put("replyusername", replyName);
            msg.put("replymsg", replyMsg);
            msg.put("areatype", area);
            // Each send gets a fresh random msguid and a sendtime in epoch milliseconds, as a
            // string.
            msg.put("msguid", UUID.randomUUID().toString());
            msg.put("sendtime", String.valueOf(System.currentTimeMillis()));
        } catch (Exception ignored) {
        }
        // Area "M" targets the content list; any other area, including "S", targets the discussion
        // list.
        final boolean content_ = "M".equals(area);
        // The IM send comes first. The server save and the local list change happen only in
        // onSuccess, so a failed send only shows a toast.
        ImFacade.sendGroupText(this, getUserid(), liveId, msg.toString(), new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                // The save is fired without acting on its result; the local list is updated
                // whatever it returns.
                ServerApi.postSignedAction("live-98", MasterLectureActivity.this, msg.toString(), new ResponseCallback() {
                });
                ZhiboMessageBean bean = JsonParser.fromJson(msg.toString(), ZhiboMessageBean.class);
                // A recall removes the row at deletePosition rather than searching by msguid.
                // Resetting to -1 means a later del with no new setDeletePosition removes nothing.
                if ("del".equals(type)) {
                    List<ZhiboMessageBean> list = content_ ? contentAdapter.getMessages() : discussAdapter.messages;
                    if (deletePosition >= 0 && deletePosition < list.size()) list.remove(deletePosition);
                    deletePosition = -1;
                    if (content_) contentAdapter.notifyDataSetChanged(); else discussAdapter.notifyDataSetChanged();
                } else if ("txt".equals(type) && bean != null) {
                    List<ZhiboMessageBean> one = new ArrayList<>();
                    one.add(bean);
                    if (content_) contentAdapter.appendMessages(one); else discussAdapter.appendMessages(one);
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtils.show("发送失败");
            }
        });
    }

    private void sendInput(EditText input, String area) {
        // Text is trimmed before checking, so whitespace alone sends nothing. A length of 1000 is
        // accepted and 1001 is refused.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        if (text.length() > 1000) {
            ToastUtils.show("最多1000字");
            return;
        }
        sendMessageToRongCloud("txt", text, 0, 0, asking ? "Y" : "N", "N", "", "", "", area);
        // The field is cleared right away, before the IM result is known.
        input.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_title_back) {
            finish();
        } else if (id == R.id.share_layout) {
            // Sharing needs both a loaded room and a share URL; otherwise the tap is ignored.
            if (room == null || StringUtils.isEmptyOrNull(room.getLiveshareurl())) return;
            ShareDialog dialog = new ShareDialog(this, 1, this);
            dialog.setShareData(room.getLivesharetitle(), room.getLivesharecontent(), room.getLiveshareurl(), room.getLiveshareimg());
            dialog.showShareDialog();
        } else if (id == R.id.tv_input_send) {
            sendInput(et_input_content, "M");
        } else if (id == R.id.tlq_input_send) {
            sendInput(tlq_input_content, "S");
        } else if (id == R.id.taolunqu) {
            zhibo_taolunqu_layout.setVisibility(View.VISIBLE);
        } else if (id == R.id.zhibo_taolunqu_close) {
            zhibo_taolunqu_layout.setVisibility(View.GONE);
        } else if (id == R.id.zhibo_tiwen) {
            // The selected state of zhibo_tiwen mirrors asking, which sendInput reads.
            asking = !asking;
            zhibo_tiwen.setSelected(asking);
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (inviteWindow != null && inviteWindow.isShowing()) inviteWindow.dismiss();
        super.onDestroy();
    }
}
