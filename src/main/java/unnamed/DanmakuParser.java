package unnamed;

/**
 * Factory of the player engine behind the course video view (the video view asks it for a new
 * player each time it plays).
 */
public abstract class DanmakuParser {

    /** A new, unshared player. */
    public abstract VideoPlayer createPlayer();
}
