package unnamed;

/** Comment count changed: success flag, which list (flag, e.g. "refreshCommentSeries") and count. */
public class CommentCountEvent {
    private boolean success;
    private String flag;
    private String count;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
