/*
 * Wraps the Tencent IM V2TIM and TUI SDKs in static companion helpers for login, profile sync,
 * live-room groups, sending texts, opening chat screens and building message JSON. After either
 * login path succeeds, registerUser posts the "user-01" signed command, and UserInfoCallback turns
 * a status "0" reply into a setSelfInfo call with the user's name and head URL. Group helpers join
 * or quit a group by courseroomid and report join failures and incoming group texts through
 * GroupMsgCallback. The only shared state is groupTextListener, which joinGroupAndListen swaps on
 * each call. The two build methods only assemble JSON strings and never send them.
 */
package unnamed

import android.content.Context
import com.dalronia.carrytreasure.bean.Community.USER01
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class ImFacade {
    companion object {
        /**
         * Logs in through V2TIMManager; on success it chains into registerUser so the server
         * profile reaches the IM profile, while an error is only logged and nothing else runs.
         */
        @JvmStatic
        fun loginIm(context: Context?, userId: String?, userSig: String?) {
            val callback = object : V2TIMCallback {
                override fun onSuccess() {
                    Logger.info("TUILogin", "sdk login success")
                    registerUser(context, userId)
                }

                override fun onError(code: Int, msg: String) {
                    Logger.info("TUILogin", "sdk login error=${code},msg=${msg}")
                }
            }
            val manager = V2TIMManager.getInstance()
            manager.login(userId, userSig, callback)
        }

        /**
         * Does nothing for a null or empty userId; otherwise it posts "user-01" with userId under
         * both "userid" and "personid", and UserInfoCallback handles the reply.
         */
        @JvmStatic
        fun registerUser(context: Context?, userId: String?) {
            if (!StringUtils.isEmptyOrNull(userId)) {
                val json = JSONObject()
                json.put("userid", userId)
                json.put("personid", userId)
                ServerApi.postSignedCommand(
                    "user-01",
                    context,
                    json.toString(),
                    UserInfoCallback()
                )
            }
        }

        /**
         * Parses the reply as USER01 and pushes its username and head URL to the IM profile only
         * when status equals "0", ignoring case; a failure or an empty reply changes nothing.
         */
        class UserInfoCallback : ResponseCallback {
            override fun onSuccess(success: String) {
                if (!StringUtils.isEmptyOrNull(success)) {
                    val user = JsonParser.fromJson(success, USER01::class.java)
                    if ("0".equals(user?.status, true)) {
                        var headurl: String? = user?.headurl
                        if (!StringUtils.isEmptyOrNull(headurl)) {
                            // relative paths get the server address in front
                            if (!headurl?.startsWith("http")!!) {
                                headurl = ApiConfig.getBaseUrl() + headurl
                            }
                        }
                        // Still runs when headurl is null or empty, so the nickname is updated
                        // even without a picture.
                        ImFacade.updateSelfInfo(user?.username, headurl)
                    }
                }
            }

            override fun onFailure(failure: String) {
            }
        }

        /**
         * Sets nickname and face URL on the logged-in user's IM profile; the outcome is only
         * written to the debug log.
         */
        @JvmStatic
        fun updateSelfInfo(name: String?, photo: String?) {
            val userFullInfo = V2TIMUserFullInfo().apply {
                setNickname(name)
                faceUrl = photo
            }

            val callback = object : V2TIMCallback {
                override fun onSuccess() { Logger.debug("TUILogin", "setSelfInfo success") }
                override fun onError(code: Int, msg: String?) {
                    Logger.debug("TUILogin", "setSelfInfo error，code=$code,msg=$msg") }
            }

            V2TIMManager.getInstance().setSelfInfo(userFullInfo, callback)
        }

        /**
         * Leaves the group; both outcomes are ignored, so callers get no signal.
         */
        @JvmStatic
        fun quitGroup3(courseroomid: String?) {
            val callback = object : V2TIMCallback {
                override fun onSuccess() {
                }

                override fun onError(code: Int, msg: String?) {
                }
            }
            val manager = V2TIMManager.getInstance()
            manager.quitGroup(courseroomid, callback)
        }

        /**
         * Success is not reported to callback; any error reaches callback.onError with a fixed
         * message, and the SDK code and msg are dropped.
         */
        @JvmStatic
        fun joinGroup3(courseroomid: String?, callback: ImFacade.GroupMsgCallback) {

            val v2TIMCallback = object : V2TIMCallback {
                override fun onSuccess() {
                }
                override fun onError(code: Int, msg: String?) {
                    callback.onError("加入直播间失败")
                }
            }
            // The empty string is the join request message sent with the join.
            V2TIMManager.getInstance().joinGroup(courseroomid, "", v2TIMCallback)
        }

        @JvmStatic
        /** Joins the course's group; the caller's member callback has nothing to receive here. */
        fun joinGroupAndListen(courseroomid: String?, callBack: V2TIMValueCallback<MutableList<V2TIMGroupMemberFullInfo>>) {
            // Join errors go to EmptyGroupMsgCallback, which ignores them.
            joinGroup3(courseroomid, EmptyGroupMsgCallback())
        }

        /**
         * Holds the single listener registered by joinGroupAndListen so a later call can remove
         * it; null until the first call.
         */
        private var groupTextListener: V2TIMSimpleMsgListener? = null

        fun joinGroupAndListen(courseroomid: String?, callBack: GroupMsgCallback) {
            joinGroup3(courseroomid, callBack)
            // Each call replaces the listener added by the previous call, so only the latest
            // callback receives group texts.
            groupTextListener?.let { V2TIMManager.getInstance().removeSimpleMsgListener(it) }
            // No groupID filter is applied, so texts from any joined group reach callBack, with
            // the arguments reordered to text, msgID, groupID, sender.
            val listener = object : V2TIMSimpleMsgListener() {
                override fun onRecvGroupTextMessage(
                    msgID: String?,
                    groupID: String?,
                    sender: V2TIMGroupMemberInfo?,
                    text: String?
                ) {
                    super.onRecvGroupTextMessage(msgID, groupID, sender, text)
                    callBack.onRecvGroupText(text, msgID, groupID, sender)
                }
            }
            // Stored before it is added so the next call can always find and remove it.
            groupTextListener = listener
            V2TIMManager.getInstance().addSimpleMsgListener(listener)
        }

        /**
         * Builds a text message and sends it one-to-one to userid: groupID is null, false is the
         * online-only flag and no offline push info is given; context and groupId do not affect
         * the send.
         */
        @JvmStatic
        fun sendC2CText(
            context: Context?,
            userid: String,
            groupId: String?,
            data: String?,
            callback: V2TIMSendCallback<V2TIMMessage>
        ) {
            // 1. 创建普通文本消息
            val v2TIMMessage: V2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(data)
            // Sent messages are kept out of the unread count. The served imsdk (5.1.62) predates
            // setExcludedFromUnreadCount, so it is called only where the SDK has it.
            runCatching {
                // The primitive boolean type is needed for the lookup to match the setter; if the
                // method is missing, runCatching swallows the exception and the message is sent
                // unchanged.
                V2TIMMessage::class.java.getMethod("setExcludedFromUnreadCount", Boolean::class.javaPrimitiveType)
                    .invoke(v2TIMMessage, true)
            }
            // sendMessage returns the new message's ID at once; delivery is reported later through
            // callback.
            val id = V2TIMManager.getMessageManager()
                .sendMessage(v2TIMMessage, userid, null, 2, false, null, callback)
            Logger.debug("RongUtil", "sendMessage msgid=${id}")

        }

        @JvmStatic
        fun sendGroupText(
            context: Context?,
            userid: String,
            groupId: String?,
            data: String?,
            callback: V2TIMValueCallback<V2TIMMessage>
        ) {

            // Returns the message ID right away, and callback gets the sent V2TIMMessage or an
            // error.
            val id = V2TIMManager.getInstance().sendGroupTextMessage(data,groupId,2,callback)
            Logger.debug("RongUtil", "sendGroupTextMessage msgid=${id}")
        }

        /**
         * No-op GroupMsgCallback for callers that want neither texts nor join errors.
         */
        class EmptyGroupMsgCallback : GroupMsgCallback {
            override fun onRecvGroupText(
                text: String?,
                msgId: String?,
                groupId: String?,
                sender: V2TIMGroupMemberInfo?
            ) {

            }

            override fun onError(message: String?) {
            }

        }

        /**
         * Flattens one chat message into a JSON string. Android's JSONObject.put removes the key
         * when the value is null, so null arguments such as username are left out of the output.
         */
        @JvmStatic
        fun buildChatMessageJson(
            userid: String?, username: String?, userpic: String?, userbycode: String?, userbyname: String?,
            liveid: String?, audiotime: Int, isInsert: Boolean, insertTime: String?,
            message: V2TIMMessage?, type: String, content: String?,
            imgw: Int, imgh: Int, isask: String, isreply: String, replymsguid: String, replyusername: String,
            replymsg: String, areatype: String, bindmsguid: String, sortweight: String, seriesid: String
        ): String {

            val json = JSONObject()
            json.put("userid", userid)
            json.put("username", username)
            json.put("userheadimg", userpic)
            json.put("rolecode", userbycode)
            json.put("rolename", userbyname)
            json.put("msgtype", type)
            json.put("msg", content)
            json.put("areatype", areatype)
            // Only "img" carries imgw/imgh and only "audio" carries audiotime; other types carry
            // neither.
            if ("img" == type) {
                json.put("imgw", imgw) //图片宽
                json.put("imgh", imgh) //图片高
            } else if ("audio" == type) {
                // Stored as a string, so 15 becomes "15".
                json.put("audiotime", audiotime.toString() + "")  //音频时间
            }
            json.put("isask", isask) //是否问题

            json.put("isreply", isreply) //是否是回复问题
            json.put("liveid", liveid) //所属直播间
            json.put("seriesid", seriesid)
            json.put("bindmsguid", bindmsguid) //关联的msguid
            json.put("sortweight", sortweight) //控制排序

            // With a message, sendtime is its timestamp in seconds times 1000, stored as a string
            // (12 gives "12000"); when inserting, both inserttime and sendtime take insertTime
            // instead, and msguid is set in either case.
            if (message != null) {
                if (isInsert) {
                    json.put("inserttime", insertTime)
                    json.put("sendtime", insertTime)
                } else {
                    json.put("sendtime", (message.timestamp * 1000).toString() + "")  //发送时间
                }
                json.put("msguid", message.msgID)  //消息的唯一标识符
            } else {
                // Without a message there is no msguid, and an insert gets inserttime but no
                // sendtime key; a normal send stores the current milliseconds as a number, not a
                // string.
                if (isInsert) {
                    json.put("inserttime", insertTime)
                } else {
                    json.put("sendtime", System.currentTimeMillis()) //发送时间
                }
            }
            json.put("replymsguid", replymsguid) // 回复的msguid
            json.put("replyusername", replyusername) // 回复的用户username
            json.put("replymsg", replymsg) // 回复的文本
            return json.toString()
        }

        /***
         * courseroomid 直播间id
         * userrole 角色
         * msgtype 类型
         * msg 文本
         * imgw 图片宽
         * imgh 图片高
         * pptnode ppt时间节点
         * playurlsd 视频播放地址
         * playurlhd 视频播放地址
         * playurlaudio 音频播放地址
         * playurlhlssd 视频播放地址(HLS)
         * playurlhlshd 视频播放地址(HLS)
         * playurlhlsaudio 音频播放地址(HLS)
         * list 需要购买的商品信息
         */
        @JvmStatic
        fun buildCourseMessage(
            context: Context?,
            courseroomid: String?,
            userrole: String?,
            msgtype: String?,
            msg: String?,

            imgw: String?,
            imgh: String?,
            pptnode: String?,
            playurlsd: String?,
            playurlhd: String?,
            playurlaudio: String?,
            list: List<StudyBuyInfo>?,
            playurlhlssd: String?,
            playurlhlshd: String?,
            playurlhlsaudio: String?,
            msgid: String?,
            revokeduid: String?
        ): String {
            // The sender's identity comes from local storage: the user id from AppCacheStore and
            // name and head URL from the "GetDevice" MMKV store; if that store is null, both keys
            // are dropped because put removes null values.
            val json = JSONObject()
            val mmkv = MmkvHelper.getMmkv("GetDevice")
            json.put("userid", AppCacheStore.getUserId())
            json.put("username", mmkv?.decodeString("username", ""))
            json.put("headurl", mmkv?.decodeString("headurl", ""))
            json.put("courseroomid", courseroomid)
            json.put("userrole", userrole)
            json.put("msgtype", msgtype)
            json.put("msg", msg)
            json.put("msgid", msgid) // 消息唯一ID
            json.put("revokeduid", revokeduid) //撤回的消息id
            json.put("imgw", imgw)
            json.put("imgh", imgh)
            json.put("ppttimenode", pptnode)
            json.put("playurlsd", playurlsd)
            json.put("playurlhd", playurlhd)
            json.put("playurlaudio", playurlaudio)
            json.put("playurlhlssd", playurlhlssd)
            json.put("playurlhlshd", playurlhlshd)
            json.put("playurlhlsaudio", playurlhlsaudio)

            val array = JSONArray()
            // goodslist is always present: null or empty list gives an empty array, and each item
            // keeps the field order shown.
            if (list != null && list.size > 0) {
                for (i in 0 until list.size) {
                    val obj = JSONObject()
                    obj.put("type", list.get(i).type)
                    obj.put("itemid", list.get(i).itemid)
                    obj.put("itemname", list.get(i).itemname)
                    obj.put("memo", list.get(i).memo)
                    obj.put("itempic", list.get(i).itempic)
                    obj.put("price", list.get(i).price)
                    obj.put("nowprice", list.get(i).nowprice)
                    obj.put("costpoints", list.get(i).costpoints)
                    obj.put("itemurl", list.get(i).itemurl)
                    array.put(obj)
                }
            }
            json.put("goodslist", array)
            return json.toString()
        }

        /**
         * Only forwards context and userid to ServerApi.fetchUserSig.
         */
        @JvmStatic
        fun clearLocal(context: Context?, userid: String?) {
            ServerApi.fetchUserSig(context, userid)
        }

        /**
         * Both outcomes of the logout are ignored.
         */
        @JvmStatic
        fun logoutIm() {
            val callback = object : V2TIMCallback {
                override fun onSuccess() {
                }

                override fun onError(code: Int, msg: String?) {
                }
            }
            V2TIMManager.getInstance().logout(callback)
        }

        @JvmStatic
        fun openC2CChat(context: Context?, id: String?, name: String?) {
            // A null context opens nothing; chatType 1 with chatId and chatName is passed to the
            // one-to-one chat screen.
            context?.run {
                startActivity<TUIC2CChatActivity>("chatType" to 1, "chatId" to id, "chatName" to name)
            }
        }

        /** The helpers above, for callers that write ImFacade.core.x(...). */
        @JvmStatic
        val core: Companion get() = this

        /**
         * Same as openC2CChat with the same arguments.
         */
        @JvmStatic
        fun startChat(context: Context?, id: String?, name: String?) = openC2CChat(context, id, name)

        /**
         * Requests the join but does not wait for it, so the group screen opens before the join
         * result is known, and join errors are dropped; chatType 2 marks a group chat.
         */
        @JvmStatic
        fun openGroupChat(context: Context?, id: String?, name: String?) {
            joinGroup3(id, EmptyGroupMsgCallback())
            context?.run {
                startActivity<TUIGroupChatActivity>("chatType" to 2, "chatId" to id, "chatName" to name)
            }
        }

        /**
         * Login through TUILogin; on success TuiLoginCallback runs the same registerUser step as
         * loginIm, and on error it only logs.
         */
        @JvmStatic
        fun loginTui(context: Context, userid: String?, usersig: String?) {
            // SDKAppID of the IM application
            TUILogin.login(context, 0, userid, usersig,
                TuiLoginCallback(
                    context,
                    userid
                )
            )
        }

        class TuiLoginCallback(val context: Context, val userId: String?) :
            TUICallback() {
            override fun onSuccess() {
                Logger.info("TUILogin", "success")
                registerUser(context, userId)
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                Logger.info("TUILogin", "error=" + errorCode + ",msg=" + errorMessage)
            }
        }
    }

    /**
     * Receives incoming group texts from joinGroupAndListen and join failures from joinGroup3.
     */
    interface GroupMsgCallback {
        fun onRecvGroupText(
            text: String?,
            msgId: String?,
            groupId: String?,
            sender: V2TIMGroupMemberInfo?
        )

        fun onError(message: String?)
    }
}
