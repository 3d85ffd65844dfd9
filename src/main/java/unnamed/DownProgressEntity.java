/*
 * Holds one stored download-progress row: owner, course and audio ids, file URL, size, progress,
 * type and local path, all kept as strings except the Long id. Two accessor sets, the lowercase
 * ones (getUserid) and the camel-case ones (getUserId), read and write the same fields, so either
 * can be used on one object. The DAO hands the row its session through setDaoSession.
 */
package unnamed;

import java.io.Serializable;

/**
 * Download progress of one file of a course (its URL, size, progress and local path).
 */
public class DownProgressEntity implements Serializable {

    /**
     * Boxed Long, so the key can be null.
     */
    private Long id;
    private String userid;
    private String courseid;
    private String audioid;
    private String fileurl;
    private String filesize;
    /**
     * Stored as text like the size, so a reader that needs a number must parse it.
     */
    private String progress;
    private String type;
    private String filePath;
    /**
     * Transient, so Java serialization skips it, and a deserialized copy has a null session until
     * setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    public DownProgressEntity() {
    }

    /**
     * Fills every stored column and leaves the session null.
     */
    public DownProgressEntity(Long id, String userid, String courseid, String audioid, String fileurl, String filesize, String progress, String type, String filePath) {
        this.id = id;
        this.userid = userid;
        this.courseid = courseid;
        this.audioid = audioid;
        this.fileurl = fileurl;
        this.filesize = filesize;
        this.progress = progress;
        this.type = type;
        this.filePath = filePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getAudioid() {
        return audioid;
    }

    public void setAudioid(String audioid) {
        this.audioid = audioid;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Camel-case aliases start here. Each pair shares its field with the lowercase pair above, so
     * the last value set through either name is the one kept.
     */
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

    public String getAudioId() {
        return audioid;
    }

    public void setAudioId(String value) {
        this.audioid = value;
    }

    public String getFileUrl() {
        return fileurl;
    }

    public void setFileUrl(String value) {
        this.fileurl = value;
    }

    public String getFileSize() {
        return filesize;
    }

    public void setFileSize(String value) {
        this.filesize = value;
    }

    /**
     * The same type field as getType and setType.
     */
    public String getDownloadType() {
        return type;
    }

    public void setDownloadType(String value) {
        this.type = value;
    }

    /** Set by the DAO when the row is loaded or stored. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
