/*
 * Keeps its own items reference and passes it to the parent through setList whenever that
 * reference is replaced or grown, then notifies the list. getData and getItems return that same
 * list, so edits made through them show only after a notify. A null list given to setData becomes
 * a new empty list.
 */
package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.adapter.ChoosedAdditionAdapter;
import com.dalronia.carrytreasure.bean.SearchResultParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen products list under the names the newer screens use; the rows are
 * {@link ChoosedAdditionAdapter}'s. The list given is kept by reference.
 */
public class SelectedProdAdapter extends ChoosedAdditionAdapter {

    private List<SearchResultParams.ProdParms> items = new ArrayList<>();
    private final String userId;

    public SelectedProdAdapter(Context context, String userId) {
        super(context);
        this.userId = userId;
        // The parent receives the empty list before any setData, so it starts with a list.
        setList(items);
    }

    public void setData(List<SearchResultParams.ProdParms> list) {
        items = list != null ? list : new ArrayList<SearchResultParams.ProdParms>();
        setList(items);
        notifyDataSetChanged();
    }

    public void updateItems(List<SearchResultParams.ProdParms> list) {
        setData(list);
    }

    public List<SearchResultParams.ProdParms> getData() {
        return items;
    }

    public List<SearchResultParams.ProdParms> getItems() {
        return items;
    }

    public void addItem(SearchResultParams.ProdParms prod) {
        // A null product is ignored, and nothing is notified.
        if (prod != null) {
            items.add(prod);
            setList(items);
            notifyDataSetChanged();
        }
    }
}
