package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by the tag editor's list how tags are moved: within a group, from the other tags into
 * "my" tags and back, and when a drag starts.
 */
public interface ItemMoveListener {

    void onItemMove(int startPosition, int endPosition);

    void onMoveToMyChannel(int startPosition, int endPosition);

    void onMoveToOtherChannel(int startPosition, int endPosition);

    void onStarDrag(RecyclerView.ViewHolder holder);
}
