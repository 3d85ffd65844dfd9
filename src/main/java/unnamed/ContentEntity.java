/*
 * Serializable holder whose thirteen stored fields map onto the table's columns, each with a
 * getter and setter that read or write just that field. The alias accessors read and write the
 * same fields, so a value written under one name is seen under every other. `daoSession` is
 * transient, so it is left out of serialization and is null on a copy read back from a stream
 * until it is set again.
 */
package unnamed;

import java.io.Serializable;

/**
 * One downloadable file of a course (table COURSE_CONTENT_MODEL): the audio/video or a PPT page,
 * where it is stored locally and its download state ("0" done). status/imgurl/audiotime/createTime
 * are the names the download screens use for downstatus/picurl/filetime/updatetime.
 */
public class ContentEntity implements Serializable {

    /**
     * Boxed, so an entity not yet given an id holds null.
     */
    private Long id;
    private String courseid;
    private String audioid;
    private String type;
    private String fileurl;
    private String filelocal;
    private String picurl;
    private String piclocal;
    private String userid;
    private String downstatus;
    private String filesize;
    private String filetime;
    /**
     * Boxed, so it can be null; the alias setters below write the same field.
     */
    private Long updatetime;
    /**
     * Transient, so it is not part of the serialized form.
     */
    private transient DaoSession daoSession;

    /**
     * Leaves every field null.
     */
    public ContentEntity() {
    }

    /**
     * Arguments follow field order, and most are Strings, so two swapped arguments still compile.
     * Check the order against the field list when calling this.
     */
    public ContentEntity(Long id, String courseid, String audioid, String type, String fileurl, String filelocal, String picurl, String piclocal, String userid, String downstatus, String filesize, String filetime, Long updatetime) {
        this.id = id;
        this.courseid = courseid;
        this.audioid = audioid;
        this.type = type;
        this.fileurl = fileurl;
        this.filelocal = filelocal;
        this.picurl = picurl;
        this.piclocal = piclocal;
        this.userid = userid;
        this.downstatus = downstatus;
        this.filesize = filesize;
        this.filetime = filetime;
        this.updatetime = updatetime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFilelocal() {
        return filelocal;
    }

    public void setFilelocal(String filelocal) {
        this.filelocal = filelocal;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPiclocal() {
        return piclocal;
    }

    public void setPiclocal(String piclocal) {
        this.piclocal = piclocal;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDownstatus() {
        return downstatus;
    }

    public void setDownstatus(String downstatus) {
        this.downstatus = downstatus;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getFiletime() {
        return filetime;
    }

    public void setFiletime(String filetime) {
        this.filetime = filetime;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * `status` is another name for `downstatus`; writing it changes what `getDownstatus` and
     * `getDownState` return.
     */
    public String getStatus() {
        return downstatus;
    }

    public void setStatus(String value) {
        this.downstatus = value;
    }

    /**
     * Read-only alias of `downstatus`; there is no matching setter.
     */
    public String getDownState() {
        return downstatus;
    }

    /**
     * Both casings, imgurl and imgUrl, read and write `picurl`, not `piclocal`.
     */
    public String getImgurl() {
        return picurl;
    }

    public void setImgurl(String value) {
        this.picurl = value;
    }

    public String getImgUrl() {
        return picurl;
    }

    public void setImgUrl(String value) {
        this.picurl = value;
    }

    /**
     * Both casings, audiotime and audioTime, map to `filetime`, so an audio length stored here
     * shares the field with any other file time.
     */
    public String getAudiotime() {
        return filetime;
    }

    public void setAudiotime(String value) {
        this.filetime = value;
    }

    public String getAudioTime() {
        return filetime;
    }

    public void setAudioTime(String value) {
        this.filetime = value;
    }

    /**
     * `createTime` shares `updatetime`, so setting a creation time replaces the update time and
     * vice versa.
     */
    public Long getCreateTime() {
        return updatetime;
    }

    public void setCreateTime(Long value) {
        this.updatetime = value;
    }

    /**
     * `courseId` and `audioId` are camel-case aliases of `courseid` and `audioid`.
     */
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

    /**
     * `downloadType` reads and writes `type`.
     */
    public String getDownloadType() {
        return type;
    }

    public void setDownloadType(String value) {
        this.type = value;
    }

    /**
     * `fileSize` and `fileUrl` are camel-case aliases; `fileUrl` is the remote address in
     * `fileurl`.
     */
    public String getFileSize() {
        return filesize;
    }

    public void setFileSize(String value) {
        this.filesize = value;
    }

    public String getFileUrl() {
        return fileurl;
    }

    public void setFileUrl(String value) {
        this.fileurl = value;
    }

    /** Local path of the downloaded file, which the download list plays offline. */
    public String getUrl() {
        // Unlike `getFileurl` and `getFileUrl`, which return the remote `fileurl`, this returns
        // the local `filelocal`.
        return filelocal;
    }

    /**
     * Takes a primitive, so it cannot set `updatetime` back to null; `setUpdatetime(Long)` can.
     */
    public void setUpdateTime(long value) {
        this.updatetime = value;
    }

    /** Local path of the downloaded file (column FILELOCAL). */
    public void setFilePath(String value) {
        // No getter carries this name; the path is read back through `getFilelocal` or `getUrl`.
        this.filelocal = value;
    }

    /**
     * `userId` is a camel-case alias of `userid`, the owner the download queries filter on.
     */
    public String getUserId() {
        return userid;
    }

    public void setUserId(String value) {
        this.userid = value;
    }

    /** Set by the DAO when the row is loaded or stored. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
