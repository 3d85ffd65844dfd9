/*
 * Extends BaseInfo with the same five Advlist fields as LiveHomeHeaderInfo, two LiveList lists, a
 * ClassList list and a list of ZhiBoInfo entries. Every accessor only reads or writes its public
 * field, so nothing is computed, filtered or copied, and all fields start as null.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;

import java.util.List;

public class Livenew34Info extends BaseInfo {
    /**
     * activeurl and activeurlnew hold single Advlist objects, while the three activeurllist fields
     * hold lists; setting one does not affect the others.
     */
    public Advlist activeurl;
    public List<Advlist> activeurllist;
    public List<Advlist> activeurllistnew;
    public List<Advlist> activeurllistoncommon;
    public Advlist activeurlnew;
    /**
     * brandlist and livelist both hold LiveList entries, but unlike LiveHomeHeaderInfo this class
     * has no method that filters them by weektype, so any such filtering happens in the caller.
     */
    public List<LiveList> brandlist;
    public List<ClassList> classlist;
    public List<ZhiBoInfo> hotlesson;
    public List<LiveList> livelist;

    public Advlist getActiveurl() {
        return activeurl;
    }

    public List<Advlist> getActiveurllist() {
        return activeurllist;
    }

    public List<Advlist> getActiveurllistnew() {
        return activeurllistnew;
    }

    public List<Advlist> getActiveurllistoncommon() {
        return activeurllistoncommon;
    }

    public Advlist getActiveurlnew() {
        return activeurlnew;
    }

    public List<LiveList> getBrandlist() {
        return brandlist;
    }

    public List<ClassList> getClasslist() {
        return classlist;
    }

    public List<ZhiBoInfo> getHotlesson() {
        return hotlesson;
    }

    public List<LiveList> getLivelist() {
        return livelist;
    }

    public void setActiveurl(Advlist activeurl) {
        this.activeurl = activeurl;
    }

    public void setActiveurllist(List<Advlist> activeurllist) {
        this.activeurllist = activeurllist;
    }

    public void setActiveurllistnew(List<Advlist> activeurllistnew) {
        this.activeurllistnew = activeurllistnew;
    }

    public void setActiveurllistoncommon(List<Advlist> activeurllistoncommon) {
        this.activeurllistoncommon = activeurllistoncommon;
    }

    public void setActiveurlnew(Advlist activeurlnew) {
        this.activeurlnew = activeurlnew;
    }

    public void setBrandlist(List<LiveList> brandlist) {
        this.brandlist = brandlist;
    }

    public void setClasslist(List<ClassList> classlist) {
        this.classlist = classlist;
    }

    public void setHotlesson(List<ZhiBoInfo> hotlesson) {
        this.hotlesson = hotlesson;
    }

    public void setLivelist(List<LiveList> livelist) {
        this.livelist = livelist;
    }
}
