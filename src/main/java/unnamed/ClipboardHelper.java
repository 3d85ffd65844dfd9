package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/** Puts text on the system clipboard. */
public class ClipboardHelper {

    private final Context context;

    public ClipboardHelper(Context context) {
        this.context = context;
    }

    /** Copies text and confirms it. */
    public void copy(String text) {
        if (copyText(text)) {
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
    }

    /** Copies a link and confirms it. */
    public void copyLink(String url) {
        if (copyText(url)) {
            Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show();
        }
    }

    /** Copies text without a message; false when there is no clipboard or no context. */
    public boolean copyText(String text) {
        if (context == null) return false;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return false;
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        return true;
    }
}
