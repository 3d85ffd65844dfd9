/*
 * Builds a confirm dialog entirely in code. The Builder only stores texts, a colour, a content
 * view and listeners. create() then makes a white, rounded, vertical layout: either the caller's
 * view or a title and message, then a separator and a row of equal-width buttons. newDialog is the
 * hook a subclass builder overrides to get a different dialog class with the same layout. Each
 * create() call builds a new dialog from the stored values.
 */
package com.dalronia.carrytreasure.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The confirm dialog of the older screens: an optional title, a message (or a view of the
 * caller's) and up to two buttons, the negative on the left. A button's listener gets the
 * dialog and {@link DialogInterface#BUTTON_NEGATIVE} / {@link DialogInterface#BUTTON_POSITIVE};
 * the dialog stays open until the listener closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters return the builder for chaining. Nothing is built until create().
     */
    public static class Builder {
        protected final Context context;
        private String title;
        private String message;
        /**
         * Default message colour, used unless setMessageColor is called.
         */
        private int messageColor = Color.parseColor("#333333");
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(String color) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a bad
            // string fails here and not in create().
            messageColor = Color.parseColor(color);
            return this;
        }

        /** Shows this view instead of the title and message. */
        public Builder setContentView(View view) {
            // The view is added to the dialog's layout in create(). A view can have only one
            // parent, so one content view serves one created dialog.
            contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Converts dp to pixels for the current density, truncated; for example dp(8) at density 3
         * is 24px.
         */
        private int dp(float v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                    context.getResources().getDisplayMetrics());
        }

        /**
         * Called once per create(); subclass builders return their own dialog type here.
         */
        protected CustomDialog newDialog() {
            return new CustomDialog(context);
        }

        public CustomDialog create() {
            final CustomDialog dialog = newDialog();
            // Window features must be requested before setContentView. Doing this later throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            root.setBackground(bg);
            // Keeps short dialogs at least 270dp wide.
            root.setMinimumWidth(dp(270));

            // The caller's view replaces both title and message.
            if (contentView != null) {
                root.addView(contentView);
            } else {
                // A null or empty title adds no title view.
                if (title != null && title.length() > 0) {
                    TextView titleView = new TextView(context);
                    titleView.setText(title);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    titleView.setTextColor(Color.BLACK);
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setPadding(dp(16), dp(16), dp(16), 0);
                    root.addView(titleView);
                }
                // The message view is always added, even when no message was set; it then shows
                // empty text.
                TextView messageView = new TextView(context);
                messageView.setText(message == null ? "" : message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setTextColor(messageColor);
                messageView.setGravity(Gravity.CENTER);
                messageView.setPadding(dp(16), dp(20), dp(16), dp(20));
                root.addView(messageView);
            }

            // The separator and button row appear only when at least one button text was set. A
            // listener without text adds no button.
            if (positiveText != null || negativeText != null) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // The order is negative, divider, positive, so the negative button is on the left.
                // The divider is added only when both buttons exist.
                if (negativeText != null) {
                    buttons.addView(button(dialog, negativeText, Color.parseColor("#666666"),
                            negativeListener, DialogInterface.BUTTON_NEGATIVE), weight());
                }
                if (negativeText != null && positiveText != null) {
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (positiveText != null) {
                    buttons.addView(button(dialog, positiveText, Color.parseColor("#ED5514"),
                            positiveListener, DialogInterface.BUTTON_POSITIVE), weight());
                }
                root.addView(buttons);
            }
            dialog.setContentView(root);
            // A transparent window background lets the root's rounded corners show. getWindow()
            // may be null, hence the check.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return dialog;
        }

        /**
         * Width 0 with weight 1 splits the row equally: one button spans it, two take half each.
         */
        private LinearLayout.LayoutParams weight() {
            return new LinearLayout.LayoutParams(0, dp(48), 1f);
        }

        private TextView button(final CustomDialog dialog, String text, int color,
                                final DialogInterface.OnClickListener listener, final int which) {
            TextView b = new TextView(context);
            b.setText(text);
            b.setTextColor(color);
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            b.setGravity(Gravity.CENTER);
            b.setOnClickListener(v -> {
                // With a listener, closing is the listener's job. Without one, a tap just
                // dismisses.
                if (listener != null) listener.onClick(dialog, which);
                else dialog.dismiss();
            });
            return b;
        }
    }
}
