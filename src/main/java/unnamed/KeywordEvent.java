package unnamed;

/** A keyword to put into the search box, and the result tab to show. */
public class KeywordEvent {
    private String keyword;
    private int position;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
