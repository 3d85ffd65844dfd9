/*
 * Wraps a list of QAlist entries on top of BaseInfo. Each entry groups strings such as qtitle, qpk
 * and qpoint with three lists: Qprod items, AListInfo entries and picture strings. QAlist is an
 * inner class, so every entry is tied to the outer bean that created it. All values pass through
 * getters and setters unchanged, and every field is also public. Neither class implements
 * Serializable.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

public class CommunityHomeGuanzhuBean extends BaseInfo{
    /**
     * Null until it is set. The getter returns this same list, so entries added through it appear
     * in the bean.
     */
    public List<QAlist> qalist;

    public List<QAlist> getQalist() {
        return qalist;
    }

    public void setQalist(List<QAlist> qalist) {
        this.qalist = qalist;
    }

    /**
     * This is a non-static inner class, so each QAlist keeps a hidden reference to its
     * CommunityHomeGuanzhuBean. It can be constructed only through an outer instance, as
     * outerBean.new QAlist(), and never from a static context without one.
     */
    public class QAlist{
        public String answernum;
        public String memo;
        public String usershang;
        public String qisattention;
        /**
         * createtime and qlefttime are plain Strings; no parsing or time arithmetic happens here.
         */
        public String createtime;
        public String qlefttime;
        public String qtitle;
        public String qpk;
        public String qpoint;
        public String qpic;
        public String guserheadpic;
        public String guserid;
        public String gusername;
        public String isauthentication;
        public String guserlevelpic;
        public String type;
        /**
         * qprodlist and qpiclist are independent of qpic; nothing here keeps the single qpic
         * string in step with either list.
         */
        public List<Qprod> qprodlist;
        /**
         * The AListInfo entries are Serializable themselves, but QAlist is not, so an entry as a
         * whole cannot be written with Java serialization.
         */
        public List<AListInfo> alist;
        public List<String> qpiclist;

        public List<AListInfo> getAlist() {
            return alist;
        }

        public String getAnswernum() {
            return answernum;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getGuserheadpic() {
            return guserheadpic;
        }

        public String getGuserid() {
            return guserid;
        }

        public String getGuserlevelpic() {
            return guserlevelpic;
        }

        public String getGusername() {
            return gusername;
        }

        public String getIsauthentication() {
            return isauthentication;
        }

        public String getMemo() {
            return memo;
        }

        public String getQisattention() {
            return qisattention;
        }

        /**
         * Reads qisjing, which is declared near the end of the class. Java lets members appear in
         * any order, so the accessors work wherever the field sits.
         */
        public String getQisjing() {
            return qisjing;
        }

        public String getQlefttime() {
            return qlefttime;
        }

        public String getQpic() {
            return qpic;
        }

        public List<String> getQpiclist() {
            return qpiclist;
        }

        public String getQpk() {
            return qpk;
        }

        public String getQpoint() {
            return qpoint;
        }

        public List<Qprod> getQprodlist() {
            return qprodlist;
        }

        public String getQtitle() {
            return qtitle;
        }

        public String getType() {
            return type;
        }

        public String getUsershang() {
            return usershang;
        }

        public void setAlist(List<AListInfo> alist) {
            this.alist = alist;
        }

        public void setAnswernum(String answernum) {
            this.answernum = answernum;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setGuserheadpic(String guserheadpic) {
            this.guserheadpic = guserheadpic;
        }

        public void setGuserid(String guserid) {
            this.guserid = guserid;
        }

        public void setGuserlevelpic(String guserlevelpic) {
            this.guserlevelpic = guserlevelpic;
        }

        public void setGusername(String gusername) {
            this.gusername = gusername;
        }

        public void setIsauthentication(String isauthentication) {
            this.isauthentication = isauthentication;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public void setQisattention(String qisattention) {
            this.qisattention = qisattention;
        }

        public void setQisjing(String qisjing) {
            this.qisjing = qisjing;
        }

        public void setQlefttime(String qlefttime) {
            this.qlefttime = qlefttime;
        }

        public void setQpic(String qpic) {
            this.qpic = qpic;
        }

        public void setQpiclist(List<String> qpiclist) {
            this.qpiclist = qpiclist;
        }

        public void setQpk(String qpk) {
            this.qpk = qpk;
        }

        public void setQpoint(String qpoint) {
            this.qpoint = qpoint;
        }

        public void setQprodlist(List<Qprod> qprodlist) {
            this.qprodlist = qprodlist;
        }

        public void setQtitle(String qtitle) {
            this.qtitle = qtitle;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUsershang(String usershang) {
            this.usershang = usershang;
        }

        /**
         * Declared after its accessors, but it behaves like every other public field here: it is
         * null until set directly or through setQisjing.
         */
        public String qisjing;


    }
}
