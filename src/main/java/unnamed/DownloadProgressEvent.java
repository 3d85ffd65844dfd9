package unnamed;

/**
 * Progress of one course download: the course (courseId, also read as id), file and audio id, the
 * status code (5 downloading, 2/8 paused, 6 done, 7 failed; also read as type, state, downStatus)
 * and the sizes in bytes.
 */
public class DownloadProgressEvent {
    private String courseId;
    private String fileUrl;
    private String audioId;
    private Integer status;
    private long fileSize;
    private long progress;
    private long totalSize;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getId() {
        return courseId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return status;
    }

    public void setType(Integer type) {
        this.status = type;
    }

    public Integer getState() {
        return status;
    }

    public Integer getDownStatus() {
        return status;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
