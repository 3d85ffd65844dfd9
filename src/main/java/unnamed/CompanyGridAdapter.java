/*
 * The adapter keeps the company list and the title now shown. getView draws one chip per company
 * and highlights it through isSelected: a company is matched by name, or by having no key_code
 * when the title is empty or the default. A tap runs choose, which stores the choice, updates the
 * highlight and then calls the listener's four callbacks in a fixed order. The page should pass
 * its current title to setSelectedTitle so the highlight matches when the picker opens.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.SearchBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * The insurer chips of the plan page's company picker ("全部" first). Tapping one remembers it
 * (MMKV "GetDevice": recommand_comp / recommand_code), tells the page the new title and company
 * code, and closes the picker. "全部" stands for the page's default title "推荐产品 ".
 */
public class CompanyGridAdapter extends BaseAdapter {

    public interface OnCompanyListener {
        void onHideDialog();

        void onSelectDone();

        void onTitleSelected(String name, String code);

        void onCodeSelected(String compKey);
    }

    /**
     * The trailing space is part of the value stored and passed to onTitleSelected; comparisons
     * trim it.
     */
    public static final String DEFAULT_TITLE = "推荐产品 ";

    private final Context context;
    private List<SearchBean> companies = new ArrayList<>();
    private OnCompanyListener listener;
    private String selectedTitle = "";

    public CompanyGridAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnCompanyListener listener) {
        this.listener = listener;
    }

    public void setData(List<SearchBean> companies) {
        // A null list becomes empty; the given list itself is kept, not copied.
        this.companies = companies != null ? companies : new ArrayList<SearchBean>();
        notifyDataSetChanged();
    }

    /** The page title now shown; the matching chip is highlighted ("全部" for the default title). */
    public void setSelectedTitle(String title) {
        // Trimming lets a title with the trailing space, such as DEFAULT_TITLE, compare equal to
        // its trimmed form.
        this.selectedTitle = title == null ? "" : title.trim();
        notifyDataSetChanged();
    }

    private boolean isSelected(SearchBean company) {
        // With an empty or default title, every company whose key_code is null or empty is
        // highlighted. Otherwise the match is by exact name, so two companies with the same name
        // would both light up.
        if (TextUtils.isEmpty(selectedTitle) || DEFAULT_TITLE.trim().equals(selectedTitle)) {
            return TextUtils.isEmpty(company.key_code);
        }
        return selectedTitle.equals(company.name);
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView chip;
        if (convertView instanceof TextView) {
            chip = (TextView) convertView;
        } else {
            chip = new TextView(context);
            // Each chip has a fixed height of 32dp.
            chip.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density)));
            chip.setGravity(Gravity.CENTER);
            chip.setSingleLine(true);
            chip.setEllipsize(TextUtils.TruncateAt.END);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        final SearchBean company = companies.get(position);
        boolean selected = isSelected(company);
        chip.setText(company.name);
        chip.setTextColor(Color.parseColor(selected ? "#5B52B5" : "#333333"));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * density);
        background.setColor(Color.parseColor(selected ? "#efedff" : "#f5f5f5"));
        chip.setBackground(background);
        // The listener is set again on every bind, so a recycled chip acts on the company at its
        // current position.
        chip.setOnClickListener(v -> choose(company));
        return chip;
    }

    private void choose(SearchBean company) {
        // A null code counts as empty, so that company is treated as "全部" and given DEFAULT_TITLE.
        String code = company.key_code == null ? "" : company.key_code;
        String title = TextUtils.isEmpty(code) ? DEFAULT_TITLE : company.name;
        // When the store is missing, the choice is not remembered, but the highlight and the
        // listener still update.
        MMKV store = MmkvHelper.getMmkv("GetDevice");
        if (store != null) {
            store.encode("recommand_comp", title);
            store.encode("recommand_code", code);
        }
        // The highlight is redrawn before the listener hides the picker.
        selectedTitle = title.trim();
        notifyDataSetChanged();
        if (listener != null) {
            // The order is title, code, hide, done; with no listener, the choice is only stored
            // and highlighted.
            listener.onTitleSelected(title, code);
            listener.onCodeSelected(code);
            listener.onHideDialog();
            listener.onSelectDone();
        }
    }
}
