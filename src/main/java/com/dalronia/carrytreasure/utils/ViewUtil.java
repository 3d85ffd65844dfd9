/*
 * Keeps at most one loading dialog, in a static field. Creating a dialog first dismisses any
 * earlier one, and cancelLoadingDialog dismisses it and forgets it. The view is built in code as a
 * centred spinner with optional white text on a transparent window.
 */
package com.dalronia.carrytreasure.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The one loading dialog of the older registration screens. */
public class ViewUtil {
    /**
     * Holds the shown dialog, and with it the Context it was created with, until it is cancelled.
     */
    private static Dialog loadingDialog;

    private ViewUtil() {
    }

    /** Shows a spinner with the message (none when empty) and keeps it until cancelled. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Dismisses any earlier dialog so that two never stack.
        cancelLoadingDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels; for example, density 3 gives 48 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        if (msg != null && msg.length() > 0) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(context);
        // The back press does not close the dialog, so it stays until code dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        loadingDialog = dialog;
        return dialog;
    }

    public static void cancelLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its window is already gone
            }
            // Cleared even when dismissal threw, so the next call starts fresh.
            loadingDialog = null;
        }
    }
}
