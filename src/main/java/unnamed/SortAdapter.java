package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.List;

/**
 * The letter-sorted contact / company list adapter under the names the newer screens use; the
 * list itself is {@link com.dalronia.carrytreasure.sortlistview.SortAdapter}'s.
 */
public class SortAdapter extends com.dalronia.carrytreasure.sortlistview.SortAdapter {

    /** Show the phone column ({@link #setFirst}). */
    public static final int DEFAULT_FIRST = 1;
    /** Show the letter headers ({@link #setSecond}). */
    public static final int DEFAULT_SECOND = 0;
    /** Show the check boxes ({@link #setThird}). */
    public static final int DEFAULT_THIRD = 1;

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
}
