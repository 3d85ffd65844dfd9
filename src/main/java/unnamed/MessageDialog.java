/*
 * Exposes the confirm dialog of AlertDialogBuilder under the name MessageDialog, with a builder
 * whose create returns this type.
 */
package unnamed;

import android.content.Context;

/** The MessageDialog name of {@link AlertDialogBuilder}'s confirm dialog. */
public class MessageDialog extends AlertDialogBuilder {

    public MessageDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialogBuilder.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public MessageDialog create() {
            // The inherited fill applies the builder's settings, so create gives back a
            // MessageDialog rather than the parent type.
            MessageDialog dialog = new MessageDialog(context);
            fill(dialog);
            return dialog;
        }
    }
}
