package unnamed;

/**
 * A course room with finished downloads, as the "downloaded" list shows it: name, cover, the
 * number of lessons it has (desc) and how many of them are fully downloaded (count). The list
 * adapter reads it as DownloadedBean with the names id, title, image, lessonCount,
 * downloadedCount.
 */
public class DownloadedCourse {

    private String name;
    private String courseRoomId;
    private String coverUrl;
    private String desc;
    private String count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseRoomId() {
        return courseRoomId;
    }

    public void setCourseRoomId(String courseRoomId) {
        this.courseRoomId = courseRoomId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** Number of lessons in the course room. */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** Number of fully downloaded lessons. */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getId() {
        return courseRoomId;
    }

    public String getTitle() {
        return name;
    }

    public String getImage() {
        return coverUrl;
    }

    public String getLessonCount() {
        return desc;
    }

    public String getDownloadedCount() {
        return count;
    }
}
