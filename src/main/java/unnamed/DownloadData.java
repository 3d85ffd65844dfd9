package unnamed;

import java.io.Serializable;

/**
 * What a download or upload event carries (MessageEvent data): the file (id, url, name, local
 * path), the progress in percent, the bytes done, and on failure the message. Names used by
 * different screens for one value share one field: id / fileId / fileid, filePath / localPath,
 * message / errorMsg / errorMessage.
 */
public class DownloadData implements Serializable {

    private String id;
    private String url;
    private String name;
    private String filePath;
    private String token;
    private String pageType;
    private String uploadType;
    private String courseid;
    private String audioid;
    private int progress;
    private long finished;
    private String message;

    public DownloadData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileId() {
        return id;
    }

    public void setFileId(String fileId) {
        this.id = fileId;
    }

    public String getFileid() {
        return id;
    }

    public void setFileid(String fileid) {
        this.id = fileid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    public void setLocalPath(String localPath) {
        this.filePath = localPath;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /** "folder" (or empty) for the library's own uploads, else the kind of upload. */
    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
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

    /** Percent done, 0..100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Bytes done. */
    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMsg() {
        return message;
    }

    public void setErrorMsg(String errorMsg) {
        this.message = errorMsg;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String errorMessage) {
        this.message = errorMessage;
    }
}
