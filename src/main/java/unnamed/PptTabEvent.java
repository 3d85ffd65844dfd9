/*
 * Carries one PPT page change: a changed flag and the page position, both plain mutable fields
 * with getters and setters and no checks.
 */
package unnamed;

/** The PPT page changed (changed) to a position. */
public class PptTabEvent {
    private boolean changed;
    private int position;

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
