package unnamed;

/**
 * A video player engine that a player factory (DanmakuParser subclasses such as
 * CourseVideoPlayerFactory) hands to the course video view.
 */
public interface VideoPlayer {
}
