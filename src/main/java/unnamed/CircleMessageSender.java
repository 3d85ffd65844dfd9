package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalronia.carrytreasure.activity.rongyun.CustomMessage;
import com.dalronia.carrytreasure.bean.version5.knowledge.GroupPic;
import com.dalronia.carrytreasure.bean.version5.knowledge.KnowledgeAnswerBean;
import com.tencent.mmkv.MMKV;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Messages of the knowledge circles (group chats whose id is the circle id): builds the message
 * JSON (also the body of the news-01 / circle-01 requests), sends it as a custom group message,
 * and keeps the last own message of a circle. An instance's {@link #send(Context, String)} is the
 * step after a login that signs the user in to the chat service.
 */
public class CircleMessageSender {

    private static final String STORE = "CircleChat";

    /** After a login: fetches the chat signature of {@code userId} and signs in to the chat service. */
    public void send(Context context, String userId) {
        if (!StringUtils.isEmptyOrNull(userId)) {
            ImFacade.clearLocal(context, userId);
        }
    }

    /** Builds the message JSON of a circle post; see {@link CircleMessageBuilder#buildMessage}. */
    public static String build(Context context, String circleId, String msgType, String dataType, String content,
                               String imgW, String imgH, String audioTime, String courseId, String courseType,
                               String courseTitle, String coursePic, String courseDesc, List<GroupPic> picList,
                               KnowledgeAnswerBean askModel, String sendTime, String msgId, String userRole,
                               Integer anonymous) {
        return CircleMessageBuilder.buildMessage(context, circleId, msgType, dataType, content, imgW, imgH, audioTime,
                courseId, courseType, courseTitle, coursePic, courseDesc, picList, askModel, sendTime, msgId, userRole,
                anonymous);
    }

    public static String getAskMap(Context context, String circleId, String msgType, String dataType, String content,
                                   String imgW, String imgH, String audioTime, String courseId, String courseType,
                                   String courseTitle, String coursePic, String courseDesc, List<GroupPic> picList,
                                   KnowledgeAnswerBean askModel, String sendTime, String msgId, String userRole,
                                   Integer anonymous) {
        return build(context, circleId, msgType, dataType, content, imgW, imgH, audioTime, courseId, courseType,
                courseTitle, coursePic, courseDesc, picList, askModel, sendTime, msgId, userRole, anonymous);
    }

    /**
     * Sends {@code content} (a built message JSON) to the group of circle {@code circleId}. With
     * {@code toAll} the push text reads "[@所有人]" unless {@code pushContent} is given.
     */
    public static void send(Context context, String userId, String circleId, String content, boolean toAll,
                            String pushContent, IRongCallback.ISendMediaMessageCallback callback) {
        Message message = Message.obtain(circleId, Conversation.ConversationType.GROUP, CustomMessage.obtain(content));
        String push = pushContent != null ? pushContent : (toAll ? "[@所有人]" : null);
        RongIM.getInstance().sendMessage(message, push, null, callback);
    }

    public static void sendByMedia(Context context, String userId, String circleId, String content, boolean toAll,
                                   String pushContent, IRongCallback.ISendMediaMessageCallback callback) {
        send(context, userId, circleId, content, toAll, pushContent, callback);
    }

    /**
     * Keeps the last own message of a circle ("CircleChat" store, key "last_" + circle id): its
     * content, the circle name, the chat message uid and the time.
     */
    public static void saveMessage(Context context, String content, String circleId, String circleName,
                                   String messageUid, String extra) {
        MMKV kv = MmkvProvider.getMmkv(STORE);
        if (kv == null || circleId == null) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("circleid", circleId);
        json.put("circlename", circleName);
        json.put("messageuid", messageUid);
        json.put("extra", extra);
        json.put("savetime", System.currentTimeMillis());
        kv.encode("last_" + circleId, json.toJSONString());
    }

    /** Builder of the circle message JSON. */
    public static final class CircleMessageBuilder {

        private CircleMessageBuilder() {
        }

        /**
         * The message JSON: the sender (id, name and head picture of the signed-in user, role),
         * the circle, msgtype/datatype, the text content, picture size, audio length, the shared
         * course (id, type, title, picture, words), pictures, the question answered, the
         * server's sendtime and msgid, and ifanonym.
         */
        public static String buildMessage(Context context, String circleId, String msgType, String dataType,
                                          String content, String imgW, String imgH, String audioTime,
                                          String courseId, String courseType, String courseTitle, String coursePic,
                                          String courseDesc, List<GroupPic> picList, KnowledgeAnswerBean askModel,
                                          String sendTime, String msgId, String userRole, Integer anonymous) {
            MMKV device = MmkvProvider.getMmkv("GetDevice");
            JSONObject json = new JSONObject();
            json.put("userid", AppCacheStore.getUserId());
            json.put("username", device != null ? device.decodeString("username", "") : "");
            json.put("headurl", device != null ? device.decodeString("headurl", "") : "");
            json.put("userrole", nz(userRole));
            json.put("circleid", nz(circleId));
            json.put("msgtype", nz(msgType));
            json.put("datatype", nz(dataType));
            json.put("content", nz(content));
            json.put("imgw", nz(imgW));
            json.put("imgh", nz(imgH));
            json.put("audiotime", nz(audioTime));
            json.put("courseid", nz(courseId));
            json.put("coursetype", nz(courseType));
            json.put("coursetitle", nz(courseTitle));
            json.put("coursepic", nz(coursePic));
            json.put("coursedesc", nz(courseDesc));
            if (picList != null) {
                json.put("piclist", JSON.toJSON(picList));
            }
            if (askModel != null) {
                json.put("askmodel", JSON.toJSON(askModel));
            }
            json.put("sendtime", nz(sendTime));
            json.put("msgid", nz(msgId));
            json.put("ifanonym", anonymous != null ? anonymous : 0);
            return json.toJSONString();
        }

        private static String nz(String s) {
            return s == null ? "" : s;
        }
    }
}
