/*
 * Holds nine private String fields, each reached only through its own getter and setter. There is
 * no explicit constructor, so every field starts null until set. Unlike NoteceListInfo, PersonList
 * and QA11Info in this package, it does not implement Serializable.
 */
package com.dalronia.carrytreasure.bean.Community;

public class QA {
    /**
     * The fields fall into groups sharing a prefix, infor, live and q, plus sharepic and personid.
     * Nothing here ties the groups together, so an instance may have any mix of them set and the
     * rest null.
     */
    private String inforid;

    private String qpk;

    private String sharepic;

    private String infortitle;

    private String liveuid;

    private String livetitle;

    private String qpic;

    private String qtitle;

    private String personid;

    public String getInforid() {
        return inforid;
    }

    public String getInfortitle() {
        return infortitle;
    }

    public String getLivetitle() {
        return livetitle;
    }

    public String getLiveuid() {
        return liveuid;
    }

    public String getPersonid() {
        return personid;
    }

    public String getQpic() {
        return qpic;
    }

    public String getQpk() {
        return qpk;
    }

    public String getQtitle() {
        return qtitle;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public void setInfortitle(String infortitle) {
        this.infortitle = infortitle;
    }

    public void setLivetitle(String livetitle) {
        this.livetitle = livetitle;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }
}
