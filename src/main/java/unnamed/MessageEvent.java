package unnamed;

/**
 * A general-purpose notice. Built from a type ("backtodetail", "refreshHistory", "0", ...), a
 * refresh flag and a type, or (for download/upload progress) a numeric code and its data object.
 * The type is an Object because some receivers compare it with words and others with the numeric
 * progress codes; for a code-built event it is that code. The type is also read as action.
 */
public class MessageEvent {
    private boolean refresh;
    private Object type;
    private int code;
    private Object data;
    private Object message;
    private String id;
    private int courseId;
    private String title;
    private String from;
    private String flag;
    private String msg;
    private String bankName;
    private String bankCardNo;

    public MessageEvent() {
    }

    public MessageEvent(String type) {
        this.type = type;
    }

    public MessageEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public MessageEvent(boolean refresh, String type) {
        this.refresh = refresh;
        this.type = type;
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.type = code;
        this.data = data;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getAction() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The message carried (an IM message object, or a word such as "CloseAddMember"). */
    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    /** Id of the course to play or switch to. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Course room the event is about (e.g. with "addschedule"). */
    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
}
