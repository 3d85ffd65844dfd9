package com.dalronia.carrytreasure.view;

import android.content.Context;

/** The message-only confirm dialog of the record lists (see {@link CustomDialog}). */
public class CustomDialog2 extends CustomDialog {

    public CustomDialog2(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomDialog newDialog() {
            return new CustomDialog2(context);
        }
    }
}
