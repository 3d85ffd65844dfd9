package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.MedicalBean;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The medical product list of list views (list screen, product picker): per product its name and
 * banner picture (38 % of the screen width high). Clicks are the list's. {@link #setMode} and
 * {@link #setShowType} are kept for the callers (every mode shows the same row).
 */
public class MedicalAdapter extends BaseAdapter {

    private final Context context;
    private final List<MedicalBean> items = new ArrayList<>();
    private int mode = 1;

    public MedicalAdapter(Context context) {
        this.context = context;
    }

    /** Shows {@code list} (copied). */
    public void setData(List<MedicalBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The products shown, in order. */
    public List<MedicalBean> getData() {
        return items;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setShowType(int showType) {
        setMode(showType);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MedicalBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_hklist_two, parent, false);
        MedicalBean bean = getItem(position);
        View logo = view.findViewById(R.id.hk_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
        TextView name = view.findViewById(R.id.hk_name);
        if (name != null) {
            name.setText(bean.getProdname() == null ? "" : bean.getProdname());
        }
        ImageView banner = view.findViewById(R.id.hk_summary);
        if (banner != null) {
            int h = (int) (DensityUtil.getScreenWidth(context) * 0.38f);
            banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            ImageLoader.load(bean.getPicurl(), R.drawable.gang_list_default, banner);
        }
        return view;
    }
}
