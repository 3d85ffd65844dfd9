package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Messages to the user and to logcat. The one-argument members (i, info, show, showToast,
 * showMessage) show a toast; the two-argument ones log under a tag ({@link Logger}).
 * {@link #showPermissionTip} puts up the explanation shown while a permission is asked for.
 */
public final class LogUtil extends Logger {

    private LogUtil() {
    }

    public static void i(CharSequence msg) {
        ToastUtils.show(msg);
    }

    public static void info(CharSequence msg) {
        ToastUtils.show(msg);
    }

    public static void show(CharSequence msg) {
        ToastUtils.show(msg);
    }

    public static void showToast(CharSequence msg) {
        ToastUtils.show(msg);
    }

    public static void showMessage(CharSequence msg) {
        ToastUtils.show(msg);
    }

    /**
     * Shows, at the top of the screen, why a permission is needed. The caller dismisses the
     * returned dialog once the system prompt is answered. Null when the activity cannot host a
     * dialog fragment (not a FragmentActivity, or finishing).
     */
    public static DialogFragment showPermissionTip(Activity activity, String title, String desc) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return null;
        }
        FragmentActivity host = (FragmentActivity) activity;
        if (host.getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        PermissionTipDialog dialog = new PermissionTipDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "permission_tip");
        return dialog;
    }

    /** Title and description on a white rounded card at the top of the screen. */
    public static class PermissionTipDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String title = args != null ? args.getString("title") : null;
            String desc = args != null ? args.getString("desc") : null;
            android.content.Context ctx = requireContext();
            int pad = DensityUtil.dp2px(ctx, 15f);

            LinearLayout card = new LinearLayout(ctx);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(DensityUtil.dp2px(ctx, 8f));
            card.setBackground(bg);

            TextView titleView = new TextView(ctx);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.parseColor("#333333"));
            card.addView(titleView);

            TextView descView = new TextView(ctx);
            descView.setText(desc);
            descView.setTextSize(14);
            descView.setTextColor(Color.parseColor("#666666"));
            descView.setPadding(0, DensityUtil.dp2px(ctx, 6f), 0, 0);
            card.addView(descView);

            Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(card);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.TOP);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.y = DensityUtil.dp2px(ctx, 10f);
                window.setAttributes(lp);
                int side = DensityUtil.dp2px(ctx, 12f);
                window.getDecorView().setPadding(side, 0, side, 0);
            }
            return dialog;
        }
    }
}
