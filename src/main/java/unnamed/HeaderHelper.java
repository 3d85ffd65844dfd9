/*
 * Builds the customer list's top header in code: a title, then a row of three equal tiles, each a
 * count above a label. The title and the three count views are kept in fields so the bind methods
 * can change them later. The constructor ends with notifyChanged, so every count shows "-" until
 * bindStatus and setPosition supply numbers. bindStatus also keeps the bean, and openRemind passes
 * it to RemindActivity together with the tab type. The header shows only after attach has added it
 * to a ListView.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.customer.MergeCusActivity;
import com.dalronia.carrytreasure.activity.customer.RemindActivity;
import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;

/**
 * The top of the customer home list: the number of customers and three entries - birthday
 * reminders, policy reminders (both open RemindActivity on their tab) and duplicate customers to
 * merge (opens MergeCusActivity).
 */
public class HeaderHelper {

    private final Activity activity;
    private final LinearLayout header;
    private final TextView title;
    private final TextView birthdayCount;
    private final TextView policyCount;
    private final TextView mergeCount;
    private MeituanTopHeaderBean bean;

    public HeaderHelper(Activity activity) {
        this.activity = activity;
        header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(Color.WHITE);
        // AbsListView.LayoutParams are used because the header goes into a ListView through
        // addHeaderView, and a ListView child carries this type.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 15dp is converted to pixels once and reused for the outer padding and for the gap above
        // the tile row.
        int pad = dp(15);
        header.setPadding(pad, pad, pad, pad);

        title = new TextView(activity);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setText("我的客户");
        header.addView(title);

        LinearLayout tiles = new LinearLayout(activity);
        tiles.setOrientation(LinearLayout.HORIZONTAL);
        tiles.setPadding(0, pad, 0, 0);
        // tile returns the count view, not the label, so these fields hold the numbers the bind
        // methods rewrite. The click listener sits on the whole tile.
        birthdayCount = tile(tiles, "生日提醒", v -> openRemind("birthday"));
        policyCount = tile(tiles, "保单提醒", v -> openRemind("policy"));
        mergeCount = tile(tiles, "合并客户", v -> activity.startActivity(new Intent(activity, MergeCusActivity.class)));
        header.addView(tiles);
        notifyChanged();
    }

    private TextView tile(LinearLayout parent, String label, View.OnClickListener onClick) {
        LinearLayout tile = new LinearLayout(activity);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        tile.setOnClickListener(onClick);
        TextView count = new TextView(activity);
        count.setTextColor(Color.parseColor("#5B52B5"));
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        count.setGravity(Gravity.CENTER);
        TextView name = new TextView(activity);
        name.setText(label);
        name.setTextColor(Color.parseColor("#666666"));
        name.setGravity(Gravity.CENTER);
        tile.addView(count);
        tile.addView(name);
        // Width 0 with weight 1 splits the row into three equal columns, whatever the label
        // lengths.
        parent.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return count;
    }

    private void openRemind(String type) {
        Intent intent = new Intent(activity, RemindActivity.class);
        intent.putExtra("type", type);
        // The bean is set only by bindStatus. Before that call, the intent carries only "type".
        if (bean != null) intent.putExtra("cusmodel", bean);
        activity.startActivity(intent);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /** Adds the header as the list's next header (tag is not used). */
    public void attach(String tag, ListView listView) {
        listView.addHeaderView(header);
    }

    /** Birthday and policy reminder counts. */
    public void bindStatus(MeituanTopHeaderBean bean) {
        this.bean = bean;
        // A null bean is still stored, so later taps send no "cusmodel", but the counts on screen
        // stay as they were.
        if (bean == null) return;
        birthdayCount.setText(orZero(bean.getBirthnum()));
        policyCount.setText(orZero(bean.getPolicynum()));
    }

    /** "我的客户（n）". */
    public void bindTitle(MeituanTopHeaderBean bean) {
        // A bean whose custnum is null or empty gives "我的客户（0）". A null bean drops the number
        // entirely.
        title.setText(bean == null ? "我的客户" : "我的客户（" + orZero(bean.getCustnum()) + "）");
    }

    /** Number of duplicate customers that can be merged. */
    public void setPosition(int combine) {
        // Negative values are clamped, so -1 shows "0".
        mergeCount.setText(String.valueOf(Math.max(0, combine)));
    }

    /** The shown counts are out of date until the next bind. */
    public void notifyChanged() {
        birthdayCount.setText("-");
        policyCount.setText("-");
        mergeCount.setText("-");
    }

    private static String orZero(String value) {
        // A missing or empty count reads as zero instead of a blank.
        return value == null || value.isEmpty() ? "0" : value;
    }
}
