package unnamed;

import java.io.Serializable;

/**
 * One file of a download item: its type ("ppt", "audio", "oneaudio", "video"...) and URL.
 */
public class OneDoc implements Serializable {
    private String type;
    private String url;

    public OneDoc() {
    }

    public OneDoc(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
