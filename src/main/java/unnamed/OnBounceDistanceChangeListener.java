/*
 * Receives bounce distance changes tagged with one of four states, and finger-up coordinates.
 */
package unnamed;

public interface OnBounceDistanceChangeListener {
    int STATE_ONE=1;
    int STATE_TWO=2;
    int STATE_THREE=3;
    int STATE_FOUR=4;

    void onDistanceChange(int distance, int state);

    void onFingerUp(int x, int y);
}
