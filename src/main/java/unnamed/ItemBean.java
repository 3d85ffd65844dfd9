package unnamed;

/**
 * One cell of the value picker's grids: its text, whether it is chosen ("yes"/"no"), the group
 * (level-two type name, or "分类") it belongs to and that group's 1-based index.
 */
public class ItemBean {

    private String name;
    private String choice;
    private String group;
    private int groupIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}
