/*
 * Adapter for a list of plain names where one row at a time is drawn selected: white background,
 * theme text colour and a visible marker line, against grey and black for the others. The
 * selection lives in two places. selectedPosition is what getView checks when a row is rebound.
 * The three remembered views are what setSelectedItem restyles when another row is picked.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

/**
 * The value picker's left column of product types. The selected row shows its marker bar and the
 * theme text colour; selecting another row resets the previous one.
 */
public class LeftAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;
    /**
     * The views last drawn selected, held so the next selection can reset them in place without a
     * full refresh.
     */
    private View selectedRow;
    private TextView selectedText;
    private View selectedLine;
    private int selectedPosition = -1;

    public LeftAdapter(Context context, String[] names) {
        this.context = context;
        // A null array becomes empty, so getCount is zero rather than failing.
        this.names = names != null ? names : new String[0];
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_value_left, parent, false);
        TextView text = row.findViewById(R.id.tv_secondindex);
        View line = row.findViewById(R.id.verline);
        text.setText(names[position]);
        // The position is stored on the text view so setSelectedItem can recover selectedPosition
        // from the views it is handed.
        text.setTag(R.id.tv_secondindex, position);
        if (position == selectedPosition) {
            setSelectedItem(row, text, line);
        } else {
            text.setTextColor(context.getResources().getColor(R.color.font_black));
            line.setVisibility(View.INVISIBLE);
            row.setBackgroundColor(0xFFF5F5F5);
        }
        return row;
    }

    /** Marks row (its text and marker bar) as the selected type. */
    public void setSelectedItem(View row, TextView text, View line) {
        // Each old view is reset only when it differs from the new one, since a recycled row may
        // be the same view now showing the new position.
        if (selectedRow != null && selectedRow != row) {
            selectedRow.setBackgroundColor(0xFFF5F5F5);
        }
        if (selectedText != null && selectedText != text) {
            selectedText.setTextColor(context.getResources().getColor(R.color.font_black));
        }
        if (selectedLine != null && selectedLine != line) {
            selectedLine.setVisibility(View.INVISIBLE);
        }
        selectedRow = row;
        selectedText = text;
        selectedLine = line;
        Object tag = text != null ? text.getTag(R.id.tv_secondindex) : null;
        // Without an Integer tag the position becomes -1, which no row matches, so nothing is
        // restored as selected on rebinding.
        selectedPosition = tag instanceof Integer ? (Integer) tag : -1;
        if (row != null) row.setBackgroundColor(0xFFFFFFFF);
        if (text != null) text.setTextColor(context.getResources().getColor(R.color.textColor));
        if (line != null) line.setVisibility(View.VISIBLE);
    }
}
