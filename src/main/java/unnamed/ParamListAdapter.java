package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.Params;
import com.dalronia.saleshelper.R;

import java.util.List;

/**
 * Parameter rows of one product on the new product detail screen (the same row layout as
 * PrdsListViewAdapter). Sex and age have their own controls on that screen; taps on a row are
 * handled by the screen, which reads the rows back through getParams().
 */
public class ParamListAdapter extends BaseAdapter {
    private final Context context;
    private final String prodkey;
    private final List<Params> list;
    /** Whether the age ("a") and sex ("s") params were taken out of list. */
    public final boolean ageSexRemoved;
    /** A plan is being shown: zero values are displayed instead of the "请输入" hint. */
    private final boolean showValues;
    /** When true, the names of params still without a value are drawn red. */
    public boolean isChanged = false;

    public ParamListAdapter(Context context, String prodkey, List<Params> list, String planid, boolean ageSexRemoved) {
        this.context = context;
        this.prodkey = prodkey;
        this.list = list;
        this.ageSexRemoved = ageSexRemoved;
        this.showValues = planid != null && !"".equals(planid);
    }

    /** The parameter rows. */
    public List<Params> getParams() {
        return list;
    }

    public String getProdkey() {
        return prodkey;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_prds_param, parent, false);
        TextView name = view.findViewById(R.id.param_name);
        TextView value = view.findViewById(R.id.param_value);
        View topLine = view.findViewById(R.id.param_top);
        ImageView more = view.findViewById(R.id.param_more);
        View sexLayout = view.findViewById(R.id.sex_layout);
        if (sexLayout != null) {
            sexLayout.setVisibility(View.GONE);
        }
        value.setVisibility(View.VISIBLE);
        value.setText("");
        value.setHint("");

        Params p = list.get(position);
        topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        name.setText("a".equals(p.getParamcode()) ? "年龄" : p.getParamname());
        if (isChanged && isEmptyValue(p.getParamvalue())) {
            name.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            name.setTextColor(context.getResources().getColor(R.color.defaultText));
        }
        String range = p.getParamrange() == null ? "" : p.getParamrange();
        if ("1".equals(p.getParamtype())) {
            // A choice: the arrow shows only when the range lists several comma-separated options.
            value.setText(p.getParamvalue());
            more.setVisibility(range.indexOf(",") > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            more.setVisibility(View.INVISIBLE);
            if ("qp1".equals(p.getParamcode()) || "qp2".equals(p.getParamcode()) || "a".equals(p.getParamcode())
                    || !isEmptyValue(p.getParamvalue())) {
                value.setText(p.getParamvalue());
            } else if (range.contains("-") && isZero(range.split("-")[0])) {
                // A "0-100" style range is its own hint.
                value.setHint(range);
            } else if (showValues) {
                value.setText(p.getParamvalue());
            } else {
                value.setHint("请输入");
            }
        }
        return view;
    }

    private static boolean isEmptyValue(String v) {
        return v == null || "".equals(v) || isZero(v);
    }

    private static boolean isZero(String v) {
        return "0".equals(v) || "0.0".equals(v);
    }
}
