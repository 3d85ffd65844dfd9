package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Tap on a row of the course material, series and intro lists: the row's holder and its item. */
public interface PlayerEventListener {

    void onItemClick(RecyclerView.ViewHolder holder, Object item);
}
