/*
 * Holds one downloaded course as a plain bean: ten stored values set through the full constructor
 * or the setters, plus two transient display values and the DAO session. Most values are reachable
 * under several names, and each alias reads and writes the same backing field, so a write through
 * one name shows through every other. Every value is a String that is never parsed or checked, so
 * sizes and times keep whatever text was put in.
 */
package unnamed;

import java.io.Serializable;

/**
 * A downloaded course of a room (table COURSE_INNER_MODEL). audiotime/title/filesize/roomusername
 * are the names the download screens use for coursetime/coursetitle/coursesize/courseusername.
 */
public class CourseInnerEntity implements Serializable {

    private Long id;
    private String courseroomid;
    /**
     * Backing field for getCoursetime, getAudiotime, getAudioTime and getTime. setCoursetime,
     * setAudiotime and setAudioTime all overwrite it.
     */
    private String coursetime;
    private String coursetitle;
    private String courseid;
    /**
     * Shared by the coursesize, filesize, fileSize and totalSize accessors. It is kept as the text
     * given and never converted to a number.
     */
    private String coursesize;
    private String userid;
    private String coursetype;
    private String filetype;
    /**
     * Shared by the courseusername, roomusername, roomUserName and teacherName accessors.
     */
    private String courseusername;
    /**
     * Transient, so Java serialization of the bean drops it, and a deserialized copy has it null.
     * The proportion field below behaves the same way.
     */
    private transient String img;
    private transient String proportion;
    /**
     * Transient, so a deserialized copy has no session until one is set again.
     */
    private transient DaoSession daoSession;

    public CourseInnerEntity() {
    }

    /**
     * Takes the ten stored values in column order. img, proportion and daoSession are not
     * parameters and stay null until their setters run. All but id are Strings, so a slip in the
     * argument order swaps values without any error.
     */
    public CourseInnerEntity(Long id, String courseroomid, String coursetime, String coursetitle, String courseid, String coursesize, String userid, String coursetype, String filetype, String courseusername) {
        this.id = id;
        this.courseroomid = courseroomid;
        this.coursetime = coursetime;
        this.coursetitle = coursetitle;
        this.courseid = courseid;
        this.coursesize = coursesize;
        this.userid = userid;
        this.coursetype = coursetype;
        this.filetype = filetype;
        this.courseusername = courseusername;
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

    public String getCoursetime() {
        return coursetime;
    }

    public void setCoursetime(String coursetime) {
        this.coursetime = coursetime;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursesize() {
        return coursesize;
    }

    public void setCoursesize(String coursesize) {
        this.coursesize = coursesize;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public void setCoursetype(String coursetype) {
        this.coursetype = coursetype;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getCourseusername() {
        return courseusername;
    }

    public void setCourseusername(String courseusername) {
        this.courseusername = courseusername;
    }

    /**
     * After setAudiotime("03:20"), getCoursetime() and getTime() both return "03:20", because
     * these aliases only redirect to coursetime.
     */
    public String getAudiotime() {
        return coursetime;
    }

    public void setAudiotime(String value) {
        this.coursetime = value;
    }

    public String getAudioTime() {
        return coursetime;
    }

    public void setAudioTime(String value) {
        this.coursetime = value;
    }

    public String getTitle() {
        return coursetitle;
    }

    public void setTitle(String value) {
        this.coursetitle = value;
    }

    public String getFilesize() {
        return coursesize;
    }

    public void setFilesize(String value) {
        this.coursesize = value;
    }

    public String getFileSize() {
        return coursesize;
    }

    public void setFileSize(String value) {
        this.coursesize = value;
    }

    public String getRoomusername() {
        return courseusername;
    }

    public void setRoomusername(String value) {
        this.courseusername = value;
    }

    public String getRoomUserName() {
        return courseusername;
    }

    public void setRoomUserName(String value) {
        this.courseusername = value;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String value) {
        this.userid = value;
    }

    public String getCourseId() {
        return courseid;
    }

    public void setCourseId(String value) {
        this.courseid = value;
    }

    public String getCourseRoomId() {
        return courseroomid;
    }

    public void setCourseRoomId(String value) {
        this.courseroomid = value;
    }

    public String getCourseType() {
        return coursetype;
    }

    public void setCourseType(String value) {
        this.coursetype = value;
    }

    public String getFileType() {
        return filetype;
    }

    public void setFileType(String value) {
        this.filetype = value;
    }

    /**
     * getCoursename, getType and getTime have no matching setters. To write these values, code
     * must use a setter under another name, such as setCoursetitle.
     */
    public String getCoursename() {
        return coursetitle;
    }

    public String getType() {
        return coursetype;
    }

    public String getTime() {
        return coursetime;
    }

    /**
     * Cover image and locally listened fraction of the lesson. COURSE_INNER_MODEL has no columns
     * for them, so they are not stored: rows read back from the table have them null.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getProportion() {
        return proportion;
    }

    /**
     * Stored as text with no range check; nothing here limits it to a fraction.
     */
    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    // The downloading list's names for the same values.

    public String getCourseTitle() {
        return coursetitle;
    }

    public String getTotalSize() {
        return coursesize;
    }

    public String getCourseTag() {
        return coursetype;
    }

    public String getTeacherName() {
        return courseusername;
    }

    /**
     * Returns the transient img, so it is null for rows read from the table unless setImg ran
     * after loading.
     */
    public String getCourseCover() {
        return img;
    }

    /** Lecturer title, lesson count and creation time are not stored in COURSE_INNER_MODEL: null. */
    public String getTeacherTitle() {
        return null;
    }

    public String getLessonCount() {
        return null;
    }

    public String getCreateTime() {
        return null;
    }

    /** Set by the DAO when the row is loaded or stored. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
