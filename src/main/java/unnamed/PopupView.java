/*
 * Builds the whole sheet in code, with no layout inflation: a full-screen dim backdrop and, pinned
 * to its bottom, a white column with a header and a scrollable stack of text rows. Both
 * constructors wrap their listener into one internal select callback, so build wires a single path
 * for picks. Row taps, the cancel text and backdrop taps each dismiss the window before the caller
 * is told. The list area grows with the row count but stops at half the screen height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.ParamConditionBean;

import java.util.List;

/**
 * A bottom sheet to pick one of a list of values (payment methods, a product parameter's
 * values): a title with a cancel button and one row per value, the current one (isselect "Y")
 * highlighted. Picking a row closes the sheet and reports the value and its index; cancel (or
 * the dimmed area) reports a cancel.
 */
public class PopupView extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(String value, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String value, int position);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Kept only so getStyle can return it; build takes no account of it.
     */
    private final int style;

    /**
     * @param style     the caller's kind of list (kept, every kind shows as a list)
     * @param layoutRes the caller's sheet layout (not used; the sheet is built here)
     */
    public PopupView(String title, int style, List<ParamConditionBean> values, int layoutRes, Context activity,
                     OnSelectListener listener, OnCancelListener cancelListener) {
        super(activity);
        this.style = style;
        // The lambda adapts the caller's listener to OnSelectListener; with a null listener, a
        // pick only dismisses the sheet.
        build(activity, title, values, (value, position) -> {
            if (listener != null) {
                listener.onSelect(value, position);
            }
        }, cancelListener);
    }

    public PopupView(String title, int style, List<ParamConditionBean> values, int layoutRes, Context activity,
                     OnItemSelectedListener listener, OnCancelListener cancelListener) {
        super(activity);
        this.style = style;
        build(activity, title, values, (value, position) -> {
            if (listener != null) {
                listener.onItemSelected(value, position);
            }
        }, cancelListener);
    }

    public int getStyle() {
        return style;
    }

    private void build(Context activity, String title, List<ParamConditionBean> values,
                       OnSelectListener picked, OnCancelListener cancelListener) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.parseColor("#80000000"));
        // The root spans the screen, so a tap anywhere outside the sheet lands here and counts as
        // a cancel.
        root.setOnClickListener(v -> cancel(cancelListener));

        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // A clickable sheet takes its own taps, so taps on the header or between rows do not fall
        // through to the root and cancel.
        sheet.setClickable(true);

        int rowHeight = DensityUtil.dp2px(activity, 48f);
        int pad = DensityUtil.dp2px(activity, 15f);
        FrameLayout header = new FrameLayout(activity);
        TextView titleView = new TextView(activity);
        titleView.setText(title == null ? "" : title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor("#333333"));
        header.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER_VERTICAL);
        cancel.setPadding(pad, 0, pad, 0);
        cancel.setTextColor(Color.parseColor("#999999"));
        cancel.setOnClickListener(v -> cancel(cancelListener));
        header.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        sheet.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                final ParamConditionBean bean = values.get(i);
                final int position = i;
                TextView row = new TextView(activity);
                row.setText(bean.getName());
                row.setGravity(Gravity.CENTER);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The match ignores case ("y" also highlights); a null or any other isselect gets
                // the plain colour.
                row.setTextColor(Color.parseColor("Y".equalsIgnoreCase(bean.getIsselect()) ? "#5952AF" : "#333333"));
                row.setOnClickListener(v -> {
                    // Dismissed before the callback, so a listener that opens another sheet does
                    // not find this one still showing.
                    dismiss();
                    picked.onSelect(bean.getName(), position);
                });
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(rows);
        int maxHeight = DensityUtil.getScreenHeight(activity) / 2;
        // With 48dp rows, 5 values want 240dp; on a screen whose half is 200dp the list gets 200dp
        // and scrolls. A null or empty list gives 0, leaving only the header.
        int listHeight = Math.min(maxHeight, rowHeight * (values == null ? 0 : values.size()));
        sheet.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // Width and height fill the screen so the dim root covers everything behind the sheet.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A transparent window background leaves the root's own dim colour as the only backdrop.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shared by the backdrop and the cancel text; the window is dismissed first, and a null
     * listener means nothing more happens.
     */
    private void cancel(OnCancelListener cancelListener) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
