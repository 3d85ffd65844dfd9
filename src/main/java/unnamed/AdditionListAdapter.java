package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.prod.NewChooseAddActivity;
import com.dalronia.carrytreasure.bean.AdditionIns;
import com.dalronia.carrytreasure.bean.PrdsAdditionRequest;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Addition products of one main product, each with a select toggle. Every toggle is reported to
 * the NewChooseAddActivity (which must be the context) as a pending add ("A") or delete ("D");
 * undoing a pending change removes it again.
 */
public class AdditionListAdapter extends BaseAdapter {

    private final Context context;
    private List<AdditionIns> data = new ArrayList<>();

    public AdditionListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AdditionIns> data) {
        this.data = data != null ? data : new ArrayList<AdditionIns>();
        notifyDataSetChanged();
    }

    /** The pending add/delete requests, in the order they were made. */
    public List<PrdsAdditionRequest> getSelectedList() {
        return ((NewChooseAddActivity) context).getNewData();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chooseappend, parent, false);
            holder = new Holder();
            holder.name = convertView.findViewById(R.id.select_name);
            holder.tag = convertView.findViewById(R.id.select_tag);
            holder.icon = convertView.findViewById(R.id.select_img);
            holder.row = convertView.findViewById(R.id.select_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final AdditionIns item = data.get(position);
        holder.name.setText(item.getProdname());
        holder.tag.setText(item.getProdtag());
        holder.icon.setImageResource(isSelected(item) ? R.drawable.product_add_sel : R.drawable.product_sex_nor);
        holder.row.setOnClickListener(v -> toggle(item));
        return convertView;
    }

    static boolean isSelected(AdditionIns item) {
        return "Y".equalsIgnoreCase(item.getIsselect());
    }

    /**
     * A required addition cannot be taken off. An addition that is already in the plan (it has a
     * pageid) is deleted with "D"; re-selecting it drops that pending delete. A new one is added
     * with "A"; deselecting it drops that pending add.
     */
    void toggle(AdditionIns item) {
        if (isSelected(item) && "Y".equalsIgnoreCase(item.getIsrequired())) {
            return;
        }
        NewChooseAddActivity activity = (NewChooseAddActivity) context;
        String pageid = item.getPageid() == null ? "" : item.getPageid();
        if (isSelected(item)) {
            item.setIsselect("N");
            if (pageid.isEmpty()) {
                activity.setNewData(item.getProdkey(), "", "D", item.getParentprodkey());
            } else {
                activity.setNewData(item.getProdkey(), pageid, "D", item.getParentprodkey());
            }
        } else {
            item.setIsselect("Y");
            if (pageid.isEmpty()) {
                activity.setNewData(item.getProdkey(), "", "A", item.getParentprodkey());
            } else {
                activity.setNewData(item.getProdkey(), "", "D", item.getParentprodkey());
            }
        }
        notifyDataSetChanged();
    }

    static class Holder {
        TextView name;
        TextView tag;
        ImageView icon;
        View row;
    }
}
