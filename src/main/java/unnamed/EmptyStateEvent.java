/*
 * One plain holder serves two roles. The one-argument constructor builds a search result state,
 * and the no-argument constructor plus setters build a search history record. Most fields have two
 * accessor pairs that differ only in letter case. Several setters with other names (setQuestion,
 * setQtitle, setQuestionId, setQuestionType) write into the title, itemId and itemType fields, so
 * the last write through any name wins.
 */
package unnamed;

/**
 * A search result state ("ok" = results, "empty" = none) posted by the search pages, and also the
 * record of one search history entry (keyword, search type and the id of the item picked), as the
 * search screens store it. Ids are read under both spellings (prodKey/prodkey, userId/userid, ...).
 */
public class EmptyStateEvent {
    /**
     * Set only through the one-argument constructor, since no setter is declared, so it stays null
     * on a record built with the no-argument constructor.
     */
    private String status;
    private String str;
    /**
     * Reached through both getSearchtype/setSearchtype and getSearchType/setSearchType.
     */
    private String searchtype;
    /**
     * prodKey, userId, liveUid, personId, inforId, seriesId and packageId each answer to a
     * camel-case and a lowercase accessor pair, so a value set through one spelling is read
     * through the other.
     */
    private String prodKey;
    private String userId;
    private String liveUid;
    private String personId;
    private String cid;
    private String type;
    private String qpk;
    private String isFree;
    private String inforId;
    private String seriesId;
    private String packageId;
    /**
     * Written by setTitle, setQuestion and setQtitle alike; whichever is called last holds.
     */
    private String title;
    private String category;
    /**
     * Written by setItemId and setQuestionId alike.
     */
    private String itemId;
    private String itemType;
    private String code;
    private String state;

    /**
     * History-record role: every field starts null and is filled through setters.
     */
    public EmptyStateEvent() {
    }

    /**
     * Result-state role: only status is filled, and every record field stays null.
     */
    public EmptyStateEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /** The keyword. */
    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public void setSearchtype(String searchtype) {
        this.searchtype = searchtype;
    }

    public String getSearchType() {
        return searchtype;
    }

    public void setSearchType(String searchType) {
        this.searchtype = searchType;
    }

    public String getProdKey() {
        return prodKey;
    }

    public void setProdKey(String prodKey) {
        this.prodKey = prodKey;
    }

    public String getProdkey() {
        return prodKey;
    }

    public void setProdkey(String prodkey) {
        this.prodKey = prodkey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserid() {
        return userId;
    }

    public void setUserid(String userid) {
        this.userId = userid;
    }

    public String getLiveUid() {
        return liveUid;
    }

    public void setLiveUid(String liveUid) {
        this.liveUid = liveUid;
    }

    public String getLiveuid() {
        return liveUid;
    }

    public void setLiveuid(String liveuid) {
        this.liveUid = liveuid;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonid() {
        return personId;
    }

    public void setPersonid(String personid) {
        this.personId = personid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQpk() {
        return qpk;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public String getIsFree() {
        return isFree;
    }

    public String getIsfree() {
        return isFree;
    }

    public String getInforId() {
        return inforId;
    }

    public void setInforId(String inforId) {
        this.inforId = inforId;
    }

    public String getInforid() {
        return inforId;
    }

    public void setInforid(String inforid) {
        this.inforId = inforid;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesid() {
        return seriesId;
    }

    public void setSeriesid(String seriesid) {
        this.seriesId = seriesid;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageid() {
        return packageId;
    }

    public void setPackageid(String packageid) {
        this.packageId = packageid;
    }

    /** Title of the picked item (also set as the question or question title). */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Overwrites any title that was already set.
     */
    public void setQuestion(String question) {
        this.title = question;
    }

    public String getQtitle() {
        return title;
    }

    public void setQtitle(String qtitle) {
        this.title = qtitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** Id of the picked item (also set as the question id). */
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Replaces any item id set before; it is read back with getItemId.
     */
    public void setQuestionId(String questionId) {
        this.itemId = questionId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Replaces any item type set before; it is read back with getItemType.
     */
    public void setQuestionType(String questionType) {
        this.itemType = questionType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * A separate field from status. The result state passed to the constructor is read only
     * through getStatus.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
