package unnamed;

/**
 * Asks the search result pages to search again: the type is the result tab (index as text, or
 * "orderSearch"; also read as searchType), keyword the text typed.
 */
public class SearchEvent {
    private final boolean refresh;
    private final String type;
    private final String extra;
    private final String keyword;

    public SearchEvent(boolean refresh, String type, String extra, String keyword) {
        this.refresh = refresh;
        this.type = type;
        this.extra = extra;
        this.keyword = keyword;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isValid() {
        return refresh;
    }

    public String getType() {
        return type;
    }

    public String getSearchType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public String getKeyword() {
        return keyword;
    }
}
