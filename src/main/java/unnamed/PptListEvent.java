package unnamed;

import java.util.List;

/** The live's PPT picture list changed (action, e.g. "del") with the new list of URLs. */
public class PptListEvent {
    private List<String> list;
    private String action;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
