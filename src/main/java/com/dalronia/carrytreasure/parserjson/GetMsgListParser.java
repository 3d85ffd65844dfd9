/*
 * Turns a JSON text into a list of MsgList beans, one for each element of the text's "msglist"
 * array. Every field is copied as a string. An absent key gets a default: "" for most fields, "N"
 * for isread, and no value at all for desurl. Any JSONException stops the work, and the beans
 * finished up to that point are returned, so callers always get a list, though it may be empty or
 * shorter than the array.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.MessageAllBean.MsgList;
import com.dalronia.carrytreasure.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息列表
 */
public class GetMsgListParser {
    /**
     * data must be the text of a JSON object that holds a "msglist" array. If the text can't be
     * parsed or the key is absent, the exception is thrown inside the try and the result is an
     * empty list.
     */
    public static List<MsgList> getJson(String data) {
        JSONArray arr;
        List<MsgList> list = new ArrayList<MsgList>();
        try {
            JSONObject json = new JSONObject(data);
            arr = json.getJSONArray("msglist");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                MsgList bean = new MsgList();
                // has only checks that the key exists, so a key that is present with a JSON null
                // value still goes to getString and not to the default. Every optional field below
                // follows this has/else-default pattern.
                if (obj.has("msgid"))
                    bean.setMsgid(obj.getString("msgid"));
                else
                    bean.setMsgid("");
                if (obj.has("sendtime"))
                    bean.setSendtime(obj.getString("sendtime"));
                else
                    bean.setSendtime("");
                if (obj.has("msgtitle"))
                    bean.setMsgtitle(obj.getString("msgtitle"));
                else
                    bean.setMsgtitle("");
                // A value that starts with "http" (which also covers "https") is kept as it is.
                // Anything else is appended to Constant.getBANNERURL(), so "news/1.html" becomes
                // getBANNERURL() + "news/1.html". With no desurl key, setDesurl is never called.
                if (obj.has("desurl")) {
                    if (obj.getString("desurl").startsWith("http"))
                        bean.setDesurl(obj.getString("desurl"));
                    else
                        bean.setDesurl(Constant.getBANNERURL() + obj.getString("desurl"));
                }
                // Unlike the other fields, an absent read flag defaults to "N" rather than "".
                if (obj.has("isread"))
                    bean.setIsread(obj.getString("isread"));
                else
                    bean.setIsread("N");
                if (obj.has("content"))
                    bean.setContent(obj.getString("content"));
                else
                    bean.setContent("");
                if (obj.has("activepic"))
                    bean.setActivepic(obj.getString("activepic"));
                else
                    bean.setActivepic("");
                if (obj.has("serviceheadpic"))
                    bean.setServiceheadpic(obj.getString("serviceheadpic"));
                else
                    bean.setServiceheadpic("");
                if (obj.has("commenttype"))
                    bean.setCommenttype(obj.getString("commenttype"));
                else
                    bean.setCommenttype("");
                if (obj.has("reheadpic"))
                    bean.setReheadpic(obj.getString("reheadpic"));
                else
                    bean.setReheadpic("");
                if (obj.has("reuserid"))
                    bean.setReuserid(obj.getString("reuserid"));
                else
                    bean.setReuserid("");
                if (obj.has("reusername"))
                    bean.setReusername(obj.getString("reusername"));
                else
                    bean.setReusername("");
                if (obj.has("recompname"))
                    bean.setRecompname(obj.getString("recompname"));
                else
                    bean.setRecompname("");
                if (obj.has("retime"))
                    bean.setRetime(obj.getString("retime"));
                else
                    bean.setRetime("");
                if (obj.has("commentid"))
                    bean.setCommentid(obj.getString("commentid"));
                else
                    bean.setCommentid("");
                if (obj.has("recommentid"))
                    bean.setRecommentid(obj.getString("recommentid"));
                else
                    bean.setRecommentid("");
                if (obj.has("comment"))
                    bean.setComment(obj.getString("comment"));
                else
                    bean.setComment("");
                if (obj.has("mycomment"))
                    bean.setMycomment(obj.getString("mycomment"));
                else
                    bean.setMycomment("");
                if (obj.has("inforid"))
                    bean.setInforid(obj.getString("inforid"));
                else
                    bean.setInforid("");
                if (obj.has("infortitle"))
                    bean.setInfortitle(obj.getString("infortitle"));
                else
                    bean.setInfortitle("");
                if (obj.has("comreid"))
                    bean.setComreid(obj.getString("comreid"));
                else
                    bean.setComreid("");
                // The bean is added only after all of its fields are read. An element whose
                // parsing throws is therefore dropped, together with every element after it.
                list.add(bean);
            }

        } catch (JSONException e) {
            // The error is only printed and not rethrown, so the caller can't tell a failed parse
            // from a short list.
            e.printStackTrace();
        }
        return list;
    }
}
