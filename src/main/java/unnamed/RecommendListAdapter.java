/*
 * Recommended products are drawn by the inherited adapter, except the trailing "END" item. setData
 * hands the list both to the superclass through setList and to a local field. getView uses that
 * local copy to spot the END row and inflates a separate layout for it. Its button opens
 * SearchResultActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalronia.carrytreasure.activity.SearchResultActivity;
import com.dalronia.carrytreasure.adapter.RecommandProductListAdapter;
import com.dalronia.carrytreasure.bean.Recommand_list_params;
import com.dalronia.saleshelper.R;

import java.util.List;

/**
 * Recommended products of the plan tab. Rows are drawn by RecommandProductListAdapter; the
 * trailing "END" row ("more products") searches with the title given in setData instead of the
 * product tab's title view.
 */
public class RecommendListAdapter extends RecommandProductListAdapter {
    private final Context context;
    /**
     * Same list object passed to the superclass through setList. It is kept here only so getView
     * can check the last item's prodkey.
     */
    private List<Recommand_list_params.RecommandList> items;
    private String title = "";

    public RecommendListAdapter(Context context, String userid) {
        super(context, userid);
        this.context = context;
    }

    public void setData(List<Recommand_list_params.RecommandList> list, String title) {
        this.items = list;
        // A null title becomes "" so the extra put into the search intent is never null.
        this.title = title == null ? "" : title;
        setList(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the last position qualifies, so an END item anywhere else is drawn as an ordinary
        // product by the superclass. With items null (setData never called), every row goes to the
        // superclass.
        if (items != null && position == items.size() - 1 && "END".equals(items.get(position).prodkey)) {
            View view = View.inflate(context, R.layout.list_item_recommand_bottom, null);
            view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("title", title);
                    // The code is read from the "GetDevice" shared preferences at click time, so a
                    // value saved after the row was drawn is still used; it is "" when absent.
                    intent.putExtra("key_type",
                            context.getSharedPreferences("GetDevice", 0).getString("recommand_code", ""));
                    context.startActivity(intent);
                }
            });
            return view;
        }
        return super.getView(position, convertView, parent);
    }
}
