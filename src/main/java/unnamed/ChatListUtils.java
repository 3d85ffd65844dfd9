package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Chat history comes from the server newest first; the chat views show it oldest first (newest
 * at the bottom). Both methods turn the list round in place.
 */
public final class ChatListUtils {

    private ChatListUtils() {
    }

    public static void reverse(List<?> list) {
        if (list != null && list.size() > 1) {
            Collections.reverse(list);
        }
    }

    public static void reorder(List<?> list) {
        reverse(list);
    }
}
