/*
 * Plain holder of four public String fields for one comment, with no methods.
 */
package com.dalronia.carrytreasure.bean;

public class CommentBean {

    public String reusername;
    public String commentid;
    public String comment;
    public String reuserid;
}
