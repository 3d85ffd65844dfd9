/*
 * Keeps msg, statua and a single CommentInfo in private fields with plain accessors. The second
 * String field is spelled statua, so code must use getStatua and setStatua.
 */
package com.dalronia.carrytreasure.bean.Community;

public class QAR13Info {
    private String msg;
    private String statua;
    private CommentInfo comment;

    public CommentInfo getComment() {
        return comment;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatua() {
        return statua;
    }

    public void setComment(CommentInfo comment) {
        this.comment = comment;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatua(String statua) {
        this.statua = statua;
    }
}
