package unnamed;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.List;

/**
 * For the "all customers" tab: a tag ("OK" with the customers picked on the other tab, or
 * "TabAllCus" to reload).
 */
public class TabAllCusEvent {
    private final List<SortModel> list;
    private final String tag;

    public TabAllCusEvent(String tag) {
        this(null, tag);
    }

    public TabAllCusEvent(List<SortModel> list, String tag) {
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
