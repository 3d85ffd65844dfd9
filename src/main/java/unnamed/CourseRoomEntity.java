/*
 * Holds one downloaded course room row as a plain bean: seven stored values plus the transient DAO
 * session. Picture, title, course count, user id and room id are each reachable under several
 * names, and every alias reads and writes the one backing field. For example, after setName("A"),
 * both getTitle and getCourseroomtitle return "A". Counts are Strings, kept as given without
 * parsing.
 */
package unnamed;

import java.io.Serializable;

/**
 * A downloaded course room (table COURSE_MODEL): its picture, title and how many of its
 * courses there are and are finished. shareimg/title/count are the names the download screens
 * use for courseroomimg/courseroomtitle/coursenum.
 */
public class CourseRoomEntity implements Serializable {

    private Long id;
    private String courseroomid;
    private String courseroomtitle;
    /**
     * Backing field for the courseroomimg, shareimg, shareImg and coverUrl accessors.
     */
    private String courseroomimg;
    /**
     * Text count of courses, returned by getCoursenum, getCount, getCourseCount and getDesc, and
     * set through setCoursenum, setCount or setCourseCount. Nothing here compares it with
     * finishnum.
     */
    private String coursenum;
    /**
     * Only getFinishnum and setFinishnum reach this field; unlike the other values, it has no
     * alias.
     */
    private String finishnum;
    private String userid;
    /**
     * Transient, so a deserialized copy has no session until one is set again.
     */
    private transient DaoSession daoSession;

    public CourseRoomEntity() {
    }

    /**
     * Takes, in order: id, room id, title, image, course count, finished count and user id. All
     * but id are Strings, so a slip in this order silently swaps values.
     */
    public CourseRoomEntity(Long id, String courseroomid, String courseroomtitle, String courseroomimg, String coursenum, String finishnum, String userid) {
        this.id = id;
        this.courseroomid = courseroomid;
        this.courseroomtitle = courseroomtitle;
        this.courseroomimg = courseroomimg;
        this.coursenum = coursenum;
        this.finishnum = finishnum;
        this.userid = userid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCourseroomid() {
        return courseroomid;
    }

    public void setCourseroomid(String courseroomid) {
        this.courseroomid = courseroomid;
    }

    public String getCourseroomtitle() {
        return courseroomtitle;
    }

    public void setCourseroomtitle(String courseroomtitle) {
        this.courseroomtitle = courseroomtitle;
    }

    public String getCourseroomimg() {
        return courseroomimg;
    }

    public void setCourseroomimg(String courseroomimg) {
        this.courseroomimg = courseroomimg;
    }

    public String getCoursenum() {
        return coursenum;
    }

    public void setCoursenum(String coursenum) {
        this.coursenum = coursenum;
    }

    public String getFinishnum() {
        return finishnum;
    }

    public void setFinishnum(String finishnum) {
        this.finishnum = finishnum;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getShareimg() {
        return courseroomimg;
    }

    public void setShareimg(String value) {
        this.courseroomimg = value;
    }

    public String getShareImg() {
        return courseroomimg;
    }

    public void setShareImg(String value) {
        this.courseroomimg = value;
    }

    public String getTitle() {
        return courseroomtitle;
    }

    public void setTitle(String value) {
        this.courseroomtitle = value;
    }

    public String getCount() {
        return coursenum;
    }

    public void setCount(String value) {
        this.coursenum = value;
    }

    public String getCourseCount() {
        return coursenum;
    }

    public void setCourseCount(String value) {
        this.coursenum = value;
    }

    /** Number of lessons in the course room (the downloaded list shows it as the description). */
    public String getDesc() {
        return coursenum;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String value) {
        this.userid = value;
    }

    public String getCourseRoomId() {
        return courseroomid;
    }

    public void setCourseRoomId(String value) {
        this.courseroomid = value;
    }

    public String getName() {
        return courseroomtitle;
    }

    public void setName(String value) {
        this.courseroomtitle = value;
    }

    public String getCoverUrl() {
        return courseroomimg;
    }

    public void setCoverUrl(String value) {
        this.courseroomimg = value;
    }

    /** Set by the DAO when the row is loaded or stored. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
