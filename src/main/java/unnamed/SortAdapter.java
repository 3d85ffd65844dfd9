package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.List;

/**
 * The letter-sorted contact / company list adapter under the names the newer screens use; the
 * list itself is {@link com.dalronia.carrytreasure.sortlistview.SortAdapter}'s. The short names
 * (a, b, d, e, f and the constants l, n, o) are the ones of the customer delete screen.
 */
public class SortAdapter extends com.dalronia.carrytreasure.sortlistview.SortAdapter {

    /** Show the phone column ({@link #setFirst}). */
    public static final int DEFAULT_FIRST = 1;
    /** Show the letter headers ({@link #setSecond}). */
    public static final int DEFAULT_SECOND = 0;
    /** Show the check boxes ({@link #setThird}). */
    public static final int DEFAULT_THIRD = 1;
    public static final int o = DEFAULT_FIRST;
    public static final int n = DEFAULT_SECOND;
    public static final int l = DEFAULT_THIRD;

    /** Selection changes: the whole-list toggle, and a single item toggled. */
    public interface Callback {
        void onAllSelectionChanged(boolean isAllSelected, List<SortModel> selected);

        void onItemsChanged(List<SortModel> selected);
    }

    public SortAdapter(Context context) {
        super(context);
    }

    public SortAdapter(Context context, List<SortModel> list) {
        super(context, list);
    }

    public void setCallback(final Callback callback) {
        setOnChangeItemClickListener(callback == null ? null : new OnChangeItemClickListener() {
            @Override
            public void onSelectAllListener(List<SortModel> list) {
                callback.onItemsChanged(list);
            }

            @Override
            public void onNorSelectListener(boolean status, List<SortModel> list) {
                callback.onAllSelectionChanged(status, list);
            }
        });
    }

    public void setFirst(int showPhone) {
        setShowPhone(showPhone);
    }

    public void setSecond(int charText) {
        setCharTextHide(charText);
    }

    public void setThird(int fromType) {
        setFromType(fromType);
    }

    /** Company list: no phone column. */
    public void setCompanyMode(boolean companyMode) {
        setHideView(companyMode);
    }

    public List<SortModel> getSelectedList() {
        return getAllSelect();
    }

    public boolean isAllSelected() {
        return isAllSelect();
    }

    public void setAllSelected(boolean allSelected) {
        setAllSelete(allSelected);
    }

    public void b(boolean hide) {
        setHideView(hide);
    }

    public List<SortModel> b() {
        return getAllSelect();
    }

    public void e(int showPhone) {
        setShowPhone(showPhone);
    }

    public List<String> e() {
        return getAllSelectUserId();
    }

    public void a(int charText) {
        setCharTextHide(charText);
    }

    /** Toggles the selection of the given items. */
    public void a(List<SortModel> items) {
        getChangeItem(items);
    }

    public void d(int fromType) {
        setFromType(fromType);
    }

    public List<SortModel> f() {
        return getList();
    }
}
