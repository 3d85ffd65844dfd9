package unnamed;

/** A PPT picture was added: whether to refresh and the picture's URL. */
public class PptRefreshEvent {
    private boolean isRefresh;
    private String picUrl;

    public boolean getIsRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
