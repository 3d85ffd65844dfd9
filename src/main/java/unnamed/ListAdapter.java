/*
 * Adapter over a customer list with two row types: a normal customer row, and a placeholder drawn
 * when the item reports isNoData. A normal row is a vertical LinearLayout holding a letter header
 * and an inflated contact row; the header shows only at the first position of each sort letter,
 * found by scanning the list. Delete and star taps pass the position to the Callback, and a tap on
 * the body opens CustomerActivity. openRows tracks swiped-open rows so that opening one closes the
 * rest.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.bean.customer.MeiTuanBean;
import com.dalronia.carrytreasure.contactview.SwipeItemLayout;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer list of the customer home page, grouped by the first letter of the name (sorted
 * by the caller). Each row swipes open to "delete" and to mark the customer important or
 * ordinary; only one row stays open. A single placeholder item (isNoData) is drawn as the empty
 * state of the chosen category instead.
 */
public class ListAdapter extends BaseAdapter {

    public interface Callback {
        void onDelete(int position);

        void onVipToggle(int position);
    }

    private static final String[] EMPTY_TEXT = {
            "暂无客户", "暂无有跟进记录的客户", "暂无有赠险的客户", "暂无有车险的客户", "暂无有计划书的客户", "暂无其他客户"};

    private final Context context;
    private List<MeiTuanBean> data = new ArrayList<>();
    /**
     * Swipe rows now open; the swipe delegate keeps it in step and closeAllItems empties it.
     */
    private final List<SwipeItemLayout> openRows = new ArrayList<>();
    private Callback callback;
    private String kefuMobile;
    private String orderNum;

    public ListAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Customer-service number offered on the empty page. */
    public void setKefuMobile(String kefuMobile) {
        this.kefuMobile = kefuMobile;
    }

    /** The user's number of car-insurance orders, shown on the empty car page. */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setData(List<MeiTuanBean> data) {
        // Open rows are closed before the data changes so no row stays swiped open over another
        // customer.
        closeAllItems();
        this.data = data != null ? data : new ArrayList<MeiTuanBean>();
        notifyDataSetChanged();
    }

    public List<MeiTuanBean> getData() {
        return data;
    }

    /** The rows as shown (the same list as getData). */
    public List<MeiTuanBean> getDisplayList() {
        return data;
    }

    /** Closes every swiped-open row. */
    public void closeAllItems() {
        // Iterates a copy so openRows may change while rows close.
        for (SwipeItemLayout row : new ArrayList<>(openRows)) {
            row.close();
        }
        openRows.clear();
    }

    /** First position whose sort letter starts with section, -1 when none does. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < data.size(); i++) {
            String letters = data.get(i).getSortLetters();
            // Compares the upper-cased first letter with section as a char code; for example
            // section 'B' (66) matches sort letters starting with "b" or "B".
            if (letters != null && !letters.isEmpty() && Character.toUpperCase(letters.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }

    /** The first character of the sort letter at position, -1 outside the list. */
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= data.size()) return -1;
        String letters = data.get(position).getSortLetters();
        // Returns the upper-cased char as an int, the form getPositionForSection expects; null or
        // empty letters give -1.
        return letters == null || letters.isEmpty() ? -1 : Character.toUpperCase(letters.charAt(0));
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
    public int getViewTypeCount() {
        // Two types keep a placeholder TextView from being handed to a customer row or the
        // reverse; type 1 is the placeholder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).isNoData() ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeiTuanBean item = data.get(position);
        if (item.isNoData()) {
            return emptyView(item, convertView);
        }
        LinearLayout row;
        // Reused only when it is the LinearLayout built below; otherwise the header and contact
        // row are built afresh.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView letter = new TextView(context);
            int pad = dp(15);
            letter.setPadding(pad, dp(4), pad, dp(4));
            letter.setBackgroundColor(Color.parseColor("#f5f5f5"));
            letter.setTextColor(Color.parseColor("#999999"));
            row.addView(letter);
            row.addView(LayoutInflater.from(context).inflate(R.layout.item_contact, row, false));
        }
        TextView letter = (TextView) row.getChildAt(0);
        int section = getSectionForPosition(position);
        // The header shows only at the first position with its letter. For example, with letters
        // A, A, B, position 2 has section 'B' and getPositionForSection('B') is 2, so its header
        // shows; position 1 gets 0 back and hides its header.
        boolean first = section != -1 && getPositionForSection(section) == position;
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(item.getSortLetters());

        TextView name = row.findViewById(R.id.item_name);
        TextView phone = row.findViewById(R.id.item_phone);
        SwipeItemLayout swipe = row.findViewById(R.id.swipeLayout);
        TextView delete = row.findViewById(R.id.item_contact_delete);
        TextView star = row.findViewById(R.id.item_contact_star);
        String customerName = item.getCustname() == null ? "" : item.getCustname();
        // Names longer than six characters are cut to six plus "..."; for example, a
        // nine-character name shows its first six.
        name.setText(customerName.length() <= 6 ? customerName : customerName.substring(0, 6) + "...");
        phone.setText(item.getMobile() == null ? "" : item.getMobile());
        // The star button offers the opposite of the current state: a "Y" vip flag shows the
        // ordinary label, and anything else shows the important label.
        star.setText("Y".equals(item.getIsvip()) ? "普通客户" : "重要客户");

        swipe.setSwipeAble(true);
        // onStartOpen and onOpened both close the other rows first, so at most one row is recorded
        // as open.
        swipe.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout layout) {
                closeAllItems();
                openRows.add(layout);
            }

            @Override
            public void onStartOpen(SwipeItemLayout layout) {
                closeAllItems();
            }

            @Override
            public void onClosed(SwipeItemLayout layout) {
                openRows.remove(layout);
            }
        });
        // Listeners are set on every bind because they capture the position, which changes when
        // the row is recycled.
        delete.setOnClickListener(v -> {
            if (callback != null) callback.onDelete(position);
        });
        star.setOnClickListener(v -> {
            if (callback != null) callback.onVipToggle(position);
        });
        row.getChildAt(1).setOnClickListener(v -> {
            closeAllItems();
            Intent intent = new Intent(context, CustomerActivity.class);
            intent.putExtra("userid", UserUtil.getUserId(context));
            // The custid is read from data at click time, using the position bound to this row.
            intent.putExtra("custid", data.get(position).getCustid());
            context.startActivity(intent);
        });
        return row;
    }

    private View emptyView(MeiTuanBean item, View convertView) {
        TextView empty = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(Color.parseColor("#999999"));
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                item.getHeight() > 0 ? item.getHeight() : dp(200)));
        // An out-of-range type falls back to message 0; for example, type 7 shows the first
        // message.
        int type = item.getType() >= 0 && item.getType() < EMPTY_TEXT.length ? item.getType() : 0;
        StringBuilder text = new StringBuilder(EMPTY_TEXT[type]);
        // Only type 3 gets the order-count line and only type 0 gets the customer-service number,
        // each only when that value is non-empty.
        if (type == 3 && orderNum != null && !orderNum.isEmpty()) {
            text.append("\n车险订单 ").append(orderNum).append(" 单");
        }
        if (type == 0 && kefuMobile != null && !kefuMobile.isEmpty()) {
            text.append("\n如需帮助请联系客服 ").append(kefuMobile);
        }
        empty.setText(text);
        return empty;
    }

    private int dp(float value) {
        // Converts dp to pixels by display density and truncates; for example, 15dp at density 2
        // gives 30px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
