/*
 * Builds a small non-cancelable busy dialog in code: a spinner over an optional message on a
 * semi-transparent black card with rounded corners. The constructor lays the card out, and
 * setMessage can change the text later. show(Context) and dismiss(Context) check the owning
 * activity first, so callers can use them from late callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small non-cancelable "busy" dialog: a spinner and an optional message on a dark rounded
 * card. {@link #show(Context)} and {@link #dismiss(Context)} do nothing for a finishing or
 * destroyed activity.
 */
public class LoadingDialog extends Dialog {

    /**
     * Created in the constructor before setMessage is first called, so setMessage can always reach
     * it.
     */
    private final TextView messageView;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Padding, minimum width and corner radius are given in dp and converted to pixels, so the
        // card has the same size on every screen density.
        int pad = DensityUtil.dp2px(context, 18f);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(pad, pad, pad, pad);
        card.setMinimumWidth(DensityUtil.dp2px(context, 100f));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(DensityUtil.dp2px(context, 8f));
        card.setBackground(bg);
        card.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setPadding(0, DensityUtil.dp2px(context, 8f), 0, 0);
        card.addView(messageView);
        // A null or empty message hides the text view, leaving the spinner alone on the card.
        setMessage(message);
        setContentView(card);
        // Neither the back key nor a tap outside closes the dialog; only dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Without a transparent window background, the card's rounded corners would show the
            // default dialog frame behind them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    private static boolean alive(Context context) {
        Activity activity = DisplayUtil.findActivity(context);
        // When no activity is found, the dialog counts as alive.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    public void show(Context context) {
        // The isShowing check stops a second show from stacking on a dialog that is already
        // visible.
        if (alive(context != null ? context : getContext()) && !isShowing()) {
            show();
        }
    }

    public void dismiss(Context context) {
        if (isShowing() && alive(context != null ? context : getContext())) {
            dismiss();
        }
    }
}
