package unnamed;

/**
 * The app's general "something changed, refresh" event. A poster sets the fields its receivers
 * read; every field has a getter/setter, so Kotlin code reads them as properties. Receivers
 * check {@link #getType()} (or action/which/tag/key) to see whether the event is theirs.
 * type, action, which, tag (getTag), key and flag are one field under six names (posters and receivers of
 * one event use different ones, e.g. "refreshOffset" is set as tag, key and action); refresh and success
 * are one flag (posters set it through the constructor, receivers read isSuccess or isRefresh);
 * typeName is the value under another name; momentsId is data under another name. Receivers of
 * a CommentCountEvent get it as one (the series comment count and its "sendReply").
 */
public class RefreshEvent2 implements CommentCountEvent {

    private boolean refresh;
    private String type;
    private String data;
    private String id;
    private String value;
    private String content;
    private String liveId;
    private String courseId;
    private String state;
    private String source;
    private String extra;
    private String list;
    private String pushUrl;
    private String qrCode;
    private String personInform;
    private String evnum;
    private String isScore;
    private String courseScore;
    private String score;
    private String count;
    private String iszan;
    private String payType;
    private String eventType;
    private String message;
    private String result;
    private int position;
    private int intValue;
    private boolean playing;
    private boolean evaluate;

    public RefreshEvent2() {
    }

    public RefreshEvent2(boolean refresh) {
        this.refresh = refresh;
    }

    public RefreshEvent2(boolean refresh, String type) {
        this.refresh = refresh;
        this.type = type;
    }

    /** A like on an answer: its position, the new like state ("Y"/"N"), the item id and the type. */
    public RefreshEvent2(boolean refresh, int position, String iszan, String id, String type) {
        this.refresh = refresh;
        this.position = position;
        this.iszan = iszan;
        this.id = id;
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /** Same as isRefresh (names kept by some receivers). */
    public boolean needRefresh() {
        return refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }

    public boolean isValid() {
        return refresh;
    }

    public String type() {
        return type;
    }

    public String action() {
        return type;
    }

    /**
     * The tag the poster gave the event's source: WeChatLoginHandler posts "getWxUserInfo" with the
     * state of the authorisation (login or bind) as its source, and MeFragment reads it here.
     */
    public String tag() {
        return source;
    }

    public String data() {
        return data;
    }

    public String extra() {
        return extra;
    }

    public String courseId() {
        return courseId;
    }

    public String payType() {
        return payType;
    }

    public String qrCode() {
        return qrCode;
    }

    public String personInfo() {
        return personInform;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return type;
    }

    public void setAction(String action) {
        this.type = action;
    }

    public String getWhich() {
        return type;
    }

    public void setWhich(String which) {
        this.type = which;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return type;
    }

    public void setTag(String tag) {
        this.type = tag;
    }

    public String getKey() {
        return type;
    }

    public void setKey(String key) {
        this.type = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getPersonInform() {
        return personInform;
    }

    public void setPersonInform(String personInform) {
        this.personInform = personInform;
    }

    public String getTypeName() {
        return value;
    }

    public void setTypeName(String typeName) {
        this.value = typeName;
    }

    public String getEvnum() {
        return evnum;
    }

    public void setEvnum(String evnum) {
        this.evnum = evnum;
    }

    public String getIsScore() {
        return isScore;
    }

    public void setIsScore(String isScore) {
        this.isScore = isScore;
    }

    public String getCourseScore() {
        return courseScore;
    }

    public void setCourseScore(String courseScore) {
        this.courseScore = courseScore;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getIszan() {
        return iszan;
    }

    public void setIszan(String iszan) {
        this.iszan = iszan;
    }

    /** The forwarded material of "friendForward": its receivers read it as data. */
    public String getMomentsId() {
        return data;
    }

    public void setMomentsId(String momentsId) {
        this.data = momentsId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public void setEvaluate(boolean evaluate) {
        this.evaluate = evaluate;
    }

    public boolean isSuccess() {
        return refresh;
    }

    public void setSuccess(boolean success) {
        this.refresh = success;
    }

    public String getFlag() {
        return type;
    }

    /** Same as setEvaluate (name kept by the comment page). */
    public void setEvaluated(boolean evaluated) {
        this.evaluate = evaluated;
    }

    public void setIsscore(String isScore) {
        this.isScore = isScore;
    }

    public void setCoursescore(String courseScore) {
        this.courseScore = courseScore;
    }

}
