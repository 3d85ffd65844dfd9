/*
 * Holds one typed block of an introduction: an id, its content, a type tag and an int sort key.
 * The three constructors let callers build a block from nothing, from a type alone or from a type
 * plus content, leaving the id null and sort at 0 until set.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import java.io.Serializable;

public class IntroduceBean implements Serializable{
    private String introduceid;// 简介标示
    private String content;// 内容

    private String type;// 数据类型
    /**
     * Defaults to 0 when never set, so such blocks sort ahead of any block with a positive key.
     */
    private int sort;// 排序，从小到大

    public IntroduceBean() {
    }

    public IntroduceBean(String type) {
        this.type = type;
    }

    public IntroduceBean(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getIntroduceid() {
        return introduceid;
    }

    public int getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIntroduceid(String introduceid) {
        this.introduceid = introduceid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "IntroduceBean{" +
                "introduceid='" + introduceid + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", sort=" + sort +
                '}';
    }
}
