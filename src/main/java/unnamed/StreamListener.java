/*
 * Listener interface receiving a stream's start details, counted volumes and end signal.
 */
package unnamed;

public interface StreamListener {
    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;
    long NO_LIMIT = -1L;

    void init(int state, String message, String filePath, long duration);

    boolean count(long volume);

    void end();
}
