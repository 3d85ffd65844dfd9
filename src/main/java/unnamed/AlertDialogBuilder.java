/*
 * Builds a centred confirm dialog entirely in code. The Builder collects texts, an optional custom
 * view and up to two button labels with listeners. create() passes a fresh dialog to fill(), which
 * assembles a white, rounded vertical layout (body, then button row), sets it as the dialog's
 * content and sizes the window to four fifths of the screen width. Builder fields are read only
 * while fill runs, so setters called after create() leave that dialog unchanged.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's centred confirm dialog: a title, a message (or the caller's own view), an optional
 * small grey tip, and up to two buttons (negative left, positive right). A button's listener gets
 * the dialog and {@link DialogInterface#BUTTON_POSITIVE} / {@code BUTTON_NEGATIVE}; the dialog
 * closes after a button without a listener. Built with {@link Builder}; CommonDialog,
 * MessageDialog, DialogBuilder and DialogHelper.Builder are the same dialog.
 */
public class AlertDialogBuilder extends Dialog {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /** Collects the texts and buttons, then {@link #create()} makes the dialog. */
    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence tip;
        View contentView;
        CharSequence positiveText;
        CharSequence negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, so Back cancels the dialog unless setCancelable(false) is called; fill
         * applies it through Dialog.setCancelable.
         */
        boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** A small grey line under the message. */
        public Builder setTip(CharSequence tip) {
            this.tip = tip;
            return this;
        }

        /** The caller's own content in place of the message. */
        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Same as setView, so either name sets the view that replaces the message.
         */
        public Builder setContentView(View view) {
            return setView(view);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog from the current fields, so one builder can produce
         * several dialogs.
         */
        public AlertDialogBuilder create() {
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            fill(dialog);
            return dialog;
        }

        /** Creates and shows the dialog. */
        public AlertDialogBuilder show() {
            AlertDialogBuilder dialog = create();
            dialog.show();
            return dialog;
        }

        /** Puts this builder's content into {@code dialog}. */
        protected void fill(final Dialog dialog) {
            Context ctx = context;
            // 20 dp of padding on every side of the body; the button row below it gets none.
            int pad = DensityUtil.dp2px(ctx, 20f);
            LinearLayout root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(DensityUtil.dp2px(ctx, 10f));
            root.setBackground(bg);

            LinearLayout body = new LinearLayout(ctx);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(pad, pad, pad, pad);
            root.addView(body);
            // TextUtils.isEmpty treats null and "" alike, so an unset or empty title adds no view
            // and no 10 dp gap.
            if (!TextUtils.isEmpty(title)) {
                TextView t = text(ctx, title, 17, Color.parseColor("#333333"));
                t.setTypeface(Typeface.DEFAULT_BOLD);
                t.setPadding(0, 0, 0, DensityUtil.dp2px(ctx, 10f));
                body.addView(t);
            }
            // A custom view wins over the message: when both are set, the message is never shown.
            if (contentView != null) {
                // A view can have only one parent, and addView throws when it already has one.
                // Detaching it first lets the same view be reused, for example by calling create()
                // twice on one builder.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                body.addView(contentView);
            } else if (!TextUtils.isEmpty(message)) {
                body.addView(text(ctx, message, 15, Color.parseColor("#333333")));
            }
            if (!TextUtils.isEmpty(tip)) {
                TextView t = text(ctx, tip, 12, Color.parseColor("#999999"));
                t.setPadding(0, DensityUtil.dp2px(ctx, 6f), 0, 0);
                body.addView(t);
            }

            // Button labels are checked only for null, not for emptiness, so an empty label still
            // yields a tappable button.
            if (negativeText != null || positiveText != null) {
                LinearLayout buttons = new LinearLayout(ctx);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(ctx, 48f)));
                // The negative button is added first, so it sits on the left. Each button has
                // width 0 and weight 1, so two buttons split the row evenly and a single button
                // fills it.
                if (negativeText != null) {
                    buttons.addView(button(ctx, dialog, negativeText, Color.parseColor("#666666"), negativeListener,
                            DialogInterface.BUTTON_NEGATIVE), new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }
                if (positiveText != null) {
                    buttons.addView(button(ctx, dialog, positiveText, Color.parseColor("#E63C3C"), positiveListener,
                            DialogInterface.BUTTON_POSITIVE), new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }
            }

            // Android requires window features to be requested before content is set, so this line
            // must stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the root's rounded white background show as
                // the dialog's visible shape.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = window.getAttributes();
                // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
                // 1080 * 4 / 5 = 864 px.
                lp.width = DensityUtil.getScreenWidth(ctx) * 4 / 5;
                window.setAttributes(lp);
            }
        }

        /**
         * setTextSize(float) interprets the size as sp, and the text is centred both within the
         * body and on the buttons.
         */
        private static TextView text(Context ctx, CharSequence s, int sp, int color) {
            TextView t = new TextView(ctx);
            t.setText(s);
            t.setTextSize(sp);
            t.setTextColor(color);
            t.setGravity(Gravity.CENTER);
            return t;
        }

        private static TextView button(Context ctx, final Dialog dialog, CharSequence label, int color,
                                       final DialogInterface.OnClickListener listener, final int which) {
            TextView b = text(ctx, label, 16, color);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog stays open; that listener has to call
                    // dismiss itself.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return b;
        }
    }
}
