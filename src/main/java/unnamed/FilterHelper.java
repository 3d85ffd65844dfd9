package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.carrytreasure.view.topsmoothlistview.HeaderView;

/**
 * The category filter row (全部, 跟进记录, 赠险, 车险, 计划书, 其他, each with its count) placed as a
 * header inside the customer list. It is the same filter bar as the floating one, so the two
 * can hand their state to each other (getIndexes / setIndexes). A tap is only reported; the
 * owner decides when to toggle.
 */
public class FilterHelper {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private final HeaderView filterBar;
    private OnSelectListener listener;

    public FilterHelper(Activity activity) {
        filterBar = new HeaderView(activity);
        filterBar.setVisiable(true);
        filterBar.setOnFilterClickListener(position -> {
            if (listener != null) listener.onSelect(position);
        });
    }

    /** Adds the filter row as the list's next header (tag is not used). */
    public void attach(String tag, ListView listView) {
        listView.addHeaderView(filterBar);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the counts of each category. */
    public void bindData(MeituanTopHeaderBean bean) {
        if (bean != null) filterBar.setCount(bean);
    }

    /** Flips the category at position (0 = all). */
    public void toggle(int position) {
        filterBar.updateFilter(position);
    }

    /** Per category 1..5 (index 0..4): 0 when chosen. The live array. */
    public int[] getIndexes() {
        return filterBar.getIndexs();
    }

    public void setIndexes(int[] indexes) {
        filterBar.setIndexs(indexes);
    }

    /** Slot 0 "all", slots 1..5 the categories: true when chosen. The live array. */
    public boolean[] getFlags() {
        return filterBar.getIsSelectCheck();
    }
}
