/*
 * Builds a password confirmation dialog. ConfirmDialogBuilder collects button texts, listeners and
 * an optional content view. create inflates the layout, wires the buttons and the close view, and
 * returns a dialog that has not been shown yet. The positive button reaches its listener only when
 * the password field holds exactly six characters. For type "jb" it first sends the password with
 * the user id through submitPassword. Builder is a thin subclass whose one-argument form passes
 * empty user id, type and extra.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDialog extends Dialog {


    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }


    /** A plain confirm dialog builder (no user, type or extra). */
    public static class Builder extends ConfirmDialogBuilder {
        public Builder(Context context) {
            // With empty strings the type matches neither "tx" nor "jb", so the positive button
            // only checks the length and then calls its listener.
            super(context, "", "", "");
        }

        public Builder(Context context, String userId, String type, String extra) {
            super(context, userId, type, extra);
        }
    }

    public static class ConfirmDialogBuilder {
        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public String type;
        public String userId;
        public String extra;
        public View contentView;
        public OnClickListener positiveListener;
        public android.content.DialogInterface.OnClickListener negativeListener;
        public InputMethodManager inputMethodManager;


        public ConfirmDialogBuilder(Context context, String userId, String type, String extra) {
            this.context = context;
            this.userId = userId;
            this.type = type;
            this.extra = extra;
            // The input method manager is fetched once here and reused by create and by both click
            // handlers.
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        /**
         * Create the custom dialog
         */


        public ConfirmDialog create() {
            // create builds the dialog with the Dialog style and adds the inflated layout. It then
            // applies button texts and handlers from the fields set so far, and finally sets the
            // layout as the content view. Setters called after create do not change the returned
            // dialog.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.activity_dialog_one, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            EditText PswPwd = layout.findViewById(R.id.password);
            // With ADJUST_RESIZE the window is resized to make room for the soft keyboard.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Switches the keyboard's current shown or hidden state, using the HIDE_NOT_ALWAYS
            // flag.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            TextView closeView = layout.findViewById(R.id.colse);
            // A null positiveText hides the button; a text without a listener shows the button but
            // gives it no click handler.
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The keyboard is hidden first; getCurrentFocus must return a
                                    // view here for its window token to be read.
                                    if (inputMethodManager.isActive())
                                        inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);

                                    // Only a length of exactly 6 passes: an empty field fails both
                                    // tests and "12345" fails the second. A failure shows a toast
                                    // asking for the right number of digits and does not call the
                                    // listener.
                                    if (PswPwd.getText().toString().length() == 0 || PswPwd.getText().toString().length() != 6) {
                                        ToastUtils.show("请输入正确位数的交易密码");
                                    } else {
                                        // Type "tx" adds nothing and "jb" also submits the
                                        // password. For every type the listener is called straight
                                        // after, without waiting for the request to finish.
                                        if ("tx".equals(type)) {

                                        } else if ("jb".equals(type)) {
                                            submitPassword(PswPwd.getText().toString());

                                        }
                                        positiveListener.onClick(
                                                dialog,
                                                DialogInterface.BUTTON_POSITIVE);

                                    }

                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // Same rule as the positive button: a null text hides the button, and no listener
                // leaves it without a handler.
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (inputMethodManager.isActive())
                                        inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            // The close view cancels the dialog, which runs any cancel listener set on the dialog,
            // not the negative listener.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // set the content view
            if (contentView != null) {
                // add the contentView to the dialog body
                ((RelativeLayout) layout.findViewById(R.id.content1))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }


            // The layout, including any content view added to content1, becomes the dialog's
            // content.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Sends the user id and the password as a JSON body under request code "PSNS-10". A
         * response with status "0" shows a success toast, any other status shows the server's msg,
         * and an empty response shows nothing.
         */
        public void submitPassword(String paw) {
            JSONObject json = new JSONObject();
            try {
                json.put("userid", userId);
                json.put("password", paw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestUtils.request("PSNS-10", context, json.toString(), new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        if (!StringUtils.isEmptyOrNull(response)) {
                            JSONObject result = new JSONObject(response);
                            // getString throws when status or msg is missing, and the catch below
                            // only prints the stack trace.
                            if ("0".equals(result.getString("status"))) {
                                ToastUtils.show("成功解绑银行卡");
                            } else {
                                ToastUtils.show(result.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }

        /**
         * Set the negative button resource and it's listener
         */
        public ConfirmDialogBuilder setNegativeButton(int negativeButtonText,
                                                      android.content.DialogInterface.OnClickListener listener) {
            // The resource text is resolved at once with the builder's context; create reads
            // negativeText later.
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButton(String negativeButtonText,
                                                      android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public ConfirmDialogBuilder setPositiveButton(int positiveButtonText,
                                                      final OnClickListener listener) {
            // The resource text is resolved immediately; create later reads positiveText and
            // positiveListener together.
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButton(String positiveButtonText,
                                                      final OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * At create time the view is added into the content1 container, filling it in both
         * directions.
         */
        public ConfirmDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public ConfirmDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * Set the Dialog message from resource
         */
        public ConfirmDialogBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }


    }


}
