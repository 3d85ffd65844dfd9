package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialogs of the knowledge and product screens, on {@link AlertDialogBuilder}: either
 * one-call ({@link #show}: message, title, which buttons, their labels, and a callback), or
 * built step by step ({@code new DialogBuilder(context)} or {@link Builder}).
 */
public class DialogBuilder {

    /** Answer of the one-call dialogs; onCancel is optional. */
    public interface Callback {
        void onConfirm();

        default void onCancel() {
        }
    }

    /** The same answer under the name some screens use. */
    public interface DialogListener extends Callback {
    }

    private AlertDialogBuilder.Builder builder;
    private Dialog dialog;

    public DialogBuilder() {
    }

    public DialogBuilder(Context context) {
        builder = new AlertDialogBuilder.Builder(context);
    }

    private DialogBuilder(Dialog dialog) {
        this.dialog = dialog;
    }

    public DialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** The dialog of {@code new DialogBuilder(context)} and its setters. */
    public Dialog create() {
        return builder.create();
    }

    /** Shows the dialog made by {@link Builder#create()}. */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shows {@code message} (and {@code title} when not empty) with a positive and/or negative
     * button; the callback hears which one was tapped, and the dialog closes either way.
     */
    public Dialog show(Context context, CharSequence message, CharSequence title, boolean showPositive,
                       CharSequence positiveText, boolean showNegative, CharSequence negativeText,
                       final Callback callback) {
        AlertDialogBuilder.Builder b = new AlertDialogBuilder.Builder(context).setTitle(title).setMessage(message);
        if (showPositive) {
            b.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
        }
        if (showNegative) {
            b.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
        return b.show();
    }

    public Dialog showDialog(Context context, CharSequence message, CharSequence title, boolean showPositive,
                             CharSequence positiveText, boolean showNegative, CharSequence negativeText,
                             Callback callback) {
        return show(context, message, title, showPositive, positiveText, showNegative, negativeText, callback);
    }

    public Dialog showConfirmDialog(Context context, CharSequence message, CharSequence title, boolean showPositive,
                                    CharSequence positiveText, boolean showNegative, CharSequence negativeText,
                                    Callback callback) {
        return show(context, message, title, showPositive, positiveText, showNegative, negativeText, callback);
    }

    /** Builder form whose create() gives a DialogBuilder to show. */
    public static class Builder {
        private final AlertDialogBuilder.Builder inner;

        public Builder(Context context) {
            inner = new AlertDialogBuilder.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            inner.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            inner.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            inner.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            inner.setNegativeButton(text, listener);
            return this;
        }

        public DialogBuilder create() {
            return new DialogBuilder(inner.create());
        }
    }
}
