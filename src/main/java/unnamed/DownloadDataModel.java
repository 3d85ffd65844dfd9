package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A course in the "downloading" list: the stored course record, its content files, the bytes
 * fetched so far and its state (3 waiting, 5 downloading, 7/8 paused). The list adapter reads it
 * as DownloadingBean with the names id, title, state, duration, docList, progress, totalSize.
 */
public class DownloadDataModel {

    private String courseid;
    private String courseCover;
    private String teacherName;
    private String teacherTitle;
    private String courseTag;
    private String courseTitle;
    private String lessonCount;
    private String createTime;
    private String totalSize;
    private List<ContentEntity> contentList;
    private int downstatus;
    private long progress;

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCourseCover() {
        return courseCover;
    }

    public void setCourseCover(String courseCover) {
        this.courseCover = courseCover;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherTitle() {
        return teacherTitle;
    }

    public void setTeacherTitle(String teacherTitle) {
        this.teacherTitle = teacherTitle;
    }

    public String getCourseTag() {
        return courseTag;
    }

    public void setCourseTag(String courseTag) {
        this.courseTag = courseTag;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getLessonCount() {
        return lessonCount;
    }

    public void setLessonCount(String lessonCount) {
        this.lessonCount = lessonCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** Size of all files in bytes, as a number string. */
    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public List<ContentEntity> getContentList() {
        return contentList;
    }

    public void setContentList(List<ContentEntity> contentList) {
        this.contentList = contentList;
    }

    public int getDownstatus() {
        return downstatus;
    }

    public void setDownstatus(int downstatus) {
        this.downstatus = downstatus;
    }

    /** Bytes downloaded so far. */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    // The list adapter's names for the same values.

    public String getId() {
        return courseid;
    }

    public String getTitle() {
        return courseTitle;
    }

    public int getState() {
        return downstatus;
    }

    public void setState(int state) {
        this.downstatus = state;
    }

    /** Total playing time of the files in seconds, as a number string. */
    public String getDuration() {
        long seconds = 0;
        if (contentList != null) {
            for (ContentEntity content : contentList) {
                seconds += parse(content.getFiletime());
            }
        }
        return String.valueOf(seconds);
    }

    /** The files to fetch, by type and URL. */
    public List<OneDoc> getDocList() {
        List<OneDoc> docs = new ArrayList<>();
        if (contentList != null) {
            for (ContentEntity content : contentList) {
                docs.add(new OneDoc(content.getType(), content.getFileurl()));
            }
        }
        return docs;
    }

    private static long parse(String number) {
        if (number == null) return 0;
        try {
            return (long) Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
