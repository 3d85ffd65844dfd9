/*
 * Builds a tip dialog from the zhibo_dialog_tishi layout. Builder stores listeners, texts and an
 * optional content view. create wires an apply button to the positive listener, and a close image
 * to dismissal followed by the negative listener. Every setter returns the builder so calls can be
 * chained before create, and create returns a dialog that has not been shown yet.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

public class TipDialog extends Dialog {

    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    public TipDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public View contentView;
        public OnClickListener positiveListener;
        public android.content.DialogInterface.OnClickListener negativeListener;


        public Builder(Context context) {
            this.context = context;

        }


        /**
         * Create the custom dialog
         */
        public TipDialog create() {
            // instantiate the dialog with the custom Theme
            final TipDialog dialog = new TipDialog(context, R.style.Dialog);
            // The layout is inflated without a parent, so layout params are set on the view
            // explicitly. The same fill-width, wrap-height params are passed again to
            // addContentView.
            View layout = LayoutInflater.from(context).inflate(R.layout.zhibo_dialog_tishi, null);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(layout, params);

            ImageView imageView = layout.findViewById(R.id.tuisong_close);
            TextView btnYes = layout.findViewById(R.id.apply);
            // The apply button calls positiveListener without closing the dialog, so any closing
            // is up to that listener. The listener is used as it is, so setPositiveButton must be
            // called before the button is tapped.
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });


            // The close image requests dismissal first and then reports BUTTON_NEGATIVE, so the
            // negative listener runs after dismissal has started. That listener must have been
            // supplied through setNegativeButton.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });


            // An optional content view is placed inside the content1 container, filling it at full
            // width and height.
            if (contentView != null) {
                ((RelativeLayout) layout.findViewById(R.id.content1)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // The layout, with any content view, becomes the dialog's content before the dialog is
            // returned.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Set the negative button text from resource and its listener
         */
        public TipDialog.Builder setNegativeButton(int positiveButtonText,
                                                   android.content.DialogInterface.OnClickListener listener) {
            // Despite the parameter name, this sets the negative text, resolved from the resource
            // at once with the builder's context.
            this.negativeText = (String) context.getText(positiveButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the negative button text from String and its listener
         */
        public TipDialog.Builder setNegativeButton(String positiveButtonText,
                                                   android.content.DialogInterface.OnClickListener listener) {
            // Despite the parameter name, this stores the negative text and the listener the close
            // image calls after dismissing.
            this.negativeText = positiveButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the positive button text from resource and its listener
         */
        public TipDialog.Builder setPositiveButton(int positiveButtonText,
                                                   final OnClickListener listener) {
            // The resource text is resolved immediately; the listener is the one the apply button
            // calls.
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button text from String and its listener
         */
        public TipDialog.Builder setPositiveButton(String positiveButtonText,
                                                   final OnClickListener listener) {
            // The listener given here is the one the apply button calls in the built dialog.
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Must be set before create, which adds the view into content1 at full width and height.
         */
        public TipDialog.Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public TipDialog.Builder setTitle(int title) {
            // The title is resolved from the resource at once with the builder's context and kept
            // on the builder.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public TipDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public TipDialog.Builder setMessage(int message) {
            // The message is resolved from the resource at once with the builder's context and
            // kept on the builder.
            this.message = (String) context.getText(message);
            return this;
        }

        public TipDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

    }
}
