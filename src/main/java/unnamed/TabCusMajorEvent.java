package unnamed;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.List;

/**
 * For the "major customers" tab: a tag ("OK" with the customers picked on the other tab, or
 * "TabCusMajor" to reload).
 */
public class TabCusMajorEvent {
    private final List<SortModel> list;
    private final String tag;

    public TabCusMajorEvent(String tag) {
        this(null, tag);
    }

    public TabCusMajorEvent(List<SortModel> list, String tag) {
        this.list = list;
        this.tag = tag;
    }

    public List<SortModel> getList() {
        return list;
    }

    public String getTag() {
        return tag;
    }
}
