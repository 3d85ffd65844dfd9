package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalronia.carrytreasure.adapter.SearchResultAdapter;
import com.dalronia.carrytreasure.bean.SearchResultParams;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The product search result list under the names the newer search screens use; the rows are
 * {@link SearchResultAdapter}'s. With a keyword set, the keyword is highlighted in the names.
 */
public class ProductAdapter extends SearchResultAdapter {

    private List<SearchResultParams.ProdParms> items = new ArrayList<>();
    private String keyword;

    public ProductAdapter(Context context, String userId) {
        super(context, userId);
        setList(items);
    }

    /** Shows {@code list} (kept by reference: the list's own changes show too). */
    public void setData(List<SearchResultParams.ProdParms> list) {
        items = list != null ? list : new ArrayList<SearchResultParams.ProdParms>();
        setList(items);
        notifyDataSetChanged();
    }

    public List<SearchResultParams.ProdParms> getData() {
        return items;
    }

    public void setAppend(boolean append) {
        isAppend(append);
    }

    public void setScreenWidth(int width) {
        setWidth(width);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (keyword != null && !keyword.trim().isEmpty()) {
            highlight(view.findViewById(R.id.product_name));
            highlight(view.findViewById(R.id.line_two));
        }
        return view;
    }

    private void highlight(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(HighlightUtils.highlight(text.getText(), keyword.trim()));
        }
    }
}
