/*
 * Builds a themed dialog from the activity_dialog_one layout. Callers set a title, a message or a
 * custom content view, and an optional confirm button with its listener on the nested Builder,
 * then call create. create inflates the layout, fills it from the stored values and returns the
 * dialog without showing it. If both a message and a content view are set, the message is shown
 * and the content view is ignored.
 */
package com.dalronia.carrytreasure.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.saleshelper.R;

public class CustomDialogOne extends Dialog {

	public CustomDialogOne(Context context) {
		super(context);
	}

	public CustomDialogOne(Context context, int theme) {
		// Used by Builder.create with R.style.Dialog, so every dialog the Builder makes carries
		// that theme.
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Resolves resource ids to text in the int setters and supplies the inflater in create, so
		 * it must be a live context.
		 */
		private Context context1;
		private String message1;
		private String title1;
		private String positiveButtonText1;
		private View contentView;

		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context1 = context;
		}

		
		public Builder setMessage(String message) {
			this.message1 = message;
			return this;
		} 

		
		public Builder setMessage(int message) {
			// getText returns a CharSequence; the cast only succeeds for plain-text resources, and
			// styled text comes back as a non-String type and throws ClassCastException.
			this.message1 = (String) context1.getText(message);
			return this;
		}


		public Builder setTitle(int title) {
			this.title1 = (String) context1.getText(title);
			return this;
		}


		public Builder setTitle(String title) {
			this.title1 = title;
			return this;
		}


		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}


		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText1 = (String) context1.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}


		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText1 = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialogOne create() {
			LayoutInflater inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialogOne dialog = new CustomDialogOne(context1, R.style.Dialog);
			// Inflated with no parent, so the layout's root layout attributes are not applied; the
			// dialog receives explicit fill-width, wrap-height params instead.
			View layout = inflater.inflate(R.layout.activity_dialog_one, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.title1)).setText(title1);
			// set the confirm button
			if (positiveButtonText1 != null) {
				((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText1);
				// The click handler is attached only when both the button text and a listener were
				// given; it passes this dialog and BUTTON_POSITIVE and does not dismiss, so the
				// listener must close the dialog itself.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton1)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// With no button text the button is removed from layout entirely (GONE), not just
				// hidden.
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			// set the content message
			if (message1 != null) {
				((TextView) layout.findViewById(R.id.message1)).setText(message1);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content1)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content1)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			dialog.setContentView(layout);
			// Returned unshown; the caller decides when to call show().
			return dialog;
		}
	}
}
