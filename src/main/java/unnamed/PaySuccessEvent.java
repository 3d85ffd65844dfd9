package unnamed;

/**
 * Posted when a payment (or a free order) has succeeded. {@code type} says what was paid for
 * ("course", "live", "series", "vip", "vipgroup", "goods", "news", "shang", "hbb", ...); screens
 * read it under several names (payType, goodsType, action), which are all this one value.
 * The bought item's id is likewise read as courseId, courseid or id.
 */
public class PaySuccessEvent {
    private String type;
    private String courseId;
    private String groupId;
    private Integer levelId;
    private String payInterface;
    private String personName;
    private String userId;
    private String money;
    private String data;
    private String msg;
    private boolean handled;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }

    public String getPayType() {
        return type;
    }

    public void setPayType(String payType) {
        this.type = payType;
    }

    public String payType() {
        return type;
    }

    public String getGoodsType() {
        return type;
    }

    public String goodsType() {
        return type;
    }

    public String getAction() {
        return type;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseid() {
        return courseId;
    }

    public void setCourseid(String courseid) {
        this.courseId = courseid;
    }

    public void setId(String id) {
        this.courseId = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupid() {
        return groupId;
    }

    public void setGroupid(String groupid) {
        this.groupId = groupid;
    }

    public Integer getLevelId() {
        return levelId;
    }

    public void setLevelId(Integer levelId) {
        this.levelId = levelId;
    }

    /** The pay interface the order went through. */
    public String getInterfaces() {
        return payInterface;
    }

    public void setInterfaces(String interfaces) {
        this.payInterface = interfaces;
    }

    public void setPayInterface(String payInterface) {
        this.payInterface = payInterface;
    }

    /** Payer's name, user id and amount: set for tips ("shang") only. */
    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getValue() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** Marks the event as dealt with by a screen. */
    public void handle() {
        handled = true;
    }
}
