/*
 * A confirm dialog type whose Builder creates a CommonDialog and fills it through the parent
 * builder's fill, so callers get this type back.
 */
package unnamed;

import android.content.Context;

/** The CommonDialog name of {@link AlertDialogBuilder}'s confirm dialog. */
public class CommonDialog extends AlertDialogBuilder {

    public CommonDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialogBuilder.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            fill(dialog);
            return dialog;
        }
    }
}
