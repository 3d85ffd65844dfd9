package unnamed;

/**
 * A search page's result state ("ok" = results, "empty" = none) and, for "ok", the picked item
 * (title, type, id) to keep in the search history.
 */
public class SearchStatusEvent {
    private final String status;
    private String title;
    private String type;
    private String id;

    public SearchStatusEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
