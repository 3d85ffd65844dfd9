package unnamed;

/** The standard player engine the course room's factory hands out. */
public class DefaultVideoPlayer implements VideoPlayer {
}
