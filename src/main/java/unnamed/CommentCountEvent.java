package unnamed;

/**
 * Comment count changed: success flag, which list (flag, e.g. "refreshCommentSeries") and count.
 * Posters send it as a RefreshEvent2 (SeriesCommentFragment, the reply callbacks).
 */
public interface CommentCountEvent {
    boolean isSuccess();

    String getFlag();

    String getCount();
}
