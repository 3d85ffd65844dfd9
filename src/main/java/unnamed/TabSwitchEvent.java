package unnamed;

/** A detail tab was selected (or not) at an index. */
public class TabSwitchEvent {
    private boolean selected;
    private int index;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
