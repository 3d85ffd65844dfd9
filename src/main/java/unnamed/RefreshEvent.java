package unnamed;

/**
 * Asks a screen to refresh. {@code refresh} says whether to; the type (also read as action) says
 * what changed ("refresh", "joinCircle", "deletecirclemember", "authorConcern", ...). An event
 * built from a type alone is a refresh request (refresh = true).
 */
public class RefreshEvent {
    private boolean refresh;
    private String type;
    private String num;
    private boolean canScroll;
    private String score;

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public RefreshEvent(String type) {
        this(true, type);
    }

    public RefreshEvent(boolean refresh, String type) {
        this.refresh = refresh;
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }

    public boolean isSuccess() {
        return refresh;
    }

    public boolean isValid() {
        return refresh;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return type;
    }

    public void setAction(String action) {
        this.type = action;
    }

    public String action() {
        return type;
    }

    /** Count carried with "refreshUnAnswerNum" (unanswered questions). */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    /** Carried with "ViewPagerScroll": whether the pager may scroll. */
    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** Carried with "refreshQuickEvaluate": the course score. */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
