/*
 * Serializable record of one download thread's share of a file, tied to it by fileid and url: the
 * start and end positions of its range and how much of it is finished. It holds plain public
 * fields with getters and setters and no logic of its own.
 */
package com.dalronia.carrytreasure.service.breakpointsdownload.bean;

import java.io.Serializable;

/**
 * 描述：文件下载的线程信息
 */
public class ThreadBean implements Serializable {
    public int id;

    //fileid
    public String fileid;
    //文件地址
    public String url;
    //结束位置
    public long end;
    //起始位置
    public long start;
    //完成度
    public long finished;

    @Override
    public String toString() {
        return "ThreadBean{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", finished=" + finished +
                '}';
    }

    public ThreadBean() {
    }

    /**
     * Arguments run id, url, start, end, finished, fileid; start comes before end here, the
     * reverse of the field declarations, so both are longs that are easy to swap.
     */
    public ThreadBean(int id, String url, long start, long end, long finished, String fileid) {
        this.id = id;
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
        this.fileid = fileid;
    }

    public long getEnd() {
        return end;
    }

    public String getFileid() {
        return fileid;
    }

    public long getFinished() {
        return finished;
    }

    public int getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public String getUrl() {
        return url;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
